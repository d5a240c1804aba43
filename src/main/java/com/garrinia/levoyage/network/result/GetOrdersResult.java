/*
 * Response carrying an array of orders alongside the inherited message key.
 */
package com.garrinia.levoyage.network.result;

import com.google.gson.annotations.Expose;
import com.garrinia.levoyage.model.Order;

public class GetOrdersResult extends WsMsgResult {

    @Expose
    public Order[] datas;

}
