/*
 * Shows the details of one movie passed in by intent, loading its data over HTTP in three
 * background tasks that run one after another: details, then videos, then credits. Each task fills
 * activity fields on a background thread and reads them in its onPostExecute on the UI thread,
 * which then starts the next task, so every earlier step's fields are settled before a later step
 * begins. A floating button adds or removes the movie in a local SQLite favourites table keyed by
 * title, and CheckFav sets the button's icon from that table when the screen opens. Back presses
 * also advance a counter in shared preferences that wraps after three.
 */
package com.ralvovel.moviesguide;

import android.content.Context;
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

public class DetailsActivity extends AppCompatActivity {
    /**
     * jp_obj holds the parsed details response and obj_trailers the videos response; both are
     * written on background threads.
     */
    JSONObject jp_obj,obj_trailers;
    JSONArray jar_array;
    /**
     * Raw string values from the details response, shown as they are apart from the prefixes and
     * suffixes added in getDetails.onPostExecute.
     */
    String m_title,m_overview,vote_average,vote_count,popularity,m_status,budget,revenue,runtime,release_date,backdrop;
    /**
     * Name lists built from arrays in the responses; a null list means its array was empty or
     * failed to parse, and the screen then shows "Not Available".
     */
    String[] geners_array,array_language,product_comp,product_coun,trailers;
    TextView status,genres_tv,ratings_tv,totalvotes_tv,popularity_tv,budget_tv,releasedate_tv,revenue_tv,runtime_tv,overview,production_countries,spoken_lang,cast,production_comp;
    /**
     * Taken from intent extras: movie_id is spliced into every request path, and movie_title is
     * the key for the favourites lookups.
     */
    String genres,movie_id,movie_title,movie_poster;
    ImageView backdrop_image;
    int getcount;
    RecyclerView trailer_rv,cast_rv;
    MyAdapter trailerAdapter;
    CastAdapter castAdapter;
    FloatingActionButton fab;
    private HttpConnectionHandler parserVideo;
    /**
     * Four parallel arrays from the credits response; index j of each array describes the same
     * cast entry.
     */
    String str_character[],str_cast[],str_id[],str_pic[];
    JSONObject obj_cast;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        // The toolbar must become the support action bar before getSupportActionBar is called near
        // the end of onCreate, or that call would return null.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The interstitial is shown only when AdManager returns one; a null result skips it.
        InterstitialAd ad = AdManager.getAd(); // get instance
        if (ad != null) {
            ad.show(); // show the ad
        }
        // The "link" extra carries the movie id. A missing extra leaves its field null, which
        // string concatenation and String.valueOf turn into the text "null".
        Intent intent = getIntent();
        movie_title = intent.getStringExtra("title");
        movie_id = intent.getStringExtra("link");
        movie_poster=intent.getStringExtra("poster");


        status=(TextView)findViewById(R.id.status);
        genres_tv=(TextView)findViewById(R.id.genres_tv);
        ratings_tv=(TextView)findViewById(R.id.ratings_tv);
        totalvotes_tv=(TextView)findViewById(R.id.totalvotes_tv);
        popularity_tv=(TextView)findViewById(R.id.popularity_tv);
        budget_tv=(TextView)findViewById(R.id.budget_tv);
        releasedate_tv=(TextView)findViewById(R.id.releasedate_tv);
        revenue_tv=(TextView)findViewById(R.id.revenue_tv);
        runtime_tv=(TextView)findViewById(R.id.runtime_tv);
        overview=(TextView)findViewById(R.id.overview);
        cast=(TextView)findViewById(R.id.cast);
        production_comp=(TextView)findViewById(R.id.production_comp);
        production_countries=(TextView)findViewById(R.id.production_countries);
        spoken_lang=(TextView)findViewById(R.id.spoken_lang);
        backdrop_image=(ImageView)findViewById(R.id.backdrop_image);
        trailer_rv=(RecyclerView)findViewById(R.id.trailers_rv);
        cast_rv=(RecyclerView)findViewById(R.id.cast_rv);

        // Each RecyclerView gets its own manager, because a LayoutManager can be attached to only
        // one RecyclerView at a time. Trailers scroll sideways and cast scrolls down.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        trailer_rv.setLayoutManager(layoutManager);

        LinearLayoutManager layoutCast = new LinearLayoutManager(this);
        layoutCast.setOrientation(LinearLayoutManager.VERTICAL);
        cast_rv.setLayoutManager(layoutCast);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // A fresh connection is opened on each click. The add path closes it at once, but
                // the remove path closes it only in a dialog button, because the delete runs later
                // in that button's listener.
                final SQLiteDatabase db_connect = openOrCreateDatabase("system", Context.MODE_PRIVATE, null);
                // The lookup matches on title alone, so two movies with the same title share one
                // favourite state.
                Cursor c = db_connect.rawQuery("select * from favorit_movie where title=?", new String[]{String.valueOf(movie_title)});
                if (c.moveToFirst()) {

                    AlertDialog.Builder remove_favorit = new AlertDialog.Builder(DetailsActivity.this);
                    // Non-cancelable, so only the two buttons can dismiss the dialog, and each of
                    // them closes the database connection.
                    remove_favorit.setCancelable(false);
                    remove_favorit.setMessage("Do you want to remove This Movie from Favourite?");

                    remove_favorit.setPositiveButton("Remove", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The row was stored as (title, poster, id), so the column named link
                            // is matched against movie_poster as the insert wrote it ("null" when
                            // the screen got no poster) and id against movie_id.
                            db_connect.delete("favorit_movie", "title=? and link=? and id=?", new String[]{movie_title, String.valueOf(movie_poster), movie_id});
                            db_connect.close();
                            Snackbar.make(view, "Movie has been Removed from Favourite", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                // Switching to the unfavourite icon keeps the button in step with
                                // the table without querying it again.
                                fab.setImageDrawable(getResources().getDrawable(R.drawable.unfavourite_icon, getTheme()));
                            } else {
                                fab.setImageDrawable(getResources().getDrawable(R.drawable.unfavourite_icon));
                            }
                        }
                    });

                    remove_favorit.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            db_connect.close();
                            dialog.cancel();
                        }
                    });
                    AlertDialog alertDialog = remove_favorit.create();
                    alertDialog.show();

                } else {
                    // The insert relies on favorit_movie already existing with three columns in
                    // the order title, poster, id; String.valueOf stores a null extra as "null".
                    db_connect.execSQL("insert into favorit_movie values(?,?,?); ",
                            new Object[]{String.valueOf(movie_title), String.valueOf(movie_poster), String.valueOf(movie_id)});
                    db_connect.close();
                    Snackbar.make(view, "Movie has been Added to Favourite", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        fab.setImageDrawable(getResources().getDrawable(R.drawable.favourite_icon, getTheme()));
                    } else {
                        fab.setImageDrawable(getResources().getDrawable(R.drawable.favourite_icon));
                    }
                }
                // The cursor is used only for moveToFirst. It can be closed here before a dialog
                // button is pressed, because the delete does not read it.
                c.close();
            }

        });

        // All three tasks share this handler, so it must exist before getDetails starts, since
        // that task's doInBackground uses it immediately.
        parserVideo = new HttpConnectionHandler();
        new getDetails().execute();

        getSupportActionBar().setTitle(movie_title);
        // CheckFav runs after fab has been looked up, because it sets the button's icon.
        CheckFav();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();


        // A counter in the "apprater" preferences counts back presses from this screen, and a
        // separate "later" flag forces a reset.
        SharedPreferences prefs = getSharedPreferences("apprater", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        getcount = prefs.getInt("count", 0);

        Boolean later = prefs.getBoolean("later", false);

        // Example: successive presses store 1, 2 and 3, and the press that finds 3 stores 0 again.
        // While "later" is true, every press stores 0.
        if (getcount == 3 || later ==true ) {
            editor.putInt("count", 0);
            editor.commit();
        } else {
            int count = prefs.getInt("count", 0);
            count = count + 1;
            if (editor != null) {
                editor.putInt("count", count);
                editor.commit();
            }
        }
        // The finish call follows super.onBackPressed, which already ends the activity in the
        // default case, so the preference write above always happens first.
        this.finish();


    }
    /**
     * Sets the button icon to match whether any favourites row has this title. Both branches close
     * the connection, and the cursor is closed after it.
     */
    public void CheckFav()
    {
        SQLiteDatabase db_connect = openOrCreateDatabase("system", Context.MODE_PRIVATE, null);
        Cursor c=db_connect.rawQuery("select * from favorit_movie where title=?", new String[]{String.valueOf(movie_title)});
        if (c.moveToFirst())
        {
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                fab.setImageDrawable(getResources().getDrawable(R.drawable.favourite_icon, getTheme()));
            }
            else {
                fab.setImageDrawable(getResources().getDrawable(R.drawable.favourite_icon));
            }
            db_connect.close();
        }
        else
        {
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                fab.setImageDrawable(getResources().getDrawable(R.drawable.unfavourite_icon, getTheme()));
            }
            else {
                fab.setImageDrawable(getResources().getDrawable(R.drawable.unfavourite_icon));
            }

            db_connect.close();
        }
        c.close();
    }


    /**
     * Loads the movie's details in the background and fills the text views on the UI thread. It
     * then starts getTrailors, which is what chains the three loads together.
     */
    class getDetails extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... arg0) {

            // A null response skips all parsing and leaves the string fields null, so
            // onPostExecute shows text such as "null/10" or "$null".
            jp_obj = parserVideo.getJsonFromUrl("https://api.themoviedb.org/3/movie/" + movie_id + "?language=en-US&api_key=YOUR_TMDB_API_KEY");

            if (jp_obj != null) {
                try {

                    // getString throws on a missing key and jumps to the catch. Fields already
                    // assigned keep their values, while every later field and list stays null.
                    m_title=jp_obj.getString("title");
                    m_overview=jp_obj.getString("overview");
                    vote_average=jp_obj.getString("vote_average");
                    vote_count=jp_obj.getString("vote_count");
                    popularity=jp_obj.getString("popularity");
                    m_status=jp_obj.getString("status");
                    budget=jp_obj.getString("budget");
                    release_date=jp_obj.getString("release_date");
                    revenue=jp_obj.getString("revenue");
                    runtime=jp_obj.getString("runtime");
                    backdrop=jp_obj.getString("backdrop_path");

                    // Every list below reads element 0 before looping. An empty array has none, so
                    // its check is null and that list alone stays null and shows "Not Available".
                    JSONArray jar_genres = new JSONArray(jp_obj.getString("genres"));
                    // optJSONObject returns null instead of throwing when the array is empty,
                    // which is what makes the empty case fall through to "Not Available".
                    JSONObject c = jar_genres.optJSONObject(0);
                    String json_check = c == null ? null : c.getString("name");
                    // org.json's getString throws for a missing key instead of returning null, so
                    // a non-null check means element 0 had a name.
                    if (json_check != null) {
                        geners_array = new String[jar_genres.length()];
                        for (int i = 0; i < jar_genres.length(); i++) {
                            c = jar_genres.getJSONObject(i);
                            geners_array[i] = c.getString("name");

                        }
                    }

                    // The languages, companies and countries below follow the same pattern as
                    // genres: the check is taken from element 0, then all the names are copied in
                    // order.
                    JSONArray jar_languages = new JSONArray(jp_obj.getString("spoken_languages"));
                    JSONObject  language = jar_languages.optJSONObject(0);
                    String json_language = language == null ? null : language.getString("name");
                    if (json_language != null) {
                        array_language = new String[jar_languages.length()];
                        for (int j = 0; j < jar_languages.length(); j++) {
                            language = jar_languages.getJSONObject(j);
                            array_language[j] = language.getString("name");

                        }
                    }

                    JSONArray jar_comp = new JSONArray(jp_obj.getString("production_companies"));
                    JSONObject compnies = jar_comp.optJSONObject(0);
                    String json_comp = compnies == null ? null : compnies.getString("name");
                    if (json_comp != null) {
                        product_comp = new String[jar_comp.length()];
                        for (int j = 0; j < jar_comp.length(); j++) {
                            compnies = jar_comp.getJSONObject(j);
                            product_comp[j] = compnies.getString("name");

                        }
                    }

                    JSONArray jar_country = new JSONArray(jp_obj.getString("production_countries"));
                    JSONObject country = jar_country.optJSONObject(0);
                    String json_country = country == null ? null : country.getString("name");
                    if (json_country != null) {
                        product_coun = new String[jar_country.length()];
                        for (int j = 0; j < jar_country.length(); j++) {
                            country = jar_country.getJSONObject(j);
                            product_coun[j] = country.getString("name");

                        }
                    }




                } catch (JSONException e) {
                    // A parse error is only logged, and onPostExecute still runs with whatever was
                    // set before the failure.
                    e.printStackTrace();
                }
            } else if (jp_obj == null) {
            }

            if (obj_trailers != null) {
                try {
                    JSONArray jar_trailers = new JSONArray(obj_trailers.getString("results"));
                    JSONObject json_trailors = jar_trailers.getJSONObject(0);
                    String json_tr = json_trailors.getString("key");
                    if (json_tr != null) {
                        trailers = new String[jar_trailers.length()];
                        for (int j = 0; j < jar_trailers.length(); j++) {
                            json_trailors = jar_trailers.getJSONObject(j);
                            trailers[j] = json_trailors.getString("key");

                        }
                    }
                }
                catch (JSONException e) {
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
        protected void onPostExecute(String file_url) {

            // Runs on the UI thread after doInBackground, so the fields written there are visible
            // here.
            status.setText(m_status);
            // Arrays.toString wraps the list in brackets, which the regex strips: [Action, Drama]
            // becomes "Action, Drama".
            if (geners_array == null) {
                genres_tv.setText("Not Available");
            } else {
                // Genres get four trailing spaces appended that the other lists do not.
                genres_tv.setText(Arrays.toString(geners_array).replaceAll("\\[|\\]", "")+"    ");
            }
            // Example: a vote_average of "7.5" shows as "7.5/10", and a runtime of "120" below
            // shows as "120 Minutes". Budget and revenue get a "$" prefix with no formatting, so
            // "0" shows as "$0".
            ratings_tv.setText(vote_average+"/10");
            totalvotes_tv.setText(vote_count);
            popularity_tv.setText(popularity);
            budget_tv.setText("$"+budget);
            releasedate_tv.setText(release_date);
            revenue_tv.setText("$"+revenue);
            runtime_tv.setText(runtime+" Minutes");
            if (array_language==null) {
                spoken_lang.setText("Not Available");
            }else{
                spoken_lang.setText(Arrays.toString(array_language).replaceAll("\\[|\\]", ""));
            }

            overview.setText(m_overview);

            if (product_comp==null) {
                production_comp.setText("Not Available");
            }else{
                production_comp.setText(Arrays.toString(product_comp).replaceAll("\\[|\\]", ""));
            }
            if (product_coun==null) {
                production_countries.setText("Not Available");
            }else{
                production_countries.setText(Arrays.toString(product_coun).replaceAll("\\[|\\]", ""));
            }

            // The backdrop path from the response is appended to a fixed base address for the w780
            // image size. Picasso loads the image asynchronously into the view.
            String img_url="http://image.tmdb.org/t/p/w780/"+backdrop;

            Picasso.with(DetailsActivity.this).load(img_url).into(backdrop_image);

            // The trailers task starts only after the details have been shown, so the two loads
            // never overlap.
            new getTrailors().execute();

            if (!isFinishing()) {
                cancel(true);
            }

            super.onPostExecute(file_url);
        }

    }
    /**
     * Fetches the movie's videos and collects each result's "key" into trailers, which MyAdapter
     * then shows.
     */
    class getTrailors extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... arg0) {

            obj_trailers = parserVideo.getJsonFromUrl("https://api.themoviedb.org/3/movie/" + movie_id + "/videos?api_key=YOUR_TMDB_API_KEY&language=en-US");

            if (obj_trailers != null) {
                try {
                    JSONArray jar_trailers = new JSONArray(obj_trailers.getString("results"));
                    // An empty results array makes getJSONObject(0) throw. The exception is
                    // caught, trailers stays null, and no adapter is set.
                    JSONObject json_trailors = jar_trailers.getJSONObject(0);
                    String json_tr = json_trailors.getString("key");
                    if (json_tr != null) {
                        trailers = new String[jar_trailers.length()];
                        for (int j = 0; j < jar_trailers.length(); j++) {
                            json_trailors = jar_trailers.getJSONObject(j);
                            trailers[j] = json_trailors.getString("key");

                        }
                    }
                }
                catch (JSONException e) {
                    // Failures are only logged, and the chain still continues to getCast in
                    // onPostExecute.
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
        protected void onPostExecute(String file_url) {

            // When trailers is null, the trailer list keeps no adapter and shows nothing.
            if (trailers!=null) {
                 trailerAdapter = new MyAdapter(DetailsActivity.this,trailers);
                trailer_rv.setAdapter(trailerAdapter);
            }

            // The credits load starts here, after the trailers step, and it is the last step in
            // the chain.
            new getCast().execute();

            if (!isFinishing()) {
                cancel(true);
            }

            super.onPostExecute(file_url);
        }

    }

    /**
     * Fetches the credits and fills the four parallel cast arrays, which it passes together to
     * CastAdapter.
     */
    class getCast extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... arg0) {

            obj_cast = parserVideo.getJsonFromUrl("https://api.themoviedb.org/3/movie/" + movie_id + "/credits?api_key=YOUR_TMDB_API_KEY");
            if (obj_cast != null) {
                try {


                    JSONArray array_cast = new JSONArray(obj_cast.getString("cast"));
                    // An empty cast array makes getJSONObject(0) throw. The catch leaves all four
                    // arrays null, so no cast adapter is set.
                    JSONObject json_cast=array_cast.getJSONObject(0);
                    String json_cst=json_cast.getString("character");
                    if (json_cst != null) {
                        str_character = new String[array_cast.length()];
                        str_cast = new String[array_cast.length()];
                        str_id = new String[array_cast.length()];
                        str_pic = new String[array_cast.length()];
                        // Any entry missing one of the four keys throws partway through the loop.
                        // The arrays are already allocated by then, so they keep nulls from that
                        // index onward.
                        for (int j = 0; j < array_cast.length(); j++) {
                            json_cast = array_cast.getJSONObject(j);
                            str_character[j] = json_cast.getString("character");
                            str_cast[j] = json_cast.getString("name");
                            str_id[j] = json_cast.getString("id");
                            str_pic[j] = json_cast.getString("profile_path");


                        }
                    }
                }catch (JSONException e) {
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
        protected void onPostExecute(String file_url) {

            // All four arrays are assigned together in doInBackground, so testing two of them
            // tells whether the credits were parsed at all.
            if (str_cast!=null || str_character!=null) {
                 castAdapter = new CastAdapter(DetailsActivity.this,str_character,str_cast,str_id,str_pic);
                cast_rv.setAdapter(castAdapter);
            }

            if (!isFinishing()) {
                cancel(true);
            }

            super.onPostExecute(file_url);
        }

    }


}
