/*
 * Shows one menu or gift product with its picture, description, weight, nutrition and price, lets
 * the user pick single and group modifiers, and either adds the product to the shared current
 * order or edits an item already in it. onCreate binds the views and passes the launching intent
 * to onNewIntent. onNewIntent resolves the product from one of three sources: a view link carrying
 * a product id, an order item being edited, or a product passed from the menu or gift list.
 * setUpViews and setUpActionBar then build the screen. Modifier choices made in bottom sheets or
 * dialogs go through setUpContainer, which redraws the list of chosen modifiers and, when an order
 * item is being edited, writes the rebuilt item back into the order held by StaticData. A stock
 * check across venues runs as a Volley request that returns to onResponse or onErrorResponse, and
 * onStart and onStop open and close an App Indexing view for the product.
 */
package com.jalrafen.coffee_automatization.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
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
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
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
import com.jalrafen.coffee_automatization.adapter.GroupModifierAdapter;
import com.jalrafen.coffee_automatization.adapter.GroupModifierMultipleRecyclerViewAdapter;
import com.jalrafen.coffee_automatization.adapter.ModifiersListAdapter;
import com.jalrafen.coffee_automatization.adapter.RemaindersAdapter;
import com.jalrafen.coffee_automatization.adapter.SingleModifierAdapter;
import com.jalrafen.coffee_automatization.adapter.SingleModifierRecyclerViewAdapter;
import com.jalrafen.coffee_automatization.cache.ActivitiesCommunicationData;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.GiftsData;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.cache.PromoData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.GroupModifierCallback;
import com.jalrafen.coffee_automatization.fragment.dialog.SubscriptionDialogFragment;
import com.jalrafen.coffee_automatization.model.Category;
import com.jalrafen.coffee_automatization.model.Choice;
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
import com.jalrafen.coffee_automatization.view.CustomAlertDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The activity is the Volley response listener, the error listener for the stock request and the
 * GroupModifierCallback target. Each of these callbacks reads the product field, so they rely on
 * onNewIntent having resolved a product first.
 */
public class ProductActivity extends BaseAppCompatActivity implements GroupModifierCallback, Response.ErrorListener, Response.Listener<List<Remainder>>{
    private static final String TAG = ProductActivity.class.getName();

    private ImageView			productImageView;
    private TextView			descriptionTextView;
    private TextView			weightTextView;
    private Button              priceButton;
    private LinearLayout 		containerView;
    private Context				mContext;
    private View                rootView;
    private TextView            modifierTitle;
    private TextView 			titleTextView;
    private TextView 			energyTextView;
    private TextView 			fiberTextView;
    private TextView 			fatTextView;
    private TextView 			carbohydrateTextView;
    private LinearLayout        ffcContainer;

    private View                upDivider;
    private View 				bottomView;
    private View 				basketView;
    private ImageView 			basketIconView;
    private TextView 			noItemsTextView;
    private TextView 			productsAndNumberTextView;
    private TextView 			numberOfItemsTextView;
    private View 				pointsView;
    private View                selectedModifiersDivider;
    private View                ffcDivider;

    /**
     * The order shared through StaticData. Additions from the price button and edits from
     * setUpContainer are written back with StaticData.setOrder so that other screens see them.
     */
    private CurrentOrder		order;
    /**
     * The product on screen. Modifier selections are stored on this object, and the price text and
     * the chosen-modifier rows are derived from it each time they are redrawn.
     */
    private Product				product;
    private Toolbar 			toolbar;
    /**
     * The bottom sheet currently open for a modifier choice; its OK button uses this field to
     * dismiss it.
     */
    private BottomSheetDialog   mBottomSheetSubDialog;

    private VolleyRequestQueue	queue;
    /**
     * Venues loaded once in onCreate; onResponse hands them to RemaindersAdapter together with the
     * stock response.
     */
    private List<Venue> venueList;

    /**
     * True when the intent carries PRODUCT_FROM_ORDER. In that case the price button is disabled
     * and every modifier change is written straight back into the order instead of adding a new
     * item.
     */
    private boolean isFromOrder;
    /**
     * Set only from the presence of the "gifts" extra. The product then comes from the gift list,
     * and order edits go to the order's gifts list instead of its items.
     */
    private boolean isGiftsScreen;
    /**
     * True only when the screen was opened by a view link. onBackPressed then rebuilds the parent
     * task stack instead of simply finishing.
     */
    private boolean appIndexing;

    /**
     * The order item being edited. Its item id selects the product, and its single and group
     * modifiers are copied onto that product.
     */
    private CurrentOrderItem itemFromOrder;
    /**
     * Index, within the product's group modifiers, of the one that both groupModifierChosen
     * variants update.
     */
    private int modifierPosition;

    ModifiersListAdapter modifiersListAdapter;

    /**
     * Shown only when module 10 is enabled. Each tap sends a stock request for this product.
     */
    private Button remindersButton;
    /**
     * Shown while a stock request runs; cancelling it cancels the request by its tag.
     */
    private ProgressDialog progressDialog;

    /**
     * The product id is appended to this link as its last path segment, giving the link that
     * onStart and onStop report for the product.
     */
    private static final Uri BASE_APP_URI = Uri.parse("android-app://com.jalrafen.naruto/http/shop.example/products/");
    private GoogleApiClient mClient;

    /**
     * One animator set is kept across calls so setUpBasket can tell whether a pulse is still
     * running and avoid restarting it midway.
     */
    private AnimatorSet newBasketAnimatorSet = new AnimatorSet();

    public ProductActivity() {

    }

    /**
     * Records an App Indexing view for the product. The client connects, then a TYPE_VIEW action
     * is sent built from the product title and the base link plus the product id; the result is
     * only logged. Nothing is recorded when no product was resolved.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (product != null) {
            mClient.connect();

            final String TITLE = product.getTitle();
            // For product id 42, the link is the base link with "42" appended as a new path
            // segment. onStop builds the same link, so the start and end calls describe the same
            // view.
            final Uri APP_URI = BASE_APP_URI.buildUpon().appendPath(product.getId()).build();
            Action viewAction = Action.newAction(Action.TYPE_VIEW, TITLE, APP_URI);

            Helper.logError("uri" , BASE_APP_URI.toString());
            PendingResult<Status> result = AppIndex.AppIndexApi.start(mClient, viewAction);
            result.setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    if (status.isSuccess()) {
                        Helper.logDebug(TAG, "App Indexing API: Recorded recipe " + product.getTitle() + " view successfully.");
                    } else {
                        Helper.logError(TAG, "App Indexing API: There was an error recording the recipe view." + status.toString());
                    }
                }
            });

        }

    }

    /**
     * The order of steps matters. Views are bound and mContext and queue are set before
     * onNewIntent, because setUpViews needs both the views and mContext. The indexing client is
     * built here so that onStart, which runs after onCreate, can connect it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Inflated by hand and kept as rootView so that setUpViews can look up the modifiers list
        // through it.
        rootView = getLayoutInflater().inflate(R.layout.fragment_product, null);
        setContentView(rootView);

        remindersButton = (Button) findViewById(R.id.remainders_button);
        productImageView = (ImageView) findViewById(R.id.product_image);
        titleTextView = (TextView) findViewById(R.id.title);
        descriptionTextView = (TextView) findViewById(R.id.product_description);
        weightTextView = (TextView) findViewById(R.id.product_weight);
        priceButton = (Button) findViewById(R.id.price_button);
        upDivider = rootView.findViewById(R.id.up_divider);
        containerView = (LinearLayout) findViewById(R.id.container);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        basketView = findViewById(R.id.basket);
        noItemsTextView = (TextView)findViewById(R.id.product_title);
        productsAndNumberTextView = (TextView)findViewById(R.id.price_and_number);
        numberOfItemsTextView = (TextView)findViewById(R.id.points);
        pointsView = findViewById(R.id.points_layout);
        basketIconView = (ImageView)findViewById(R.id.icon);
        bottomView = findViewById(R.id.bottom);
        energyTextView = (TextView) findViewById(R.id.fragment_product_energy);
        fiberTextView = (TextView) findViewById(R.id.fragment_product_fiber);
        fatTextView = (TextView) findViewById(R.id.fragment_product_fat);
        carbohydrateTextView = (TextView) findViewById(R.id.fragment_product_carbohydrate);
        ffcContainer = (LinearLayout) findViewById(R.id.fragment_product_composition);
        ffcDivider = findViewById(R.id.dividerFat);
        selectedModifiersDivider = findViewById(R.id.selectedModifiersDivider);

        // Tapping the basket count opens the order screen.
        pointsView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(ProductActivity.this, OrderActivity.class);
                startActivity(intent);
            }
        });

        mContext = ProductActivity.this;

        venueList = LoadedData.getVenues(mContext);

        queue = VolleyRequestQueue.getInstance(mContext);

        // Only the presence of the extra is checked; its value is never read.
        isGiftsScreen = getIntent().hasExtra("gifts");

        if ("naruto".contains("noonoodles")) {
            bottomView.setVisibility(View.VISIBLE);
            basketView.setVisibility(View.VISIBLE);
        }
        updateFloatingButton();

        // A single progress dialog is reused for every stock request; onDestroy dismisses it if it
        // is still showing.
        progressDialog = new ProgressDialog(mContext);

        // Built here, connected in onStart and disconnected in onStop.
        mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.APP_INDEX_API).build();

        // Called directly so the launching intent goes through the same product-resolving path as
        // any later intent.
        onNewIntent(getIntent());

        // The stock button exists only for companies with module 10. Its tap sends a
        // RemaindersRequest for this product, and the answer reaches onResponse or
        // onErrorResponse.
        if (ModulesData.hasModule(mContext, 10)) {
            remindersButton.setVisibility(View.VISIBLE);

            remindersButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "remainders_button_clicked", product.getId());

                    // The request is tagged with this click listener, so a new tap cancels a
                    // still-pending request from an earlier tap before sending another; cancelling
                    // the dialog cancels it by the same tag.
                    queue.cancelAll(this);

                    // The activity is passed as both the response listener and the error listener,
                    // so the result comes back to this class.
                    final RemaindersRequest request = new RemaindersRequest(mContext, product.getId(), ProductActivity.this, ProductActivity.this);
                    request.setTag(this);
                    queue.add(request);

                    progressDialog.setMessage(getString(R.string.has_in_venues_info_loading));
                    // The cancel listener is replaced on each tap so that it always refers to the
                    // newest request.
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            queue.cancelAll(request.getTag());
                            AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "remainders_loading_canceled", product.getId());
                        }
                    });

                    progressDialog.show();
                }
            });

        }

        AnalyticsTracker.sendScreen(mContext, R.string.productScreen);

    }

    /**
     * On a failed stock request, logs the failure, closes the progress dialog if it is still up,
     * and shows a long snackbar asking the user to try again. No retry is scheduled; the user has
     * to tap again.
     */
    @Override
    public void onErrorResponse(VolleyError error) {

        AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "remainders_load_failure", product.getId());

        error.printStackTrace();

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        Snackbar.make(findViewById(android.R.id.content), getString(R.string.cant_loading_try_again), Snackbar.LENGTH_LONG).show();
    }

    /**
     * Closes the progress dialog, then shows a cancelable dialog in which RemaindersAdapter
     * combines venueList with the remainders from the response. Tapping a row opens that venue's
     * details screen.
     */
    @Override
    public void onResponse(List<Remainder> response) {

        AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "remainders_load_success", product.getId());

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);

        AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "remainders_popup_show", product.getId());

        View viewShops = getLayoutInflater().inflate(R.layout.listview_frame_layout, null);
        ListView listViewShops = (ListView) viewShops.findViewById(R.id.listView);
        listViewShops.setDrawSelectorOnTop(true);

        RemaindersAdapter adapter = new RemaindersAdapter(mContext, venueList, response);
        listViewShops.setAdapter(adapter);
        listViewShops.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter supplies the Venue for the tapped row, and that venue is passed to
                // VenueInformationActivity as the "venue" extra.
                Venue venue = (Venue) parent.getAdapter().getItem(position);

                AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "venue_show", venue.getId() + ", " + position);

                Intent intent = new Intent (mContext, VenueInformationActivity.class);
                intent.putExtra("venue", venue);
                startActivity(intent);
                overridePendingTransition(R.anim.left, R.anim.stay);
            }
        });

        // Logs an analytics event when the user cancels the stock dialog.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "remainders_popup_closed", product.getId());
            }
        });

        dialog.setCancelable(true).setView(viewShops);

        dialog.show();

    }

    /**
     * Ends the App Indexing view begun in onStart, using an action built the same way from title
     * and id, then disconnects the client. The end result is only logged.
     */
    @Override
    public void onStop()
    {
        if (product != null)
        {
            final String TITLE = product.getTitle();
            final Uri APP_URI = BASE_APP_URI.buildUpon().appendPath(product.getId()).build();
            final Action viewAction = Action.newAction(Action.TYPE_VIEW, TITLE, APP_URI);

            PendingResult<Status> result = AppIndex.AppIndexApi.end(mClient, viewAction);
            result.setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            if (status.isSuccess()) {
                                Helper.logDebug(TAG, "App Indexing API: Recorded recipe " + product.getTitle() + " view end successfully.");
                            } else {
                                Helper.logError(TAG, "App Indexing API: There was an error recording the recipe view." + status.toString());
                            }
                        }
                    }
            );

            mClient.disconnect();
            super.onStop();
        }
    }

    /**
     * Decides where the product comes from. A VIEW intent with data is treated as a link: the
     * product id is taken from it and looked up in the loaded menu. Any other intent either edits
     * an order item or shows a product passed from the menu or gift list, both handled by
     * setUpProduct(). Every successful path ends with setUpViews and setUpActionBar.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        final String action = intent.getAction();
        final String data = intent.getDataString();

        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "it happens man" , "yo");
            // The id is the text after the last '/'. For "a/b/42" it is "42". Data with no slash
            // gives the whole string, because lastIndexOf returns -1 and the substring then starts
            // at 0.
            String productID = data.substring(data.lastIndexOf("/") + 1);
            product = setUpProduct(productID);
            // A product no longer on the menu has no screen to show.
            if (product == null) {
                finish();
                return;
            }
            appIndexing = true;

            // This branch skips setUpProduct(), so it fetches the toolbar and the shared order
            // itself, as setUpProduct() does for the other intents.
            toolbar = (Toolbar)findViewById(R.id.toolbar);
            order = StaticData.getInstance().getOrder();
            setTitle(product.getTitle());
            setUpViews();
            setUpActionBar();

        } else {
            appIndexing = false;

            isFromOrder = intent.hasExtra("PRODUCT_FROM_ORDER");
            if (isFromOrder) {
                itemFromOrder = getIntent().getParcelableExtra("PRODUCT_FROM_ORDER");
            }

            setUpProduct();
            setUpViews();
            setUpActionBar();
        }
    }

    /**
     * Finds a product by id in the loaded menu, sub-categories included; returns null when no
     * category holds it.
     */
    private Product setUpProduct (String id) {
        return CurrentOrder.findProduct(id, LoadedData.getMenu(mContext).getMenu());
    }

    /**
     * Searches depth-first: sub-categories are searched before the category's own items. A match
     * becomes the screen's product and takes the order item's single and group modifiers, so the
     * screen opens with the choices already made. itemFromOrder must be set before calling.
     */
    void findProductById (Category category) {

        if (category.getCategories().size() > 0) {
            for (Category insertedCategory : category.getCategories()) {
                findProductById(insertedCategory);
            }
        }

        for (Product product : category.getItems()) {
            if (product.getId().equals(itemFromOrder.getItemID())) {
                this.product = product;
                this.product.setSingleModifiers(itemFromOrder.getSingleModifiers());
                this.product.setGroupModifiers(itemFromOrder.getGroupModifiers());
                break;
            }
        }

    }

    /**
     * Handles four cases. An order item from the menu is found by searching every top-level
     * category recursively. An order item from the gifts is found by scanning the gift list for a
     * matching id. A new menu product arrives as the PRODUCT_FROM_MENU parcelable. A new gift is
     * taken from the gift list at gifts_pos, or position 0 when that extra is absent. The sorting
     * and title below need product to be non-null afterwards.
     */
    private void setUpProduct() {

        if (isFromOrder) {
            List<Category> menu = LoadedData.getMenu(getApplicationContext()).getMenu();

            if (!isGiftsScreen) {
                for (Category category : menu) {
                    findProductById(category);
                }
            } else {
                List<Product> products = LoadedData.getGifts(mContext);
                for (Product product : products)
                {
                    if (product.getId().equals(itemFromOrder.getItemID()))
                    {
                        this.product = product;
                        this.product.setSingleModifiers(itemFromOrder.getSingleModifiers());
                        this.product.setGroupModifiers(itemFromOrder.getGroupModifiers());
                    }
                }
            }

        } else {
            if (!isGiftsScreen) {
                this.product = getIntent().getParcelableExtra("PRODUCT_FROM_MENU");
            } else {
                this.product = LoadedData.getGifts(mContext).get(getIntent().getIntExtra("gifts_pos", 0));
            }
        }

        List<SingleModifier> singleModifiers = this.product.getSingleModifiers();

        // Sorts the single modifiers in place, ascending by getOrder, so they appear in their
        // configured order; orders 3, 1, 2 come out as 1, 2, 3.
        Collections.sort(singleModifiers, new Comparator<SingleModifier>()
        {

            @Override
            public int compare(SingleModifier singleModifier, SingleModifier t1)
            {
                return (singleModifier.getOrder() - t1.getOrder());
            }
        });

        toolbar = (Toolbar)findViewById(R.id.toolbar);

        order = StaticData.getInstance().getOrder();
        setTitle(this.product.getTitle());
    }

    /**
     * mContext is set again before use. The "animate" extra scrolls the page to the bottom once,
     * then is removed so later resumes don't scroll again. The scroll is posted so that it runs
     * after layout, when the full height is known. The basket is refreshed on every resume so that
     * changes made on other screens show up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mContext = ProductActivity.this;

        if(getIntent().getBooleanExtra("animate", false)) {

            final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_container);

            if (scrollView != null) {
                scrollView.post(new Runnable(){
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }

            getIntent().removeExtra("animate");
        }

        setUpBasket();
    }

    @Override
    public void onBackPressed() {
        if (appIndexing) {
            try {
                // The parent comes from the manifest declaration. Starting it together with its
                // parent stack makes back from a link land on the app's parent screen.
                Intent upIntent = NavUtils.getParentActivityIntent(this);

                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                stackBuilder.addNextIntentWithParentStack(upIntent);
                stackBuilder.startActivities();

                overridePendingTransition(R.anim.stay, R.anim.right);
            } catch (Exception ex) {
                ex.printStackTrace();
                Intent intent = new Intent (this, MenuActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.stay, R.anim.right);
                super.onBackPressed();
            }
        } else {
            if (getIntent().hasExtra("from_fragment")) {
                // Resets the from_fragment flag to 0 when leaving a screen that was opened with
                // that extra.
                ActivitiesCommunicationData.setFromFragment(mContext, 0);
            }
            AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "back_pressed", "");
            super.onBackPressed();
            overridePendingTransition(R.anim.stay, R.anim.right);
        }
    }

    /**
     * Builds the static parts of the screen, then the modifier list, and finally the
     * chosen-modifier container. Prices use the venue id stored in UserData.
     */
    private void setUpViews() {
        final String venueId = UserData.getShopId(mContext);

        titleTextView.setText(product.getTitle());

        // An empty or null description hides both the text and the divider above it.
        if(!TextUtils.isEmpty(product.getDescription())) {
            descriptionTextView.setText("" + product.getDescription());
        } else {
            descriptionTextView.setVisibility(View.GONE);
            upDivider.setVisibility(View.GONE);
        }

        // Picasso loads the picture asynchronously, and its callbacks only log. Without a picture,
        // the image and its divider are hidden; the divider lookup is null-checked before use.
        if (product.getPic() != null && !product.getPic().equals("")) {
            Picasso.with(this).load(product.getPic()).into(productImageView, new com.squareup.picasso.Callback() {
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
            productImageView.setVisibility(View.GONE);

            View view = findViewById(R.id.product_image_divider);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }

        // Weight takes priority over volume, and both are truncated to whole numbers. 250.7 shows
        // as "250", while 0.4 truncates to 0 and falls through to volume.
        int productWeight = (int) product.getWeight();
        int volume = (int) product.getVolume();
        if (productWeight != 0) {
            weightTextView.setText(String.format(getString(R.string.weight_gr), String.valueOf(productWeight)));
        } else if (volume != 0) {
            weightTextView.setText(String.format(getString(R.string.volume_ml), String.valueOf(volume)));
        } else {
            weightTextView.setVisibility(View.GONE);
        }

        product.getGroupModifiers();
        product.getSingleModifiers();

        // A product with points shows its point cost. Otherwise a zero price shows "Add", and any
        // other price shows the price including the selected modifiers.
        if (product.getPoints() == 0) {
            if (product.getPrice(venueId) == 0) {
                priceButton.setText(getString(R.string.add));
            } else {
                setUpPriceButtonText(venueId);
            }
        } else {
            priceButton.setText("" + product.getPoints());
        }

        // A long press only shakes the button. Returning false leaves the long-press event
        // unconsumed.
        priceButton.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View view)
            {
                Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
                priceButton.startAnimation(shake);

                return false;
            }
        });

        // The icon is tinted with the main color here; later in this method it is replaced by an
        // icon colored through coloringFilterToDrawable.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_basket_fill_black_24dp);
        drawable.setColorFilter(getResources().getColor(R.color.main), PorterDuff.Mode.SRC_IN);
        priceButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

        // When hasComposition is false, the nutrition block and its divider are hidden; otherwise
        // each value is truncated to a whole number.
        if (product.hasComposition()) {

            fiberTextView.setText(String.format(getString(R.string.fiber), String.valueOf((int)product.getFiber())));
            fatTextView.setText(String.format(getString(R.string.fat), String.valueOf((int)product.getFat())));
            carbohydrateTextView.setText(String.format(getString(R.string.carbohydrate), String.valueOf((int)product.getCarbohydrate())));
        } else {
            ffcContainer.setVisibility(View.GONE);
            ffcDivider.setVisibility(View.GONE);
        }

        // Zero energy blanks the text but leaves the view in place.
        if (product.getEnergy() != 0) {
            energyTextView.setText(String.format(getString(R.string.energy), String.valueOf((int)product.getEnergy())));
        } else {
            energyTextView.setText("");
        }

        // Adding is only offered for a new product. When editing an existing order item the button
        // is disabled, because edits are saved through setUpContainer.
        if (!isFromOrder) {
            priceButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The venue id is read again at tap time, so the price stored in the item
                    // matches the venue chosen at that moment.
                    final String venueId = UserData.getShopId(mContext);

                    // Products in category "1" require a subscription unless PromoData reports
                    // more than zero days and a non-zero cup count. In that gated case, a user
                    // with a subscription gets the subscription dialog and a user without one goes
                    // to the purchase screen; nothing is added to the order.
                    if(getIntent().hasExtra("CATEGORY_ID") && getIntent().getStringExtra("CATEGORY_ID") != null && getIntent().getStringExtra("CATEGORY_ID").equals("1")
                            && !(PromoData.getDaysNumber(mContext) > 0 && PromoData.getCupsNumber(mContext) != 0))
                    {
                        if(UserData.hasSubscription(mContext))
                        {
                            subscriptionDialog();
                        }
                        else
                        {
                            Intent intent = new Intent(ProductActivity.this, SubscriptionBuyActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.left, R.anim.stay);
                        }
                    } else {
                        AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "price_pressed", "" + priceButton.getText());
                        AnalyticsTracker.sendEvent(mContext, R.string.menuScreen, "product_added" , "" + product.getId());
                        new ChoiceThread(product, mContext).start();

                        // The order item is built from the product for the current venue.
                        final CurrentOrderItem item = new CurrentOrderItem();
                        item.copyFromProduct(product, venueId);

                        // With no order yet, a new one is created; setOrder below stores it.
                        if (order == null) {
                            order = new CurrentOrder();
                        }
                        // Products with no point cost go into the items list. Point products go
                        // into the gifts list and spend points.
                        if(product.getPoints() == 0)
                        {
                            if(order.getItems() == null)
                            {
                                order.setItems(new ArrayList<CurrentOrderItem>());
                            }
                            order.addItem(item);
                        }
                        else
                        {
                            if(order.getGifts() == null)
                            {
                                order.setGifts(new ArrayList<CurrentOrderItem>());
                            }

                            // Available points are the balance minus the points already used. For
                            // example, with a balance of 100, 70 already used and a gift costing
                            // 40, 30 is less than 40, so a toast is shown and nothing is added or
                            // saved.
                            if(GiftsData.getGiftsBalance(mContext) - GiftsData.getGiftsCurrentBalance(mContext) < item.getPoints())
                            {
                                Helper.toast(mContext, mContext.getString(R.string.pointsTooSmall));
                                return;
                            }
                            order.addGifts(item);
                            // The points in use are re-read from the order after the addition, so
                            // the next check sees the new total.
                            GiftsData.setGiftsCurrentBalance(mContext, order.getGiftsBalance());
                        }
                        StaticData.getInstance().setOrder(order);

                        updateFloatingButton();
                    }
                }
            });
        } else {
            priceButton.setEnabled(false);
        }

        if( "naruto".contains("demo"))
        {
            int color = Color.parseColor(CompanyData.getActionColor(this));
            priceButton.setTextColor(color);
        }

        // The modifier list takes two click callbacks: one opens a bottom sheet for the single
        // modifiers and one opens a bottom sheet for a group modifier. Both sheets edit the
        // product's own modifier objects, so closing a sheet only needs to redraw.
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.modifiers_container);
        modifiersListAdapter = new ModifiersListAdapter(product,  new ModifiersListAdapter.OnItemClickListener() {

            @Override
            public void onItemModifierClick(final Product product, final List<SingleModifier> singleModifier, final int position) {
                mBottomSheetSubDialog = new BottomSheetDialog(mContext);
                View view = getLayoutInflater().inflate(R.layout.single_modifier_popup_new, null);
                view.setVerticalScrollBarEnabled(false);

                Button okButton = (Button)view.findViewById(R.id.ok_button);
                TextView textView = (TextView)view.findViewById(R.id.choice_title);
                TextView subInfo = (TextView)view.findViewById(R.id.choice_subinfo);
                RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.choice_listview);

                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mBottomSheetSubDialog.dismiss();
                        if (modifiersListAdapter != null) {
                            modifiersListAdapter.notifyItemChanged(position);
                            setUpContainer(product, containerView);
                        }
                        setUpPriceButtonText(venueId);
                    }
                });

                textView.setText(getString(R.string.singleModifier));
                subInfo.setText("");
                SingleModifierRecyclerViewAdapter singleModifierRecyclerViewAdapter = new SingleModifierRecyclerViewAdapter(getLayoutInflater(), singleModifier, mContext);

                recyclerView.setHasFixedSize(true);
                // The sheet's own list may scroll vertically, unlike the main modifier list.
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext) {
                    @Override
                    public boolean canScrollVertically() {
                        return true;
                    }
                };
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setAdapter(singleModifierRecyclerViewAdapter);

                mBottomSheetSubDialog.setContentView(view);

                mBottomSheetSubDialog.show();
            }

            @Override
            public void onItemModifierClick(final Product product, final GroupModifier modifier, final int position) {
                mBottomSheetSubDialog = new BottomSheetDialog(mContext);
                View view = getLayoutInflater().inflate(R.layout.group_modifier_popup_new, null);
                view.setVerticalScrollBarEnabled(false);

                final Button okButton = (Button)view.findViewById(R.id.ok_button);
                TextView textView = (TextView)view.findViewById(R.id.choice_title);
                final TextView subInfo = (TextView)view.findViewById(R.id.choice_subinfo);
                RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.choice_listview);

                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // A null selection counts as 0. With a minimum of 2 and one choice made,
                        // OK shows a toast and the sheet stays open.
                        if ((modifier.getSelectedChoices() == null ? 0 : modifier.getSelectedChoices().size()) < modifier.getMinAmount()) {
                            Toast.makeText(mContext, String.format(getString(R.string.modifiers_less_than_min), modifier.getMinAmount()), Toast.LENGTH_SHORT).show();

                        } else {
                            mBottomSheetSubDialog.dismiss();
                            if (modifiersListAdapter != null) {
                                modifiersListAdapter.notifyItemChanged(position);
                                setUpContainer(product, containerView);
                            }
                            setUpPriceButtonText(venueId);
                        }
                    }
                });

                textView.setText(modifier.getTitle());

                // The header format gets the maximum, the number chosen and the maximum again; a
                // maximum of 3 with 1 chosen passes 3, 1, 3.
                if(modifier.getSelectedChoices() !=null)
                {
                    subInfo.setText(String.format(getString(R.string.choose_any_smth), modifier.getMaxAmount(), modifier.getSelectedChoices().size(), modifier.getMaxAmount()));
                }
                else
                {
                    subInfo.setText(String.format(getString(R.string.choose_any_smth), modifier.getMaxAmount(), 0, modifier.getMaxAmount()));
                }

                final GroupModifierMultipleRecyclerViewAdapter groupModifierAdapter = new GroupModifierMultipleRecyclerViewAdapter (getLayoutInflater(), modifier, mContext);
                recyclerView.setAdapter(groupModifierAdapter);
                groupModifierAdapter.setOnItemClickListener(new GroupModifierMultipleRecyclerViewAdapter.OnItemClickListener() {

                    @Override
                    public void onItemClick(int position) {
                        // addChoice reports whether the selection changed or the limit was reached
                        switch (modifier.addChoice(position)) {
                            // Results 1 and 3 redraw every row, result 2 shows a snackbar anchored
                            // to the OK button, and any other value changes nothing on screen.
                            case 1:
                            case 3:
                                groupModifierAdapter.notifyDataSetChanged();
                                break;
                            case 2:
                                Snackbar snackbar = Snackbar.make(okButton, getString(R.string.modifiers_you_choose_enough), Snackbar.LENGTH_SHORT);
                                snackbar.show();
                                break;
                        }

                        // The header count is recomputed after every tap, whatever addChoice
                        // returned.
                        if(modifier.getSelectedChoices() !=null)
                        {
                            subInfo.setText(String.format(getString(R.string.choose_any_smth), modifier.getMaxAmount(), modifier.getSelectedChoices().size(), modifier.getMaxAmount()));
                        }
                        else
                        {
                            subInfo.setText(String.format(getString(R.string.choose_any_smth), modifier.getMaxAmount(), 0, modifier.getMaxAmount()));
                        }
                    }

                    @Override
                    public void onItemDescreasedClick(int position) {

                    }
                });

                recyclerView.setHasFixedSize(true);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext) {
                    @Override
                    public boolean canScrollVertically() {
                        return true;
                    }
                };
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setAdapter(groupModifierAdapter);

                mBottomSheetSubDialog.setContentView(view);

                mBottomSheetSubDialog.show();
            }
        }, mContext);
        recyclerView.setHasFixedSize(true);
        // The main modifier list never scrolls on its own.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(modifiersListAdapter);

        // Colors are applied through the base-class helpers, and this icon replaces the one set
        // earlier in this method.
        Drawable img = mContext.getResources().getDrawable(R.drawable.ic_basket_fill_black_24dp);
        coloringFilterToDrawable(mContext, img);
        priceButton.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
        coloringButtonText(mContext, priceButton);
        coloringText(mContext, titleTextView);
        coloringAdditionalText(mContext, descriptionTextView);
        coloringAdditionalText(mContext, weightTextView);
        coloringViewBackgroundWithShadow(mContext, basketView);

        // The container is filled last, from the product's current selections.
        setUpContainer(product, containerView);
    }

    /**
     * Makes the toolbar the action bar and shows the up arrow, which reaches onOptionsItemSelected
     * as android.R.id.home.
     */
    private void setUpActionBar() {
        setSupportActionBar(toolbar);
        coloringToolbar(mContext, toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Offers a single-modifier picker in a CustomAlertDialog whose adapter edits the passed list.
     * OK updates the given price button with the same three-way price text as setUpViews, redraws
     * the given container, and for an order item starts a ChoiceThread. Cancelling only logs an
     * event.
     */
    private void dialogSingleModifier(List<SingleModifier> modifier, View currentView, final Button priceButton, final LinearLayout container) {
        AnalyticsTracker.sendEvent(mContext, R.string.productScreen, "single_modifier_show", "" + product.getId());
        final String venueId = UserData.getShopId(mContext);

        final CustomAlertDialog dialog = new CustomAlertDialog(mContext);
        View viewModifiers = getLayoutInflater().inflate(R.layout.single_modifier_popup, null);
        ListView listViewModifiers = (ListView)viewModifiers.findViewById(R.id.single_modifier_listview);

        listViewModifiers.setDrawSelectorOnTop(true);

        SingleModifierAdapter adapter = new SingleModifierAdapter(mContext, getLayoutInflater(), modifier);
        listViewModifiers.setAdapter(adapter);

        dialog.setCancelable(true);
        dialog.setView(viewModifiers);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                AnalyticsTracker.sendEvent(mContext, R.string.singleModifierScreen, "popup_closed", "");
            }

        });

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int i) {
                product.getPriceWithModifiers(venueId);

                if(product.getPoints() == 0) {
                    if (product.getPrice(venueId) == 0)
                        priceButton.setText(getString(R.string.add));
                    else {
                        setUpPriceButtonText(venueId);
                    }
                }else{
                    priceButton.setText("" + product.getPoints());
                }

                dialog.dismiss();

                AnalyticsTracker.sendEvent(mContext, R.string.singleModifierScreen, "ok_pressed", "");

                setUpContainer(product, container);
                if (isFromOrder) {
                    new ChoiceThread(product, mContext).start();
                }
            }

        });

        dialog.show();

        AnalyticsTracker.sendScreen(mContext, R.string.singleModifierScreen);

        coloringButtonText(mContext, dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Rebuilds the chosen-modifier rows from scratch: group choices first, then single modifiers
     * with a count above zero. All old rows are removed first, so repeated calls don't duplicate
     * rows. When an order item is being edited, every call also saves the rebuilt item back into
     * the order.
     */
    private void setUpContainer(Product product, LinearLayout view) {
        boolean viewsAdded = false;

        String venueId = UserData.getShopId(mContext);

        view.removeAllViews();
        List<SingleModifier> singleModifiers = product.getSingleModifiers();
        List<GroupModifier> groupModifiers = product.getGroupModifiers();

        for (int i = 0; i < groupModifiers.size(); i ++) {
            GroupModifier groupModifier = groupModifiers.get(i);

            if (!groupModifier.getChoices().get(groupModifier.getSelectedChoice()).getId().equals("-1")) {
                groupModifier.getChoices().get(groupModifier.getSelectedChoice()).getTitle();
                Helper.getFormattedPrice(groupModifier.getChoices().get(groupModifier.getSelectedChoice()).getPrice(venueId), mContext);
            }

            // Adds one row per selected index. The whole group is skipped when its first selected
            // choice has id "-1".
            if(groupModifier.getSelectedChoices() != null)
            {
                List<Integer> selectedChoices = groupModifier.getSelectedChoices();

                if(selectedChoices.size() > 0 && groupModifier.getChoices().get(selectedChoices.get(0)).getId().equals("-1"))
                {
                    //do nothing
                }else {
                    for (int j = 0; j < selectedChoices.size(); j++) {

                        String title = groupModifier.getChoices().get(selectedChoices.get(j)).getTitle();
                        String price = Helper.getFormattedPrice(groupModifier.getChoices().get(selectedChoices.get(j)).getPrice(venueId), mContext);

                        View modifierView = getLayoutInflater().inflate(R.layout.modifier_in_container, null);

                        TextView modifierTitle = (TextView) modifierView.findViewById(R.id.modifier_title);
                        TextView modifierPrice = (TextView) modifierView.findViewById(R.id.modifier_price);

                        modifierTitle.setText(title);
                        modifierPrice.setText(price);

                        if ("naruto".contains("demo")) {
                            int color = Color.parseColor(CompanyData.getActionColor(mContext));
                            modifierTitle.setTextColor(color);
                            modifierPrice.setTextColor(color);
                        }

                        // The price view is hidden when the price truncates to 0: 0.5 is hidden,
                        // while 1.2 is shown.
                        if ((int) groupModifier.getChoices().get(selectedChoices.get(j)).getPrice(venueId) == 0) {
                            modifierPrice.setVisibility(View.GONE);
                        }

                        view.addView(modifierView);

                        viewsAdded = true;
                    }
                }
            }

        }
        for (int i = 0; i < singleModifiers.size(); i ++) {
            SingleModifier s = singleModifiers.get(i);
            if (s.getCount() > 0) {

                // For example, "Milk" with count 2 at price 30 gives the title "Milk x2" and a
                // price formatted from 60.
                String title = s.getTitle() + " x" + s.getCount();
                String price = Helper.getFormattedPrice(s.getPrice(venueId) * s.getCount(), mContext);

                View modifierView = getLayoutInflater().inflate(R.layout.modifier_in_container, null);

                TextView modifierTitle = (TextView)modifierView.findViewById(R.id.modifier_title);
                TextView modifierPrice = (TextView)modifierView.findViewById(R.id.modifier_price);

                modifierTitle.setText(title);

                modifierPrice.setText(price);

                if( "naruto".contains("demo"))
                {
                    int color = Color.parseColor(CompanyData.getActionColor(mContext));
                    modifierPrice.setTextColor(color);
                    modifierTitle.setTextColor(color);
                }

                if ((int)s.getPrice(venueId) == 0) {
                    modifierPrice.setVisibility(View.GONE);
                }

                view.addView(modifierView);

                viewsAdded = true;
            }
        }

        // Without any selected modifiers the container and its divider are hidden, and shown again
        // once there are some.
        if (!viewsAdded) {
            view.setVisibility(View.GONE);
            selectedModifiersDivider.setVisibility((View.GONE));
        } else {
            view.setVisibility(View.VISIBLE);
            selectedModifiersDivider.setVisibility(View.VISIBLE);
        }

        // Builds a fresh item from the product, takes its quantity from PRODUCT_FROM_ORDER_QUA (1
        // when absent), and replaces the edited slot, so every modifier change is saved
        // immediately.
        if (isFromOrder) {
            CurrentOrderItem item = new CurrentOrderItem();
            item.copyFromProduct(product, venueId);
            item.setQuantity(getIntent().getIntExtra("PRODUCT_FROM_ORDER_QUA", 1));

            if (!isGiftsScreen) {
                order.items.set(getIntent().getIntExtra("PRODUCT_FROM_ORDER_POS", 0), item);
            } else {
                // Order positions run over the items first and then the gifts, so the gift index
                // is the position minus the items count; position 5 with 3 items gives gifts slot
                // 2.
                order.gifts.set(getIntent().getIntExtra("PRODUCT_FROM_ORDER_POS", 0) - order.items.size(), item);
            }
            StaticData.getInstance().setOrder(order);
        }
    }

    /**
     * Stores the selected choice on the group modifier at modifierPosition and shows its title. It
     * then refreshes the adapter, sets the three-way price text, redraws the container and, for an
     * order item, starts a ChoiceThread.
     */
    public void groupModifierChosen(int selectedPosition, GroupModifierAdapter adapter) {
        product.getGroupModifiers().get(modifierPosition).setSelectedChoice(selectedPosition);
        modifierTitle.setText("" + product.getGroupModifiers().get(modifierPosition).getChoices().get(selectedPosition).getTitle());

        String venueId = UserData.getShopId(mContext);

        AnalyticsTracker.sendEvent(mContext, R.string.groupModifierScreen, "modifier_selected", "" + selectedPosition);

        adapter.notifyDataSetChanged();

        if(product.getPoints() == 0){
            if (product.getPrice(venueId) == 0) {
                priceButton.setText(getString(R.string.add));
            } else {
                setUpPriceButtonText(venueId);
            }
        } else {
            priceButton.setText("" + product.getPoints());
        }
        setUpContainer(product, containerView);
        if (isFromOrder) {
            new ChoiceThread(product, mContext).start();
        }
    }

    @Override
    public void groupModifierChosen(int selectedPosition, Dialog dialog, GroupModifierAdapter adapter) {
        product.getGroupModifiers().get(modifierPosition).setSelectedChoice(selectedPosition);
        modifierTitle.setText("" + product.getGroupModifiers().get(modifierPosition).getChoices().get(selectedPosition).getTitle());

        String venueId = UserData.getShopId(mContext);

        AnalyticsTracker.sendEvent(mContext, R.string.groupModifierScreen, "modifier_selected", "" + selectedPosition);

        adapter.notifyDataSetChanged();
        dialog.dismiss();

        if(product.getPoints() == 0){
            if (product.getPrice(venueId) == 0) {
                priceButton.setText(getString(R.string.add));
            } else {
                setUpPriceButtonText(venueId);
            }
        } else {
            priceButton.setText("" + product.getPoints());
        }
        setUpContainer(product, containerView);
        if (isFromOrder) {
            new ChoiceThread(product, mContext).start();
        }
    }

    /**
     * The progress dialog is dismissed here so it is not left attached to the window of a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        super.onDestroy();
    }

    /**
     * The up arrow goes through onBackPressed, so it gets the same link handling, flag reset and
     * transition as the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home :
                onBackPressed();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;

    }

    /**
     * Any earlier fragment with the same tag is removed in the same transaction, so at most one
     * subscription dialog shows. Adding the transaction to the back stack lets back undo it.
     */
    private void subscriptionDialog()
    {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("subscription-dialog-fragment-tag");
        if (prev != null)
        {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        SubscriptionDialogFragment.newInstance().show(ft, "subscription-dialog-fragment-tag");
    }

    /**
     * Refreshes the basket bar under the same condition that shows it in onCreate.
     */
    public void updateFloatingButton () {

        if ("naruto".contains("noonoodles")) {
            setUpBasket();

        }
    }

    /**
     * Draws the text in bold, centered, on a transparent bitmap and layers it over the background.
     * The text size shrinks with length: 12 for one character, 9.5 for two, and 9 for anything
     * else, including empty text.
     */
    private Drawable createMarkerIcon (Drawable backgroundImage, String text, int width, int hight) {
        Bitmap canvasBitmap = Bitmap.createBitmap(width, hight, Bitmap.Config.ARGB_8888);
        Canvas imageCanvas = new Canvas(canvasBitmap);
        Paint imagePaint = new Paint();
        imagePaint.setTextAlign(Paint.Align.CENTER);
        imagePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        imagePaint.setFilterBitmap(true);
        imagePaint.setAntiAlias(true);

        switch (text.length()) {
            case 1:
                imagePaint.setTextSize(12.0f);
                // With width 24 and hight 24, x is 12 and the baseline is (int)(24 / 5.0 * 2.0) =
                // 9; the other cases use 5.5, giving (int)8.72 = 8.
                imageCanvas.drawText(text, width / 2, (int)(hight / 5.0d * 2.0d), imagePaint);
                break;
            case 2:
                imagePaint.setTextSize(9.5f);
                imageCanvas.drawText(text, width / 2, (int)(hight / 5.5d * 2.0d), imagePaint);
                break;
            default:
                imagePaint.setTextSize(9.0f);
                imageCanvas.drawText(text, width / 2, (int)(hight / 5.5d * 2.0d), imagePaint);
        }

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {backgroundImage, new BitmapDrawable(canvasBitmap)});

        return layerDrawable;
    }

    /**
     * Reads the shared order and treats a missing order as an empty one, for display only. With no
     * items, the count and summary are hidden and the no-items text is shown. The summary fills
     * in_basket with the item count and the full price at the user's venue, rendered as HTML. The
     * basket icon then pulses.
     */
    private void setUpBasket()
    {
        CurrentOrder order = StaticData.getInstance().getOrder();

        if(order == null)
            order = new CurrentOrder();

        if(order.getItems() == null)
        {
            order.setItems(new ArrayList<CurrentOrderItem>());
        }

        if(order.getItems().size() == 0)
        {
            pointsView.setVisibility(View.GONE);
            productsAndNumberTextView.setVisibility(View.GONE);
            noItemsTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            pointsView.setVisibility(View.VISIBLE);
            productsAndNumberTextView.setVisibility(View.VISIBLE);
            noItemsTextView.setVisibility(View.GONE);
        }

        final int count = order.getCount();
        String string = "";
        double sum;
        String venueId = UserData.getShopId(mContext);
        sum = order.getFullPrice(venueId);
        string +=  String.format(getString(R.string.in_basket), count, Helper.getFormattedPrice(sum, mContext));

        productsAndNumberTextView.setText(Html.fromHtml(string));
        numberOfItemsTextView.setText(count + "");

        // The icon is scaled to twice its size and back, each step 100 ms with a decelerating
        // curve. The pulse is skipped while one is running, so rapid refreshes don't restart it
        // midway.
        if (!newBasketAnimatorSet.isRunning()) {
            ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(basketIconView, "scaleX", 2f);
            ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(basketIconView, "scaleY", 2f);
            ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(basketIconView, "scaleX", 1f);
            ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(basketIconView, "scaleY", 1f);

            // X and Y scale up together; the Y scale-down starts after the X scale-up, and the X
            // scale-down runs with the Y scale-down.
            newBasketAnimatorSet.play(scaleUpX).with(scaleUpY);
            newBasketAnimatorSet.play(scaleDownY).after(scaleUpX);
            newBasketAnimatorSet.play(scaleDownY).with(scaleDownX);

            newBasketAnimatorSet.setInterpolator(new DecelerateInterpolator(1.5f));
            newBasketAnimatorSet.setDuration(100);
            newBasketAnimatorSet.start();
        }
    }

    /**
     * Sets the button text to the product's price for the given venue including the selected
     * modifiers, formatted by Helper.
     */
    private void setUpPriceButtonText(String venueID) {
        String resultString;
        double sum;

        sum = product.getPriceWithModifiers(venueID);
        resultString = Helper.getFormattedPrice(sum, mContext);
        priceButton.setText(resultString);
    }

}
