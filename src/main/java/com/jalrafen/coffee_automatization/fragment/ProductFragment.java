/*
 * Shows one menu item or gift, lets the user pick its modifiers and adds it to, or edits it in,
 * the order kept in StaticData. onAttach takes the host callbacks, and onCreate loads the venues,
 * the request queue, the gifts flag and the app-indexing client. onCreateView binds every view
 * through initViews. onViewCreated then resolves the product from a deep link, an order item, the
 * fragment arguments or the gifts list, and calls setUpViews and showButtons, which both need the
 * views and the product in place. Modifier dialogs and groupModifierChosen rebuild the modifier
 * rows and the price, and while an order item is being edited that rebuild also writes the item
 * back into the shared order.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.animation.AnimatorSet;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.activity.BottomNavigationBarMainActivity;
import com.jalrafen.coffee_automatization.activity.MainActivity;
import com.jalrafen.coffee_automatization.activity.OrderActivity;
import com.jalrafen.coffee_automatization.activity.SubscriptionBuyActivity;
import com.jalrafen.coffee_automatization.activity.VenueInformationActivity;
import com.jalrafen.coffee_automatization.adapter.GroupModifierAdapter;
import com.jalrafen.coffee_automatization.adapter.GroupModifierRecyclerViewAdapter;
import com.jalrafen.coffee_automatization.adapter.ModifiersListAdapter;
import com.jalrafen.coffee_automatization.adapter.RemaindersAdapter;
import com.jalrafen.coffee_automatization.adapter.SingleModifierAdapter;
import com.jalrafen.coffee_automatization.adapter.SingleModifierRecyclerViewAdapter;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.GiftsData;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.cache.PromoData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.GroupModifierCallback;
import com.jalrafen.coffee_automatization.callback.IOnNewIntent;
import com.jalrafen.coffee_automatization.callback.MaterialFragmentActivityCallback;
import com.jalrafen.coffee_automatization.database.ModifiersChoiceDataBase;
import com.jalrafen.coffee_automatization.fragment.dialog.SubscriptionDialogFragment;
import com.jalrafen.coffee_automatization.fragment.dialog.VenuesProductDialogFragment;
import com.jalrafen.coffee_automatization.model.Category;
import com.jalrafen.coffee_automatization.model.CurrentOrder;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.model.SingleModifier;
import com.jalrafen.coffee_automatization.model.StaticData;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.model.module.type10.Remainder;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.RemaindersRequest;
import com.jalrafen.coffee_automatization.util.ChoiceThread;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.util.TouchImageView;
import com.jalrafen.coffee_automatization.view.CustomAlertDialog;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The fragment is its own Volley listener for the remainders request: onResponse fills a venue
 * list dialog and onErrorResponse shows a snackbar. As a GroupModifierCallback it also receives
 * the choice made in a group modifier dialog.
 */
public class ProductFragment extends Fragment implements GroupModifierCallback, Response.ErrorListener, Response.Listener<List<Remainder>> {
    private static final String TAG = ProductFragment.class.getName();
    /**
     * Base of the app-indexing URI. onStart and onStop each append the product id as the last path
     * segment, so the start and end calls describe the same page.
     */
    private static final Uri BASE_APP_URI = Uri.parse(
            "android-app://com.example.flavorone/http/shop.example/products/");

    private View rootView;
    /**
     * Host activity given in onAttach; views, dialogs, caches and analytics calls all use it.
     */
    private Context mContext;
    private MaterialFragmentActivityCallback fragmentManagerCallback;
    /**
     * Host activity that turns the launching intent into deep-link data; a non-empty result tells
     * onViewCreated to look the product up by id.
     */
    private IOnNewIntent onNewIntent;
    private Toolbar toolbar;
    private View bottomView;
    private LinearLayout containerView;
    private FloatingActionButton floatingActionButton;
    private View basketView;
    private ImageView basketIconView;
    private TextView productsAndNumberTextView;
    private ProgressDialog progressDialog;
    /**
     * Product shown on this screen. Modifier dialogs change its choices in place, and the price,
     * the rows and any order item are rebuilt from it.
     */
    private Product product;
    private Button priceButton;
    private Button remindersButton;
    private ImageView picassoProductImageView;
    private TextView titleTextView;
    private View upDivider;
    private TextView descriptionTextView;
    private TextView weightTextView;
    /**
     * Holds one row per modifier of the product; its click handlers open the single and group
     * choice sheets built in setUpViews.
     */
    ModifiersListAdapter modifiersListAdapter;
    private TextView quantity;
    private Button plus;
    private Button minus;
    private GoogleApiClient mClient;
    private TextView noItemsTextView;
    private ImageView closeView;
    private TextView notAvailableTextView;
    private TextView energyTextView;
    private TextView fiberTextView;
    private TextView fatTextView;
    private TextView carbohydrateTextView;
    private LinearLayout ffcContainer;
    private View ffcDivider;
    private View pointsView;
    private TextView numberOfItemsTextView;
    /**
     * Only one choice sheet exists at a time. Each tap on a modifier row replaces it, and that
     * sheet's OK button dismisses whatever this field holds at that moment.
     */
    private BottomSheetDialog mBottomSheetSubDialog;
    private TextView modifierTitle;
    private View selectedModifiersDivider;
    /**
     * Index into the product's group modifiers that groupModifierChosen updates with the chosen
     * position.
     */
    private int modifierPosition;
    private View zoomView;
    /**
     * Order item being edited, read from the "PRODUCT_FROM_ORDER" intent extra; findProductById
     * and the gifts lookup match on its item id.
     */
    private CurrentOrderItem itemFromOrder;
    /**
     * Snapshot of the shared order taken in onViewCreated. addProduct creates one if it is still
     * null, and setUpContainer writes edited items into it.
     */
    private CurrentOrder order;
    /**
     * True when the screen edits an item already in the order. Add and remove are then disabled,
     * and each rebuild of the rows replaces that item in the order.
     */
    private boolean isFromOrder;
    /**
     * Set when the activity intent carries a "gifts" extra; the product is then taken from the
     * gifts list, and edited items go into the order's gifts rather than its items.
     */
    private boolean isGiftsScreen;
    private boolean appIndexing;

    private VolleyRequestQueue queue;
    /**
     * Venues passed to RemaindersAdapter together with the server's remainders when the
     * availability dialog is built.
     */
    private List<Venue> venueList;

    private AnimatorSet newBasketAnimatorSet = new AnimatorSet();
    private AnimatorSet floatingActionButtonAnimatioSet = new AnimatorSet();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if (context instanceof MainActivity) {
            onNewIntent = (MainActivity) context;
        } else {
            onNewIntent = (BottomNavigationBarMainActivity) context;
        }

        if (context != null)
            fragmentManagerCallback = (MaterialFragmentActivityCallback) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        venueList = LoadedData.getVenues(mContext);
        queue = VolleyRequestQueue.getInstance(mContext);
        isGiftsScreen = getActivity().getIntent().hasExtra("gifts");
        mClient = new GoogleApiClient.Builder(mContext)
                .addApi(AppIndex.API)
                .build();
        AnalyticsTracker.sendScreen(mContext, R.string.productScreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initViews(inflater, container);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The product must be known before setUpViews and showButtons run, since both read it
        // without null checks.
        super.onViewCreated(view, savedInstanceState);

        String data = onNewIntent.onNewIntentCallback(getActivity().getIntent());
        if (!data.equals("")) {
            AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "it happens man", "yo");
            // The id is the text after the last slash, so ".../products/42" gives "42". With no
            // slash at all, lastIndexOf returns -1, +1 makes it 0, and the whole string is used as
            // the id.
            String productID = data.substring(data.lastIndexOf("/") + 1);
            product = setUpProduct(productID);
            // A product no longer on the menu has no page to show.
            if (product == null) {
                getFragmentManager().popBackStack();
                return;
            }
            appIndexing = true;
        } else {
            // Without a deep link the product comes from the order item being edited, the fragment
            // arguments or the gifts list, as setUpProduct decides.
            appIndexing = false;
            isFromOrder = getActivity().getIntent().hasExtra("PRODUCT_FROM_ORDER");
            if (isFromOrder) {
                itemFromOrder = getActivity().getIntent().getParcelableExtra("PRODUCT_FROM_ORDER");
            }
            setUpProduct();
        }
        // Read only after the product is resolved; the deep-link path returns before this point
        // when nothing matched.
        order = StaticData.getInstance().getOrder();
        // setUpViews fills the texts, image, modifier list and price, and showButtons then
        // switches between the price button and the quantity stepper.
        setUpViews();
        showButtons();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (product != null) {
            mClient.connect();
            String TITLE = product.getTitle();
            Uri APP_URI = BASE_APP_URI.buildUpon().appendPath(product.getId()).build();

            Action viewAction = Action.newAction(
                    Action.TYPE_VIEW,
                    TITLE,
                    APP_URI
            );
            Helper.logError("uri", BASE_APP_URI.toString());
            // The start call is asynchronous; the callback only logs whether the view was
            // recorded.
            PendingResult<Status> result = AppIndex.AppIndexApi.start(mClient, viewAction);
            result.setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    if (status.isSuccess()) {
                        Helper.logDebug(TAG, "App Indexing API: Recorded recipe " + product.getTitle()
                                + " view successfully.");
                    } else {
                        Helper.logError(TAG, "App Indexing API: There was an error recording the recipe view."
                                + status.toString());
                    }
                }
            });
        }
    }

    @Override
    public void onStop() {
        if (product != null) {
            String TITLE = product.getTitle();
            Uri APP_URI = BASE_APP_URI.buildUpon().appendPath(product.getId()).build();
            Action viewAction = Action.newAction(
                    Action.TYPE_VIEW,
                    TITLE,
                    APP_URI
            );
            PendingResult<Status> result = AppIndex.AppIndexApi.end(mClient, viewAction);
            result.setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    if (status.isSuccess()) {
                        Helper.logDebug(TAG, "App Indexing API: Recorded recipe " + product.getTitle()
                                + " view end successfully.");
                    } else {
                        Helper.logError(TAG, "App Indexing API: There was an error recording the recipe view."
                                + status.toString());
                    }
                }
            });
            mClient.disconnect();
            super.onStop();
        }
        // The floating button is shown again because editing an order item and the zoomed image
        // both hide it.
        if (floatingActionButton != null)
            floatingActionButton.setVisibility(View.VISIBLE);
    }

    // Looks up a product from a deep link by its id.
    private Product setUpProduct(String id) {
        // Only the items that sit directly in each top-level category are searched. On a match,
        // saved choices from ModifiersChoiceDataBase replace the menu product's group modifiers
        // one by one by id before the product is returned.
        List<Category> menu = LoadedData.getMenu(mContext).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            Category currentCategory = menu.get(i);
            for (int j = 0; j < menu.size(); j++) {
                List<Product> currentProducts = currentCategory.getItems();
                for (int k = 0; k < currentProducts.size(); k++) {
                    Product currentProduct = currentProducts.get(k);
                    if (currentProduct.getId().equals(id)) {
                        Product dataBaseProduct = ModifiersChoiceDataBase.readProduct(currentProduct.getId(), mContext);
                        Helper.logError("modifiers", "before setting group modifiers");
                        // The literal flavour test is true, so the merge depends only on a saved
                        // record with group modifiers existing and on the menu product having
                        // group modifiers.
                        if (dataBaseProduct != null && dataBaseProduct.hasGroupModifiers() && currentProduct.getGroupModifiers() != null && !"flavorone".contains("flavortwo")) {
                            List<GroupModifier> modifiers = currentProduct.getGroupModifiers();
                            List<GroupModifier> dataBaseModifiers = dataBaseProduct.getGroupModifiers();
                            for (int g = 0; g < modifiers.size(); g++) {
                                GroupModifier myModifier = modifiers.get(g);
                                for (int y = 0; y < dataBaseModifiers.size(); y++) {
                                    GroupModifier dataBaseModifier = dataBaseModifiers.get(y);
                                    // Replacing by index keeps the menu's order and leaves unsaved
                                    // groups alone. For example, menu groups [A, B] with saved
                                    // [B'] become [A, B']; saved groups whose id is not on the
                                    // menu are ignored.
                                    if (dataBaseModifier.getId().equals(myModifier.getId())) {
                                        modifiers.set(g, dataBaseModifier);
                                    }
                                }
                            }
                            Helper.logError("modifiers", "setted group modifiers");

                        }
                        return currentProduct;
                    }
                }
            }
        }
        // No match anywhere; onViewCreated then pops the back stack and shows nothing.
        return null;
    }

    /**
     * Depth-first search over subcategories, then the category's own items, for the product of the
     * order item being edited. The order item's single and group modifiers are copied onto the
     * match so the screen opens with the choices already made. getCategories must not return null.
     */
    void findProductById(Category category) {
        if (category.getCategories().size() > 0) {
            for (Category subCategory : category.getCategories()) {
                findProductById(subCategory);
            }
        }

        for (Product menuProduct : category.getItems()) {
            if (menuProduct.getId().equals(itemFromOrder.getItemID())) {
                product = menuProduct;
                product.setSingleModifiers(itemFromOrder.getSingleModifiers());
                product.setGroupModifiers(itemFromOrder.getGroupModifiers());
                // The break ends only this category's item loop. The recursion and the caller keep
                // searching, so if an id appears in several categories the last match visited
                // stays in product.
                break;
            }
        }

    }

    private void setUpProduct() {
        // When editing an order item, gifts are matched against the gifts list and other items
        // against the whole menu tree. Otherwise a menu product comes from the fragment arguments
        // and a gift comes by its index in the gifts list.
        if (isFromOrder) {
            List<Category> menu = LoadedData.getMenu(mContext).getMenu();
            if (!isGiftsScreen) {
                for (Category category : menu) {
                    findProductById(category);
                }
            } else {
                List<Product> gifts = LoadedData.getGifts(mContext);
                for (Product gift : gifts) {
                    if (gift.getId().equals(itemFromOrder.getItemID())) {
                        product = gift;
                        product.setSingleModifiers(itemFromOrder.getSingleModifiers());
                        product.setGroupModifiers(itemFromOrder.getGroupModifiers());
                    }
                }
            }
        } else {
            if (!isGiftsScreen)
                product = getArguments().getParcelable("PRODUCT_FROM_MENU");
            else {
                // The "gifts_pos" intent extra indexes the gifts list and defaults to 0 when
                // absent.
                product = LoadedData.getGifts(mContext)
                        .get(getActivity().getIntent().getIntExtra("gifts_pos", 0));
            }
        }
        // Every branch above must leave product set, because its id is read here. Unlike the
        // deep-link lookup, saved group choices replace the whole group modifier list instead of
        // being merged by id.
        if (product.getId() != null && !"flavorone".contains("flavortwo")) {
            Product dataBaseProduct = ModifiersChoiceDataBase.readProduct(product.getId(), mContext);
            Helper.logError("modifiers", "before setting group modifiers");


            if (dataBaseProduct != null && dataBaseProduct.hasGroupModifiers() && !"flavorone".contains("flavortwo")) {
                product.setGroupModifiers(dataBaseProduct.getGroupModifiers());
                Helper.logError("modifiers", "setted group modifiers");
            }
        }
        // Sorts the single modifiers in place by ascending order value. For orders 3 and 1 the
        // comparator returns 2, so the modifier with order 1 comes first. The list must not be
        // null.
        List<SingleModifier> singleModifiers = product.getSingleModifiers();
        Collections.sort(singleModifiers, new Comparator<SingleModifier>() {
            @Override
            public int compare(SingleModifier modifier, SingleModifier modifier1) {
                return modifier.getOrder() - modifier1.getOrder();
            }
        });
    }

    private void initViews(LayoutInflater inflater, ViewGroup container) {
        // The literal flavour test is false, so the standard fragment_product layout is inflated.
        if ("flavorone".contains("flavorthree")) {
            rootView = inflater.inflate(R.layout.fragment_product_another_scroll, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_product, container, false);
        }
        closeView = (ImageView) rootView.findViewById(R.id.close);
        remindersButton = (Button) rootView.findViewById(R.id.remainders_button);
        picassoProductImageView = (ImageView) rootView.findViewById(R.id.product_image_picasso);
        titleTextView = (TextView) rootView.findViewById(R.id.title);
        upDivider = rootView.findViewById(R.id.up_divider);
        descriptionTextView = (TextView) rootView.findViewById(R.id.product_description);
        weightTextView = (TextView) rootView.findViewById(R.id.product_weight);
        priceButton = (Button) rootView.findViewById(R.id.price_button);
        containerView = (LinearLayout) rootView.findViewById(R.id.container);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        basketView = rootView.findViewById(R.id.basket);
        noItemsTextView = (TextView) rootView.findViewById(R.id.product_title);
        productsAndNumberTextView = (TextView) rootView.findViewById(R.id.price_and_number);
        numberOfItemsTextView = (TextView) rootView.findViewById(R.id.points);
        pointsView = rootView.findViewById(R.id.points_layout);
        basketIconView = (ImageView) rootView.findViewById(R.id.icon);
        bottomView = rootView.findViewById(R.id.bottom);
        notAvailableTextView = (TextView) rootView.findViewById(R.id.not_available_textview);
        energyTextView = (TextView) rootView.findViewById(R.id.fragment_product_energy);
        fiberTextView = (TextView) rootView.findViewById(R.id.fragment_product_fiber);
        fatTextView = (TextView) rootView.findViewById(R.id.fragment_product_fat);
        carbohydrateTextView = (TextView) rootView.findViewById(R.id.fragment_product_carbohydrate);
        ffcContainer = (LinearLayout) rootView.findViewById(R.id.fragment_product_composition);
        ffcDivider = rootView.findViewById(R.id.dividerFat);
        selectedModifiersDivider = rootView.findViewById(R.id.selectedModifiersDivider);
        // Tapping the points area opens the order screen.
        pointsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent orderActivity = new Intent(mContext, OrderActivity.class);
                startActivity(orderActivity);
            }
        });

        // The floating action button belongs to the activity's layout, not the fragment's, so it
        // is looked up through getActivity.
        floatingActionButton = (FloatingActionButton) getActivity().findViewById(R.id.floating_action_button);
        // This literal flavour test is false, so the floating button stays as it is and the bottom
        // basket bar keeps its layout visibility.
        if ("flavorone".contains("flavorfour")) {
            floatingActionButton.setVisibility(View.GONE);
            bottomView.setVisibility(View.VISIBLE);
            basketView.setVisibility(View.VISIBLE);
        }
        fragmentManagerCallback.updateFloatingButton(true);

        // One progress dialog is reused for each remainders request and is dismissed by both
        // Volley callbacks.
        progressDialog = new ProgressDialog(mContext);

        quantity = (TextView) rootView.findViewById(R.id.fragment_product_quantity);
        plus = (Button) rootView.findViewById(R.id.fragment_product_plus);
        minus = (Button) rootView.findViewById(R.id.fragment_product_minus);
        Helper.logError("has remainders module", "flag: " + ModulesData.hasModule(mContext, 10));
        // The remainders button appears only when module 10 is present; otherwise it keeps its
        // layout visibility.
        if (ModulesData.hasModule(mContext, 10)) {
            remindersButton.setVisibility(View.VISIBLE);
            remindersButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsTracker.sendEvent(mContext, R.string.productScreen,
                            "remainders_button_clicked", product.getId());
                    // The tag is this click listener, the same object set on each request below. A
                    // second tap therefore cancels the earlier pending request before queueing a
                    // new one.
                    queue.cancelAll(this);
                    final RemaindersRequest request = new RemaindersRequest(mContext, product.getId(),
                            ProductFragment.this, ProductFragment.this);
                    request.setTag(this);
                    queue.add(request);
                    progressDialog.setMessage(getString(R.string.has_in_venues_info_loading));
                    // Cancelling the progress dialog cancels the request by its tag, so Volley
                    // delivers neither callback and no list dialog appears later.
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            queue.cancelAll(request.getTag());
                            AnalyticsTracker.sendEvent(mContext, R.string.productScreen,
                                    "remainders_loading_canceled", product.getId());
                        }
                    });
                    progressDialog.show();
                }
            });
        }
        // An app for several companies tells where else in the city the product is sold.
        if (AppConfigData.getHaveCompanies(mContext)) {
            Button venuesButton = (Button) rootView.findViewById(R.id.venues_product_button);
            venuesButton.setVisibility(View.VISIBLE);
            venuesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog receives only the product id.
                    VenuesProductDialogFragment.newInstance(product.getId()).show(getFragmentManager(), VenuesProductDialogFragment.TAG);
                }
            });
        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        AnalyticsTracker.sendEvent(mContext, R.string.productScreen,
                "remainders_load_failure", product.getId());
        error.printStackTrace();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Snackbar.make(getActivity().findViewById(android.R.id.content),
                getString(R.string.cant_loading_try_again), Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void groupModifierChosen(int choice, Dialog dialog, GroupModifierAdapter groupModifierAdapter) {
        product.getGroupModifiers().get(modifierPosition).setSelectedChoice(choice);
        modifierTitle.setText(String.format("%s", product.getGroupModifiers().get(modifierPosition).getChoices()
                .get(choice).getTitle()));
        String shopID = UserData.getShopId(mContext);
        AnalyticsTracker.sendEvent(mContext, R.string.groupModifierScreen,
                "modifier_selected", String.valueOf(choice));
        groupModifierAdapter.notifyDataSetChanged();
        dialog.dismiss();
        // Price rule used throughout this screen: a product with points shows its point count;
        // otherwise a base price of 0 shows the "add" label; otherwise the button shows the price
        // with modifiers, or is hidden if the product is stop-listed.
        if (product.getPoints() == 0)
            if (product.getPrice(shopID) == 0) {
                priceButton.setText(getString(R.string.add));
            } else {
                setUpPriceButtonText(shopID);
            }
        else {
            priceButton.setText(String.format(Locale.US, "%d", product.getPoints()));
        }
        setUpContainer(product, containerView);
        // Only edits to an existing order item start a ChoiceThread here; addProduct starts one
        // for each addition.
        if (isFromOrder) {
            ChoiceThread choiceThread = new ChoiceThread(product, mContext);
            choiceThread.start();
        }
    }

    @Override
    public void onResponse(List<Remainder> response) {
        AnalyticsTracker.sendEvent(mContext, R.string.productScreen,
                "remainders_load_success", product.getId());
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        AnalyticsTracker.sendEvent(mContext, R.string.productScreen,
                "remainders_popup_show", product.getId());
        View viewShops = getActivity().getLayoutInflater().inflate(R.layout.listview_frame_layout, null);
        ListView listViewShops = (ListView) viewShops.findViewById(R.id.listView);
        listViewShops.setDrawSelectorOnTop(true);
        RemaindersAdapter adapter = new RemaindersAdapter(mContext, venueList, response);
        listViewShops.setAdapter(adapter);
        listViewShops.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // Relies on RemaindersAdapter returning a Venue from getItem. The venue is passed
                // to VenueInformationActivity as the "venue" extra, and the screen slides in with
                // the left/stay animations.
                Venue venue = (Venue) adapterView.getAdapter().getItem(pos);
                AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "venue_show", venue.getId() + ", " + pos);
                Intent shopIntent = new Intent(mContext, VenueInformationActivity.class);
                shopIntent.putExtra("venue", venue);
                startActivity(shopIntent);
                getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
            }
        });

        // Only cancelling the dialog is logged; no other dismissal sends an event.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                AnalyticsTracker.sendEvent(mContext, R.string.productScreen,
                        "remainders_popup_closed", product.getId());
            }
        });

        dialog.setCancelable(true).setView(viewShops);

        dialog.show();
    }

    private void setUpContainer(Product currentItem, LinearLayout container) {

        String shopID = UserData.getShopId(mContext);
        container.removeAllViews();
        List<SingleModifier> modifiers = currentItem.getSingleModifiers();
        List<GroupModifier> groupModifiers = currentItem.getGroupModifiers();
        for (int i = 0; i < groupModifiers.size(); i++) {

            GroupModifier modifier = groupModifiers.get(i);
            if (!modifier.getChoices().get(modifier.getSelectedChoice()).getId().equals("-1")) {
                String title = modifier.getChoices().get(modifier.getSelectedChoice()).getTitle();
                String priceString = Helper.getFormattedPrice(modifier.getChoices().get(modifier.getSelectedChoice()).getPrice(shopID), mContext);
            }
            // A group whose first selected choice has id "-1" adds no rows at all, even if more
            // choices are selected after it.
            if (modifier.getSelectedChoices() != null) {
                List<Integer> selectedChoices = modifier.getSelectedChoices();
                if (selectedChoices.size() > 0) {
                    if (modifier.getChoices().get(selectedChoices.get(0)).getId().equals("-1")) {
                        continue;
                    }
                }
                for (int j = 0; j < selectedChoices.size(); j++) {
                    String title = modifier.getChoices().get(selectedChoices.get(j)).getTitle();
                    // Group choice prices are truncated to whole units before formatting with the
                    // rubles_short string, so 49.9 shows as 49.
                    String priceString = String.format(getString(R.string.rubles_short),
                            (int) modifier.getChoices().get(selectedChoices.get(j)).getPrice(shopID));
                    View child = getActivity().getLayoutInflater().inflate(R.layout.modifier_in_container, null);
                    TextView textView = (TextView) child.findViewById(R.id.modifier_title);
                    TextView priceText = (TextView) child.findViewById(R.id.modifier_price);
                    textView.setText(title);
                    priceText.setText(priceString);
                    if ("flavorone".contains("demo")) {
                        int actionColor = Color.parseColor(CompanyData.getActionColor(mContext));
                        textView.setTextColor(actionColor);
                        priceText.setTextColor(actionColor);
                    }
                    // The price text is hidden when the truncated price is 0, so a choice costing
                    // 0.5 also shows no price.
                    if ((int) modifier.getChoices().get(selectedChoices.get(j)).getPrice(shopID) == 0) {
                        priceText.setVisibility(View.GONE);
                    }
                    container.addView(child);
                }
            }
        }
        for (int i = 0; i < modifiers.size(); i++) {

            SingleModifier modifier = modifiers.get(i);
            // A single modifier appears only with a positive count. Its title gets the count, as
            // in "Syrup x2", and the price shown is unit price times count: 30 × 2 gives 60.
            if (modifier.getCount() > 0) {
                String title = modifier.getTitle() + " x" + modifier.getCount();
                String price = Helper.getFormattedPrice(modifier.getPrice(shopID) * modifier.getCount(), mContext);

                View child = getActivity().getLayoutInflater().inflate(R.layout.modifier_in_container, null);
                TextView textView = (TextView) child.findViewById(R.id.modifier_title);
                TextView priceText = (TextView) child.findViewById(R.id.modifier_price);
                textView.setText(title);
                priceText.setText(price);
                if ("flavorone".contains("demo")) {
                    int actionColor = Color.parseColor(CompanyData.getActionColor(mContext));
                    priceText.setTextColor(actionColor);
                    textView.setTextColor(actionColor);
                }
                // Hiding depends on the truncated unit price, not on the total, so a unit price of
                // 0.5 hides the price even for a count of 4.
                if ((int) modifier.getPrice(shopID) == 0) {
                    priceText.setVisibility(View.GONE);
                }
                container.addView(child);
            }
        }
        // The order item is rebuilt from the product's current state, with the quantity from
        // "PRODUCT_FROM_ORDER_QUA" (default 1), and written over its old slot.
        if (isFromOrder) {
            CurrentOrderItem item = new CurrentOrderItem();
            item.copyFromProduct(currentItem, shopID);
            item.setQuantity(getActivity().getIntent().getIntExtra("PRODUCT_FROM_ORDER_QUA", 1));

            if (!isGiftsScreen) {
                order.items.set(getActivity().getIntent().getIntExtra("PRODUCT_FROM_ORDER_POS", 0),
                        item);
            } else {
                // The position counts across items and then gifts, so the gift index is the
                // position minus the number of items. With 3 items and position 4, gifts[1] is
                // replaced.
                order.gifts.set(getActivity().getIntent().getIntExtra("PRODUCT_FROM_ORDER_POS", 0)
                        - order.items.size(), item);
            }
            StaticData.getInstance().setOrder(order);
        }
    }

    private void setUpPriceButtonText(String shopID) {
        // A product whose id is on the stop list hides the price button and shows the
        // not-available text. Any other product shows its price with modifiers, formatted by
        // Helper.
        if (StaticData.getInstance().getStopListPositions() != null
                && StaticData.getInstance().getStopListPositions().getProducts() != null
                && StaticData.getInstance().getStopListPositions().getProducts().contains(product.getId())) {
            priceButton.setVisibility(View.GONE);
            notAvailableTextView.setVisibility(View.VISIBLE);
        } else {
            double price = product.getPriceWithModifiers(shopID);
            priceButton.setText(Helper.getFormattedPrice(price, mContext));
            priceButton.setVisibility(View.VISIBLE);
            notAvailableTextView.setVisibility(View.GONE);
        }
    }

    private Drawable createMarkerIcon(Drawable backgroundImage, String text, int width, int height) {
        // Draws text centred on a transparent bitmap of the given size and layers it over the
        // background drawable. Font size and baseline depend on text length: one character uses 12
        // at 2/5 of the height, so a height of 50 gives y = 20; two characters use 9.5 at height /
        // 5.5 × 2, so a height of 55 gives y = 20; longer text uses 9 at that same height.
        Bitmap canvasBitmap;
        canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas imageCanvas = new Canvas(canvasBitmap);
        Paint imagePaint = new Paint();
        imagePaint.setTextAlign(Paint.Align.CENTER);
        imagePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        imagePaint.setFilterBitmap(true);
        imagePaint.setAntiAlias(true);

        switch (text.length()) {
            case 1: {
                imagePaint.setTextSize(12f);

                imageCanvas.drawText(text, width / 2, (int) (height / 5.0 * 2), imagePaint);
                break;
            }
            case 2: {

                imagePaint.setTextSize(9.5f);

                imageCanvas.drawText(text, width / 2, (int) (height / 5.5 * 2), imagePaint);
                break;
            }
            default: {
                imagePaint.setTextSize(9f);

                imageCanvas.drawText(text, width / 2, (int) (height / 5.5 * 2), imagePaint);
                break;
            }
        }

        // Layer order puts the background first, so the text bitmap is drawn on top of it.
        Drawable finalMarker = new LayerDrawable(new Drawable[]{backgroundImage, new BitmapDrawable(canvasBitmap)});
        return finalMarker;
    }

    private void setUpViews() {
        // Fills every product view and wires the buttons and modifier sheets. The rows and the
        // price are worked out last, after the click handlers exist.
        String shopID = UserData.getShopId(mContext);
        titleTextView.setText(product.getTitle());
        // An empty or null description hides both the description and the divider above it.
        if (!TextUtils.isEmpty(product.getDescription())) {
            descriptionTextView.setText(String.format("%s", product.getDescription()));
        } else {
            descriptionTextView.setVisibility(View.GONE);
            upDivider.setVisibility(View.GONE);
        }
        // A pic_resize of 0 crops the image to fill the view; any other value fits the whole image
        // inside it.
        if (product.getPic_resize() == 0) {
            picassoProductImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            picassoProductImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        try {
            // The background is stored as a hex value without "#", so "FFFFFF" becomes "#FFFFFF".
            // A value Color cannot parse is caught, and the view keeps its default background.
            picassoProductImageView.setBackgroundColor(Color.parseColor("#" + product.getPic_background()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing or empty picture hides the image and its frame, plus the divider if the
        // activity's layout has one.
        if (product.getPic() != null && !product.getPic().equals("")) {
            picassoProductImageView.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.rectangle).setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(product.getPic()).into(picassoProductImageView, new Callback() {
                @Override
                public void onSuccess() {
                    Helper.logError("image", "complete");
                }

                @Override
                public void onError() {
                    Helper.logError("image", "fail");
                }
            });
        } else {
            picassoProductImageView.setVisibility(View.GONE);
            rootView.findViewById(R.id.rectangle).setVisibility(View.GONE);
            View imageDivider = getActivity().findViewById(R.id.product_image_divider);
            if (imageDivider != null) {
                imageDivider.setVisibility(View.GONE);
            }
        }
        // Tapping the frame loads the full picture into the zoomable view. Views are switched and
        // the zoom animation starts only after a successful load, so a failed load leaves the
        // screen as it was.
        rootView.findViewById(R.id.rectangle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final TouchImageView zoomImageView = (TouchImageView) rootView.findViewById(R.id.expanded_image);
                Picasso.with(mContext).load(product.getPic()).into(zoomImageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        Helper.logError("image", "complete");
                        closeView.setVisibility(View.VISIBLE);
                        floatingActionButton.setVisibility(View.GONE);
                        picassoProductImageView.setVisibility(View.GONE);
                        rootView.findViewById(R.id.background).setVisibility(View.VISIBLE);
                        ZoomImageHelper.zoomImageFromThumb(mContext,
                                zoomImageView, rootView, floatingActionButton);
                    }

                    @Override
                    public void onError() {
                        Helper.logError("image", "fail");
                    }
                });
            }
        });
        double weight = product.getWeight();
        double volume = product.getVolume();
        // Weight takes precedence over volume. Both are truncated to whole numbers, so 250.7 g
        // shows as 250. With neither set, the line is hidden.
        if (weight != 0) {
            weightTextView.setText(String.format(getString(R.string.weight_gr), (int) product.getWeight()));
        } else if (volume != 0) {
            weightTextView.setText(String.format(getString(R.string.volume_ml), (int) product.getVolume()));
        } else {
            weightTextView.setVisibility(View.GONE);
        }

        List<GroupModifier> groupModifiers = product.getGroupModifiers();
        List<SingleModifier> singleModifiers = product.getSingleModifiers();
        // A long press only plays the shake animation; returning false leaves the event
        // unconsumed.
        priceButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
                priceButton.startAnimation(shake);
                return false;
            }
        });

        Drawable drawable = getResources().getDrawable(R.drawable.ic_basket_fill_black_24dp);
        drawable.setColorFilter(getResources().getColor(R.color.main), PorterDuff.Mode.SRC_IN);
        priceButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        // Fiber, fat and carbohydrate are shown together only when the product has a composition;
        // otherwise their block and divider are hidden.
        if (product.hasComposition()) {
            fiberTextView.setText(String.format(getString(R.string.fiber), (int) product.getFiber()));
            fatTextView.setText(String.format(getString(R.string.fat), (int) product.getFat()));
            carbohydrateTextView.setText(String.format(getString(R.string.carbohydrate), (int) product.getCarbohydrate()));
        } else {
            ffcContainer.setVisibility(View.GONE);
            ffcDivider.setVisibility(View.GONE);
        }
        // An energy value of 0 leaves the view visible with empty text rather than hiding it.
        if (product.getEnergy() != 0) {
            energyTextView.setText(String.format(getString(R.string.energy), (int) product.getEnergy()));
        } else {
            energyTextView.setText("");
        }
        // When an existing order item is being edited, only its modifiers can change: add and
        // remove are not wired, the price button is disabled and the floating button is hidden.
        if (!isFromOrder) {
            priceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addProduct();
                }
            });
            plus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    addProduct();
                }
            });
            minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeProduct();
                }
            });
        } else {
            floatingActionButton.setVisibility(View.GONE);
            priceButton.setEnabled(false);
        }
        // The literal flavour test is false, so the company action colour is not applied here.
        if ("flavorone".contains("demo")) {
            int actionColor = Color.parseColor(CompanyData.getActionColor(mContext));
            priceButton.setTextColor(actionColor);

        }


        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.modifiers_container);
        modifiersListAdapter = new ModifiersListAdapter(product, new ModifiersListAdapter.OnItemClickListener() {
            @Override
            public void onItemModifierClick(final Product product, List<SingleModifier> singleModifier, final int position) {

                // The sheet cannot be cancelled, so it closes only through OK. Closing it
                // refreshes the tapped row, rebuilds the modifier rows and recomputes the price
                // from the choices made inside it.
                mBottomSheetSubDialog = new BottomSheetDialog(mContext);
                View dialogView = getActivity().getLayoutInflater().inflate(R.layout.single_modifier_popup_new, null);
                dialogView.setVerticalScrollBarEnabled(false);
                mBottomSheetSubDialog.setCancelable(false);
                mBottomSheetSubDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (modifiersListAdapter != null) {
                            modifiersListAdapter.notifyItemChanged(position);
                            setUpContainer(product, containerView);
                        }
                        setUpPriceButtonText(UserData.getShopId(mContext));
                    }
                });
                Button okButton = (Button) dialogView.findViewById(R.id.ok_button);
                TextView title = (TextView) dialogView.findViewById(R.id.choice_title);
                TextView subinfo = (TextView) dialogView.findViewById(R.id.choice_subinfo);
                RecyclerView listView = (RecyclerView) dialogView.findViewById(R.id.choice_listview);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mBottomSheetSubDialog.dismiss();
                    }
                });

                title.setText(getString(R.string.singleModifier));
                subinfo.setText("");
                SingleModifierRecyclerViewAdapter adapter = new SingleModifierRecyclerViewAdapter(getActivity().getLayoutInflater(), singleModifier, mContext);
                listView.setAdapter(adapter);
                listView.setHasFixedSize(true);
                // The choice list inside the sheet scrolls on its own, unlike the outer modifier
                // list.
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext) {
                    @Override
                    public boolean canScrollVertically() {
                        return true;
                    }
                };
                listView.setLayoutManager(mLayoutManager);
                listView.setAdapter(adapter);

                mBottomSheetSubDialog.setContentView(dialogView);
                mBottomSheetSubDialog.show();

            }

            @Override
            public void onItemModifierClick(final Product product, final GroupModifier modifier, final int position) {
                // Group choices are made in a sheet that can close only through OK, and only once
                // enough choices are selected. Closing it refreshes the row, the modifier rows and
                // the price, as the single-modifier sheet does.
                mBottomSheetSubDialog = new BottomSheetDialog(mContext);
                View dialogView = getActivity().getLayoutInflater().inflate(R.layout.group_modifier_popup_new, null);
                dialogView.setVerticalScrollBarEnabled(false);
                mBottomSheetSubDialog.setCancelable(false);
                mBottomSheetSubDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (modifiersListAdapter != null) {
                            modifiersListAdapter.notifyItemChanged(position);
                            setUpContainer(product, containerView);
                        }
                        setUpPriceButtonText(UserData.getShopId(mContext));
                    }
                });
                final Button okButton = (Button) dialogView.findViewById(R.id.ok_button);
                final TextView title = (TextView) dialogView.findViewById(R.id.choice_title);
                final TextView subinfo = (TextView) dialogView.findViewById(R.id.choice_subinfo);
                final RecyclerView listView = (RecyclerView) dialogView.findViewById(R.id.choice_listview);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A null selection counts as zero. With a minimum of 1 and nothing
                        // selected, 0 < 1 shows the minimum toast and the sheet stays open.
                        if ((modifier.getSelectedChoices() == null ? 0 : modifier.getSelectedChoices().size()) < modifier.getMinAmount()) {
                            Toast.makeText(mContext, String.format(getString(R.string.modifiers_less_than_min), modifier.getMinAmount()),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            mBottomSheetSubDialog.dismiss();
                        }
                    }
                });

                title.setText(modifier.getTitle());
                if (modifier.getSelectedChoices() != null) {
                    // The counter text receives the maximum, the current count and the maximum
                    // again; with no selection the count is 0.
                    subinfo.setText(String.format(getString(R.string.choose_any_smth), modifier.getMaxAmount(),
                            modifier.getSelectedChoices().size(), modifier.getMaxAmount()));
                } else {
                    subinfo.setText(String.format(getString(R.string.choose_any_smth), modifier.getMaxAmount(),
                            0, modifier.getMaxAmount()));
                }
                final GroupModifierRecyclerViewAdapter groupModifierAdapter = new GroupModifierRecyclerViewAdapter(getActivity().getLayoutInflater(), modifier, mContext);
                listView.setAdapter(groupModifierAdapter);
                groupModifierAdapter.setOnItemClickListener(new GroupModifierRecyclerViewAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int pos) {
                        // Codes 1 and 3 from addChoice refresh the list, code 2 shows the "you
                        // chose enough" snackbar, and any other code changes nothing on screen.
                        switch (modifier.addChoice(pos)) {

                            case 1:
                            case 3:
                                groupModifierAdapter.notifyDataSetChanged();
                                break;
                            case 2:
                                Snackbar snackbar = Snackbar.make(okButton, getString(R.string.modifiers_you_choose_enough), Snackbar.LENGTH_SHORT);
                                snackbar.show();
                                break;
                        }
                        // The counter is updated after every tap, whatever addChoice returned.
                        if (modifier.getSelectedChoices() != null) {
                            subinfo.setText(String.format(getString(R.string.choose_any_smth), modifier.getMaxAmount(),
                                    modifier.getSelectedChoices().size(), modifier.getMaxAmount()));
                        } else {
                            subinfo.setText(String.format(getString(R.string.choose_any_smth), modifier.getMaxAmount(),
                                    0, modifier.getMaxAmount()));
                        }
                    }
                });
                listView.setHasFixedSize(true);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext) {
                    @Override
                    public boolean canScrollVertically() {
                        return true;
                    }
                };
                listView.setLayoutManager(mLayoutManager);
                listView.setAdapter(groupModifierAdapter);
                mBottomSheetSubDialog.setContentView(dialogView);
                mBottomSheetSubDialog.show();
            }
        }, mContext);
        recyclerView.setHasFixedSize(true);
        // The outer modifier list reports no vertical scrolling, so it does not scroll by itself.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(modifiersListAdapter);
        // The basket icon set earlier is replaced by one tinted through the app's colouring
        // helper, and the title, description, weight and basket bar are coloured the same way.
        Drawable img = mContext.getResources().getDrawable(R.drawable.ic_basket_fill_black_24dp);
        BaseAppCompatActivity.coloringFilterToDrawable(mContext, img);
        priceButton.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
        BaseAppCompatActivity.coloringButtonText(mContext, priceButton);
        BaseAppCompatActivity.coloringText(mContext, titleTextView);
        BaseAppCompatActivity.coloringAdditionalText(mContext, descriptionTextView);
        BaseAppCompatActivity.coloringAdditionalText(mContext, weightTextView);
        BaseAppCompatActivity.coloringViewBackgroundWithShadow(mContext, basketView);
        // The rows are built only now, so when editing an order item the order is first rewritten
        // here with the choices carried over from that item.
        setUpContainer(product, containerView);
        if (product.getPoints() == 0)
            if (product.getPrice(shopID) == 0) {
                priceButton.setText(getString(R.string.add));
            } else {
                setUpPriceButtonText(shopID);
            }
        else {
            // Gifts show their point count as a plain number instead of a price.
            priceButton.setText("" + product.getPoints());
        }
    }

    private void removeProduct() {
        // Builds an order item from the product's current choices and hands it to the shared
        // order's removeItem; which entry is matched is decided there. The stepper is then
        // refreshed.
        String shopID = UserData.getShopId(mContext);
        CurrentOrderItem item = new CurrentOrderItem();
        item.copyFromProduct(product, shopID);
        CurrentOrder order = StaticData.getInstance().getOrder();
        order.removeItem(item);
        StaticData.getInstance().setOrder(order);

        showButtons();
    }

    private void addProduct() {
        // For category "1", no promo days left or zero cups blocks the addition. Users with a
        // subscription get the subscription dialog, the others go to the purchase screen, and
        // nothing is added.
        String shopID = UserData.getShopId(mContext);
        if (getArguments().containsKey("CATEGORY_ID") &&
                getArguments().getString("CATEGORY_ID") != null
                && getArguments().getString("CATEGORY_ID").equals("1")
                && (PromoData.getDaysNumber(mContext) <= 0 || PromoData.getCupsNumber(mContext) == 0)) {
            if (UserData.hasSubscription(mContext))
                subscriptionDialog();
            else {
                Intent intent = new Intent(mContext, SubscriptionBuyActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
            }
        } else {
            AnalyticsTracker.sendEvent(mContext, R.string.productScreen,
                    "price_pressed", priceButton.getText().toString());
            AnalyticsTracker.sendEvent(mContext, R.string.menuScreen,
                    "product_added", product.getId());
            // A ChoiceThread is started for the product before the item is built or the gift
            // balance is checked.
            ChoiceThread choiceThread = new ChoiceThread(product, mContext);
            choiceThread.start();
            CurrentOrderItem item = new CurrentOrderItem();
            item.copyFromProduct(product, shopID);
            if (order == null) order = new CurrentOrder();
            // A product without points goes into the order's items; one with points goes into its
            // gifts. Each list is created on first use.
            if (product.getPoints() == 0) {
                if (order.getItems() == null) order.setItems(new ArrayList<CurrentOrderItem>());
                order.addItem(item);
            } else {
                if (order.getGifts() == null) order.setGifts(new ArrayList<CurrentOrderItem>());

                // Gifts need enough unspent points. With a balance of 100, 80 already spent and an
                // item costing 30, only 20 is left, which is below 30, so a toast is shown and
                // nothing is added.
                if (GiftsData.getGiftsBalance(mContext) - GiftsData.getGiftsCurrentBalance(mContext)
                        < item.getPoints()) {
                    Helper.toast(mContext, mContext.getString(R.string.pointsTooSmall));
                    return;
                }
                order.addGifts(item);
                // After a gift is added, the spent balance is set from the order's total, so the
                // next check counts this gift.
                GiftsData.setGiftsCurrentBalance(mContext, order.getGiftsBalance());
            }
            // Publishing the order before updateFloatingButton and showButtons lets both read the
            // new contents.
            StaticData.getInstance().setOrder(order);
            fragmentManagerCallback.updateFloatingButton(true);
            showButtons();
        }
    }

    private void showButtons() {
        // The quantity stepper is used only when the plus_minus_in_menu resource is true. With at
        // least one of this product in the shared order, it replaces the price button; at zero,
        // the price button returns.
        if (getResources().getBoolean(R.bool.plus_minus_in_menu)) {
            int quantityOfThisProducts = StaticData.getInstance().getOrder().getItemQuantity(product.getId());
            quantity.setText(String.valueOf(quantityOfThisProducts));
            if (quantityOfThisProducts > 0) {
                priceButton.setVisibility(View.GONE);
                quantity.setVisibility(View.VISIBLE);
                plus.setVisibility(View.VISIBLE);
                minus.setVisibility(View.VISIBLE);
            } else {
                quantity.setVisibility(View.GONE);
                plus.setVisibility(View.GONE);
                minus.setVisibility(View.GONE);
                priceButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void subscriptionDialog() {
        // Any dialog already shown under the same tag is removed before the new one is shown. The
        // transaction goes on the back stack, so Back closes the dialog.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("subscription-dialog-fragment-tag");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        SubscriptionDialogFragment newFragment = SubscriptionDialogFragment.newInstance();
        newFragment.show(ft, "subscription-dialog-fragment-tag");
    }

    private void dialogSingleModifier(List<SingleModifier> singleModifier, View view, final Button priceButton, final LinearLayout container) {
        // Opens a list dialog of single modifiers. OK recomputes the given price button with the
        // usual points/zero/price rule and rebuilds the given container; while an order item is
        // being edited it also starts a ChoiceThread.
        AnalyticsTracker.sendEvent(mContext, R.string.productScreen,
                "single_modifier_show", product.getId() + "");
        final String shopID = UserData.getShopId(mContext);
        final CustomAlertDialog dialog = new CustomAlertDialog(mContext);
        View viewModifiers = getActivity().getLayoutInflater().inflate(R.layout.single_modifier_popup, null);
        ListView listViewModifiers = (ListView) viewModifiers.findViewById(R.id.single_modifier_listview);
        listViewModifiers.setDrawSelectorOnTop(true);
        SingleModifierAdapter adapter = new SingleModifierAdapter(mContext, getActivity().getLayoutInflater(), singleModifier);
        listViewModifiers.setAdapter(adapter);

        dialog.setCancelable(true);
        dialog.setView(viewModifiers);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                AnalyticsTracker.sendEvent(mContext, R.string.singleModifierScreen,
                        "popup_closed", "");
            }
        });

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                double price = product.getPriceWithModifiers(shopID);
                if (product.getPoints() == 0)
                    if (product.getPrice(shopID) == 0) {
                        priceButton.setText(getString(R.string.add));
                    } else {
                        setUpPriceButtonText(shopID);
                    }
                else {
                    priceButton.setText(String.format(Locale.US, "%d", product.getPoints()));
                }
                dialog.dismiss();

                AnalyticsTracker.sendEvent(mContext, R.string.singleModifierScreen,
                        "ok_pressed", "");
                setUpContainer(product, container);
                if (isFromOrder) {
                    ChoiceThread choiceThread = new ChoiceThread(product, mContext);
                    choiceThread.start();
                }
            }
        });

        // The positive button is coloured after show(), once the dialog has created it. The
        // literal "demo" test is false, so the colour comes from R.color.main.
        dialog.show();
        AnalyticsTracker.sendScreen(mContext, R.string.singleModifierScreen);
        if ("flavorone".contains("demo")) {
            int actionColor = Color.parseColor(CompanyData.getActionColor(mContext));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(actionColor);
        } else {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(mContext.getResources().getColor(R.color.main));
        }
    }
}
