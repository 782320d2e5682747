package com.jalrafen.coffee_automatization;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalrafen.Finals;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a phone would: points it at the replacement server, starts the launcher
 * activity from the manifest and follows every activity it starts, letting the main looper run
 * while the app talks to the server.
 */
public final class AppRunner {

    private static final List<String> LET_GO = Arrays.asList("SharedPreferences", "SQLiteDatabase",
            "VolleyRequestQueue", "StaticData", "List", "OrdersHistoryDataBase", "NewsDatabase",
            "ModifiersChoiceDataBase");

    /** The controller of each activity started since the last fresh install. */
    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new HashMap<>();

    private AppRunner() {
    }

    /**
     * Points the app at the shared replacement server. Must run before anything loads Constants.
     */
    public static ShopServer server() {
        ShopServer server = ShopServer.shared();
        Finals.BASE_URL = server.url();
        return server;
    }

    /**
     * Makes the app look freshly installed to the next test: Robolectric gives each test new
     * files, but the app keeps some of them open in static fields, and the shared server keeps its
     * clients. Both are let go here.
     */
    public static void freshInstall() {
        CONTROLLERS.clear();
        server().shop().reset();
        for (String name : new String[]{"cache.AppConfigData", "cache.CompanyData", "cache.UserData",
                "cache.UserData$DeliveryData", "cache.LoadedData", "cache.ModulesData", "cache.OrderData",
                "cache.GiftsData", "cache.PushesData", "cache.PromoData", "cache.ProxyData",
                "cache.PaymentTypesData", "cache.ActivitiesCommunicationData",
                "database.OrdersHistoryDataBase", "database.NewsDatabase", "database.ModifiersChoiceDataBase", "model.StaticData",
                "network.VolleyRequestQueue", "network.request.RegisterRequest",
                "network.request.OrderPostRequest", "fragment.OrderFragment", "fragment.MenuPageFragment",
                "notification.NotificationReceiver"}) {
            try {
                for (Field field : Class.forName("com.jalrafen.coffee_automatization." + name).getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
                        continue;
                    }
                    field.setAccessible(true);
                    if (Map.class.isAssignableFrom(field.getType()) && field.get(null) != null) {
                        ((Map<?, ?>) field.get(null)).clear();
                    } else if (LET_GO.contains(field.getType().getSimpleName()) || field.getName().equals("CLIENT_ID_VALUE")) {
                        field.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Starts the manifest's launcher activity and returns the activity the app settles on.
     */
    public static Activity launch() {
        server();
        // A phone has an Android id; Robolectric's settings start without one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5a1e7c0ffee04d2b");
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(launcher);
    }

    /**
     * Starts the activity the intent names and follows what it starts until the app is quiet.
     */
    public static Activity start(Intent intent) {
        Activity current = create(intent);
        return settle(current);
    }

    /**
     * Lets the app work until nothing new happens for a while, creating each activity it starts.
     * Returns the newest activity that is still running.
     */
    public static Activity settle(Activity current) {
        long deadline = System.currentTimeMillis() + 30000;
        int quiet = 0;
        while (quiet < 15 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                current = create(next);
                quiet = 0;
                continue;
            }
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet++;
            } else {
                quiet = 0;
            }
            sleep(60);
        }
        return current;
    }

    private static Activity create(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            CONTROLLERS.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Recreates a started activity as the system does on a configuration change, saved state
     * and fragments included, and returns the new one.
     */
    public static Activity recreate(Activity activity) {
        ActivityController<? extends Activity> controller = CONTROLLERS.remove(activity);
        Activity recreated = controller.recreate().get();
        CONTROLLERS.put(recreated, controller);
        idle();
        return recreated;
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Idles the main looper in short sleeps until the app has been quiet for a while.
     */
    public static void idle() {
        for (int quiet = 0; quiet < 10; ) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(50);
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
    }

    /**
     * The texts of every shown TextView (buttons included) in the activity's window.
     */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * Draws the activity's window into a PNG file.
     */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Picks a section from the activity's navigation drawer and lets the app settle.
     */
    public static Activity openSection(Activity activity, int navigationViewId, int itemId) {
        ((android.support.design.widget.NavigationView) activity.findViewById(navigationViewId))
                .getMenu().performIdentifierAction(itemId, 0);
        return settle(activity);
    }

    /**
     * The texts of every shown TextView under a view, e.g. a dialog's window.
     */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    /**
     * Hands the result a finished activity set to the activity that started it for a result, as
     * Android does, and lets the caller work until quiet.
     */
    public static Activity deliverResult(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        return settle(caller);
    }

    /**
     * The shown row of a RecyclerView in the activity's window (a menu category or product) that
     * shows the text, or null.
     */
    public static View recyclerRow(Activity activity, String text) {
        return recyclerRow(activity.getWindow().getDecorView(), text);
    }

    private static View recyclerRow(View view, String text) {
        if (!view.isShown() || !(view instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            View row = view instanceof RecyclerView ? (child.isShown() && shows(child, text) ? child : null)
                    : recyclerRow(child, text);
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    /**
     * Taps the row of a list (a ListView, also one in a dialog) that shows the text, as a finger
     * would, whether or not the row is scrolled into view.
     */
    public static void clickItem(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (shows(row, text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("No row shows " + text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The first shown TextView under the view with exactly this text, or null.
     */
    public static View find(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Clicks the view, or the nearest clickable view around it.
     */
    public static void click(View view) {
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
