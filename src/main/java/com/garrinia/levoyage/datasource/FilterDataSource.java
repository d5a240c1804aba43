/*
 * Queries and updates Filter rows through ActiveAndroid using two flags: selectable marks a filter
 * as offered and enable marks it as chosen. List getters return selectable filters of one numeric
 * type sorted by label. Single-filter getters match a type plus a filterId and return null when
 * there is no match. resetSelectable clears every offer so setSelectable can mark them again one
 * by one.
 */
package com.garrinia.levoyage.datasource;

import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.garrinia.levoyage.manager.FilterManager;
import com.garrinia.levoyage.model.Filter;

import java.util.List;

public class FilterDataSource {

    public static boolean hasFilter() {
        // True when at least one filter is offered, enabled or not.
        Filter result = new Select().from(Filter.class).where("selectable = ?", true).executeSingle();
        return result != null;
    }

    public static List<Filter> getEnableFilter() {
        // A filter must be both enabled and selectable; an enabled filter that is no longer
        // offered is skipped.
        return new Select().from(Filter.class).where("enable = ?", true).and("selectable = ?", true).execute();
    }

    public static boolean hasFilterEnable() {
        Filter result = new Select().from(Filter.class).where("enable = ?", true).and("selectable = ?", true).executeSingle();
        return result != null;
    }

    public static void disableFilter() {
        // Clears only the enable flag and leaves selectable as it was.
        new Update(Filter.class).set("enable = ?", false).where("enable = ?", true).execute();
    }

    public static List<Filter> getDestinationFilterList() {
        // The four list getters differ only in the type code they match.
        List<Filter> filterList = new Select().from(Filter.class).where("type = ?", 5).and("selectable = ?", true).orderBy("label ASC").execute();
        return filterList;
    }

    public static List<Filter> getThematicFilterList() {
        List<Filter> filterList = new Select().from(Filter.class).where("type = ?", 3).and("selectable = ?", true).orderBy("label ASC").execute();
        return filterList;
    }

    public static List<Filter> getDepartureFilterList() {
        List<Filter> filterList = new Select().from(Filter.class).where("type = ?", 6).and("selectable = ?", true).orderBy("label ASC").execute();
        return filterList;
    }

    public static List<Filter> getTripFilterList() {
        List<Filter> filterList = new Select().from(Filter.class).where("type = ?", 4).and("selectable = ?", true).orderBy("label ASC").execute();
        return filterList;
    }

    public static Filter getDistanceLocal() {
        return new Select().from(Filter.class).where("type = ?", 1).and("filterId = ?", 11).executeSingle();
    }

    public static Filter getDistanceMedium() {
        return new Select().from(Filter.class).where("type = ?", 1).and("filterId = ?", 12).executeSingle();
    }

    public static Filter getDistanceLarge() {
        return new Select().from(Filter.class).where("type = ?", 1).and("filterId = ?", 13).executeSingle();
    }

    public static Filter getDurationShortFilter() {
        return new Select().from(Filter.class).where("type = ?", 2).and("filterId = ?", 23).executeSingle();
    }

    public static Filter getDurationMediumFilter() {
        return new Select().from(Filter.class).where("type = ?", 2).and("filterId = ?", 21).executeSingle();
    }

    public static Filter getDurationLongFilter() {
        return new Select().from(Filter.class).where("type = ?", 2).and("filterId = ?", 22).executeSingle();
    }

    public static void resetSelectable() {
        // Clears selectable on every row, then resets FilterManager so its in-memory state matches
        // the table.
        new Update(Filter.class).set("selectable = ?", false).execute();
        FilterManager.getInstance().reset();
    }

    public static void setSelectable(int filterId) {

        // Matches on filterId alone, across all types; an unknown id changes nothing.
        Filter filter = new Select().from(Filter.class).where("filterId = ?", filterId).executeSingle();
        if (filter != null) {
            filter.selectable = true;
            filter.save();
        }
    }
}
