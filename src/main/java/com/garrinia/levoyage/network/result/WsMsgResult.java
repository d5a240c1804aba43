/*
 * Base for responses that add a message key to the result code.
 */
package com.garrinia.levoyage.network.result;

import com.google.gson.annotations.Expose;

public class WsMsgResult extends WsResult{
    @Expose
    public String msgKey;
}
