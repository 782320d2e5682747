/*
 * Shows a list of news in a RecyclerView with pull-to-refresh. One shared newsList backs the
 * adapter and is also passed to a NewsLoader; onLoadFinished ignores its data argument and rereads
 * that list. Each Volley NewsRequest replaces the list's contents in place and notifies the
 * adapter. onViewCreated wires the listeners and the adapter, starts the loader and then sends the
 * first request, and each refresh sends another. Requests are tagged with the activity and
 * cancelled in onDestroy.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.adapter.NewsRecyclerViewAdapter;
import com.jalrafen.coffee_automatization.loaders.NewsLoader;
import com.jalrafen.coffee_automatization.model.News;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.NewsRequest;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.util.VerticalSpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<List<News>> {
    private RecyclerView newsRecyclerView;
    private NewsRecyclerViewAdapter newsAdapter;
    private List<News> newsList;
    private VolleyRequestQueue requestQueue;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;
    private TextView emptyPromos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is created once and shared with the adapter and the loader, so it must be
        // changed in place and never reassigned, or the adapter would keep showing the old list.
        newsList = new ArrayList<>();
        requestQueue = VolleyRequestQueue.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news, container, false);
        newsRecyclerView = (RecyclerView) rootView.findViewById(R.id.news_recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.news_swipe_refresh_layout);
        progressBar = (ProgressBar) rootView.findViewById(R.id.news_progress_bar);
        emptyPromos = (TextView) rootView.findViewById(R.id.news_empty);

        BaseAppCompatActivity.coloringProgressBar(getActivity(), progressBar);
        BaseAppCompatActivity.coloringAdditionalText(getActivity(), emptyPromos);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The adapter has to exist before initLoader, because onLoadFinished calls newsAdapter.
        initListeners();
        initAdapter();
        getLoaderManager().initLoader(0, null, this);
        loadNews(true);
        super.onViewCreated(view, savedInstanceState);
    }

    private void initListeners() {
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passing false keeps the progress bar hidden, since the swipe indicator already
                // shows the refresh.
                loadNews(false);
            }
        });
    }

    private void initAdapter() {
        newsAdapter = new NewsRecyclerViewAdapter(getActivity(), newsList);
        newsRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        newsRecyclerView.setLayoutManager(mLayoutManager);
        newsRecyclerView.setAdapter(newsAdapter);
        VerticalSpaceItemDecoration dividerItemDecoration = new VerticalSpaceItemDecoration(Helper.dpToPx(getActivity(), 8));
        newsRecyclerView.addItemDecoration(dividerItemDecoration);
    }

    private void loadNews(final boolean first) {
        // The spinner shows only on the first load of an empty list. loadNews(true) with nothing
        // loaded shows it; a refresh, or a list the loader has already filled, does not.
        if (first && newsList.isEmpty()) {
            progressBar.setVisibility(View.VISIBLE);
        }
        NewsRequest newsRequest = new NewsRequest(getActivity(),
                new Response.Listener<List<News>>() {
                    @Override
                    public void onResponse(List<News> response) {
                        // clear and addAll keep the same list object the adapter holds. An empty
                        // response leaves the list empty and shows the empty-news text.
                        newsList.clear();
                        newsList.addAll(response);
                        if (newsList.isEmpty()) {
                            emptyPromos.setVisibility(View.VISIBLE);
                        } else {
                            emptyPromos.setVisibility(View.GONE);
                        }
                        swipeRefreshLayout.setRefreshing(false);
                        newsAdapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                        newsRecyclerView.setVisibility(View.VISIBLE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the list keeps whatever it had, and only a toast tells the
                        // user.
                        swipeRefreshLayout.setRefreshing(false);
                        newsRecyclerView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), getString(R.string.internetFailed), Toast.LENGTH_LONG).show();
                    }
                });
        // The activity serves as the tag so onDestroy can cancel every request queued here with
        // one cancelAll call.
        newsRequest.setTag(getActivity());
        requestQueue.add(newsRequest);
    }

    @Override
    public void onDestroy() {
        // Cancelling before destruction stops Volley from delivering responses to views that are
        // gone.
        requestQueue.cancelAll(getActivity());
        super.onDestroy();
    }

    @Override
    public Loader<List<News>> onCreateLoader(int id, Bundle args) {
        return new NewsLoader(getActivity(), newsList);
    }

    @Override
    public void onLoadFinished(Loader<List<News>> loader, List<News> data) {
        // The list is shared, so a notify is enough to show whatever it now holds.
        newsAdapter.notifyDataSetChanged();

        // The spinner is hidden here only if the list has items; otherwise it waits for the
        // network response.
        if (!newsList.isEmpty()) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<News>> loader) {

    }
}
