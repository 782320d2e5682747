/*
 * Runs app startup on a splash screen. It sets up crash reporting, analytics and the push service,
 * and turns launch extras from a push into the extras it forwards. provideRequests picks the next
 * step from cached state: the demo login screen, an app-config request, a company (proxy) request,
 * or device registration. Registration calls back userRegistered, which sends the company,
 * modules, venues and menu requests side by side. Each of their callbacks sets a shared flag and
 * calls checkState, which opens the next screen once all four are done or any has failed; isReady
 * keeps that to a single launch per round.
 */
package com.jalrafen.coffee_automatization.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.parse.ParsePush;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.ApplicationClass;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.GiftsData;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.OrderData;
import com.jalrafen.coffee_automatization.cache.ProxyData;
import com.jalrafen.coffee_automatization.cache.PushesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.RegisterCallback;
import com.jalrafen.coffee_automatization.database.ModifiersChoiceDataBase;
import com.jalrafen.coffee_automatization.database.NewsDatabase;
import com.jalrafen.coffee_automatization.database.OrdersHistoryDataBase;
import com.jalrafen.coffee_automatization.geofence.Geofences;
import com.jalrafen.coffee_automatization.model.DeliveryType;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.model.Menu;
import com.jalrafen.coffee_automatization.model.News;
import com.jalrafen.coffee_automatization.model.OrderHistory;
import com.jalrafen.coffee_automatization.model.OrderHistoryItem;
import com.jalrafen.coffee_automatization.model.OrderHistoryModifier;
import com.jalrafen.coffee_automatization.model.Proxy;
import com.jalrafen.coffee_automatization.model.SingleModifier;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.AboutCompanyRequest;
import com.jalrafen.coffee_automatization.network.request.AppConfigRequest;
import com.jalrafen.coffee_automatization.network.request.ClientEmailRequest;
import com.jalrafen.coffee_automatization.network.request.GiftsRequest;
import com.jalrafen.coffee_automatization.network.request.MenuCascadeRequest;
import com.jalrafen.coffee_automatization.network.request.MenuRequest;
import com.jalrafen.coffee_automatization.network.request.ModulesRequest;
import com.jalrafen.coffee_automatization.network.request.PaymentTypesRequest;
import com.jalrafen.coffee_automatization.network.request.PromoRequest;
import com.jalrafen.coffee_automatization.network.request.ProxyRequest;
import com.jalrafen.coffee_automatization.network.request.RegisterDeviceRequest;
import com.jalrafen.coffee_automatization.network.request.RegisterRequest;
import com.jalrafen.coffee_automatization.network.request.VenuesRequest;
import com.jalrafen.coffee_automatization.network.request.WalletBalanceRequest;
import com.jalrafen.coffee_automatization.notification.NotificationReceiver;
import com.jalrafen.coffee_automatization.service.MyFirebaseMessagingService;
import com.jalrafen.coffee_automatization.util.Helper;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passed as the RegisterCallback of RegisterRequest, so a finished registration arrives in
 * userRegistered.
 */
public class SplashActivity extends BaseAppCompatActivity implements RegisterCallback {

    /**
     * Request code handed to the Play services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Guards the hand-off to the next screen. checkState only proceeds while it is false and then
     * sets it. proxyRequest sets it when sending the user to ProxyActivity. provideRequests clears
     * it before each new round of loading.
     */
    private boolean isReady = false;

    /**
     * Set in onStart; every app_started timing event reports the milliseconds elapsed since then.
     */
    private long startTime;

    private Context mContext;

    private VolleyRequestQueue queue;

    /**
     * Completion flags for the startup requests. checkState waits for all four, or for
     * errorInMenuShopsInfoLoading, which any failure among those requests sets so that a failure
     * also lets checkState go on.
     */
    public boolean menuLoaded;
    public boolean shopsLoaded;
    public boolean modulesLoaded;
    public boolean deliveryTypesLoaded;
    public boolean errorInMenuShopsInfoLoading;

    /**
     * Push fields copied from the launch intent in onCreate and forwarded to the next screen by
     * startingMainActivity.
     */
    private String head;
    private String body;
    private String extraData;
    private int pushType;
    private String analyticsID;

    /**
     * Connection-error dialog built by errorMessage. Only the latest one is held, so onPause and
     * onStop dismiss only that one.
     */
    private AlertDialog dialog;

    @Override
    protected void onResume() {
        super.onResume();
        // The fixed string is tested against these fragments, so whether Facebook app activation
        // is logged depends on that text alone.
        if ("naruto".contains("redcup") || "naruto".contains("sushitake") || "naruto".contains("rockypizza")) {

            AppEventsLogger.activateApp(this);
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // Reset on each start, so the timing measures from the latest visit to this screen.
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onNewIntent(Intent intent){
        // Replaces the stored intent so later getIntent calls, such as the link data passed to the
        // Branch session in checkState, see the newest launch.
        setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Must run before the from_push extras are read below, because it rewrites the extras of
        // an outside push into exactly that form.
        checkIsFromNotification();
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        mContext = this;
        queue = VolleyRequestQueue.getInstance(mContext);

        // The device is registered again only when both a push token and a client id are already
        // stored.
        if (!TextUtils.isEmpty(UserData.getGcmToken(mContext)) && !TextUtils.isEmpty(UserData.getClientID(mContext))) {

            queue.add(new RegisterDeviceRequest(getApplicationContext()));
        }

        // Start each launch with these flags cleared, so the checkState call at the top of
        // provideRequests cannot proceed on values from before.
        menuLoaded = false;
        shopsLoaded = false;
        deliveryTypesLoaded = false;
        errorInMenuShopsInfoLoading = false;

        Fabric.with(this, new Crashlytics());

        Helper.logError("from_push: " + getIntent().getBooleanExtra("from_push", false));
        // Push data is picked up only when the intent is marked from_push; a missing push type is
        // read as -1.
        if (getIntent().getBooleanExtra("from_push", false)) {
            Helper.logError("push_head: " + getIntent().getStringExtra("push_head"));
            Helper.logError("push_body: " + getIntent().getStringExtra("push_body"));
            Helper.logError("push_type: " + getIntent().getIntExtra("push_type", -1));
            Helper.logError("analytics_id: " + getIntent().getStringExtra("analytics_id"));
            Helper.logError("extra_data: " + getIntent().getStringExtra("extra_data"));

            head = getIntent().getStringExtra("push_head");
            body = getIntent().getStringExtra("push_body");
            pushType = getIntent().getIntExtra("push_type", -1);
            analyticsID = getIntent().getStringExtra("analytics_id");
            // extra_data is kept only for the three types named here. For other types, news
            // included, extraData stays null and startingMainActivity then forwards neither it nor
            // the push type.
            if (pushType == NotificationReceiver.TYPE_ORDER_PUSH || pushType == NotificationReceiver.TYPE_JUST_PUSH || pushType == NotificationReceiver.TYPE_REVIEW_PUSH) {

                extraData = getIntent().getStringExtra("extra_data");
            }
        }

        AnalyticsTracker.sendScreen(mContext, R.string.splashScreen);
        AnalyticsTracker.sendDimension(mContext, R.string.splashScreen, UserData.getClientID(mContext), UserData.getUserPhone(mContext), UserData.getUserName(mContext), UserData.getUserMail(mContext));
        AnalyticsTracker.sendEvent(mContext, R.string.startScreen, "app_started", "" + UserData.getClientID(mContext));

        // Every launch starts with a zero gift balance and a cleared order error flag.
        GiftsData.setGiftsCurrentBalance(mContext, 0);
        OrderData.setErrorFlag(mContext, false);

        // reset the stored timestamp of every delivery type
        if (CompanyData.getDeliveryTypes(mContext) != null) {
            for (DeliveryType type : CompanyData.getDeliveryTypes(mContext)) {
                UserData.setTimestamp(mContext, type.getId(), 0L);
            }
        }
        // The Firebase messaging service is started only when Play services report success.
        if(checkPlayServices()){

            Intent intent = new Intent(this, MyFirebaseMessagingService.class);
            startService(intent);
        }
        provideRequests();
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. For a failure the user can resolve, Google's
     * error dialog is shown with PLAY_SERVICES_RESOLUTION_REQUEST. For any other failure the
     * activity finishes.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        boolean result = true;
        if (resultCode != ConnectionResult.SUCCESS) {
            result = false;
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {

                finish();
            }

        }
        return result;
    }

    /**
     * Chooses the next startup step from cached state and may call itself again once the app
     * config or company list is in. Example: on a first run with has_cities and has_companies both
     * false, the config handler stores them and calls provideRequests again. The config now counts
     * as loaded and the cities check fails, so RegisterRequest is sent.
     */
    private void provideRequests() {

        // Runs before the reset below, so if the flags already show a finished load it can still
        // open the next screen using the current isReady value.
        checkState();

        // Drops requests still queued with this activity as their tag, so a rerun does not get
        // answers from an earlier round.
        queue.cancelAll(this);

        isReady = false;
        // Runs synchronously on every pass, but does work only while the indexing flag is unset.
        indexAllProductsInOrder();

        // When the fixed string contains "demo", a user who is not logged in and has no selected
        // company is sent to LoginActivity, and loading stops here.
        if ("naruto".contains("demo") && !ProxyData.getLogin(mContext) && ProxyData.getSelectedCompany(mContext).equals("")) {

            Intent i = new Intent(mContext, LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
            AnalyticsTracker.sendTime(mContext, R.string.startScreen, System.currentTimeMillis() - startTime, "app_started", UserData.getClientID(mContext));
            overridePendingTransition(R.anim.left, R.anim.stay);
        } else if (!AppConfigData.getAppConfigLoaded(mContext)) {
            // Without a loaded app config nothing else is decided. Only the config request is
            // sent, and its handler picks the next step.
            Request<JSONObject> request = new AppConfigRequest(
                    mContext,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            // optBoolean reads a missing key as false.
                            boolean needToLoadProxy = response.optBoolean("has_companies");
                            boolean needToChooseCity = response.optBoolean("has_cities");

                            AppConfigData.setHaveCities(mContext, response.optBoolean("has_cities"));
                            AppConfigData.setHaveCompanies(mContext, response.optBoolean("has_companies"));

                            // Marked loaded before a route is chosen, so any later provideRequests
                            // call skips this branch.
                            AppConfigData.setAppConfigLoaded(mContext, true);

                            // The push keys are stored together with the push service id. Firebase
                            // is initialized right away only when that id is FIREBASE.
                            AppConfigData.Keys.setKeys(mContext, response.optJSONObject("keys"), response.optInt("remote_push_service"));
                            AppConfigData.setRemotePushService(mContext, response.optInt("remote_push_service"));

                            if (AppConfigData.getRemotePushService(mContext) == AppConfigData.REMOTEPUSHSERVICE.FIREBASE) {
                                ApplicationClass.initializeFirebase(getApplicationContext());
                            }

                            // After a successful config load, the next completed load counts as a
                            // first run, which checkState uses to preselect a venue.
                            UserData.setFirstRunLoadingFlag(mContext, true);

                            // City choice takes precedence over company loading: the user goes to
                            // CityChooseActivity and this activity finishes.
                            if (needToChooseCity || "naruto".contains("hey")) {

                                Intent i = new Intent(mContext, CityChooseActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                finish();
                                overridePendingTransition(R.anim.left, R.anim.stay);

                            } else if (needToLoadProxy) {

                                proxyRequest();

                            } else {

                                // With neither cities nor companies, rerun with the config now
                                // cached, which leads to registration.
                                provideRequests();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            // A failed config request offers retry or exit through errorMessage.
                            errorMessage();
                        }
                    }
            );
            // Tagged so that cancelAll in provideRequests can drop it.
            request.setTag(this);
            queue.add(request);
        } else if (AppConfigData.getHaveCities(mContext) && !ProxyData.getProxyLoaded(mContext) && AppConfigData.getHaveCompanies(mContext)) { // check for city

            // Cities and companies both apply but the company list is not cached yet, so it is
            // fetched first. proxyRequest then either comes back here or leaves for ProxyActivity.
            proxyRequest();
        } else {

            // Everything needed beforehand is cached. Registration answers through userRegistered.
            queue.add(new RegisterRequest(mContext, this));
        }
    }

    /**
     * Called when registration finishes. It fires the four requests checkState waits for, plus
     * others whose results do not affect the flags.
     */
    @Override
    public void userRegistered() {

        // Clears the stored login flag after each registration.
        ProxyData.setLogin(mContext, false);

        // A menu already cached counts as loaded, so checkState need not wait for the new menu. A
        // menu failure still sets the error flag.
        if (LoadedData.getMenu(mContext) != null) {

            menuLoaded = true;
        }

        aboutCompanyRequest();

        modulesRequest();

        venuesRequest();

        menuRequest();

        // This AppConfigRequest, like the gift, payment-type and client-email requests below, gets
        // no listener here and does not touch the flags.
        queue.add(new AppConfigRequest(mContext));

        queue.add(new GiftsRequest(mContext));

        queue.add(new PaymentTypesRequest(mContext));

        // The client email is sent only while the stored sent flag is false.
        if(!UserData.getDataSend(mContext)) {

            queue.add(new ClientEmailRequest(mContext));
        }
    }

    /**
     * Final hand-off. It updates news show counts in a background task, picks the next screen,
     * forwards any push data and finishes the splash.
     */
    private void startingMainActivity() {

        new UpdateNewsShowTimesAsyncTask().execute();

        Intent i;

        // The user must choose a venue at startup only when the company asks for it and the user
        // has not saved an earlier choice.
        if(CompanyData.getPickUpVenueAtStartup(mContext) && !UserData.getSaveVenueChoose(mContext)){

            i = new Intent(mContext, ChooseVenueActivity.class);
        } else {

            i = new Intent(mContext, MainActivity.class);
        }

        // A push is forwarded only when both head and body are non-empty. Its extra data and push
        // type go along only when extraData is set, and the opening is logged as push_opened with
        // the body and analytics id.
        if (!TextUtils.isEmpty(head) && !TextUtils.isEmpty(body)) {
            i.putExtra("push_head", head);
            i.putExtra("push_body", body);
            if (extraData != null) {
                i.putExtra("extra_data", extraData);
                i.putExtra("push_type", pushType);
            }
            AnalyticsTracker.sendEvent(mContext, R.string.pushScreen, "push_opened", body + "|" + analyticsID);
        }

        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
        finish();
        // Timing is sent after finish(), measured from onStart.
        AnalyticsTracker.sendTime(mContext, R.string.startScreen, System.currentTimeMillis() - startTime, "app_started", UserData.getClientID(mContext));
        overridePendingTransition(R.anim.left, R.anim.stay);

    }

    /**
     * Shows the cannot-connect dialog unless the activity is finishing. Try again resets the load
     * flags and reruns provideRequests; Exit finishes the activity. Showing the dialog and each
     * button press are logged.
     */
    private void errorMessage() {

        // mContext is this activity, set in onCreate, so the cast is to the activity itself.
        if (mContext != null) {
            if (!((Activity) mContext).isFinishing()) {
                dialog = new AlertDialog.Builder(mContext).create();
                dialog.setCancelable(true);
                dialog.setMessage(getString(R.string.appCannotConnect));
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.tryAgain),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                AnalyticsTracker.sendEvent(mContext, R.string.splashScreen, "popup_try_again_click", "" + UserData.getClientID(mContext));
                                // Cleared before the rerun, so the checkState call inside
                                // provideRequests does not proceed on the failed round.
                                menuLoaded = false;
                                shopsLoaded = false;
                                deliveryTypesLoaded = false;
                                errorInMenuShopsInfoLoading = false;
                                provideRequests();
                            }
                        });

                dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.exit),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                AnalyticsTracker.sendEvent(mContext, R.string.splashScreen, "popup_exit_click", "" + UserData.getClientID(mContext));
                                SplashActivity.this.finish();
                            }
                        });
                dialog.show();
                AnalyticsTracker.sendEvent(mContext, R.string.splashScreen, "popup_show", "" + UserData.getClientID(mContext));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the held dialog when the activity leaves the foreground; onStop repeats the
        // same step.
        if (dialog != null) {

            dialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (dialog != null) {

            dialog.dismiss();
        }
    }

    /**
     * Gate for leaving the splash. It proceeds when all four loads are done, or when any of them
     * failed, and only while isReady is false. It is synchronized on the activity so two callbacks
     * cannot both pass that check. It then starts the Branch session, registers geofences for the
     * cached venues and opens the next screen.
     */
    private synchronized void checkState() {

        if (((menuLoaded && shopsLoaded && deliveryTypesLoaded && modulesLoaded) || errorInMenuShopsInfoLoading) && !isReady) {

            Branch branch = Branch.getInstance(mContext, AppConfigData.Keys.getBranchKey(mContext));
            // The Branch session gets the launch intent's link data. The referring params are
            // stored only when no error came back.
            branch.initSession(new Branch.BranchReferralInitListener() {
                @Override
                public void onInitFinished(JSONObject referringParams, BranchError error) {
                    if (error == null) {

                        UserData.setBranchInfo(SplashActivity.this, referringParams.toString());
                    }
                }
            }, getIntent().getData(), this);

            // Set before any navigation, so later callbacks of this round return without starting
            // a second screen.
            isReady = true;
            // The venues and the geo-push module (5) are loaded now.
            Geofences.register(mContext, LoadedData.getVenues(mContext));

            // The flag was set when the app config was loaded. It is cleared here, so only the
            // first completed load after that preselects a venue.
            boolean firstTime = UserData.getFirstRunLoadingFlag(mContext);
            if (!firstTime) {

                Helper.logError("splash_android", "splash_android not first time");
                startingMainActivity();
            } else {

                Helper.logError("splash_android", "splash_android first time");
                UserData.setFirstRunLoadingFlag(mContext, false);
                Helper.logError("splash_android", "set first run flag false");

                List<Venue> venues = LoadedData.getVenues(mContext);
                // Example: with venues [A, B] and no pick at startup, A's id becomes the shop id.
                // A's title also becomes the venue title unless the fixed string contains the
                // fragment below.
                if (venues != null && !venues.isEmpty() && !CompanyData.getPickUpVenueAtStartup(mContext)) {

                    if(!"naruto".contains("noonoodles")) {

                        UserData.setVenueTitle(mContext, venues.get(0).getTitle());
                    }
                    UserData.setShopId(mContext, venues.get(0).getId());
                }

                startingMainActivity();
            }
        }
    }

    /**
     * Skips transition animations on devices whose manufacturer name contains "asus" in any letter
     * case. Every transition call in this class goes through here.
     */
    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        if (!Build.MANUFACTURER.toLowerCase().contains("asus")) {
            super.overridePendingTransition(enterAnim, exitAnim);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Logged after the default handling, which finishes the activity.
        AnalyticsTracker.sendEvent(mContext, R.string.splashScreen, "back_pressed", "");
    }

    /**
     * Replays the stored order history once per install. For each ordered product it resolves the
     * group and single modifiers against the cached menu and records them as that product's
     * choice. With no cached menu the flag is still set, so this method will not index while the
     * flag stays set.
     */
    private void indexAllProductsInOrder() {

        if (!UserData.getIndexingFlag(mContext)) {

            Menu menu = LoadedData.getMenu(mContext);
            if (menu == null) {
                UserData.setIndexingFlag(mContext, true);
                return;
            }

            List<OrderHistory> myHistory = OrdersHistoryDataBase.readHistoryFromDataBase(mContext);

            // Example: two orders with three and one products give four addChoiceDataBase calls,
            // each with that product's id.
            for (int i = 0; i < myHistory.size(); i++) {

                OrderHistory oneHistoryOrder = myHistory.get(i);
                List<OrderHistoryItem> productsInOrder = oneHistoryOrder.getItems();
                for (int j = 0; j < productsInOrder.size(); j++) {

                    List<OrderHistoryModifier> groupModifiers = productsInOrder.get(j).getGroupModifiers();
                    List<OrderHistoryModifier> singleModifiers = productsInOrder.get(j).getSingleModifiers();

                    List<GroupModifier> groupModifierList = new ArrayList<>();
                    List<SingleModifier> singleModifierList = new ArrayList<>();

                    // A null modifier list is treated as empty, so the product is still recorded,
                    // with empty lists.
                    if (groupModifiers != null) {

                        for (int k = 0; k < groupModifiers.size(); k++) {
                            GroupModifier groupModifier = groupModifiers.get(k).getGroupModifier(mContext, productsInOrder.get(j).getId(), menu.getMenu());

                            groupModifierList.add(groupModifier);
                        }
                    }

                    if (singleModifiers != null) {

                        for (int k = 0; k < singleModifiers.size(); k++) {
                            SingleModifier singleModifier = singleModifiers.get(k).getSingleModifier(mContext, productsInOrder.get(j).getId(), menu.getMenu());

                            singleModifierList.add(singleModifier);
                        }
                    }

                    ModifiersChoiceDataBase.addChoiceDataBase(productsInOrder.get(j).getId(), groupModifierList, singleModifierList, mContext);

                }
            }

            UserData.setIndexingFlag(mContext, true);
        }
    }

    /**
     * Loads company settings into CompanyData and PushesData. Success sets deliveryTypesLoaded,
     * since delivery types come in this response; failure sets the error flag. Either way it calls
     * checkState.
     */
    private void aboutCompanyRequest() {
        Request<JSONObject> request = new AboutCompanyRequest(
                mContext,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Helper.logError("splash_android", "about_company_success " + response.toString());

                        String description = response.optString("description");
                        String appName = response.optString("app_name");
                        String phone = response.optString("phone");
                        String site = response.optString("site");

                        // The currency display pattern is the android-specific field of the
                        // currency object.
                        CompanyData.setCurrency(mContext, response.optJSONObject("currency").optString("pattern_android"));

                        Boolean promoCodeActive = response.optBoolean("promo_code_active", false);

                        // pick_venue_at_startup decides, in checkState and startingMainActivity,
                        // whether the user chooses a venue or one is preselected.
                        CompanyData.setPickUpVenueAtStartup(mContext, response.optBoolean("pick_venue_at_startup", false));
                        CompanyData.setPromoCodeActive(mContext, promoCodeActive);
                        CompanyData.setBackEnd(mContext, response.optInt("back_end", 0));

                        Boolean invitationFlag = response.optJSONObject("share_invitation").optBoolean("enabled");
                        CompanyData.setShareInvitationFlag(mContext, invitationFlag);

                        Boolean giftsFlag = response.optJSONObject("share_gift").optBoolean("enabled");
                        CompanyData.setShareGiftFlag(mContext, giftsFlag);

                        Boolean walletFlag = response.optJSONObject("wallet").optBoolean("enabled");
                        // The wallet balance is fetched only when the wallet feature is enabled,
                        // and its result is not waited for.
                        if (walletFlag){
                            VolleyRequestQueue.getInstance(mContext).add(new WalletBalanceRequest(mContext));
                        }
                        CompanyData.setWalletFlag(mContext, walletFlag);

                        JSONObject pushJSON = response.optJSONObject("push_channels");
                        String color = response.optJSONObject("colors").optString("action");
                        // Drops the first two characters and prepends "#", so "AB123456" becomes
                        // "#123456".
                        color = color.substring(2, color.length());
                        color = "#" + color;
                        Helper.logError("color: " + color);
                        CompanyData.setActionColor(mContext, color);

                        String pushCompany = pushJSON.optString("company");
                        String pushClient = pushJSON.optString("client");


                        String pushVenue = pushJSON.optString("venue");
                        String pushOrder = pushJSON.optString("order");

                        PushesData.setPushCompany(mContext, pushCompany);
                        PushesData.setPushClient(mContext, pushClient);
                        PushesData.setPushVenue(mContext, pushVenue);
                        PushesData.setPushOrder(mContext, pushOrder);

                        // The company topic uses Parse when the stored push service is PARSE and
                        // Firebase otherwise. Subscription errors are printed and ignored, so the
                        // rest of the handler still runs.
                        try {
                            if (!TextUtils.isEmpty(pushCompany)) {

                                if (AppConfigData.getRemotePushService(mContext) == AppConfigData.REMOTEPUSHSERVICE.PARSE) {

                                    ParsePush.subscribeInBackground(pushCompany);
                                } else {
                                    FirebaseMessaging.getInstance().subscribeToTopic(pushCompany);
                                }
                            }

                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        String clientID = UserData.getClientID(mContext);

                        // The client channel is a format pattern filled with the client id; for
                        // example, pattern "client_%s" and id "42" give topic "client_42". It is
                        // skipped for an empty client id.
                        if (!clientID.isEmpty()) {

                            if (AppConfigData.getRemotePushService(mContext) == AppConfigData.REMOTEPUSHSERVICE.PARSE) {
                                ParsePush.subscribeInBackground(String.format(pushClient, clientID));
                            } else {
                                FirebaseMessaging.getInstance().subscribeToTopic(String.format(pushClient, clientID));
                            }
                        }

                        // Cities and emails are copied into string lists in server order.
                        JSONArray citiesJson = response.optJSONArray("cities");
                        List<String> cities = new ArrayList<>();
                        for (int i = 0; i < citiesJson.length(); i++) {

                            cities.add(citiesJson.optString(i));
                        }

                        JSONArray emailsJson = response.optJSONArray("emails");
                        List<String> emails = new ArrayList<>();
                        for (int i = 0; i < emailsJson.length(); i++) {

                            emails.add(emailsJson.optString(i));
                        }

                        // An empty text field does not overwrite the value already stored.
                        if (!TextUtils.isEmpty(description)) {

                            CompanyData.setDescription(mContext, description);
                        }

                        if (!TextUtils.isEmpty(phone)) {

                            CompanyData.setPhone(mContext, phone);
                        }

                        if (!TextUtils.isEmpty(site)) {

                            CompanyData.setSite(mContext, site);
                        }

                        if (!TextUtils.isEmpty(appName)) {

                            CompanyData.setAppName(mContext, appName);
                        }

                        CompanyData.setDeliveryCities(mContext, cities);

                        CompanyData.setEmails(mContext, emails);

                        // Delivery types are stored as the field's string form. onCreate later
                        // reads them back as DeliveryType objects to reset their timestamps.
                        CompanyData.setDeliveryTypes(mContext, response.optString("delivery_types"));

                        deliveryTypesLoaded = true;
                        checkState();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // A null error is logged as an empty string.
                        Helper.logError("splash_android", "about_company_failure " + (error != null ? error.toString() : ""));

                        errorInMenuShopsInfoLoading = true;
                        if(error != null){

                            error.printStackTrace();
                        }
                        checkState();
                    }
                }
        );
        request.setTag(this);
        queue.add(request);

        Helper.logError("splash_android", "about_company_send");
    }

    /**
     * Loads venues. Success caches the list and its size and sets shopsLoaded; failure sets the
     * error flag. Both call checkState.
     */
    private void venuesRequest() {
        // The location stored by the last fix (0, 0 when none): with it the server adds distances.
        Request<List<Venue>> request = new VenuesRequest(
                mContext,
                UserData.getCurrentLatitude(mContext),
                UserData.getCurrentLongitude(mContext),
                new Response.Listener<List<Venue>>() {
                    @Override
                    public void onResponse(List<Venue> venues) {
                        // Serialization here is only for the log. An IOException from it does not
                        // stop the venues from being stored.
                        try {
                            Helper.logError("splash_android", "venues_success " + LoganSquare.serialize(venues, Venue.class).toString());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        LoadedData.setVenues(mContext, venues);
                        LoadedData.setVenuesSize(mContext, venues.size());

                        AnalyticsTracker.sendEvent(mContext, R.string.startScreen, "venues_load_success", "");

                        shopsLoaded = true;
                        checkState();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Helper.logError("splash_android", "venues_failure " + (error != null ? error.toString() : ""));

                        error.printStackTrace();
                        errorInMenuShopsInfoLoading = true;
                        AnalyticsTracker.sendEvent(mContext, R.string.startScreen, "venues_load_failed", error.getLocalizedMessage());
                        checkState();
                    }
                }
        );
        request.setTag(this);
        queue.add(request);

        Helper.logError("splash_android", "venues_send");
    }

    /**
     * Loads modules. The response body is only logged; the flag is what checkState counts.
     */
    private void modulesRequest() {
        queue.add(new ModulesRequest(
                mContext,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        Helper.logError("splash_android", "modules_success " + response.toString());
                        modulesLoaded = true;
                        checkState();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Helper.logError("splash_android", "modules_failure " + (error != null ? error.toString() : ""));
                        errorInMenuShopsInfoLoading = true;
                        checkState();
                    }
                }
        ));

        Helper.logError("splash_android", "modules_send");
    }

    /**
     * Sends one of two menu requests, chosen by the fixed string. Both store the menu as
     * LoganSquare-serialized JSON in LoadedData and call checkState whether they succeed or fail.
     */
    private void menuRequest() {

        if("naruto".contains("cosmotheca")) {

            Request<Menu> request = new MenuCascadeRequest(
                    mContext,
                    new Response.Listener<Menu>() {
                        @Override
                        public void onResponse(Menu response) {

                            Helper.logError("splash_android", "menu_success " + response.toString());
                            // In this variant menuLoaded is set only when serialization succeeds;
                            // otherwise the error flag lets checkState go on.
                            try {
                                LoadedData.setMenu(mContext, LoganSquare.serialize(response));
                                menuLoaded = true;
                            } catch (IOException e) {
                                e.printStackTrace();
                                errorInMenuShopsInfoLoading = true;
                            }

                            checkState();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            Helper.logError("splash_android", "menu_failure " + (error != null ? error.toString() : ""));
                            errorInMenuShopsInfoLoading = true;
                            checkState();
                        }
                    }
            );
            request.setTag(this);
            queue.add(request);
        } else {

            Request<Menu> request = new MenuRequest(
                    mContext,
                    new Response.Listener<Menu>() {
                        @Override
                        public void onResponse(Menu menu) {

                            Helper.logError("splash_android", "menu_success " + menu.toString());
                            try {
                                // In this variant menuLoaded is set even when serialization
                                // failed, with the error flag set as well.
                                LoadedData.setMenu(mContext, LoganSquare.serialize(menu));
                            } catch (IOException e) {
                                e.printStackTrace();
                                errorInMenuShopsInfoLoading = true;
                            }

                            // Logged with -1 in place of a measured time.
                            AnalyticsTracker.sendTime(mContext, R.string.loadMenuScreen, -1L, "menu_loading", UserData.getClientID(mContext));
                            menuLoaded = true;
                            checkState();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            Helper.logError("splash_android", "menu_failure " + (error != null ? error.toString() : ""));
                            errorInMenuShopsInfoLoading = true;
                            if (error != null) {

                                error.printStackTrace();
                                AnalyticsTracker.sendEvent(mContext, R.string.startScreen, "menu_load_failed", error.getLocalizedMessage());
                            } else {

                                AnalyticsTracker.sendEvent(mContext, R.string.startScreen, "menu_load_failed", "error");
                            }
                            checkState();
                        }
                    }
            );
            request.setTag(this);
            queue.add(request);
        }

        Helper.logError("splash_android", "menu_send");
    }

    /**
     * ProxyRequest answers with a company count, while the company list itself is read back from
     * ProxyData.
     */
    private void proxyRequest() {

        Request<Integer> request = new ProxyRequest(
                mContext,
                new Response.Listener<Integer>() {
                    @Override
                    public void onResponse(Integer count) {

                        // With more than one company, the user picks one in ProxyActivity, and
                        // isReady keeps checkState from opening another screen meanwhile.
                        if (count > 1) {
                            ProxyData.setProxyLoaded(mContext, true);
                            isReady = true;

                            Intent i = new Intent(mContext, ProxyActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            finish();
                            AnalyticsTracker.sendTime(mContext, R.string.startScreen, System.currentTimeMillis() - startTime, "app_started", UserData.getClientID(mContext));
                            if (!Build.MANUFACTURER.toLowerCase().contains("asus")) {
                                overridePendingTransition(R.anim.left, R.anim.stay);
                            }
                        } else {
                            // With zero or one company, the list is marked loaded and the first
                            // entry's namespace, when present, becomes the selected company.
                            // provideRequests then reaches registration because the proxy is now
                            // cached.
                            ProxyData.setProxyLoaded(mContext, true);
                            List<Proxy> companies = ProxyData.getProxyList(mContext);
                            if (companies != null && companies.size() != 0 && companies.get(0) != null && companies.get(0).getNamespace() != null) {

                                ProxyData.setSelectedCompany(SplashActivity.this, companies.get(0).getNamespace());
                            }
                            provideRequests();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failure offers retry or exit.
                        errorMessage();
                    }
                }
        );
        request.setTag(this);
        queue.add(request);

        Helper.logError("splash_android", "proxy_send");
    }

    /**
     * Converts launch extras that are not from the app's own notifications into the extras
     * onCreate reads. It copies them into a string map and acts on the push type by updating order
     * history, news or balances. It then marks the intent from_push with body, head, extra data,
     * analytics id, type and popup flag.
     */
    private void checkIsFromNotification(){

        Map<String, String> parametersMap = new HashMap<>();

        // The app's own notifications (from_push) carry a push its receiver has already handled.
        if(getIntent() != null && getIntent().getExtras() != null && !getIntent().getBooleanExtra("from_push", false)){
            if (getIntent().getExtras() != null) {
                for (String key: getIntent().getExtras().keySet())
                {
                    // Each extra is kept as its toString form.
                    parametersMap.put(key, getIntent().getExtras().get(key).toString());
                }
            }

            Helper.logError("parameters: " + parametersMap.toString());

            VolleyRequestQueue queue = VolleyRequestQueue.getInstance(getApplicationContext());

            String extraData = "";

            String head = parametersMap.get("head");
            String text = parametersMap.get("text");
            String analyticsID = parametersMap.get("analytics_id");
            // A missing analytics id becomes empty, so the logged label ends with "|" and not
            // "null".
            if(analyticsID == null){

                analyticsID = "";
            }

            // Any value other than "true" in any letter case, or a missing value, gives false.
            boolean shouldPopup = Boolean.parseBoolean(parametersMap.get("should_popup"));

            // Extras without a push type are no push.
            if (parametersMap.get("type") == null) {
                return;
            }
            int type = Integer.parseInt(parametersMap.get("type"));

            AnalyticsTracker.sendScreen(getApplicationContext(), R.string.pushScreen);
            AnalyticsTracker.sendEvent(getApplicationContext(), R.string.pushScreen, "push_received", "" + text + "|" + analyticsID);

            switch(type){
                case NotificationReceiver.TYPE_ORDER_PUSH: {

                    // For order pushes the extra data is the order id.
                    extraData = parametersMap.get("order_id");

                    // Without an order id the push is passed on as a plain message: from_push,
                    // body, head and analytics id are set but no push type, so onCreate reads type
                    // -1.
                    if(TextUtils.isEmpty(extraData)){

                        getIntent().putExtra("from_push", true);
                        getIntent().putExtra("push_body", text);
                        getIntent().putExtra("analytics_id", analyticsID);
                        getIntent().putExtra("push_head", head);

                        return;
                    }
                    int orderStatus = Integer.parseInt(parametersMap.get("order_status"));

                    OrderHistory order = new OrderHistory();

                    // The stored order with the same id is updated. If none matches, a new
                    // OrderHistory carries the id and status.
                    for (OrderHistory orderHistory : OrdersHistoryDataBase.readHistoryFromDataBase(getApplicationContext())) {

                        if (orderHistory.getOrderID().equals(extraData)) {

                            order = orderHistory;
                            break;
                        }
                    }

                    order.setOrderID(extraData);
                    order.setStatus(orderStatus);

                    switch(orderStatus){

                        case 0: {

                            // Only this status reads time_str, parsed with the pattern yyyy-MM-dd
                            // HH:mm:ss in the device's default time zone. A parse failure leaves
                            // the delivery time unchanged.
                            if(parametersMap.containsKey("time_str")){

                                try {
                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    Date date = formatter.parse(parametersMap.get("time_str").toString());
                                    order.setDeliveryTime(date.getTime());
                                    OrdersHistoryDataBase.updateTimeHistoryDataBase(order, getApplicationContext());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        }

                        case 1:
                        // These two status values queue wallet balance and promo requests.
                        case 5: {
                            queue.add(new WalletBalanceRequest(getApplicationContext()));
                            queue.add(new PromoRequest(getApplicationContext()));
                            break;
                        }
                    }
                    // The status is written for every order push that has an id, whatever its
                    // value.
                    OrdersHistoryDataBase.updateStatusHistoryDataBase(order, getApplicationContext());
                    break;
                }

                case NotificationReceiver.TYPE_JUST_PUSH: {

                    extraData = parametersMap.get("full_text");
                    break;
                }

                case NotificationReceiver.TYPE_REVIEW_PUSH: {
                    try {
                        // This push type carries a JSON object whose order_id becomes the extra
                        // data. If it does not parse, the extra data stays empty.
                        JSONObject reviewJSON = new JSONObject(parametersMap.get("review"));
                        extraData = reviewJSON.optString("order_id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }

                case NotificationReceiver.TYPE_NEWS_PUSH: {

                    News news = null;
                    try {
                        news = LoganSquare.parse(parametersMap.get("news_data"), News.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // News data that fails to parse is not stored, and the push has no extra text.
                    if (news != null) {
                        extraData = news.getText();

                        // The parsed news item is saved to the news database before the next
                        // screen opens.
                        NewsDatabase.updateOneNews(news, getApplicationContext());
                    }
                    break;
                }
            }

            // Any type reaches this point, including types no case handles, and is marked
            // from_push with the values gathered above. onCreate then decides which of them it
            // forwards.
            getIntent().putExtra("from_push", true);
            getIntent().putExtra("push_body", text);
            getIntent().putExtra("push_head", head);
            getIntent().putExtra("extra_data", extraData);
            getIntent().putExtra("analytics_id", analyticsID);
            getIntent().putExtra("push_type", type);
            getIntent().putExtra("should_popup", shouldPopup);
        }
    }

    /**
     * Background task started from startingMainActivity. For every stored news item it raises the
     * start count and clears the shown-this-session mark, then writes the whole list back in one
     * update.
     */
    class UpdateNewsShowTimesAsyncTask extends AsyncTask{

        @Override
        protected Object doInBackground(Object[] objects) {

            List<News> news = NewsDatabase.readAllNews(getApplicationContext());

            for(int i = 0; i < news.size(); i++){

                Log.e("startCount", "before: " + news.get(i).getStartCount());
                news.get(i).increaseStartCount();
                Log.e("startCount", "after: " + news.get(i).getStartCount());
                news.get(i).setShowedInThisSession(false);
            }

            NewsDatabase.updateNews(news, getApplicationContext());
            return null;
        }
    }
}
