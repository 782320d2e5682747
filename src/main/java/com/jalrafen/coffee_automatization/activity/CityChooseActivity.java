/*
 * Lets the user pick a city. The stored list is shown at once, and a request then fetches the
 * current list. A reply is saved and shown again. The ids and names sit in two parallel lists
 * indexed by row. Choosing a city different from the saved one resets the start-up state, and any
 * choice restarts SplashActivity as the only activity in the task. Requests are tagged with this
 * activity and cancelled in onDestroy.
 */
package com.jalrafen.coffee_automatization.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.ProxyData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.database.NewsDatabase;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.PrettyBaseRequest;
import com.jalrafen.coffee_automatization.util.Helper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * City choice of the unified app, from SplashActivity (config has_cities) or Settings. The list
 * comes from /api/proxy/unified_app/cities ({"cities": [{"id", "city"}]}) and is kept with
 * AppConfigData.setCities; the chosen id is saved with setSavedCity (sent as the City-Id header)
 * and the start-up runs again from SplashActivity.
 */
public class CityChooseActivity extends BaseAppCompatActivity {

    /**
     * Parallel to cityNames: index i is the same city in both lists. The adapter shows only names,
     * and a click reads the id at the same position.
     */
    private final List<String> cityIds = new ArrayList<>();
    private final List<String> cityNames = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * The shared queue. Requests added from here are tagged with this activity.
     */
    private VolleyRequestQueue queue;
    private ProgressBar progressBar;
    private TextView emptyTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_list);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.choose_city);
        }
        queue = VolleyRequestQueue.getInstance(this);

        ListView listView = (ListView) findViewById(R.id.choose_list);
        progressBar = (ProgressBar) findViewById(R.id.choose_progress);
        emptyTextView = (TextView) findViewById(R.id.choose_empty);
        coloringProgressBar(this, progressBar);
        coloringAdditionalText(this, emptyTextView);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, cityNames);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes cityIds directly, which works because both lists are
                // always filled together.
                chooseCity(cityIds.get(position));
            }
        });

        // The stored list shows at once; the request then brings the current one.
        showCities(AppConfigData.getCities(this));
        loadCities();
    }

    private void loadCities() {
        // The spinner shows only when no stored list is on screen. With a stored list the refresh
        // runs silently.
        if (cityIds.isEmpty()) {
            progressBar.setVisibility(View.VISIBLE);
            emptyTextView.setVisibility(View.GONE);
        }
        CitiesRequest request = new CitiesRequest(this, new Response.Listener<String>() {
            @Override
            public void onResponse(String citiesJson) {
                progressBar.setVisibility(View.GONE);
                // The list is saved before it is shown, so the next visit shows it even without a
                // network.
                AppConfigData.setCities(CityChooseActivity.this, citiesJson);
                showCities(citiesJson);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // With cities already on screen, a failed request leaves them in place and only
                // shows a toast.
                emptyTextView.setVisibility(cityIds.isEmpty() ? View.VISIBLE : View.GONE);
                Helper.toast(CityChooseActivity.this, getString(R.string.internetFailed));
            }
        });
        request.setTag(this);
        queue.add(request);
    }

    /**
     * Fills the list from a JSON array of {"id", "city"}; "" or broken JSON gives an empty list.
     */
    private void showCities(String citiesJson) {
        // Both lists are cleared and filled together so their indexes stay aligned.
        cityIds.clear();
        cityNames.clear();
        if (!TextUtils.isEmpty(citiesJson)) {
            try {
                JSONArray array = new JSONArray(citiesJson);
                for (int i = 0; i < array.length(); i++) {
                    // Entries that are not objects are skipped in both lists at once, so the
                    // alignment holds.
                    JSONObject city = array.optJSONObject(i);
                    if (city == null)
                        continue;
                    // A missing "id" or "city" becomes "" rather than skipping the entry.
                    cityIds.add(city.optString("id"));
                    cityNames.add(city.optString("city"));
                }
            } catch (JSONException e) {
                // Only the JSONArray constructor can throw here, because the opt methods do not,
                // so broken text leaves both lists empty.
                e.printStackTrace();
            }
        }
        adapter.notifyDataSetChanged();
        // During the first load the spinner is visible, so the empty text stays hidden until the
        // request ends.
        emptyTextView.setVisibility(cityIds.isEmpty() && progressBar.getVisibility() != View.VISIBLE
                ? View.VISIBLE : View.GONE);
    }

    private void chooseCity(String cityId) {
        // Picking the saved city again clears nothing, but the start-up is still restarted.
        if (!cityId.equals(AppConfigData.getSavedCity(this))) {
            AppConfigData.setSavedCity(this, cityId);
            UserData.setFirstRunLoadingFlag(this, true);
            // Another city has its own companies, venues, menu and news: the start-up loads them
            // again and chooses a venue.
            ProxyData.setProxyLoaded(this, false);
            if (AppConfigData.getHaveCompanies(this))
                ProxyData.setSelectedCompany(this, "");
            LoadedData.setMenu(this, "");
            NewsDatabase.clearDatabase(this);
        }
        restartStartUp();
    }

    private void restartStartUp() {
        Intent intent = new Intent(this, SplashActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so SplashActivity
        // starts alone.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.left, R.anim.stay);
    }

    /**
     * The screen that started this one has finished, so Back returns to the app through the
     * start-up when a city is already chosen, and leaves the app otherwise.
     */
    @Override
    public void onBackPressed() {
        if (!TextUtils.isEmpty(AppConfigData.getSavedCity(this)))
            restartStartUp();
        else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Cancelling by tag stops listeners from touching views of this destroyed screen.
        queue.cancelAll(this);
        super.onDestroy();
    }

    /**
     * GET /api/proxy/unified_app/cities; the listener gets the "cities" array as JSON text.
     */
    private static class CitiesRequest extends PrettyBaseRequest<String> {

        CitiesRequest(Context context, Response.Listener<String> listener,
                      Response.ErrorListener errorListener) {
            super(context, Request.Method.GET, Constants.CITIES_URL, listener, errorListener);
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            try {
                // The body is decoded with the platform default charset. A missing "cities" key
                // gives "[]", and {"cities":[{"id":"1","city":"A"}]} gives the text
                // [{"id":"1","city":"A"}].
                JSONArray array = new JSONObject(new String(response.data)).optJSONArray("cities");
                // A null cache entry tells Volley not to cache the response.
                return Response.success(array == null ? "[]" : array.toString(), null);
            } catch (JSONException e) {
                // A body that is not a JSON object reaches the error listener as a ParseError.
                return Response.error(new ParseError(e));
            }
        }
    }
}
