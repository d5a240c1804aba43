/*
 * Handles a successful orders response by replacing the locally stored orders with the server's
 * list, each tagged with the logged-in member's id. Subclasses are notified through onOrderGrabbed
 * only after the rows are saved. The request runs without a wait dialog.
 */
package com.garrinia.levoyage.network.callback;

import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.garrinia.levoyage.datasource.MemberDataSource;
import com.garrinia.levoyage.datasource.OrderDataSource;
import com.garrinia.levoyage.model.Member;
import com.garrinia.levoyage.model.Order;
import com.garrinia.levoyage.network.result.GetOrdersResult;

/**
 * Classes to receive server callbacks according to success and error for the Order Service
 *
 * @see com.garrinia.levoyage.network.callback.ServiceCallback
 */
public abstract class OrderServiceCallbacks extends ServiceCallback<GetOrdersResult> {

    // ****************************************************************************************************
    // ABSTRACT METHODS TO OVERRIDE
    // ****************************************************************************************************

    /**
     * Orders were grabbed
     */
    protected abstract void onOrderGrabbed();

    // ****************************************************************************************************
    // CONSTRUCTOR
    // ****************************************************************************************************
    public OrderServiceCallbacks(Context pContext){
        super(pContext);
    }

    /**
     * No progress dialog is shown during that request
     * @see com.garrinia.levoyage.ui.dialog.WaitDialog
     */
    @Override
    public boolean showWaitDialog(){
        // The base constructor calls showWaitDialog, so returning false keeps the wait dialog from
        // being shown or dismissed for this request.
        return false;
    }

    // ****************************************************************************************************
    // OVERRIDE CALLBACK WHEN SUCCESS AND ERROR
    // ****************************************************************************************************
    @Override
    protected void onRequestSuccess(GetOrdersResult pOrdersResult) {
        // When manageResponse returns false, no subclass method or error handler runs, so the
        // caller gets no signal at all.
        if (this.manageResponse(pOrdersResult)) {
            this.onOrderGrabbed();
        }
    }

    private boolean manageResponse(GetOrdersResult pOrdersResult) {
        // The member is read before anything is deleted. If no member is stored, or the response
        // or its list is null, the existing orders are left untouched.
        Member member = MemberDataSource.getMember();
        boolean result = true;
        if (member == null || pOrdersResult == null || pOrdersResult.datas == null) {
            result = false;
        } else {
            // REset des commandes
            OrderDataSource.deleteOrders();

            //Save des commandes récupérées du server
            ActiveAndroid.beginTransaction();
            // All saves share one ActiveAndroid transaction. If a save throws,
            // setTransactionSuccessful is skipped and endTransaction in finally rolls back every
            // order inserted in this loop.
            try {
                for (Order order : pOrdersResult.datas) {
                    // The server's orders are stamped with the current member's id, replacing any
                    // value they arrived with.
                    order.memberId = member.memberId;
                    order.save();
                }
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
        }
        return result;
    }
}
