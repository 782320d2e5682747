/*
 * Walks the basket, OrderActivity, from filling it on the tea page to the placed order on
 * HistoryOrderActivity, against AppRunner's stub server. Each test edits the server's shop data
 * and puts it back before launching. The step helpers fill the basket, choose a venue, enter the
 * customer and pick cash by clicking real views and dialogs. After each step they idle or settle
 * the main looper, so the app's requests and screen changes finish before the next step. Tests
 * then read back what the server received through sentOrder, what the order history database
 * stored and what the basket shows. The view helpers climb the view tree from a found text to its
 * menu row, list item or basket line.
 */
package com.jalrafen.coffee_automatization;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.activity.HistoryOrderActivity;
import com.jalrafen.coffee_automatization.activity.LicenceAgreementActivity;
import com.jalrafen.coffee_automatization.activity.OrderActivity;
import com.jalrafen.coffee_automatization.database.OrdersHistoryDataBase;
import com.jalrafen.coffee_automatization.model.OrderHistory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import static com.jalrafen.coffee_automatization.AppRunner.click;
import static com.jalrafen.coffee_automatization.AppRunner.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The basket and placing an order: from the menu to the basket, the server's price check, the
 * order's details and the placed order's screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts from a fresh install. The company data is edited before anything is
        // launched, so the first screen already reads it.
        AppRunner.freshInstall();
        // Offering to share the placed order is another job; it is switched off here.
        JSONObject company = AppRunner.server().shop().object("company");
        company.getJSONObject("share_invitation").put("enabled", false);
        AppRunner.server().shop().put("company", company);
    }

    @Test
    public void aBasketOfTwoProductsWithModifiersIsCheckedOrderedAndShownAsPlaced() throws Exception {
        // The matcha latte also offers syrups, and none is chosen.
        JSONObject menu = AppRunner.server().shop().object("menu");
        JSONObject tea = menu.getJSONArray("menu").getJSONObject(1);
        // Copies a modifier group onto the matcha latte, the third item of the second menu
        // section. The group is the second one of the first section's first sub-category's second
        // item, the same group ModifierRulesTest fills with syrups.
        tea.getJSONArray("items").getJSONObject(2).getJSONArray("group_modifiers").put(menu.getJSONArray("menu")
                .getJSONObject(0).getJSONArray("categories").getJSONObject(0).getJSONArray("items").getJSONObject(1)
                .getJSONArray("group_modifiers").getJSONObject(1));
        AppRunner.server().shop().put("menu", menu);
        // Arbat is open at whatever hour the test runs.
        JSONObject venues = AppRunner.server().shop().object("venues");
        // A schedule of every day, 00:00-24:00, on the second venue keeps it open at any clock
        // time, so the order can be placed.
        venues.getJSONArray("venues").getJSONObject(1).put("schedule", new JSONArray().put(new JSONObject()
                .put("days", new JSONArray("[1, 2, 3, 4, 5, 6, 7]")).put("hours", "00:00-24:00")));
        AppRunner.server().shop().put("venues", venues);
        OrderActivity basket = basketOfTeaAndOatMatcha();
        // Before a venue is chosen, the oat matcha latte's line shows 290 ₽.
        assertTrue(AppRunner.visibleTexts(basket).containsAll(java.util.Arrays.asList(
                "Black tea", "Cup", "Matcha latte", "Oat milk", "290 ₽")));

        // At Arbat the matcha latte costs 260 ₽, with oat milk 310 ₽.
        chooseVenue(basket, 1);
        giveNameAndPhone(basket);
        payInCash(basket);
        // 120 ₽ for the black tea plus 310 ₽ for the oat matcha latte at the second venue gives
        // 430 ₽.
        assertEquals("430 ₽", text(basket, R.id.totalSumLabel));
        // For this basket the promo area is not shown.
        assertFalse(basket.findViewById(R.id.promoLayout).isShown());

        basket.findViewById(R.id.licenceCheckBox).performClick();
        basket.findViewById(R.id.continueButton).performClick();
        // settle follows the switch to the screen of the placed order.
        Activity shown = AppRunner.settle(basket);

        assertTrue(shown instanceof HistoryOrderActivity);
        List<String> texts = AppRunner.visibleTexts(shown);
        assertTrue(texts.contains("Order #1"));
        assertTrue(texts.contains("Oat milk"));
        assertTrue(texts.contains("310 ₽"));
        assertTrue(texts.contains("Total: 430 ₽"));
        // The history database stores the server's order id, 5001, while the screen shows "Order
        // #1".
        List<OrderHistory> stored = OrdersHistoryDataBase.readHistoryFromDataBase(shown);
        assertEquals("5001", stored.get(0).getOrderID());
        JSONObject sent = AppRunner.server().shop().sentOrder("5001");
        // Venue index 1 in the picker goes to the server as venue id "2", and cash goes as payment
        // type 0.
        assertEquals("2", sent.getString("venue_id"));
        assertEquals(0, sent.getJSONObject("payment").getInt("type_id"));
        assertEquals("Anna", sent.getJSONObject("client").getString("name"));
        // The matcha latte is the second line sent, and its first group carries the chosen choice
        // id.
        assertEquals("22", sent.getJSONArray("items").getJSONObject(1)
                .getJSONArray("group_modifiers").getJSONObject(0).getString("choice"));
    }

    @Test
    public void aStoredCardChosenToPayGoesWithTheOrder() throws Exception {
        // A card the bank's library bound before, kept in its own storage.
        RuntimeEnvironment.getApplication().getSharedPreferences("alfabank_cards.emp", 0).edit().putString("cards",
                "[{\"pan\":\"411111**1111\",\"card_type\":\"VISA\",\"binding_id\":\"b-1\",\"client_id\":\"1000\"}]").commit();
        // Sets up the stub shop for card payments before the basket is filled.
        stubserver.PaidPurchases.cardPayments(AppRunner.server().shop());
        OrderActivity basket = basketOfTeaAndOatMatcha();
        chooseVenue(basket, 0);
        giveNameAndPhone(basket);
        basket.findViewById(R.id.paymentLayout).performClick();
        AppRunner.idle();
        // The stored card is listed in the payment dialog by its type and last four digits.
        // clickItem picks it the way a tap on the row would.
        clickItem(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "VISA ...1111"));
        AppRunner.settle(basket);

        basket.findViewById(R.id.licenceCheckBox).performClick();
        basket.findViewById(R.id.continueButton).performClick();
        assertTrue(AppRunner.settle(basket) instanceof HistoryOrderActivity);

        JSONObject payment = AppRunner.server().shop().sentOrder("5001").getJSONObject("payment");
        // The order goes out with payment type 1 and the stored card's binding id.
        assertEquals(1, payment.getInt("type_id"));
        assertEquals("b-1", payment.getString("binding_id"));
    }

    @Test
    public void thePriceCheckShowsTheServersTotalPromotionsAndGifts() throws Exception {
        OrderActivity basket = basketOfTeaAndOatMatcha();
        chooseVenue(basket, 0);
        payInCash(basket);
        // Four more oat matcha lattes: 120 + 5 x 290 = 1570 ₽ reaches every promotion.
        View plus = showQuantityButtons(basket, "Matcha latte").findViewById(R.id.button_plus);
        for (int i = 0; i < 4; i++) {
            plus.performClick();
        }
        // The server's price check runs only after the buttons hide, so the totals below are read
        // after letQuantityButtonsHide.
        letQuantityButtonsHide(basket);

        TextView before = basket.findViewById(R.id.totalSumLabel);
        assertEquals("1570 ₽", before.getText().toString());
        // The basket total is struck through. Next to it the promo price reads 1413 ₽, which is
        // 1570 less 10%, that is 1570 − 157.
        assertTrue((before.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("1413 ₽*", text(basket, R.id.promoPrice));
        String message = text(basket, R.id.message);
        assertTrue(message.contains("10% off orders from 1000 ₽"));
        assertTrue(message.contains("A chocolate cookie as a gift"));
        assertTrue(AppRunner.visibleTexts(basket).contains("Chocolate cookie"));

        // And one dessert of the guest's choice is offered.
        assertTrue(basket.selectableGiftsLayout.isShown());
        // The count of gifts the guest may still pick is 1.
        assertEquals("1", basket.selectableGiftsAmountTextView.getText().toString());

        // Minus at one removes the line; the check runs again without it.
        showQuantityButtons(basket, "Black tea").findViewById(R.id.button_minus).performClick();
        letQuantityButtonsHide(basket);
        assertFalse(AppRunner.visibleTexts(basket).contains("Black tea"));
        // Without the 120 ₽ tea the basket is 1570 − 120 = 1450 ₽, and 10% off that is 1305 ₽.
        assertEquals("1450 ₽", text(basket, R.id.totalSumLabel));
        assertEquals("1305 ₽*", text(basket, R.id.promoPrice));
    }

    @Test
    public void aLineThatRanOutIsRefusedAndAReplacementOffered() throws Exception {
        OrderActivity basket = basketOfTeaAndOatMatcha();
        // Black tea runs out at Arbat while it is in the basket.
        JSONObject stock = AppRunner.server().shop().object("stock");
        // Stop lists are keyed by venue id. Putting "201" into venue "2"'s list after the basket
        // is filled means switching to the second venue meets a line that has run out.
        stock.getJSONObject("2").getJSONArray("stop_list").put("201");
        AppRunner.server().shop().put("stock", stock);

        chooseVenue(basket, 1);

        // The lines show Arbat's prices: the oat matcha latte costs 310 ₽ there.
        assertTrue(AppRunner.visibleTexts(basket).contains("310 ₽"));
        // The continue button stays disabled while a line has run out.
        assertFalse(basket.findViewById(R.id.continueButton).isEnabled());
        AlertDialog replace = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Black tea has run out. Would you like Green tea instead?",
                ((TextView) replace.findViewById(R.id.descriptionTextView)).getText().toString());
        // Accepting the offer replaces the line that ran out with the one offered.
        replace.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.settle(basket);

        List<String> texts = AppRunner.visibleTexts(basket);
        assertFalse(texts.contains("Black tea"));
        assertTrue(texts.contains("Green tea"));
        // The total stays 430 ₽, so the replacement line costs the same 120 ₽ as the tea it
        // replaced.
        assertEquals("430 ₽", text(basket, R.id.totalSumLabel));
    }

    @Test
    public void aLineOfASubCategoryThatRanOutIsOfferedAnotherOfItsCategory() throws Exception {
        Activity main = AppRunner.launch();
        ProductTest.openTab(main, "Coffee");
        ProductTest.tap(main, "Classics");
        ProductTest.click(ProductTest.row(main, "Espresso").findViewById(R.id.price_button));
        // Adds an espresso from its sheet at 120 ₽, then puts "101" into venue "2"'s stop list.
        ProductTest.tap(ProductTest.latestDialog(), "120 ₽");
        JSONObject stock = AppRunner.server().shop().object("stock");
        stock.getJSONObject("2").getJSONArray("stop_list").put("101");
        AppRunner.server().shop().put("stock", stock);
        main.findViewById(R.id.floating_action_button).performClick();
        OrderActivity basket = (OrderActivity) AppRunner.settle(main);

        chooseVenue(basket, 1);
        AlertDialog replace = (AlertDialog) ShadowDialog.getLatestDialog();
        // The replacement offered is another product of the same sub-category, Classics.
        assertEquals("Espresso has run out. Would you like Americano instead?",
                ((TextView) replace.findViewById(R.id.descriptionTextView)).getText().toString());
        replace.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.settle(basket);
        assertTrue(AppRunner.visibleTexts(basket).contains("Americano"));
    }

    @Test
    public void thePeopleCountChangesWithoutTheCashChangeField() throws Exception {
        JSONObject modules = AppRunner.server().shop().object("modules");
        JSONArray list = modules.getJSONArray("modules");
        // Runs backwards so that removing an entry does not shift the entries still to be checked.
        // Every module of type 13 is removed.
        for (int i = list.length() - 1; i >= 0; i--) {
            if (list.getJSONObject(i).getInt("type") == 13) {
                list.remove(i);
            }
        }
        AppRunner.server().shop().put("modules", modules);
        OrderActivity basket = basketOfTeaAndOatMatcha();

        // The people count is found by its tag in the settings area. One tap on plus takes it from
        // 1 to 2.
        View people = basket.findViewById(R.id.settingsLayout).findViewWithTag("num_people");
        people.findViewById(R.id.plus).performClick();
        AppRunner.settle(basket);
        assertEquals("2", ((TextView) people.findViewById(R.id.value)).getText().toString());
    }

    @Test
    public void aCompanyWithoutDeliveryTypesStillShowsTheBasket() throws Exception {
        JSONObject company = AppRunner.server().shop().object("company");
        // With an empty delivery_types list the basket must still open and list its lines.
        company.put("delivery_types", new JSONArray());
        AppRunner.server().shop().put("company", company);

        assertTrue(AppRunner.visibleTexts(basketOfTeaAndOatMatcha()).contains("Matcha latte"));
    }

    @Test
    public void anSmsConfirmationSwitchedOnIsOnForTheNextBasket() {
        OrderActivity basket = basketOfTeaAndOatMatcha();
        ((CompoundButton) basket.findViewById(R.id.confirmation_switch)).setChecked(true);
        // Finishing this basket and starting a new OrderActivity shows whether the switch's state
        // outlives the screen.
        basket.finish();

        Activity again = AppRunner.start(new Intent(basket, OrderActivity.class));
        assertTrue(((CompoundButton) again.findViewById(R.id.confirmation_switch)).isChecked());
    }

    @Test
    public void aDeliveryWhoseEarliestTimeIsPastMidnightIsOfferedOnTheNextDay() throws Exception {
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_YEAR, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // Earliest is two hours after the next midnight. For example, a run at 22:30 gives 02:00
        // on the next day, and a run at 00:30 gives 02:00 of the following day.
        long earliest = midnight.getTimeInMillis() + 2 * 3600 * 1000L;
        JSONObject company = AppRunner.server().shop().object("company");
        // time_picker_min takes seconds from now, so the gap in milliseconds is divided by 1000.
        // The change goes on the third delivery type.
        company.getJSONArray("delivery_types").getJSONObject(2).put("time_picker_min", (earliest - System.currentTimeMillis()) / 1000);
        AppRunner.server().shop().put("company", company);
        OrderActivity basket = basketOfTeaAndOatMatcha();
        basket.findViewById(R.id.delivery).performClick();
        AppRunner.settle(basket);

        // The picker starts at the earliest time, on the next day.
        basket.findViewById(R.id.deliveryTitle).performClick();
        AppRunner.idle();
        pressOk(basket, "datePicker");
        // UserData keeps timestamps in seconds, so the value is multiplied by 1000 before it is
        // compared.
        assertAbout(earliest, com.jalrafen.coffee_automatization.cache.UserData.getTimestamp(basket, 2) * 1000);

        // So does "closest time".
        basket.findViewById(R.id.deliveryTitle).performClick();
        AppRunner.idle();
        DialogFragment picker = (DialogFragment) basket.getSupportFragmentManager().findFragmentByTag("datePicker");
        // Ticking closest time in the picker has to land on the same earliest time.
        picker.getDialog().findViewById(R.id.closestTimeCheckBox).performClick();
        pressOk(basket, "datePicker");
        assertAbout(earliest, com.jalrafen.coffee_automatization.cache.UserData.getTimestamp(basket, 2) * 1000);

        // A picker that is showing comes back when the screen is recreated.
        basket.findViewById(R.id.deliveryTitle).performClick();
        AppRunner.idle();
        OrderActivity recreated = (OrderActivity) AppRunner.recreate(basket);
        // The picker is restored by the fragment manager under its tag, and its dialog is showing
        // on the recreated activity.
        assertTrue(((DialogFragment) recreated.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog().isShowing());
    }

    @Test
    public void theWayToReceiveTheOrderChangesThePlaceTimeAndFields() throws Exception {
        OrderActivity basket = basketOfTeaAndOatMatcha();
        chooseVenue(basket, 0);
        // The cutlery field is found by its tag in the settings area. It is hidden while the order
        // is picked up in the café.
        View cutlery = basket.findViewById(R.id.settingsLayout).findViewWithTag("order.cutlery");
        assertFalse(cutlery.isShown());

        // Delivery: an address instead of a venue, a day and time instead of slots.
        basket.findViewById(R.id.delivery).performClick();
        AppRunner.settle(basket);
        // With delivery, the venue field turns into an address field with this hint, and the
        // basket's message asks for the address as well.
        assertEquals("Enter the delivery address", ((TextView) basket.findViewById(R.id.venueTitle)).getHint().toString());
        assertTrue(text(basket, R.id.message).contains("Enter the delivery address"));
        assertTrue(cutlery.isShown());
        basket.findViewById(R.id.deliveryTitle).performClick();
        AppRunner.idle();
        pressOk(basket, "datePicker");
        AppRunner.settle(basket);
        long chosen = com.jalrafen.coffee_automatization.cache.UserData.getTimestamp(basket, 2) * 1000;
        // The delivery title shows the chosen time as "dd MMM, HH:mm" in the default locale.
        assertEquals(new java.text.SimpleDateFormat("dd MMM, HH:mm").format(new java.util.Date(chosen)),
                text(basket, R.id.deliveryTitle));

        // In the café: the venue again, and its own slots.
        basket.findViewById(R.id.in_cafe).performClick();
        AppRunner.settle(basket);
        assertEquals("Coffee Point Tverskaya", text(basket, R.id.venueTitle));
        // Back in the café, the time spinner is reset to "Right now" and the venue chosen earlier
        // is shown again.
        assertEquals("Right now", ((android.widget.Spinner) basket.findViewById(R.id.clockTitle)).getSelectedItem().toString());
        assertFalse(cutlery.isShown());
    }

    @Test
    public void timeCommentExtraFieldsAndProfileGoWithTheOrder() throws Exception {
        // The order details also count guests and cups.
        JSONObject modules = AppRunner.server().shop().object("modules");
        // Two fields, guests and cups, are added to the first group of every module of type 11,
        // ordered after that group's fields by their order values 3 and 4.
        for (int i = 0; i < modules.getJSONArray("modules").length(); i++) {
            JSONObject module = modules.getJSONArray("modules").getJSONObject(i);
            if (module.getInt("type") == 11) {
                module.getJSONObject("info").getJSONArray("groups").getJSONObject(0).getJSONArray("fields")
                        .put(new JSONObject().put("field", "guests").put("title", "Guests").put("type", 2).put("order", 3))
                        .put(new JSONObject().put("field", "cups").put("title", "Cups").put("type", 2).put("order", 4));
            }
        }
        AppRunner.server().shop().put("modules", modules);
        OrderActivity basket = basketOfTeaAndOatMatcha();
        chooseVenue(basket, 0);
        giveNameAndPhone(basket);
        payInCash(basket);

        // "Choose a time" leads through the date to the time of day; the first offered time is
        // kept.
        android.widget.Spinner time = basket.findViewById(R.id.clockTitle);
        assertEquals("Choose a time", time.getItemAtPosition(0).toString());
        // Selecting the first entry opens the date picker and then the time picker. OK on both
        // keeps the first time offered, which then replaces "Choose a time" as the spinner's first
        // entry.
        time.setSelection(0);
        AppRunner.idle();
        pressOk(basket, "datePicker");
        pressOk(basket, "timePicker");
        AppRunner.settle(basket);
        // Index 0 of UserData's timestamps holds the time chosen here, in seconds.
        long chosen = com.jalrafen.coffee_automatization.cache.UserData.getTimestamp(basket, 0) * 1000;
        assertEquals(new java.text.SimpleDateFormat("dd MMM, HH:mm").format(new java.util.Date(chosen)),
                time.getItemAtPosition(0).toString());

        basket.findViewById(R.id.commentLayout).performClick();
        AppRunner.idle();
        AlertDialog comment = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) comment.findViewById(R.id.editTextComment)).setText("No sugar");
        // The comment dialog's positive button saves "No sugar", which is sent with the order.
        comment.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((TextView) basket.findViewById(R.id.settingsLayout).findViewWithTag("order.wish")
                .findViewById(R.id.editText)).setText("Extra hot");

        basket.findViewById(R.id.userLayout).performClick();
        AppRunner.idle();
        // Choosing position 2 in the user dialog's spinner is what reaches the server as
        // favourite_drink "Latte".
        Dialog user = ((DialogFragment) basket.getSupportFragmentManager().findFragmentByTag("UserInfoDialogFragment")).getDialog();
        ((android.widget.Spinner) user.findViewById(R.id.spinner)).setSelection(2);
        AppRunner.idle();
        ((android.support.v7.app.AlertDialog) user).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.settle(basket);

        // The licence page comes from the server; accepting it ticks the box.
        basket.findViewById(R.id.licenceLayout).performClick();
        // The licence row opens LicenceAgreementActivity, and its web view must have loaded the
        // agreement's address from Constants.
        LicenceAgreementActivity licence = (LicenceAgreementActivity) AppRunner.settle(basket);
        assertEquals(Constants.LICENCE_AGREEMENT_URL, shadowOf((android.webkit.WebView) licence.findViewById(R.id.webView)).getLastLoadedUrl());
        licence.findViewById(R.id.acceptCheckBox).performClick();
        licence.findViewById(R.id.okButton).performClick();
        // The licence screen's result code and intent are handed to the basket with receiveResult,
        // so the basket runs its result handling and ticks the box.
        shadowOf(basket).receiveResult(licence.getIntent(), shadowOf(licence).getResultCode(), shadowOf(licence).getResultIntent());
        assertTrue(((android.widget.CheckBox) basket.findViewById(R.id.licenceCheckBox)).isChecked());

        basket.findViewById(R.id.continueButton).performClick();
        assertTrue(AppRunner.settle(basket) instanceof HistoryOrderActivity);
        JSONObject sent = AppRunner.server().shop().sentOrder("5001");
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(chosen)),
                sent.getString("time_picker_value"));
        assertEquals("No sugar", sent.getString("comment"));
        JSONObject details = sent.getJSONObject("extra_order_fields").getJSONObject("order");
        assertEquals("Extra hot", details.getString("wish"));
        // Guests and cups were never touched, and both go to the server as "1".
        assertEquals("1", details.getString("guests"));
        assertEquals("1", details.getString("cups"));
        assertEquals("Latte", sent.getJSONObject("client").getJSONObject("groups").getJSONObject("about")
                .getString("favourite_drink"));
    }

    /**
     * The picked time is the expected minute; its seconds are those of the moment OK was pressed.
     */
    private static void assertAbout(long expected, long picked) {
        // Passes when the two times are less than 60000 ms apart. The message shows both as dates.
        assertTrue(new java.util.Date(picked) + " is not " + new java.util.Date(expected), Math.abs(picked - expected) < 60000);
    }

    /**
     * Presses OK on the shown dialog fragment of this tag.
     */
    private static void pressOk(OrderActivity basket, String tag) {
        // Looks up the dialog fragment by its tag and clicks its positive button. Idling then lets
        // the dialog's work finish.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) basket.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
    }

    // ------------------------------------------------------------------ steps

    /**
     * Launches the app and puts a black tea (its default cup) and a matcha latte with oat milk in
     * the basket from the tea page, then opens the basket.
     */
    private static OrderActivity basketOfTeaAndOatMatcha() {
        Activity shown = AppRunner.launch();
        // The Tea tab is found by its text, and settle returns the activity shown afterwards.
        click(find(shown.getWindow().getDecorView(), "Tea"));
        shown = AppRunner.settle(shown);
        rowOf(find(shown.getWindow().getDecorView(), "Black tea")).findViewById(R.id.price_button).performClick();
        AppRunner.idle();
        // The black tea sheet's own price button adds the tea with its default cup.
        ShadowDialog.getLatestDialog().findViewById(R.id.price_button).performClick();
        AppRunner.idle();

        rowOf(find(shown.getWindow().getDecorView(), "Matcha latte")).findViewById(R.id.price_button).performClick();
        AppRunner.idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The Milk group opens a second dialog on top of the product sheet. OK there returns to
        // the sheet, whose price button then adds the latte with oat milk.
        click(find(sheet.getWindow().getDecorView(), "Milk"));
        AppRunner.idle();
        Dialog milk = ShadowDialog.getLatestDialog();
        click(find(milk.getWindow().getDecorView(), "Oat milk"));
        milk.findViewById(R.id.ok_button).performClick();
        sheet.findViewById(R.id.price_button).performClick();
        AppRunner.idle();

        // The floating button opens the basket, and settle returns it as the shown OrderActivity.
        shown.findViewById(R.id.floating_action_button).performClick();
        return (OrderActivity) AppRunner.settle(shown);
    }

    private static void chooseVenue(OrderActivity basket, int index) {
        basket.findViewById(R.id.shopLayout).performClick();
        AppRunner.idle();
        AdapterView<?> venues = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // Builds the row view from the adapter, so performItemClick gets a real view for that
        // index. The index is passed as the id too.
        venues.performItemClick(venues.getAdapter().getView(index, null, venues), index, index);
        AppRunner.settle(basket);
    }

    private static void giveNameAndPhone(OrderActivity basket) {
        basket.findViewById(R.id.userLayout).performClick();
        AppRunner.idle();
        android.support.v7.app.AlertDialog user = (android.support.v7.app.AlertDialog) ((DialogFragment)
                basket.getSupportFragmentManager().findFragmentByTag("UserInfoDialogFragment")).getDialog();
        ((TextView) user.findViewById(R.id.editText)).setText("Anna");
        ((TextView) find(user.getWindow().getDecorView(), "+7")).setText("+79161234567");
        user.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog and settling lets the basket show the new customer before the next
        // step.
        AppRunner.settle(basket);
    }

    private static void payInCash(OrderActivity basket) {
        basket.findViewById(R.id.paymentLayout).performClick();
        AppRunner.idle();
        clickItem(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Cash"));
        AppRunner.settle(basket);
    }

    /**
     * Taps a basket line's price, which shows its + and - for a while; returns the line.
     */
    private static View showQuantityButtons(OrderActivity basket, String title) {
        View line = find(basket.findViewById(R.id.listViewOrder), title);
        // Climbs from the title's view until the view holds the line's price, so the whole basket
        // line is returned.
        while (line.findViewById(R.id.order_element_price_list) == null) {
            line = (View) line.getParent();
        }
        line.findViewById(R.id.order_element_price_list).performClick();
        return line;
    }

    /**
     * The + and - hide three seconds after the last tap, and the basket is checked again then.
     */
    private static void letQuantityButtonsHide(OrderActivity basket) {
        // Four seconds of looper time is more than the three seconds the buttons wait before
        // hiding. settle then lets the new price check finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        AppRunner.settle(basket);
    }

    // ------------------------------------------------------------------ views

    private static String text(Activity activity, int id) {
        // The text is trimmed, so surrounding spaces do not affect comparisons.
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    /**
     * The menu row that holds the view (the row with a price button).
     */
    private static View rowOf(View view) {
        // Climbs until the parent holds a price button, then returns that parent. The price button
        // is found in that row, not in the view the text sits in.
        while (((View) view.getParent()).findViewById(R.id.price_button) == null) {
            view = (View) view.getParent();
        }
        return (View) view.getParent();
    }

    /**
     * Clicks the list row that holds the view.
     */
    private static void clickItem(View view) {
        while (!(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) view.getParent();
        // The position comes from the list itself, and its item id is passed along, as a real tap
        // would do.
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
    }
}
