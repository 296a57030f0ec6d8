package com.ralvovel.moviesguide;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (mvn -q test -Dtest=Start): opens MainActivity in Robolectric against
 * the TMDB stand-in serving the sample catalogue, and prints the tabs and the first tab's titles.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Rule
    public TmdbRule tmdb = new TmdbRule();

    @Test
    public void start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView grid = (RecyclerView) main.findViewById(R.id.comingSoon_grid);
        TmdbRule.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        System.out.println("Tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("  " + tabs.getTabAt(i).getText());
        }
        System.out.println(tabs.getTabAt(0).getText() + ":");
        for (String title : TmdbRule.texts(grid, R.id.videos_list_title)) {
            System.out.println("  " + title);
        }
    }
}
