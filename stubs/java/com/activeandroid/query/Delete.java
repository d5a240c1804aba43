// Stand-in for ActiveAndroid's query.Delete, written from the app's calls.
package com.activeandroid.query;

import com.activeandroid.Model;

/** DELETE from a model's table: new Delete().from(Model.class).where(...).execute(). */
public final class Delete {

    public From from(Class<? extends Model> type) {
        return new From(type, true);
    }
}
