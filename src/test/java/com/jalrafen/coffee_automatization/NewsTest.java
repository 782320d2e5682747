/*
 * Checks the news section and the start-up news pop-up against the stub server's news and promos,
 * which a test may replace before launching. The private helpers find the pop-up as the
 * NewsPageFragment in news_container, read its title and press its OK button. After the click they
 * idle the main looper, so the fragment is gone before the next assertion. A null fragment means
 * no pop-up is showing. Each AppRunner.launch counts as one app start, which is what the repeat
 * test counts.
 */
package com.jalrafen.coffee_automatization;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.activity.MainActivity;
import com.jalrafen.coffee_automatization.fragment.NewsPageFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The news section and the start-up news pop-up.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Before
    public void setUp() {
        AppRunner.freshInstall();
    }

    @Test
    public void theNewsSectionListsTheServersNewsAndPromotions() throws Exception {
        Activity main = AppRunner.launch();
        // The news section is opened through the news item of the navigation drawer.
        AppRunner.openSection(main, R.id.navigation_view, R.id.nav_news);

        JSONArray news = AppRunner.server().shop().object("news").getJSONArray("news");
        JSONArray promos = AppRunner.server().shop().object("promos").getJSONArray("promos");
        RecyclerView list = (RecyclerView) main.findViewById(R.id.news_recycler_view);
        // News and promotions share one list, so the adapter counts the entries of both server
        // arrays.
        assertEquals(news.length() + promos.length(), list.getAdapter().getItemCount());
        // The server lists the newest news first.
        JSONObject newest = news.getJSONObject(1);
        List<String> texts = AppRunner.visibleTexts(main);
        assertTrue(texts.contains(newest.getString("title")));
        assertTrue(texts.contains(newest.getString("text")));
        // The first row on screen shows its image view.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.news_image).getVisibility());

        // Scrolling to the last position and idling lets the list bind its final row, the last
        // promotion, before the visible texts are read.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppRunner.idle();
        assertTrue(AppRunner.visibleTexts(main).contains(promos.getJSONObject(promos.length() - 1).getString("title")));
    }

    @Test
    public void theStartUpPopUpShowsANewsUntilOkIsPressed() throws Exception {
        Activity main = AppRunner.launch();
        JSONObject newest = AppRunner.server().shop().object("news").getJSONArray("news").getJSONObject(1);
        // On the first start the pop-up shows this news item's title and text.
        assertEquals(newest.getString("title"), popUpTitle(main));
        assertTrue(AppRunner.visibleTexts(main).contains(newest.getString("text")));

        pressOk(main);
        // Once OK is pressed, the container holds no fragment.
        assertNull(popUp(main));

        // The next start shows the next news that is due, not the one already seen.
        assertFalse(newest.getString("title").equals(popUpTitle(AppRunner.launch())));
    }

    @Test
    public void thePopUpClosesOnOkAfterTheScreenIsRecreated() throws Exception {
        Activity main = AppRunner.launch();
        assertNotNull(popUp(main));

        // Recreating the activity restores the pop-up fragment, and OK has to close it on the new
        // instance as well.
        Activity recreated = AppRunner.recreate(main);
        pressOk(recreated);
        assertNull(popUp(recreated));
    }

    @Test
    public void aSeenNewsComesBackEveryRepeatEveryStartsRepeatCountTimes() throws Exception {
        // A single news item with repeat_every 2 and repeat_count 1, with the promotions emptied.
        // After its first showing it is due again two starts later, once only.
        JSONObject news = new JSONObject().put("id", "n9").put("title", "Every second start").put("text", "Twice")
                .put("start", 0).put("repeat_every", 2).put("repeat_count", 1);
        AppRunner.server().shop().put("news", new JSONObject().put("news", new JSONArray().put(news)));
        AppRunner.server().shop().put("promos", new JSONObject().put("promos", new JSONArray()));

        // Entry i records whether the pop-up appeared on start i. The expected pattern is shown,
        // hidden, shown, hidden, hidden.
        boolean[] shown = new boolean[5];
        for (int start = 0; start < shown.length; start++) {
            Activity main = AppRunner.launch();
            shown[start] = popUp(main) != null;
            if (shown[start]) {
                pressOk(main);
            }
            // Opening the news section syncs the news with the server.
            AppRunner.openSection(main, R.id.navigation_view, R.id.nav_news);
        }

        assertTrue(shown[0]);
        assertFalse(shown[1]);
        assertTrue(shown[2]);
        assertFalse(shown[3]);
        assertFalse(shown[4]);
    }

    private static NewsPageFragment popUp(Activity main) {
        // Fails the test if the activity is not MainActivity. Otherwise it returns the fragment in
        // the news container, or null when there is none.
        assertTrue(main instanceof MainActivity);
        Fragment fragment = ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.news_container);
        return (NewsPageFragment) fragment;
    }

    private static String popUpTitle(Activity main) {
        NewsPageFragment page = popUp(main);
        assertNotNull(page);
        return ((TextView) page.getView().findViewById(R.id.newsTitle)).getText().toString();
    }

    private static void pressOk(Activity main) {
        // Idling after the click lets the fragment's removal run before callers check popUp.
        popUp(main).getView().findViewById(R.id.button).performClick();
        AppRunner.idle();
    }
}
