/*
 * Caches the last list an AsyncTaskLoader produced, redelivers it when loading restarts, and
 * reloads only when the content changed or nothing is cached.
 */
package com.garderio.voiceping.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

/**
 * Loader of a list that keeps the last result and delivers it again on restart.
 */
public abstract class ListLoader<T> extends AsyncTaskLoader<List<T>> {

    private List<T> mData;

    public ListLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(List<T> data) {
        // Results that arrive after a reset are dropped and not cached.
        if (isReset()) {
            return;
        }
        mData = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mData != null) {
            deliverResult(mData);
        }
        // Cached data is shown first and then refreshed when the content changed.
        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        mData = null;
    }
}
