/*
 * Checks MainActivity's nine tabs and its first page against the sample catalogue. It also checks
 * the rate prompt that onResume shows from the "apprater" counts the details screens keep. The
 * prompt is only checked when an activity resumes, so the prompt tests build a fresh MainActivity
 * or resume one after the presses they count.
 */
package com.ralvovel.moviesguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TmdbRule tmdb = new TmdbRule();

    @Test
    public void opensOnNineTabsWithThePopularMoviesFirstPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList("Popular Movies", "Upcoming", "Airing Today", "On The Air", "Popular TV",
                "Top Rated TV", "Favourite TV", "Popular People", "Favourite People"), titles);

        // The sample's movies by popularity, highest first: the first 20 make the first page.
        List<JSONObject> sorted = TmdbRule.catalogueMovies();
        sorted.sort((a, b) -> Double.compare(b.optDouble("popularity"), a.optDouble("popularity")));
        List<String> expected = new ArrayList<>();
        for (JSONObject movie : sorted.subList(0, 20)) {
            expected.add(movie.getString("title").replace("'", ""));
        }
        // Every list tab uses this grid id; the test relies on the lookup finding the Popular
        // Movies grid.
        final RecyclerView grid = (RecyclerView) main.findViewById(R.id.comingSoon_grid);
        TmdbRule.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        assertEquals(expected, TmdbRule.texts(grid, R.id.videos_list_title));
    }

    /** Backs out of a movie screen, which counts the press for the rate prompt. */
    static void backFromDetails() {
        // The extras follow what a tapped card sends: "link" holds the item's id and "title" its
        // title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)
                .putExtra("link", "1001").putExtra("title", "The Glass Orchard");
        Robolectric.buildActivity(DetailsActivity.class, intent).setup().get().onBackPressed();
    }

    static SharedPreferences rater() {
        // Mode 0 is MODE_PRIVATE, the same file MainActivity reads in onResume.
        return RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
    }

    @Test
    public void thirdBackFromADetailsScreenMakesMainAskForARating() {
        // This activity resumes at a count of 0, before any press is counted, so it shows no
        // prompt.
        Robolectric.buildActivity(MainActivity.class).setup();
        backFromDetails();
        backFromDetails();
        assertEquals(2, rater().getInt("count", 0));
        assertNull(ShadowDialog.getLatestDialog());

        backFromDetails();
        // Only a resume checks the count, so a second MainActivity is built after the third press
        // to see the prompt.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's pending work on the main looper before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.ralvovel.moviesguide", market.getDataString());

        // The count wraps to 0 on the next back, and the prompt is gone.
        backFromDetails();
        assertEquals(0, rater().getInt("count", -1));
    }

    @Test
    public void laterStopsThePromptAndKeepsTheCountAtZero() {
        // Starts at the threshold of 3, so the first resume shows the prompt.
        rater().edit().putInt("count", 3).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((AlertDialog) prompt).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // commit writes synchronously, so the flag can be read back at once.
        assertTrue(rater().getBoolean("later", false));

        backFromDetails();
        backFromDetails();
        // With "later" set, two more presses from 3 still leave the count at 0.
        assertEquals(0, rater().getInt("count", -1));
        // Pausing and resuming runs onResume again; the latest dialog is still the first prompt,
        // so no new one was made.
        controller.pause().resume();
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }
}
