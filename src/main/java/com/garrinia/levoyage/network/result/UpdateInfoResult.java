/*
 * Response whose datas is a plain string; toString returns that string, or a fixed note when it is
 * null.
 */
package com.garrinia.levoyage.network.result;

import com.google.gson.annotations.Expose;

public class UpdateInfoResult extends WsMsgResult {
    @Expose
    public String datas;

    @Override
    public String toString() {
        return datas != null ? datas.toString() : "datas is null";
    }
}
