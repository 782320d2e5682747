/*
 * Shows every loaded venue as a map marker and, when a marker is tapped, fills an info panel with
 * that venue's title, address and schedule. Each marker's snippet stores the venue's index in the
 * list from LoadedData.getVenues, and the click handler parses it back, so the list must keep the
 * order the markers were added in. When the caller passes SHOW_CHOOSE_BUTTON as true, a choose
 * button returns that index as the activity result. The camera starts on the first venue at zoom
 * 12, and with location permission a my-location button zooms to the current fix at zoom 17.
 */
package com.jalrafen.coffee_automatization.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.callback.ChooseVenueOnMapCallback;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.List;

public class AllVenuesActivity extends BaseAppCompatActivity implements ChooseVenueOnMapCallback,
		OnMapReadyCallback {

	/**
	 * Result extra key; its value is the venue's int index in the loaded list, not the venue
	 * itself.
	 */
	public static final String SELECTED_VENUE = "selected_venue";
	/**
	 * Intent key; when absent it defaults to false and the choose button stays hidden.
	 */
	public static final String SHOW_CHOOSE_BUTTON = "show_button";
	private Context mContext;
	private View mainHintView;
	private TextView titleTextView;
	private TextView venueTitleTextView;
	private TextView workingHoursTextView;
	private Button chooseButton;
	private ImageView closeImage;
	private boolean showChooseButton;

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		AnalyticsTracker.sendEvent(mContext,
				R.string.allVenuesScreen, "back_pressed", "");
		overridePendingTransition(R.anim.stay, R.anim.right);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		AnalyticsTracker.sendScreen(mContext, R.string.allVenuesScreen);

		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);


		if ("naruto".contains("demo")) {
			int colorPrimary = Color.parseColor(CompanyData.getActionColor(mContext));
			Drawable colorDrawable = new ColorDrawable(colorPrimary);
			Drawable bottomDrawable = new ColorDrawable(getResources().getColor(android.R.color.transparent));
			LayerDrawable ld = new LayerDrawable(new Drawable[]
					{colorDrawable, bottomDrawable});
			getSupportActionBar().setBackgroundDrawable(ld);

			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
				window.setStatusBarColor(colorPrimary);
		}

		// Read before the layout is set; it is only used later, when a marker is tapped.
		showChooseButton = getIntent().getBooleanExtra(SHOW_CHOOSE_BUTTON, false);

		setContentView(R.layout.activity_all_venues);

		// Both calls need the layout set just above, since they look up the map fragment and panel
		// views in it.
		setUpMap();

		setUpHintView();

	}

	private void setUpHintView() {
		mainHintView = findViewById(R.id.info_view);
		titleTextView = (TextView) findViewById(R.id.distanceTextView);
		venueTitleTextView = (TextView) findViewById(R.id.venueTitle);
		workingHoursTextView = (TextView) findViewById(R.id.clockTitle);
		closeImage = (ImageView) findViewById(R.id.closeImage);
		chooseButton = (Button) findViewById(R.id.chooseVenue);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mContext = this;
	}

	private void setUpMap() {
		// Get a handle to the Map Fragment
		MapFragment mapFragment = (MapFragment) getFragmentManager()
				.findFragmentById(R.id.mapview);

		if (mapFragment != null) {
			mapFragment.getMapAsync(this);
		}
	}

	@Override
	public void onMapReady(final GoogleMap googleMap) {
		// Check if we were successful in obtaining the map.
		if (googleMap != null) {
			addMarkers(googleMap);

			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
					ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				googleMap.setMyLocationEnabled(true);

				googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
					@Override
					public boolean onMyLocationButtonClick() {
						AnalyticsTracker.sendEvent(mContext,
								R.string.allVenuesScreen, "map_my_location_pressed", "");
						// If no fix is available, the exception from reading it is caught and
						// printed and the camera does not move.
						try {
							Location myLocation = googleMap.getMyLocation();
							CameraUpdate yourLocation = CameraUpdateFactory.newLatLngZoom(
									new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), 17);
							googleMap.animateCamera(yourLocation);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Returning true stops the map's own my-location handling, so only the
						// animation above runs.
						return true;
					}
				});
			}
		}
	}

	/**
	 * With an empty list no markers are added and the camera is not moved.
	 */
	private void addMarkers(GoogleMap googleMap) {

		final List<Venue> shopsList = LoadedData.getVenues(mContext);

		if (shopsList.size() > 0) {
			// The first venue also centers the camera
			Venue venue = shopsList.get(0);

			LatLng latLng = new LatLng(venue.getLat(), venue.getLon());
			googleMap.addMarker(new MarkerOptions().position(latLng).snippet("0"));

			CameraUpdate yourLocation = CameraUpdateFactory.newLatLngZoom(
					latLng, 12);
			googleMap.animateCamera(yourLocation);
		}

		// Starts at 1 because index 0 was added above; a venue at index 3 gets snippet "3".
		for (int i = 1; i < shopsList.size(); i++) {
			Venue venue = shopsList.get(i);

			LatLng latLng = new LatLng(venue.getLat(), venue.getLon());
			googleMap.addMarker(new MarkerOptions().position(latLng).snippet("" + i));
		}

		// The marker snippet holds the venue index
		googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				Helper.logError("click", "chooseVenue: " + marker.getTitle());
				showInfoDialog(shopsList.get(Integer.parseInt(marker.getSnippet())),
						Integer.parseInt(marker.getSnippet()));
				// Returning false lets the map's default marker behaviour run as well as the panel
				// update.
				return false;
			}
		});


	}

	@Override
	public void chooseVenue(Venue venue) {
		Helper.logError("click", "chooseVenue: " + venue.getTitle());
	}

	/**
	 * Each call installs a new click listener, so the choose button returns the position of the
	 * most recently tapped marker. The close icon hides the panel but keeps its text and listener
	 * until the next tap.
	 */
	private void showInfoDialog(final Venue venue, final int position) {
		titleTextView.setText(venue.getTitle());
		venueTitleTextView.setText(venue.getAddress());
		workingHoursTextView.setText(venue.getSchedule());

		chooseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra(SELECTED_VENUE, position);
				setResult(Activity.RESULT_OK, resultIntent);
				finish();
			}
		});

		// switching visibility
		mainHintView.setVisibility(View.VISIBLE);
		// The panel is shown on every tap, but the choose button only when the caller asked for
		// it.
		if (showChooseButton) {
			chooseButton.setVisibility(View.VISIBLE);
		} else {
			chooseButton.setVisibility(View.GONE);
		}

		closeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mainHintView.setVisibility(View.GONE);
			}
		});
	}


}
