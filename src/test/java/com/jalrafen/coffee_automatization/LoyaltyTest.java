/*
 * Tests the loyalty parts of the main screen's drawer: the phone and SMS login card, the
 * white-label card signed in with a profile and a PIN, the loyalty history tabs and the wallet
 * balance shown in settings. The helpers chain: openPlatiusCard sets the company's back_end before
 * launch, logIn and enterSmsCode type into the fields and settle, and the server fixture's smsCode
 * gives the code that was sent. call reads or changes server state directly as client "1000", so
 * assertions compare the screen with what the server holds. The white-label path runs snackbar
 * action, profile dialog, PIN activity, then deliverResult back to main.
 */
package com.jalrafen.coffee_automatization;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.activity.PinCodeActivity;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.fragment.PlatiusWhiteLabelFragment;
import com.jalrafen.coffee_automatization.view.CoderView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The loyalty sections of the main screen: the Platius card (iiko companies) and its white-label
 * variant, the loyalty history, and the wallet balance the app keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyTest {

    /**
     * Full-length phone number; the refusal test uses one digit fewer.
     */
    private static final String PHONE = "79123456789";

    @Before
    public void setUp() {
        AppRunner.freshInstall();
    }

    // ------------------------------------------------------------------ Platius card

    @Test
    public void theCardLogsInWithTheCodeSentToTheTypedPhoneAndShowsItsBarcode() throws Exception {
        Activity main = openPlatiusCard();
        assertTrue(main.findViewById(R.id.login).isShown());

        logIn(main, PHONE);
        // The confirmation string is formatted with the typed phone.
        assertTrue(AppRunner.visibleTexts(main).contains(main.getString(R.string.str_login_sms_send_phone, PHONE)));
        // The code comes from the server fixture, so the test never hard-codes it.
        enterSmsCode(main, AppRunner.server().shop().smsCode(PHONE));

        assertTrue(main.findViewById(R.id.main).isShown());
        // The card shows six characters of the payment code in two groups, dropping the first one.
        // For a code "abcdefg" it shows "bcd efg".
        String code = call("GET", "/api/platius/status", "").getString("payment_code");
        assertTrue(AppRunner.visibleTexts(main).contains(code.substring(1, 4) + " " + code.substring(4, 7)));

        // Exiting must clear both the card view and the server's authorization.
        main.findViewById(R.id.exit_label).performClick();
        AppRunner.settle(main);
        assertTrue(main.findViewById(R.id.login).isShown());
        assertFalse(call("GET", "/api/platius/status", "").getBoolean("authorized"));
    }

    @Test
    public void aWrongSmsCodeLeavesTheCardLoggedOut() throws Exception {
        Activity main = openPlatiusCard();
        logIn(main, PHONE);
        String code = AppRunner.server().shop().smsCode(PHONE);

        // Picks a code that differs from the real one: "0000", or "1111" when the real code is
        // "0000".
        enterSmsCode(main, code.equals("0000") ? "1111" : "0000");

        assertTrue(main.findViewById(R.id.login).isShown());
        assertFalse(main.findViewById(R.id.main).isShown());
    }

    @Test
    public void aShortPhoneOrCodeIsRefusedWithoutAsking() throws Exception {
        Activity main = openPlatiusCard();

        // A number one digit short is refused on the device, so the server records no code for it
        // and smsCode returns null.
        logIn(main, "7912345678");
        assertTrue(AppRunner.visibleTexts(main).contains(main.getString(R.string.incorrect_number)));
        assertNull(AppRunner.server().shop().smsCode("7912345678"));

        logIn(main, PHONE);
        // A three-digit code is refused locally, and the SMS step stays on screen.
        enterSmsCode(main, "123");
        assertTrue(AppRunner.visibleTexts(main).contains(main.getString(R.string.code_symbols_number)));
        assertTrue(main.findViewById(R.id.check_sms).isShown());
    }

    @Test
    public void aPromoCodeOfThePatternIsActivatedOnce() throws Exception {
        Activity main = openPlatiusCard();
        logIn(main, PHONE);
        enterSmsCode(main, AppRunner.server().shop().smsCode(PHONE));
        CoderView coder = (CoderView) main.findViewById(R.id.coder);
        // The fixture maps each valid promo code to the message the server answers with.
        JSONObject promos = AppRunner.server().shop().object("loyalty").getJSONObject("platius_promo_codes");

        // A code with the "#" separator makes the activate button appear; after success the
        // message shows and the field is cleared.
        coder.getmInputeCode().setText("1234#5678");
        assertTrue(coder.activateButton.isShown());
        coder.activateButton.performClick();
        AppRunner.settle(main);
        assertTrue(AppRunner.visibleTexts(main).contains(promos.getString("1234#5678")));
        assertEquals("", coder.getmInputeCode().getText().toString());

        coder.getmInputeCode().setText("1234#5678");
        // The keyboard's done action takes the same path as the button; the server refuses the
        // second activation of the same code.
        coder.getmInputeCode().onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppRunner.settle(main);
        assertTrue(AppRunner.visibleTexts(main).contains("This promo code is already activated"));
    }

    @Test
    public void aPromoCodeOffThePatternIsNotSent() throws Exception {
        Activity main = openPlatiusCard();
        logIn(main, PHONE);
        enterSmsCode(main, AppRunner.server().shop().smsCode(PHONE));
        CoderView coder = (CoderView) main.findViewById(R.id.coder);

        // Without the separator the button stays hidden.
        coder.getmInputeCode().setText("12345678");
        assertFalse(coder.activateButton.isShown());
        coder.getmInputeCode().setText("1234-5678");
        // performClick works even on a hidden view; the app itself refuses the off-pattern code
        // and keeps the typed text.
        coder.activateButton.performClick();
        AppRunner.settle(main);

        assertTrue(AppRunner.visibleTexts(main).contains(main.getString(R.string.str_not_valid_promocode)));
        assertEquals("1234-5678", coder.getmInputeCode().getText().toString());
    }

    // ------------------------------------------------------------------ white-label card

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theWhiteLabelCardAsksForTheProfileThenLogsInWithThePinAndShowsItsCode() throws Exception {
        Activity main = openSection(AppRunner.launch(), R.id.nav_loyalty);
        assertTrue(AppRunner.visibleTexts(main).contains(main.getString(R.string.youAreNotAutorized)));

        Activity pin = signInWithProfile(main);
        assertTrue(pin instanceof PinCodeActivity);
        TextView field = pin.findViewById(R.id.pin_edit_text);
        field.setText(AppRunner.server().shop().smsCode(PHONE));
        // The cells and digits are drawn inside the field, dark on the light screen.
        View root = pin.getWindow().getDecorView();
        // Drawing the whole window into a bitmap needs the native graphics mode set on this test;
        // the field's rectangle is then cut out of the shot at its window location.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        int[] at = new int[2];
        field.getLocationInWindow(at);
        int[] pixels = new int[field.getWidth() * field.getHeight()];
        shot.getPixels(pixels, 0, field.getWidth(), at[0], at[1], field.getWidth(), field.getHeight());
        // A pixel counts as dark when its lowest byte, blue in ARGB_8888, is below 0x80; one such
        // pixel is enough.
        assertTrue(java.util.Arrays.stream(pixels).anyMatch(pixel -> (pixel & 0xff) < 0x80));
        pin.findViewById(R.id.pin_confirm_button).performClick();
        // Hands the PIN activity's result back to main, as the system would when the PIN screen
        // finishes.
        AppRunner.deliverResult(main, pin);

        String code = call("GET", "/api/platius/status", "").getString("payment_code");
        assertTrue(AppRunner.visibleTexts(main).contains(code));
        // The code is also cached through ModulesData under the fragment's key for module type 15.
        assertEquals(code, com.jalrafen.coffee_automatization.cache.ModulesData.getModuleInfo(15,
                PlatiusWhiteLabelFragment.PLATIUS_TEXT_CODE, PlatiusWhiteLabelFragment.PLATIUS_TEXT_CODE, main));
    }

    @Test
    public void aWrongPinLeavesTheWhiteLabelCardSignedOut() throws Exception {
        Activity main = openSection(AppRunner.launch(), R.id.nav_loyalty);
        Activity pin = signInWithProfile(main);
        String code = AppRunner.server().shop().smsCode(PHONE);

        ((TextView) pin.findViewById(R.id.pin_edit_text)).setText(code.equals("0000") ? "1111" : "0000");
        pin.findViewById(R.id.pin_confirm_button).performClick();
        // deliverResult is still needed so that main handles the failed result.
        AppRunner.deliverResult(main, pin);

        assertFalse(main.findViewById(R.id.code_text).isShown());
        assertTrue(AppRunner.visibleTexts(main).contains(main.getString(R.string.youAreNotAutorized)));
    }

    @Test
    public void aCompanyWithoutModule15HasNoLoyaltyCard() throws Exception {
        JSONObject modules = AppRunner.server().shop().object("modules");
        org.json.JSONArray list = modules.getJSONArray("modules");
        // Walks backwards so that removing an entry does not shift the ones still to be checked.
        // With type 15 at indices 1 and 2, index 2 goes first, then 1; a forward walk would skip
        // the entry that moves down into index 1.
        for (int i = list.length() - 1; i >= 0; i--) {
            if (list.getJSONObject(i).getInt("type") == 15) {
                list.remove(i);
            }
        }
        // The trimmed list is stored before launch, so the app loads it at start-up.
        AppRunner.server().shop().put("modules", modules);

        Activity main = AppRunner.launch();

        assertFalse(((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.nav_loyalty).isVisible());
    }

    // ------------------------------------------------------------------ history and wallet

    @Test
    public void theHistoryShowsCashbackAndPointsInTwoTabs() throws Exception {
        Activity main = AppRunner.launch();
        // Codes are entered on the server for client "1000" before the section is opened, so its
        // first load already holds the entries.
        call("POST", "/api/promo_code/enter", "promo_code=WELCOME");
        call("POST", "/api/promo_code/enter", "promo_code=POINTS20");

        openSection(main, R.id.nav_loyalty_history);

        List<String> texts = AppRunner.visibleTexts(main);
        assertTrue(texts.contains(main.getString(R.string.cashback_history)));
        assertTrue(texts.contains(main.getString(R.string.points_history)));
        // The cashback tab shows both the balance and the credited entry.
        assertTrue(texts.contains("100.00 ₽"));
        assertTrue(texts.contains("+100.00 ₽"));
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.test_viewpager)).setCurrentItem(1);
        // Switching the pager tab needs a settle before the points entry shows.
        AppRunner.settle(main);
        assertTrue(AppRunner.visibleTexts(main).contains("+20"));
    }

    @Test
    public void theWalletBalanceFromTheServerShowsInSettings() throws Exception {
        AppRunner.launch();
        call("POST", "/api/promo_code/enter", "promo_code=WELCOME");

        Activity settings = SettingsTest.openSettings();

        // Opening settings makes the app fetch the balance and store it in UserData.
        assertEquals(100.0, UserData.getWalletBalance(settings), 0.001);
        assertTrue(SettingsTest.settingsTitles(settings).contains(settings.getString(R.string.wallet_type, 100)));
    }

    // ------------------------------------------------------------------ helpers

    private static Activity openSection(Activity main, int item) {
        android.view.Menu drawer = ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu();
        // A hidden drawer item fails here instead of being opened silently.
        assertTrue(drawer.findItem(item).isVisible());
        drawer.performIdentifierAction(item, 0);
        return AppRunner.settle(main);
    }

    /**
     * Opens the loyalty section of a company on iiko, which gets the Platius card.
     */
    private static Activity openPlatiusCard() throws Exception {
        JSONObject company = AppRunner.server().shop().object("company");
        // back_end 1 makes the company one that gets the phone and SMS card; it is set before
        // launch so the app reads it at start-up.
        company.put("back_end", 1);
        AppRunner.server().shop().put("company", company);
        return openSection(AppRunner.launch(), R.id.nav_loyalty);
    }

    private static void logIn(Activity main, String phone) {
        ((TextView) main.findViewById(R.id.inputPhone)).setText(phone);
        main.findViewById(R.id.buttonLogin).performClick();
        AppRunner.settle(main);
    }

    private static void enterSmsCode(Activity main, String code) {
        ((TextView) main.findViewById(R.id.inputSmsPinCode)).setText(code);
        main.findViewById(R.id.buttonSMSLogin).performClick();
        AppRunner.settle(main);
    }

    /**
     * Takes the "Sign in" action of the white-label card, fills the profile it asks for and
     * returns the PIN screen the app settles on.
     */
    private static Activity signInWithProfile(Activity main) {
        // The snackbar action is found by its text anywhere in the window's views.
        clickSnackbarAction(main.getWindow().getDecorView(), main.getString(R.string.authorize));
        AppRunner.settle(main);
        // The profile dialog is found by its fragment tag. Its first two fields take the name and
        // the phone with a leading "+", then the positive button submits it.
        DialogFragment profile = (DialogFragment) ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag("UserInfoDialogFragment");
        List<EditText> fields = SettingsTest.editTexts(profile);
        fields.get(0).setText("Anna");
        fields.get(1).setText("+" + PHONE);
        ((AlertDialog) profile.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return AppRunner.settle(main);
    }

    /**
     * Depth-first search that clicks the first shown TextView whose text equals the given one and
     * stops there; returns false when none matches.
     */
    private static boolean clickSnackbarAction(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            view.performClick();
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (clickSnackbarAction(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Calls the server as the app's client 1000 would (to set up or read its state).
     */
    private static JSONObject call(String method, String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppRunner.server().url() + path).openConnection();
        connection.setRequestMethod(method);
        // Fixed client id, matching the comment above, so calls see the same server-side state as
        // the app.
        connection.setRequestProperty("Client-Id", "1000");
        if (method.equals("POST")) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // For error status codes HttpURLConnection throws here, so a failed call ends the test
        // with an IOException.
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream; with a non-empty buffer it never returns 0, so the
            // loop ends only at end of stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        // The body is decoded as UTF-8 and must be one JSON object; a JSON array or empty body
        // fails parsing.
        return new JSONObject(body.toString("UTF-8"));
    }
}
