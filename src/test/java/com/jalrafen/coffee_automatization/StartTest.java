/*
 * Starts the app after a fresh install against the replacement server through AppRunner, and
 * checks which activity ends up in front and which texts it shows, comparing them with the
 * server's shop data. Tests that need other shop data edit a section (the menu or the company) and
 * put it back into the shop before launching, so the splash screen loads the edited version. The
 * expected screen is MainActivity with its menu, or ChooseVenueActivity when the company asks for
 * a venue first.
 */
package com.jalrafen.coffee_automatization;

import android.app.Activity;

import com.jalrafen.coffee_automatization.activity.ChooseVenueActivity;
import com.jalrafen.coffee_automatization.activity.MainActivity;
import com.jalrafen.coffee_automatization.cache.UserData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Cold start: the splash screen loads the shop from the server and hands over to the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // Each test starts from a fresh install, so a cold start goes through registration again
        // rather than reusing an earlier client.
        AppRunner.freshInstall();
    }

    @Test
    public void coldStartRegistersAndShowsTheServersMenu() throws Exception {
        Activity shown = AppRunner.launch();

        assertTrue(shown instanceof MainActivity);
        // Registration on cold start is expected to leave the client id the replacement server
        // hands out, 1000, stored in UserData.
        assertEquals("1000", UserData.getClientID(shown));
        List<String> texts = AppRunner.visibleTexts(shown);
        JSONArray categories = AppRunner.server().shop().object("menu").getJSONArray("menu");
        assertTrue(texts.contains(shown.getString(R.string.categories)));
        // Every top-level category title in the server's menu must be on screen, next to the
        // categories heading checked above.
        for (int i = 0; i < categories.length(); i++) {
            assertTrue(texts.contains(categories.getJSONObject(i).getJSONObject("info").getString("title")));
        }
    }

    @Test
    public void aMenuOfThreeCategoriesHasNoOverviewPage() throws Exception {
        JSONObject menu = AppRunner.server().shop().object("menu");
        // Removing the entry at index 3 leaves the three categories the test's name describes; the
        // edited menu has to be put back before launch or the app loads the unchanged one.
        menu.getJSONArray("menu").remove(3);
        AppRunner.server().shop().put("menu", menu);

        List<String> texts = AppRunner.visibleTexts(AppRunner.launch());

        // With three categories no overview heading is expected, and the first category's title is
        // shown straight away instead.
        assertFalse(texts.contains("Categories"));
        assertTrue(texts.contains(menu.getJSONArray("menu").getJSONObject(0).getJSONObject("info").getString("title")));
    }

    @Test
    public void aCompanyThatAsksForAVenueAtStartShowsTheVenues() throws Exception {
        JSONObject company = AppRunner.server().shop().object("company");
        // Setting pick_venue_at_startup on the company makes the splash screen hand over to the
        // venue list instead of the menu.
        company.put("pick_venue_at_startup", true);
        AppRunner.server().shop().put("company", company);

        Activity shown = AppRunner.launch();

        assertTrue(shown instanceof ChooseVenueActivity);
        JSONArray venues = AppRunner.server().shop().object("venues").getJSONArray("venues");
        assertTrue(AppRunner.visibleTexts(shown).contains(venues.getJSONObject(0).getString("title")));
    }
}
