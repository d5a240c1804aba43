/*
 * Base response type holding the integer result code that Gson fills from JSON.
 */
package com.garrinia.levoyage.network.result;

import com.google.gson.annotations.Expose;

public class WsResult {

    @Expose
    public int result;

}
