/*
 * Robolectric tests walk the shop's product flows against the server's menu. They cover menu tabs,
 * the product page and its modifier dialogs, adding from list rows, search suggestions, stock per
 * venue, remembered choices, deep links to ProductActivity, pull-to-refresh and editing a basket
 * line. Some tests first edit the menu JSON served by AppRunner.server() before launch. All of
 * them drive the UI by visible text through tap, row and latestDialog, then check the current
 * order in StaticData. The helpers collect views breadth-first with all and match shown TextViews
 * by their exact text.
 */
package com.jalrafen.coffee_automatization;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.activity.ProductActivity;
import com.jalrafen.coffee_automatization.activity.SubscriptionBuyActivity;
import com.jalrafen.coffee_automatization.activity.VenueInformationActivity;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.StaticData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Choosing a product: the product page in the menu and as its own screen, modifiers, quick add,
 * search, stock per venue and remembered choices, each from the start against the server's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {

    @Before
    public void setUp() {
        AppRunner.freshInstall();
    }

    @Test
    public void theProductPageFollowsTheChoicesAndAddsToTheBasket() {
        Activity main = AppRunner.launch();
        openTab(main, "Tea");
        tap(main, "Matcha latte");
        List<String> texts = AppRunner.visibleTexts(main);
        // Opening the product inside the menu shows its description and the default milk choice.
        assertTrue(texts.contains("Japanese matcha whisked with steamed milk."));
        assertTrue(texts.contains("Cow's milk"));

        tap(main, "Milk");
        tap(latestDialog(), "Oat milk");
        tap(latestDialog(), "OK");
        // The oat milk choice is shown with its 50 ₽ surcharge. The price button moves from 240 ₽
        // to 290 ₽, and the next tap uses that new label.
        assertTrue(AppRunner.visibleTexts(main).contains("50 ₽"));
        tap(main, "290 ₽");

        List<CurrentOrderItem> items = StaticData.getInstance().getOrder().getItems();
        assertEquals(1, items.size());
        // The order line carries product id 203 and the price with the modifier included: 240 + 50
        // = 290.
        assertEquals("203", items.get(0).getItemID());
        assertEquals(290, items.get(0).getPrice(), 0.001);
        // The page's own quantity counter shows the one item just added.
        assertEquals("1", ((TextView) main.findViewById(R.id.fragment_product_quantity)).getText().toString());
    }

    @Test
    public void aSubscriptionProductSendsToTheSubscriptionFromItsPageAsFromTheList() {
        Activity main = AppRunner.launch();
        openTab(main, "Coffee subscription");
        tap(main, "Americano by subscription");
        // Tapping a subscription product's price sends the user to SubscriptionBuyActivity and
        // adds nothing to the basket.
        tap(main, "150 ₽");

        assertTrue(AppRunner.settle(main) instanceof SubscriptionBuyActivity);
        assertEquals(0, StaticData.getInstance().getOrder().getItems().size());
    }

    @Test
    public void theListAddsAndRemovesAtOnceOrThroughTheModifierSheet() {
        Activity main = AppRunner.launch();
        openTab(main, "Desserts");
        // A product without modifiers is added straight from its row's price button, and the row's
        // minus button removes the line again.
        click(row(main, "Cheesecake").findViewById(R.id.price_button));
        assertEquals(1, StaticData.getInstance().getOrder().getItemQuantity("302"));
        assertEquals("1", ((TextView) row(main, "Cheesecake").findViewById(R.id.product_quantity)).getText().toString());
        click(row(main, "Cheesecake").findViewById(R.id.product_minus));
        assertEquals(0, StaticData.getInstance().getOrder().getItems().size());

        openTab(main, "Tea");
        // Matcha latte has modifiers, so its price button opens a sheet instead. The sheet shows
        // the default milk and a 240 ₽ button that adds the product.
        click(row(main, "Matcha latte").findViewById(R.id.price_button));
        assertTrue(texts(latestDialog()).contains("Cow's milk"));
        tap(latestDialog(), "240 ₽");
        assertEquals(1, StaticData.getInstance().getOrder().getItemQuantity("203"));
    }

    @Test
    public void searchSuggestsProductsAndOpensTheChosenOne() throws Exception {
        // Before launch, one item of the first entry's second category gets an empty pic, so one
        // search suggestion has no picture.
        JSONObject menu = AppRunner.server().shop().object("menu");
        menu.getJSONArray("menu").getJSONObject(0).getJSONArray("categories").getJSONObject(1)
                .getJSONArray("items").getJSONObject(1).put("pic", "");
        AppRunner.server().shop().put("menu", menu);
        Activity main = AppRunner.launch();
        openTab(main, "Tea");
        // The search action is found anywhere in the window as an ActionMenuItemView with id
        // action_search, and clicking it expands the SearchView.
        for (View v : all(main.getWindow().getDecorView())) {
            if (v instanceof ActionMenuItemView && ((ActionMenuItemView) v).getItemData().getItemId() == R.id.action_search) {
                click(v);
            }
        }
        SearchView searchView = null;
        for (View v : all(main.getWindow().getDecorView())) {
            if (v instanceof SearchView) searchView = (SearchView) v;
        }
        // Setting the query without submitting it fills the suggestions adapter, and idle lets
        // that run.
        searchView.setQuery("latte", false);
        AppRunner.idle();

        Cursor cursor = searchView.getSuggestionsAdapter().getCursor();
        List<String> titles = new ArrayList<>();
        // The titles come from the cursor's TITLE column in the cursor's own order, which the
        // assertion below fixes.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            titles.add(cursor.getString(cursor.getColumnIndex("TITLE")));
        }
        assertEquals(Arrays.asList("Latte", "Lavender latte", "Iced latte", "Matcha latte"), titles);
        // A row that showed the product without a picture shows the next one's picture.
        View recycled = searchView.getSuggestionsAdapter().getView(titles.indexOf("Lavender latte"), null, null);
        recycled = searchView.getSuggestionsAdapter().getView(titles.indexOf("Latte"), recycled, null);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.product_icon).getVisibility());
        // The suggestion pick is made by calling the query field's item click listener with the
        // position of Iced latte.
        for (View v : all(searchView)) {
            if (v instanceof AutoCompleteTextView) {
                ((AutoCompleteTextView) v).getOnItemClickListener().onItemClick(null, v, titles.indexOf("Iced latte"), 0);
            }
        }
        AppRunner.settle(main);
        // The chosen product opens as the menu's product page, with the stock button shown and
        // Iced latte as its title.
        assertTrue(AppRunner.visibleTexts(main).contains(
                main.getString(R.string.product_remainders)));
        assertEquals("Iced latte", ((TextView) main.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void stockIsListedPerVenueAndOpensTheVenue() {
        Activity main = AppRunner.launch();
        openTab(main, "Desserts");
        tap(main, "Cheesecake");
        tap(main, main.getString(R.string.product_remainders));

        // The stock dialog lists one row per venue with its count: Tverskaya with 8 first, then
        // Arbat with 4.
        ListView list = (ListView) latestDialog().findViewById(R.id.listView);
        assertTrue(texts(list.getChildAt(0)).containsAll(Arrays.asList("Coffee Point Tverskaya", "In stock: 8")));
        assertTrue(texts(list.getChildAt(1)).containsAll(Arrays.asList("Coffee Point Arbat", "In stock: 4")));
        // Clicking the second row, position and id 1, opens VenueInformationActivity for Arbat.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Activity shown = AppRunner.settle(main);
        assertTrue(shown instanceof VenueInformationActivity);
        assertTrue(AppRunner.visibleTexts(shown).contains("Coffee Point Arbat"));
    }

    @Test
    public void theLastChoiceIsOfferedNextTime() {
        Activity main = AppRunner.launch();
        openTab(main, "Tea");
        tap(main, "Matcha latte");
        tap(main, "Milk");
        tap(latestDialog(), "Oat milk");
        tap(latestDialog(), "OK");
        tap(main, "290 ₽");
        // Adding and then removing with − leaves the order empty. So whatever the relaunch shows
        // comes from the remembered choice, not from an order line.
        tap(main, "−");
        AppRunner.sleep(500);

        Activity again = AppRunner.launch();
        openTab(again, "Tea");
        // After relaunch, the row's price already includes oat milk (290 ₽ instead of 240 ₽), and
        // the product page has it preselected.
        assertEquals("290 ₽", ((TextView) row(again, "Matcha latte").findViewById(R.id.price_button)).getText().toString());
        tap(again, "Matcha latte");
        assertTrue(AppRunner.visibleTexts(again).contains("Oat milk"));
    }

    @Test
    public void aDeepLinkOpensTheProductScreenWhosePriceFollowsTheChoices() {
        AppRunner.launch();
        // The link built by link("103") opens ProductActivity directly, titled Cappuccino.
        Activity product = AppRunner.start(link("103"));
        assertTrue(product instanceof ProductActivity);
        assertEquals("Cappuccino", ((TextView) product.findViewById(R.id.title)).getText().toString());

        tap(product, "Milk");
        tap(latestDialog(), "Oat milk");
        tap(latestDialog(), "OK");
        // After the milk change, the button reads 240 ₽, and the added line keeps product id 103
        // and that price.
        tap(product, "240 ₽");
        List<CurrentOrderItem> items = StaticData.getInstance().getOrder().getItems();
        assertEquals("103", items.get(0).getItemID());
        assertEquals(240, items.get(0).getPrice(), 0.001);
    }

    @Test
    public void theLinkedProductScreenListsChosenExtrasAndDropsACancelledStockLookup() {
        AppRunner.launch();
        Activity product = AppRunner.start(link("101"));
        // The container of chosen single modifiers is hidden before any is chosen and shows them
        // once one is picked.
        View chosen = product.findViewById(R.id.container);
        assertFalse(chosen.isShown());
        tap(product, product.getString(R.string.singleModifier));
        // The plus button adds one of that extra, and the container then lists it as its name
        // followed by x and the count.
        click(row(latestDialog(), "Extra espresso shot").findViewById(R.id.plusButton));
        tap(latestDialog(), "OK");
        assertTrue(texts(chosen).contains("Extra espresso shot x1"));

        product.findViewById(R.id.remainders_button).performClick();
        // Counts the dialogs shown so far, so the assertion below can prove that no stock dialog
        // follows the cancelled lookup.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Cancelled before the answer is handed over.
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog's cancel listener is called by hand and the dialog is dismissed. idle
        // then lets the lookup's answer arrive.
        shadowOf(loading).getOnCancelListener().onCancel(loading);
        loading.dismiss();
        AppRunner.idle();
        assertEquals("no stock pop-up", dialogs, ShadowDialog.getShownDialogs().size());

        // A product no longer on the menu has no screen.
        assertTrue(Robolectric.buildActivity(ProductActivity.class, link("999")).create().get().isFinishing());
    }

    @Test
    public void aCategoryWithoutItsBackgroundAndAProductWithoutExtrasAreOffered() throws Exception {
        // Before launch, the first category loses pic_background, and the third item of the second
        // top-level entry loses single_modifiers.
        JSONObject menu = AppRunner.server().shop().object("menu");
        JSONArray categories = menu.getJSONArray("menu");
        categories.getJSONObject(0).getJSONArray("categories").getJSONObject(0).getJSONObject("info").remove("pic_background");
        categories.getJSONObject(1).getJSONArray("items").getJSONObject(2).remove("single_modifiers");
        AppRunner.server().shop().put("menu", menu);
        Activity main = AppRunner.launch();

        openTab(main, "Coffee");
        // The Coffee tab still lists Classics even though the category's background was removed.
        assertTrue(AppRunner.visibleTexts(main).contains("Classics"));
        openTab(main, "Tea");
        click(row(main, "Matcha latte").findViewById(R.id.price_button));
        tap(latestDialog(), "240 ₽");
        assertEquals(1, StaticData.getInstance().getOrder().getItemQuantity("203"));
    }

    @Test
    public void pullingTheMenuDownShowsTheServersNewMenu() throws Exception {
        Activity main = AppRunner.launch();
        openTab(main, "Desserts");
        JSONObject menu = AppRunner.server().shop().object("menu");
        // The server's menu changes only after launch, so the new title can appear only through a
        // refresh.
        menu.getJSONArray("menu").getJSONObject(2).getJSONArray("items").getJSONObject(1).put("title", "Basque cheesecake");
        AppRunner.server().shop().put("menu", menu);

        View page = row(main, "Cheesecake");
        while (!(page instanceof SwipeRefreshLayout)) page = (View) page.getParent();
        // The refresh listener is read by reflection from SwipeRefreshLayout's private mListener
        // field and called directly, standing in for the pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page)).onRefresh();
        AppRunner.settle(main);

        assertTrue(AppRunner.visibleTexts(main).contains("Basque cheesecake"));
    }

    @Test
    public void aLineInTheOrderIsEditedInPlace() {
        Activity main = AppRunner.launch();
        openTab(main, "Tea");
        tap(main, "Matcha latte");
        tap(main, "240 ₽");
        // The + button raises the quantity to 2 before the basket opens.
        tap(main, "+");
        main.findViewById(R.id.floating_action_button).performClick();
        Activity basket = AppRunner.settle(main);
        ((ListView) basket.findViewById(R.id.listViewOrder)).performItemClick(null, 0, 0);
        // Clicking the first basket line opens ProductActivity to edit that line, with its price
        // button disabled.
        Activity product = AppRunner.settle(basket);
        assertTrue(product instanceof ProductActivity);
        assertFalse(product.findViewById(R.id.price_button).isEnabled());

        tap(product, "Milk");
        tap(latestDialog(), "Oat milk");
        tap(latestDialog(), "OK");
        // Changing the milk reprices the existing line in place: 240 + 50 = 290 ₽. It stays one
        // line with quantity 2, and the first group modifier records choice 1.
        assertEquals("290 ₽", ((TextView) product.findViewById(R.id.price_button)).getText().toString());
        List<CurrentOrderItem> items = StaticData.getInstance().getOrder().getItems();
        assertEquals(1, items.size());
        assertEquals(2, items.get(0).getQuantity());
        assertEquals(290, items.get(0).getPrice(), 0.001);
        assertEquals(Arrays.asList(1), items.get(0).getGroupModifiers().get(0).getSelectedChoices());
    }

    // ---- helpers

    /** A link to the product page, as the app's link filter takes it. */
    static Intent link(String productId) {
        // The URL is resolved against the manifest's intent filters, and the matching activity's
        // component is set on the intent.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://shop.example/products/" + productId));
        link.setComponent(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.getComponentName());
        return link;
    }

    static void openTab(Activity activity, String title) {
        // Pages are matched by exact title. If none matches, the current page stays as it is and
        // settle still runs.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.test_viewpager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (title.contentEquals(pager.getAdapter().getPageTitle(i))) pager.setCurrentItem(i, false);
        }
        AppRunner.settle(activity);
    }

    /** The window of the newest dialog still showing. */
    static View latestDialog() {
        // Searches from the newest shown dialog backwards and skips any that are no longer
        // showing.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) return dialogs.get(i).getWindow().getDecorView();
        }
        throw new AssertionError("No dialog is showing");
    }

    static void click(View view) {
        view.performClick();
        // Each click is followed by idle, so the UI work it posts has run before the next step
        // reads the screen.
        AppRunner.idle();
    }

    static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Clicks the nearest clickable view around the shown text, then lets the app settle. */
    static void tap(View root, String text) {
        // find takes the first shown TextView whose text is exactly this, in breadth-first order.
        // The loop below then climbs to the nearest ancestor that has a click listener.
        View view = find(root, text);
        if (view == null) throw new AssertionError("No \"" + text + "\" in " + texts(root));
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        click(view);
    }

    static View row(Activity activity, String text) {
        return row(activity.getWindow().getDecorView(), text);
    }

    /** The list row that shows the text. */
    static View row(View root, String text) {
        // From the matched text, climbs to the direct child of a RecyclerView, which is the row
        // holding its buttons. This works in dialogs too, such as the extras sheet.
        View view = find(root, text);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        // Only shown views count, so text in hidden containers or pages is left out.
        for (View v : all(root)) if (v.isShown() && v instanceof TextView) texts.add(((TextView) v).getText().toString());
        return texts;
    }

    static View find(View root, String text) {
        for (View v : all(root)) {
            // Requires an exact, whole-text match, and the first match in breadth-first order
            // wins.
            if (v.isShown() && v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        }
        return null;
    }

    static List<View> all(View root) {
        List<View> views = new ArrayList<>();
        views.add(root);
        // The list grows while it is being walked, so the root comes first and each view's
        // children come after every view above them: a breadth-first order.
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) views.get(i);
                for (int j = 0; j < group.getChildCount(); j++) views.add(group.getChildAt(j));
            }
        }
        return views;
    }
}
