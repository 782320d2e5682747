/*
 * Robolectric tests drive the order screen's payment choice from a fresh install. Each test builds
 * a basket through the menu with openBasket, then opens the payment dialog through paymentChoice.
 * It checks the payment title, the price check's message and the payment index that
 * PaymentTypesData stores. The field main keeps the launched main activity; after the order screen
 * finishes, openSettingsRow uses it to reach settings through the drawer. The card test seeds the
 * card library's shared preferences before launch, and the PayPal test hands the SDK's consent
 * activity a made-up result through Robolectric's shadow.
 */
package com.jalrafen.coffee_automatization;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.activity.CardsActivity;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.model.SettingsMenuItem;
import com.paypal.android.sdk.payments.PayPalAuthorization;
import com.paypal.android.sdk.payments.PayPalFuturePaymentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Choosing how to pay on the order screen: cash, a bank card (the bank's binding service refuses
 * new cards here; stored ones are listed and unbound in settings) and PayPal, linked from the
 * SDK's consent result and unlinked in settings.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * Set by openBasket, so openBasket must run first in each test. Read later by openSettingsRow
     * and the PayPal test: after the order screen is finished, it is still the activity that hosts
     * the drawer and the settings list.
     */
    private Activity main;

    @Before
    public void setUp() {
        // Runs before every test, so each test starts from the state AppRunner.freshInstall
        // leaves. The expected first rows and the payment index of -1 rely on that state.
        AppRunner.freshInstall();
    }

    @Test
    public void theChosenPaymentIsShownAndGoesIntoThePriceCheck() {
        Activity order = openBasket();
        ListView choice = paymentChoice(order);

        // With nothing chosen, the dialog offers three rows, and the price check's message asks
        // for a way to pay.
        assertEquals(listOf("Cash", "Add a card", "Link a PayPal account"), rowTexts(choice));
        assertTrue(checkMessage(order).contains("Choose how to pay"));
        AppRunner.clickItem(choice, "Cash");
        // Picking cash must remove that prompt from the price check's message, which is read again
        // below once the app has settled.
        AppRunner.settle(order);

        assertEquals("Cash", paymentTitle(order));
        // Cash is stored as payment index 0. The other tests read -1 after a refused card and
        // after a card or PayPal is unbound.
        assertEquals(0, PaymentTypesData.getPayment(order));
        assertFalse(checkMessage(order).contains("Choose how to pay"));
    }

    @Test
    public void aNewCardIsRefusedAndAStoredOneIsChosenThenUnboundInSettings() {
        // A card the bank's library bound before, kept in its own storage.
        RuntimeEnvironment.getApplication().getSharedPreferences("alfabank_cards.emp", 0).edit().putString("cards",
                "[{\"pan\":\"411111**1111\",\"card_type\":\"VISA\",\"binding_id\":\"b-1\",\"client_id\":\"1000\"}]").commit();
        // The basket opens only after the card is stored, so the payment dialog already lists it.
        Activity order = openBasket();

        AppRunner.clickItem(paymentChoice(order), "Add a card");
        AppRunner.idle();
        // Binding a new card fails with the card_bind_error toast, and the stored payment index
        // stays at -1.
        assertEquals(order.getString(R.string.card_bind_error), ShadowToast.getTextOfLatestToast());
        assertEquals(-1, PaymentTypesData.getPayment(order));
        // The stored card's row joins its type with the last four digits of its masked pan: VISA
        // and 411111**1111 give "VISA ...1111".
        AppRunner.clickItem(paymentChoice(order), "VISA ...1111");
        AppRunner.idle();
        assertEquals("VISA ...1111", paymentTitle(order));

        // Opening the Bank cards row leaves the order screen and shows CardsActivity, which lists
        // the same stored card.
        Activity cards = openSettingsRow(order, "Bank cards");
        assertTrue(cards instanceof CardsActivity);
        assertTrue(AppRunner.visibleTexts(cards).contains("VISA ...1111"));
        ((ListView) cards.findViewById(R.id.listView)).getChildAt(0).findViewById(R.id.removeButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row's remove button opens a confirmation AlertDialog, and its positive button,
        // clicked just above, does the unbinding. idle lets the result arrive before the toast is
        // read.
        AppRunner.idle();

        assertEquals(cards.getString(R.string.card_unbind_success), ShadowToast.getTextOfLatestToast());
        assertTrue(AppRunner.visibleTexts(cards).contains(cards.getString(R.string.cards_empty)));
        // Unbinding the card that was chosen also puts the stored payment index back to -1.
        assertEquals(-1, PaymentTypesData.getPayment(cards));
    }

    @Test
    public void payPalIsLinkedFromTheSdksConsentAndUnlinkedInSettings() {
        Activity order = openBasket();
        AppRunner.clickItem(paymentChoice(order), "Link a PayPal account");
        AppRunner.idle();
        // The link row starts the SDK's future-payment consent activity. Robolectric records the
        // started intent instead of running it, so the test reads it here.
        Intent consent = shadowOf(order.getApplication()).getNextStartedActivity();
        assertEquals(PayPalFuturePaymentActivity.class.getName(), consent.getComponent().getClassName());
        // A cancelled result with no data only shows the paypalCanceled toast. The row still
        // offers linking, which the second tap below relies on.
        shadowOf(order).receiveResult(consent, Activity.RESULT_CANCELED, null);
        AppRunner.idle();
        assertEquals(order.getString(R.string.paypalCanceled), ShadowToast.getTextOfLatestToast());

        AppRunner.clickItem(paymentChoice(order), "Link a PayPal account");
        AppRunner.idle();
        consent = shadowOf(order.getApplication()).getNextStartedActivity();
        // The OK result carries a PayPalAuthorization from authorization(), placed under the SDK's
        // own result extra key.
        shadowOf(order).receiveResult(consent, Activity.RESULT_OK, new Intent()
                .putExtra(PayPalFuturePaymentActivity.EXTRA_RESULT_AUTHORIZATION, authorization("consent-code")));
        AppRunner.settle(order);

        assertEquals("PayPal", paymentTitle(order));
        // A linked account is stored as payment index 4. The third row then reads PayPal instead
        // of the link prompt, and the price check no longer mentions PayPal.
        assertEquals(4, PaymentTypesData.getPayment(order));
        assertFalse(checkMessage(order).contains("PayPal"));
        assertFalse(checkMessage(order).contains("Choose how to pay"));
        ListView choice = paymentChoice(order);
        assertEquals(listOf("Cash", "Add a card", "PayPal"), rowTexts(choice));
        // Only the row of the current payment shows its tick. Switching to Cash moves it to the
        // first row, and picking PayPal again moves it back.
        assertEquals(listOf(false, false, true), ticks(choice));
        AppRunner.clickItem(choice, "Cash");
        AppRunner.settle(order);
        choice = paymentChoice(order);
        assertEquals(listOf(true, false, false), ticks(choice));
        AppRunner.clickItem(choice, "PayPal");
        AppRunner.settle(order);

        // The Unlink PayPal settings row acts straight away, with a toast and no confirmation, and
        // the stored index falls back to -1.
        openSettingsRow(order, "Unlink PayPal");
        assertEquals(order.getString(R.string.paypalAccountUnbinded), ShadowToast.getTextOfLatestToast());
        assertEquals(-1, PaymentTypesData.getPayment(main));
        ListView settings = (ListView) main.findViewById(R.id.main_container).findViewById(R.id.listView);
        // The loop starts at adapter index 1, so the first settings item is not checked for the
        // unlink row.
        for (int i = 1; i < settings.getAdapter().getCount(); i++) {
            assertFalse("Unlink PayPal".equals(((SettingsMenuItem) settings.getAdapter().getItem(i)).getTitle()));
        }
    }

    /**
     * Starts the app, puts a black tea into the order from the menu and opens the basket.
     */
    private Activity openBasket() {
        // Stores the launched activity in main, where openSettingsRow and the PayPal test find it
        // later.
        main = AppRunner.launch();
        AppRunner.recyclerRow(main, "Tea").performClick();
        AppRunner.settle(main);
        // The black tea's price button puts one item in the order, so the basket has something to
        // pay for.
        AppRunner.recyclerRow(main, "Black tea").findViewById(R.id.price_button).performClick();
        AppRunner.settle(main);
        // The floating action button opens the basket. settle returns the activity then shown,
        // which the tests use as the order screen.
        main.findViewById(R.id.floating_action_button).performClick();
        return AppRunner.settle(main);
    }

    /**
     * Taps the order screen's payment row and returns the list of the payment dialog.
     */
    private static ListView paymentChoice(Activity order) {
        order.findViewById(R.id.paymentLayout).performClick();
        AppRunner.idle();
        // The dialog fragment is looked up by this tag. If no fragment has it, dialog is null and
        // the next line throws.
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) order).getSupportFragmentManager()
                .findFragmentByTag("PAYMENT_CHOOSE_DIALOG_FRAGMENT_TAG");
        // find returns the first ListView in depth-first order inside the dialog's window.
        return (ListView) find(dialog.getDialog().getWindow().getDecorView(), ListView.class);
    }

    /**
     * Leaves the order screen, opens settings from the drawer and taps the row there.
     */
    private Activity openSettingsRow(Activity order, String row) {
        // Finishing the order screen brings back main, whose drawer menu then opens settings
        // directly by item id.
        order.finish();
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        AppRunner.settle(main);
        // The settings list is looked up inside main_container of main, so this helper only works
        // while the settings page is shown there.
        AppRunner.clickItem((ListView) main.findViewById(R.id.main_container).findViewById(R.id.listView), row);
        return AppRunner.settle(main);
    }

    /**
     * What the SDK hands back when the user gives PayPal consent: environment, code, scope.
     */
    private static PayPalAuthorization authorization(String code) {
        // The strings are read back in the order they are written: environment, then code, then
        // scope.
        Parcel parcel = Parcel.obtain();
        parcel.writeString("live");
        parcel.writeString(code);
        parcel.writeString(null);
        // Rewinds the parcel so createFromParcel starts from the first string written.
        parcel.setDataPosition(0);
        return (PayPalAuthorization) PayPalAuthorization.CREATOR.createFromParcel(parcel);
    }

    private static String paymentTitle(Activity order) {
        return ((TextView) order.findViewById(R.id.paymentTitle)).getText().toString();
    }

    /**
     * The price check's message on the order screen (the server's errors among it).
     */
    private static String checkMessage(Activity order) {
        return ((TextView) order.findViewById(R.id.message)).getText().toString();
    }

    private static List<String> rowTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built afresh by the adapter with no view to recycle, so every adapter
            // item is read, even ones not laid out. The first TextView found depth-first is taken
            // as the row's text.
            View row = list.getAdapter().getView(i, null, list);
            TextView text = (TextView) find(row, TextView.class);
            texts.add(text.getText().toString());
        }
        return texts;
    }

    /**
     * Whether each row of the payment dialog shows the tick of the current payment.
     */
    private static List<Boolean> ticks(ListView list) {
        List<Boolean> ticks = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View tick = list.getAdapter().getView(i, null, list).findViewById(R.id.imageViewEnd);
            // A row counts as ticked only when it has an imageViewEnd view and that view is
            // VISIBLE. A row without that view counts as unticked.
            ticks.add(tick != null && tick.getVisibility() == View.VISIBLE);
        }
        return ticks;
    }

    @SafeVarargs
    private static <T> List<T> listOf(T... items) {
        List<T> list = new ArrayList<>();
        for (T item : items) {
            list.add(item);
        }
        return list;
    }

    /**
     * Depth-first search that returns the first view, the root included, that is an instance of
     * type. Returns null when there is none.
     */
    private static View find(View view, Class<? extends View> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
