package com.jalrafen.coffee_automatization.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.Venue;

import java.util.List;

/**
 * Venue choice at start-up, opened by the splash screen when the company wants the venue picked
 * first and the user has not asked to remember a choice. The chosen venue becomes the current
 * one; with "remember" checked this screen is skipped from then on. MainActivity follows, with
 * the push extras the splash screen passed here.
 */
public class ChooseVenueActivity extends BaseAppCompatActivity {

    private Context mContext;
    private List<Venue> venues;
    private CheckBox rememberCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        venues = LoadedData.getVenues(mContext);
        if (venues.isEmpty()) {
            // Nothing to choose from: go on with the current venue.
            startMainActivity();
            return;
        }
        setContentView(R.layout.activity_choose_venue);
        setTitle(R.string.choose_venue_title);
        rememberCheckBox = (CheckBox) findViewById(R.id.choose_venue_remember);
        ListView listView = (ListView) findViewById(R.id.choose_venue_list);
        listView.setAdapter(new ArrayAdapter<Venue>(mContext, android.R.layout.simple_list_item_2,
                android.R.id.text1, venues) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Venue venue = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(venue.getTitle());
                ((TextView) view.findViewById(android.R.id.text2)).setText(venue.getAddress());
                return view;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Venue venue = venues.get(position);
                UserData.setShopId(mContext, venue.getId());
                UserData.setVenueTitle(mContext, venue.getTitle());
                if (rememberCheckBox.isChecked()) {
                    UserData.setSaveVenueChoose(mContext, true);
                }
                AnalyticsTracker.sendEvent(mContext, R.string.allVenuesScreen, "venue_chosen",
                        venue.getId() + ", " + rememberCheckBox.isChecked());
                startMainActivity();
            }
        });
        AnalyticsTracker.sendScreen(mContext, R.string.allVenuesScreen);
    }

    /**
     * Opens the main screen with this screen's extras (push_head, push_body, extra_data,
     * push_type) and closes this one.
     */
    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.left, R.anim.stay);
    }
}
