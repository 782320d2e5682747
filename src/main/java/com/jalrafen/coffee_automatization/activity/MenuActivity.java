package com.jalrafen.coffee_automatization.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.fragment.MenuPageFragment;
import com.jalrafen.coffee_automatization.fragment.ProductFragment;
import com.jalrafen.coffee_automatization.model.Category;
import com.jalrafen.coffee_automatization.model.Info;
import com.jalrafen.coffee_automatization.model.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu as a screen of its own, opened over the basket ("add more") and as the gift catalogue
 * (extras "gifts" = true and GIFTS_ARG = ArrayList of Product). It is MainActivity without the
 * sections drawer and with an up arrow; ProductFragment requires a MainActivity host. In gifts
 * mode the page is a MenuPageFragment over a category titled R.string.gifts, which shows the free
 * points, adds gifts for points and opens the product page of a tapped gift.
 */
public class MenuActivity extends MainActivity {

    public static final String GIFTS_EXTRA = "gifts";
    public static final String GIFTS_ARG = "GIFTS_ARG";
    public static final String GIFTS_POSITION_EXTRA = "gifts_pos";

    private boolean giftsMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        giftsMode = getIntent().getBooleanExtra(GIFTS_EXTRA, false);

        // No sections here: the drawer stays shut and the home button goes back.
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(null);
        }
        setTitle(giftsMode ? R.string.gifts : R.string.nav_menu);

        // MainActivity has already put the menu pager in place; the gifts replace it.
        if (giftsMode && savedInstanceState == null) {
            beginFragmentManagerTransaction(MenuPageFragment.newInstance(giftsCategory()), false, false);
        }
    }

    /**
     * The gifts as one category: those passed in GIFTS_ARG, else the loaded ones. The title must
     * be R.string.gifts, since MenuPageFragment shows the points balance only on that page.
     */
    private Category giftsCategory() {
        List<Product> gifts = getIntent().getParcelableArrayListExtra(GIFTS_ARG);
        if (gifts == null) {
            gifts = LoadedData.getGifts(this);
        }
        Info info = new Info();
        info.setId(GIFTS_EXTRA);
        info.setTitle(getString(R.string.gifts));
        Category category = new Category();
        category.setInfo(info);
        category.setItems(new ArrayList<>(gifts));
        return category;
    }

    /**
     * In gifts mode ProductFragment shows the gift at the host intent's "gifts_pos" in
     * LoadedData.getGifts, not its "PRODUCT_FROM_MENU" argument, so the position of the product
     * being opened is put there first. A product that is not a gift (e.g. found by the menu
     * search) is shown as an ordinary product.
     */
    @Override
    public void beginFragmentManagerTransaction(Fragment fragment, boolean addToBackStack, boolean animate) {
        if (giftsMode && fragment instanceof ProductFragment && fragment.getArguments() != null) {
            Product product = fragment.getArguments().getParcelable("PRODUCT_FROM_MENU");
            int position = giftPosition(product);
            if (position >= 0) {
                getIntent().putExtra(GIFTS_EXTRA, true);
                getIntent().putExtra(GIFTS_POSITION_EXTRA, position);
            } else {
                getIntent().removeExtra(GIFTS_EXTRA);
                getIntent().removeExtra(GIFTS_POSITION_EXTRA);
            }
        }
        super.beginFragmentManagerTransaction(fragment, addToBackStack, animate);
    }

    private int giftPosition(Product product) {
        if (product == null || product.getId() == null) {
            return -1;
        }
        List<Product> gifts = LoadedData.getGifts(this);
        for (int i = 0; i < gifts.size(); i++) {
            if (product.getId().equals(gifts.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        boolean leaving = getSupportFragmentManager().getBackStackEntryCount() == 0;
        super.onBackPressed();
        if (leaving) {
            overridePendingTransition(R.anim.stay, R.anim.right);
        }
    }

    /**
     * Back to the basket this screen was opened from, if it is still below; otherwise a new one.
     */
    @Override
    public void OnOrderBasketClick() {
        Intent intent = new Intent(this, OrderActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
}
