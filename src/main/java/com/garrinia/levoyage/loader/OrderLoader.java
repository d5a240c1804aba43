/*
 * Fetches the order list from OrderDataSource off the main thread and keeps the last delivered
 * list. A restart redelivers that list without a new query until reset or cancel clears it.
 */
package com.garrinia.levoyage.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.garrinia.levoyage.datasource.OrderDataSource;
import com.garrinia.levoyage.model.Order;

import java.util.List;

public class OrderLoader extends AsyncTaskLoader<List<Order>> {

	private List<Order> mOrders;
	public OrderLoader(Context context) {
		super(context);
	}
	@Override
	protected void onStartLoading() {
		if (mOrders != null) {
			deliverResult(mOrders);
		} else {
			forceLoad();
		}
	}

	@Override
	public List<Order> loadInBackground() {
		return OrderDataSource.getOrderList();
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	public void deliverResult(List<Order> data) {
		mOrders = data;
		super.deliverResult(mOrders);
	}

	@Override
	protected void onReset() {
		super.onReset();
		// Stops any running load before the cached orders are cleared.
		onStopLoading();
		mOrders = null;
	}

	@Override
	public void onCanceled(List<Order> data) {
		super.onCanceled(data);
		mOrders = null;
	}
}
