/*
 * Hosts the app's fragments in one container under a bottom navigation bar and a basket button.
 * Fragments push further pages through beginFragmentManagerTransaction. The back stack that builds
 * up drives the up arrow, and showMenu wipes it back to the menu pager. The floating button
 * appears only while the shared StaticData order holds items or gifts. Both that button and the
 * basket navigation item open OrderActivity. The back-stack listener is registered before the
 * first showUpButton call, and the menu is added only on a fresh start.
 */
package com.jalrafen.coffee_automatization.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.callback.IOnNewIntent;
import com.jalrafen.coffee_automatization.callback.MaterialFragmentActivityCallback;
import com.jalrafen.coffee_automatization.callback.OnOrderBasketClickListener;
import com.jalrafen.coffee_automatization.fragment.MenuSlidePagerFragment;
import com.jalrafen.coffee_automatization.model.StaticData;

/**
 * Alternative main shell with a bottom navigation bar instead of the drawer: "menu" shows the
 * menu pager (product pages and sub-menus are pushed over it), "basket" opens the basket. It has
 * the same contract towards the hosted fragments as MainActivity.
 */
public class BottomNavigationBarMainActivity extends BaseAppCompatActivity implements IOnNewIntent,
        MaterialFragmentActivityCallback, OnOrderBasketClickListener,
        BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Handed to hosted fragments through getRootView.
     */
    private View rootView;
    private FloatingActionButton floatingActionButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bottom_navigation_main);
        rootView = findViewById(R.id.bottom_navigation_root);
        floatingActionButton = (FloatingActionButton) findViewById(R.id.floating_action_button);
        coloringFloatingActionButton(this, floatingActionButton);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnOrderBasketClick();
            }
        });

        BottomNavigationView navigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        navigationView.setOnNavigationItemSelectedListener(this);

        // The up arrow shows while something is pushed over the menu.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                showUpButton();
            }
        });
        // The listener fires only on later changes, so this call sets the arrow for a back stack
        // that was restored with the activity.
        showUpButton();

        // After recreation the FragmentManager restores the shown fragments and back stack itself,
        // and adding the menu again would replace them.
        if (savedInstanceState == null) {
            showMenu();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-evaluated on every resume because the basket can change in OrderActivity while this
        // screen is hidden.
        updateFloatingButton(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed, which pops one pushed fragment before it would
        // finish the activity.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.nav_basket) {
            // The basket is a screen of its own; the menu stays the selected item.
            OnOrderBasketClick();
            // Returning false leaves the selected item unchanged.
            return false;
        }
        // Any other item, including reselecting the menu, discards every pushed page and shows a
        // fresh pager.
        showMenu();
        return true;
    }

    private void showUpButton() {
        if (getSupportActionBar() != null) {
            // The arrow shows only while the back stack holds at least one entry, for example
            // after a product page was pushed with addToBackStack.
            getSupportActionBar().setDisplayHomeAsUpEnabled(getSupportFragmentManager().getBackStackEntryCount() > 0);
        }
    }

    /**
     * Replaces the whole back stack with the menu pager.
     */
    private void showMenu() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. Popping immediately makes
        // the replace below run on an already empty stack.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The menu is not added to the back stack, so Back on the menu leaves the activity.
        beginFragmentManagerTransaction(new MenuSlidePagerFragment(), false, false);
        setTitle(R.string.app_name);
    }

    @Override
    public String onNewIntentCallback(Intent intent) {
        // Only a VIEW intent with data yields its URI string. Anything else yields "" rather than
        // null.
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            return intent.getDataString();
        }
        return "";
    }

    @Override
    public void updateFloatingButton(boolean show) {
        // Items and gifts are counted together, so an order with 0 items and 1 gift still shows
        // the button. With show false the button is always hidden.
        if (show && StaticData.getInstance().getOrder().getItems().size() + StaticData.getInstance().getOrder().getGifts().size() > 0) {
            floatingActionButton.show();
        } else {
            floatingActionButton.hide();
        }
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public void beginFragmentManagerTransaction(Fragment fragment, boolean addToBackStack, boolean animate) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animate) {
            // The new page enters from the left over a still old page, and on pop it leaves to the
            // right.
            transaction.setCustomAnimations(R.anim.left, R.anim.stay, R.anim.stay, R.anim.right);
        }
        transaction.replace(R.id.bottom_navigation_container, fragment);
        if (addToBackStack) {
            // Entries are unnamed, and showMenu clears them all at once.
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Override
    public void OnOrderBasketClick() {
        startActivity(new Intent(this, OrderActivity.class));
    }
}
