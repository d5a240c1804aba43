// Stand-in for ActiveAndroid's query.From, written from the app's calls.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The table part of a {@link Select} or {@link Delete}, with its WHERE parts (joined by AND),
 * order and limit. Values are bound as arguments to the "?" in the clauses.
 */
public final class From {

    private final TableInfo mTable;
    private final boolean mDelete;
    private final StringBuilder mWhere = new StringBuilder();
    private final List<Object> mArguments = new ArrayList<Object>();
    private String mOrderBy;
    private Integer mLimit;

    From(Class<? extends Model> type, boolean delete) {
        mTable = TableInfo.get(type);
        mDelete = delete;
    }

    public From where(String clause, Object... args) {
        if (mWhere.length() > 0) {
            mWhere.append(" AND ");
        }
        mWhere.append('(').append(clause).append(')');
        mArguments.addAll(Arrays.asList(args));
        return this;
    }

    public From and(String clause, Object... args) {
        return where(clause, args);
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        mLimit = limit;
        return this;
    }

    /** Runs the query: the matching models for a Select; for a Delete, removes the rows and returns null. */
    public <T extends Model> List<T> execute() {
        String where = mWhere.length() > 0 ? mWhere.toString() : null;
        String[] args = TableInfo.arguments(mArguments);
        if (mDelete) {
            ActiveAndroid.getDatabase().delete(mTable.quotedName(), where, args);
            return null;
        }
        String sql = "SELECT * FROM " + mTable.quotedName() + (where != null ? " WHERE " + where : "")
                + (mOrderBy != null ? " ORDER BY " + mOrderBy : "") + (mLimit != null ? " LIMIT " + mLimit : "");
        List<T> models = new ArrayList<T>();
        Cursor cursor = ActiveAndroid.getDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                models.add(mTable.<T>load(cursor));
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    /** The first matching model, or null. */
    public <T extends Model> T executeSingle() {
        if (mLimit == null) {
            mLimit = 1;
        }
        List<T> models = execute();
        return models.isEmpty() ? null : models.get(0);
    }
}
