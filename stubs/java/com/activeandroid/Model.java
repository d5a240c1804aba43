// Stand-in for ActiveAndroid's Model, written from the app's calls.
package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the stored classes: one row of the class's table, identified by the "Id" column.
 * The id is transient so that Gson and Parcel copies of a model are new rows.
 */
public abstract class Model {

    private transient Long mId;

    public final Long getId() {
        return mId;
    }

    void setId(Long id) {
        mId = id;
    }

    /** Inserts the row, or updates it when it has an id; returns the id. */
    public Long save() {
        TableInfo table = TableInfo.get(getClass());
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        ContentValues values = table.values(this);
        if (mId != null && db.update(table.quotedName(), values, "Id = ?", new String[] {mId.toString()}) > 0) {
            return mId;
        }
        mId = db.insertOrThrow(table.quotedName(), null, values);
        return mId;
    }

    public void delete() {
        ActiveAndroid.getDatabase().delete(TableInfo.get(getClass()).quotedName(), "Id = ?",
                new String[] {String.valueOf(mId)});
    }
}
