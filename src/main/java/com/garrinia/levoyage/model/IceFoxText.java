/*
 * Holds a key and text value pair in the IceFoxText table. The key column is indexed and unique,
 * so saving an entry whose key already exists replaces the old row rather than adding a second
 * one. The no-argument constructor starts both fields as empty strings.
 */
package com.garrinia.levoyage.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;

@Table(name = "IceFoxText")
public class IceFoxText extends Model
{
    // *********************************************************************************************
    // * Expose iVAR
    // ********************************************************************************************
    @Expose
    @Column(name = "key", index = true, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public String key;
    /**
     * Stored as given, with no check that it is present.
     */
    @Expose
    @Column
    public String value;

    // *********************************************************************************************
    // * Constructor
    // ********************************************************************************************
    public IceFoxText()
    {
        // Default values so the entity never holds null
        key = "";
        value = "";
    }

    /**
     * Does not use the empty defaults, so a null argument is stored as null.
     */
    public IceFoxText(String pKey, String pValue)
    {
        key = pKey;
        value = pValue;
    }
}
