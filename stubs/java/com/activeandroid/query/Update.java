// Stand-in for ActiveAndroid's query.Update, written from the app's calls.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** UPDATE a model's table: new Update(Model.class).set("a = ?", x).where("b = ?", y).execute(). */
public final class Update {

    private final TableInfo mTable;
    private String mSet;
    private String mWhere;
    private final List<Object> mArguments = new ArrayList<Object>();

    public Update(Class<? extends Model> type) {
        mTable = TableInfo.get(type);
    }

    public Update set(String set, Object... args) {
        mSet = set;
        mArguments.addAll(Arrays.asList(args));
        return this;
    }

    /**
     * Arguments share one list in call order, so where must follow set; ActiveAndroid keeps set
     * and where lists apart.
     */
    public Update where(String where, Object... args) {
        mWhere = where;
        mArguments.addAll(Arrays.asList(args));
        return this;
    }

    public void execute() {
        ActiveAndroid.getDatabase().execSQL("UPDATE " + mTable.quotedName() + " SET " + mSet
                + (mWhere != null ? " WHERE " + mWhere : ""), TableInfo.arguments(mArguments));
    }
}
