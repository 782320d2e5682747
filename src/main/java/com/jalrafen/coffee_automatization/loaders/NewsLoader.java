package com.jalrafen.coffee_automatization.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.jalrafen.coffee_automatization.database.NewsDatabase;
import com.jalrafen.coffee_automatization.model.News;

import java.util.List;

/**
 * Reads the stored news from NewsDatabase off the main thread. The result is copied into the
 * caller's list on delivery, so an adapter bound to that list only needs notifyDataSetChanged.
 */
public class NewsLoader extends AsyncTaskLoader<List<News>> {

    private final List<News> target;

    public NewsLoader(Context context, List<News> target) {
        super(context);
        this.target = target;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public List<News> loadInBackground() {
        return NewsDatabase.readAllNews(getContext());
    }

    /**
     * Runs on the main thread, like the adapter that reads the target list. An empty result leaves
     * the list as it is, so news already delivered by the network is not wiped.
     */
    @Override
    public void deliverResult(List<News> data) {
        if (isReset()) {
            return;
        }
        if (data != null && !data.isEmpty()) {
            target.clear();
            target.addAll(data);
        }
        super.deliverResult(data);
    }
}
