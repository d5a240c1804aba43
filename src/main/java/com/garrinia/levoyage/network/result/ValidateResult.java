/*
 * Login validation response. The inherited result is compared with the codes below, and member and
 * timeStamp carry the member and a time stamp string.
 */
package com.garrinia.levoyage.network.result;

import com.google.gson.annotations.Expose;
import com.garrinia.levoyage.model.Member;

public class ValidateResult extends WsResult {

    public static final int SUCCESS = 1;
    public static final int INVALID_IDENTIFIER = 2;
    public static final int INVALID_PASSWORD = 3;
    public static final int IS_LOCKED = 4;
    public static final int NOT_ACTIVATED = 5;
    public static final int DEACTIVATED = 6;
    public static final int BLACK_LISTED = 7;

    @Expose
    public Member member;

    @Expose
    public String timeStamp;
}
