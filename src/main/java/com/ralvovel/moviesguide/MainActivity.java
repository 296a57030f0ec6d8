package com.ralvovel.moviesguide;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;

import com.google.android.gms.ads.InterstitialAd;
import com.ralvovel.moviesguide.Data_Models.AdManager;
import com.ralvovel.moviesguide.Fragments.Movies.PopularMovies;
import com.ralvovel.moviesguide.Fragments.Movies.UpComing;
import com.ralvovel.moviesguide.Fragments.Peoples.FavouritePeople;
import com.ralvovel.moviesguide.Fragments.Peoples.PopularPeoples;
import com.ralvovel.moviesguide.Fragments.TvFragments.AiringToday;
import com.ralvovel.moviesguide.Fragments.TvFragments.FavouriteTv;
import com.ralvovel.moviesguide.Fragments.TvFragments.OnTheAir;
import com.ralvovel.moviesguide.Fragments.TvFragments.Popular;
import com.ralvovel.moviesguide.Fragments.TvFragments.TopRatedTv;

import net.skoumal.fragmentback.BackFragment;

/**
 * The launcher: tabs over the nine list fragments. It creates the favourites tables, makes the
 * interstitial ad and asks for a rating once the details screens have counted enough back presses.
 */
public class MainActivity extends AppCompatActivity {
    String[] titles = {"Popular Movies", "Upcoming", "Airing Today", "On The Air", "Popular TV",
            "Top Rated TV", "Favourite TV", "Popular People", "Favourite People"};
    Fragment[] pages = new Fragment[titles.length];
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The details screens insert (title, link, id) by position, so the columns keep this order.
        SQLiteDatabase db_connect = openOrCreateDatabase("system", MODE_PRIVATE, null);
        db_connect.execSQL("create table if not exists favorit_movie(title varchar, link varchar, id varchar)");
        db_connect.execSQL("create table if not exists favorit_tv(title varchar, link varchar, id varchar)");
        db_connect.execSQL("create table if not exists favorit_people(title varchar, link varchar, id varchar)");
        db_connect.close();

        AdManager.setAd(new InterstitialAd(this));

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Every page stays created, so the favourite tabs have a view when they are shown.
        viewPager.setOffscreenPageLimit(titles.length - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0: return new PopularMovies();
                    case 1: return new UpComing();
                    case 2: return new AiringToday();
                    case 3: return new OnTheAir();
                    case 4: return new Popular();
                    case 5: return new TopRatedTv();
                    case 6: return new FavouriteTv();
                    case 7: return new PopularPeoples();
                    default: return new FavouritePeople();
                }
            }

            // Keeps the fragment actually shown, which after a restore is not the one getItem made.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                pages[position] = (Fragment) super.instantiateItem(container, position);
                return pages[position];
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
    }

    @Override
    public void onBackPressed() {
        // The shown page closes its search first; the activity leaves only when the page is done.
        BackFragment page = (BackFragment) pages[viewPager.getCurrentItem()];
        if (page == null || !page.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * The details screens count back presses in "apprater"; at 3, unless "later" was chosen, the
     * user is asked to rate the app.
     */
    @Override
    protected void onResume() {
        super.onResume();
        final SharedPreferences prefs = getSharedPreferences("apprater", MODE_PRIVATE);
        if (prefs.getInt("count", 0) == 3 && !prefs.getBoolean("later", false)) {
            AlertDialog.Builder rate = new AlertDialog.Builder(this);
            rate.setMessage("Enjoying Movies Guide? Please take a moment to rate it.");
            rate.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                }
            });
            rate.setNegativeButton("Later", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    prefs.edit().putBoolean("later", true).commit();
                }
            });
            rate.show();
        }
    }
}
