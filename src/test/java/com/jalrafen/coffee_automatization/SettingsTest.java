/*
 * Opens the settings page of the main screen through the navigation drawer and checks its rows,
 * the screens and dialogs they lead to, and the SMS check of a changed phone. Helpers find rows by
 * their title string in the settings ListView and dialogs by fragment tag. They collect a dialog's
 * EditTexts in layout order. editProfile relies on that order being name, phone, e-mail. A profile
 * save goes to the stub server. A changed phone then brings up AskToConfirmDialogFragment and then
 * CheckSMSDialogFragment. The code the user would receive by SMS is read back from the server's
 * shop. Every test starts with AppRunner.freshInstall, and openSettings returns the activity the
 * app settles on.
 */
package com.jalrafen.coffee_automatization;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.jalrafen.coffee_automatization.activity.CardsActivity;
import com.jalrafen.coffee_automatization.activity.ReferenceActivity;
import com.jalrafen.coffee_automatization.activity.UserAddressActivity;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.SettingsMenuItem;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings section of the main screen: its list, the profile dialog and the confirmation of
 * a changed phone number by SMS.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Typed after the "+" that the phone field already holds, so the field reads "+7 (912)
     * 345-67-89".
     */
    private static final String PHONE = "7 (912) 345-67-89";

    @Before
    public void setUp() {
        AppRunner.freshInstall();
    }

    @Test
    public void settingsListTheClientAndTheCompanysEntries() throws Exception {
        Activity shown = openSettings();

        // 1000 is the client ID a fresh install gets from the stub server, the same ID the profile
        // asserts read back.
        assertTrue(AppRunner.visibleTexts(shown).contains("Your ID: 1000"));
        // Compared as an ordered list, so a missing, extra or reordered row fails the test.
        List<String> expected = new ArrayList<>();
        for (int title : new int[]{R.string.share, R.string.send_gift, R.string.yourProfile, R.string.user_address, R.string.cards}) {
            expected.add(shown.getString(title));
        }
        // The wallet row's title is built from the balance, here 0, not taken from a string
        // resource.
        expected.add("Wallet: 0");
        for (int title : new int[]{R.string.writeToUs, R.string.report_error, R.string.reference}) {
            expected.add(shown.getString(title));
        }
        assertEquals(expected, settingsTitles(shown));
    }

    @Test
    public void aboutShowsTheCompany() throws Exception {
        Activity about = clickSetting(openSettings(), R.string.reference);

        assertTrue(about instanceof ReferenceActivity);
        JSONObject company = AppRunner.server().shop().object("company");
        List<String> texts = AppRunner.visibleTexts(about);
        assertTrue(texts.contains(company.getString("description")));
        assertTrue(texts.contains(company.getString("phone")));
    }

    @Test
    public void addressesAndCardsOpenTheirScreens() throws Exception {
        Activity settings = openSettings();

        assertTrue(clickSetting(settings, R.string.user_address) instanceof UserAddressActivity);
        assertTrue(clickSetting(settings, R.string.cards) instanceof CardsActivity);
    }

    @Test
    public void writeToUsAddressesTheHelpdeskOfTheServersHost() throws Exception {
        Activity settings = openSettings();
        // A fake mail app that accepts SENDTO mailto, so the feedback intent resolves and is
        // recorded as started.
        ComponentName mailApp = new ComponentName("mail.app", "mail.app.Compose");
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        shadowOf(settings.getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(settings.getPackageManager()).addIntentFilterForActivity(mailApp, mailto);

        tapSetting(settings, R.string.writeToUs);

        Intent sent = shadowOf(settings).getNextStartedActivity();
        String host = Uri.parse(AppRunner.server().url()).getHost();
        assertEquals("support+" + host.substring(0, host.indexOf('.')) + "@helpdesk.example",
                sent.getData().getSchemeSpecificPart());
        // The message body starts with the feedback_number text.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith(settings.getString(R.string.feedback_number)));
    }

    @Test
    public void aProblemReportReachesTheServer() throws Exception {
        Activity settings = openSettings();
        clickSetting(settings, R.string.report_error);
        DialogFragment report = dialog(settings, "report-dialog-fragment-tag");
        // The first EditText of the report dialog is its message field.
        editTexts(report).get(0).setText("The menu does not scroll");

        ((AlertDialog) report.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.settle(settings);

        assertEquals(settings.getString(R.string.report_error_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theProfileIsSentAndShownAgain() throws Exception {
        Activity settings = openSettings();

        List<EditText> fields = editProfile(settings, "Anna", PHONE, "anna@example.com");
        // Right after saving, the phone field still shows the number with the "+" that was typed.
        assertEquals("+" + PHONE, fields.get(1).getText().toString());
        AppRunner.settle(settings);

        JSONObject client = AppRunner.server().shop().clientProfile("1000");
        assertEquals("Anna", client.getString("client_name"));
        assertEquals("anna@example.com", client.getString("client_email"));
        // Strips every non-digit from the server's phone, so "7 (912) 345-67-89" compares as
        // "79123456789" whatever format the server keeps.
        assertEquals("79123456789", client.getString("client_phone").replaceAll("\\D", ""));
        clickSetting(settings, R.string.yourProfile);
        List<EditText> again = editTexts(dialog(settings, "UserInfoDialogFragment"));
        assertEquals("Anna", again.get(0).getText().toString());
        // Reopened, the field shows the saved number without the leading "+".
        assertEquals(PHONE, again.get(1).getText().toString());
        assertEquals("anna@example.com", again.get(2).getText().toString());
    }

    @Test
    public void aNewPhoneIsConfirmedWithTheCodeSentToIt() throws Exception {
        Activity settings = openSettings();
        editProfile(settings, "Anna", PHONE, "");
        AppRunner.settle(settings);

        askForCode(settings);
        // Reads the code the server generated for this phone, standing in for the SMS the user
        // would get.
        enterCode(settings, AppRunner.server().shop().smsCode(PHONE));

        assertEquals("Phone number confirmed", ShadowToast.getTextOfLatestToast());
        assertTrue(UserData.getPhoneConfirmed(settings));
        assertTrue(AppRunner.server().shop().clientProfile("1000").getBoolean("phone_confirmed"));
    }

    @Test
    public void aWrongCodeLeavesThePhoneUnconfirmedAndSendsANewCode() throws Exception {
        Activity settings = openSettings();
        editProfile(settings, "Anna", PHONE, "");
        AppRunner.settle(settings);
        askForCode(settings);
        String code = AppRunner.server().shop().smsCode(PHONE);

        // Picks a code certain to differ from the real one: 1111 if the real code is 0000,
        // otherwise 0000.
        enterCode(settings, code.equals("0000") ? "1111" : "0000");

        assertEquals("Wrong code", ShadowToast.getTextOfLatestToast());
        assertFalse(UserData.getPhoneConfirmed(settings));
        assertFalse(AppRunner.server().shop().clientProfile("1000").getBoolean("phone_confirmed"));
        // After a wrong code the server holds a code for the phone again, the new one sent to it.
        assertNotNull(AppRunner.server().shop().smsCode(PHONE));
    }

    @Test
    public void anUnchangedPhoneAsksForNoConfirmation() throws Exception {
        Activity settings = openSettings();
        // Left at the country code it starts with, the phone field stores no phone.
        editProfile(settings, "Anna", null, "");
        // Settles so the save has finished before the stored phone is read.
        AppRunner.settle(settings);
        assertEquals("", UserData.getUserPhone(settings));
        // Compared with the empty phone just stored, this number is a change, so the confirmation
        // dialog appears and is then dismissed.
        editProfile(settings, "Anna", PHONE, "");
        AppRunner.settle(settings);
        dialog(settings, "AskToConfirmDialogFragment").dismiss();
        AppRunner.settle(settings);

        // Only the name changes and the phone field is left as loaded, so no confirmation may be
        // asked for.
        editProfile(settings, "Anna Petrova", null, "");
        AppRunner.settle(settings);

        assertNull(((FragmentActivity) settings).getSupportFragmentManager().findFragmentByTag("AskToConfirmDialogFragment"));
    }

    @Test
    public void aPhoneLeftAtAnotherCountrysCodeIsNotStored() throws Exception {
        JSONObject config = AppRunner.server().shop().object("config");
        // Switches the server's mask to a +380 code, so the phone field starts with that prefix
        // instead.
        config.put("phone_mask", new JSONObject().put("pattern_android", "+380 (**) ***-**-**").put("code", "+380"));
        AppRunner.server().shop().put("config", config);
        Activity settings = openSettings();

        // The phone field is left at +380 only, and saving must store no phone.
        editProfile(settings, "Anna", null, "");
        AppRunner.settle(settings);
        assertEquals("", UserData.getUserPhone(settings));
    }

    // ------------------------------------------------------------------ helpers

    static Activity openSettings() {
        // Launches the main screen and selects the drawer's settings entry, as a tap on it would.
        Activity shown = AppRunner.launch();
        ((NavigationView) shown.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        return AppRunner.settle(shown);
    }

    /**
     * The titles of the settings list's rows, shown on screen or not.
     */
    static List<String> settingsTitles(Activity settings) {
        List<String> titles = new ArrayList<>();
        ListView list = (ListView) settings.findViewById(R.id.listView);
        // Starts after the header views, since the adapter also counts them. It reads from the
        // adapter, so rows scrolled off screen are listed too.
        for (int position = list.getHeaderViewsCount(); position < list.getAdapter().getCount(); position++) {
            titles.add(((SettingsMenuItem) list.getAdapter().getItem(position)).getTitle());
        }
        return titles;
    }

    /**
     * Taps the settings row with this title and returns the activity the app settles on.
     */
    static Activity clickSetting(Activity settings, int title) {
        tapSetting(settings, title);
        return AppRunner.settle(settings);
    }

    static void tapSetting(Activity settings, int title) {
        ListView list = (ListView) settings.findViewById(R.id.listView);
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            Object item = list.getAdapter().getItem(position);
            // Starts at position 0 with headers included; the instanceof check skips any header
            // item.
            if (item instanceof SettingsMenuItem && ((SettingsMenuItem) item).getTitle().equals(settings.getString(title))) {
                // Passes the on-screen row view for that adapter position, with the position
                // doubling as the item ID.
                list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
                return;
            }
        }
        throw new AssertionError("no settings row " + settings.getString(title));
    }

    static DialogFragment dialog(Activity activity, String tag) {
        // A fragment under that tag that is not a DialogFragment fails the cast with
        // ClassCastException.
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, dialog);
        return dialog;
    }

    static List<EditText> editTexts(DialogFragment dialog) {
        List<EditText> fields = new ArrayList<>();
        // Searches depth-first from the dialog window's decor view, so the list follows the layout
        // order of the fields.
        collect(dialog.getDialog().getWindow().getDecorView(), fields);
        return fields;
    }

    private static void collect(View view, List<EditText> fields) {
        if (view instanceof EditText) {
            fields.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            // Walks each child of a ViewGroup in index order; views that are neither EditText nor
            // ViewGroup are skipped.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), fields);
            }
        }
    }

    /**
     * Opens the profile from the settings list, types name, phone (after the "+" the field keeps;
     * null leaves it untouched) and e-mail and presses OK.
     */
    static List<EditText> editProfile(Activity settings, String name, String phone, String mail) {
        clickSetting(settings, R.string.yourProfile);
        DialogFragment profile = dialog(settings, "UserInfoDialogFragment");
        List<EditText> fields = editTexts(profile);
        // Indices 0, 1 and 2 are name, phone and e-mail in the profile dialog's layout.
        fields.get(0).setText(name);
        if (phone != null) {
            fields.get(1).setText("+" + phone);
        }
        // An empty mail clears the field rather than leaving its old value.
        fields.get(2).setText(mail);
        ((AlertDialog) profile.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return fields;
    }

    private static void askForCode(Activity settings) {
        DialogFragment ask = dialog(settings, "AskToConfirmDialogFragment");
        ((AlertDialog) ask.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.settle(settings);
    }

    private static void enterCode(Activity settings, String code) {
        // No button is pressed: setting the text alone leads the dialog to check the code, and
        // settling waits for the server's answer.
        editTexts(dialog(settings, "CheckSMSDialogFragment")).get(0).setText(code);
        AppRunner.settle(settings);
    }
}
