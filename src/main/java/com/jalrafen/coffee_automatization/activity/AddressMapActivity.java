/*
 * Lets the user pick a delivery address by panning a map: every camera move sends a
 * reverse-geocoding request for the camera target, and the reply fills the address label and the
 * street, house and city returned to the caller on confirm. On open, a stored coordinate pair
 * centres the map; when both stored values are zero it asks the Google API client for a location
 * fix, and when location permission is denied or missing, or the fix is null, it requests the
 * centre of the city passed in the intent instead. The client is built in onCreate, connected in
 * onStart and disconnected in onStop. onConnected and onMapReady can arrive in either order, so
 * each checks the isConnected and needLocation flags the other sets before starting updates.
 */
package com.jalrafen.coffee_automatization.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.AddressByLocationCallback;
import com.jalrafen.coffee_automatization.callback.PermissionCallback;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.GetAddressByLocationRequest;
import com.jalrafen.coffee_automatization.network.request.GetCityCenterRequest;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.util.PermissionManager;

public class AddressMapActivity extends BaseAppCompatActivity implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		LocationListener,
		OnMapReadyCallback,
		AddressByLocationCallback,
		PermissionCallback {

	public static final int ADDRESS_MAP = 8562;
	/**
	 * ADDRESS, CITY and HOUSE are the result extra keys; ADDRESS is also the Volley tag for
	 * reverse-geocoding requests.
	 */
	public static final String ADDRESS = "address";
	public static final String CITY = "city";
	public static final String HOUSE = "house";
	/**
	 * Intent key for the city name used by the city-centre fallback in onPermissionNotAsked.
	 */
	public static final String SELECTED_CITY = "selected_city";
	private Context mContext;
	private VolleyRequestQueue queue;
	/**
	 * Holds the street from addressReceived, not the full formatted address shown in
	 * addressTextView.
	 */
	private String address;
	private String house;
	private String city;
	private TextView addressTextView;
	private Button confirmButton;
	private GoogleMap map;
	/**
	 * Set by onConnected; lets onMapReady start updates at once if the client connected first.
	 */
	private boolean isConnected = false;
	/**
	 * Set by onMapReady only when no stored location exists; lets onConnected start updates if the
	 * map was ready first.
	 */
	private boolean needLocation = false;
	private String citySelected;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Built by createLocationRequest inside buildGoogleApiClient, so it exists before any call to
	 * startLocationUpdates.
	 */
	protected LocationRequest mLocationRequest;

	@Override
	public void onConnected(Bundle bundle) {
		isConnected = true;
		if (needLocation) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				if (PermissionManager.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
					// Asking for Permission
					PermissionManager.askPermission(this, 16,
							Manifest.permission.ACCESS_FINE_LOCATION, getString(R.string.location_permission_please), this);
				} else {
					startLocationUpdates();
				}
			} else {
				startLocationUpdates();
			}
		}
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	/**
	 * Registers this activity as the listener when either fine or coarse location is granted; with
	 * neither, it falls back to centring on the selected city.
	 */
	protected void startLocationUpdates() {
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
				ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			onPermissionNotAsked(16);
		} else {
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
		}
	}

	/**
	 * Updates are removed only while fine location is held, as reported by
	 * PermissionManager.hasPermission.
	 */
	protected void stopLocationUpdates() {
		if (PermissionManager.hasPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
		}
	}

	/**
	 * Must run before onStart, which calls connect on the client built here.
	 */
	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();

		createLocationRequest();
	}

	/**
	 * A null fix takes the same city-centre fallback as a missing permission.
	 */
	private void resetLocation(Location location) {

		if (location == null) {
			onPermissionNotAsked(16);
		} else {
			// Latitude and longitude are stored as floats, so a later open centres on the rounded
			// values.
			UserData.setCurrentLatitude(this, (float) location.getLatitude());
			UserData.setCurrentLongitude(this, (float) location.getLongitude());
			CameraUpdate yourLocation = CameraUpdateFactory.newLatLngZoom(
					new LatLng((float) location.getLatitude(), (float) location.getLongitude()), 17);
			map.animateCamera(yourLocation);

			// Stopping after the first fix means only one fix moves the camera; later panning by
			// the user is not overridden.
			stopLocationUpdates();
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       String permissions[], int[] grantResults) {
		switch (requestCode) {
			// Code 16 matches the code passed to PermissionManager.askPermission and
			// onPermissionNotAsked throughout this activity.
			case 16: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// If the client is not connected yet, nothing starts here; onConnected repeats
					// the permission check when it connects.
					if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
						startLocationUpdates();
					}
				} else {
					onPermissionNotAsked(16);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only builds the client and location request, so it does not depend on mContext being set
		// yet.
		buildGoogleApiClient();

		mContext = this;

		citySelected = getIntent().getStringExtra(SELECTED_CITY);

		// The layout must be set before findViewById and setUpMap, which look up views and the map
		// fragment in it.
		setContentView(R.layout.activity_address_map);

		queue = VolleyRequestQueue.getInstance(mContext);

		addressTextView = (TextView) findViewById(R.id.textViewAddress);
		confirmButton = (Button) findViewById(R.id.confirmButton);

		setUpMap();
		setOnClickListeners();
		setUpToolbar();

	}

	private void setUpToolbar() {
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setTitle(getString(R.string.delivery_address_activity));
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

	/**
	 * Without the fragment, onMapReady never runs and map stays null.
	 */
	private void setUpMap() {
		// Get a handle to the Map Fragment
		MapFragment mapFragment = (MapFragment) getFragmentManager()
				.findFragmentById(R.id.mapview);
		if (mapFragment != null) {
			mapFragment.getMapAsync(this);
		}

	}

	/**
	 * The extras are null if no address reply has arrived before the button is pressed.
	 */
	private void setOnClickListeners() {
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra(ADDRESS, address);
				resultIntent.putExtra(HOUSE, house);
				resultIntent.putExtra(CITY, city);
				setResult(Activity.RESULT_OK, resultIntent);
				finish();
			}
		});

	}

	@Override
	public void onMapReady(final GoogleMap googleMap) {
		map = googleMap;
		// Check if we were successful in obtaining the map.
		if (map != null) {
			// Fires for every camera move, including the animations started by this activity, so
			// each one triggers a new address lookup.
			map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
				@Override
				public void onCameraChange(CameraPosition cameraPosition) {
					getAddressByLocation(googleMap.getCameraPosition().target);
				}
			});

			// A pair of zero coordinates is treated as no stored location.
			if (UserData.getCurrentLatitude(mContext) == 0 &&
					UserData.getCurrentLongitude(mContext) == 0) {
				// No last location
				needLocation = true;

				if (isConnected) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						if (PermissionManager.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
							// Asking for Permission
							PermissionManager.askPermission(this, 16,
									Manifest.permission.ACCESS_FINE_LOCATION, getString(R.string.location_permission_please), this);
						} else {
							startLocationUpdates();
						}
					} else {
						startLocationUpdates();
					}
				}
			} else {
				// A stored location such as 55.75, 37.62 is shown at zoom 17 without asking for a
				// new fix.
				CameraUpdate yourLocation = CameraUpdateFactory.newLatLngZoom(
						new LatLng(UserData.getCurrentLatitude(mContext), UserData.getCurrentLongitude(mContext)), 17);
				map.animateCamera(yourLocation);
			}

		}
	}

	@Override
	public void onDestroy() {
		// The address and city-centre requests carry these string tags.
		queue.cancelAll(ADDRESS);
		queue.cancelAll("center");
		super.onDestroy();
	}

	private void getAddressByLocation(LatLng point) {
		// Cancelling the tagged request first means a reply for an earlier camera position is not
		// delivered after a newer one is sent.
		queue.cancelAll(ADDRESS);

		GetAddressByLocationRequest request = new GetAddressByLocationRequest(mContext, this, point);
		request.setTag(ADDRESS);

		queue.add(request);
	}

	@Override
	public void addressReceived(String address, String city, String street, String house, float latitude, float longitude) {
		this.address = street;
		this.house = house;
		this.city = city;

		addressTextView.setVisibility(View.VISIBLE);
		addressTextView.setText(address);

		LatLng chosenPoint = new LatLng(latitude, longitude);
		CameraUpdate yourLocation = CameraUpdateFactory.newLatLngZoom(chosenPoint, map.getCameraPosition().zoom);
		map.animateCamera(yourLocation);
	}

	@Override
	public void onPermissionNotAsked(int permissionCode) {

		Helper.logError("city", "request onPermissionNotAsked");

		GetCityCenterRequest.CityCenterCallback callback = new GetCityCenterRequest.CityCenterCallback() {
			@Override
			public void centerReceived(float latitude, float longitude) {
				CameraUpdate yourLocation = CameraUpdateFactory.newLatLngZoom(
						new LatLng(latitude, longitude), 17);
				map.animateCamera(yourLocation);
			}
		};

		// Tagged "center" so onDestroy can cancel it if the activity closes first.
		GetCityCenterRequest request = new GetCityCenterRequest(mContext, callback, citySelected);
		request.setTag("center");

		queue.add(request);
	}

	@Override
	public void onLocationChanged(Location location) {
		resetLocation(location);
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

	}

	protected void createLocationRequest() {
		// Updates at most every 60 000 ms, accepting them as often as every 30 000 ms, at balanced
		// power accuracy.
		mLocationRequest = new LocationRequest();
		mLocationRequest.setInterval(60 * 1000);
		mLocationRequest.setFastestInterval(30 * 1000);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mGoogleApiClient.connect();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mGoogleApiClient.disconnect();
	}
}
