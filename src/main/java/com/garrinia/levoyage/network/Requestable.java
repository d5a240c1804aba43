package com.garrinia.levoyage.network;

import android.content.Context;

/**
 * Request Interface
 */
public interface Requestable {

    /**
     * @return tag identifying the current Request
     */
    public String getRequestTag();

    /**
     * @return Context Context
     */
    public Context getRequestContext();


}
