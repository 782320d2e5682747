/*
 * onCreate wires the basket button and the drawer, whose items are shown or hidden from stored
 * module and company flags. On a first creation only, it shows the menu section, then any push the
 * intent carries, then one due news card, the last only for MainActivity itself. Sections and
 * pushed pages go through beginFragmentManagerTransaction into main_container. News cards go into
 * news_container on the back stack. The back stack depth decides whether the home button opens the
 * drawer or goes back. onResume refreshes the basket button from the shared StaticData order.
 */
package com.jalrafen.coffee_automatization.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.callback.IOnNewIntent;
import com.jalrafen.coffee_automatization.callback.MaterialFragmentActivityCallback;
import com.jalrafen.coffee_automatization.callback.NewsOkCallback;
import com.jalrafen.coffee_automatization.callback.OnOrderBasketClickListener;
import com.jalrafen.coffee_automatization.database.NewsDatabase;
import com.jalrafen.coffee_automatization.database.OrdersHistoryDataBase;
import com.jalrafen.coffee_automatization.fragment.LoyaltyHistorySlidePagerFragment;
import com.jalrafen.coffee_automatization.fragment.MenuSlidePagerFragment;
import com.jalrafen.coffee_automatization.fragment.NewsAndPromosSlidePagerFragment;
import com.jalrafen.coffee_automatization.fragment.NewsPageFragment;
import com.jalrafen.coffee_automatization.fragment.OrdersHistoryFragment;
import com.jalrafen.coffee_automatization.fragment.PlatiusFragment;
import com.jalrafen.coffee_automatization.fragment.PlatiusWhiteLabelFragment;
import com.jalrafen.coffee_automatization.fragment.SettingsFragment;
import com.jalrafen.coffee_automatization.model.OrderHistory;
import com.jalrafen.coffee_automatization.model.News;
import com.jalrafen.coffee_automatization.model.StaticData;
import com.jalrafen.coffee_automatization.notification.NotificationReceiver;

/**
 * The main shell: a drawer of sections over one fragment container. The menu is the first
 * section; product pages and sub-menus are pushed over it. The basket button shows while the
 * order holds something.
 */
public class MainActivity extends BaseAppCompatActivity implements IOnNewIntent,
        MaterialFragmentActivityCallback, OnOrderBasketClickListener,
        NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout drawerLayout;
    private View rootView;
    /**
     * The basket button is shown only while the order holds items or gifts.
     */
    private FloatingActionButton floatingActionButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        rootView = findViewById(R.id.main_root);
        floatingActionButton = (FloatingActionButton) findViewById(R.id.floating_action_button);
        coloringFloatingActionButton(this, floatingActionButton);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click goes through the overridable OnOrderBasketClick, which MenuActivity
                // replaces to reuse an existing basket.
                OnOrderBasketClick();
            }
        });

        NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_view);
        coloringNavigationViewItems(this, navigationView);
        navigationView.setNavigationItemSelectedListener(this);
        // The loyalty card is module 15; the loyalty history shows the wallet's cashback and points.
        navigationView.getMenu().findItem(R.id.nav_loyalty).setVisible(ModulesData.hasModule(this, 15));
        navigationView.getMenu().findItem(R.id.nav_loyalty_history).setVisible(CompanyData.getWalletFlag(this));
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.string.open_drawer, R.string.close_drawer);
        drawerLayout.addDrawerListener(toggle);
        // syncState runs after the toggle is registered, so the indicator matches the drawer's
        // current open or closed state.
        toggle.syncState();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // savedInstanceState is null only on a first creation. After a recreation the
        // FragmentManager restores the fragments, and the push and the news are not shown again.
        if (savedInstanceState == null) {
            showSection(R.id.nav_menu);
            showPush();
            // Subclasses such as MenuActivity's gifts are not the main screen's start.
            if (getClass() == MainActivity.class) showDueNews();
        }
    }

    /**
     * Shows the push the app was opened from, as SplashActivity hands it on (push_head, push_body;
     * push_type and extra_data: the order id, the full text or the order to review). A geo push
     * (geo_push, from GeofenceTransitionIntentService) opens the basket, whose OrderFragment reads
     * geo_push from its own host's intent.
     */
    private void showPush() {
        // Launching the basket does not end the method, so a geo intent that also has a head or
        // body still builds the dialog below.
        if (getIntent().getBooleanExtra("geo_push", false)) {
            startActivity(new Intent(this, OrderActivity.class).putExtra("geo_push", true));
        }
        String head = getIntent().getStringExtra("push_head");
        String message = getIntent().getStringExtra("push_body");
        String extraData = getIntent().getStringExtra("extra_data");
        int type = getIntent().getIntExtra("push_type", -1);
        // The method returns only when both head and body are empty; either one alone is enough to
        // show the dialog.
        if (TextUtils.isEmpty(head) && TextUtils.isEmpty(message)) {
            return;
        }
        // For a plain push, non-empty extra_data replaces the body entirely instead of being
        // appended.
        if (type == NotificationReceiver.TYPE_JUST_PUSH && !TextUtils.isEmpty(extraData)) {
            message = extraData;
        } else if (type == NotificationReceiver.TYPE_ORDER_PUSH) {
            for (OrderHistory order : OrdersHistoryDataBase.readHistoryFromDataBase(this)) {
                // A status with no text (statusText returns 0) adds nothing and the scan goes on.
                // For example, status 1 appends a blank line and order_status filled with
                // order_ready, and the first such match ends the loop.
                if (order.getOrderID().equals(extraData) && statusText(order.getStatus()) != 0) {
                    message += "\n\n" + getString(R.string.order_status, getString(statusText(order.getStatus())));
                    break;
                }
            }
        }
        new AlertDialog.Builder(this).setTitle(head).setMessage(message).setPositiveButton(R.string.close, null).show();
    }

    /**
     * Order statuses: 0 new, 1 ready, 2 cancelled by the client, 3 cancelled by the venue, 5
     * confirmed; 0 for any other.
     */
    private static int statusText(int status) {
        // Statuses with no case, such as 4, fall to the default and give 0.
        switch (status) {
            case 0:
                return R.string.new_order;
            case 1:
                return R.string.order_ready;
            case 2:
                return R.string.order_canceled_client;
            case 3:
                return R.string.order_canceled_barista;
            case 5:
                return R.string.order_confirmed;
            default:
                return 0;
        }
    }

    /**
     * Shows the first stored news that is due as a card over the section, once per start. A news is due
     * until it was first shown, then again after repeat_every starts (SplashActivity counts them
     * in start_count) for repeat_count more times.
     */
    private void showDueNews() {
        // Only the first due news is shown, because the return after adding the card ends the
        // loop. For example, with repeat_every 3, start_count 3, showed_times 1 and repeat_count
        // 2, the news is due (1 <= 2). OK then sets showed_times to 2 and start_count to 0. After
        // three more starts it is due again (2 <= 2), and after that it never is (3 > 2).
        for (final News news : NewsDatabase.readAllNews(this)) {
            if (!news.isShowed() || (news.getRepeatEvery() > 0 && news.getStartCount() >= news.getRepeatEvery()
                    && news.getShowedTimes() <= news.getRepeatCount())) {
                // The card is added to news_container, so the section in main_container stays
                // underneath. Its back-stack entry lets Back remove it and makes the home button
                // act as back.
                getSupportFragmentManager().beginTransaction().add(R.id.news_container, NewsPageFragment.newInstance(news, new NewsOkCallback() {
                    @Override
                    public void onOkPressed() {
                        news.setShowed(true);
                        news.setShowedTimes(news.getShowedTimes() + 1);
                        news.setStartCount(0);
                        NewsDatabase.updateOneNews(news, MainActivity.this);
                        // popBackStack removes the card's transaction. The stored record has
                        // start_count reset to 0, so counting toward the next repeat starts over.
                        getSupportFragmentManager().popBackStack();
                    }
                })).addToBackStack(null).commit();
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The button is refreshed on every resume, since the shared order may have changed while
        // another screen was on top.
        updateFloatingButton(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With an empty back stack, home opens the drawer. Any pushed page or news card makes it
        // go back instead.
        if (item.getItemId() == android.R.id.home && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            drawerLayout.openDrawer(android.support.v4.view.GravityCompat.START);
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        showSection(item.getItemId());
        drawerLayout.closeDrawers();
        return true;
    }

    /**
     * Replaces the whole back stack with the section's root fragment.
     */
    private void showSection(int itemId) {
        // Popping everything synchronously before the replace means the new section is not laid
        // over pages pushed from the old one, and the section itself is not put on the back stack.
        getSupportFragmentManager().popBackStackImmediate(null, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        beginFragmentManagerTransaction(sectionFragment(itemId), false, false);
    }

    private Fragment sectionFragment(int itemId) {
        if (itemId == R.id.nav_news) {
            return new NewsAndPromosSlidePagerFragment();
        } else if (itemId == R.id.nav_history) {
            return new OrdersHistoryFragment();
        } else if (itemId == R.id.nav_settings) {
            return new SettingsFragment();
        } else if (itemId == R.id.nav_loyalty) {
            // Companies on iiko have Platius accounts of their own; others get the white-label card.
            return CompanyData.getBackEnd(this) == CompanyData.IIKO_APP ? new PlatiusFragment() : new PlatiusWhiteLabelFragment();
        } else if (itemId == R.id.nav_loyalty_history) {
            return new LoyaltyHistorySlidePagerFragment();
        }
        // nav_menu and any id not matched above give the menu pager.
        return new MenuSlidePagerFragment();
    }

    @Override
    public String onNewIntentCallback(Intent intent) {
        // Only an ACTION_VIEW intent with data yields its data string; every other case returns ""
        // rather than null.
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            return intent.getDataString();
        }
        return "";
    }

    @Override
    public void updateFloatingButton(boolean show) {
        // Items and gifts are counted together, so 0 items and 1 gift still shows the button; show
        // == false always hides it.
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
            // The four animations are enter, exit, pop-enter and pop-exit: the page slides in on
            // push and slides out to the right on pop.
            transaction.setCustomAnimations(R.anim.left, R.anim.stay, R.anim.stay, R.anim.right);
        }
        // replace removes whatever main_container holds before adding the new fragment.
        transaction.replace(R.id.main_container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Override
    public void OnOrderBasketClick() {
        // A new OrderActivity is started on each click.
        startActivity(new Intent(this, OrderActivity.class));
    }
}
