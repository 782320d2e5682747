/*
 * Runs the checkout screen for the order held in StaticData: it lists the cart and lets the client
 * pick delivery type, venue or address, time, payment, profile, comment and module-driven extra
 * fields, then posts the order. Most user changes end in requestValidate. That call cancels any
 * earlier price check, resets the totals in preValidate and sends ValidateOrderNewRequest.
 * successResponse(Validation) then fills in prices, promo and error text, the wallet bonus,
 * selectable gifts and substitutes. Choices live in UserData, PaymentTypesData and the static
 * module maps rather than in views, so each redraw reads them back. The order button runs
 * checkOrderAndSendIfOk, which may first start PayPal or card binding and resume sending when that
 * succeeds; successResponse(JSONObject) then records history, subscribes to push topics and resets
 * the shared order.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.google.firebase.messaging.FirebaseMessaging;
import com.parse.ParsePush;
import com.paypal.android.sdk.payments.PayPalAuthorization;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalFuturePaymentActivity;
import com.paypal.android.sdk.payments.PayPalService;
import com.jalrafen.alfabankpayment.PaymentManager;
import com.jalrafen.alfabankpayment.model.Card;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.BuildConfig;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.AllVenuesActivity;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.activity.DeliveryAddressActivity;
import com.jalrafen.coffee_automatization.activity.HistoryOrderActivity;
import com.jalrafen.coffee_automatization.activity.LicenceAgreementActivity;
import com.jalrafen.coffee_automatization.activity.MenuActivity;
import com.jalrafen.coffee_automatization.activity.OrderActivity;
import com.jalrafen.coffee_automatization.activity.ProductActivity;
import com.jalrafen.coffee_automatization.adapter.MultiselectProductsAdapter;
import com.jalrafen.coffee_automatization.adapter.OrderAdapter;
import com.jalrafen.coffee_automatization.adapter.VenuesAdapter;
import com.jalrafen.coffee_automatization.cache.ActivitiesCommunicationData;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.GiftsData;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.cache.OrderData;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.cache.PushesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.OrderPostCallback;
import com.jalrafen.coffee_automatization.callback.PayPalCallback;
import com.jalrafen.coffee_automatization.callback.TimeSetCallback;
import com.jalrafen.coffee_automatization.callback.UpdateOrderCallback;
import com.jalrafen.coffee_automatization.callback.ValidateCallback;
import com.jalrafen.coffee_automatization.database.OrdersHistoryDataBase;
import com.jalrafen.coffee_automatization.fragment.dialog.AskToConfirmDialogFragment;
import com.jalrafen.coffee_automatization.fragment.dialog.CheckSMSDialogFragment;
import com.jalrafen.coffee_automatization.fragment.dialog.DatePickerDialogFragment;
import com.jalrafen.coffee_automatization.fragment.dialog.DateTimeCustomPicker;
import com.jalrafen.coffee_automatization.fragment.dialog.PaymentChooseDialogFragment;
import com.jalrafen.coffee_automatization.fragment.dialog.UserAddressDialogFragment;
import com.jalrafen.coffee_automatization.fragment.dialog.UserInfoDialogFragment;
import com.jalrafen.coffee_automatization.model.Category;
import com.jalrafen.coffee_automatization.model.CurrentOrder;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.DeliveryType;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.model.OrderHistory;
import com.jalrafen.coffee_automatization.model.OrderHistoryItem;
import com.jalrafen.coffee_automatization.model.OrderHistoryModifier;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.model.SelectableGift;
import com.jalrafen.coffee_automatization.model.SingleModifier;
import com.jalrafen.coffee_automatization.model.Slot;
import com.jalrafen.coffee_automatization.model.StaticData;
import com.jalrafen.coffee_automatization.model.Street;
import com.jalrafen.coffee_automatization.model.Substitute;
import com.jalrafen.coffee_automatization.model.ValidateItem;
import com.jalrafen.coffee_automatization.model.ValidatePromo;
import com.jalrafen.coffee_automatization.model.Validation;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.model.module.OrderFields;
import com.jalrafen.coffee_automatization.model.module.UniversalFields;
import com.jalrafen.coffee_automatization.model.module.type11_12_13.AdditionalOrderFields;
import com.jalrafen.coffee_automatization.model.module.type11_12_13.Field;
import com.jalrafen.coffee_automatization.model.module.type11_12_13.Group;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.paypal.PayPalBindRequest;
import com.jalrafen.coffee_automatization.network.request.OrderPostRequest;
import com.jalrafen.coffee_automatization.network.request.PhoneVerificationRequest;
import com.jalrafen.coffee_automatization.network.request.ValidateOrderNewRequest;
import com.jalrafen.coffee_automatization.network.request.WalletBalanceRequest;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.util.transformation.CircleTransform;
import com.jalrafen.coffee_automatization.view.SuperSpinner;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the callbacks of the order post, the price check, the time picker, PayPal binding,
 * the payment, profile and address dialogs and the cart adapter, so each of them reports back into
 * this fragment's redraw and re-validation methods.
 */
public class OrderFragment extends Fragment implements OrderPostCallback, ValidateCallback, TimeSetCallback, PayPalCallback,
        PaymentChooseDialogFragment.RequestValidateListener, UserInfoDialogFragment.UserInfoSetUpListener,
        UserAddressDialogFragment.SetUserAddress, UpdateOrderCallback {

    /**
     * Request code for DeliveryAddressActivity, which dialogAddress opens when the client has no
     * saved address yet.
     */
    public static final int ACTIVITY_DELIVERY_ADDRESS = 5792;
    /**
     * Request code for the PayPal future-payment activity; onActivityResult reads the
     * authorization code from its result and sends it for binding.
     */
    private final static int REQUEST_CODE_FUTURE_PAYMENT = 0x2002;
    /**
     * PayPal environment used in setUpPayPal for the configuration that both the PayPal service
     * and the future-payment activity receive.
     */
    private static final String CONFIG_ENVIRONMENT = PayPalConfiguration.ENVIRONMENT_PRODUCTION;
    /**
     * Request code for AllVenuesActivity, whose result carries the chosen index into venueList
     * under the selected_venue extra.
     */
    private static final int ACTIVITY_ALL_VENUES_CODE = 3432;
    /**
     * Values of the module 11 extra fields, keyed first by the group's field name and then by the
     * field name. The map is static, so it outlives this fragment; a recreated screen shows the
     * old values, and the map is sent with each validation and order post.
     */
    private static Map<String, Map<String, Object>> extraOrderFieldModuleData = new HashMap<>();
    /**
     * Values of the other order modules (num_people, cash_change, confirm_by_sms), sent with
     * validation and order post. Like the map above it is static, so values survive a new instance
     * of the fragment.
     */
    private static Map<String, Object> modulesData = new HashMap<>();
    /**
     * Set on the first setUpVenue call and never cleared here, so the nearby-venue reset in
     * setUpVenue runs once per process rather than once per screen.
     */
    private static Boolean first = false;
    /**
     * Request code for LicenceAgreementActivity; its OK or cancel result ticks or clears the
     * licence checkbox in onActivityResult.
     */
    public final static int LICENCE_ACTIVITY_CODE = 101;
    private Context mContext;
    private View rootView;
    private ListView ordersListView;
    private TextView sumLabel;
    private RadioButton deliveryAheadRadioButton;
    private RadioButton orderAheadRadioButton;
    private RadioButton inCafeAheadRadioButton;
    private TextView venueTitle, paymentTitle;
    private TextView userTitle;
    private TextView commentTextView;
    private TextView delivery;
    private ImageView paymentImage;
    private RelativeLayout shopLayout, pointsLayout, layoutBonus;
    private RelativeLayout clockLayout, userLayout, paymentLayout;
    private Button orderButton;
    private RelativeLayout commentLayout, promoLayout;
    private RelativeLayout priceLayout;
    private TextView promoTextView;
    private RadioGroup deliveryLayout;
    private TextView priceAfter;
    private LinearLayout licence;
    private TextView pointsTextView;
    /**
     * Wallet amount the server allows for this order, taken from the last validation. preValidate
     * zeroes it, and it is sent with the order only while the bonus switch is on.
     */
    private double maxWalletPayment;
    private CheckBox checkBox;
    private Switch switcher;
    private CardView plusButton;
    private SuperSpinner spinner;
    /**
     * Adapter of the dual-mode (mode 3) time spinner; timeSet and the restore step rename its
     * first entry to the picked custom time.
     */
    private ArrayAdapter<Slot> slotArrayAdapter;
    private LinearLayout settingsLayout;
    private VolleyRequestQueue queue;
    /**
     * Shown while the order posts; the post's success and error callbacks dismiss it.
     */
    private ProgressDialog progressDialog;
    /**
     * Shown while a PayPal authorization is being bound; closed by the PayPal bind callbacks, or
     * in onActivityResult when sending the code fails.
     */
    private ProgressDialog progressDialogPayPal;
    private List<DeliveryType> deliveryTypes;
    /**
     * Time the last validation request was queued; the response listener subtracts it to report
     * how long the price took to load.
     */
    private long startTime;
    /**
     * Time the order post was queued.
     */
    private long startTimePostOrder;
    /**
     * The cart shared through StaticData. It is reloaded in onResume and written back after local
     * edits, so the menu and product screens see the same order.
     */
    private CurrentOrder currentOrder;
    /**
     * PayPal configuration built in setUpPayPal; it is set only when PayPal was enabled at
     * onCreate.
     */
    private PayPalConfiguration config;
    private PaymentManager manager;
    /**
     * Static list of venues. The venue dialog and the AllVenuesActivity result both index into it
     * by position, so the order must stay the same between showing and picking.
     */
    private static List<Venue> venueList;
    /**
     * Number of selectable gifts added through the gifts dialog; once it reaches the offer amount,
     * the gifts button is hidden.
     */
    private int selectedGiftsNumber = 0;
    /**
     * True only when a mode 3 spinner selection comes from the user. Code clears it before each
     * selection it makes, so those selections don't open the date picker.
     */
    private boolean userSelectPickerValue;
    private ProgressBar progressBar;
    /**
     * Last validation result; preValidate clears it, and successResponse clears it again when the
     * response carries no message text.
     */
    private Validation validation;
    /**
     * Rebuilt by setUpOrderList and by the gift dialog; other methods notify it after they change
     * the order in place.
     */
    private OrderAdapter orderAdapter;
    /**
     * Reused for the gift icon pulse, so a new pulse is not started while one is still running.
     */
    private AnimatorSet newBasketAnimatorSet = new AnimatorSet();

    public OrderFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the shared data this fragment reads before any view exists: the request queue,
        // delivery types, venues and the current order.
        mContext = getActivity();
        queue = VolleyRequestQueue.getInstance(mContext);
        deliveryTypes = CompanyData.getDeliveryTypes(mContext);
        venueList = LoadedData.getVenues(mContext);
        currentOrder = StaticData.getInstance().getOrder();
        // The PayPal service is started only when PayPal payment is enabled; onDestroy stops it
        // either way.
        if (PaymentTypesData.getPayPalFlag(mContext)) {
            setUpPayPal();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order of calls matters. initViews creates rootView and the views the next calls use,
        // setUpPayment creates the card manager that onActivityResult and getPaymentManager need,
        // and preValidate resets the total labels before any listener can fire.
        initViews(inflater, container);
        setUpPayment();
        preValidate(rootView);
        setUpOnClickListeners(rootView);
        AnalyticsTracker.sendScreen(mContext, R.string.orderScreen);
        return rootView;
    }

    /**
     * Converts density-independent pixels to pixels with the display metrics; for example, 8 dip
     * on a screen of density 2.0 gives 16 pixels.
     */
    public static float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Walks the whole view tree once it exists, so that touching any view other than a text
        // box hides the keyboard.
        setUpUI(rootView);
    }

    private void initViews(LayoutInflater inflater, ViewGroup container) {
        // Inflates the layout without attaching it to the container, since onCreateView returns it
        // for the framework to attach.
        rootView = inflater.inflate(R.layout.fragment_order, container, false);
        promoTextView = (TextView) rootView.findViewById(R.id.message);
        orderAheadRadioButton = (RadioButton) rootView.findViewById(R.id.order_ahead);
        inCafeAheadRadioButton = (RadioButton) rootView.findViewById(R.id.in_cafe);
        deliveryAheadRadioButton = (RadioButton) rootView.findViewById(R.id.delivery);
        delivery = (TextView) rootView.findViewById(R.id.deliveryTitle);
        deliveryLayout = (RadioGroup) rootView.findViewById(R.id.deliveryTypeLayout);
        paymentLayout = (RelativeLayout) rootView.findViewById(R.id.paymentLayout);
        priceLayout = (RelativeLayout) rootView.findViewById(R.id.layoutPrice);
        ordersListView = (ListView) rootView.findViewById(R.id.listViewOrder);
        plusButton = (CardView) rootView.findViewById(R.id.plusButton);
        sumLabel = (TextView) rootView.findViewById(R.id.totalSumLabel);
        venueTitle = (TextView) rootView.findViewById(R.id.venueTitle);
        spinner = (SuperSpinner) rootView.findViewById(R.id.clockTitle);
        userTitle = (TextView) rootView.findViewById(R.id.userTitle);
        commentTextView = (TextView) rootView.findViewById(R.id.commentTitle);
        licence = (LinearLayout) rootView.findViewById(R.id.licenceLayout);
        checkBox = (CheckBox) rootView.findViewById(R.id.licenceCheckBox);
        paymentImage = (ImageView) rootView.findViewById(R.id.paymentImage);
        paymentTitle = (TextView) rootView.findViewById(R.id.paymentTitle);
        shopLayout = (RelativeLayout) rootView.findViewById(R.id.shopLayout);
        clockLayout = (RelativeLayout) rootView.findViewById(R.id.clockLayout);
        commentLayout = (RelativeLayout) rootView.findViewById(R.id.commentLayout);
        userLayout = (RelativeLayout) rootView.findViewById(R.id.userLayout);
        orderButton = (Button) rootView.findViewById(R.id.continueButton);
        switcher = (Switch) rootView.findViewById(R.id.bonus_enabled);
        promoLayout = (RelativeLayout) rootView.findViewById(R.id.promoLayout);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        priceAfter = (TextView) rootView.findViewById(R.id.promoPrice);
        layoutBonus = (RelativeLayout) rootView.findViewById(R.id.layoutBonus);
        settingsLayout = (LinearLayout) rootView.findViewById(R.id.settingsLayout);

        // Tints the widgets and labels with the company colors through the helpers in
        // BaseAppCompatActivity.
        BaseAppCompatActivity.coloringProgressBar(mContext, progressBar);
        BaseAppCompatActivity.coloringTextRadioButton(mContext, orderAheadRadioButton);
        BaseAppCompatActivity.coloringTextRadioButton(mContext, inCafeAheadRadioButton);
        BaseAppCompatActivity.coloringTextRadioButton(mContext, deliveryAheadRadioButton);
        BaseAppCompatActivity.coloringTextCheckbox(mContext, checkBox);
        BaseAppCompatActivity.coloringTextSwitch(mContext, switcher);
        BaseAppCompatActivity.coloringTextToBase(mContext, (TextView) rootView.findViewById(R.id.totalLabel));
        BaseAppCompatActivity.coloringTextHint(mContext, venueTitle);
        BaseAppCompatActivity.coloringText(mContext, venueTitle);
        BaseAppCompatActivity.coloringText(mContext, delivery);
        BaseAppCompatActivity.coloringTextHint(mContext, delivery);
        BaseAppCompatActivity.coloringTextHint(mContext, userTitle);
        BaseAppCompatActivity.coloringText(mContext, userTitle);
        BaseAppCompatActivity.coloringTextHint(mContext, paymentTitle);
        BaseAppCompatActivity.coloringText(mContext, paymentTitle);
        BaseAppCompatActivity.coloringTextHint(mContext, commentTextView);
        BaseAppCompatActivity.coloringText(mContext, commentTextView);
        BaseAppCompatActivity.coloringTextError(mContext, priceAfter);
        BaseAppCompatActivity.coloringTextError(mContext, (TextView) rootView.findViewById(R.id.star));
        BaseAppCompatActivity.coloringAdditionalText(mContext, promoTextView);

        // In one build flavor the profile row is hidden once both phone and name are stored, so
        // the profile can't be changed from this screen.
        if (BuildConfig.FLAVOR.contains("academia")) {
            if (!TextUtils.isEmpty(UserData.getUserPhone(mContext)) && !TextUtils.isEmpty(UserData.getUserName(mContext))) {
                userLayout.setVisibility(View.GONE); //to disable profile changes
            }
        }
        // When module 19 is present, its value, a string, replaces the order button's text.
        if (ModulesData.hasModule(mContext, 19)) {
            orderButton.setText((String) ModulesData.getModule(mContext, 19));
        }
        // Module 12 adds a plus/minus people-count field. The value starts as the string "1" and
        // becomes an int after the first change; both print the same through toString, which the
        // default value and the analytics use.
        if (ModulesData.hasModule(mContext, 12)) {
            if (!modulesData.containsKey("num_people"))
                modulesData.put("num_people", "1");
            final String defaultValue = modulesData.get("num_people").toString();
            Field field = OrderFields.getPeopleNumberField(mContext);
            View tempView = UniversalFields.getViewWithPlusMinus(field, defaultValue,
                    inflater,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The minus and plus handlers only log analytics. The count itself is
                            // stored by the OnValueChanged listener below, which also re-checks
                            // the price.
                            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "people_num_minus_click",
                                    modulesData.get("num_people").toString());
                            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "people_num_entered",
                                    modulesData.get("num_people").toString());
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "people_num_plus_click",
                                    modulesData.get("num_people").toString());
                            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "people_num_entered",
                                    modulesData.get("num_people").toString());
                        }
                    },
                    new UniversalFields.OnValueChangeListener() {
                        @Override
                        public void OnValueChanged(int value) {
                            // Stores the new count so that the validation started next sends it.
                            modulesData.put("num_people", value);
                            requestValidate(rootView);
                        }
                    });
            tempView.setTag("num_people");
            settingsLayout.addView(tempView);
        }
        // Module 13 adds a cash change text field. Its text is saved on every keystroke, but the
        // price is re-checked only when the keyboard's Done action is pressed, so typing doesn't
        // send a request per character.
        if (ModulesData.hasModule(mContext, 13)) {
            if (!modulesData.containsKey("cash_change"))
                modulesData.put("cash_change", "");
            final String defaultValue = modulesData.get("cash_change").toString();
            // The field is built with the delivery and payment types, which
            // applyExtraOrderFieldRestrictions uses to show it only for matching choices.
            Field field = OrderFields.getCashChangeField(mContext, deliveryTypes, PaymentTypesData.getPaymentTypes(mContext));
            View tempView = UniversalFields.getViewWithEditText(field, defaultValue,
                    inflater,
                    new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            modulesData.put("cash_change", editable.toString());
                            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "cash_change_entered",
                                    editable.toString());
                        }
                    });
            EditText editText = (EditText) tempView.findViewById(R.id.editText);
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {
                    boolean handled = false;
                    // Returning true consumes the Done action; any other action goes on to the
                    // default handling.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {

                        requestValidate(rootView);
                        handled = true;
                    }
                    return handled;
                }
            });
            // The tag lets applyExtraOrderFieldRestrictions find this view again to show or hide
            // it.
            tempView.setTag("cash_change");
            settingsLayout.addView(tempView);
        }
        // Module 11 describes groups of extra fields. Each field gets a view by its type, is
        // tagged with field.getTag(group) and writes its value into extraOrderFieldModuleData
        // under the group's field name.
        if (ModulesData.hasModule(mContext, 11)) {
            AdditionalOrderFields fields = (AdditionalOrderFields) ModulesData.getModule(mContext, 11);
            for (final Group group : fields.getGroups()) {
                List<Field> fieldList = group.getFields();
                // Sorts the group's own field list in place by Field's natural order, which sets
                // the order in which the views are added.
                Collections.sort(fieldList);
                for (final Field field : fieldList) {
                    View tempView;
                    String defaultValue;
                    switch (field.getType()) {
                        // Types 0 and 1 are text fields: they show the stored value or an empty
                        // one, save text on each change and re-check the price on Done.
                        case 0:
                        case 1:
                            defaultValue = "";
                            // An existing value wins over the empty default, so a recreated screen
                            // shows what was typed before.
                            if (extraOrderFieldModuleData.containsKey(group.getGroupField())) {
                                if (extraOrderFieldModuleData.get(group.getGroupField()).containsKey(field.getField()))
                                    defaultValue = extraOrderFieldModuleData.get(group.getGroupField()).get(field.getField()).toString();
                            }
                            tempView = UniversalFields.getViewWithEditText(field, defaultValue, inflater,
                                    new TextWatcher() {
                                        @Override
                                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                        }

                                        @Override
                                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                        }

                                        @Override
                                        public void afterTextChanged(Editable editable) {
                                            // The group's map is created on first write, so a
                                            // group with nothing entered has no entry at all.
                                            if (!extraOrderFieldModuleData.containsKey(group.getGroupField()))
                                                extraOrderFieldModuleData.put(group.getGroupField(), new HashMap<String, Object>());
                                            extraOrderFieldModuleData.get(group.getGroupField()).put(field.getField(), editable.toString());
                                            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, String.format("%s_%s_entered",
                                                    group.getGroupField(), field.getField()), editable.toString());
                                        }
                                    });
                            tempView.setTag(field.getTag(group.getGroupField()));
                            EditText editText = (EditText) tempView.findViewById(R.id.editText);
                            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                @Override
                                public boolean onEditorAction(TextView v, int actionId,
                                                              KeyEvent event) {
                                    boolean handled = false;
                                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                                        requestValidate(rootView);
                                        handled = true;
                                    }
                                    return handled;
                                }
                            });
                            settingsLayout.addView(tempView);
                            break;
                        // Type 2 is a counter. A missing value is stored as 1 right away, so the
                        // value is sent even if the client never touches it.
                        case 2:
                            if (!extraOrderFieldModuleData.containsKey(group.getGroupField()) ||
                                    !extraOrderFieldModuleData.get(group.getGroupField()).containsKey(field.getField())) {
                                // The group's other fields keep their values.
                                if (!extraOrderFieldModuleData.containsKey(group.getGroupField()))
                                    extraOrderFieldModuleData.put(group.getGroupField(), new HashMap<String, Object>());
                                extraOrderFieldModuleData.get(group.getGroupField()).put(field.getField(), 1);
                            }

                            defaultValue = extraOrderFieldModuleData.get(group.getGroupField()).get(field.getField()).toString();
                            tempView = UniversalFields.getViewWithPlusMinus(field, defaultValue,
                                    inflater,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, String.format("%s_%s_minus_click",
                                                    group.getGroupField(), field.getField()), extraOrderFieldModuleData.get(group.getGroupField()).get(field.getField()).toString());
                                            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, String.format("%s_%s_entered",
                                                    group.getGroupField(), field.getField()), extraOrderFieldModuleData.get(group.getGroupField()).get(field.getField()).toString());
                                        }
                                    },
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, String.format("%s_%s_plus_click",
                                                    group.getGroupField(), field.getField()), extraOrderFieldModuleData.get(group.getGroupField()).get(field.getField()).toString());
                                            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, String.format("%s_%s_entered",
                                                    group.getGroupField(), field.getField()), extraOrderFieldModuleData.get(group.getGroupField()).get(field.getField()).toString());
                                        }
                                    },
                                    new UniversalFields.OnValueChangeListener() {
                                        @Override
                                        public void OnValueChanged(int value) {
                                            // The group map exists here because the block above
                                            // created it before the view was built.
                                            extraOrderFieldModuleData.get(group.getGroupField()).put(field.getField(), value);
                                            requestValidate(rootView);
                                        }
                                    });
                            tempView.setTag(field.getTag(group.getGroupField()));
                            settingsLayout.addView(tempView);
                            break;
                        // Type 3 is a date field; its view starts with the stored date or the "not
                        // chosen" text.
                        case 3:
                            defaultValue = getString(R.string.not_chosen);
                            if (extraOrderFieldModuleData.containsKey(group.getGroupField())) {
                                if (extraOrderFieldModuleData.get(group.getGroupField()).containsKey(field.getField()))
                                    defaultValue = extraOrderFieldModuleData.get(group.getGroupField()).get(field.getField()).toString();
                            }
                            tempView = UniversalFields.getViewWithDatePicker(mContext, field, getActivity().getLayoutInflater(),
                                    defaultValue,
                                    new DatePickerDialog.OnDateSetListener() {
                                        @Override
                                        public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                                            if (!extraOrderFieldModuleData.containsKey(group.getGroupField()))
                                                extraOrderFieldModuleData.put(group.getGroupField(), new HashMap<String, Object>());
                                            // Calendar months are zero-based, as DatePicker
                                            // reports them, so month 0 is January and is written
                                            // as -01- in the yyyy-MM-dd value.
                                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                            Calendar calendar = Calendar.getInstance();
                                            calendar.set(Calendar.YEAR, i);
                                            calendar.set(Calendar.MONTH, i1);
                                            calendar.set(Calendar.DAY_OF_MONTH, i2);
                                            extraOrderFieldModuleData.get(group.getGroupField()).put(field.getField(),
                                                    simpleDateFormat.format(calendar.getTime()));
                                            // A new date re-checks the price at once.
                                            requestValidate(rootView);
                                        }
                                    });
                            tempView.setTag(field.getTag(group.getGroupField()));
                            settingsLayout.addView(tempView);
                            break;
                        // Type 4 is a choice list. It starts on the variant at the default index
                        // unless a value was already stored.
                        case 4:
                            defaultValue = field.getOptions().getVariants().get(field.getOptions().getDefaultVariant());

                            if (extraOrderFieldModuleData.containsKey(group.getGroupField())) {
                                if (extraOrderFieldModuleData.get(group.getGroupField()).containsKey(field.getField()))
                                    defaultValue = extraOrderFieldModuleData.get(group.getGroupField()).get(field.getField()).toString();
                            }
                            tempView = UniversalFields.getViewWithChoices(mContext, field, getActivity().getLayoutInflater(),
                                    new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                            if (!extraOrderFieldModuleData.containsKey(group.getGroupField()))
                                                extraOrderFieldModuleData.put(group.getGroupField(), new HashMap<String, Object>());
                                            // Stores the variant's text at the picked index, not
                                            // the index itself.
                                            extraOrderFieldModuleData.get(group.getGroupField()).put(field.getField(), field.getOptions().getVariants().get(i));
                                            requestValidate(rootView);
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                        }
                                    }, defaultValue);
                            tempView.setTag(field.getTag(group.getGroupField()));
                            settingsLayout.addView(tempView);
                            break;
                        // Type 5 is a checkbox stored as 1 or 0. No default is stored, so nothing
                        // is sent for it until it is toggled.
                        case 5:
                            tempView = UniversalFields.getViewWithCheckbox(field, getActivity().getLayoutInflater(),
                                    new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                            if (!extraOrderFieldModuleData.containsKey(group.getGroupField()))
                                                extraOrderFieldModuleData.put(group.getGroupField(), new HashMap<String, Object>());
                                            if (b)
                                                extraOrderFieldModuleData.get(group.getGroupField()).put(field.getField(), 1);
                                            else
                                                extraOrderFieldModuleData.get(group.getGroupField()).put(field.getField(), 0);
                                            requestValidate(rootView);
                                        }
                                    });
                            tempView.setTag(field.getTag(group.getGroupField()));
                            settingsLayout.addView(tempView);
                            break;
                    }
                }
            }
        }
        // Module 16 adds an SMS confirmation switch. Its start state is parsed from the stored
        // module info, so any text other than "true" (in any case) gives false.
        if (ModulesData.hasModule(mContext, 16)) {
            boolean isSMSNeeded = Boolean.parseBoolean(ModulesData.getModuleInfo(16,
                    "confirm_by_sms", "confirm_by_sms", mContext));
            // The first value put here is a Boolean; after a toggle it becomes 1 or 0.
            if (!modulesData.containsKey("confirm_by_sms"))
                modulesData.put("confirm_by_sms", isSMSNeeded);
            View smsView = OrderFields.getConfirmSmsView(inflater);
            Switch confirm_switch = (Switch) smsView.findViewById(R.id.confirmation_switch);
            confirm_switch.setChecked(isSMSNeeded);
            confirm_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The choice is also saved in the module info, so the switch starts in the
                    // same state next time.
                    ModulesData.setModuleInfo(16, "confirm_by_sms", "confirm_by_sms", Boolean.toString(b), mContext);
                    if (!modulesData.containsKey("confirm_by_sms")) {
                        if (b)
                            modulesData.put("confirm_by_sms", 1);
                        else
                            modulesData.put("confirm_by_sms", 0);
                    } else {
                        modulesData.remove("confirm_by_sms");
                        if (b) {
                            modulesData.put("confirm_by_sms", 1);
                        } else
                            modulesData.put("confirm_by_sms", 0);
                    }
                }
            });
            settingsLayout.addView(smsView);
        }
        // Hides the extra fields that don't apply to the current payment and delivery choices.
        applyExtraOrderFieldRestrictions();
    }

    private void applyExtraOrderFieldRestrictions() {
        // Shows a field when isRestricted returns true for the stored payment and delivery ids and
        // hides it otherwise. It runs on each validation and payment redraw, so the fields follow
        // those choices; hidden fields keep their stored values.
        int paymentID = PaymentTypesData.getPayment(mContext);
        int deliveryID = UserData.getDeliveryId(mContext);
        if (ModulesData.hasModule(mContext, 11)) {
            AdditionalOrderFields fields = (AdditionalOrderFields) ModulesData.getModule(mContext, 11);
            for (final Group group : fields.getGroups()) {
                List<Field> fieldList = group.getFields();
                for (final Field field : fieldList) {
                    // Views are found by the same tag initViews gave them; a field without a view
                    // is skipped.
                    View mView = settingsLayout.findViewWithTag(field.getTag(group.getGroupField()));
                    if (null != mView)
                        mView.setVisibility((field.isRestricted(paymentID, deliveryID)) ? View.VISIBLE : View.GONE);
                }
            }
        }
        if (ModulesData.hasModule(mContext, 13)) {
            View mView = settingsLayout.findViewWithTag("cash_change");
            if (null != mView) {
                Field cashChangeField = OrderFields.getCashChangeField(mContext, deliveryTypes, PaymentTypesData.getPaymentTypes(mContext));
                mView.setVisibility((cashChangeField.isRestricted(paymentID, deliveryID)) ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void checkRadioButton() {
        // Fallback when the stored delivery id matches no case: the first offered id of 0, 2 and
        // 1, in that order, is checked and stored.
        if (DeliveryType.containsId(0, deliveryTypes)) {
            orderAheadRadioButton.setChecked(true);
            UserData.setDeliveryId(mContext, 0);
        } else if (DeliveryType.containsId(2, deliveryTypes)) {
            deliveryAheadRadioButton.setChecked(true);
            UserData.setDeliveryId(mContext, 2);
        } else if (DeliveryType.containsId(1, deliveryTypes)) {
            inCafeAheadRadioButton.setChecked(true);
            UserData.setDeliveryId(mContext, 1);
        }
    }

    private void setUpDeliveryTypes(final View rootView) {
        // Only the delivery types the company offers keep their radio button.
        if (!DeliveryType.containsId(0, deliveryTypes)) {
            orderAheadRadioButton.setVisibility(View.GONE);
        }
        if (!DeliveryType.containsId(1, deliveryTypes)) {
            inCafeAheadRadioButton.setVisibility(View.GONE);
        }
        if (!DeliveryType.containsId(2, deliveryTypes)) {
            deliveryAheadRadioButton.setVisibility(View.GONE);
        }

        // Each listener stores its delivery id and then redraws venue and time, which re-checks
        // the price. Unchecking also fires the listener with false, which only the flavor-specific
        // branch here uses.
        orderAheadRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    UserData.setDeliveryId(mContext, 0);
                    // Payment 5, shown as cash to the courier, is reset to unselected (-1) when
                    // switching to id 0 or 1, and the payment row is redrawn.
                    if (PaymentTypesData.getPayment(mContext) == 5) {
                        PaymentTypesData.setPayment(mContext, -1);
                        setUpPayment(rootView);
                    }
                    setUpVenue(rootView);
                    setUpSpinnerChooseTimeNewLogic(rootView);
                    AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "delivery_type_selected",
                            String.valueOf(0));

                    // In one build flavor the comment and time rows are hidden while id 0 is
                    // checked and shown again when it is unchecked.
                    if (BuildConfig.FLAVOR.contains("cosmotheca")) {
                        commentLayout.setVisibility(View.GONE);
                        clockLayout.setVisibility(View.GONE);
                    }
                } else if (BuildConfig.FLAVOR.contains("cosmotheca")) {
                    commentLayout.setVisibility(View.VISIBLE);
                    clockLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        inCafeAheadRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    UserData.setDeliveryId(mContext, 1);
                    if (PaymentTypesData.getPayment(mContext) == 5) {
                        PaymentTypesData.setPayment(mContext, -1);
                        setUpPayment(rootView);
                    }
                    setUpVenue(rootView);
                    setUpSpinnerChooseTimeNewLogic(rootView);
                    AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "delivery_type_selected",
                            String.valueOf(1));
                }
            }
        });
        deliveryAheadRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Delivery (id 2) keeps the current payment, since payment 5 is reset only for
                    // the other two ids.
                    UserData.setDeliveryId(mContext, 2);
                    setUpVenue(rootView);
                    setUpSpinnerChooseTimeNewLogic(rootView);
                    AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "delivery_type_selected",
                            String.valueOf(2));
                }
            }
        });
        // When the stored id is -1, or is not offered while types exist (except in one flavor),
        // the company's default-choice type is stored. Without a default, the first type's id is
        // used for this call only and is not stored. For example, stored id 2 with types [0 as
        // default, 1] stores and checks 0.
        int id = UserData.getDeliveryId(mContext);
        if ((!DeliveryType.containsId(id, deliveryTypes) && (!deliveryTypes.isEmpty()) && !BuildConfig.FLAVOR.contains("noonoodles"))
                || id == -1) {
            List<DeliveryType> deliveryTypesUser = CompanyData.getDeliveryTypes(mContext);
            boolean isFoundDefaultChoice = false;
            for (int i = 0; i < deliveryTypesUser.size(); i++) {
                if (deliveryTypesUser.get(i).isDefaultChoice()) {
                    id = deliveryTypesUser.get(i).getId();
                    UserData.setDeliveryId(mContext, id);
                    isFoundDefaultChoice = true;
                    break;
                }
            }
            if (!isFoundDefaultChoice && !deliveryTypesUser.isEmpty())
                id = deliveryTypesUser.get(0).getId();
        }

        // Checking a radio button fires its listener only if its state changes; the listener then
        // stores the id and re-checks the price.
        switch (id) {
            case 1:
                inCafeAheadRadioButton.setChecked(true);
                break;
            case 2:
                deliveryAheadRadioButton.setChecked(true);
                break;
            case 0:
                orderAheadRadioButton.setChecked(true);
                break;
            default:
                if (!BuildConfig.FLAVOR.contains("noonoodles")) {
                    checkRadioButton();
                }
                break;
        }
        // With fewer than two delivery types there is nothing to choose, so the whole group is
        // hidden.
        if (deliveryTypes.size() < 2) {
            deliveryLayout.setVisibility(View.GONE);
        }
    }

    private void updateStateOfButtons(View rootView) {
        // setUpOrderList runs first because it creates orderAdapter, which setUpVenue may notify
        // on its first call. Several of these steps start a validation, and each new one cancels
        // the one before.
        setUpOrderList(rootView);
        setUpSum();
        setUpVenue(rootView);
        setUpSpinnerChooseTimeNewLogic(rootView);
        setUpProfile();
        setUpComment(rootView);
        setUpLicence(rootView);
        setUpPayment(rootView);
        setUpDeliveryTypes(rootView);
        updateOrderButtonState(rootView);
    }

    private void setUpPayment() {
        // Builds the card payment manager from the request endpoints in Constants; the listener
        // below reacts to card binding and unbinding.
        manager = PaymentManager.getInstanсe(Constants.REQUEST_REGISTER,
                Constants.REQUEST_STATUS,
                Constants.REQUEST_REVERSE,
                Constants.REQUEST_UNBIND,
                "User-agent",
                getActivity());

        manager.setAlfaBankListener(new PaymentManager.AlfaBankListener() {
            @Override
            public void onBindSuccess(Card card) {
                // A bound card becomes payment 1, and the last card in the saved list becomes the
                // card shown. If the bind was started by the order button, the order is sent right
                // after.
                Helper.logDebug("Order", "onBindSuccess");
                PaymentTypesData.setPayment(mContext, 1);
                List<Card> cardsArray = PaymentManager.getCards(mContext);
                PaymentTypesData.setLastCard(mContext, cardsArray.get(cardsArray.size() - 1).getPan());
                boolean isPayAvailable = PaymentTypesData.getPayImmediately(mContext);
                if (isPayAvailable) {
                    checkOrderAndSendIfOk();
                }
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "add_card_success",
                        card.getCardType().toString());
                Toast.makeText(mContext, getString(R.string.card_bind_success), Toast.LENGTH_SHORT).show();
                // The view passed here is only forwarded to requestValidate.
                setUpPayment(paymentLayout);
            }

            @Override
            public void onBindError(String error) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "add_card_failed", error);
                Toast.makeText(mContext, getString(R.string.card_bind_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onBindNetworkError(VolleyError error) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "add_card_failed", error.getMessage() + "");
                // Timeouts and connection failures each get their own toast; anything else gets
                // the generic bind error.
                if (error instanceof TimeoutError) {
                    Toast.makeText(mContext, getString(R.string.timeout_card_error), Toast.LENGTH_SHORT).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(mContext, getString(R.string.internet_card_error), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, getString(R.string.card_bind_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onUnbindSuccess(Card card) {
                Toast.makeText(mContext, getString(R.string.card_unbind_success), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUnbindError(String error) {
                Toast.makeText(mContext, getString(R.string.card_unbind_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUnbindNetworkError(VolleyError error) {
                if (error instanceof TimeoutError) {
                    Toast.makeText(mContext, getString(R.string.timeout_card_error), Toast.LENGTH_SHORT).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(mContext, getString(R.string.internet_card_error), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, getString(R.string.card_unbind_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void setUpOrderList(View rootView) {
        // A new adapter is built on each call; with no order it gets null lists.
        if (currentOrder == null) {
            orderAdapter = new OrderAdapter(mContext, null, null, null, priceLayout, this);
            Helper.logError("count of adapter: " + "null");
        } else {
            orderAdapter = new OrderAdapter(mContext, currentOrder.getItems(),
                    currentOrder.getGifts(), currentOrder.getOrderGifts(), priceLayout, this);
            Helper.logError("count of adapter: " + currentOrder.getItems().size());
        }

        ordersListView.setAdapter(orderAdapter);
        // A line the client chose (not a gift the company adds) opens its product page to be
        // edited in place.
        ordersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter lists items, then gifts, then order gifts. With 3 items and 2 gifts,
                // positions 0-2 open as items, 3-4 open with the gifts flag, and 5 and up are
                // ignored.
                if (currentOrder == null || position >= currentOrder.getItems().size() + currentOrder.getGifts().size()) {
                    return;
                }
                CurrentOrderItem item = (CurrentOrderItem) orderAdapter.getItem(position);
                Intent intent = new Intent(mContext, ProductActivity.class);
                intent.putExtra("PRODUCT_FROM_ORDER", item);
                intent.putExtra("PRODUCT_FROM_ORDER_POS", position);
                intent.putExtra("PRODUCT_FROM_ORDER_QUA", item.getQuantity());
                if (position >= currentOrder.getItems().size()) {
                    intent.putExtra("gifts", true);
                }
                startActivity(intent);
            }
        });
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "plus_click", "");
                Intent menuActivity = new Intent(mContext, MenuActivity.class);
                // Opens the menu on its top level rather than on a category.
                menuActivity.putExtra("CATEGORY_ARG", false);
                menuActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(menuActivity);
                getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
            }
        });
        // Sets the list height from its children through Helper after the visibility is decided.
        checkOrderAndHideIfNecessary();
        Helper.setListViewHeightBasedOnChildren(ordersListView, true);
    }

    /**
     * Show empty order else cart
     */
    private void checkOrderAndHideIfNecessary() {
        if (currentOrder == null)
            ordersListView.setVisibility(View.GONE);
        else
            ordersListView.setVisibility(View.VISIBLE);
    }

    private void setUpSum() {
        if (currentOrder != null) {
            // The full price depends on the shop id, since item prices are looked up per venue;
            // with no order the label shows zero.
            double sum = currentOrder.getFullPrice(UserData.getShopId(mContext));
            sumLabel.setText(Helper.getFormattedPrice(sum, mContext));
        } else {
            sumLabel.setText(Helper.getFormattedPrice(0.0, mContext));
        }
    }

    private void setUpVenue(View rootView) {
        // On the first call only: if more than one venue has a distance under 0.1 and the company
        // does not pick a venue at startup, the stored venue is cleared so the client must choose.
        if (!first) {
            first = true;
            int count = 0;
            for (Venue venue : venueList) {
                if (venue.distance < 0.1)
                    ++count;
            }

            if (count > 1) {
                if (!CompanyData.getPickUpVenueAtStartup(mContext)) {
                    UserData.setShopId(mContext, "");
                    UserData.setVenueTitle(mContext, "");
                    orderAdapter.notifyDataSetChanged();
                }
            } else if (!venueList.isEmpty()) {
                orderAdapter.notifyDataSetChanged();
            }
        }

        Street street = UserData.getDeliveryStreet(mContext);
        // For delivery (id 2) the row shows the address; otherwise it shows the venue title.
        if (UserData.getDeliveryId(mContext) == 2) {
            venueTitle.setHint(getString(R.string.inputAddress));
            if (street != null) {
                venueTitle.setText(street.toString());
                // An address with both a street and a home is added to the saved addresses, which
                // dialogAddress offers next time.
                if (!street.address.getStreet().isEmpty() && !street.address.getHome().isEmpty()) {
                    UserData.addUserAddress(mContext, street);
                }
            } else {
                venueTitle.setText("");
            }
        } else {
            venueTitle.setHint(getString(R.string.inputPlace));
            venueTitle.setText(UserData.getVenueTitle(mContext));
        }
        // Every venue or address redraw re-checks the price.
        requestValidate(rootView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the shared order, since the menu or product screens may have changed it while
        // this one was paused.
        currentOrder = StaticData.getInstance().getOrder();
        // The stored flag means the policy still awaits acceptance, so the box is ticked exactly
        // when the flag is false.
        checkBox.setChecked(!UserData.getConfidencePolicyFlag(mContext));
        updateStateOfButtons(rootView);
        updateGiftsBalanceTextView();

        // The extra is removed after logging, so the same intent does not log geo_push_opened
        // again on the next resume.
        if (getActivity().getIntent().getBooleanExtra("geo_push", false)) {
            getActivity().getIntent().removeExtra("geo_push");
            try {
                AnalyticsTracker.sendEvent(mContext, R.string.geoPushScreen, "geo_push_opened", LoganSquare.serialize(currentOrder));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void setUpSpinnerChooseTime(final View rootView) {
        // Chooses the time widget by whether the delivery type needs a time: if it does, a text
        // row opens DatePickerDialogFragment; if not, a spinner lists the type's slots. Both start
        // hidden and cleared, so an unknown type shows neither.
        spinner.setVisibility(View.INVISIBLE);
        delivery.setVisibility(View.INVISIBLE);
        delivery.setText("");
        final DeliveryType deliveryType = DeliveryType.getById(UserData.getDeliveryId(mContext), deliveryTypes);
        if (deliveryType != null) {
            if (deliveryType.getTimeRequired()) {
                delivery.setVisibility(View.VISIBLE);
                // Timestamps are stored in seconds, hence the multiplication by 1000; 0 means no
                // time has been chosen.
                long t = UserData.getTimestamp(mContext, UserData.getDeliveryId(mContext));
                if (t != 0) {
                    if (deliveryType.getSlots().size() == 0) {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, HH:mm");
                        Date currenTimeZone = new Date(t * 1000);
                        delivery.setText(sdf.format(currenTimeZone));
                    } else {
                        // With slots, the text is the date plus the name of the stored slot; if no
                        // slot matches, the text stays empty.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, ");
                        Date currentTimeZone = new Date(t * 1000);
                        long slotId = UserData.getSlot(UserData.getDeliveryId(mContext), mContext);
                        Slot currentClot = null;
                        for (Slot slot : DeliveryType.getById(UserData.getDeliveryId(mContext), deliveryTypes).getSlots()) {
                            if (slot.getId() == slotId) {
                                currentClot = slot;
                            }
                        }
                        if (currentClot != null)
                            delivery.setText(sdf.format(currentTimeZone) + currentClot.getName());
                    }
                }
                delivery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogFragment newFragment = new DatePickerDialogFragment();
                        newFragment.show(getFragmentManager(), "datePicker");
                    }
                });
            } else {
                spinner.setVisibility(View.VISIBLE);
                final List<Slot> slots = DeliveryType.getById(UserData.getDeliveryId(mContext), deliveryTypes).getSlots();
                ArrayAdapter<Slot> adapter = new ArrayAdapter<>(mContext, R.layout.time_chooser_order, slots);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "time_spinner_show", "");
                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "time_click", "");
                        Slot timeOrder = slots.get(position);
                        UserData.setTimestamp(mContext, UserData.getDeliveryId(mContext), -1);
                        UserData.setSlot(mContext, UserData.getDeliveryId(mContext), timeOrder.getId());
                        requestValidate(rootView);
                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "delivery_time_selected",
                                String.valueOf(UserData.getTimestamp(mContext, UserData.getDeliveryId(mContext))));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "time_spinner_closed", "");
                    }
                });
                // Restores the stored slot; with no break, the last matching slot wins.
                long slotId = UserData.getSlot(UserData.getDeliveryId(mContext), mContext);
                for (int i = 0; i < slots.size(); ++i) {
                    if (slots.get(i).getId() == slotId) {
                        spinner.setSelection(i);
                    }
                }
            }
        }
    }

    private void setUpSpinnerChooseTimeNewLogic(final View rootView) {
        // Starts like setUpSpinnerChooseTime, but the widget follows the type's mode: 0 is a slot
        // spinner, 1 and 2 a manual date and time, 3 slots plus a custom time entry; any other
        // mode shows nothing.
        spinner.setVisibility(View.INVISIBLE);
        delivery.setVisibility(View.INVISIBLE);
        delivery.setText("");
        final DeliveryType type = DeliveryType.getById(UserData.getDeliveryId(mContext), deliveryTypes);

        if (type != null) {
            if (BuildConfig.FLAVOR.contains("cosmotheca") && type.getId() == 0) {
            }
            switch (type.getMode()) {
                case 0: {
                    //slot time selection
                    spinner.setVisibility(View.VISIBLE);
                    final List<Slot> slots = DeliveryType.getById(UserData.getDeliveryId(mContext), deliveryTypes).getSlots();
                    ArrayAdapter<Slot> adapter = new ArrayAdapter<Slot>(mContext, R.layout.time_chooser_order, slots);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(adapter);
                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int position, long id) {
                            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "time_spinner_show", "");
                            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "time_click", "");
                            Slot timeOrder = slots.get(position);
                            // Picking a slot sets the timestamp to -1, so the slot rather than a
                            // custom time is what gets sent.
                            UserData.setTimestamp(mContext, UserData.getDeliveryId(mContext), -1);
                            UserData.setSlot(mContext, UserData.getDeliveryId(mContext), timeOrder.getId());
                            requestValidate(rootView);
                            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "delivery_time_selected",
                                    String.valueOf(UserData.getTimestamp(mContext, UserData.getDeliveryId(mContext))));
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "time_spinner_closed", "");
                        }
                    });
                    // Reselecting the stored slot fires the listener above, which stores the slot
                    // again and re-checks the price.
                    long slotId = UserData.getSlot(UserData.getDeliveryId(mContext), mContext);
                    for (int i = 0; i < slots.size(); ++i) {
                        if (slots.get(i).getId() == slotId) {
                            spinner.setSelection(i);
                        }
                    }
                }
                break;
                case 1:
                case 2: {
                    //manual time selection
                    delivery.setVisibility(View.VISIBLE);
                    // The stored time is in seconds; 0 leaves the text empty.
                    long t = UserData.getTimestamp(mContext, UserData.getDeliveryId(mContext));
                    if (t != 0) {
                        if (type.getSlots().size() == 0) {
                            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, HH:mm");
                            Date currenTimeZone = new Date(t * 1000);
                            delivery.setText(sdf.format(currenTimeZone));
                        } else {
                            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, ");
                            Date currentTimeZone = new Date(t * 1000);
                            long slotID = UserData.getSlot(UserData.getDeliveryId(mContext), mContext);
                            Slot currentClot = null;
                            for (Slot slot : DeliveryType.getById(UserData.getDeliveryId(mContext), deliveryTypes).getSlots()) {
                                if (slot.getId() == slotID) {
                                    currentClot = slot;
                                }
                            }
                            if (currentClot != null)
                                delivery.setText(sdf.format(currentTimeZone) + currentClot.getName());
                        }
                    }
                    delivery.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The picker gets this fragment as its TimeSetCallback together with
                            // the type, and reports back through timeSet.
                            DateTimeCustomPicker newFragment = new DateTimeCustomPicker(OrderFragment.this, type);
                            newFragment.show(getFragmentManager(), "datePicker");
                        }
                    });
                }
                break;
                // Dual mode puts a "choose time" entry with id -1 in front of the slots. The check
                // stops it from being added twice when this method runs again on the same slot
                // list.
                case 3: {
                    //dual mode time selection
                    spinner.setVisibility(View.VISIBLE);
                    final List<Slot> slots = DeliveryType.getById(UserData.getDeliveryId(mContext), deliveryTypes).getSlots();
                    boolean isContainsChoose = false;
                    for (int i = 0; i < slots.size(); i++) {
                        if (slots.get(i).getId() == -1L) {
                            isContainsChoose = true;
                        }
                    }
                    if (!isContainsChoose) {
                        Slot additionalDualSlot = new Slot(-1L, 0, getString(R.string.choose_time), false);
                        slots.add(0, additionalDualSlot);
                    }
                    slotArrayAdapter = new ArrayAdapter<Slot>(mContext, R.layout.time_chooser_order, slots);
                    slotArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(slotArrayAdapter);
                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "time_spinner_show", "");
                            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "time_click", "");
                            Slot timeOrder = slots.get(position);
                            UserData.setSlot(mContext, UserData.getDeliveryId(mContext), timeOrder.getId());
                            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "delivery_time_selected",
                                    String.valueOf(UserData.getTimestamp(mContext, UserData.getDeliveryId(mContext))));
                            // Only a user's pick of the -1 entry opens the date picker; the flag
                            // is cleared before each selection made in code, so those don't open
                            // it.
                            if (timeOrder.getId() == -1L && userSelectPickerValue) {
                                DialogFragment newFragment = new DatePickerDialogFragment();
                                newFragment.show(getFragmentManager(), "datePicker");
                            }
                            // After this callback, later selections count as the user's.
                            userSelectPickerValue = true;
                            requestValidate(rootView);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "time_spinner_closed", "");
                        }
                    });
                    // A stored slot id other than -1 reselects that slot.
                    long slotId = UserData.getSlot(UserData.getDeliveryId(mContext), mContext);
                    if (slotId != -1L) {
                        for (int i = 0; i < slots.size(); ++i) {
                            if (slots.get(i).getId() == slotId) {
                                userSelectPickerValue = false;
                                spinner.setSelection(i);
                                break;
                            }
                        }
                        spinner.setVisibility(View.VISIBLE);
                    } else {
                        // With the custom entry stored and no time yet (0), the default slot is
                        // chosen, or else the first real slot at index 1 when one exists. For
                        // example, entries [choose time, A, B] with no default select A.
                        long t = UserData.getTimestamp(mContext, UserData.getDeliveryId(mContext));
                        if (t == 0) {
                            boolean atLeastOneSelect = false;
                            for (int i = 0; i < slots.size(); ++i) {
                                if (slots.get(i).isDef()) {
                                    userSelectPickerValue = false;
                                    spinner.setSelection(i);
                                    atLeastOneSelect = true;
                                    break;
                                }
                            }
                            if (!atLeastOneSelect) {
                                if (slots.size() > 1) {
                                    userSelectPickerValue = false;
                                    spinner.setSelection(1);
                                }
                            }
                        } else {
                            // With a stored custom time, entry 0 is renamed to that time and
                            // selected.
                            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, HH:mm");
                            Date currenTimeZone = new Date(t * 1000);
                            slotArrayAdapter.getItem(0).setName(sdf.format(currenTimeZone));
                            slotArrayAdapter.notifyDataSetChanged();
                            userSelectPickerValue = false;
                            spinner.setSelection(0);
                        }
                    }
                    // Cleared again, so the callback from the selection just made is not counted
                    // as the user's.
                    userSelectPickerValue = false;
                }
                break;
                default:
                    break;
            }
        }
    }

    @Override
    public void timeSet(long timeInMillis, boolean closestTime) {
        // Receives the picked time in milliseconds, unlike the stored seconds. For modes other
        // than 3 the date row shows it, and in mode 3 entry 0 of the spinner is renamed. A value
        // of -1 means a slot was chosen, so the row shows the stored date plus the slot name.
        if (delivery != null) {
            if (timeInMillis != -1) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, HH:mm");
                Date currentTimeZone = new Date(timeInMillis);
                if (DeliveryType.getById(UserData.getDeliveryId(mContext), deliveryTypes).getMode() != 3) {
                    delivery.setText(sdf.format(currentTimeZone));
                } else {
                    slotArrayAdapter.getItem(0).setName(sdf.format(currentTimeZone));
                    slotArrayAdapter.notifyDataSetChanged();
                }
            } else {
                long t = UserData.getTimestamp(mContext, UserData.getDeliveryId(mContext));
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, ");
                Date currentTimeZone = new Date(t * 1000);
                long slotId = UserData.getSlot(UserData.getDeliveryId(mContext), mContext);
                Slot currentClot = null;
                for (Slot slot : DeliveryType.getById(UserData.getDeliveryId(mContext), deliveryTypes).getSlots()) {
                    if (slot.getId() == slotId) {
                        currentClot = slot;
                    }
                }
                if (currentClot != null)
                    delivery.setText(sdf.format(currentTimeZone) + currentClot.getName());
            }
        }
        // closestTime replaces the text with a fixed label for the closest time.
        if (closestTime)
            delivery.setText("На ближайшее время");
        // Every time set through the picker re-checks the price.
        requestValidate(rootView);
    }

    private void setUpProfile() {
        String name = UserData.getUserName(mContext);
        String phone = UserData.getUserPhone(mContext);

        BaseAppCompatActivity.coloringTextHint(mContext, userTitle);
        BaseAppCompatActivity.coloringText(mContext, userTitle);

        // No name shows the "your data" hint. A name is shown as text only with a phone that has a
        // digit and is not just "+7"; otherwise it appears only as hint text.
        if (TextUtils.isEmpty(name)) {
            userTitle.setHint(getString(R.string.yourData));
        } else {
            if (!TextUtils.isEmpty(phone) && phone.matches(".*[0-9].*") && !phone.equals("+7")) {
                userTitle.setText(name);
            } else {
                userTitle.setText("");
                userTitle.setHint(name);
            }
        }
    }

    private void setUpComment(View rootView) {
        String comment = UserData.getComment(mContext);
        // A comment equal to the "empty" string resource shows a label instead; one flavor labels
        // it as allergies.
        if (comment.equals(getString(R.string.empty))) {
            commentTextView.setText(getString(
                    (BuildConfig.FLAVOR.contains("noonoodles")) ? R.string.allergy : R.string.comment));
        } else {
            commentTextView.setText(comment);
        }
    }

    private void setUpLicence(final View rootView) {
        // The licence row is shown only while the flag says the policy is not yet accepted.
        if (UserData.getConfidencePolicyFlag(mContext)) {
            licence.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, LicenceAgreementActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // Started for a result so that onActivityResult can tick or clear the box.
                    startActivityForResult(intent, LICENCE_ACTIVITY_CODE);
                    getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
                    AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "confidence_show", "");
                }
            });
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (!b) {
                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "decline_policy", "");
                    } else {
                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "accept_policy", "");
                    }
                    // Stores the inverse of the box, so ticking it clears the flag; the button
                    // state is then redrawn.
                    UserData.setConfidencePolicyFlag(mContext, !b);
                    updateOrderButtonState(rootView);
                }
            });
        } else {
            licence.setVisibility(View.GONE);
        }
    }

    private void setUpPayment(View rootView) {
        // Payment ids shown here are 0 cash, 1 a saved card, 4 PayPal and 5 cash to the courier.
        // Any other value, including -1, keeps the unselected hint.
        applyExtraOrderFieldRestrictions();

        BaseAppCompatActivity.coloringText(mContext, paymentTitle);
        BaseAppCompatActivity.coloringTextHint(mContext, paymentTitle);

        paymentImage.setImageResource(R.drawable.ic_wallet_black_24dp);
        paymentTitle.setHint(getString(R.string.payment_unselected));
        paymentTitle.setText("");
        int payment = PaymentTypesData.getPayment(mContext);
        if (payment == 0) {
            paymentImage.setImageResource(R.drawable.ic_cash_black_24dp);
            paymentTitle.setText(getString(R.string.cash_type));
        } else {
            // For a card, the saved card whose PAN equals the last card is shown as its type plus
            // the PAN's last four characters, and the method returns without validating. With no
            // match it falls through and, since 1 is neither 4 nor 5, validates.
            if (payment == 1) {
                String lastCard = PaymentTypesData.getLastCard(mContext);
                List<Card> cardsArray = PaymentManager.getCards(mContext);
                for (int i = 0; i < cardsArray.size(); i++) {
                    if (cardsArray.get(i).getPan().equals(lastCard)) {
                        String result = cardsArray.get(i).getCardType()
                                + " ..." + lastCard.substring(lastCard.length() - 4, lastCard.length());
                        paymentImage.setImageResource(R.drawable.ic_credit_card_black_24dp);
                        paymentTitle.setText(result);
                        return;
                    }
                }
            }
            if (payment == 4) {
                paymentImage.setImageResource(R.drawable.paypal);
                paymentTitle.setText(getString(R.string.paypal));
            } else if (payment == 5) {
                paymentImage.setImageResource(R.drawable.ic_run_black_24dp);
                paymentTitle.setText(getString(R.string.cash_courier_type));
            } else {
                // Only the unselected and unmatched cases start a validation from here.
                requestValidate(rootView);
            }
        }
    }

    private void updateOrderButtonState(View rootView) {
        Street street = UserData.getDeliveryStreet(mContext);
        // An order with no items, gifts or order gifts disables the button and shows the "choose
        // something" toast. The toast is guarded because getString throws IllegalStateException
        // when the fragment is detached.
        if (currentOrder == null || (currentOrder.getItems().isEmpty() && (currentOrder.getGifts() == null || currentOrder.getGifts().isEmpty()) && (currentOrder.getOrderGifts() == null ||
                currentOrder.getOrderGifts().isEmpty()))) {
            //hide order button!
            orderButton.setEnabled(false);
            try {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_submit",
                        getString(R.string.choose_smth));
                Helper.toast(mContext, getString(R.string.choose_smth));
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        } else if ((PaymentTypesData.getPayment(mContext) < 0 && PaymentManager.getCards(mContext) != null &&
                PaymentManager.getCards(mContext).size() > 0)
                || TextUtils.isEmpty(UserData.getUserName(mContext)) ||
                (UserData.getDeliveryId(mContext) == 2 && (street == null || TextUtils.isEmpty(street.toString())
                        || UserData.getTimestamp(mContext, 2L) == 0)) ||
                TextUtils.isEmpty(UserData.getUserPhone(mContext)) ||
                (!checkBox.isChecked() && UserData.getConfidencePolicyFlag(mContext))) {
            // The incomplete-data branch and the last branch both leave the button enabled. A
            // missing name, phone, address, time, policy or payment is reported when
            // checkOrderAndSendIfOk runs.
            orderButton.setEnabled(true);
        } else {
            orderButton.setEnabled(true);
            // One flavor paints the button with the company action color.
            if (BuildConfig.FLAVOR.contains("demo")) {
                int color = Color.parseColor(CompanyData.getActionColor(mContext));
                orderButton.setBackgroundColor(color);
            }
        }
    }

    private void setUpOnClickListeners(final View rootView) {
        shopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For delivery (id 2) the row opens the address picker, and only while the
                // delivery radio button is checked; otherwise it opens the venue list.
                if (UserData.getDeliveryId(mContext) != 2) {
                    dialogChooseShop(rootView);
                } else {
                    if (deliveryAheadRadioButton.isChecked()) {
                        dialogAddress();
                    }
                }
            }
        });
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "comment_click", "");
                dialogComment(rootView);
            }
        });
        paymentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "payment_click", "");
                dialogPayment(rootView);
            }
        });
        userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "user_info_click", "");
                dialogUser(rootView);
            }
        });
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkOrderAndSendIfOk();
            }
        });
    }

    private void setUpPayPal() {
        // Builds the configuration with the app's client id and merchant links. The same object
        // goes to the PayPal service here and to the future-payment activity in
        // checkOrderAndSendIfOk.
        config = new PayPalConfiguration()
                .environment(CONFIG_ENVIRONMENT)
                .clientId(getString(R.string.paypal_key))
                .merchantName(getString(R.string.appName))
                .merchantPrivacyPolicyUri(
                        Uri.parse(Constants.PAYPAL_PRIVACY_POLICY))
                .merchantUserAgreementUri(
                        Uri.parse(Constants.PAYPAL_USER_AGREEMENT));
        Intent intent = new Intent(getActivity(), PayPalService.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        getActivity().startService(intent);
    }

    @Override
    public void onDestroy() {
        // Cancels the queued requests tagged with this fragment and stops the PayPal service that
        // onCreate may have started.
        queue.cancelAll(this);
        getActivity().stopService(new Intent(getActivity(), PayPalService.class));
        super.onDestroy();
    }

    private void checkOrderAndSendIfOk() {
        // Clears the resume flag first. Only the PayPal and card branches below set it again, so a
        // later bind success sends the order only when the bind was started from here.
        PaymentTypesData.setPayImmediately(mContext, false);
        // Each failed check below shows a toast, logs its reason as order_submit and stops.
        if (currentOrder == null || (currentOrder.getItems().isEmpty() && currentOrder.getGifts().isEmpty() && currentOrder.getOrderGifts().isEmpty())) {
            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_submit",
                    getString(R.string.choose_smth));
            Helper.toast(mContext, getString(R.string.choose_smth));
            return;
        }

        String userName = UserData.getUserName(mContext);
        String userPhone = UserData.getUserPhone(mContext);
        if (TextUtils.isEmpty(userName) && TextUtils.isEmpty(userPhone)) {
            Helper.toast(mContext, getString(R.string.needNameAndPhone));
            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_submit",
                    getString(R.string.needNameAndPhone));
            return;
        }
        if (TextUtils.isEmpty(userName)) {
            Helper.toast(mContext, getString(R.string.needName));
            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_submit",
                    getString(R.string.needName));
            return;
        }

        // Non-digits are removed and at least two digits must remain: "+7" leaves 7 and fails,
        // while "+7 912" leaves 7912 and passes.
        if (TextUtils.isEmpty(userPhone) || !userPhone.replaceAll("\\D+","").matches(".*[0-9]{2,}+.*")) {
            Helper.toast(mContext, getString(R.string.needPhone));
            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_submit",
                    getString(R.string.needPhone));
            return;
        }

        // Delivery (id 2) also needs an address and a time stored for type 2.
        if (UserData.getDeliveryId(mContext) == 2) {
            Street street = UserData.getDeliveryStreet(mContext);
            if (street == null || TextUtils.isEmpty(street.toString())) {
                Helper.toast(mContext, getString(R.string.addressNotInput));
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_submit",
                        getString(R.string.addressNotInput));
                return;
            } else if (UserData.getTimestamp(mContext, 2L) == 0) {
                Helper.toast(mContext, getString(R.string.timestampNotInput));
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_submit",
                        getString(R.string.timestampNotInput));
                return;
            }
        }

        // An unaccepted policy also shows the licence row, which may have been hidden.
        if (UserData.getConfidencePolicyFlag(mContext) && !checkBox.isChecked()) {
            Helper.toast(mContext, getString(R.string.licenceFailed));
            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_submit",
                    getString(R.string.licenceFailed));
            licence.setVisibility(View.VISIBLE);
            return;
        }
        int paymentType = PaymentTypesData.getPayment(mContext);
        // With no payment chosen, PayPal is offered first if enabled, then card binding;
        // successResponse(boolean, JSONObject) or onBindSuccess calls back into this method once
        // binding succeeds. If neither is enabled, the client is asked to choose a payment.
        if (PaymentTypesData.getPayPalFlag(mContext) && paymentType == -1) {
            PaymentTypesData.setPayImmediately(mContext, true);
            Intent intent = new Intent(mContext, PayPalFuturePaymentActivity.class);
            intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
            getActivity().startActivityForResult(intent, REQUEST_CODE_FUTURE_PAYMENT);
            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "add_paypal_submit", "");
            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_submit",
                    getString(R.string.paymentNotInput));
            return;
        } else if (PaymentTypesData.getCardFlag(mContext) && paymentType == -1) {
            PaymentTypesData.setPayImmediately(mContext, true);
            manager.bindCard(UserData.getClientID(mContext));
            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "add_card_pressed", "");
            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_submit",
                    getString(R.string.paymentNotInput));
            return;
        } else if (paymentType == -1) {
            Helper.toast(mContext, getString(R.string.paymentNotInput));
            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_submit",
                    getString(R.string.paymentNotInput));
            return;
        } else {
            // The non-cancelable progress dialog is dismissed by the post's successResponse or
            // errorResponse.
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(getString(R.string.sending_order));
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Coordinates are sent as "latitude,longitude".
            currentOrder.setCoordinates(UserData.getCurrentLatitude(mContext) + "," + UserData.getCurrentLongitude(mContext));
            Helper.logError("walletvalue: " + maxWalletPayment);
            Helper.logError("switcher: " + switcher.isChecked());
            // The wallet amount from the last validation is spent only while the bonus switch is
            // on; otherwise 0.0 is sent.
            if (switcher.isChecked()) {
                queue.add(new OrderPostRequest(getActivity(), this, currentOrder, UserData.getShopId(mContext),
                        PaymentTypesData.getPayment(mContext), UserData.getDeliveryId(mContext),
                        UserData.getDeliveryStreet(mContext),
                        UserData.getTimestamp(mContext, UserData.getDeliveryId(mContext)),
                        CompanyData.getDeliveryTypes(mContext),
                        maxWalletPayment, extraOrderFieldModuleData, modulesData));
            } else {
                queue.add(new OrderPostRequest(getActivity(), this, currentOrder, UserData.getShopId(mContext),
                        PaymentTypesData.getPayment(mContext), UserData.getDeliveryId(mContext),
                        UserData.getDeliveryStreet(mContext),
                        UserData.getTimestamp(mContext, UserData.getDeliveryId(mContext)),
                        CompanyData.getDeliveryTypes(mContext),
                        0.0, extraOrderFieldModuleData, modulesData));
            }
            startTimePostOrder = System.currentTimeMillis();
            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_submit", "true");
        }
    }

    private void dialogComment(final View rootView) {
        AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "comment_popup_show", "");
        View commentView = getActivity().getLayoutInflater().inflate(R.layout.comment, null);
        final EditText commentEditText = (EditText) commentView.findViewById(R.id.editTextComment);
        String comment = UserData.getComment(mContext);
        // The dialog opens with the stored comment and the cursor at its end.
        commentEditText.setText(comment);
        commentEditText.setSelection(comment.length());
        dialog.setView(commentView);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "comment_popup_closed",
                        commentEditText.getText().toString() + "");
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancelOrderButton), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "comment_popup_canceled",
                        commentEditText.getText().toString() + "");
            }
        });

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String comment = commentEditText.getText().toString();
                UserData.setComment(mContext, comment);
                setUpComment(rootView);
                dialog.dismiss();
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "comment_popup_ok", "" + comment);
            }
        });
        dialog.show();
        // The buttons are colored after show(), since AlertDialog creates them only then.
        BaseAppCompatActivity.coloringButtonText(mContext, dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        BaseAppCompatActivity.coloringButtonText(mContext, dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        commentEditText.requestFocus();
    }

    /**
     * Open dialog to choose venue
     */
    private void dialogChooseShop(final View rootView) {
        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "venues_click", "");
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "venues_popup_show", "");
        View viewShops = getActivity().getLayoutInflater().inflate(R.layout.listview_choose_shop_layout, null);
        ListView listViewShops = (ListView) viewShops.findViewById(R.id.listView);
        listViewShops.setDrawSelectorOnTop(true);
        VenuesAdapter adapter = new VenuesAdapter(mContext, venueList, true);
        listViewShops.setAdapter(adapter);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "venues_popup_closed", "");
            }
        });
        // The map button appears only with more than one venue; its result is handled in
        // onActivityResult.
        if (venueList.size() > 1) {
            dialog.setPositiveButton(getString(R.string.map), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(getActivity(), AllVenuesActivity.class);
                    intent.putExtra("show_button", true);
                    startActivityForResult(intent, ACTIVITY_ALL_VENUES_CODE);
                }
            });
        }
        dialog.setCancelable(true).setView(viewShops);
        // show() returns the dialog, which the item listener needs in order to dismiss it.
        final AlertDialog alertDialog = dialog.show();
        listViewShops.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Stores the venue id and title and notifies the adapter, since prices are per
                // venue; setUpVenue then redraws the row and re-checks the price.
                UserData.setShopId(mContext, venueList.get(position).getId());
                UserData.setVenueTitle(mContext, venueList.get(position).getTitle());
                orderAdapter.notifyDataSetChanged();
                setUpVenue(rootView);
                alertDialog.dismiss();
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "venues_popup_selected",
                        venueList.get(position).getId() + "");
            }
        });
    }

    /**
     * Open dialog with user info
     */
    private void dialogUser(final View rootView) {
        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "profile_click", "");
        AnalyticsTracker.sendScreen(mContext, R.string.userInfoScreen);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Any open instance is removed in the same transaction before the new one is shown.
        Fragment prev = getFragmentManager().findFragmentByTag("UserInfoDialogFragment");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        UserInfoDialogFragment userInfoDialog = UserInfoDialogFragment.newInstance();
        userInfoDialog.setCallback(this);
        // Phone confirmation runs as a chain: ask to confirm, send the code with
        // PhoneVerificationRequest, then show the code dialog. A wrong code or a retry sends a new
        // code to the stored phone.
        userInfoDialog.setOnPhoneConfirm(new UserInfoDialogFragment.PhoneConfirmationCallback() {
            @Override
            public void onPhoneConfirm(String phone) {
                AskToConfirmDialogFragment askToConfirmDialogFragment = AskToConfirmDialogFragment.newInstance();
                askToConfirmDialogFragment.setOnPhoneConfirm(new AskToConfirmDialogFragment.SendSMSCallback() {
                    @Override
                    public void onSMSSend(String phone) {
                        final ProgressDialog progressDialog = ProgressDialog.show(mContext, "", getString(R.string.sms_sending));
                        queue.add(new PhoneVerificationRequest(mContext, phone, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                progressDialog.dismiss();
                                CheckSMSDialogFragment checkSMSDialogFragment = CheckSMSDialogFragment.newInstance();
                                checkSMSDialogFragment.sendOnCodeEnteredCallback(new CheckSMSDialogFragment.CheckSMSDialogCallbacks() {
                                    @Override
                                    public void onCodeCorrect(String message) {
                                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                        UserData.setPhoneConfirmed(mContext, true);
                                    }

                                    @Override
                                    public void onCodeError(String message) {
                                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                        // Calls the enclosing onSMSSend again, which shows a new
                                        // progress dialog and sends a new request.
                                        onSMSSend(UserData.getUserPhone(mContext));
                                    }

                                    @Override
                                    public void onRequestError(VolleyError error) {
                                        Toast.makeText(getActivity(), getString(R.string.internetFailed), Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void onTryAgainPressed() {
                                        onSMSSend(UserData.getUserPhone(mContext));
                                    }
                                });
                                checkSMSDialogFragment.show(getFragmentManager(), "CheckSMSDialogFragment");
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(getActivity(), getString(R.string.internetFailed), Toast.LENGTH_LONG).show();
                                progressDialog.dismiss();
                            }
                        }));
                    }
                });

                askToConfirmDialogFragment.show(getActivity().getSupportFragmentManager(),
                        "AskToConfirmDialogFragment");

            }
        });
        userInfoDialog.show(ft, "UserInfoDialogFragment");
    }

    /**
     * Open dialog to choose payment type
     */
    private void dialogPayment(final View rootView) {
        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "payment_popup_show", "");
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("PAYMENT_CHOOSE_DIALOG_FRAGMENT_TAG");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // The dialog calls back through this fragment as its RequestValidateListener
        // (requestValidateDialog, getPaymentManager, bindError) and also has it as its target
        // fragment.
        PaymentChooseDialogFragment paymentChooseFragment = PaymentChooseDialogFragment.newInstance();
        paymentChooseFragment.setCallback(this);
        paymentChooseFragment.setTargetFragment(this, 0);
        paymentChooseFragment.show(ft, "PAYMENT_CHOOSE_DIALOG_FRAGMENT_TAG");
    }

    /**
     * open dialog to choose address
     */
    private void dialogAddress() {
        List<Street> streets = UserData.getUserAddresses(mContext);
        // With no saved address, the client enters one in DeliveryAddressActivity; otherwise the
        // saved list is offered, and setUserAddress receives the choice.
        if (streets == null || streets.isEmpty()) {
            Intent intent = new Intent(mContext, DeliveryAddressActivity.class);
            startActivityForResult(intent, ACTIVITY_DELIVERY_ADDRESS);
            getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
        } else {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment prev = getFragmentManager().findFragmentByTag("UserAddressDialogFragment-tag");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            UserAddressDialogFragment userAddressDialogFragment;
            userAddressDialogFragment = UserAddressDialogFragment.newInstance();
            userAddressDialogFragment.setCallback(this);
            userAddressDialogFragment.setTargetFragment(OrderFragment.this, 0);
            userAddressDialogFragment.show(ft, "UserAddressDialogFragment-tag");
        }
    }

    /**
     * Request total sum, delivery price and another
     * from server
     */
    private void requestValidate(View rootView) {
        // Only the newest check counts: earlier requests tagged "validation" are cancelled, and
        // the button stays disabled until a response arrives.
        queue.cancelAll("validation");
        orderButton.setEnabled(false);
        // Restrictions are applied first, so field visibility matches the payment and delivery
        // being sent.
        applyExtraOrderFieldRestrictions();
        preValidate(rootView);
        // An empty order with empty lists is created and shared, so the request and the response
        // handler work on empty lists rather than on null.
        if (currentOrder == null) {
            currentOrder = new CurrentOrder();
            currentOrder.setGifts(new ArrayList<>());
            currentOrder.setItems(new ArrayList<>());
            currentOrder.setOrderGifts(new ArrayList<>());
            StaticData.getInstance().setOrder(currentOrder);
        }
        progressBar.setVisibility(View.VISIBLE);
        // No request is sent while no delivery type is stored (-1).
        if (UserData.getDeliveryId(mContext) != -1) {
            // The item stop list is emptied until the response sets it again.
            OrderData.setEnableIds(mContext, new ArrayList<String>());
            ValidateOrderNewRequest request = new ValidateOrderNewRequest(
                    UserData.getClientID(mContext), currentOrder, CompanyData.getDeliveryTypes(mContext),
                    UserData.getDeliveryId(mContext), PaymentTypesData.getPayment(mContext),
                    UserData.getDeliveryStreet(mContext), UserData.getShopId(mContext),
                    UserData.getSlot(UserData.getDeliveryId(mContext), mContext),
                    UserData.getTimestamp(mContext, UserData.getDeliveryId(mContext)),
                    LoadedData.getAdditionalFields(getActivity()), extraOrderFieldModuleData,
                    modulesData, getActivity(), new Response.Listener<Validation>() {
                @Override
                public void onResponse(Validation response) {
                    Helper.logError("response: " + response.toString());
                    successResponse(response);
                    AnalyticsTracker.sendTime(mContext, R.string.orderScreen,
                            System.currentTimeMillis() - startTime, "price_loaded", UserData.getClientID(mContext));
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    orderButton.setEnabled(false);
                    error.printStackTrace();
                    errorHideProgressBar(error);
                }
            });
            request.setTag("validation");
            queue.add(request);
            // The response listener reads startTime to report the load time.
            startTime = System.currentTimeMillis();
        }
    }

    /**
     * Reset sums and validation state before a new validation
     */
    private void preValidate(View rootView) {
        // Copies priceAfter's paint flags onto sumLabel, which removes the strike-through that
        // setUpSumElements sets only on the old price.
        sumLabel.setPaintFlags(priceAfter.getPaintFlags());
        if (BuildConfig.FLAVOR.contains("moreman"))
            BaseAppCompatActivity.coloringText(mContext, sumLabel);
        else
            sumLabel.setTextColor(mContext.getResources().getColor(R.color.black));
        setUpSum();
        priceAfter.setText("");
        validation = null;
        maxWalletPayment = 0;
        if (currentOrder != null)
            currentOrder.setTotal(currentOrder.getFullPrice(UserData.getShopId(mContext)));
        layoutBonus.setVisibility(View.GONE);//because if response error we will see switcher
        OrderData.setEnableIds(mContext, new ArrayList<String>());
        // Points spent on gifts are recomputed from the order.
        if (currentOrder != null)
            GiftsData.setGiftsCurrentBalance(mContext, currentOrder.getGiftsBalance());
    }

    private void replaceProductDialog(final Product product, String description, final String id) {
        // Offers to replace the item with the given id by the substitute product, showing the
        // description the server sent.
        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "position_inactivity_view_click", id + "");
        final String venueId = UserData.getShopId(mContext);
        AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        View replaceDialogView = getActivity().getLayoutInflater().inflate(R.layout.replace_dialog, null);
        ((TextView) replaceDialogView.findViewById(R.id.descriptionTextView)).setText(description);
        if (!TextUtils.isEmpty(product.getPic())) {
            Picasso
                    .with(replaceDialogView.findViewById(R.id.productImageView).getContext())
                    .load(product.getPic())
                    .fit()
                    .centerCrop()
                    .transform(new CircleTransform())
                    .into(((ImageView) replaceDialogView.findViewById(R.id.productImageView)));
        } else {
            replaceDialogView.findViewById(R.id.productImageView).setVisibility(View.GONE);
        }
        dialog.setCancelable(true);
        dialog.setView(replaceDialogView);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.replace), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "position_inactivity_view_replace_click", id + "");
                List<CurrentOrderItem> items = currentOrder.getItems();
                // Only the first item with that id is replaced. The new item is added at the end
                // of the list with the venue's price, and the price is re-checked whether or not a
                // match was found.
                for (int j = 0; j < items.size(); j++) {
                    if (items.get(j).getItemID().equals(id)) {
                        items.remove(j);
                        CurrentOrderItem newPosition = new CurrentOrderItem();
                        newPosition.copyFromProduct(product, venueId);
                        items.add(newPosition);
                        currentOrder.setItems(items);
                        StaticData.getInstance().setOrder(currentOrder);
                        orderAdapter.notifyDataSetChanged();
                        break;
                    }
                }
                requestValidate(rootView);
                dialogInterface.dismiss();
            }
        });
        dialog.show();
        BaseAppCompatActivity.coloringButtonText(mContext, dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Searches the items of top-level categories, then the sub-categories; returns null when the
     * id is absent.
     */
    private Product findProduct(String id) {
        List<Category> categories = LoadedData.getMenu(mContext).getMenu();
        for (int i = 0; i < categories.size(); i++) {
            Category category = categories.get(i);
            for (int k = 0; k < categories.size(); k++) {
                List<Product> products = category.getItems();
                for (int j = 0; j < products.size(); j++) {
                    Product product = products.get(j);
                    if (product.getId().equals(id)) {
                        return product;
                    }
                }
            }
        }
        // Products in sub-categories are found too.
        return CurrentOrder.findProduct(id, categories);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // AllVenuesActivity returns the chosen position in venueList; 0 is used if the extra is
        // missing.
        if (requestCode == ACTIVITY_ALL_VENUES_CODE && resultCode == Activity.RESULT_OK) {
            int position = data.getIntExtra("selected_venue", 0);
            UserData.setShopId(mContext, venueList.get(position).getId());
            UserData.setVenueTitle(mContext, venueList.get(position).getTitle());
            orderAdapter.notifyDataSetChanged();
            setUpVenue(rootView);
            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "venues_popup_selected",
                    venueList.get(position).getId() + "");
        }
        Helper.logError("requestCode", "request code: " + requestCode);
        // On a PayPal authorization, the code is sent with PayPalBindRequest, whose callbacks are
        // errorResponse(boolean, VolleyError) and successResponse(boolean, JSONObject); a
        // validation is started at the same time.
        if (requestCode == REQUEST_CODE_FUTURE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                PayPalAuthorization auth = data
                        .getParcelableExtra(PayPalFuturePaymentActivity.EXTRA_RESULT_AUTHORIZATION);
                if (auth != null) {

                    try {
                        String authorization_code = auth.getAuthorizationCode();
                        progressDialogPayPal = new ProgressDialog(mContext);
                        progressDialogPayPal.setMessage(getString(R.string.paypal_binding));
                        progressDialogPayPal.setCancelable(false);
                        progressDialogPayPal.show();

                        Helper.logError("ex", "paypal authorization code received");
                        queue.add(new PayPalBindRequest(mContext, this,
                                authorization_code));
                        requestValidate(rootView);
                    } catch (Exception e) {
                        Helper.logError("ex", "er " + e.getLocalizedMessage());
                        Helper.toast(mContext, getString(R.string.paypalUnknown));
                        progressDialogPayPal.dismiss();
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Helper.toast(mContext, getString(R.string.paypalCanceled));
            } else if (resultCode == PayPalFuturePaymentActivity.RESULT_EXTRAS_INVALID) {
                Helper.toast(mContext, getString(R.string.paypalUnknown));
            } else {
                Helper.logError("result", "result: " + resultCode);
            }
        }
        // Ticking or clearing the box fires its listener, which updates the policy flag and the
        // button.
        if (requestCode == LICENCE_ACTIVITY_CODE && checkBox != null)
            switch (resultCode) {
                case Activity.RESULT_OK: {
                    checkBox.setChecked(true);
                }
                break;
                case Activity.RESULT_CANCELED: {
                    checkBox.setChecked(false);
                }
                break;
            }

        // Every result is also passed to the card manager so it can finish a card binding.
        manager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void errorResponse(VolleyError error) {
        // Order post failure: the progress dialog is closed and one reason is chosen, in this
        // order: a timeout with no response, a description field in the JSON body shown as is, or
        // the generic network message.
        if (progressDialog != null)
            progressDialog.dismiss();
        if (error.networkResponse == null && error.getClass().equals(TimeoutError.class)) {
            // Card payments (type 1) also log order_card_failed.
            if (currentOrder.getPayment() != null)
                if (currentOrder.getPayment().getTypeID() == 1)
                    AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_card_failed",
                            UserData.getClientID(mContext) + ", " + getString(R.string.timeout_error));
            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_failed",
                    UserData.getClientID(mContext) + ", " + getString(R.string.timeout_error));
            Helper.toast(mContext, getString(R.string.internetFailed));
        } else {
            // A failure without a body, or with a body that isn't JSON, throws here; the catch
            // lets it fall through to the generic branch.
            try {
                JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data));
                Helper.logError("" + jsonObject.toString());
                if (jsonObject.has("description")) {
                    Helper.toast(mContext, jsonObject.optString("description"));
                    if (currentOrder.getPayment() != null)
                        if (currentOrder.getPayment().getTypeID() == 1)
                            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_card_failed",
                                    UserData.getClientID(mContext) + ", " + jsonObject.optString("description"));
                    AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_failed",
                            UserData.getClientID(mContext) + ", " + jsonObject.optString("description"));
                    return;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (currentOrder.getPayment() != null)
                if (currentOrder.getPayment().getTypeID() == 1)
                    AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_card_failed",
                            UserData.getClientID(mContext) + ", " + error.getMessage());
            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_failed",
                    UserData.getClientID(mContext) + ", " + error.getMessage());
            Helper.toast(mContext, getString(R.string.internetFailed));
        }
    }

    @Override
    public void successResponse(JSONObject jsonObject) {
        // Only a response with order_id counts as a placed order; anything else is reported as a
        // failure.
        if (jsonObject != null && jsonObject.has("order_id")) {
            Helper.logDebug("ORDER_RESPONSE", jsonObject.toString());
            String orderNumber = jsonObject.optString("order_id");
            String message = jsonObject.optString("message", "");

            if (!message.isEmpty()) {
                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
            }
            UserData.setLastOrder(mContext, orderNumber);
            // Subscribes to the push topics for this order and its venue, on Parse or Firebase as
            // the app config says; the topic names come from format strings in PushesData.
            if (AppConfigData.getRemotePushService(mContext) == AppConfigData.REMOTEPUSHSERVICE.PARSE) {
                ParsePush.subscribeInBackground(String.format(PushesData.getPushOrder(mContext), orderNumber));
                ParsePush.subscribeInBackground(String.format(PushesData.getPushVenue(mContext), currentOrder.getVenueID()));
            } else {
                FirebaseMessaging.getInstance().subscribeToTopic(String.format(PushesData.getPushOrder(mContext), orderNumber));
                FirebaseMessaging.getInstance().subscribeToTopic(String.format(PushesData.getPushVenue(mContext), currentOrder.getVenueID()));
            }

            // The order id must be set before addOrderHistoryToDatabase, which copies it.
            currentOrder.setOrderID(orderNumber);
            queue.add(new WalletBalanceRequest(mContext));//update wallet balance

            OrderHistory order = addOrderHistoryToDatabase(jsonObject);


            ActivitiesCommunicationData.setChosenOrder(mContext, 0);
            if (progressDialog != null)
                progressDialog.dismiss();
            if (currentOrder.getPayment() != null)
                if (currentOrder.getPayment().getTypeID() == 1)
                    AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_card_success",
                            orderNumber + ", " + UserData.getClientID(mContext));
            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_success",
                    orderNumber + ", " + UserData.getClientID(mContext) + ", " + (currentOrder.getPayment() != null ? currentOrder.getPayment().getTypeID() : ""));


            // Clears the gifts and the spent points and sets each delivery type's time back to 0,
            // so the next order asks for a time again.
            currentOrder.setGifts(new ArrayList<CurrentOrderItem>());
            StaticData.getInstance().setOrder(currentOrder);
            GiftsData.setGiftsCurrentBalance(mContext, 0);
            for (DeliveryType deliveryType : CompanyData.getDeliveryTypes(mContext))
                UserData.setTimestamp(mContext, deliveryType.getId(), 0);
            setUpSpinnerChooseTimeNewLogic(rootView);

            // If history could not be saved, only a toast is shown and the screen stays. Otherwise
            // the history screen opens with the new order and this activity finishes.
            if (order == null) {
                Helper.toast(mContext, getString(R.string.order_send_success));
            } else {
                Intent intent = new Intent(mContext, HistoryOrderActivity.class);
                intent.putExtra("notification", false);
                intent.putExtra("new_order", true);
                try {
                    intent.putExtra("order", LoganSquare.serialize(order));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                intent.putExtra("show_share", jsonObject.optBoolean("show_share"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
                getActivity().finish();
                AnalyticsTracker.sendTime(mContext, R.string.placeOrderScreen,
                        System.currentTimeMillis() - startTime, "order_placed",
                        UserData.getClientID(mContext) + ", " + orderNumber + ", " + currentOrder.getPayment().getTypeID());
            }
            // The shared order is replaced with an empty one last, after the analytics above have
            // read the placed order's payment.
            currentOrder = new CurrentOrder();
            currentOrder.setGifts(new ArrayList<>());
            currentOrder.setItems(new ArrayList<>());
            currentOrder.setOrderGifts(new ArrayList<>());
            StaticData.getInstance().setOrder(currentOrder);
        } else {
            if (progressDialog != null)
                progressDialog.dismiss();
            if (currentOrder.getPayment() != null && currentOrder.getPayment().getTypeID() == 1)
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_card_failed",
                        UserData.getClientID(mContext) + ", response=null");
            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_failed",
                    UserData.getClientID(mContext) + ", response=null");
            Helper.toast(mContext, getString(R.string.order_send_fail));
        }
    }

    private OrderHistory addOrderHistoryToDatabase(JSONObject jsonObject) {
        // Copies the placed order into an OrderHistory with status 0 and saves it. Any exception
        // on the way yields null, which successResponse treats as no history.
        OrderHistory order;
        try {
            order = new OrderHistory();
            order.setStatus(0);

            order.setTotal(currentOrder.getTotal());
            order.setDeliveryPrice(currentOrder.getDelivery());
            order.setOrderID(currentOrder.getOrderID());
            order.setPaymentType(currentOrder.getPayment().getTypeID());
            order.setVenueID(currentOrder.getVenueID());

            Helper.logError("return request: " + jsonObject.toString());
            order.setNumber(jsonObject.optString("number"));
            int deliveryType = UserData.getDeliveryId(mContext);
            // delivery_time is parsed as yyyy-MM-dd HH:mm:ss; if it is missing or can't be parsed,
            // the current time is used.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date();
            try {
                date = sdf.parse(jsonObject.optString("delivery_time"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            order.setDeliveryTime(date.getTime());
            order.setDeliveryType(deliveryType);
            // Only delivery (type 2) records the address.
            if (deliveryType == 2)
                order.setAddress(UserData.getDeliveryStreet(mContext).toString());
            List<CurrentOrderItem> currentItems = currentOrder.getItems();
            List<OrderHistoryItem> historyItems = new ArrayList<>();
            for (int i = 0; i < currentItems.size(); ++i) {

                CurrentOrderItem itemCurrent = currentItems.get(i);
                OrderHistoryItem itemHistory = new OrderHistoryItem();
                itemHistory.setId(itemCurrent.getItemID());
                itemHistory.setPrice(itemCurrent.getPrice(currentOrder.getVenueID()));
                itemHistory.setQuantity(itemCurrent.getQuantity());
                itemHistory.setTitle(itemCurrent.getTitle());
                itemHistory.setPic(itemCurrent.getPic());

                List<OrderHistoryModifier> groupModifiersList = new ArrayList<>();
                List<GroupModifier> groupModifiers = itemCurrent.getGroupModifiers();
                if (groupModifiers != null) {
                    for (int j = 0; j < groupModifiers.size(); ++j) {
                        // A group with nothing chosen adds no choice.
                        if (groupModifiers.get(j).getSelectedChoices() != null && groupModifiers.get(j).getSelectedChoices().isEmpty()) continue;
                        OrderHistoryModifier modifier = new OrderHistoryModifier();
                        modifier.setId(groupModifiers.get(j).getModifierId());
                        modifier.setQuantity(1);

                        // Each group modifier with a selection is recorded as the selected
                        // choice's id with quantity 1.
                        modifier.setChoice(groupModifiers.get(j).getChoices().get(groupModifiers.get(j).getSelectedChoice()).getId());
                        groupModifiersList.add(modifier);
                    }
                    itemHistory.setGroupModifiers(groupModifiersList);
                }
                List<OrderHistoryModifier> singleModifiersList = new ArrayList<>();
                List<SingleModifier> singleModifiers = itemCurrent.getSingleModifiers();
                if (singleModifiers != null) {
                    for (int j = 0; j < singleModifiers.size(); ++j) {
                        OrderHistoryModifier modifier = new OrderHistoryModifier();
                        // Single modifiers keep their count as the quantity.
                        modifier.setId(singleModifiers.get(j).getModifier_id());
                        modifier.setQuantity(singleModifiers.get(j).getCount());
                        singleModifiersList.add(modifier);
                    }
                    itemHistory.setSingleModifiers(singleModifiersList);
                }
                historyItems.add(itemHistory);
            }
            order.setItems(historyItems);
            OrdersHistoryDataBase.addOrderToHistoryDataBase(order, mContext);
            // The transaction reaches analytics only after the save returned without an exception.
            AnalyticsTracker.sendTransaction(mContext, currentOrder);
        } catch (Exception ex) {
            ex.printStackTrace();
            order = null;
        }
        return order;
    }

    @Override
    public void successResponse(final Validation response) {
        try {
            Helper.logError("validation", "validation: " + LoganSquare.serialize(response));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Handles a price check in this order: selectable gifts, promo text when the order is
        // valid, item errors and substitutes, error text, delivery text, totals and bonus switch,
        // and finally the redrawn cart.
        validation = response;
        setUpSelectableGifts(response.getSelectableGifts());
        String venueId = UserData.getShopId(mContext);
        String text = "";
        // Promo texts are joined with a blank line between them and end with one line break: A and
        // B become A, a blank line, B and a final line break.
        if (response.isValid()) {
            updateOrderButtonState(rootView);
            List<ValidatePromo> texts = response.getPromos();
            for (int i = 0; i < texts.size(); i++) {
                ValidatePromo validatePromo = texts.get(i);
                if (i != texts.size() - 1)
                    text += validatePromo.getText() + "\n\n";
                else
                    text += (validatePromo.getText() + "\n");
            }
            if (texts.size() > 0) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "check_order_success_server_ok", text);
            }
        }
        ArrayList<String> stopList = new ArrayList<>();
        List<ValidateItem> itemsList = response.getItems();
        boolean needToInvalidate = false;
        // Items with errors go on the stop list that OrderData hands to the cart.
        for (int i = 0; i < itemsList.size(); i++) {
            ValidateItem validateItem = itemsList.get(i);
            if (validateItem.getErrors().size() != 0) {
                stopList.add(validateItem.getId());
                needToInvalidate = true;
            }
            List<Substitute> substitutes = validateItem.getSubstitutes();
            if (substitutes != null && substitutes.size() != 0) {
                for (int j = 0; j < substitutes.size(); j++) {
                    Substitute substitute = substitutes.get(j);
                    // The first substitute found in the menu ends the handling. An auto-replace
                    // swaps the item and starts a new validation; otherwise the client is asked
                    // through replaceProductDialog. Either way the rest of this response is not
                    // applied.
                    if (substitute.isAutoReplace()) {
                        // findProduct returns null when the substitute id is not in the menu;
                        // such a substitute is passed over.
                        Product product = findProduct(substitute.getItemID());
                        if (product == null) continue;
                        List<CurrentOrderItem> items = currentOrder.getItems();
                        for (int k = 0; k < items.size(); k++) {
                            if (items.get(k).getItemID().equals(validateItem.getId())) {
                                items.remove(k);
                                CurrentOrderItem newPosition = new CurrentOrderItem();
                                newPosition.copyFromProduct(product, venueId);
                                items.add(newPosition);
                                currentOrder.setItems(items);
                                StaticData.getInstance().setOrder(currentOrder);
                                orderAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "position_autoreplace",
                                substitute.getItemID() + "");
                        requestValidate(rootView);
                        return;
                    } else {
                        Product product = findProduct(substitute.getItemID());
                        if (product == null) continue;
                        replaceProductDialog(product, substitute.getDescription(), validateItem.getId());
                        return;
                    }
                }
            }
        }
        // The stop list is stored, and the cart is invalidated so that flagged items redraw.
        OrderData.setEnableIds(mContext, stopList);
        if (needToInvalidate && orderAdapter != null) {
            orderAdapter.notifyDataSetInvalidated();
        }
        // Error texts are appended after the promo text with the same joining, and any error
        // disables the order button.
        for (int i = 0; i < response.getErrors().size(); i++) {
            if (i != response.getErrors().size() - 1)
                text += response.getErrors().get(i) + "\n\n";
            else
                text += (response.getErrors().get(i) + "\n");
            if (response.getErrors().size() > 0) {
                orderButton.setEnabled(false);
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "check_order_success_server_no", text);
            }
        }

        Log.e("test", "text: " + text);

        // The delivery message is added only when the cart has items, on its own line after any
        // other text.
        if (!TextUtils.isEmpty(response.getDeliveryString())
               && !currentOrder.getItems().isEmpty()) {
            if (TextUtils.isEmpty(text))
                text += response.getDeliveryString() + "\n";
            else
                text += "\n" + response.getDeliveryString() + "\n";
        }

        if (promoTextView != null)
            promoTextView.setText(text);


        StaticData.getInstance().setOrder(currentOrder);
        // The validation is kept only when it carries some message.
        if (TextUtils.isEmpty(text)) {
            validation = null;
        }
        GiftsData.setGiftsBalance(mContext, response.getFullPoints());
        // The totals are drawn only while the fragment is attached.
        if (getActivity() != null) {
            updateGiftsBalanceTextView();
            currentOrder.setDelivery(response.getDeliverySum());
            maxWalletPayment = response.getMaxWalletPayment();
            double sum = response.getSum();
            double delivery = response.getDeliverySum();
            // The price after is the server sum plus delivery, less the wallet amount when the
            // switch is on. For example, sum 500, delivery 100 and wallet 50 with the switch on
            // give 550; against a full price of 600, the 600 is struck through and 550 is shown.
            double allSumAfter = (sum + delivery) - (switcher.isChecked() ? maxWalletPayment : 0);
            final double allSumBefore = currentOrder.getFullPrice(UserData.getShopId(mContext));
            // With an empty cart, the total and labels stay as preValidate set them.
            if (!currentOrder.getItems().isEmpty()) {
                currentOrder.setTotal(sum);
                setUpSumElements(sumLabel, priceAfter, allSumBefore, allSumAfter, true);
            }
            // The star refers to the message under the total; it follows the new total, if any.
            if (!TextUtils.isEmpty(text)) {
                priceAfter.append("*");
            }
            // A positive wallet amount shows the switch with that amount and the balance left
            // after spending it, both cut to whole numbers. Toggling redraws the totals from the
            // stored total and delivery.
            if (maxWalletPayment > 0) {
                layoutBonus.setVisibility(View.VISIBLE);
                switcher.setText(getString(R.string.youHaveSomeBonus) + " " + (int) maxWalletPayment + "\n("
                        + getString(R.string.will_left) + " " + (int) (response.getWalletBalance() - response.getMaxWalletPayment()) + ")");
                switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        sumLabel.setPaintFlags(priceAfter.getPaintFlags());
                        if (BuildConfig.FLAVOR.contains("moreman"))
                            BaseAppCompatActivity.coloringText(mContext, sumLabel);
                        else
                            sumLabel.setTextColor(mContext.getResources().getColor(R.color.black));
                        priceAfter.setText("");
                        if (b) {
                            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "CashBackSwitchOn",
                                    UserData.getClientID(mContext) + "|" + maxWalletPayment + "|" + (response.getWalletBalance() - response.getMaxWalletPayment()));
                            // With the switch on, the star shows only when the full price differs
                            // from the server total.
                            setUpSumElements(sumLabel, priceAfter, allSumBefore, (currentOrder.getTotal() + currentOrder.getDelivery() - maxWalletPayment),
                                    currentOrder.getFullPrice() != currentOrder.getTotal());
                        } else {
                            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "CashBackSwitchOn",
                                    UserData.getClientID(mContext) + "|" + maxWalletPayment);
                            setUpSumElements(sumLabel, priceAfter, allSumBefore, (currentOrder.getTotal() + currentOrder.getDelivery()), true);
                        }
                    }
                });
            } else {
                // Without wallet money the switch is turned off, so no bonus is sent.
                if (switcher != null)
                    switcher.setChecked(false);
            }
            if (TextUtils.isEmpty(text)) {
                if (promoLayout != null)
                    promoLayout.setVisibility(View.GONE);
            } else {
                if (promoLayout != null)
                    promoLayout.setVisibility(View.VISIBLE);
            }
            // Order gifts sent by the server replace the current ones before the cart is redrawn.
            if (response.getNewOrderGifts() != null) {
                currentOrder.setOrderGifts(response.getNewOrderGifts());
            }
            setUpOrderList(rootView);
            progressBar.setVisibility(View.GONE);
        }
    }

    private void setUpSumElements(TextView priceBefore, TextView priceAfter, double priceBeforeNumber, double priceAfterNumber, boolean showStar) {
        // When the two prices differ, the old one is struck through, both are colored by flavor
        // and both are written. When they are equal, only the old label is written.
        if (priceAfterNumber != priceBeforeNumber) {
            priceBefore.setPaintFlags(priceBefore.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            if (BuildConfig.FLAVOR.contains("moreman")) {
                BaseAppCompatActivity.coloringTextHint(mContext, priceBefore);
                BaseAppCompatActivity.coloringTextHint(mContext, priceAfter);
            } else {
                priceBefore.setTextColor(mContext.getResources().getColor(R.color.orange));
                priceAfter.setTextColor(mContext.getResources().getColor(R.color.orange));
            }
            setUpSumToTextViewDependsOnType(priceBefore, priceBeforeNumber, "");
            setUpSumToTextViewDependsOnType(priceAfter, priceAfterNumber, showStar ? "*" : "");
        } else {
            setUpSumToTextViewDependsOnType(priceBefore, priceBeforeNumber, "");
        }
    }

    private void setUpSumToTextViewDependsOnType(TextView sumTextView, double sum, String additionalString) {
        // Writes the sum formatted by Helper.getFormattedPrice.
        sumTextView.setText(Helper.getFormattedPrice(sum, mContext));
    }

    @Override
    public void errorHideProgressBar(VolleyError error) {
        // Validation failure: hides the spinner and logs check_order_fail with the first that
        // applies of the timeout text, the description from the JSON body, or the error message; a
        // failure while reading the body falls through to the last.
        try {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
            if (error.networkResponse == null && error.getClass().equals(TimeoutError.class)) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "check_order_fail",
                        UserData.getClientID(mContext) + ", " + getString(R.string.timeout_error));
                return;
            } else {
                JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data));
                if (jsonObject.has("description")) {
                    AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "check_order_fail",
                            UserData.getClientID(mContext) + ", " + jsonObject.optString("description"));
                    return;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "check_order_fail",
                UserData.getClientID(mContext) + ", " + error.getMessage());
    }

    private void pushDialog(String head, String body) {
        AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
        View popup = getActivity().getLayoutInflater().inflate(R.layout.push_dialog, null);
        Uri imageUri = Uri.parse("android.resource://"
                + getResources().getResourcePackageName(R.drawable.ic_launcher)
                + '/'
                + getResources().getResourceTypeName(R.drawable.ic_launcher)
                + '/'
                + getResources().getResourceEntryName(R.drawable.ic_launcher));
        Picasso
                .with(popup.findViewById(R.id.app_logo).getContext())
                .load(imageUri)
                .into(((ImageView) popup.findViewById(R.id.app_logo)));
        TextView headTextView = (TextView) popup.findViewById(R.id.head);
        TextView bodyTextView = (TextView) popup.findViewById(R.id.body);
        headTextView.setText(head);
        bodyTextView.setText(body);
        // The OK and cancel handlers do nothing beyond the dialog closing.
        adb.setCancelable(true).setView(popup)
                .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {

                    }
                });
        adb.show();
    }

    @Override
    public void errorResponse(boolean bind, VolleyError error) {
        // A PayPal bind failure only closes the progress dialog; the payment stays as it was.
        progressDialogPayPal.dismiss();
    }

    @Override
    public void successResponse(boolean bind, JSONObject response) {
        // bind true means PayPal was linked: it becomes payment 4, the price is re-checked, the
        // row is redrawn and the order is sent if the order button started the bind. bind false
        // clears payment 4 with a toast.
        progressDialogPayPal.dismiss();
        PaymentTypesData.setHavePayPal(mContext, bind);
        if (bind) {
            PaymentTypesData.setPayment(mContext, 4);
            // The price check sent with the authorization code still carried the old payment.
            requestValidate(rootView);
            setUpPayment(paymentLayout);
            boolean isPayAvailable = PaymentTypesData.getPayImmediately(mContext);
            if (isPayAvailable) {
                checkOrderAndSendIfOk();
            }
        } else {
            if (4 == PaymentTypesData.getPayment(mContext)) {
                PaymentTypesData.setPayment(mContext, -1);
                Helper.toast(mContext, getString(R.string.paypalAccountUnbinded));
            }
        }

    }

    @Override
    public void requestValidateDialog(View view) {
        // Called by the payment dialog after a choice: the price is re-checked and the payment row
        // redrawn.
        requestValidate(view);
        setUpPayment(view);
    }

    @Override
    public PaymentManager getPaymentManager() {
        // Lets the payment dialog bind and list cards with the same manager whose listener updates
        // this screen.
        return manager;
    }

    @Override
    public void bindError(String error) {
        // Shows a card bind error from the payment dialog as a long Snackbar.
        Snackbar.make(rootView, error, Snackbar.LENGTH_LONG).
                setAction("Action", null).setDuration(Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void updateOrderButtonStateDialog() {
        // Called after the profile dialog saves: redraws the profile row and re-checks the price.
        setUpProfile();
        requestValidate(rootView);
    }

    private void updateGiftsBalanceTextView() {
        // The points views belong to the hosting OrderActivity and are looked up once, and only
        // when the company has gifts; until then nothing is shown.
        if (pointsLayout == null) {
            final List<Product> giftsList = LoadedData.getGifts(mContext);
            if (!giftsList.isEmpty()) {
                pointsLayout = ((OrderActivity) getActivity()).pointsLayout;
                pointsTextView = ((OrderActivity) getActivity()).pointsTextView;
                pointsLayout.setVisibility(View.VISIBLE);
                pointsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent menuActivity = new Intent(mContext, MenuActivity.class);
                        menuActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        menuActivity.putExtra("gifts", true);
                        menuActivity.putParcelableArrayListExtra("GIFTS_ARG",
                                new ArrayList<>(giftsList));
                        startActivity(menuActivity);
                        getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
                    }
                });
                // The points shown are the balance less the points spent on gifts in the cart; for
                // example, 120 less 30 shows 90.
                int restPoints = GiftsData.getGiftsBalance(mContext) - GiftsData.getGiftsCurrentBalance(mContext);
                pointsTextView.setText(restPoints + "");
            }
        } else {
            int restPoints = GiftsData.getGiftsBalance(mContext) - GiftsData.getGiftsCurrentBalance(mContext);
            pointsTextView.setText(restPoints + "");
        }
    }

    public void setUpUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            // Returning false lets the touch go on to the view's own handling after the keyboard
            // is hidden.
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(getActivity());
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            // Recurses into each child so that nested views get the same listener.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setUpUI(innerView);
            }
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        // Hides the keyboard through the focused view's window token; nothing happens without an
        // activity or a focused view.
        if (activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) activity.getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void setUserAddress(Street street) {
        // Stores the chosen address; setUpVenue then shows it and re-checks the price.
        UserData.setDeliveryStreet(mContext, street);
        setUpVenue(rootView);
    }

    @Override
    public void updateOrder(boolean isGift, boolean requestValidate) {
        // Called by OrderAdapter after a cart edit. Gift edits recompute the spent points, the
        // caller decides whether the price is re-checked, and the shared order, total and list
        // height are refreshed.
        if (isGift)
            GiftsData.setGiftsCurrentBalance(mContext, currentOrder.getGiftsBalance());
        if (requestValidate)
            requestValidate(rootView);
        StaticData.getInstance().setOrder(currentOrder);
        setUpSum();
        Helper.setListViewHeightBasedOnChildren(ordersListView, true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the requests tagged with this fragment when its view goes away.
        if (queue != null)
            queue.cancelAll(this);
    }

    public List<Product> findAllProductsInCategory(SelectableGift selectableGifts, Category category) {
        // Collects the category's products whose ids appear in the gift offer, then recurses into
        // sub-categories, so the products come back in menu order rather than gift order.
        List<Product> products = new ArrayList<>();
        for (int j = 0; j < category.getItems().size(); j++) {
            Product product = category.getItems().get(j);
            for (int k = 0; k < selectableGifts.getItems().size(); k++) {
                if (product.getId().equals(selectableGifts.getItems().get(k).getId())) {
                    products.add(product);
                    break;
                }
            }
        }
        if (category.getItems() != null) {
            for (int i = 0; i < category.getCategories().size(); i++)
                products.addAll(findAllProductsInCategory(selectableGifts, category.getCategories().get(i)));
        }
        return products;
    }

    public void setUpSelectableGifts(final SelectableGift selectableGifts) {
        // A null gift offer changes nothing; an offer with no amount or no items hides the gifts
        // button of OrderActivity.
        if (selectableGifts != null) {
            if (selectableGifts == null || selectableGifts.amount <= 0 || selectableGifts.getItems().size() <= 0) {
                try {
                    ((OrderActivity) getActivity()).selectableGiftsLayout.setVisibility(View.GONE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                try {
                    Helper.logError("selectableGifts", "serialized: " + LoganSquare.serialize(selectableGifts));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The offer's items are replaced by the full menu products with the same ids, so
                // the dialog can show and add them.
                List<Category> categories = LoadedData.getMenu(mContext).getMenu();
                List<Product> productsInSelectableGifts = new ArrayList<>();
                for (int i = 0; i < categories.size(); i++) {
                    Category category = categories.get(i);
                    productsInSelectableGifts.addAll(findAllProductsInCategory(selectableGifts, category));
                }
                selectableGifts.setItems(productsInSelectableGifts);
                RelativeLayout selectableGiftsLayout = ((OrderActivity) getActivity()).selectableGiftsLayout;
                TextView selectableGiftsAmountTextView = ((OrderActivity) getActivity()).selectableGiftsAmountTextView;
                animateGiftsIcon(((OrderActivity) getActivity()).selectableGiftsImageView);
                selectableGiftsLayout.setVisibility(View.VISIBLE);
                selectableGiftsAmountTextView.setText(selectableGifts.getAmount() + "");
                selectableGiftsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                        final View rootView = getActivity().getLayoutInflater().inflate(R.layout.selectable_gifts_list, null);
                        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

                        recyclerView.setHasFixedSize(true);

                        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 1));
                        // The dialog allows one pick at a time: a click moves the selection and
                        // redraws both the old row and the new one.
                        final MultiselectProductsAdapter multiselectProductsAdapter = new MultiselectProductsAdapter(selectableGifts.getItems(), null, mContext);
                        multiselectProductsAdapter.setOnItemClickListener(
                                new MultiselectProductsAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(Product product, int position) {

                                        // Updating old as well as new positions
                                        int lastPosition = multiselectProductsAdapter.getSelectedItemIndex();
                                        multiselectProductsAdapter.setSelectedItem(position);
                                        multiselectProductsAdapter.notifyItemChanged(lastPosition);
                                        multiselectProductsAdapter.notifyItemChanged(position);
                                    }

                                }
                        );
                        recyclerView.setAdapter(multiselectProductsAdapter);

                        alertDialog.setView(rootView);
                        alertDialog.setPositiveButton(getString(R.string.choose), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Choosing adds the product as a regular item at the current venue
                                // and rebuilds the cart adapter. It hides the button once the
                                // number picked reaches the offer amount, then re-checks the
                                // price.
                                if (multiselectProductsAdapter.getSelectedProduct() != null) {
                                    CurrentOrderItem item = new CurrentOrderItem();
                                    item.copyFromProduct(multiselectProductsAdapter.getSelectedProduct(), UserData.getShopId(mContext));
                                    currentOrder.addItem(item);
                                    StaticData.getInstance().setOrder(currentOrder);
                                    orderAdapter = new OrderAdapter(mContext, currentOrder.getItems(),
                                            currentOrder.getGifts(), currentOrder.getOrderGifts(), priceLayout, OrderFragment.this);
                                    ordersListView.setAdapter(orderAdapter);
                                    Helper.setListViewHeightBasedOnChildren(ordersListView, true);
                                    ++selectedGiftsNumber;
                                    if (selectedGiftsNumber >= selectableGifts.amount) {
                                        try {
                                            ((OrderActivity) getActivity()).selectableGiftsLayout.setVisibility(View.GONE);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                    requestValidate(rootView);
                                }
                                dialogInterface.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                });
            }
        }
    }

    public void animateGiftsIcon(ImageView giftsImageView) {
        // Pulses the icon: both axes scale to 2 and then back to 1, each step taking 100 ms with
        // deceleration; a call while the set is running does nothing.
        if (!newBasketAnimatorSet.isRunning()) {
            ObjectAnimator bigX = ObjectAnimator.ofFloat(giftsImageView, "scaleX", 2);
            ObjectAnimator bigY = ObjectAnimator.ofFloat(giftsImageView, "scaleY", 2);
            ObjectAnimator smallX = ObjectAnimator.ofFloat(giftsImageView, "scaleX", 1);
            ObjectAnimator smallY = ObjectAnimator.ofFloat(giftsImageView, "scaleY", 1);

            newBasketAnimatorSet.play(bigX).with(bigY);
            newBasketAnimatorSet.play(smallY).after(bigX);
            newBasketAnimatorSet.play(smallY).with(smallX);
            newBasketAnimatorSet.setInterpolator(new DecelerateInterpolator(1.5f));
            newBasketAnimatorSet.setDuration(100);

            newBasketAnimatorSet.start();
        }
    }
}
