package com.garrinia.levoyage.network.callback;

import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.garrinia.levoyage.datasource.FilterDataSource;
import com.garrinia.levoyage.model.Operation;
import com.garrinia.levoyage.network.result.OperationsResult;
import com.garrinia.levoyage.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Classes to receive server callbacks according to success and error for the Operation List Service
 *
 * @see com.garrinia.levoyage.network.callback.ServiceCallback
 */
public abstract class OperationListCallbacks extends ServiceCallback<OperationsResult> {
    
    // ****************************************************************************************************
    // STATIC
    // ****************************************************************************************************
    static final String TAG = OperationListCallbacks.class.getSimpleName();
    
    // ****************************************************************************************************
    // ABSTRACTS METHODS TO OVERRIDE
    // ****************************************************************************************************
    
    /**
     * Operations grabbed
     */
    protected abstract void onOperationsGrabbed();
    
    // ****************************************************************************************************
    // CONSTRUCTOR
    // ****************************************************************************************************
    public OperationListCallbacks(Context pContext) {
        super(pContext);
    }
    
    // ****************************************************************************************************
    // INTERCEPT CALLBACK WHEN SUCCESS
    // ****************************************************************************************************
    @Override
    public void onRequestSuccess(OperationsResult pOperationsResult) {
        // onOperationsGrabbed runs only after the operations are stored; on an incomplete response
        // the error hooks run instead.
        if (this.manageResponse(pOperationsResult)) {
            this.onOperationsGrabbed();
        }
    }
    
    private boolean manageResponse(OperationsResult pOperationsResult) {
        boolean result = true;
        // An incomplete response goes through onRequestError and then onUnknownError, the same
        // hooks a failed request reaches.
        if (pOperationsResult == null || pOperationsResult.datas == null || pOperationsResult.datas.operations == null) {
            LogUtils.logWarn(TAG, "Response problems");
            this.onRequestError();
            this.onUnknownError();
            result = false;
        } else {
            // Existing operations and selectable flags are wiped before the transaction starts, so
            // a rollback does not bring them back.
            new Delete().from(Operation.class).execute();
            FilterDataSource.resetSelectable();
            List<Integer> listOperationsKeys = pOperationsResult.datas.currentOrder;
            // The key list is currentOrder itself, extended in place: current keys come first,
            // then upcoming ones.
            listOperationsKeys.addAll(pOperationsResult.datas.upcomingOrder);
            int operationsKeysCount = listOperationsKeys.size();
            // Records item ids already flagged, so setSelectable is called once per id across all
            // operations.
            List<Integer> alreadySelectable = new ArrayList<Integer>();
            ActiveAndroid.beginTransaction();
            try {
                // loop the current operation keys
                for (int i = 0; i < operationsKeysCount; i++) {
                    // get the current operation key 
                    Integer currentOperationKey = listOperationsKeys.get(i);
                    Operation currentOperation = null;
                    //loop the operation list to get the operation associated with that current key
                    for (Operation operation : pOperationsResult.datas.operations) {
	
                        //  Check VPV
                        String tempOperationCode = operation.getOperationCode().length() > 5 ? "" + operation.getOperationCode().charAt(5) : "";
                        // Only codes with an underscore as sixth character are checked for a VPV
                        // prefix. Such codes with any other prefix keep their incoming type; shorter
                        // codes are unprefixed.
                        if (tempOperationCode.equalsIgnoreCase("_")) {
                            // On récupère les 6 premiers caractères (pour voir si c'est une vpv)
                            String operationCodeMini = operation.getOperationCode().substring(0, 6);
                            // Mapping: "VPV_H_" gives 1, "VPV_V_" gives 2, "VPV_A_" gives 3, and
                            // unprefixed codes give 0.
                            if (operationCodeMini.equalsIgnoreCase("VPV_H_")) {
                                operation.operationType = 1;
                            }
                            if (operationCodeMini.equalsIgnoreCase("VPV_A_")) {
                                operation.operationType = 3;
                            }
                            if (operationCodeMini.equalsIgnoreCase("VPV_V_")) {
                                operation.operationType = 2;
                            }
                        } else {
                            // Pas préfixé => op normal
                            operation.operationType = 0;
                        }
          
                        // The type is set on every operation scanned up to the match, but only the
                        // matched one is saved. Operations whose id is in neither list are never
                        // stored.
                        if (operation.id.equals(currentOperationKey)) {
                            // We found the operation for that key
                            currentOperation = operation;
                            currentOperation.isCurrent = true;
                            //check if it is in the upcoming list
                            if (pOperationsResult.datas.upcomingOrder.contains(currentOperationKey)) {
                                // A key present in both lists counts as upcoming.
                                currentOperation.isCurrent = false;
                            }
                            // init selectables from operations only
                            for (Operation.OperationFilter currentFilter : currentOperation.filters) {
                                for (int currentItemId : currentFilter.itemsId) {
                                    if (!alreadySelectable.contains(currentItemId)) {
                                        alreadySelectable.add(currentItemId);
                                        FilterDataSource.setSelectable(currentItemId);
                                    }
                                }
                            }
                            // Only the first operation with a matching id is used for a key.
                            break;
                        }
                    }
                    if (currentOperation != null) {
                        currentOperation.save();
                    }
                }
                // Saves are committed only once every key has been processed; an exception rolls
                // all of them back.
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
        }
        return result;
    }
}
