/*
 * Shared result codes: 1 for success and 2 for failure.
 */
package com.garrinia.levoyage.network.result;

public final class WsResultConstants {

    public static final int SUCCESS=1;
    public static final int FAILED=2;
}
