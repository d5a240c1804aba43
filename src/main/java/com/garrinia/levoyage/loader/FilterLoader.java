/*
 * Background loader for one kind of filter list, chosen by FilterType at construction.
 * loadInBackground picks the FilterDataSource query, deliverResult caches the list, and
 * onStartLoading reuses that cache or forces a load. Reset or cancel clears the cache, so the next
 * start queries again.
 */
package com.garrinia.levoyage.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.garrinia.levoyage.datasource.FilterDataSource;
import com.garrinia.levoyage.model.Filter;

import java.util.List;

public class FilterLoader extends AsyncTaskLoader<List<Filter>> {
    public enum FilterType {
        DESTINATION,
        THEMATIC,
        DEPARTURE,
        CURRENT
    }

    private List<Filter> mFilters;
    /**
     * Fixed for each loader; it must not be null, since switching on a null enum throws.
     */
    private FilterType mType;

    public FilterLoader(Context context, FilterType type) {
        super(context);
        mType = type;
    }

    @Override
    protected void onStartLoading() {
        if (mFilters != null) {
            deliverResult(mFilters);
        } else {
            forceLoad();
        }
    }

    @Override
    public List<Filter> loadInBackground() {
        List<Filter> filters = null;
        switch (mType) {
            case DESTINATION:
                filters = FilterDataSource.getDestinationFilterList();
                break;
            case THEMATIC:
                filters = FilterDataSource.getThematicFilterList();
                break;
            case DEPARTURE:
                filters = FilterDataSource.getDepartureFilterList();
                break;
            // Calls getEnableFilter instead of a per-category list method.
            case CURRENT:
                filters = FilterDataSource.getEnableFilter();
                break;
        }
        return filters;
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void deliverResult(List<Filter> data) {
        // Null results are cached too, and onStartLoading then loads again.
        mFilters = data;
        super.deliverResult(mFilters);
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        mFilters = null;
    }

    @Override
    public void onCanceled(List<Filter> data) {
        super.onCanceled(data);
        mFilters = null;
    }
}
