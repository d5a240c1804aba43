/*
 * Operations response whose datas holds the list of operations together with two integer lists,
 * currentOrder and upcomingOrder.
 */
package com.garrinia.levoyage.network.result;

import com.google.gson.annotations.Expose;
import com.garrinia.levoyage.model.Operation;

import java.util.List;

public class OperationsResult extends WsMsgResult {

    @Expose
    public OperationsData datas;

    public static class OperationsData {

        @Expose
        public List<Integer> currentOrder;

        @Expose
        public List<Operation> operations;

        @Expose
        public List<Integer> upcomingOrder;

    }
}
