/*
 * Gson-bound response holding an operation detail in datas, with result codes to compare against
 * the inherited result field.
 */
package com.garrinia.levoyage.network.result;

import com.google.gson.annotations.Expose;
import com.garrinia.levoyage.model.OperationDetail;

public class EnterOperationResult extends WsResult {

    /**
     * The codes are distinct powers of two; SUCCESS and FAILED hold the same values as in
     * WsResultConstants.
     */
    public static final int SUCCESS=1;
    public static final int FAILED=2;
    public static final int PMV_ERROR=4;
    public static final int NIGHT_SALE_NOT_OPENED=8;
    public static final int ALERT_MATURE_SALE = 16;
    public static final int ALERT_SALE = 32;

    @Expose
    public OperationDetail datas;
}
