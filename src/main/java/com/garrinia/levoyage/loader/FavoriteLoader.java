/*
 * Loads the favorite list from FavoriteDataSource on a background thread and caches it.
 * onStartLoading delivers the cached list or forces a load, deliverResult stores each result, and
 * reset or cancel clears the cache so the next start reloads.
 */
package com.garrinia.levoyage.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.garrinia.levoyage.datasource.FavoriteDataSource;
import com.garrinia.levoyage.model.Favorite;

import java.util.List;

public class FavoriteLoader extends AsyncTaskLoader<List<Favorite>> {

    private List<Favorite> mFavorite;

    public FavoriteLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        if (mFavorite != null) {
            deliverResult(mFavorite);
        } else {
            forceLoad();
        }
    }

    @Override
    public List<Favorite> loadInBackground() {
        return FavoriteDataSource.getFavoriteList();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void deliverResult(List<Favorite> data) {
        // The result is cached even when null, in which case the next start loads again.
        mFavorite = data;
        super.deliverResult(mFavorite);
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Cancels any load still running before the cache is dropped.
        onStopLoading();
        mFavorite = null;
    }

    @Override
    public void onCanceled(List<Favorite> data) {
        super.onCanceled(data);
        mFavorite = null;
    }
}
