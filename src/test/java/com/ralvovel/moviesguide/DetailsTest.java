/*
 * Robolectric tests for the movie, TV and person details screens. Each screen is opened either
 * from a list tab of a set-up MainActivity or directly with an intent that carries "link" (the
 * TMDB id) and "title". Its views are then compared with the JSON that the rule returns for the
 * same TMDB paths. Helpers read a TextView's text, a list's item count and the joined names of a
 * JSON list. Other tests cover empty lists, an unknown id, trailer, cast and known-for taps, and
 * the ad shown on opening.
 */
package com.ralvovel.moviesguide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.ralvovel.moviesguide.Data_Models.AdManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
    /**
     * get(path) returns the JSON for a TMDB path, and the assertions use it as the expected value.
     */
    @Rule
    public TmdbRule tmdb = new TmdbRule();

    MainActivity main;

    @Before
    public void start() {
        // MainActivity creates the favourites tables and puts an ad in AdManager, so both exist
        // before any details screen opens.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Builds the intent a details screen reads; the tests pass "x" as the title where it is not
     * checked.
     */
    static Intent intent(Class<?> screen, String id, String title) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("link", id).putExtra("title", title);
    }

    /**
     * The id must name a TextView in that screen's layout, or the cast or getText fails.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static int count(Activity screen, int id) {
        RecyclerView list = (RecyclerView) screen.findViewById(id);
        // A list whose adapter was never set counts as empty, so a screen that got no data still
        // compares with zero.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The names of a details list, as the screen joins them, or "Not Available". */
    static String names(JSONObject details, String key) throws Exception {
        // getJSONArray throws when the key is absent, so every key passed must be in the JSON.
        JSONArray array = details.getJSONArray(key);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Object items such as genres or companies give their "name"; plain string items, as
            // in origin_country, are taken as they are.
            names.add(item == null ? array.getString(i) : item.getString("name"));
        }
        // Genres [{"name":"Drama"},{"name":"Crime"}] give "Drama, Crime", and an empty list gives
        // "Not Available", as the screens show it.
        return names.isEmpty() ? "Not Available" : String.join(", ", names);
    }

    @Test
    public void movieScreenShowsTheMovieItsTrailersAndItsCast() throws Exception {
        // Checks the first card of the Popular Movies tab and one further down.
        for (int position : new int[]{0, 7}) {
            Activity screen = TmdbRule.openFromTab(main, 0, position);
            String id = screen.getIntent().getStringExtra("link");
            JSONObject m = tmdb.get("/3/movie/" + id);
            // The action bar title comes from the intent's "title" extra, not from the JSON.
            assertEquals(screen.getIntent().getStringExtra("title"), ((AppCompatActivity) screen).getSupportActionBar().getTitle());
            assertEquals(m.getString("status"), text(screen, R.id.status));
            // The movie screen ends its genres text with four spaces; the TV check below has none.
            assertEquals(names(m, "genres") + "    ", text(screen, R.id.genres_tv));
            // The fixed text around each value is part of the check: "/10", a leading "$" and "
            // Minutes".
            assertEquals(m.getString("vote_average") + "/10", text(screen, R.id.ratings_tv));
            assertEquals(m.getString("vote_count"), text(screen, R.id.totalvotes_tv));
            assertEquals(m.getString("popularity"), text(screen, R.id.popularity_tv));
            assertEquals("$" + m.getString("budget"), text(screen, R.id.budget_tv));
            assertEquals(m.getString("release_date"), text(screen, R.id.releasedate_tv));
            assertEquals("$" + m.getString("revenue"), text(screen, R.id.revenue_tv));
            assertEquals(m.getString("runtime") + " Minutes", text(screen, R.id.runtime_tv));
            assertEquals(names(m, "spoken_languages"), text(screen, R.id.spoken_lang));
            assertEquals(names(m, "production_companies"), text(screen, R.id.production_comp));
            assertEquals(names(m, "production_countries"), text(screen, R.id.production_countries));
            assertEquals(m.getString("overview"), text(screen, R.id.overview));
            // One trailer card for each result in the videos response.
            assertEquals(tmdb.get("/3/movie/" + id + "/videos").getJSONArray("results").length(), count(screen, R.id.trailers_rv));
            JSONArray cast = tmdb.get("/3/movie/" + id + "/credits").getJSONArray("cast");
            // The first cast card shows the first cast entry, so the credits keep their order.
            assertEquals(cast.getJSONObject(0).getString("name"),
                    TmdbRule.texts((RecyclerView) screen.findViewById(R.id.cast_rv), R.id.cast).get(0));
            assertEquals(cast.length(), count(screen, R.id.cast_rv));
        }
    }

    @Test
    public void tvScreenShowsTheShowItsTrailersAndItsCast() throws Exception {
        // Tab 4 is Popular TV; positions 0 and 11 check the first card and one further down.
        for (int position : new int[]{0, 11}) {
            Activity screen = TmdbRule.openFromTab(main, 4, position);
            String id = screen.getIntent().getStringExtra("link");
            JSONObject s = tmdb.get("/3/tv/" + id);
            assertEquals(screen.getIntent().getStringExtra("title"), ((AppCompatActivity) screen).getSupportActionBar().getTitle());
            assertEquals(s.getString("status"), text(screen, R.id.status));
            assertEquals(names(s, "genres"), text(screen, R.id.genres_tv));
            assertEquals(s.getString("vote_average") + "/10", text(screen, R.id.ratings_tv));
            assertEquals(s.getString("vote_count"), text(screen, R.id.totalvotes_tv));
            assertEquals(s.getString("popularity"), text(screen, R.id.popularity_tv));
            assertEquals(names(s, "networks"), text(screen, R.id.network_tv));
            // The TV screen reuses the movie ids: budget_tv holds the seasons, releasedate_tv the
            // type, revenue_tv the first air date and runtime_tv the last air date.
            assertEquals(s.getString("number_of_seasons"), text(screen, R.id.budget_tv));
            assertEquals(s.getString("number_of_episodes"), text(screen, R.id.totalepi_tv));
            assertEquals(s.getString("type"), text(screen, R.id.releasedate_tv));
            assertEquals(s.getString("first_air_date"), text(screen, R.id.revenue_tv));
            assertEquals(s.getString("last_air_date"), text(screen, R.id.runtime_tv));
            assertEquals(names(s, "languages"), text(screen, R.id.spoken_lang));
            assertEquals(names(s, "production_companies"), text(screen, R.id.production_comp));
            // Countries of origin are shown in the production countries view.
            assertEquals(names(s, "origin_country"), text(screen, R.id.production_countries));
            assertEquals(s.getString("overview"), text(screen, R.id.overview));
            assertEquals(tmdb.get("/3/tv/" + id + "/videos").getJSONArray("results").length(), count(screen, R.id.trailers_rv));
            assertEquals(tmdb.get("/3/tv/" + id + "/credits").getJSONArray("cast").length(), count(screen, R.id.cast_rv));
        }
    }

    @Test
    public void personScreenShowsThePersonAndWhatTheyAreKnownFor() throws Exception {
        for (int position : new int[]{5, 9}) {
            // Tab 7 is Popular People.
            Activity screen = TmdbRule.openFromTab(main, 7, position);
            String id = screen.getIntent().getStringExtra("link");
            JSONObject p = tmdb.get("/3/person/" + id);
            assertEquals(p.getString("popularity"), text(screen, R.id.popularity_tv));
            // The person screen uses totalepi_tv for the birthplace, revenue_tv for the birthday
            // and runtime_tv for the death day, which reads "Alive" when deathday is null.
            assertEquals(p.optString("place_of_birth", "Not Available"), text(screen, R.id.totalepi_tv));
            assertEquals(p.getString("birthday"), text(screen, R.id.revenue_tv));
            assertEquals(p.isNull("deathday") ? "Alive" : p.getString("deathday"), text(screen, R.id.runtime_tv));
            assertEquals(p.getString("biography"), text(screen, R.id.overview));
            JSONArray known = tmdb.get("/3/person/" + id + "/combined_credits").getJSONArray("cast");
            assertEquals(known.length(), count(screen, R.id.cast_rv));
            // A known-for card shows a movie's "title", or a show's "name" when there is no title.
            assertEquals(known.getJSONObject(0).optString("title", known.getJSONObject(0).optString("name")),
                    TmdbRule.texts((RecyclerView) screen.findViewById(R.id.cast_rv), R.id.character).get(0));
        }
    }

    @Test
    public void genderReadsMaleFemaleNotSpecifiedAndAMissingBirthplaceNotAvailable() {
        String[] expected = {"Male", "Female", "Not Specified"};
        for (int i = 0; i < 3; i++) {
            // Ids 3001 to 3003 must read Male, Female and Not Specified in releasedate_tv, which
            // the person screen uses for gender.
            assertEquals(expected[i], text(TmdbRule.open(intent(DetailsActivityPeoples.class, String.valueOf(3001 + i), "x")), R.id.releasedate_tv));
        }
        // Person 3007 has no birthplace, so totalepi_tv reads "Not Available".
        assertEquals("Not Available", text(TmdbRule.open(intent(DetailsActivityPeoples.class, "3007", "x")), R.id.totalepi_tv));
    }

    @Test
    public void anEmptyListShowsNotAvailableAndTheListsAfterItStillShow() throws Exception {
        Activity movie = TmdbRule.open(intent(DetailsActivity.class, "1006", "Saltwater Kings"));
        JSONObject m = tmdb.get("/3/movie/1006");
        // Movie 1006 has an empty genres list, and the lists read after it must still be filled
        // from the JSON.
        assertEquals(0, m.getJSONArray("genres").length());
        assertEquals(names(m, "spoken_languages"), text(movie, R.id.spoken_lang));
        assertEquals(names(m, "production_companies"), text(movie, R.id.production_comp));
        assertEquals("Not Available", text(movie, R.id.production_countries));
        // With no trailers the trailers list counts zero.
        assertEquals(0, count(movie, R.id.trailers_rv));
        Activity show = TmdbRule.open(intent(DetailsActivityTv.class, "2008", "Foxglove"));
        JSONObject s = tmdb.get("/3/tv/2008");
        assertEquals(0, s.getJSONArray("genres").length());
        assertEquals(names(s, "production_companies"), text(show, R.id.production_comp));
        // TV show 2008 also has no genres, and its network view reads "Not Available".
        assertEquals("Not Available", text(show, R.id.network_tv));
    }

    @Test
    public void aPersonKnownOnlyForShowsListsThemAndAnUnknownPersonOpensEmpty() throws Exception {
        JSONArray known = tmdb.get("/3/person/3025/combined_credits").getJSONArray("cast");
        // The first known-for entry of person 3025 is a show, so its card has to fall back to
        // "name".
        assertEquals("tv", known.getJSONObject(0).getString("media_type"));
        Activity screen = TmdbRule.open(intent(DetailsActivityPeoples.class, "3025", "Henrike Okafor"));
        assertEquals(known.length(), count(screen, R.id.cast_rv));
        assertEquals(known.getJSONObject(0).getString("name"),
                TmdbRule.texts((RecyclerView) screen.findViewById(R.id.cast_rv), R.id.character).get(0));
        assertEquals(tmdb.get("/3/person/3025").getString("biography"), text(screen, R.id.overview));

        // An id with no data still opens, with "Not Available" as the biography and an empty
        // known-for list.
        Activity unknown = TmdbRule.open(intent(DetailsActivityPeoples.class, "999999", "Nobody"));
        assertEquals("Not Available", text(unknown, R.id.overview));
        assertEquals(0, count(unknown, R.id.cast_rv));
    }

    @Test
    public void trailerTapOpensTheVideoOnYoutube() throws Exception {
        Activity screen = TmdbRule.open(intent(DetailsActivityTv.class, "2002", "The Quiet Precinct"));
        // Taps the second trailer card, so the URL must use that result's key and not the first
        // one's.
        TmdbRule.bound((RecyclerView) screen.findViewById(R.id.trailers_rv), 1).performClick();
        Intent video = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        String key = tmdb.get("/3/tv/2002/videos").getJSONArray("results").getJSONObject(1).getString("key");
        assertEquals("https://www.youtube.com/watch?v=" + key, video.getDataString());
    }

    @Test
    public void castAndKnownForTapsOpenThePersonTheMovieOrTheShow() throws Exception {
        Activity movie = TmdbRule.open(intent(DetailsActivity.class, "1003", "The Ferrymans Debt"));
        // Taps the third cast card; its intent must open the person screen with that cast member's
        // id and name.
        TmdbRule.bound((RecyclerView) movie.findViewById(R.id.cast_rv), 2).performClick();
        Intent person = shadowOf(movie).getNextStartedActivity();
        JSONObject cast = tmdb.get("/3/movie/1003/credits").getJSONArray("cast").getJSONObject(2);
        assertEquals(DetailsActivityPeoples.class.getName(), person.getComponent().getClassName());
        assertEquals(cast.getString("id"), person.getStringExtra("link"));
        assertEquals(cast.getString("name"), person.getStringExtra("title"));

        // Opens the person screen from the captured intent so its known-for taps can be checked.
        Activity screen = TmdbRule.open(person);
        JSONArray known = tmdb.get("/3/person/" + cast.getString("id") + "/combined_credits").getJSONArray("cast");
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.cast_rv);
        // Taps the first and last known-for cards, and each must open the movie or TV screen that
        // matches its media_type.
        for (int i : new int[]{0, known.length() - 1}) {
            TmdbRule.bound(list, i).performClick();
            Intent opened = shadowOf(screen).getNextStartedActivity();
            boolean isMovie = known.getJSONObject(i).getString("media_type").equals("movie");
            assertEquals((isMovie ? DetailsActivity.class : DetailsActivityTv.class).getName(), opened.getComponent().getClassName());
            assertEquals(known.getJSONObject(i).getString("id"), opened.getStringExtra("link"));
        }
        // The last entry is a show, so the TV branch is covered for certain.
        assertEquals("tv", known.getJSONObject(known.length() - 1).getString("media_type"));
    }

    @Test
    public void eachScreenShowsTheAdOnOpening() {
        // A one-element array lets the anonymous subclass change the count.
        final int[] shown = {0};
        // Replaces the ad MainActivity set, so show calls can be counted.
        AdManager.setAd(new InterstitialAd(main) {
            @Override
            public void show() {
                shown[0]++;
            }
        });
        TmdbRule.open(intent(DetailsActivity.class, "1001", "The Glass Orchard"));
        TmdbRule.open(intent(DetailsActivityTv.class, "2001", "Harborlight"));
        TmdbRule.open(intent(DetailsActivityPeoples.class, "3001", "Odalys Brenner"));
        // Three screens opened, three show calls.
        assertEquals(3, shown[0]);
    }
}
