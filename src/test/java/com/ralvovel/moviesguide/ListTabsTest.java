/*
 * Drives MainActivity under Robolectric against the sample catalogue that TmdbRule serves, across
 * the seven list tabs. The parallel arrays give, for each index i, the tab position, its list path
 * (the page number is appended), its search path, a query and the screen a card opens. Each test
 * reads the expected titles from the server with TmdbRule.titles and compares them with the titles
 * the grid binds. It uses waitFor to run the main looper while the lists' AsyncTasks fetch on
 * their own threads.
 */
package com.ralvovel.moviesguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SearchView;

import java.net.ServerSocket;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ListTabsTest {
    @Rule
    public TmdbRule tmdb = new TmdbRule();

    /**
     * Tab positions in MainActivity's order, leaving out 6 and 8, the two favourite tabs.
     */
    static final int[] TABS = {0, 1, 2, 3, 4, 5, 7};
    /**
     * The path carries today's date and the date one month on, in LocalDate's ISO form, so the
     * expected titles come from the same window the Upcoming tab asks for.
     */
    static final String UPCOMING = "/3/discover/movie?primary_release_date.gte=" + LocalDate.now()
            + "&primary_release_date.lte=" + LocalDate.now().plusMonths(1) + "&page=";
    static final String[] LISTS = {"/3/movie/popular?page=", UPCOMING, "/3/tv/airing_today?page=",
            "/3/tv/on_the_air?page=", "/3/tv/popular?page=", "/3/tv/top_rated?page=", "/3/person/popular?page="};
    static final String[] SEARCHES = {"/3/search/movie?query=", "/3/search/movie?query=", "/3/search/tv?query=",
            "/3/search/tv?query=", "/3/search/tv?query=", "/3/search/tv?query=", "/3/search/person?query="};
    /**
     * The queries mix spaces, upper case, a single word and an "&"; URLEncoder turns "signal &
     * noise" into signal+%26+noise, so the ampersand stays inside the query value.
     */
    static final String[] QUERIES = {"glass orchard", "FERRY", "night ferry", "orchard", "The", "signal & noise", "odalys brenner"};
    static final Class[] DETAILS = {DetailsActivity.class, DetailsActivity.class, DetailsActivityTv.class,
            DetailsActivityTv.class, DetailsActivityTv.class, DetailsActivityTv.class, DetailsActivityPeoples.class};

    MainActivity main;

    /**
     * setup() runs create, start and resume, so every list has begun its first load before this
     * returns.
     */
    MainActivity start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return main;
    }

    /**
     * pages is filled by the pager's instantiateItem, and the offscreen limit keeps all nine pages
     * created, so any tab's view can be looked up without showing that tab.
     */
    View view(int tab, int id) {
        return main.pages[tab].getView().findViewById(id);
    }

    RecyclerView grid(int tab) {
        return (RecyclerView) view(tab, R.id.comingSoon_grid);
    }

    List<String> shown(int tab) {
        return TmdbRule.texts(grid(tab), R.id.videos_list_title);
    }

    /**
     * Waits for an exact count, so an extra page arriving would keep it waiting until the
     * 20-second timeout fails the test.
     */
    void waitForItems(final int tab, final int count) {
        TmdbRule.waitFor(() -> grid(tab).getAdapter() != null && grid(tab).getAdapter().getItemCount() == count);
    }

    /** Scrolls the grid to its end; the "more" footer shows until the next page is in. */
    void scrollToEnd(int tab) {
        grid(tab).scrollBy(0, 100000);
        // The footer must be visible straight after the scroll, before the looper runs, and hidden
        // again once the next page has been added.
        assertEquals(View.VISIBLE, view(tab, R.id.more_layout).getVisibility());
        TmdbRule.waitFor(() -> view(tab, R.id.more_layout).getVisibility() == View.GONE);
    }

    @Test
    public void eachListShowsItsFirstPageThenAppendsTheNextAtTheEnd() throws Exception {
        start();
        for (int i = 0; i < TABS.length; i++) {
            int tab = TABS[i];
            List<String> pages = tmdb.titles(LISTS[i] + 1);
            waitForItems(tab, 20);
            assertEquals(LISTS[i], pages, shown(tab));

            main.viewPager.setCurrentItem(tab);
            // After the end is reached, the grid must hold page 1 followed by page 2, 40 titles in
            // server order.
            pages.addAll(tmdb.titles(LISTS[i] + 2));
            scrollToEnd(tab);
            assertEquals(LISTS[i], pages, shown(tab));
        }
        // Spot-checks one sample title in the spelling the grid uses, with apostrophes dropped.
        assertTrue(shown(0).contains("The Weavers Daughter"));
    }

    @Test
    public void searchReplacesTheGridAndBackClosesTheToolbarThenRestoresTheListThenLeaves() throws Exception {
        start();
        for (int i = 0; i < TABS.length; i++) {
            int tab = TABS[i];
            waitForItems(tab, 20);
            // Captured before searching, so the second back can be checked to put the list back.
            List<String> list = shown(tab);
            main.viewPager.setCurrentItem(tab);
            View fab = view(tab, R.id.fabtoolbar_fab);
            SearchView search = (SearchView) view(tab, R.id.search);
            // The search box sits inside the toolbar that the floating button opens, so its
            // parent's visibility tracks that toolbar.
            View toolbar = (View) search.getParent();
            assertEquals(View.VISIBLE, fab.getVisibility());
            fab.performClick();
            assertEquals(View.VISIBLE, toolbar.getVisibility());
            assertEquals(View.GONE, fab.getVisibility());

            final List<String> found = tmdb.titles(SEARCHES[i] + URLEncoder.encode(QUERIES[i], "UTF-8"));
            // An empty answer would let the wait below pass against an empty grid.
            assertFalse(found.isEmpty());
            search.setQuery(QUERIES[i], true);
            TmdbRule.waitFor(() -> shown(tab).equals(found));

            // The first back only closes the toolbar and keeps the results; MainActivity leaves
            // only when the page's onBackPressed returns false.
            main.onBackPressed();
            assertEquals(View.GONE, toolbar.getVisibility());
            assertEquals(View.VISIBLE, fab.getVisibility());
            assertEquals(found, shown(tab));
            main.onBackPressed();
            // Only the first 20 are compared, so the restored grid may hold more than the one page
            // read before searching.
            assertEquals(list, shown(tab).subList(0, 20));
            assertFalse(main.isFinishing());
        }
        // On the last tab, with the search closed and the list back, this press is no longer taken
        // by the page and finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** Points the app at a port where nothing listens. */
    static void refuseConnections() throws Exception {
        // Port 0 lets the system pick a free port; closing the socket leaves nothing listening
        // there, so every request is refused and HttpConnectionHandler returns null.
        ServerSocket socket = new ServerSocket(0);
        System.setProperty("tmdb.api", "http://127.0.0.1:" + socket.getLocalPort());
        socket.close();
    }

    /** Starts the app with no connection, and waits for every list's dialog. */
    void startWithoutConnection() throws Exception {
        refuseConnections();
        start();
        // One dialog per list tab, seven in all.
        TmdbRule.waitFor(() -> ShadowDialog.getShownDialogs().size() == TABS.length);
    }

    @Test
    public void withoutConnectionEachListOffersTryAgainWhichLoadsItOnceTheServerAnswers() throws Exception {
        startWithoutConnection();
        for (int tab : TABS) {
            // The adapter exists but is empty, so a failed load still sets up the grid.
            assertEquals(0, grid(tab).getAdapter().getItemCount());
        }
        // Points requests back at the running server before the dialogs retry.
        System.setProperty("tmdb.api", tmdb.url);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.findViewById(R.id.tryagain).performClick();
            assertFalse(dialog.isShowing());
        }
        for (int i = 0; i < TABS.length; i++) {
            waitForItems(TABS[i], 20);
            assertEquals(tmdb.titles(LISTS[i] + 1), shown(TABS[i]));
        }
    }

    @Test
    public void aLoadOrSearchThatEndsAfterTheScreenIsGoneDoesNotCrashTheApp() throws Exception {
        refuseConnections();
        // Queues a blocking task on AsyncTask's serial executor, so every load and search started
        // after it waits until the latch is counted down.
        CountDownLatch held = tmdb.holdTasks();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        for (int tab : TABS) {
            view(tab, R.id.fabtoolbar_fab).performClick();
            ((SearchView) view(tab, R.id.search)).setQuery("orchard", true);
        }
        // The screen is destroyed while its tasks are still blocked, so they finish after it is
        // gone.
        controller.pause().stop().destroy();
        held.countDown();
        // settle(1) waits for the queued tasks; waitFor then runs the main looper once more so
        // their results are delivered. A throw on a worker thread fails the test in
        // TmdbRule.after.
        TmdbRule.settle(1);
        TmdbRule.waitFor(() -> true);
    }

    @Test
    public void aSecondSearchLeavesTheFirstResultsScrollableUntilItsOwnArrive() throws Exception {
        start();
        for (int i = 0; i < TABS.length; i++) {
            int tab = TABS[i];
            waitForItems(tab, 20);
            main.viewPager.setCurrentItem(tab);
            view(tab, R.id.fabtoolbar_fab).performClick();
            SearchView search = (SearchView) view(tab, R.id.search);
            final List<String> first = tmdb.titles(SEARCHES[i] + "e");
            search.setQuery("e", true);
            TmdbRule.waitFor(() -> shown(tab).equals(first));

            // The second search's task queues behind this latch, so the grid must keep the first
            // results, and stay scrollable, until the latch is released.
            CountDownLatch held = tmdb.holdTasks();
            search.setQuery(QUERIES[i], true);
            grid(tab).scrollBy(0, 1000);
            assertEquals(first, shown(tab));
            held.countDown();
            final List<String> found = tmdb.titles(SEARCHES[i] + URLEncoder.encode(QUERIES[i], "UTF-8"));
            TmdbRule.waitFor(() -> shown(tab).equals(found));
        }
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeTheEndOfEachListLoadsTheNextPageOnceHoweverOftenItIsScrolled() throws Exception {
        start();
        for (int i = 0; i < TABS.length; i++) {
            int tab = TABS[i];
            List<String> pages = tmdb.titles(LISTS[i] + 1);
            waitForItems(tab, 20);
            main.viewPager.setCurrentItem(tab);
            pages.addAll(tmdb.titles(LISTS[i] + 2));
            grid(tab).scrollBy(0, 100000);
            // Leaves and returns to the end five times; the grid must still end with exactly pages
            // 1 and 2, page 2 added once.
            for (int k = 0; k < 5; k++) {
                grid(tab).scrollBy(0, -10);
                grid(tab).scrollBy(0, 10);
            }
            // settle(1) queues a marker behind any loads those scrolls started, so a duplicate
            // page would already be in the grid when it is checked.
            TmdbRule.settle(1);
            TmdbRule.waitFor(() -> view(tab, R.id.more_layout).getVisibility() == View.GONE);
            assertEquals(LISTS[i], pages, shown(tab));
        }
    }

    @Test
    public void withoutConnectionExitFinishes() throws Exception {
        startWithoutConnection();
        // Any of the seven dialogs will do; this is the last one shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void tappingACardOpensItsDetailsScreen() throws Exception {
        start();
        for (int i = 0; i < TABS.length; i++) {
            waitForItems(TABS[i], 20);
            JSONObject item = tmdb.get(LISTS[i] + 1).getJSONArray("results").getJSONObject(3);
            TmdbRule.bound(grid(TABS[i]), 3).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(DETAILS[i].getName(), intent.getComponent().getClassName());
            assertEquals(item.getString("id"), intent.getStringExtra("link"));
            // Movies carry "title", while TV shows and people carry "name"; optString falls back
            // to the second key when the first is absent, and the same holds for poster_path and
            // profile_path.
            assertEquals(item.optString("title", item.optString("name")).replace("'", ""), intent.getStringExtra("title"));
            assertEquals(item.optString("poster_path", item.optString("profile_path")), intent.getStringExtra("poster"));
        }
    }

    @Test
    public void eachPageAsksForThePageAfterTheLastOneAnsweredAndAnEmptyPageAddsNothing() throws Exception {
        start();
        // Tab 4 is Popular TV.
        waitForItems(4, 20);
        main.viewPager.setCurrentItem(4);
        scrollToEnd(4);
        scrollToEnd(4);
        scrollToEnd(4);
        List<String> all = new ArrayList<>();
        for (int page = 1; page <= 3; page++) {
            all.addAll(tmdb.titles(LISTS[4] + page));
        }
        // 45 titles means pages of 20, 20 and 5; the grid matching exactly these after three
        // scrolls shows the page asked after the third added nothing.
        assertEquals(45, all.size());
        assertEquals(all, shown(4));
    }

    @Test
    public void upcomingShowsTheMoviesReleasedFromTodayToAMonthAhead() throws Exception {
        start();
        HashSet<String> window = new HashSet<>();
        List<JSONObject> movies = TmdbRule.catalogueMovies();
        for (JSONObject movie : movies) {
            String date = movie.getString("release_date");
            // Sample release dates are either ISO dates or day offsets from today, such as "+10"
            // for ten days ahead or "-3" for three days ago, so the window stays current whenever
            // the test runs.
            LocalDate release = date.matches("[+-]\\d+") ? LocalDate.now().plusDays(Integer.parseInt(date.replace("+", ""))) : LocalDate.parse(date);
            // Both ends count: a release today or exactly one month ahead is in the window.
            if (!release.isBefore(LocalDate.now()) && !release.isAfter(LocalDate.now().plusMonths(1))) {
                window.add(movie.getString("title").replace("'", ""));
            }
        }
        // More than 20 makes the window need a second page; fewer than the whole catalogue shows
        // that some movies fall outside it.
        assertTrue(window.size() > 20 && window.size() < movies.size());
        waitForItems(1, 20);
        main.viewPager.setCurrentItem(1);
        scrollToEnd(1);
        // Compared as sets, so order is not checked; after one scroll the grid must hold the whole
        // window and nothing else.
        assertEquals(window, new HashSet<>(shown(1)));
    }
}
