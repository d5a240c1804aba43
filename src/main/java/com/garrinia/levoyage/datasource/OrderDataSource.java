/*
 * Reads and deletes locally stored orders, limited to the memberId of the member MemberDataSource
 * returns for the session.
 */
package com.garrinia.levoyage.datasource;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.garrinia.levoyage.model.Member;
import com.garrinia.levoyage.model.Order;
import com.garrinia.levoyage.util.LogUtils;

import java.util.List;

public class OrderDataSource
{
	final static String TAG = OrderDataSource.class.getSimpleName();

	public static List<Order> getOrderList()
	{
		Member member = MemberDataSource.getMember();
		if(member==null)
		{
			LogUtils.logWarn(TAG, "getOrderList member is null");
			// Returns null, not an empty list, when no member is stored, so callers must check for
			// null.
			return null;
		}

		return new Select()
				.from(Order.class)
				.where("memberId = ?", member.memberId)
				.execute();
	}

	public static void deleteOrders()
	{
		Member member = MemberDataSource.getMember();
		if(member==null)
		{
			LogUtils.logWarn(TAG, "deleteOrders member is null");
			return;
		}

		// Removes only the current member's orders; orders stored under other memberIds stay.
		new Delete()
				.from(Order.class)
				.where("memberId = ?", member.memberId)
				.execute();
	}
}
