/*
 * Drives the app under Robolectric through its delivery-address flows: entering a street and house
 * from the order screen, getting the server's nearest variant or no match, turning the city centre
 * into an address on the map screen, and adding, editing and removing saved addresses. Each test
 * starts from AppRunner.freshInstall and reaches its screen only by clicking through the UI, using
 * the helpers at the bottom of the class. After every click that starts an activity or sends a
 * request, AppRunner.settle or idle runs the main looper until things are quiet, and only then
 * does the test assert. backTo performs the pause and resume a phone would do when the activity
 * above finishes.
 */
package com.jalrafen.coffee_automatization;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.jalrafen.coffee_automatization.activity.AddressMapActivity;
import com.jalrafen.coffee_automatization.activity.DeliveryAddressActivity;
import com.jalrafen.coffee_automatization.activity.OrderActivity;
import com.jalrafen.coffee_automatization.activity.UserAddressActivity;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.fragment.dialog.UserAddressDialogFragment;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.GetAddressByLocationRequest;
import com.jalrafen.coffee_automatization.network.request.GetCityCenterRequest;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static com.jalrafen.coffee_automatization.AppRunner.click;
import static com.jalrafen.coffee_automatization.AppRunner.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Delivery addresses: entered and checked against the server, picked near a point of the map,
 * kept in the saved list and chosen on the order screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    @Before
    public void setUp() {
        // Clears the app's static caches and resets the shared server's shop, so no saved address
        // or open database carries over from an earlier test; the one-address and empty-list
        // checks below depend on this.
        AppRunner.freshInstall();
    }

    @Test
    public void anAddressEnteredForDeliveryIsCheckedSavedAndShownOnTheOrder() {
        Activity order = basket();
        // Delivery is picked first; the test then expects the shopLayout row to open
        // DeliveryAddressActivity.
        order.findViewById(R.id.delivery).performClick();
        AppRunner.settle(order);
        order.findViewById(R.id.shopLayout).performClick();
        Activity address = AppRunner.settle(order);
        assertTrue(address instanceof DeliveryAddressActivity);

        AutoCompleteTextView street = (AutoCompleteTextView) address.findViewById(R.id.street);
        street.setText("Tver");
        AppRunner.settle(address);
        // The suggestions come from a request, so settle has to run before the adapter holds the
        // single entry for "Tver".
        assertEquals(1, street.getAdapter().getCount());
        street.requestFocus();
        street.showDropDown();
        // The dropdown lives in a popup window outside the activity's views, so its list is taken
        // from Robolectric's latest ListPopupWindow.
        ListView suggestions = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
        ((EditText) address.findViewById(R.id.home)).setText("7");
        // The first continue only checks the address; the extra fields in custom_container appear
        // once it passes.
        address.findViewById(R.id.continueButton).performClick();
        AppRunner.settle(address);
        LinearLayout custom = (LinearLayout) address.findViewById(R.id.custom_container);
        assertTrue(custom.isShown());
        ((EditText) custom.getChildAt(1).findViewById(R.id.field)).setText("12");
        // The second continue saves and finishes the address screen.
        address.findViewById(R.id.continueButton).performClick();
        AppRunner.settle(address);

        assertTrue(address.isFinishing());
        // The order screen only sees the new address after the resume that backTo performs.
        backTo(order);
        assertTrue(AppRunner.visibleTexts(order).contains("Tverskaya street, 7, fl. 12"));
        assertEquals("Tverskaya street, 7, fl. 12", UserData.getDeliveryStreet(order).toString());

        // With an address saved, the row lists the saved addresses instead.
        order.findViewById(R.id.shopLayout).performClick();
        AppRunner.settle(order);
        // The tag is the one the order screen uses when it shows the saved-address picker.
        DialogFragment dialog = (DialogFragment) ((AppCompatActivity) order).getSupportFragmentManager()
                .findFragmentByTag("UserAddressDialogFragment-tag");
        assertTrue(dialog instanceof UserAddressDialogFragment);
        ListView list = ((AlertDialog) dialog.getDialog()).getListView();
        assertEquals(1, list.getCount());
        assertEquals("Tverskaya street, 7, fl. 12", list.getItemAtPosition(0).toString());
    }

    @Test
    public void theServerOffersTheNearestVariantOrFindsNothing() {
        // Starts from the settings list rather than the order, so no basket is needed.
        Activity list = savedAddresses();
        list.findViewById(R.id.addButton).performClick();
        Activity address = AppRunner.settle(list);
        ((EditText) address.findViewById(R.id.street)).setText("Tverskja");
        ((EditText) address.findViewById(R.id.home)).setText("70");
        // A misspelled street with house "70" gets the variant "Moscow, Tverskaya street, 30";
        // custom fields stay hidden until a variant is accepted.
        address.findViewById(R.id.continueButton).performClick();
        AppRunner.settle(address);
        TextView variant = (TextView) address.findViewById(R.id.variant);
        assertTrue(variant.isShown());
        assertEquals("Moscow, Tverskaya street, 30", variant.getText().toString());
        assertFalse(address.findViewById(R.id.custom_container).isShown());

        // Accepting the variant copies its street and house into the fields and opens the custom
        // fields at once, with no further request.
        variant.performClick();
        assertEquals("Tverskaya street", ((EditText) address.findViewById(R.id.street)).getText().toString());
        assertEquals("30", ((EditText) address.findViewById(R.id.home)).getText().toString());
        assertTrue(address.findViewById(R.id.custom_container).isShown());
        assertFalse(address.findViewById(R.id.unsuccess_container).isShown());

        ((EditText) address.findViewById(R.id.street)).setText("Lenina");
        // An unknown street shows the failure block and hides both the variant and the custom
        // fields left from the step before.
        address.findViewById(R.id.continueButton).performClick();
        AppRunner.settle(address);
        assertTrue(address.findViewById(R.id.unsuccess_container).isShown());
        assertFalse(address.findViewById(R.id.variant).isShown());
        assertFalse(address.findViewById(R.id.custom_container).isShown());
    }

    @Test
    public void theMapGivesTheAddressAtTheCityCentre() {
        Activity list = savedAddresses();
        list.findViewById(R.id.addButton).performClick();
        Activity address = AppRunner.settle(list);
        address.findViewById(R.id.mapButton).performClick();
        Activity map = AppRunner.settle(address);
        assertTrue(map instanceof AddressMapActivity);
        assertNotNull(((AppCompatActivity) map).getSupportActionBar());

        // The map itself needs Play services: its requests run here from the city it was given.
        VolleyRequestQueue queue = VolleyRequestQueue.getInstance(map);
        // Results come back through listeners on the main looper, so they are written into an
        // array and a list that the lambdas can capture; AppRunner.idle runs until they have
        // arrived.
        final float[] centre = new float[2];
        queue.add(new GetCityCenterRequest(map, (lat, lon) -> {
            centre[0] = lat;
            centre[1] = lon;
        }, map.getIntent().getStringExtra(AddressMapActivity.SELECTED_CITY)));
        AppRunner.idle();
        // The centre of the city passed to the map screen is expected near latitude 55.7558,
        // within 0.001.
        assertEquals(55.7558, centre[0], 1e-3);
        final List<String> found = new ArrayList<>();
        queue.add(new GetAddressByLocationRequest(map, (full, city, street, house, lat, lon) -> {
            found.add(full);
            found.add(city);
            found.add(street);
            found.add(house);
        }, new LatLng(centre[0], centre[1])));
        AppRunner.idle();
        assertEquals("Moscow, Tverskaya street, 1", found.get(0));

        // Confirming returns street, house and city; a delivery city's address counts as checked.
        Intent result = new Intent().putExtra(AddressMapActivity.ADDRESS, found.get(2))
                .putExtra(AddressMapActivity.HOUSE, found.get(3)).putExtra(AddressMapActivity.CITY, found.get(1));
        // Delivers the map's confirmation to the address screen as its activity result, with the
        // map's own intent as the request.
        shadowOf(address).receiveResult(map.getIntent(), Activity.RESULT_OK, result);
        assertEquals(found.get(2), ((EditText) address.findViewById(R.id.street)).getText().toString());
        // Being in a delivery city, the address counts as checked, so the custom fields open.
        assertTrue(address.findViewById(R.id.custom_container).isShown());
    }

    @Test
    public void savedAddressesAreAddedKeptUnchangedOnEditAndRemoved() {
        Activity list = savedAddresses();
        // Same two-step add as the first test: continue checks, fill the custom field, continue
        // saves.
        list.findViewById(R.id.addButton).performClick();
        Activity address = AppRunner.settle(list);
        ((EditText) address.findViewById(R.id.street)).setText("Arbat street");
        ((EditText) address.findViewById(R.id.home)).setText("24");
        address.findViewById(R.id.continueButton).performClick();
        AppRunner.settle(address);
        ((EditText) ((LinearLayout) address.findViewById(R.id.custom_container)).getChildAt(1)
                .findViewById(R.id.field)).setText("5");
        address.findViewById(R.id.continueButton).performClick();
        AppRunner.settle(address);
        backTo(list);
        assertTrue(AppRunner.visibleTexts(list).contains("Arbat street, 24, fl. 5"));

        // Editing and saving without a change keeps the address.
        ListView listView = (ListView) list.findViewById(R.id.listView);
        // Tapping a saved row opens the address screen with its fields already filled.
        listView.performItemClick(listView.getChildAt(0), 0, 0);
        Activity edit = AppRunner.settle(list);
        assertEquals("Arbat street", ((EditText) edit.findViewById(R.id.street)).getText().toString());
        // Two continues again: the first checks the unchanged address, the second saves it.
        edit.findViewById(R.id.continueButton).performClick();
        AppRunner.settle(edit);
        edit.findViewById(R.id.continueButton).performClick();
        AppRunner.settle(edit);
        assertTrue(edit.isFinishing());
        backTo(list);
        // Still one address, so saving without a change neither duplicates nor drops it.
        assertEquals(1, UserData.getUserAddresses(list).size());

        listView.getChildAt(0).findViewById(R.id.removeButton).performClick();
        // Removal asks for confirmation; only the positive button deletes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        assertTrue(UserData.getUserAddresses(list).isEmpty());
        // With the list empty, the empty-state text is shown in its place.
        assertTrue(list.findViewById(R.id.emptyTextView).isShown());
    }

    /**
     * Back on an activity after the one over it finished: it resumes, as on a phone.
     */
    static Activity backTo(Activity activity) {
        // A pause and then a resume, as the activity gets when the one over it finishes.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        return AppRunner.settle(activity);
    }

    /**
     * Settings, "Delivery address": the saved addresses.
     */
    static Activity savedAddresses() {
        Activity main = AppRunner.launch();
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        AppRunner.settle(main);
        ListView settings = (ListView) main.findViewById(R.id.listView);
        View row = find(settings, main.getString(R.string.user_address));
        // find returns the TextView; the loop climbs to the list's direct child, because
        // performItemClick and getPositionForView need the row itself.
        while (row.getParent() != settings) {
            row = (View) row.getParent();
        }
        settings.performItemClick(row, settings.getPositionForView(row), 0);
        Activity list = AppRunner.settle(main);
        assertTrue(list instanceof UserAddressActivity);
        return list;
    }

    /**
     * The texts of a view and all views in it.
     */
    static List<String> texts(View view) {
        // Unlike AppRunner.visibleTexts, this also collects hidden views and empty texts.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        // The instanceof check is part of the loop condition, so for a view that is not a group
        // the loop ends at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /**
     * The order screen with one cheesecake in the basket.
     */
    static Activity basket() {
        Activity shown = AppRunner.launch();
        // click climbs from the text to the nearest clickable parent, here the category row.
        click(find(shown.getWindow().getDecorView(), "Desserts"));
        shown = AppRunner.settle(shown);
        View row = find(shown.getWindow().getDecorView(), "Cheesecake");
        // Climbs from the product name until the parent holds a price_button, so the button
        // pressed belongs to this product's row and not to another.
        while (((View) row.getParent()).findViewById(R.id.price_button) == null) {
            row = (View) row.getParent();
        }
        ((View) row.getParent()).findViewById(R.id.price_button).performClick();
        shown = AppRunner.settle(shown);
        // The floating button opens the order screen for the basket.
        shown.findViewById(R.id.floating_action_button).performClick();
        shown = AppRunner.settle(shown);
        assertTrue(shown instanceof OrderActivity);
        return shown;
    }
}
