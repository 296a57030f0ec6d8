/*
 * Shows a person's profile from The Movie Database and lets the user mark them as a favourite.
 * onCreate reads the title, id and poster passed in the Intent, binds the views and starts
 * getDetails. When getDetails finishes it fills the text and image views and then starts getCast,
 * so the two requests run one after the other and share parserVideo. Both tasks write their parsed
 * JSON into activity fields on the background thread, and onPostExecute reads them back on the UI
 * thread. Favourites live in the private SQLite database "system", table favorit_people; CheckFav
 * and the floating button keep the button icon in step with whether a row for this title exists.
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
import com.ralvovel.moviesguide.Adapters.KnownForAdapter;
import com.ralvovel.moviesguide.Data_Models.AdManager;
import com.ralvovel.moviesguide.Data_Models.HttpConnectionHandler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsActivityPeoples extends AppCompatActivity {
    /**
     * Several views keep movie-style names but show person data: totalepi_tv shows place of birth,
     * releasedate_tv gender, revenue_tv birthday and runtime_tv death day, as set in
     * getDetails.onPostExecute.
     */
    TextView popularity_tv, releasedate_tv, revenue_tv, runtime_tv, totalepi_tv;
    TextView budget_tv, genres_tv, production_comp, production_countries, ratings_tv, spoken_lang, status, totalvotes_tv;
    String movie_title, movie_id, poster;
    JSONObject jp_obj, obj_trailers, obj_cast;
    JSONArray jar_array;
    /**
     * The four mcast arrays are parallel: index k in each describes the same credit, and
     * KnownForAdapter receives them together.
     */
    String[] known_title, know_type, mcasttitle, mcast_id, mcasttype, mcastimage, know_id;
    /**
     * Written by getDetails.doInBackground and read only in its onPostExecute, which AsyncTask
     * runs after the background work ends.
     */
    String m_title, biography, popularity, placeofbirth, gender, birthday, deathday, backdrop;
    TextView overview, cast;
    RecyclerView cast_rv, trailer_rv;
    ImageView backdrop_image;
    private HttpConnectionHandler parserVideo;
    FloatingActionButton fab;
    /**
     * Holds the "count" value read from the "apprater" preferences in onBackPressed.
     */
    int getcount;
    KnownForAdapter castAdapter;
    ArrayList<String> test;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_people);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The ad is shown only when AdManager hands one back; a null result just skips it.
        InterstitialAd ad = AdManager.getAd();
        if (ad != null) {
            ad.show();
        }

        Intent intent = getIntent();
        // "link" carries the person's TMDB id, which goes into both request URLs and the
        // favourites row; "poster" is stored only in that row.
        movie_title = intent.getStringExtra("title");
        movie_id = intent.getStringExtra("link");
        poster = intent.getStringExtra("poster");


        popularity_tv = (TextView) findViewById(R.id.popularity_tv);
        totalepi_tv = (TextView) findViewById(R.id.totalepi_tv);
        releasedate_tv = (TextView) findViewById(R.id.releasedate_tv);
        revenue_tv = (TextView) findViewById(R.id.revenue_tv);
        runtime_tv = (TextView) findViewById(R.id.runtime_tv);
        overview = (TextView) findViewById(R.id.overview);
        backdrop_image = (ImageView) findViewById(R.id.backdrop_image);
        cast_rv = (RecyclerView) findViewById(R.id.cast_rv);
        // Credits are listed top to bottom.
        LinearLayoutManager layoutCast = new LinearLayoutManager(this);
        layoutCast.setOrientation(LinearLayoutManager.VERTICAL);
        cast_rv.setLayoutManager(layoutCast);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final SQLiteDatabase db_connect = openOrCreateDatabase("system", MODE_PRIVATE, null);
                // The lookup matches on title alone, so any stored row with this title counts as a
                // favourite.
                final Cursor db_cursor = db_connect.rawQuery("select * from favorit_people where title=?", new String[]{String.valueOf(movie_title)});
                if (db_cursor.moveToFirst() == true)
                {

                    AlertDialog.Builder remove_favorit = new AlertDialog.Builder(DetailsActivityPeoples.this);
                    // The dialog cannot be dismissed without a button, and both buttons close
                    // db_connect. That is why the connection stays open here rather than being
                    // closed right after the dialog is shown.
                    remove_favorit.setCancelable(false);
                    remove_favorit.setMessage("Do you want to remove This Person from Favourite?");

                    remove_favorit.setPositiveButton("Remove", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // The arguments bind poster to "link" and movie_id to "id", the same
                            // order and text the insert below writes them ("null" for no poster).
                            // Changing either side alone stops deletes from matching.
                            db_connect.delete("favorit_people","title=? and link=? and id=?",new String[]{movie_title,String.valueOf(poster),movie_id});
                            db_connect.close();
                            Snackbar.make(view, "Person has been Removed from Favourite", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            {
                                fab.setImageDrawable(getResources().getDrawable(R.drawable.unfavourite_icon,getTheme()));
                            }
                            else
                            {
                                fab.setImageDrawable(getResources().getDrawable(R.drawable.unfavourite_icon));
                            }
                        }
                    });
                    remove_favorit.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            db_connect.close();
                            dialog.cancel();
                        }
                    });
                    AlertDialog alertDialog = remove_favorit.create();
                    alertDialog.show();
                }
                else
                {
                    // Values are bound by position, so the table's column order must be title,
                    // poster, id.
                    db_connect.execSQL("insert into favorit_people values(?,?,?); ",
                            new Object[]{String.valueOf(movie_title), String.valueOf(poster), String.valueOf(movie_id)});
                    db_connect.close();
                    Snackbar.make(view, "Person has been Added to Favourite", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        fab.setImageDrawable(getResources().getDrawable(R.drawable.favourite_icon,getTheme()));
                    }
                    else
                    {
                        fab.setImageDrawable(getResources().getDrawable(R.drawable.favourite_icon));
                    }
                }
                // The cursor is no longer needed once moveToFirst has chosen the branch, so it is
                // closed even while the dialog is still open.
                db_cursor.close();

            }
        });

        // The details task must start after parserVideo is assigned, because both tasks call it in
        // the background.
        parserVideo = new HttpConnectionHandler();
        getDetails details = new getDetails();
        details.execute();
        // The toolbar title comes from the Intent, not from the fetched name.
        getSupportActionBar().setTitle(movie_title);


        // Runs after fab is bound, which it needs, and without waiting for the network, since it
        // reads only the local table.
        CheckFav();
    }

    class getCast extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... urlstring) {
            obj_cast = parserVideo.getJsonFromUrl("https://api.themoviedb.org/3/person/" + movie_id + "/combined_credits?language=en-US&api_key=YOUR_API_KEY");
            int k;
            JSONObject json_cast;
            if (obj_cast != null) {

                try {
                    // "cast" is read as a string and parsed again into an array; a missing key
                    // throws and skips all credits.
                    JSONArray array_cast = new JSONArray(obj_cast.getString("cast"));

                    // The parallel arrays are filled only when there is a first credit, a movie
                    // with a "title" or a show without one. An empty list throws, lands in the
                    // catch, and leaves the arrays as they were.
                    String json_cst = array_cast.getJSONObject(0).optString("title");
                    if (json_cst != null) {
                        mcast_id = new String[array_cast.length()];
                        mcasttitle = new String[array_cast.length()];
                        mcasttype = new String[array_cast.length()];
                        mcastimage = new String[array_cast.length()];
                        for (k = 0; k < array_cast.length(); k++) {

                            json_cast = array_cast.getJSONObject(k);

                            mcast_id[k] = json_cast.optString("id");
                            // Credits with "title" use it, and credits without it fall back to
                            // "name".
                            if (array_cast.getJSONObject(k).has("title")) {
                                mcasttitle[k] = json_cast.optString("title");
                            } else {
                                mcasttitle[k] = json_cast.optString("name");
                            }
                            // getString throws when "media_type" or "poster_path" is absent. The
                            // loop then stops, slots from that index on stay null, and the adapter
                            // still receives the already allocated arrays.
                            mcasttype[k] = json_cast.getString("media_type");
                            mcastimage[k] = json_cast.getString("poster_path");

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
        protected void onPostExecute(final String fileurl) {


            // The arrays stay null if the request returned nothing or parsing failed before they
            // were allocated; the list then keeps no adapter.
            if (mcasttitle != null) {
                // The adapter is created on the UI thread once the arrays are complete, because
                // onPostExecute runs only after doInBackground returns.
                castAdapter = new KnownForAdapter(DetailsActivityPeoples.this, mcasttitle, mcast_id, mcasttype, mcastimage);
                cast_rv.setAdapter(castAdapter);
            }

            if (!isFinishing()) {
                this.cancel(true);
            }
            super.onPostExecute(fileurl);
        }


    }

    class getDetails extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... urlstring) {
            jp_obj = parserVideo.getJsonFromUrl("https://api.themoviedb.org/3/person/" + movie_id + "?language=en-US&api_key=YOUR_API_KEY");
            // Without an answer every field stays null, as when its key is missing.
            if (jp_obj == null) {
                return null;
            }
            try {
                // Each getString throws on a missing key, so one absent key skips every later
                // assignment. For example, without "biography", popularity, gender, birthday,
                // death day and profile path all stay null.
                m_title = jp_obj.getString("name");

                biography = jp_obj.getString("biography");
                popularity = jp_obj.getString("popularity");
                // Place of birth is optional; its absence does not abort the rest of the parse.
                if (jp_obj.has("place_of_birth")) {
                    placeofbirth = jp_obj.getString("place_of_birth");
                }


                // A numeric gender comes back as its decimal text, such as 2 becoming "2", which
                // onPostExecute maps to a label.
                gender = jp_obj.getString("gender");
                birthday = jp_obj.getString("birthday");
                // A JSON null death day is returned by getString as the text "null", which
                // onPostExecute shows as "Alive".
                deathday = jp_obj.getString("deathday");
                backdrop = jp_obj.getString("profile_path");


            } catch (JSONException e) {
                e.printStackTrace();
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
        protected void onPostExecute(final String fileurl) {

            popularity_tv.setText(popularity);
            if (placeofbirth == null) {
                totalepi_tv.setText("Not Available");
            } else {
                totalepi_tv.setText(placeofbirth);
            }

            if (gender != null) {
                // Codes 0, 1 and 2 map to labels; any other code leaves the view as the layout set
                // it.
                if (gender.equals("0")) {
                    releasedate_tv.setText("Not Specified");
                } else if (gender.equals("1")) {
                    releasedate_tv.setText("Female");
                } else if (gender.equals("2")) {
                    releasedate_tv.setText("Male");
                }
            }

            if (birthday == null) {
                revenue_tv.setText("Not Available");
            } else {
                revenue_tv.setText(birthday);
            }

            // A null field means the request failed or an earlier key was missing, so the view is
            // left as it is.
            if (deathday != null) {
                if (deathday.equals("null")) {
                    runtime_tv.setText("Alive");
                } else {
                    runtime_tv.setText(deathday);
                }
            }


            if (biography == null) {
                overview.setText("Not Available");
            } else {
                overview.setText(biography);
            }
            // Backdrop Loading

            String img_url = "http://image.tmdb.org/t/p/original/" + backdrop;
            // The profile path is appended to the original-size image base URL, and Picasso loads
            // it into the header image.
            Picasso.with(DetailsActivityPeoples.this).load(img_url).into(backdrop_image);

            // Credits are fetched only after the details are shown, so a slow details request
            // delays the list.
            getCast get = new getCast();
            get.execute();
            if (!isFinishing()) {
                this.cancel(true);
            }
            super.onPostExecute(fileurl);
        }


    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The "apprater" preferences count back presses. At 3, or once "later" is set, the count
        // resets to 0; otherwise it goes up by one. For example, 2 becomes 3, and the next back
        // press resets it to 0.
        SharedPreferences prefs = getSharedPreferences("apprater", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        getcount = prefs.getInt("count", 0);
        boolean later = prefs.getBoolean("later", false);
        if ((getcount == 3 || later))
        {
            editor.putInt("count", 0);
            editor.commit();
        }
        else
        {
            int count = prefs.getInt("count", 0) + 1;
            if (editor != null)
            {
                editor.putInt("count", count);
                editor.commit();
            }
        }

        // super.onBackPressed has already started closing the activity; finish ends it explicitly
        // after the preference write.
        finish();
    }



    //Check Favorit
    public void CheckFav()
    {
        // Uses the same title-only query as the button handler, so the icon and the add or remove
        // decision always agree.
        final SQLiteDatabase db_connect = openOrCreateDatabase("system", MODE_PRIVATE, null);
        final Cursor db_cursor = db_connect.rawQuery("select * from favorit_people where title=?", new String[]{String.valueOf(movie_title)});
        if (db_cursor.moveToFirst() == true)
        {

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                fab.setImageDrawable(getResources().getDrawable(R.drawable.favourite_icon,getTheme()));
            }
            else
            {
                fab.setImageDrawable(getResources().getDrawable(R.drawable.favourite_icon));

            }
            db_connect.close();

        }
        else
        {

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                fab.setImageDrawable(getResources().getDrawable(R.drawable.unfavourite_icon,getTheme()));
            }
            else
            {
                fab.setImageDrawable(getResources().getDrawable(R.drawable.unfavourite_icon));
            }
            db_connect.close();
        }
        // Both branches close the database first; the cursor is closed last, after the icon has
        // been set.
        db_cursor.close();

    }
}
