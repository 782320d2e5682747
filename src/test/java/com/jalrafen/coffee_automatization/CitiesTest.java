/*
 * Drives the start-up for several cities and companies through Robolectric, starting each test
 * from a fresh install served the "cities" fixture. Each test taps list rows from the city chooser
 * through the company list to the main menu. The choose helper finds the row showing a text,
 * clicks it and returns the activity AppRunner.settle lands on, so steps chain as
 * choose(choose(launch, city), company). Assertions check both what is on screen and what the app
 * stored through AppConfigData, ProxyData and UserData.
 */
package com.jalrafen.coffee_automatization;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.activity.CityChooseActivity;
import com.jalrafen.coffee_automatization.activity.MainActivity;
import com.jalrafen.coffee_automatization.activity.ProxyActivity;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.cache.ProxyData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.fragment.dialog.VenuesProductDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Cities and companies: the start-up of an app for several companies in several cities.
 */
@RunWith(RobolectricTestRunner.class)
public class CitiesTest {

    @Before
    public void setUp() {
        // Nothing is saved yet, so launch has no city to reuse and opens the city chooser, as the
        // first test asserts; the "cities" fixture then supplies every city, company and venue the
        // assertions name.
        AppRunner.freshInstall();
        AppRunner.server().shop().use("cities");
    }

    @Test
    public void choosingACityAndACompanyShowsThatCompanysMenu() {
        Activity shown = AppRunner.launch();
        assertTrue(shown instanceof CityChooseActivity);
        assertTrue(AppRunner.visibleTexts(shown).contains("Moscow"));

        // The company list holds only the chosen city's companies, so a company of the other city
        // must be absent.
        shown = choose(shown, "Saint Petersburg");
        assertTrue(shown instanceof ProxyActivity);
        List<String> companies = AppRunner.visibleTexts(shown);
        assertTrue(companies.contains("Bean Bar"));
        assertTrue(companies.contains("Neva Coffee"));
        assertFalse(companies.contains("Coffee Point"));

        shown = choose(shown, "Neva Coffee");
        assertTrue(shown instanceof MainActivity);
        // The choice is persisted: the city as its server id string and the company as its
        // lowercase key, both read back through the shown activity's context.
        assertEquals("2", AppConfigData.getSavedCity(shown));
        assertEquals("nevacoffee", ProxyData.getSelectedCompany(shown));
        assertTrue(AppRunner.visibleTexts(shown).contains("Tea"));
    }

    @Test
    public void anotherCityAndAnotherCompanyCanBeChosenFromSettings() {
        Activity shown = choose(choose(AppRunner.launch(), "Saint Petersburg"), "Neva Coffee");

        // Settings entries are found by their string-resource title; settle is needed because the
        // click starts another activity.
        SharingTest.openSettings(shown);
        SharingTest.clickSetting(shown, shown.getString(R.string.choose_city));
        shown = AppRunner.settle(shown);
        assertTrue(shown instanceof CityChooseActivity);
        shown = choose(shown, "Moscow");
        assertTrue(shown instanceof ProxyActivity);
        shown = choose(shown, "Coffee Point");
        assertEquals("coffeepoint", ProxyData.getSelectedCompany(shown));

        // This entry goes back to the company list only, so the city chosen just before stays in
        // force.
        SharingTest.openSettings(shown);
        SharingTest.clickSetting(shown, shown.getString(R.string.changePlace));
        shown = AppRunner.settle(shown);
        assertTrue(shown instanceof ProxyActivity);
        shown = choose(shown, "Bean Bar");
        assertTrue(shown instanceof MainActivity);
        assertEquals("beanbar", ProxyData.getSelectedCompany(shown));
        assertTrue(AppRunner.visibleTexts(shown).contains("Bakery"));
        // Switching company also replaces the stored shop id that UserData reports.
        assertEquals("11", UserData.getShopId(shown));
    }

    @Test
    public void aProductPageListsTheCitysVenuesThatSellIt() {
        Activity main = choose(choose(AppRunner.launch(), "Moscow"), "Bean Bar");
        RecyclerView menu = (RecyclerView) main.findViewById(R.id.fragment_page_list);
        // Only rows the RecyclerView has laid out are scanned, so the product must appear on the
        // first screen of the menu; idle then lets the product page open.
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView title = (TextView) menu.getChildAt(i).findViewById(R.id.product_title);
            if (title != null && title.getText().toString().equals("Americano")) {
                menu.getChildAt(i).performClick();
            }
        }
        AppRunner.idle();

        // The button opens a dialog fragment, found by its tag after idle so that its window
        // exists.
        main.findViewById(R.id.venues_product_button).performClick();
        AppRunner.idle();
        DialogFragment dialog = (DialogFragment) ((AppCompatActivity) main).getSupportFragmentManager()
                .findFragmentByTag(VenuesProductDialogFragment.TAG);
        View window = dialog.getDialog().getWindow().getDecorView();
        RecyclerView venues = findRecyclerView(window);
        // Only attached rows have text, so each position is scrolled into view and its texts
        // gathered; repeated texts do no harm because the assertions only use contains.
        assertEquals(3, venues.getAdapter().getItemCount());
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            venues.scrollToPosition(i);
            AppRunner.idle();
            texts.addAll(AppRunner.visibleTexts(window));
        }
        assertTrue(texts.contains("Coffee Point Tverskaya"));
        assertTrue(texts.contains("Coffee Point Arbat"));
        assertTrue(texts.contains("Bean Bar Pokrovka"));
        // A venue of the same company in another city must not be listed.
        assertFalse(texts.contains("Bean Bar Nevsky"));
    }

    /**
     * Depth-first, pre-order search that returns the first RecyclerView found, or null when there
     * is none; for a view that is not a ViewGroup the loop condition fails at once.
     */
    private static RecyclerView findRecyclerView(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = findRecyclerView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Taps the row of a choice list showing the text and follows the start-up.
     */
    private static Activity choose(Activity shown, String text) {
        ListView list = (ListView) shown.findViewById(R.id.choose_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (AppRunner.visibleTexts(shown).contains(text)) {
                // The row is built fresh from the adapter rather than taken from the screen. City
                // rows are plain TextViews, and company rows keep their name in the proxy_title
                // child.
                android.view.View row = list.getAdapter().getView(i, null, list);
                if (row instanceof android.widget.TextView ? text.equals(((android.widget.TextView) row).getText().toString())
                        : text.equals(((android.widget.TextView) row.findViewById(R.id.proxy_title)).getText().toString())) {
                    // The position doubles as the item id; the activity the click starts is
                    // returned.
                    list.performItemClick(row, i, i);
                    return AppRunner.settle(shown);
                }
            }
        }
        // Reached when no adapter row matches; the message lists what was visible, to show which
        // screen the flow stopped on.
        throw new AssertionError("no row " + text + " in " + AppRunner.visibleTexts(shown));
    }
}
