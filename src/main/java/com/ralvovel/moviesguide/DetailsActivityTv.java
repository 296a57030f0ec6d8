/*
 * Shows the details of one TV series chosen elsewhere in the app. Its title, id and poster arrive
 * through the launching Intent, and three AsyncTasks fetch TMDB JSON in a fixed order: getDetails,
 * then getTrailors, then getCast. Each task starts the next one from its own onPostExecute. Each
 * doInBackground writes activity fields, and the matching onPostExecute reads them on the UI
 * thread to fill views and adapters. The floating action button adds or removes the series in the
 * favorit_tv table of the local "system" SQLite database, CheckFav sets the button icon from that
 * table, and the back key updates an app-rater counter in SharedPreferences.
 */
package com.ralvovel.moviesguide;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.ralvovel.moviesguide.Adapters.CastAdapter;
import com.ralvovel.moviesguide.Adapters.MyAdapter;
import com.ralvovel.moviesguide.Data_Models.AdManager;
import com.ralvovel.moviesguide.Data_Models.HttpConnectionHandler;
import com.squareup.picasso.Picasso;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All results move between background and UI threads through instance fields rather than task
 * return values, so every field starts null and is filled only once its request and parse succeed.
 */
public class DetailsActivityTv extends AppCompatActivity {

    /**
     * Views are bound once in onCreate. Several labels differ from their content: budget_tv shows
     * the season count, releasedate_tv the series type, revenue_tv the first air date and
     * runtime_tv the last air date.
     */
    TextView status, genres_tv, ratings_tv, totalvotes_tv,
            popularity_tv, network_tv, budget_tv, totalepi_tv,
            releasedate_tv, revenue_tv, runtime_tv, cast,
            overview, production_comp, production_countries, spoken_lang;
    /**
     * Values come from the launching Intent. movie_id is read from the "link" extra and spliced
     * into every request URL, and movie_title is the key for every favourites lookup.
     */
    String movie_title, movie_id, movie_poster;
    FloatingActionButton fab;
    private HttpConnectionHandler parserVideo;
    /**
     * Scalar series fields are set by getDetails.doInBackground. Any that come after a failing
     * line in the parse stay null.
     */
    String m_title, m_overview, vote_average, vote_count, popularity,
            m_status, total_seasons, total_episodes, series_type, first_air_date,
            last_air_date, backdrop;
    /**
     * Name lists are built from the response's JSON arrays. Each stays null unless its array
     * parsed, and getDetails.onPostExecute shows "Not Available" for a null list.
     */
    String[] geners_array, array_language, product_comp, product_coun,
            network_array;
    MyAdapter trailerAdapter;
    CastAdapter castAdapter;
    /**
     * jp_obj holds the details response, obj_trailers the videos response and obj_cast the credits
     * response.
     */
    JSONObject obj_trailers, obj_cast, jp_obj;
    RecyclerView trailer_rv, cast_rv;
    /**
     * trailers holds video keys for MyAdapter. The four cast arrays are parallel, so index j
     * describes the same cast member in each.
     */
    String[] trailers, str_cast, str_character, str_id, str_pic;
    ImageView backdrop_image;
    /**
     * Holds a copy of the rater counter read in onBackPressed.
     */
    int getcount;
    JSONArray jar_array;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_tv);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The ad is shown only when AdManager returns one; a null result skips it and nothing here
        // asks again.
        InterstitialAd interstitialAd = AdManager.getAd();
        if (interstitialAd != null)
            interstitialAd.show();


        Intent ri = getIntent();
        movie_title = ri.getStringExtra("title");
        movie_id = ri.getStringExtra("link");
        movie_poster = ri.getStringExtra("poster");


        status = (TextView) findViewById(R.id.status);
        genres_tv = (TextView) findViewById(R.id.genres_tv);
        ratings_tv = (TextView) findViewById(R.id.ratings_tv);
        totalvotes_tv = (TextView) findViewById(R.id.totalvotes_tv);
        popularity_tv = (TextView) findViewById(R.id.popularity_tv);
        network_tv = (TextView) findViewById(R.id.network_tv);
        budget_tv = (TextView) findViewById(R.id.budget_tv);
        totalepi_tv = (TextView) findViewById(R.id.totalepi_tv);
        releasedate_tv = (TextView) findViewById(R.id.releasedate_tv);
        revenue_tv = (TextView) findViewById(R.id.revenue_tv);
        runtime_tv = (TextView) findViewById(R.id.runtime_tv);
        overview = (TextView) findViewById(R.id.overview);
        cast = (TextView) findViewById(R.id.cast);
        production_comp = (TextView) findViewById(R.id.production_comp);
        production_countries = (TextView) findViewById(R.id.production_countries);
        spoken_lang = (TextView) findViewById(R.id.spoken_lang);
        backdrop_image = (ImageView) findViewById(R.id.backdrop_image);
        trailer_rv = (RecyclerView) findViewById(R.id.trailers_rv);
        cast_rv = (RecyclerView) findViewById(R.id.cast_rv);

        //RecyclerView for the trailers and it's layout
        LinearLayoutManager ll = new LinearLayoutManager(this);
        ll.setOrientation(LinearLayoutManager.HORIZONTAL);
        trailer_rv.setLayoutManager(ll);

        //RecyclerView for the cast and it's layout
        LinearLayoutManager llVCast = new LinearLayoutManager(this);
        llVCast.setOrientation(LinearLayoutManager.VERTICAL);
        cast_rv.setLayoutManager(llVCast);

        //FAB implementation
        fab = (FloatingActionButton) findViewById(R.id.fab);
        // Each tap queries the table again by title, so the toggle follows the stored rows rather
        // than the current icon.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The database is opened on each click and closed on each path: right after an
                // insert, or inside whichever dialog button is pressed.
                final SQLiteDatabase db_connect = openOrCreateDatabase("system", MODE_PRIVATE, null);
                Cursor db_cursor = db_connect.rawQuery("select * from favorit_tv where title=?",
                        new String[]{String.valueOf(movie_title)});
                // Any row with this title counts as already favourite, whatever its other columns
                // hold.
                if (db_cursor.moveToFirst()) {

                    AlertDialog.Builder remove_favorit = new AlertDialog.Builder(DetailsActivityTv.this);
                    // A non-cancelable dialog can only end through one of its two buttons, and
                    // both of them close db_connect.
                    remove_favorit.setCancelable(false);
                    remove_favorit.setMessage("Do you want to Remove Season from Favourite?");
                    remove_favorit.setPositiveButton("Remove", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Removal matches all three columns, with the poster in the "link"
                            // column, the same order and text the insert below writes them.
                            db_connect.delete("favorit_tv", "title=? and link=? and id=?", new String[]{movie_title, String.valueOf(movie_poster), movie_id});
                            db_connect.close();
                            Snackbar.make(view, "Season has been Removed from Favourite", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                            // The Theme-taking getDrawable overload exists from Lollipop (API 21);
                            // older versions fall back to the one-argument form. The same split
                            // appears wherever the icon changes.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                fab.setImageDrawable(getResources().getDrawable(R.drawable.unfavourite_icon, getTheme()));
                            else
                                fab.setImageDrawable(getResources().getDrawable(R.drawable.unfavourite_icon));
                        }
                    });
                    remove_favorit.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel only closes the database; the row and the icon stay as they
                            // were.
                            db_connect.close();
                            dialog.cancel();
                        }
                    });
                    AlertDialog alertDialog = remove_favorit.create();
                    alertDialog.show();
                } else {
                    // Columns are filled by position as title, poster, id. String.valueOf turns a
                    // missing extra into the text "null" rather than SQL NULL, matching the
                    // String.valueOf used in the delete.
                    db_connect.execSQL("insert into favorit_tv values(?,?,?); ",
                            new Object[]{String.valueOf(movie_title), String.valueOf(movie_poster), String.valueOf(movie_id)});
                    db_connect.close();
                    Snackbar.make(view, "Season has been Added to Favourite", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        fab.setImageDrawable(getResources().getDrawable(R.drawable.favourite_icon, getTheme()));
                    else
                        fab.setImageDrawable(getResources().getDrawable(R.drawable.favourite_icon));
                }
                // The cursor is closed once moveToFirst has picked the branch, even while the
                // dialog is still open, because nothing reads it later.
                db_cursor.close();
            }
        });

        // One HttpConnectionHandler is shared by all three tasks. They never overlap, because each
        // one starts the next only after it finishes.
        parserVideo = new HttpConnectionHandler();
        getDetails gd = new getDetails();
        gd.execute();

        //title for the activity
        getSupportActionBar().setTitle(movie_title);

        // CheckFav runs at once on the UI thread, independent of the network tasks, so the icon
        // reflects the database before any details arrive.
        CheckFav();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

        SharedPreferences sp_rater = getSharedPreferences("apprater", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp_rater.edit();
        getcount = sp_rater.getInt("count", 0);
        boolean later = sp_rater.getBoolean("later", false);
        // The counter grows by one per back press until it reads 3, and the next press resets it
        // to 0. For example, a stored 2 becomes 3, then 3 becomes 0. While "later" is true, every
        // press writes 0.
        if (getcount == 3 || later) {
            editor.putInt("count", 0);
            editor.commit();
        } else {
            int count = sp_rater.getInt("count", 0) + 1;
            if (editor != null) {
                editor.putInt("count", count);
                editor.commit();
            }
        }
        finish();
    }

    /**
     * Shows favourite_icon if any favorit_tv row has this title and unfavourite_icon otherwise,
     * closing the database on both branches and then the cursor.
     */
    public void CheckFav() {
        final SQLiteDatabase db_connect = openOrCreateDatabase("system", MODE_PRIVATE, null);
        Cursor db_cursor = db_connect.rawQuery("select * from favorit_tv where title=?",
                new String[]{String.valueOf(movie_title)});
        if (db_cursor.moveToFirst()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                fab.setImageDrawable(getResources().getDrawable(R.drawable.favourite_icon, getTheme()));
            else
                fab.setImageDrawable(getResources().getDrawable(R.drawable.favourite_icon));
            db_connect.close();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                fab.setImageDrawable(getResources().getDrawable(R.drawable.unfavourite_icon, getTheme()));
            else
                fab.setImageDrawable(getResources().getDrawable(R.drawable.unfavourite_icon));
            db_connect.close();
        }
        db_cursor.close();
    }

    /**
     * This is the first task in the chain. It returns null, and its results travel only through
     * the activity fields.
     */
    class getDetails extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            //get the details of series we clicked on
            jp_obj = parserVideo.getJsonFromUrl("https://api.themoviedb.org/3/tv/" + movie_id + "?language=en-US&api_key=YOUR_TMDB_API_KEY");

            // A null response skips all parsing, so every list field stays null and shows "Not
            // Available".
            if (jp_obj != null) {
                // All parsing shares one try block, so the first JSONException stops the rest. For
                // example, a missing "languages" key leaves array_language, product_comp,
                // network_array and product_coun null, while the scalars and genres already read
                // are kept.
                try {
                    //retrieve the tv series details
                    m_title = jp_obj.getString("name");
                    m_overview = jp_obj.getString("overview");
                    vote_average = jp_obj.getString("vote_average");
                    vote_count = jp_obj.getString("vote_count");
                    popularity = jp_obj.getString("popularity");
                    m_status = jp_obj.getString("status");
                    total_seasons = jp_obj.getString("number_of_seasons");
                    total_episodes = jp_obj.getString("number_of_episodes");
                    series_type = jp_obj.getString("type");
                    first_air_date = jp_obj.getString("first_air_date");
                    last_air_date = jp_obj.getString("last_air_date");
                    backdrop = jp_obj.getString("backdrop_path");


                    //extract the generes from the json array
                    JSONArray jar_genres = new JSONArray(jp_obj.getString("genres"));
                    // An empty genres array has no element 0, so the check is null and only the
                    // genres stay unset and show as "Not Available".
                    JSONObject c = jar_genres.optJSONObject(0);
                    String json_check = c == null ? null : c.getString("name");
                    if (json_check != null) {
                        geners_array = new String[jar_genres.length()];
                        for (int i = 0; i < jar_genres.length(); i++) {
                            JSONObject c1 = jar_genres.getJSONObject(i);
                            geners_array[i] = c1.getString("name");
                        }
                    }

                    //extract the languages from the json array
                    JSONArray jar_languages = new JSONArray(jp_obj.getString("languages"));
                    // After a successful constructor jar_languages is never null, so this list is
                    // always built, even at length 0. An empty array then displays as empty text
                    // rather than "Not Available".
                    if (jar_languages != null) {
                        array_language = new String[jar_languages.length()];
                        for (int j = 0; j < jar_languages.length(); j++) {
                            array_language[j] = jar_languages.getString(j);
                        }
                    }

                    //extract the production companies from the json array
                    JSONArray jar_comp = new JSONArray(jp_obj.getString("production_companies"));
                    // An empty production_companies array leaves only the companies unset in the
                    // same way.
                    JSONObject compnies = jar_comp.optJSONObject(0);
                    String json_comp = compnies == null ? null : compnies.getString("name");
                    if (json_comp != null) {
                        product_comp = new String[jar_comp.length()];
                        for (int j = 0; j < jar_comp.length(); j++) {
                            JSONObject compnies1 = jar_comp.getJSONObject(j);
                            product_comp[j] = compnies1.getString("name");
                        }
                    }

                    //extract the networks from the json array
                    JSONArray jar_networks = new JSONArray(jp_obj.getString("networks"));
                    // Networks are read only after genres, languages and companies parse, so a
                    // failure above, or no networks, leaves network_array null.
                    String json_network = jar_networks.length() == 0 ? null : jar_networks.getJSONObject(0).getString("name");
                    if (json_network != null) {
                        network_array = new String[jar_networks.length()];
                        for (int i = 0; i < jar_networks.length(); i++) {
                            JSONObject network = jar_networks.getJSONObject(i);
                            network_array[i] = network.getString("name");
                        }
                    }

                    //extract the origin countries
                    JSONArray jar_country = new JSONArray(jp_obj.getString("origin_country"));
                    // Origin countries are plain strings, not objects, so each one is copied
                    // directly. An empty array gives an empty display, as with languages.
                    if (jar_country != null) {
                        product_coun = new String[jar_country.length()];
                        for (int j = 0; j < jar_country.length(); j++) {
                            product_coun[j] = jar_country.getString(j);
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (jp_obj == null) {
            }

            //get the json object we created to hold the trailors info
            if (obj_trailers != null) {
                try {
                    JSONArray jar_trailers = new JSONArray(obj_trailers.getString("results"));
                    JSONObject json_trailors = jar_trailers.getJSONObject(0);
                    String json_tr = json_trailors.getString("key");
                    if (json_tr != null) {
                        trailers = new String[jar_trailers.length()];
                        for (int j = 0; j < jar_trailers.length(); j++) {
                            JSONObject json_trailors1 = jar_trailers.getJSONObject(j);
                            trailers[j] = json_trailors1.getString("key");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            // onPostExecute runs on the UI thread after doInBackground returns, so the fields
            // written there are visible here.
            status.setText(m_status);
            if (geners_array == null)
                genres_tv.setText("Not Available");
            else
                genres_tv.setText(Arrays.toString(geners_array).replaceAll("\\[|\\]", ""));
            // A vote_average of "8.4" is shown as "8.4/10".
            ratings_tv.setText(vote_average + "/10");
            totalvotes_tv.setText(vote_count);
            popularity_tv.setText(popularity);
            budget_tv.setText(total_seasons);
            totalepi_tv.setText(total_episodes);
            releasedate_tv.setText(series_type);
            revenue_tv.setText(first_air_date);
            runtime_tv.setText(last_air_date);

            if (network_array == null)
                network_tv.setText("Not Available");
            else
                network_tv.setText(Arrays.toString(network_array).replaceAll("\\[|\\]", ""));

            if (array_language == null)
                spoken_lang.setText("Not Available");
            else
                spoken_lang.setText(Arrays.toString(array_language).replaceAll("\\[|\\]", ""));

            overview.setText(m_overview);

            if (product_comp == null)
                production_comp.setText("Not Available");
            else
                production_comp.setText(Arrays.toString(product_comp).replaceAll("\\[|\\]", ""));


            if (product_coun == null)
                production_countries.setText("Not Available");
            else
                production_countries.setText(Arrays.toString(product_coun).replaceAll("\\[|\\]", ""));

            // Picasso loads the w780 backdrop asynchronously into backdrop_image, with the
            // backdrop_path value appended as the API returned it.
            String img_url = "http://image.tmdb.org/t/p/w780/" + backdrop;
            Picasso.with(DetailsActivityTv.this).load(img_url).into(backdrop_image);

            // Starting getTrailors only here keeps the videos request strictly after the details
            // request has completed and been displayed.
            getTrailors gt = new getTrailors();
            gt.execute();


            if (!DetailsActivityTv.this.isFinishing()) {
                cancel(true);
            }
            super.onPostExecute(s);
        }
    }

    /**
     * The second task fetches the series' videos and stores each result's "key" in trailers, in
     * response order.
     */
    class getTrailors extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            obj_trailers = parserVideo.getJsonFromUrl("https://api.themoviedb.org/3/tv/" + movie_id + "/videos?api_key=YOUR_TMDB_API_KEY&language=en-US");
            //retrieve the json array under the key results and collect the video keys

            if (obj_trailers != null) {
                try {
                    JSONArray jar_trailers = new JSONArray(obj_trailers.getString("results"));
                    // getJSONObject(0) throws on an empty results array. The exception is then
                    // caught, trailers stays null and no trailer adapter is set.
                    JSONObject json_trailors = jar_trailers.getJSONObject(0);
                    String json_tr = json_trailors.getString("key");
                    if (json_tr != null) {
                        trailers = new String[jar_trailers.length()];
                        for (int j = 0; j < jar_trailers.length(); j++) {
                            JSONObject json_trailors1 = jar_trailers.getJSONObject(j);
                            trailers[j] = json_trailors1.getString("key");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {

            // Without trailers the RecyclerView keeps no adapter. getCast still starts either way.
            if (trailers != null) {
                trailerAdapter = new MyAdapter(DetailsActivityTv.this, trailers);
                trailer_rv.setAdapter(trailerAdapter);
            }

            getCast gc = new getCast();
            gc.execute();

            if (!DetailsActivityTv.this.isFinishing()) {
                cancel(true);
            }

            super.onPostExecute(s);
        }
    }

    /**
     * The last task fetches credits and fills the four parallel cast arrays, one entry per cast
     * member.
     */
    class getCast extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            obj_cast = parserVideo.getJsonFromUrl("https://api.themoviedb.org/3/tv/" + movie_id + "/credits?api_key=YOUR_TMDB_API_KEY");

            if (obj_cast != null) {
                try {
                    JSONArray array_cast = new JSONArray(obj_cast.getString("cast"));
                    // An empty cast array throws here, which leaves all four arrays null, so
                    // onPostExecute sets no adapter.
                    JSONObject json_cst = array_cast.getJSONObject(0);
                    String json_ch = json_cst.getString("character");
                    if (json_ch != null) {
                        str_character = new String[array_cast.length()];
                        str_cast = new String[array_cast.length()];
                        str_id = new String[array_cast.length()];
                        str_pic = new String[array_cast.length()];
                        // All four arrays are sized once from array_cast.length(). If a member
                        // lacks one of the four keys, the JSONException ends the loop: earlier
                        // entries stay filled and the remaining slots stay null.
                        for (int j = 0; j < array_cast.length(); j++) {
                            JSONObject json_cast = array_cast.getJSONObject(j);
                            str_character[j] = json_cast.getString("character");
                            str_cast[j] = json_cast.getString("name");
                            str_id[j] = json_cast.getString("id");
                            str_pic[j] = json_cast.getString("profile_path");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            if (str_cast != null || str_character != null) {
                // CastAdapter receives the arrays in the order character, name, id, profile path,
                // all of the same length.
                castAdapter = new CastAdapter(DetailsActivityTv.this, str_character, str_cast, str_id, str_pic);
                cast_rv.setAdapter(castAdapter);
            }

            if (!DetailsActivityTv.this.isFinishing()) {
                cancel(true);
            }

            super.onPostExecute(s);
        }
    }

}
