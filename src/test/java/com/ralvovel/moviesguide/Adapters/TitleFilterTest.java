/*
 * Checks the movie grid adapter's title filter. A query keeps only the items whose titles contain
 * it in any case, in their list order, and an empty query brings back the full list in its first
 * order.
 */
package com.ralvovel.moviesguide.Adapters;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.ralvovel.moviesguide.Data_Models.Data_Model_Videos;
import com.ralvovel.moviesguide.TmdbRule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TitleFilterTest {

    @Test
    public void queryKeepsTitlesContainingItInAnyCaseAndEmptyQueryBringsAllBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Data_Model_Videos> movies = new ArrayList<>(Arrays.asList(
                new Data_Model_Videos("Iron Man", "/a.jpg", "1"),
                new Data_Model_Videos("The Glass Orchard", "/b.jpg", "2"),
                new Data_Model_Videos("Manhattan Nocturne", "/c.jpg", "3")));
        final Categories_Items_Adapter_Movie adapter = new Categories_Items_Adapter_Movie(activity, movies, false, false);

        // "MAN" matches "Iron Man" and "Manhattan Nocturne" but not "The Glass Orchard", so two
        // items stay.
        adapter.getFilter().filter("MAN");
        // Filter results arrive after filter returns, so the test waits for the count instead of
        // asserting at once.
        TmdbRule.waitFor(() -> adapter.getItemCount() == 2);
        assertEquals("Iron Man", adapter.getItemIdAtPosition(0).getTitle());
        assertEquals("3", adapter.getItemIdAtPosition(1).getId());

        adapter.getFilter().filter("");
        TmdbRule.waitFor(() -> adapter.getItemCount() == 3);
        // The middle item is back at index 1, so the first order is restored.
        assertEquals("The Glass Orchard", adapter.getItemIdAtPosition(1).getTitle());
    }
}
