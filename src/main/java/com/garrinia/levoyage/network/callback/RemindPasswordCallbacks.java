package com.garrinia.levoyage.network.callback;

import android.content.Context;

import com.garrinia.levoyage.network.result.WsMsgResult;
import com.garrinia.levoyage.network.result.WsResultConstants;

/**
 * Classes to receive server callbacks according to success and error for the Remind Password Service
 *
 * @see com.garrinia.levoyage.network.callback.ServiceCallback
 */
public abstract class RemindPasswordCallbacks extends ServiceCallback<WsMsgResult> {
    // ****************************************************************************************************
    // ABSTRACT METHODS TO OVERRIDE
    // ****************************************************************************************************

    /**
     * Method to do something when remind password succeed
     */
    public abstract void onRemindSuccess();

    // ****************************************************************************************************
    // CONSTRUCTOR
    // ****************************************************************************************************
    public RemindPasswordCallbacks(Context pContext){
        super(pContext);
    }

    // ****************************************************************************************************
    // OVERRIDE CALLBACK WHEN SUCCESS AND ERROR
    // ****************************************************************************************************
    @Override
    public void onRequestSuccess(WsMsgResult pmsgResult) {
            // 1 : remind password done
            if (pmsgResult != null && pmsgResult.result == WsResultConstants.SUCCESS) {
                // Any other result code, or a null response, produces no callback. Result 2 does
                // not arrive here while alert forwarding is on, because ServiceCallback sends it
                // to the error listener.
                this.onRemindSuccess();
            }
    }
}
