// Stand-in for ActiveAndroid's query.Select, written from the app's calls.
package com.activeandroid.query;

import com.activeandroid.Model;

/** SELECT * from a model's table: new Select().from(Model.class).where(...).execute(). */
public final class Select {

    public From from(Class<? extends Model> type) {
        return new From(type, false);
    }
}
