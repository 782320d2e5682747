/*
 * Builds a two-tab screen of the client's loyalty accounts. onCreateView inflates the pager and
 * tab strip and removes the activity's shadow view. onViewCreated then queues a history request on
 * the shared Volley queue. The response is split into the cashback and points accounts, each
 * parsed with LoganSquare, and handed to a state pager adapter. A network or parse failure only
 * shows a toast, and the pager is left with no adapter.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.adapter.LoyaltyHistoryStatePagerAdapter;
import com.jalrafen.coffee_automatization.model.LoyaltyHistoryData;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.LoyaltyHistoryRequest;
import com.jalrafen.coffee_automatization.util.Helper;

import org.json.JSONObject;

import java.io.IOException;

/**
 * The loyalty history section: loads the client's cashback and points accounts
 * ({cashback: {balance, history}, points: {balance, history}}) and shows them in two tabs.
 */
public class LoyaltyHistorySlidePagerFragment extends Fragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().findViewById(R.id.shadow).setVisibility(View.GONE);
        View rootView = inflater.inflate(R.layout.activity_fragment_menu_test, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.test_viewpager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.test_tablayout);
        BaseAppCompatActivity.coloringTabLayout(getActivity(), tabLayout);
        // Fixed mode with fill gravity makes the two tabs share the strip's width equally instead
        // of scrolling.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LoyaltyHistoryRequest request = new LoyaltyHistoryRequest(getActivity(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The request is never cancelled, so it can answer after the view is destroyed;
                // this check keeps a late answer from touching the old pager and tab fields.
                if (getView() == null) {
                    return;
                }
                try {
                    // The cashback account is passed before the points account.
                    viewPager.setAdapter(new LoyaltyHistoryStatePagerAdapter(getChildFragmentManager(), getActivity(),
                            account(response, "cashback"), account(response, "points")));
                    // This runs after setAdapter because setupWithViewPager builds the tabs from
                    // the adapter that is already set.
                    tabLayout.setupWithViewPager(viewPager);
                } catch (IOException e) {
                    // A parse failure gets the same toast as a network failure.
                    Helper.toast(getActivity(), getString(R.string.internetFailed));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getView() != null) {
                    Helper.toast(getActivity(), getString(R.string.internetFailed));
                }
            }
        });
        VolleyRequestQueue.getInstance(getActivity()).add(request);
    }

    private static LoyaltyHistoryData account(JSONObject response, String name) throws IOException {
        // optJSONObject gives null for a missing or non-object key. "{}" then parses to an empty
        // account, so a response holding only "cashback" still shows both tabs.
        JSONObject account = response.optJSONObject(name);
        return LoganSquare.parse(account == null ? "{}" : account.toString(), LoyaltyHistoryData.class);
    }
}
