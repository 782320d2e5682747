/*
 * Shows one venue's details passed in through the launching intent: title, address, schedule,
 * optional breaks, extra text, a dialable phone and the distance, plus a map marker. onCreate
 * reads the venue and binds the views before anything else, because setUpVenueInfo and the later
 * onMapReady callback both read the venue field and those views. setUpMap only requests the map;
 * the marker and camera are placed when onMapReady runs. Back and the action bar's up button both
 * close the screen with the same stay/right transition.
 */
package com.jalrafen.coffee_automatization.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.util.Helper;

public class VenueInformationActivity extends BaseAppCompatActivity implements OnMapReadyCallback{

	private Venue venue;

	private TextView titleView, venueView, phone, breaks, extra, distanceView;
	private View phoneLayout;
	private MapFragment mapFragment;
	private TextView clockView;
	private View breaksLayout, extraLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_information);

		// The parcelable under the "venue" extra must be present, since the action bar title is
		// read from it a few lines below.
		venue = getIntent().getParcelableExtra("venue");
		titleView = (TextView) findViewById(R.id.distanceTextView);
		venueView = (TextView) findViewById(R.id.venueTitle);
		phone = (TextView) findViewById(R.id.phoneTitle);
		breaks = (TextView) findViewById(R.id.breakTitle);
		extra = (TextView) findViewById(R.id.extraTitle);
		phoneLayout = findViewById(R.id.phoneLayout);
		distanceView = (TextView) findViewById(R.id.textViewDistance);
		clockView = (TextView) findViewById(R.id.clockTitle);
		mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.mapview);
		breaksLayout = findViewById(R.id.breaksLayout);
		extraLayout = findViewById(R.id.extraLayout);

		getSupportActionBar().setTitle(venue.getTitle());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		setUpVenueInfo();
		setUpMap();

		//coloring actionbar
		if("naruto".contains("demo")){
			int actionColor = Color.parseColor(CompanyData.getActionColor(this));
			Drawable colorDrawable = new ColorDrawable(actionColor);
			Drawable bottomDrawable = new ColorDrawable(getResources().getColor(android.R.color.transparent));
			LayerDrawable ld = new LayerDrawable(new Drawable[] { colorDrawable, bottomDrawable });
			getSupportActionBar().setBackgroundDrawable(ld);

			Window window = getWindow();

			// clear FLAG_TRANSLUCENT_STATUS flag:
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
				window.setStatusBarColor(actionColor);
			}

		}
	}


	private void setUpVenueInfo() {
		titleView.setText(venue.getTitle());
		venueView.setText(venue.getAddress());
		clockView.setText(venue.getScheduleString());
		// The breaks row is only made visible when at least one break exists. One break goes
		// through the break_one format string. Several are joined with ", " after the breaks
		// label, so ["12:00-13:00", "16:00-16:15"] gives the label, a space, then "12:00-13:00,
		// 16:00-16:15".
		if(venue.getTimeBreaksStr().size()>0) {
			if(venue.getTimeBreaksStr().size() == 1) {
				breaks.setText(String.format(getString(R.string.break_one),
						venue.getTimeBreaksStr().get(0)));
			} else {
				String breakStr = "";
				for (String brk:venue.getTimeBreaksStr()) {
					breakStr += (breakStr.isEmpty()?"":", ") + brk;
				}
				breaks.setText(getString(R.string.breaks) + " " + breakStr);
			}
			breaksLayout.setVisibility(View.VISIBLE);
		}
		// TextUtils.isEmpty treats null as empty, so a missing extra text leaves the extra row
		// untouched.
		if(!TextUtils.isEmpty(venue.getExtraInfo())){
			extra.setText(venue.getExtraInfo());
			extraLayout.setVisibility(View.VISIBLE);
		}
		// An empty or null phone hides the whole row, so there is nothing to tap.
		if (TextUtils.isEmpty(venue.getCalledPhone())) {
			phoneLayout.setVisibility(View.GONE);
		} else {

			phone.setText(venue.getCalledPhone());
			phoneLayout.setVisibility(View.VISIBLE);
			phoneLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tap is logged under the venueInfoScreen string with the phone as the
					// label, before any dialing is tried.
					AnalyticsTracker.sendEvent(VenueInformationActivity.this,
							R.string.venueInfoScreen,
							"call_click",
							venue.getCalledPhone()+"");
					try {
						Intent intent = new Intent(Intent.ACTION_DIAL);
						String phone = venue.getCalledPhone();
						// A number without a plus gets one prepended, so "123456" becomes
						// "tel:+123456", while "+123456" is used as is. ACTION_DIAL only opens the
						// dialer with the number filled in. Any exception from starting it, such
						// as no app handling the intent, ends in the cantCall toast.
						if(phone.contains("+")){
							intent.setData(Uri.parse("tel:"+phone));
						}else {
							intent.setData(Uri.parse("tel:+"+phone));
						}
						startActivity(intent);
						overridePendingTransition(R.anim.stay, R.anim.right);
					} catch (Exception e) {
						Toast.makeText(
								VenueInformationActivity.this,
								String.format(getString(R.string.cantCall),
										venue.getCalledPhone()),
								Toast.LENGTH_LONG).show();

					}
				}
			});

		}

		// A distance of zero counts as unknown and leaves the distance view as the layout sets it.
		// Any other value is turned into text by Helper.calculateDistance.
		if(venue.getDistance()!=0){
			distanceView.setVisibility(View.VISIBLE);
			distanceView.setText(Helper.calculateDistance(venue.getDistance(), this));
			if("naruto".contains("demo")){
				distanceView.setBackgroundColor(Color.parseColor(CompanyData.getActionColor(this)));
			}
		}

	}

	private void setUpMap() {
		// getMapAsync later calls onMapReady on this activity. If the layout has no map fragment,
		// no map is set up.
		if(mapFragment != null){
			mapFragment.getMapAsync(this);

		}
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.stay, R.anim.right);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The up button behaves like onBackPressed, finishing with the same slide transition.
			case android.R.id.home:
				super.onBackPressed();
				overridePendingTransition(R.anim.stay, R.anim.right);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onMapReady(final GoogleMap map){
		// Enables the my-location layer, then centers the camera at zoom 17 on a marker titled
		// with the venue name at the venue's coordinates.
		if (map != null) {
			map.setMyLocationEnabled(true);

			LatLng coordinate = new LatLng(venue.getLat(),venue.getLon());
			map.addMarker(new MarkerOptions()
					.position(coordinate)
					.title(venue.getTitle()));
			CameraUpdate yourLocation = CameraUpdateFactory.newLatLngZoom(coordinate, 17);
			map.animateCamera(yourLocation);
			map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
				@Override
				public boolean onMyLocationButtonClick() {
					try {
						Location location = map.getMyLocation();
						CameraUpdate myLocation = CameraUpdateFactory.newLatLngZoom(
								new LatLng(location.getLatitude(), location.getLongitude()),
								17);
						map.animateCamera(myLocation);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					return true;
				}
			});
		}
	}


}
