package com.jalrafen.coffee_automatization;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.jalrafen.coffee_automatization.activity.MenuActivity;
import com.jalrafen.coffee_automatization.activity.OrderActivity;
import com.jalrafen.coffee_automatization.activity.SendGiftActivity;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.fragment.dialog.ShareDialogFragment;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.SettingsMenuItem;
import com.jalrafen.coffee_automatization.model.StaticData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing and gifts: inviting friends, gifts paid with points, sending a gift to a friend.
 */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {

    @Before
    public void setUp() {
        AppRunner.freshInstall();
    }

    @Test
    public void inviteFromSettingsSendsTheClientsTextAndLinkThroughTheChosenApp() throws Exception {
        // Only one sharing app is registered, so the picker below has exactly one row.
        installSharingApp("com.whatsapp", "WhatsApp");
        Activity main = AppRunner.launch();

        openSettings(main);
        clickSetting(main, main.getString(R.string.share));
        DialogFragment share = (DialogFragment) ((AppCompatActivity) main).getSupportFragmentManager()
                .findFragmentByTag(ShareDialogFragment.TAG);
        assertNotNull(share);
        // The dialog downloads the invitation's picture while the user reads it.
        File saved = new File(main.getDir("share_pic", 0), "share_pic.jpg");
        // Polls up to 100 times, sleeping 50 ms and advancing the main looper by 100 ms each time.
        // If the file never appears it goes on, and the byte comparison then fails.
        for (int i = 0; i < 100 && !saved.exists(); i++) {
            AppRunner.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        ((AlertDialog) share.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        AlertDialog apps = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = apps.getListView();
        assertEquals(1, list.getAdapter().getCount());
        // getView builds a row view for the click, since the dialog's list is not laid out here.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        JSONObject invitation = new JSONObject(CompanyData.getShareInfo(main));
        assertEquals("com.whatsapp", sent.getComponent().getPackageName());
        // Expected text: the share text, a space, the URL of entry 5 in urls, a newline, the
        // promo-code label and CP1000.
        assertEquals(invitation.getString("text") + " " + invitation.getJSONArray("urls").getJSONObject(5).getString("url")
                        + "\n" + main.getString(R.string.share_promocode) + " CP1000",
                sent.getStringExtra(Intent.EXTRA_TEXT));
        Uri picture = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture goes out as a content URI of the app's own provider, not as a file path.
        assertEquals("com.jalrafen.naruto", picture.getAuthority());
        // Left open: closing a descriptor fails on this JDK without --add-opens java.base/java.io.
        InputStream in = main.getContentResolver().openInputStream(picture);
        assertArrayEquals(Files.readAllBytes(saved.toPath()), readAll(in));
        // A non-empty file means the byte comparison above did not pass on two empty arrays.
        assertTrue(saved.length() > 0);
    }

    @Test
    public void theSharedPictureProviderServesNoOtherFile() throws Exception {
        File other = new File(RuntimeEnvironment.getApplication().getFilesDir(), "private.txt");
        Files.write(other.toPath(), new byte[]{1});
        // The URI's path is the absolute path of a private file, which the provider must refuse to
        // open.
        Uri uri = Uri.parse("content://com.jalrafen.naruto" + other.getPath());
        try {
            RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri);
            // Reached only if the provider opened the file.
            fail();
        } catch (FileNotFoundException e) {
            // Refused by the provider itself, not for want of one.
            assertEquals(uri.toString(), e.getMessage());
        }
    }

    @Test
    public void inviteThroughFacebookOpensFacebooksShareDialog() throws Exception {
        installSharingApp("com.facebook.katana", "Facebook");
        // Granted for the Facebook share path, which goes through the Facebook SDK.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        Activity main = AppRunner.launch();

        openSettings(main);
        clickSetting(main, main.getString(R.string.share));
        DialogFragment share = (DialogFragment) ((AppCompatActivity) main).getSupportFragmentManager()
                .findFragmentByTag(ShareDialogFragment.TAG);
        ((AlertDialog) share.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Choosing Facebook starts the Facebook SDK's FacebookActivity instead of the registered
        // package.
        assertEquals(FacebookActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void giftsArePaidWithPointsWhileThePointsLast() throws Exception {
        Activity main = AppRunner.launch();
        // The server gives the client 60 points, which the basket then shows.
        AppRunner.server().shop().setPoints(UserData.getClientID(main), 60);

        main.findViewById(R.id.floating_action_button).performClick();
        OrderActivity basket = (OrderActivity) AppRunner.settle(main);
        // Reads the basket's points view directly; the field is visible to this test class.
        assertEquals("60", basket.pointsTextView.getText().toString());
        basket.pointsLayout.performClick();
        Activity gifts = AppRunner.settle(basket);
        assertTrue(gifts instanceof MenuActivity);
        // The gifts menu opened from the basket must not show the start-up news fragment.
        assertNull("no start-up news over the gifts", ((MenuActivity) gifts).getSupportFragmentManager().findFragmentById(R.id.news_container));
        List<String> texts = AppRunner.visibleTexts(gifts);
        assertTrue(texts.contains(gifts.getString(R.string.bonusesAvailable) + " 60"));
        assertTrue(texts.contains("Cappuccino for points"));

        clickPrice(gifts, "Cappuccino for points");
        // The balance drops from 60 to 10, so the cappuccino cost 50 points.
        assertTrue(AppRunner.visibleTexts(gifts).contains(gifts.getString(R.string.bonusesAvailable) + " 10"));
        // The croissant costs more than the 10 points left, so it is not added.
        clickPrice(gifts, "Croissant for points");

        List<CurrentOrderItem> chosen = StaticData.getInstance().getOrder().getGifts();
        assertEquals(1, chosen.size());
        // The only gift in the order is item 901, the cappuccino.
        assertEquals("901", chosen.get(0).getItemID());
        assertTrue(AppRunner.visibleTexts(gifts).contains(gifts.getString(R.string.pointsTooSmall)));
    }

    @Test
    public void aGiftForAFriendIsPaidByCardAndItsLinkPassedOn() throws Exception {
        Activity main = AppRunner.launch();
        bindCard(main);
        // Sets the shop up to take card payments for this test; the refusal test below leaves this
        // call out.
        stubserver.PaidPurchases.cardPayments(AppRunner.server().shop());

        openSettings(main);
        clickSetting(main, main.getString(R.string.send_gift));
        Activity gifts = AppRunner.settle(main);
        assertTrue(gifts instanceof SendGiftActivity);
        ListView list = (ListView) gifts.findViewById(R.id.choose_list);
        // The gift list holds four string items, and the croissant is at index 2.
        assertEquals(4, list.getAdapter().getCount());
        int croissant = 2;
        assertTrue(((String) list.getAdapter().getItem(croissant)).startsWith("Croissant"));
        list.performItemClick(list.getAdapter().getView(croissant, null, list), croissant, croissant);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.gift_recipient_name)).setText("Anna");
        ((EditText) dialog.findViewById(R.id.gift_recipient_phone)).setText("+7 999 123-45-67");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.idle();

        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The gift link leaves through a system chooser that wraps the send intent carrying the
        // text.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The text names the item with its count and holds the gift's share path.
        assertTrue(text, text.contains("Croissant x1") && text.contains("/share/gift/G1"));
    }

    @Test
    public void aGiftTheBankRefusesIsNotSent() throws Exception {
        // Without the shop's card-payment setup, the card payment is refused.
        Activity main = AppRunner.launch();
        bindCard(main);

        openSettings(main);
        clickSetting(main, main.getString(R.string.send_gift));
        Activity gifts = AppRunner.settle(main);
        ListView list = (ListView) gifts.findViewById(R.id.choose_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.gift_recipient_phone)).setText("+7 999 123-45-67");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.idle();

        // A refused payment starts no activity, so nothing is shared, and a toast explains why.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("The card payment did not go through", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A card as the bank's library keeps it once bound (binding itself cannot be done here).
     */
    private static void bindCard(Activity activity) {
        // A single card with a masked number, a binding ID and client 1000, the fresh install's
        // client. commit writes synchronously, so the app can read the card at once.
        activity.getSharedPreferences("alfabank_cards.emp", 0).edit().putString("cards",
                "[{\"pan\":\"411111**1111\",\"card_type\":\"VISA\",\"binding_id\":\"b-1\",\"client_id\":\"1000\"}]").commit();
    }

    private static void clickPrice(Activity activity, String title) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.fragment_page_list);
        // Only rows currently laid out in the RecyclerView are searched.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView rowTitle = (TextView) row.findViewById(R.id.product_title);
            if (rowTitle != null && title.equals(rowTitle.getText().toString())) {
                // Taps that row's price button and idles so the points update before the next
                // check.
                row.findViewById(R.id.price_button).performClick();
                AppRunner.idle();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Stops at end of stream, where read returns -1; with a non-empty buffer, read never
        // returns 0 before the end.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void installSharingApp(String packageName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Share";
        info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        // A non-localized label lets the picker show the name without loading the fake package's
        // resources.
        info.nonLocalizedLabel = label;
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, info);
    }

    static void openSettings(Activity main) {
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        AppRunner.idle();
    }

    static void clickSetting(Activity main, String title) {
        ListView list = (ListView) main.findViewById(R.id.listView);
        // Positions include header views; the instanceof check skips any header item.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof SettingsMenuItem && title.equals(((SettingsMenuItem) item).getTitle())) {
                // Builds a fresh row view for the click and uses the position as the item ID.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                AppRunner.idle();
                return;
            }
        }
        throw new AssertionError("no setting " + title);
    }
}
