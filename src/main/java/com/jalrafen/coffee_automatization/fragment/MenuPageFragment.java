/*
 * Shows one menu category as a list of products and subcategories, and lets the user add products
 * to the shared current order, search the whole menu and refresh the menu from the server. The
 * page's category comes from the fragment arguments, then from MenuStoring's cache, then from a
 * CategoryRequest, and setUpMenu builds the list adapter once the category is known. A product is
 * added to the order directly, or, when it has modifiers, through a bottom sheet whose rows open
 * single- and group-modifier sub-sheets that update the sheet's price button. Search turns every
 * product of the full menu into an "order;title;price;pic" string and filters these strings into
 * suggestion rows on each query change. Picking a suggestion finds the product again by title and
 * opens ProductFragment. Requests go through a static Volley queue shared by all instances and are
 * tagged with the fragment, so a refresh and onDestroy can cancel them.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.activity.SubscriptionBuyActivity;
import com.jalrafen.coffee_automatization.adapter.GroupModifierRecyclerViewAdapter;
import com.jalrafen.coffee_automatization.adapter.MenuFragmentStatePagerAdapter;
import com.jalrafen.coffee_automatization.adapter.MenuRecyclerViewAdapter;
import com.jalrafen.coffee_automatization.adapter.MenuSuggestionsAdapter;
import com.jalrafen.coffee_automatization.adapter.ModifiersListAdapter;
import com.jalrafen.coffee_automatization.adapter.SingleModifierRecyclerViewAdapter;
import com.jalrafen.coffee_automatization.cache.GiftsData;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.PromoData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.MaterialFragmentActivityCallback;
import com.jalrafen.coffee_automatization.callback.OnItemPriceClickListener;
import com.jalrafen.coffee_automatization.callback.OrderAdapterCallback;
import com.jalrafen.coffee_automatization.fragment.dialog.SubscriptionDialogFragment;
import com.jalrafen.coffee_automatization.model.Category;
import com.jalrafen.coffee_automatization.model.CurrentOrder;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.model.SingleModifier;
import com.jalrafen.coffee_automatization.model.StaticData;
import com.jalrafen.coffee_automatization.model.StopListPositions;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.CategoryRequest;
import com.jalrafen.coffee_automatization.network.request.PrettyBaseRequest;
import com.jalrafen.coffee_automatization.network.request.StopListRequest;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.util.MenuStoring;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is itself the listener for its adapters, the SearchView and Volley. Its own
 * onResponse and onErrorResponse serve only the menu refresh request. Category and stop-list
 * requests bring their own anonymous listeners.
 */
public class MenuPageFragment extends Fragment implements OrderAdapterCallback, Response.Listener<JSONObject>,
        Response.ErrorListener, MenuRecyclerViewAdapter.OnItemButtonCLickListener,
        MenuRecyclerViewAdapter.OnItemClickListener, SearchView.OnQueryTextListener,
        SearchView.OnSuggestionListener, OnItemPriceClickListener,
        ModifiersListAdapter.OnItemClickListener, MenuFragmentStatePagerAdapter.Update {
    /**
     * Bundle key under which newInstance stores the category and onCreate reads it back.
     */
    private static final String CATEGORY_KEY = "CATEGORY_KEY";
    /**
     * Static, so all instances of this fragment share one queue, created by the first onCreate.
     * Each request is tagged with the fragment that sent it, which lets one page cancel its own
     * requests.
     */
    private static VolleyRequestQueue queue;
    /**
     * The category this page shows. loadCategory replaces it with the cached or fetched one, and a
     * menu refresh sets it to null.
     */
    private Category category;
    /**
     * Whole menu tree used only by search. It is loaded from LoadedData in setUpSearchView and is
     * separate from category, which covers just this page.
     */
    private List<Category> menu;
    private MenuRecyclerViewAdapter adapter;
    /**
     * Adapter of the open modifiers sheet. It is kept so the sub-sheets can redraw the row they
     * edited.
     */
    private ModifiersListAdapter modifiersListAdapter;
    private RecyclerView menuListView;
    /**
     * Set in onAttach only when the activity implements the interface, and cleared in onDetach.
     * Navigation and floating-button updates are skipped while it is null.
     */
    private MaterialFragmentActivityCallback fragmentManagerCallback;
    private RecyclerView searchRecyclerView;
    private SearchView searchView;
    private List<Category> categoriesOfSearchedProductsList;
    private TextView bonusBalance;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Context mContext;
    /**
     * Result fields of recursiveSearchProduct. onSuggestionClick resets both before each lookup,
     * and both stay null when no title matches.
     */
    private Category searchedCategory;
    private Product searchedProduct;
    private RelativeLayout orderLayout;
    private List<Product> searchList;
    /**
     * Id of the argument category. loadCategory uses it to look up or fetch the category again
     * after category has been swapped or cleared.
     */
    private String categoryID;
    private View rootView;
    private ContentLoadingProgressBar progressBar;
    /**
     * One entry per product in the form order;title;price;pic. recursiveSearchNames builds it and
     * onQueryTextChange filters it.
     */
    private ArrayList<String> productsNames;
    private ArrayList<String> stopList;
    /**
     * Main modifiers sheet. The sub-sheet below is opened on top of it, so the main sheet stays
     * open underneath.
     */
    private BottomSheetDialog mBottomSheetDialog;
    private BottomSheetDialog mBottomSheetSubDialog;
    /**
     * Price button of the main modifiers sheet. startModifiersDialog sets it and both
     * onItemModifierClick methods rewrite it, so those methods rely on that sheet having been
     * built first.
     */
    private Button priceBottomSheetButton;

    /**
     * This is the route that supplies the argument onCreate reads. A fragment built with the plain
     * constructor has no arguments, and onCreate fails when it reads them.
     */
    public static MenuPageFragment newInstance(Category category) {
        Bundle arg = new Bundle();
        arg.putParcelable(CATEGORY_KEY, category);
        MenuPageFragment fragment = new MenuPageFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void update() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        category = getArguments().getParcelable(CATEGORY_KEY);
        // The id is copied out so the page can reload its category even after the category field
        // is cleared.
        categoryID = category.getInfo().getId();
        mContext = getActivity();
        // Only the first instance creates the queue. Later instances reuse the static one.
        if (queue == null) {
            queue = VolleyRequestQueue.getInstance(getActivity());
        }
        AnalyticsTracker.sendScreen(mContext, R.string.menuScreen);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // When the menu already holds visible items, the search menu is not inflated again, which
        // keeps a single search item.
        if (menu.hasVisibleItems()) {
            super.onCreateOptionsMenu(menu, inflater);
        } else {
            inflater.inflate(R.menu.search_menu, menu);
            MenuItem searchItem = menu.findItem(R.id.action_search);
            if (searchItem != null) {
                SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
                setUpSearchView(searchItem, searchManager);
            }
            searchItem.setVisible(true);
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    private void setUpSearchView(MenuItem searchItem, SearchManager searchManager) {

        // The SearchView comes from the item's action view, as declared by the inflated
        // search_menu.
        searchView = (SearchView) searchItem.getActionView();

        // Loaded once per instance from LoadedData. Later calls reuse the tree already held.
        if (this.menu == null) {

            this.menu = LoadedData.getMenu(mContext).getMenu();
        }
        if (searchView != null) {
            // The framework's internal query text field is found by its resource name, because
            // SearchView has no getter for it.
            int textvewId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            AutoCompleteTextView textview = (AutoCompleteTextView) searchView.findViewById(textvewId);

            // Reflection into TextView's private field. Any failure is swallowed and the default
            // cursor stays in place.
            try {
                Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");

                mCursorDrawableRes.setAccessible(true);
                mCursorDrawableRes.set(textview, 0);  // resets the cursor drawable resource to 0 via reflection
            } catch (Exception e) {

            }

            searchView.setQueryHint(getString(R.string.search));
            // Binds the SearchView to the searchable configuration of the hosting activity's
            // component.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from switching to a full-screen editor in
            // landscape, so the suggestion list stays visible.
            searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

            // Prices inside the suggestion strings are those of the currently selected shop.
            String venueId = UserData.getShopId(mContext);
            // The name list is rebuilt from scratch each time the options menu is set up.
            productsNames = new ArrayList<>();

            for (int i = 0; i < menu.size(); i++) {
                Category category = menu.get(i);
                recursiveSearchNames(category, venueId);
            }
            searchView.setOnSuggestionListener(this);
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    // Hides the results list when the search closes. Returning false lets
                    // SearchView run its own close handling as well.
                    searchRecyclerView.setVisibility(View.GONE);

                    return false;
                }
            });
        }
    }

    /**
     * Uses the same traversal as recursiveSearchNames. Each matching product and the category that
     * holds it are appended at the same index of the two lists. The break adds a product only
     * once, even when several query words match it.
     */
    private void recursiveSearch(Category category, String[] queryArray) {
        List<Product> products = category.getItems();
        if (products.size() > 0) {
            for (int i = 0; i < products.size(); i++) {
                Product product = products.get(i);
                String productName = product.getTitle().toLowerCase();
                for (int j = 0; j < queryArray.length; j++) {
                    if (productName.contains(queryArray[j].toLowerCase())) {
                        searchList.add(product);
                        categoriesOfSearchedProductsList.add(category);
                        break;
                    }
                }
            }
        } else {
            List<Category> categories = category.getCategories();
            if (categories.size() > 0) {
                for (int i = 0; i < categories.size(); i++) {
                    recursiveSearch(categories.get(i), queryArray);
                }

            }
        }
    }

    /**
     * Depth-first walk. A category with items is treated as a leaf and its subcategories are
     * skipped; only a category with no items is descended into. Example: order 3, title Latte,
     * price 150.0 and pic p.png give "3;Latte;150.0;p.png", which onQueryTextChange splits into
     * _id, TITLE, PRICE and PIC. A ';' inside any value would shift those columns.
     */
    private void recursiveSearchNames(Category category, String venueId) {
        List<Product> products = category.getItems();
        if (products.size() > 0) {
            for (int i = 0; i < products.size(); i++) {
                Product product = products.get(i);
                String productName = product.getTitle();
                productName += ";" + product.getPrice(venueId);
                productName += ";" + product.getPic();
                productsNames.add(product.getOrder() + ";" + productName);
            }
        } else {
            List<Category> categories = category.getCategories();
            if (categories.size() > 0) {
                for (int i = 0; i < categories.size(); i++) {
                    recursiveSearchNames(categories.get(i), venueId);
                }

            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are inflated first because loadCategory shows the progress bar and may call
        // setUpMenu straight away.
        initViews(inflater, container);

        // Makes the activity call onCreateOptionsMenu, which is what builds the search view and
        // the product name list.
        setHasOptionsMenu(true);
        updateToolbar();
        loadCategory();
        setUpSwipeToRefresh();

        return rootView;
    }

    private void updateToolbar() {
        // false hides the floating button while the menu page is shown. addProductToBasket and
        // onMinusClick pass true once the order changes.
        if (fragmentManagerCallback != null)
            fragmentManagerCallback.updateFloatingButton(false);

    }

    private void initViews(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_page_test, container, false);
        bonusBalance = (TextView) rootView.findViewById(R.id.fragment_page_bonus);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.fragment_page_swipe);
        menuListView = (RecyclerView) rootView.findViewById(R.id.fragment_page_list);
        // Fixed size lets RecyclerView skip relayout of the list itself when rows change. Adding
        // to the basket redraws single rows, which relies on this.
        menuListView.setHasFixedSize(true);

        progressBar = (ContentLoadingProgressBar) rootView.findViewById(R.id.progress_bar_menu);
        BaseAppCompatActivity.coloringProgressBar(mContext,progressBar);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        menuListView.setLayoutManager(mLayoutManager);

        searchRecyclerView = (RecyclerView) rootView.findViewById(R.id.search_list);
        searchRecyclerView.setHasFixedSize(true);
        // A grid with a single span lays the search results out as one column.
        searchRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));

    }

    private void showBonusBalance() {
        // Shows the points still available: the total gift balance minus the points already spent
        // on gifts in the current order. For example, 10 and 4 give 6.
        bonusBalance.setText(String.format("%s %d",
                getString(R.string.bonusesAvailable),
                GiftsData.getGiftsBalance(mContext) - GiftsData.getGiftsCurrentBalance(mContext)));
        bonusBalance.setVisibility(View.VISIBLE);
    }

    private void setUpSwipeToRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AnalyticsTracker.sendEvent(mContext, R.string.menuScreen, "menu_update", "");
                // Cancels every request still tagged with this page, an earlier refresh included,
                // so only the newest response reaches onResponse.
                queue.cancelAll(MenuPageFragment.this);
                PrettyBaseRequest<JSONObject> jsObjRequest;
                // The two branches build the same request and differ only in the extra
                // request_menu_frame parameter on the URL.
                if ("naruto".contains("cosmotheca"))
                    jsObjRequest = new PrettyBaseRequest<JSONObject>(mContext, Request.Method.GET, Constants.MENU_URL + "&request_menu_frame=true", MenuPageFragment.this, MenuPageFragment.this) {
                        @Override
                        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                            // The body is decoded with the platform default charset.
                            // Response.success with a null cache entry keeps the result out of
                            // Volley's cache, and malformed JSON becomes a ParseError delivered to
                            // onErrorResponse.
                            Response result;
                            try {
                                result = Response.success(
                                        new JSONObject(new String(response.data)),
                                        null);
                            } catch (JSONException e) {
                                result = Response.error(new ParseError(e));
                            }
                            return result;
                        }
                    };
                else
                    jsObjRequest = new PrettyBaseRequest<JSONObject>(mContext, Request.Method.GET, Constants.MENU_URL, MenuPageFragment.this, MenuPageFragment.this) {
                        @Override
                        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                            Response result;
                            try {
                                result = Response.success(
                                        new JSONObject(new String(response.data)),
                                        null);
                            } catch (JSONException e) {
                                result = Response.error(new ParseError(e));
                            }
                            return result;
                        }
                    };
                // The tag lets the next refresh and onDestroy cancel this request.
                jsObjRequest.setTag(MenuPageFragment.this);
                queue.add(jsObjRequest);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rows are redrawn because the order may have changed on another screen while this page
        // was in the background.
        if (menuListView != null && menuListView.getAdapter() != null) {
            menuListView.getAdapter().notifyDataSetChanged();
        }
        // The gifts page is recognised by its title matching the gifts string. Only there is the
        // bonus label shown.
        if (category != null && getString(R.string.gifts).equals(category.getInfo().getTitle())) {
            showBonusBalance();
        }

        // Runs on every resume, so a change of shop made elsewhere brings in that shop's stop
        // list.
        getStopList();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void setUpMenu() {
        progressBar.hide();
        // One adapter covers both the products and the subcategories of the page.
        adapter = new MenuRecyclerViewAdapter(category.getItems(), category.getCategories(), this, mContext);
        adapter.setOnItemClickListener(this);
        // The stop list is applied here if StaticData already holds one. Otherwise the callback in
        // getStopList applies it when it arrives.
        if (StaticData.getInstance().getStopListPositions() != null) {
            adapter.setStopList(StaticData.getInstance().getStopListPositions().getProducts());
        }
        menuListView.setAdapter(adapter);
    }

    private void loadCategory() {
        // A category with neither subcategories nor items counts as not loaded. The page then
        // tries MenuStoring's cache by categoryID and asks the server only on a cache miss.
        if (category == null || (category.getCategories().isEmpty() && category.getItems().isEmpty())) {
            progressBar.show();
            category = MenuStoring.getInstance().getCategory(categoryID);
            if (category == null) {
                Helper.logDebug("MenuStoring", "from request");
                // Tagged with this page, so onDestroy cancels it with the page's other requests.
                queue.add(new CategoryRequest(mContext, categoryID, new Response.Listener<Category>() {
                    @Override
                    public void onResponse(Category category) {
                        MenuPageFragment.this.category = category;
                        // The fetched category is cached under its id, so later pages for the same
                        // id skip the request.
                        MenuStoring.getInstance().addCategory(categoryID, category);

                        setUpMenu();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The snackbar stays until acted on. Its repeat action runs the whole
                        // lookup again, cache first.
                        Snackbar.make(fragmentManagerCallback.getRootView(),
                                getString(R.string.categories_loading_error),
                                Snackbar.LENGTH_INDEFINITE)
                                .setAction(getString(R.string.repeat), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        MenuPageFragment.this.loadCategory();
                                    }
                                }).setActionTextColor(getResources().getColor(R.color.white))
                                .show();
                        // The progress bar is hidden even though nothing is shown, so the snackbar
                        // is the only sign of the failure.
                        progressBar.hide();
                    }
                })).setTag(this);
            } else {
                Helper.logDebug("MenuStoring", "from cache");
                setUpMenu();
            }
        } else {
            setUpMenu();
        }
    }

    /**
     * The product is passed to ProductFragment under "PRODUCT_FROM_MENU" and its category's id
     * under "CATEGORY_ID". The activity transition is applied even when no callback is attached.
     */
    public void startPagerActivity(Category category, Product product, boolean fromPrice) {
        if (fragmentManagerCallback != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("PRODUCT_FROM_MENU", product);
            if (category != null)
                bundle.putString("CATEGORY_ID", category.getInfo().getId());
            Fragment fragment = new ProductFragment();
            fragment.setArguments(bundle);
            fragmentManagerCallback.beginFragmentManagerTransaction(fragment, true, true);
        }
        getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
    }


    @Override
    public void productAdded() {
        showBonusBalance();
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        Snackbar.make(fragmentManagerCallback.getRootView(), getString(R.string.internetFailed), Snackbar.LENGTH_LONG).setAction("Action", null)
                .setDuration(Snackbar.LENGTH_LONG)
                .show();
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);

        AnalyticsTracker.sendEvent(mContext, R.string.menuScreen, "menu_update_failed", "" + error.toString());
    }

    /**
     * Persists the refreshed menu JSON, then rebuilds this page through loadCategory, which loads
     * the page's category afresh: the one held and the cached ones are from the old menu.
     */
    @Override
    public void onResponse(JSONObject response) {
        if ("naruto".contains("cosmotheca"))
            MenuStoring.getInstance().newCategoryMap();
        // The new menu JSON is stored first, so the categories fetched afterwards and later
        // searches read the new menu.
        LoadedData.setMenu(mContext, response.toString());
        // Emptying the category cache and nulling category make loadCategory pass both shortcuts
        // and send a fresh CategoryRequest. The progress bar shows until it returns.
        MenuStoring.getInstance().newCategoryMap();
        category = null;
        loadCategory();

        Snackbar.make(fragmentManagerCallback.getRootView(), getString(R.string.menuUpdated), Snackbar.LENGTH_LONG).setAction("Action", null)
                .setDuration(Snackbar.LENGTH_LONG)
                .show();
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);

        AnalyticsTracker.sendEvent(mContext, R.string.menuScreen, "menu_update_success", "");
    }

    @Override
    public void onDestroy() {
        // Cancels the refresh and category requests tagged with this page, so their listeners
        // don't run on a destroyed fragment.
        queue.cancelAll(this);
        super.onDestroy();
    }

    @Override
    public void onClick(Product product, View rootView, int position) {
        // Promo gate: in the category with id "1", when no promo days are left or the cup count is
        // zero, a tap leads to subscription instead of the order. An existing subscriber gets the
        // dialog, and anyone else goes to SubscriptionBuyActivity.
        if (category != null && category.getInfo() != null && category.getInfo().getId() != null
                && category.getInfo().getId().equals("1") && ((PromoData.getDaysNumber(mContext) <= 0) || PromoData.getCupsNumber(mContext) == 0)) {
            if (UserData.hasSubscription(mContext))
                subscriptionDialog();
            else {
                Intent in = new Intent(getActivity(), SubscriptionBuyActivity.class);
                startActivity(in);
                getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
            }
        } else {
            // A product with neither kind of modifier is added straight away. Any other product
            // first opens the modifiers sheet.
            if (!product.hasGroupModifiers() && !product.hasSingleModifiers()) {
                addProductToBasket(category, product, rootView, position);
            } else {
                startModifiersDialog(category, product, rootView, position);
            }
        }
    }

    @Override
    public void onMinusClick(Product product, View rootView, int position) {

        // The item is built for the current shop exactly as addProductToBasket builds it, so
        // CurrentOrder.removeItem has the same data to match against.
        String venueId = UserData.getShopId(mContext);
        CurrentOrderItem item = new CurrentOrderItem();
        item.copyFromProduct(product, venueId);

        CurrentOrder order = StaticData.getInstance().getOrder();
        order.removeItem(item);
        // Only the tapped row is redrawn, and the floating button is then updated to show the
        // changed order.
        adapter.notifyItemChanged(position);

        StaticData.getInstance().setOrder(order);
        if (fragmentManagerCallback != null)
            fragmentManagerCallback.updateFloatingButton(true);

    }

    private void addProductToBasket(Category category, Product product, View rootView, int position) {
        String venueId = UserData.getShopId(mContext);

        // The same promo gate as in onClick. The modifiers sheet's price button calls this method
        // directly, so the gate has to be checked here too.
        if (category != null && category.getInfo() != null && category.getInfo().getId() != null
                && category.getInfo().getId().equals("1") && ((PromoData.getDaysNumber(mContext) <= 0) || PromoData.getCupsNumber(mContext) == 0)) {
            if (UserData.hasSubscription(mContext))
                subscriptionDialog();
            else {
                Intent in = new Intent(getActivity(), SubscriptionBuyActivity.class);
                startActivity(in);
                getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
            }
        } else {
            CurrentOrderItem item = new CurrentOrderItem();
            item.copyFromProduct(product, venueId);

            CurrentOrder order = StaticData.getInstance().getOrder();
            if (order == null)
                order = new CurrentOrder();
            // A product costing zero points is an ordinary item. Any other point value makes it a
            // gift paid from the bonus balance.
            if (product.getPoints() == 0) {
                if (order.getItems() == null)
                    order.setItems(new ArrayList<CurrentOrderItem>());
                order.addItem(item);
            } else {
                if (order.getGifts() == null)
                    order.setGifts(new ArrayList<CurrentOrderItem>());
                // Example: total 10 and already spent 4 leave 6. An item worth 8 shows the
                // snackbar and returns before the order is stored, so nothing changes.
                if ((GiftsData.getGiftsBalance(mContext) - GiftsData.getGiftsCurrentBalance(mContext)) < item.getPoints()) {
                    Snackbar.make(rootView, mContext.getString(R.string.pointsTooSmall), Snackbar.LENGTH_LONG).setAction("Action", null)
                            .setDuration(Snackbar.LENGTH_LONG)
                            .show();
                    return;
                } else {
                    order.addGifts(item);
                    // The spent-points value is overwritten with the order's gifts balance, which
                    // showBonusBalance then subtracts from the total.
                    GiftsData.setGiftsCurrentBalance(mContext, order.getGiftsBalance());
                    productAdded();
                }
            }
            // The possibly new order is written back to StaticData so other screens see it.
            StaticData.getInstance().setOrder(order);
            if (fragmentManagerCallback != null)
                fragmentManagerCallback.updateFloatingButton(true);

            adapter.notifyItemChanged(position);
        }

    }

    @Override
    public void onItemClick(Product product, int position) {
        // The analytics label holds the product id and the product's index in this category's own
        // item list, or -1 when the product isn't there.
        AnalyticsTracker.sendEvent(mContext, R.string.menuScreen, "product_selected", product.getId() + ", " + category.getItems().indexOf(product));
        startPagerActivity(category, product, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that callbacks arriving after detach skip the activity.
        fragmentManagerCallback = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that doesn't implement the interface leaves the callback null, and
        // navigation from this page then does nothing.
        if (activity instanceof MaterialFragmentActivityCallback) {
            fragmentManagerCallback = (MaterialFragmentActivityCallback) activity;
        }
    }

    @Override
    public void onItemClick(List<Category> categories, int position) {
        // Opens a pager over the tapped category's siblings, starting at the tapped index. The
        // list is copied to an ArrayList because putParcelableArrayList needs one.
        if (fragmentManagerCallback != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            bundle.putString("title", categories.get(position).getInfo().getTitle());
            bundle.putParcelableArrayList("categories", new ArrayList<>(categories));
            Fragment fragment = new MenuSlidePagerFragment();
            fragment.setArguments(bundle);
            fragmentManagerCallback.beginFragmentManagerTransaction(fragment, true, true);
        }
    }

    private void subscriptionDialog() {
        // A dialog still present under the same tag is removed in the same transaction, so only
        // one is shown.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("subscription-dialog-fragment-tag");
        if (prev != null) {
            ft.remove(prev);
        }
        // Putting the transaction on the back stack lets Back undo it and dismiss the dialog.
        ft.addToBackStack(null);

        // Create and show the dialog.
        DialogFragment newFragment = SubscriptionDialogFragment.newInstance();
        // show adds the dialog to the prepared transaction and commits it.
        newFragment.show(ft, "subscription-dialog-fragment-tag");
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to SearchView's default handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The columns match the fields of the productsNames entries in order, with the product's
        // order value used as the cursor's _id.
        String[] columns = new String[]{"_id", "TITLE", "PRICE", "PIC"};
        MatrixCursor matrixCursor = new MatrixCursor(columns);
        boolean haveAnyObject = false;

        // A call made while productsNames is still null only builds the list. It adds no rows, so
        // that call returns false.
        if (productsNames == null) {

            String venueId = UserData.getShopId(mContext);
            productsNames = new ArrayList<>();

            for (int i = 0; i < menu.size(); i++) {
                Category category = menu.get(i);
                recursiveSearchNames(category, venueId);
            }
        } else {
            // The lowercased query is split on spaces, and a product matches when its lowercased
            // title contains any of the words. An empty query gives [""], which every title
            // contains, so all products are listed. A double space also yields an empty word that
            // matches everything.
            String[] queryArray = newText.toLowerCase().split(" ");
            String[] array = Arrays.copyOf(productsNames.toArray(), productsNames.size(), String[].class);

            for (String item : array){
                String[] filtering = item.split(";");
                // split drops trailing empty strings, so an entry with an empty picture, such as
                // "5;Latte;120.0;", yields three parts. These are copied and padded with "" so
                // every row has four columns.
                if (filtering.length < 4) {
                    filtering = new String[4];
                    String[] arr = item.split(";");
                    filtering[0] = arr[0];
                    filtering[1] = arr[1];
                    filtering[2] = arr[2];
                    filtering[3] = "";
                }
                String currentName = filtering[1].toLowerCase();
                for (int i = 0; i < queryArray.length; i++) {
                    if (currentName.contains(queryArray[i])) {
                        // The break adds each product at most once per query.
                        matrixCursor.addRow(filtering);
                        break;
                    }
                }
            }
        }

        // The suggestions adapter is replaced only when at least one row matched. When nothing
        // matches, the adapter from an earlier call stays in place.
        if (matrixCursor.getCount() != 0) {
            MenuSuggestionsAdapter menuSuggestionsAdapter = new MenuSuggestionsAdapter(getActivity(), matrixCursor, MenuSuggestionsAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
            menuSuggestionsAdapter.setOnItemPriceClickListener(this);
            searchView.setSuggestionsAdapter(menuSuggestionsAdapter);
            haveAnyObject = true;
        }

        return haveAnyObject;
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        // false leaves the selection to SearchView's default behaviour.
        return false;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        // Only the TITLE column is read. The product is then found again by exact title across the
        // whole menu, so with duplicate titles the first one in depth-first order opens.
        MatrixCursor cursor = (MatrixCursor) searchView.getSuggestionsAdapter().getItem(position);
        int indexColumnSuggestion = cursor.getColumnIndex("TITLE");
        String productTitle = cursor.getString(indexColumnSuggestion);
        searchedCategory = null;
        searchedProduct = null;
        for (int i = 0; i < menu.size(); i++) {
            recursiveSearchProduct(menu.get(i), productTitle);
        }

        // Hiding the keyboard is wrapped because getCurrentFocus may return null, and the
        // suggestion is opened either way.
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // When no title matched, both values are null, and ProductFragment gets a null product and
        // no category id.
        startPagerActivity(searchedCategory, searchedProduct, true);
        // Returning true tells SearchView the click was handled, so it skips its own suggestion
        // handling.
        return true;
    }

    private void recursiveSearchProduct(Category category, String productName) {
        // The search stops once both fields are set. The same check inside the loop skips the
        // remaining subcategories after a match deeper down. As in the other walks, subcategories
        // are searched only in categories that have no items.
        if (searchedProduct == null || searchedCategory == null) {
            List<Product> products = category.getItems();
            if (products.size() > 0) {
                for (int i = 0; i < products.size(); i++) {
                    Product product = products.get(i);
                    if (product.getTitle().equals(productName)) {
                        searchedProduct = product;
                        searchedCategory = category;
                        return;
                    }
                }

            } else {
                List<Category> categories = category.getCategories();
                if (categories.size() > 0) {
                    for (int i = 0; i < categories.size(); i++) {
                        if (searchedCategory == null && searchedProduct == null)
                            recursiveSearchProduct(categories.get(i), productName);
                    }

                }
            }
        }
    }

    @Override
    public void onItemPriceClick(int position, String title) {

    }

    /**
     * Opens a sheet for the single modifiers. OK closes it, redraws the edited row in the modifiers
     * list and updates the sheet's price.
     */
    @Override
    public void onItemModifierClick(final Product product, final List<SingleModifier> singleModifier, final int position) {

        // Kept in its own field, separate from mBottomSheetDialog, so the main sheet stays open
        // underneath.
        mBottomSheetSubDialog = new BottomSheetDialog(mContext);

        View view = getActivity().getLayoutInflater().inflate(R.layout.single_modifier_popup_new, null);
        view.setVerticalScrollBarEnabled(false);

        Button okButton = (Button) view.findViewById(R.id.ok_button);
        TextView textView = (TextView) view.findViewById(R.id.choice_title);
        TextView subInfo = (TextView) view.findViewById(R.id.choice_subinfo);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.choice_listview);


        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mBottomSheetSubDialog.dismiss();
                if (modifiersListAdapter != null) {
                    modifiersListAdapter.notifyItemChanged(position);
                }
                // The price is recomputed from the product for the current shop, so it reflects
                // the product's modifiers as they stand when OK is pressed.
                priceBottomSheetButton.setText(Helper.getFormattedPrice(
                        product.getPriceWithModifiers(UserData.getShopId(mContext)), mContext));
            }
        });

        textView.setText(getString(R.string.singleModifier));
        subInfo.setText("");

        SingleModifierRecyclerViewAdapter singleModifierRecyclerViewAdapter = new SingleModifierRecyclerViewAdapter(getActivity().getLayoutInflater(),
                singleModifier, mContext);

        recyclerView.setAdapter(singleModifierRecyclerViewAdapter);

        recyclerView.setHasFixedSize(true);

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

        // The modifier is logged as JSON. The IOException that LoganSquare.serialize can throw is
        // caught, so the sheet still opens.
        try {
            Helper.logError("modifier: " + LoganSquare.serialize(modifier));
            Helper.logError("modifiers size: " + modifier.getChoices().size());

        } catch (IOException e) {

            e.printStackTrace();
        }

        mBottomSheetSubDialog = new BottomSheetDialog(mContext);

        View view = getActivity().getLayoutInflater().inflate(R.layout.group_modifier_popup_new, null);
        view.setVerticalScrollBarEnabled(false);

        Button okButton = (Button) view.findViewById(R.id.ok_button);
        TextView textView = (TextView) view.findViewById(R.id.choice_title);
        final TextView subInfo = (TextView) view.findViewById(R.id.choice_subinfo);

        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.choice_listview);


        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A null selection counts as zero chosen. Example: with a minimum of 1 and nothing
                // chosen, a toast shows and the sheet stays open.
                if ((modifier.getSelectedChoices() == null ? 0 : modifier.getSelectedChoices().size()) < modifier.getMinAmount()) {
                    Toast.makeText(mContext, String.format(getString(R.string.modifiers_less_than_min),
                            modifier.getMinAmount()), Toast.LENGTH_SHORT).show();
                } else {
                    mBottomSheetSubDialog.dismiss();
                    // The row is redrawn and the price updated only when the main sheet's adapter
                    // exists.
                    if (modifiersListAdapter != null) {
                        modifiersListAdapter.notifyItemChanged(position);
                        double sum = product.getPriceWithModifiers(UserData.getShopId(mContext));
                        priceBottomSheetButton.setText(Helper.getFormattedPrice(sum, mContext));

                    }
                }
            }
        });

        textView.setText(modifier.getTitle());

        if (modifier.getSelectedChoices() != null) {

            // The format receives the maximum, the number already selected and the maximum again,
            // in that order.
            subInfo.setText(String.format(getString(R.string.choose_any_smth),
                    modifier.getMaxAmount(), modifier.getSelectedChoices().size(), modifier.getMaxAmount()));
        } else {

            subInfo.setText(String.format(getString(R.string.choose_any_smth),
                    modifier.getMaxAmount(), 0, modifier.getMaxAmount()));
        }

        final GroupModifierRecyclerViewAdapter groupModifierAdapter = new GroupModifierRecyclerViewAdapter(getActivity().getLayoutInflater(),
                modifier, mContext);

        groupModifierAdapter.setOnItemClickListener(new GroupModifierRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The result of addChoice decides the feedback. Values 1 and 3 redraw all choices,
                // 2 shows the "chosen enough" snackbar anchored to the list, and any other value
                // changes nothing on screen.
                switch (modifier.addChoice(position)) {
                    case 1:
                    case 3:
                        groupModifierAdapter.notifyDataSetChanged();
                        break;
                    case 2:
                        Snackbar snackbar = Snackbar.make(recyclerView, getString(R.string.modifiers_you_choose_enough), Snackbar.LENGTH_SHORT);
                        snackbar.show();
                        break;
                }

                // The counter text is refreshed after every tap, whatever addChoice returned.
                if (modifier.getSelectedChoices() != null) {

                    subInfo.setText(String.format(getString(R.string.choose_any_smth),
                            modifier.getMaxAmount(), modifier.getSelectedChoices().size(), modifier.getMaxAmount()));
                } else {

                    subInfo.setText(String.format(getString(R.string.choose_any_smth),
                            modifier.getMaxAmount(), 0, modifier.getMaxAmount()));
                }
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

    /**
     * Sets priceBottomSheetButton and modifiersListAdapter, which the two onItemModifierClick
     * methods use. This fragment is passed as the adapter's listener, so tapping a row here opens
     * one of those sub-sheets.
     */
    public void startModifiersDialog(final Category category, final Product product, final View rootView, final int position) {

        mBottomSheetDialog = new BottomSheetDialog(mContext);

        View view = getActivity().getLayoutInflater().inflate(R.layout.bottom_sheet_modifiers, null);
        view.setVerticalScrollBarEnabled(false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.modifiers_recycler_view);

        priceBottomSheetButton = (Button) view.findViewById(R.id.price_button);
        // The starting price already includes any modifiers the product currently has selected,
        // for the current shop.
        double sum = product.getPriceWithModifiers(UserData.getShopId(mContext));
        priceBottomSheetButton.setText(Helper.getFormattedPrice(sum, mContext));

        Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_basket_fill_black_24dp);
        // SRC_IN replaces the icon's colours with the main colour while keeping its shape.
        drawable.setColorFilter(mContext.getResources().getColor(R.color.main), PorterDuff.Mode.SRC_IN);
        priceBottomSheetButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

        priceBottomSheetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isPossibleToAdd returns an empty string when nothing required is missing. The
                // product then goes through addProductToBasket, promo gate included, and the sheet
                // closes.
                String possibleToAdd = product.isPossibleToAdd();
                Helper.logError("possibleToAdd first: " + possibleToAdd);
                if (TextUtils.isEmpty(possibleToAdd)) {
                    addProductToBasket(category, product, rootView, position);
                    mBottomSheetDialog.dismiss();
                } else {
                    Helper.logError("possibleToAdd: " + possibleToAdd);
                    // Otherwise the last two characters of the returned text are dropped and the
                    // rest is appended to the toast message, while the sheet stays open.
                    possibleToAdd = possibleToAdd.substring(0, possibleToAdd.length() - 2);
                    Helper.logError("possibleToAdd after: " + possibleToAdd);
                    Toast.makeText(mContext, getString(R.string.modifiers_required_to_choose) + " " +
                            possibleToAdd, Toast.LENGTH_SHORT).show();
                }
            }
        });


        modifiersListAdapter = new ModifiersListAdapter(product, this, mContext);

        recyclerView.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(modifiersListAdapter);
        mBottomSheetDialog.setContentView(view);

        mBottomSheetDialog.show();
    }

    private void getStopList() {
        // A new list is fetched only when none is cached or the cached one belongs to another
        // shop.
        if (StaticData.getInstance().getStopListPositions() == null ||
                !UserData.getShopId(mContext).equals(StaticData.getInstance().getStopListPositions().getVenueId())) {

            queue.add(new StopListRequest(mContext, UserData.getShopId(mContext),
                    new Response.Listener<StopListPositions>() {
                        @Override
                        public void onResponse(StopListPositions response) {
                            if(response != null && mContext != null) {
                                // The response is stamped with the current shop id, which the
                                // check above compares on later calls. Storing it in StaticData
                                // lets other pages and later setUpMenu calls reuse it.
                                response.setVenueId(UserData.getShopId(mContext));
                                StaticData.getInstance().setStopListPositions(response);
                                // the menu adapter may not exist yet while the category is still loading
                                if (adapter != null)
                                    adapter.setStopList( response.getProducts());
                            }
                            // The rows are redrawn even when the response was null, so the list
                            // matches whatever stop list the adapter now holds.
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }));
        }
    }

    @Override
    public void onStart() {
        // Redraws the rows when the page becomes visible again; adapter is null until the category
        // has loaded.
        super.onStart();

        if (adapter != null)
            adapter.notifyDataSetChanged();
    }
}
