package com.jalrafen.coffee_automatization;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.activity.SubscriptionBuyActivity;
import com.jalrafen.coffee_automatization.cache.PromoData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.StaticData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Buying a coffee subscription from the subscription category: the tariffs, the purchase (a
 * payment the replacement server answers unpaid unless a test says otherwise) and the refreshed
 * subscription state the menu reads.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    private static final String CATEGORY = "Coffee subscription";
    private static final String PRODUCT = "Americano by subscription";

    @Before
    public void setUp() {
        AppRunner.freshInstall();
    }

    @Test
    public void aSubscriptionThatRanOutOffersTheTariffsAndABoughtOneLetsTheMenuOrder() throws Exception {
        stubserver.PaidPurchases.subscriptions(AppRunner.server().shop());
        Activity buy = orderBySubscription(AppRunner.launch());
        assertEquals("Subscription \"Week\" is active", buy(buy, "Week"));
        // A week and a day later the app starts again: the subscription has run out.
        AppRunner.server().shop().passDays(8);
        Activity main = AppRunner.launch();

        assertEquals(main, orderBySubscription(main));
        DialogFragment offer = (DialogFragment) ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag("subscription-dialog-fragment-tag");
        ((AlertDialog) offer.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        buy = AppRunner.settle(main);

        assertTrue(buy instanceof SubscriptionBuyActivity);
        assertTrue(AppRunner.visibleTexts(buy).contains("Month"));
        assertEquals("Subscription \"Month\" is active", buy(buy, "Month"));
        assertTrue(UserData.hasSubscription(main));
        assertEquals(30, PromoData.getDaysNumber(main));
        assertEquals(40, PromoData.getCupsNumber(main));
        buy.finish();
        assertEquals(main, orderBySubscription(main));
        // Now the product's modifiers sheet opens; its price button puts the cup into the order.
        ShadowDialog.getLatestDialog().findViewById(R.id.price_button).performClick();
        AppRunner.idle();
        assertEquals(PRODUCT, StaticData.getInstance().getOrder().getItems().get(0).getTitle());
    }

    @Test
    public void anUnpaidPurchaseIsShownAndLeavesTheCategoryClosed() throws Exception {
        Activity main = AppRunner.launch();
        Activity buy = orderBySubscription(main);

        assertTrue(buy instanceof SubscriptionBuyActivity);
        assertTrue(buy(buy, "Week").contains("was not completed"));
        assertFalse(UserData.hasSubscription(main));
        assertEquals(0, PromoData.getCupsNumber(main));
        buy.finish();
        assertTrue(orderBySubscription(main) instanceof SubscriptionBuyActivity);
        assertTrue(StaticData.getInstance().getOrder().getItems().isEmpty());
    }

    /**
     * Opens the subscription category of the menu and taps a product's price, as a user orders it.
     */
    private static Activity orderBySubscription(Activity main) {
        if (AppRunner.recyclerRow(main, PRODUCT) == null) {
            AppRunner.recyclerRow(main, CATEGORY).performClick();
            AppRunner.settle(main);
        }
        AppRunner.recyclerRow(main, PRODUCT).findViewById(R.id.price_button).performClick();
        return AppRunner.settle(main);
    }

    /**
     * Chooses the tariff, buys it and returns the answer the screen shows.
     */
    private static String buy(Activity buy, String tariff) {
        AppRunner.clickItem((ListView) buy.findViewById(R.id.tariffs_list), tariff);
        buy.findViewById(R.id.subscription_buy_button).performClick();
        AppRunner.settle(buy);
        Dialog answer = ShadowDialog.getLatestDialog();
        return ((TextView) answer.findViewById(android.R.id.message)).getText().toString();
    }
}
