/*
 * A persisted label and content pair for sharing, read from JSON by Gson and stored by
 * ActiveAndroid.
 */
package com.garrinia.levoyage.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.google.gson.annotations.Expose;

public class ShareLinks extends Model {

    @Column
    @Expose
    public String label;
    @Column
    @Expose
    public String content;
}
