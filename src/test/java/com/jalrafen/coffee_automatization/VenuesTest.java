/*
 * Tests venue choice and venue details from a fresh install, with a last known location stored in
 * setUp so that venues get distances. The first test starts on the order screen built by
 * AddressTest.basket, picks a venue from the shop dialog's list and then again through the result
 * of AllVenuesActivity, checking each choice both on screen and as the shop id in UserData. The
 * second test walks from the menu to a product's stock list and on to a venue's details screen and
 * its dial intent. The third calls Helper.parsingSchedule directly on JSON schedules.
 */
package com.jalrafen.coffee_automatization;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import com.jalrafen.coffee_automatization.activity.AllVenuesActivity;
import com.jalrafen.coffee_automatization.activity.VenueInformationActivity;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.util.Helper;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Venues: chosen on the order screen from a list with their distances, and a venue's details
 * from a product's "in stock" list.
 */
@RunWith(RobolectricTestRunner.class)
public class VenuesTest {

    @Before
    public void setUp() {
        AppRunner.freshInstall();
        // Where the last location fix put the phone: at the far end of Tverskaya street.
        UserData.setCurrentLatitude(RuntimeEnvironment.getApplication(), 55.77f);
        // Distances in the tests below are measured from this point, so the 2.2 km expected for
        // Coffee Point Arbat depends on these two values.
        UserData.setCurrentLongitude(RuntimeEnvironment.getApplication(), 37.596f);
    }

    @Test
    public void aVenueIsChosenFromTheListOrTheMapAndShownOnTheOrder() throws Exception {
        Activity order = AddressTest.basket();
        List<Venue> venues = LoadedData.getVenues(order);
        // A positive distance on the first loaded venue shows that distances were worked out from
        // the stored location before the list is checked.
        assertTrue(venues.get(0).getDistance() > 0);

        order.findViewById(R.id.shopLayout).performClick();
        AppRunner.settle(order);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = (ListView) dialog.findViewById(R.id.listView);
        List<String> rows = AddressTest.texts(list);
        for (Venue venue : venues) {
            assertTrue(rows.contains(venue.getTitle()));
            // Each venue's row must show its title and its distance as formatted by
            // Helper.calculateDistance, so the test follows the app's own units and rounding.
            assertTrue(rows.contains(Helper.calculateDistance(venue.getDistance(), order)));
        }
        // Position 1 and id 1 pick the second venue, which differs from the first one, so the
        // change is visible both on screen and in the stored shop id.
        list.performItemClick(list.getChildAt(1), 1, 1);
        AppRunner.settle(order);
        assertTrue(AppRunner.visibleTexts(order).contains(venues.get(1).getTitle()));
        assertEquals(venues.get(1).getId(), UserData.getShopId(order));

        // "Map" opens all venues with their choose button; the venue chosen there is returned.
        order.findViewById(R.id.shopLayout).performClick();
        AppRunner.settle(order);
        // The dialog's positive button is the map button: it records a start of AllVenuesActivity
        // with show_button set, which the next lines read back.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        // Robolectric records the started intent instead of running it; AppRunner.start below
        // starts it so the result can be delivered.
        Intent started = shadowOf(order).getNextStartedActivity();
        assertEquals(AllVenuesActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("show_button", false));
        // The maps library takes its key from the manifest.
        assertEquals(order.getString(R.string.google_maps_key), order.getPackageManager().getApplicationInfo(order.getPackageName(),
                android.content.pm.PackageManager.GET_META_DATA).metaData.getString("com.google.android.geo.API_KEY"));
        AppRunner.start(started);
        // Delivering RESULT_OK with selected_venue 0 stands for the user choosing the first venue
        // on the map screen, which switches the order back to it.
        shadowOf(order).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("selected_venue", 0));
        AppRunner.settle(order);
        assertTrue(AppRunner.visibleTexts(order).contains(venues.get(0).getTitle()));
        assertEquals(venues.get(0).getId(), UserData.getShopId(order));
    }

    @Test
    public void aProductsStockListOpensTheVenuesDetails() {
        Activity shown = AppRunner.launch();
        AppRunner.click(AppRunner.find(shown.getWindow().getDecorView(), "Desserts"));
        AppRunner.settle(shown);
        AppRunner.click(AppRunner.find(shown.getWindow().getDecorView(), "Cheesecake"));
        AppRunner.settle(shown);
        // The product screen's remainders button opens a dialog whose list adapter holds Venue
        // objects, read below by position.
        shown.findViewById(R.id.remainders_button).performClick();
        AppRunner.settle(shown);
        ListView list = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView);
        // The scan reads adapter items rather than child views and has no break, so the last row
        // titled Coffee Point Arbat gives the position clicked.
        int arbat = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if ("Coffee Point Arbat".equals(((Venue) list.getItemAtPosition(i)).getTitle())) {
                arbat = i;
            }
        }
        list.performItemClick(list.getChildAt(arbat), arbat, arbat);
        // Settling returns the activity now in front, expected to be the venue's details opened by
        // the list click.
        Activity details = AppRunner.settle(shown);

        assertTrue(details instanceof VenueInformationActivity);
        List<String> texts = AppRunner.visibleTexts(details);
        assertEquals("Coffee Point Arbat", ((AppCompatActivity) details).getSupportActionBar().getTitle());
        assertTrue(texts.contains("Moscow, Arbat street, 24"));
        // The opening hours come from the venue's schedule as parsingSchedule formats it: en
        // dashes, breaks in parentheses and a newline between periods.
        assertTrue(texts.contains("Mon\u2013Fri 08:00\u201321:00 (break 14:00\u201314:30)\nSat, Sun 10:00\u201320:00"));
        assertTrue(texts.contains("Break: 14:00-14:30"));
        assertTrue(texts.contains("+74957654321"));
        assertTrue(texts.contains("2.2 km"));

        // Tapping the phone row starts ACTION_DIAL with a tel URI, which opens the dialer with the
        // number rather than placing the call.
        details.findViewById(R.id.phoneLayout).performClick();
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+74957654321", dial.getDataString());
    }

    @Test
    public void theScheduleReadsAsRunsOfDaysWithHoursAndBreaks() throws Exception {
        // Days 1 to 7 form one run, so the whole week collapses to Mon–Sun.
        assertEquals("Mon\u2013Sun 00:00\u201324:00",
                Helper.parsingSchedule(null, new JSONArray("[{\"days\":[1,2,3,4,5,6,7],\"hours\":\"00:00-24:00\"}]")));
        // Two days are no run, and the week does not wrap round from Sunday to Monday.
        assertEquals("Mon, Sat, Sun 10:00\u201316:00\nTue\u2013Thu 09:00\u201318:00 (break 13:00\u201314:00, 16:00\u201316:15)",
                Helper.parsingSchedule(null, new JSONArray("[{\"days\":[7,1,6],\"hours\":\"10:00-16:00\"},"
                        + "{\"days\":[2,3,4],\"hours\":\"09:00 - 18:00\",\"breaks\":[\"13:00-14:00\",\"16:00-16:15\"]}]")));
        // A period without days is every day's; a plain text is kept as it is.
        assertEquals("08:00\u201320:00\nHolidays by appointment",
                Helper.parsingSchedule(null, new JSONArray("[{\"hours\":\"08:00-20:00\"},\"Holidays by appointment\"]")));
        // An empty schedule and a null one both give an empty string, and a null context is
        // accepted for these inputs.
        assertEquals("", Helper.parsingSchedule(null, new JSONArray()));
        assertEquals("", Helper.parsingSchedule(null, null));
    }
}
