/*
 * Builds one enter-only circular geofence per venue and adds them all in a single call to the Play
 * services geofencing client, which delivers events to GeofenceTransitionIntentService. Success
 * sets the UserData flag, and every later call then returns at its first check. On failure the
 * flag stays unset, so the next call tries again.
 */
package com.jalrafen.coffee_automatization.geofence;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.List;

/**
 * Registers a geofence around every venue with the location service, once per install
 * (UserData.isGeofenceAdded), when the company has the geo-push module (5) and location may be
 * read. Entering one hands the event to GeofenceTransitionIntentService.
 */
public final class Geofences {

    /**
     * Metres around a venue.
     */
    private static final float RADIUS = 200;

    /**
     * Holds only a static method and is never instantiated.
     */
    private Geofences() {
    }

    public static void register(final Context context, List<Venue> venues) {
        // Without the fine-location grant, addGeofences would throw a SecurityException, so the
        // call is skipped instead; the request builder would also reject an empty venue list.
        if (UserData.isGeofenceAdded(context) || !ModulesData.hasModule(context, 5) || venues == null || venues.isEmpty()
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // With INITIAL_TRIGGER_ENTER, a device that is already inside a venue's circle when the
        // fences are added gets an enter event at once.
        GeofencingRequest.Builder request = new GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        for (Venue venue : venues) {
            // The request id is the tag, a dash and the venue id; for example, venue 42 gives the
            // tag followed by "-42".
            request.addGeofence(new Geofence.Builder()
                    .setRequestId(Constants.GEOFENCE_TAG + "-" + venue.getId())
                    .setCircularRegion(venue.getLat(), venue.getLon(), RADIUS)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                    .build());
        }
        // Mutable: the location service adds the event to the intent.
        PendingIntent intent = PendingIntent.getService(context, 0,
                new Intent(context, GeofenceTransitionIntentService.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // Asynchronous: register returns before the outcome is known, and only the listeners see
        // it.
        LocationServices.getGeofencingClient(context).addGeofences(request.build(), intent)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        UserData.setGeofenceAdded(context, true);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Tried again on the next start.
                        Helper.logError(Constants.GEOFENCE_TAG, "geofences not added: " + e);
                    }
                });
    }
}
