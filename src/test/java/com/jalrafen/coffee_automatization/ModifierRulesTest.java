/*
 * Drives the modifier bottom sheets of the menu and the product screen through ProductTest's tap,
 * click, row and texts helpers. AppRunner supplies a fresh install and a stub server whose menu a
 * test may edit. An edited menu only takes effect because it is put back with shop().put before
 * AppRunner.launch, so that order of steps has to be kept. Each test ends by reading the basket in
 * StaticData, which shows whether the sheet let the product through and at what price.
 */
package com.jalrafen.coffee_automatization;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.StaticData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.jalrafen.coffee_automatization.ProductTest.click;
import static com.jalrafen.coffee_automatization.ProductTest.latestDialog;
import static com.jalrafen.coffee_automatization.ProductTest.openTab;
import static com.jalrafen.coffee_automatization.ProductTest.row;
import static com.jalrafen.coffee_automatization.ProductTest.tap;
import static com.jalrafen.coffee_automatization.ProductTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The modifier rules as the bottom sheets of the menu and the product screen apply them: group
 * limits, required groups and minimums, and the price with the chosen group and single modifiers.
 */
@RunWith(RobolectricTestRunner.class)
public class ModifierRulesTest {

    @Before
    public void setUp() {
        // Every test starts from a fresh install, so no basket, choices or server edits carry over
        // from another test.
        AppRunner.freshInstall();
    }

    @Test
    public void aGroupStopsAtItsMaximumAndThePriceAddsEveryChoice() {
        Activity main = AppRunner.launch();
        openTab(main, "Coffee");
        tap(main, "Classics");
        click(row(main, "Americano").findViewById(R.id.price_button));

        // The syrup group allows two choices, so the tap on Hazelnut is refused. That is why the
        // summary below reads only "Vanilla, Caramel".
        tap(latestDialog(), "Syrup");
        tap(latestDialog(), "Vanilla");
        tap(latestDialog(), "Caramel");
        tap(latestDialog(), "Hazelnut");
        List<String> sheet = texts(latestDialog());
        assertTrue(sheet.contains(main.getString(R.string.modifiers_you_choose_enough)));
        assertTrue(sheet.contains("Choose up to 2 (chosen 2 of 2)"));
        tap(latestDialog(), "OK");
        assertTrue(texts(latestDialog()).contains("Vanilla, Caramel"));
        // With the two syrups the product sheet shows 210 ₽.
        assertTrue(texts(latestDialog()).contains("210 ₽"));

        tap(latestDialog(), main.getString(R.string.singleModifier));
        View shot = row(latestDialog(), "Extra espresso shot");
        assertTrue(texts(shot).contains("50 ₽"));
        // At its minimum the minus can take nothing away, and shows it.
        assertEquals(Color.GRAY, ((TextView) shot.findViewById(R.id.minusButton)).getCurrentTextColor());
        // Three taps on plus stop at 2, the most this modifier allows, so the extra shots add 2 ×
        // 50 = 100 ₽.
        click(shot.findViewById(R.id.plusButton));
        click(shot.findViewById(R.id.plusButton));
        click(shot.findViewById(R.id.plusButton));
        assertTrue(texts(shot).contains("2"));
        tap(latestDialog(), "OK");
        // The price button now reads 210 + 100 = 310 ₽. Tapping it adds the product to the basket
        // at that price.
        tap(latestDialog(), "310 ₽");

        List<CurrentOrderItem> items = StaticData.getInstance().getOrder().getItems();
        assertEquals(1, items.size());
        assertEquals(310, items.get(0).getPrice(), 0.001);
    }

    @Test
    public void aChoiceThatCanBeTakenSeveralTimesShowsItsPrice() throws Exception {
        JSONObject menu = AppRunner.server().shop().object("menu");
        // Walks the server's menu to the first section, its first sub-category, that
        // sub-category's second item and the item's second modifier group. Every choice in that
        // group then gets max_value 2.
        JSONArray syrups = menu.getJSONArray("menu").getJSONObject(0).getJSONArray("categories").getJSONObject(0)
                .getJSONArray("items").getJSONObject(1).getJSONArray("group_modifiers").getJSONObject(1).getJSONArray("choices");
        for (int i = 0; i < syrups.length(); i++) {
            syrups.getJSONObject(i).put("max_value", 2);
        }
        AppRunner.server().shop().put("menu", menu);
        AppRunner.launch();
        // Opens the product screen directly through ProductTest's link for product "102", after
        // the app has been launched once.
        Activity product = AppRunner.start(ProductTest.link("102"));

        tap(product, "Syrup");
        // Once a choice may be taken more than once, its row shows its own price, here 30 ₽.
        assertTrue(texts(row(latestDialog(), "Vanilla")).contains("30 ₽"));
    }

    @Test
    public void aRequiredGroupWithNothingChosenBlocksTheAdd() throws Exception {
        JSONObject menu = AppRunner.server().shop().object("menu");
        JSONArray sizes = menu.getJSONArray("menu").getJSONObject(1).getJSONArray("items").getJSONObject(0)
                .getJSONArray("group_modifiers").getJSONObject(0).getJSONArray("choices");
        // Clearing the default on the first size leaves the required Size group with nothing
        // chosen, and the sheet shows the tap-to-choose hint.
        sizes.getJSONObject(0).put("default", false);
        AppRunner.server().shop().put("menu", menu);
        Activity main = AppRunner.launch();
        openTab(main, "Tea");
        click(row(main, "Black tea").findViewById(R.id.price_button));
        assertTrue(texts(latestDialog()).contains(main.getString(R.string.tap_to_choose)));

        // The add is refused with a toast that names the required group, and the sheet stays open.
        tap(latestDialog(), "120 ₽");
        assertEquals(main.getString(R.string.modifiers_required_to_choose) + " Size", ShadowToast.getTextOfLatestToast());
        tap(latestDialog(), "Size");
        tap(latestDialog(), "OK");
        // Pressing OK in the group with nothing chosen is refused as well, with the group's
        // minimum, so the basket stays empty.
        assertEquals("Choose at least 1", ShadowToast.getTextOfLatestToast());
        assertEquals(0, StaticData.getInstance().getOrder().getItems().size());

        tap(latestDialog(), "Teapot");
        tap(latestDialog(), "OK");
        // With Teapot chosen, the price button reads 240 ₽ and the product is added at that price.
        tap(latestDialog(), "240 ₽");
        assertEquals(240, StaticData.getInstance().getOrder().getItems().get(0).getPrice(), 0.001);
    }
}
