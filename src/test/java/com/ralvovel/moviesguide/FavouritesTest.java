/*
 * Robolectric tests for favourites. A details screen's FAB adds the item to its table in the
 * "system" database, shows a snackbar and switches to the filled icon, and a second tap asks
 * before it removes the item. Helpers read a table's rows as title|link|id, the FAB's drawable and
 * the snackbar text, and answer the remove dialog. The Favourite TV and Favourite People tabs are
 * checked for newest-first order, a title search that ignores case, a back press that does not
 * finish MainActivity, and the empty view.
 */
package com.ralvovel.moviesguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    @Rule
    public TmdbRule tmdb = new TmdbRule();

    MainActivity main;

    @Before
    public void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The rows of a favourites table, as (title, link, id). */
    List<String> rows(String table) {
        // Opens the database MainActivity created; the row text depends on the columns being in
        // the order title, link, id.
        SQLiteDatabase db = main.openOrCreateDatabase("system", 0, null);
        Cursor c = db.rawQuery("select * from " + table, null);
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) {
            rows.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2));
        }
        c.close();
        db.close();
        return rows;
    }

    static int icon(Activity screen) {
        // The drawable resource last given to the FAB tells favourite_icon from unfavourite_icon.
        return shadowOf(((FloatingActionButton) screen.findViewById(R.id.fab)).getDrawable()).getCreatedFromResId();
    }

    /** Taps the screen's FAB and returns the snackbar's text. */
    static String tapFab(Activity screen) {
        screen.findViewById(R.id.fab).performClick();
        // Runs the click's posted work on the main looper before the snackbar is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView snackbar = (TextView) screen.findViewById(android.support.design.R.id.snackbar_text);
        // Null when no snackbar is shown, as when the tap opened the remove dialog instead.
        return snackbar == null ? null : snackbar.getText().toString();
    }

    /** Answers the remove dialog that the last FAB tap opened. */
    static String answerRemove(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    static String row(Activity screen) {
        Intent intent = screen.getIntent();
        // A row holds the "poster" extra in its link column and the "link" extra, the TMDB id, in
        // its id column.
        return intent.getStringExtra("title") + "|" + intent.getStringExtra("poster") + "|" + intent.getStringExtra("link");
    }

    @Test
    public void eachDetailsFabAddsThenAfterConfirmingRemovesTheItem() {
        // Tabs 0, 4 and 7 feed the movie, TV and people tables; the TV noun and question use
        // different words.
        int[] tabs = {0, 4, 7};
        String[] tables = {"favorit_movie", "favorit_tv", "favorit_people"};
        String[] names = {"Movie", "Season", "Person"};
        String[] questions = {"Do you want to remove This Movie from Favourite?", "Do you want to Remove Season from Favourite?",
                "Do you want to remove This Person from Favourite?"};
        for (int i = 0; i < 3; i++) {
            Activity screen = TmdbRule.openFromTab(main, tabs[i], 2);
            assertEquals(R.drawable.unfavourite_icon, icon(screen));
            assertEquals(names[i] + " has been Added to Favourite", tapFab(screen));
            assertEquals(Arrays.asList(row(screen)), rows(tables[i]));
            assertEquals(R.drawable.favourite_icon, icon(screen));

            // A screen opened again must learn from the table that the item is a favourite.
            Activity again = TmdbRule.open(screen.getIntent());
            assertEquals(R.drawable.favourite_icon, icon(again));
            tapFab(again);
            assertEquals(questions[i], answerRemove(DialogInterface.BUTTON_POSITIVE));
            assertEquals(names[i] + " has been Removed from Favourite",
                    ((TextView) again.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
            assertEquals(R.drawable.unfavourite_icon, icon(again));
            assertTrue(rows(tables[i]).isEmpty());
        }
    }

    @Test
    public void cancelKeepsTheFavourite() {
        Activity screen = TmdbRule.openFromTab(main, 0, 1);
        tapFab(screen);
        // The second tap opens the dialog; Cancel leaves the row and the filled icon.
        tapFab(screen);
        answerRemove(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList(row(screen)), rows("favorit_movie"));
        assertEquals(R.drawable.favourite_icon, icon(screen));
    }

    @Test
    public void aPersonOpenedFromACastCardIsAddedAndRemoved() {
        Activity movie = TmdbRule.openFromTab(main, 0, 0);
        TmdbRule.bound((RecyclerView) movie.findViewById(R.id.cast_rv), 0).performClick();
        // Opens the person screen that the cast card tap started.
        Activity person = TmdbRule.open(shadowOf(movie).getNextStartedActivity());
        tapFab(person);
        assertEquals(1, rows("favorit_people").size());
        tapFab(person);
        answerRemove(DialogInterface.BUTTON_POSITIVE);
        assertTrue(rows("favorit_people").isEmpty());
        // A screen opened again shows the empty icon, so the row is gone from the table.
        assertEquals(R.drawable.unfavourite_icon, icon(TmdbRule.open(person.getIntent())));
    }

    View view(int tab, int id) {
        // Reads the fragment that MainActivity keeps in pages for that tab.
        return main.pages[tab].getView().findViewById(id);
    }

    List<String> shown(int tab) {
        return TmdbRule.texts((RecyclerView) view(tab, R.id.comingSoon_grid), R.id.videos_list_title);
    }

    /** Adds the items at three positions of a list tab, through their details screens. */
    List<String> addThree(int fromTab) {
        List<String> added = new ArrayList<>();
        // Adds positions 4, 0 and 7 in that order; each title goes in at index 0, so the list ends
        // newest first.
        for (int position : new int[]{4, 0, 7}) {
            Activity screen = TmdbRule.openFromTab(main, fromTab, position);
            tapFab(screen);
            added.add(0, screen.getIntent().getStringExtra("title"));
        }
        return added;
    }

    @Test
    public void favouriteTabsListNewestFirstAndFilterByTitle() {
        // Each pair is a list tab and its favourites tab: Popular TV with Favourite TV, Popular
        // People with Favourite People.
        int[][] tabs = {{4, 6}, {7, 8}};
        for (int[] pair : tabs) {
            List<String> newestFirst = addThree(pair[0]);
            main.viewPager.setCurrentItem(pair[1]);
            assertEquals(newestFirst, shown(pair[1]));
            assertEquals(View.GONE, view(pair[1], R.id.no_favoutite).getVisibility());

            // Four letters of the second title, in upper case, so the match has to ignore case.
            String part = newestFirst.get(1).substring(1, 5).toUpperCase();
            view(pair[1], R.id.fabtoolbar_fab).performClick();
            ((SearchView) view(pair[1], R.id.search)).setQuery(part, false);
            // Fewer than three titles means the filter has run.
            TmdbRule.waitFor(() -> shown(pair[1]).size() < 3);
            for (String title : shown(pair[1])) {
                assertTrue(title.toUpperCase().contains(part));
            }
            assertTrue(shown(pair[1]).contains(newestFirst.get(1)));

            // The back press must close the page's search and leave MainActivity open.
            main.onBackPressed();
            assertFalse(main.isFinishing());
        }
    }

    @Test
    public void emptyFavouriteTabsShowTheNoFavouritesView() {
        // Nothing has been added in this test, so both favourites tabs show the no-favourites view
        // and an empty grid.
        for (int tab : new int[]{6, 8}) {
            main.viewPager.setCurrentItem(tab);
            assertEquals(View.VISIBLE, view(tab, R.id.no_favoutite).getVisibility());
            assertTrue(shown(tab).isEmpty());
        }
    }
}
