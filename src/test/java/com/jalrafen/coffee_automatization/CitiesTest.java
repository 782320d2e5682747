package com.jalrafen.coffee_automatization;

import android.app.Activity;
import android.widget.ListView;

import com.jalrafen.coffee_automatization.activity.CityChooseActivity;
import com.jalrafen.coffee_automatization.activity.MainActivity;
import com.jalrafen.coffee_automatization.activity.ProxyActivity;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.cache.ProxyData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        AppRunner.freshInstall();
        AppRunner.server().shop().use("cities");
    }

    @Test
    public void choosingACityAndACompanyShowsThatCompanysMenu() {
        Activity shown = AppRunner.launch();
        assertTrue(shown instanceof CityChooseActivity);
        assertTrue(AppRunner.visibleTexts(shown).contains("Moscow"));

        shown = choose(shown, "Saint Petersburg");
        assertTrue(shown instanceof ProxyActivity);
        List<String> companies = AppRunner.visibleTexts(shown);
        assertTrue(companies.contains("Bean Bar"));
        assertTrue(companies.contains("Neva Coffee"));
        assertFalse(companies.contains("Coffee Point"));

        shown = choose(shown, "Neva Coffee");
        assertTrue(shown instanceof MainActivity);
        assertEquals("2", AppConfigData.getSavedCity(shown));
        assertEquals("nevacoffee", ProxyData.getSelectedCompany(shown));
        assertTrue(AppRunner.visibleTexts(shown).contains("Tea"));
    }

    @Test
    public void anotherCityAndAnotherCompanyCanBeChosenFromSettings() {
        Activity shown = choose(choose(AppRunner.launch(), "Saint Petersburg"), "Neva Coffee");

        SharingTest.openSettings(shown);
        SharingTest.clickSetting(shown, shown.getString(R.string.choose_city));
        shown = AppRunner.settle(shown);
        assertTrue(shown instanceof CityChooseActivity);
        shown = choose(shown, "Moscow");
        assertTrue(shown instanceof ProxyActivity);
        shown = choose(shown, "Coffee Point");
        assertEquals("coffeepoint", ProxyData.getSelectedCompany(shown));

        SharingTest.openSettings(shown);
        SharingTest.clickSetting(shown, shown.getString(R.string.changePlace));
        shown = AppRunner.settle(shown);
        assertTrue(shown instanceof ProxyActivity);
        shown = choose(shown, "Bean Bar");
        assertTrue(shown instanceof MainActivity);
        assertEquals("beanbar", ProxyData.getSelectedCompany(shown));
        assertTrue(AppRunner.visibleTexts(shown).contains("Bakery"));
    }

    /**
     * Taps the row of a choice list showing the text and follows the start-up.
     */
    private static Activity choose(Activity shown, String text) {
        ListView list = (ListView) shown.findViewById(R.id.choose_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (AppRunner.visibleTexts(shown).contains(text)) {
                android.view.View row = list.getAdapter().getView(i, null, list);
                if (row instanceof android.widget.TextView ? text.equals(((android.widget.TextView) row).getText().toString())
                        : text.equals(((android.widget.TextView) row.findViewById(R.id.proxy_title)).getText().toString())) {
                    list.performItemClick(row, i, i);
                    return AppRunner.settle(shown);
                }
            }
        }
        throw new AssertionError("no row " + text + " in " + AppRunner.visibleTexts(shown));
    }
}
