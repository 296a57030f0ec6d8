/*
 * Loads the TV shows airing today from the TMDB API, page by page, into a two-column grid, and
 * offers a search toolbar over the same grid. onCreateView wires the toolbar, search box, layout
 * manager and scroll listener, then starts getVideosPlaylist, which fills tv_data with page 1 and
 * attaches an adapter through updateList. Scrolling to the end runs OnScrollList, which fetches
 * page nextPageToken+1 and appends it to tv_data. Submitting a search runs getSearch, which
 * attaches an adapter over searchVideos; the back button then puts the tv_data adapter back.
 * Network and JSON work happen in each task's doInBackground, and list and view changes in its
 * main-thread callbacks.
 */
package com.ralvovel.moviesguide.Fragments.TvFragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SearchView;

import com.github.fafaldo.fabtoolbar.widget.FABToolbarLayout;
import com.ralvovel.moviesguide.Adapters.Categories_Items_Adapter_Tv;
import com.ralvovel.moviesguide.Data_Models.Data_Model_Videos;
import com.ralvovel.moviesguide.Data_Models.HttpConnectionHandler;
import com.ralvovel.moviesguide.Data_Models.Internet_connection_Check;
import com.ralvovel.moviesguide.R;

import java.util.ArrayList;
import java.util.List;

import net.skoumal.fragmentback.BackFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AiringToday extends Fragment implements BackFragment {

    /**
     * Toolbar that the fab expands into the search bar; onBackPressed hides it again.
     */
    private FABToolbarLayout layout;
    private View fab;

    /**
     * Fetches a URL and returns the parsed JSON; every caller here treats a null result as no
     * response.
     */
    private HttpConnectionHandler parserTv;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    /**
     * main_progress covers the first-page load, search_Progress a search and more a next-page
     * load.
     */
    LinearLayout main_progress, search_Progress, more;
    RecyclerView tv_list;
    LinearLayoutManager layoutManager;
    GridLayoutManager gridlayoutManager;

    /**
     * Backs the main grid: the first page replaces its contents, and each later page is appended
     * to it.
     */
    ArrayList<Data_Model_Videos> tv_data = new ArrayList<Data_Model_Videos>();
    /**
     * Holds the results of the latest search only; each finished search replaces its contents.
     */
    ArrayList<Data_Model_Videos> searchVideos = new ArrayList<Data_Model_Videos>();
    /**
     * Filled by OnScrollList on the worker thread and emptied once its rows are appended to
     * tv_data.
     */
    ArrayList<Data_Model_Videos> toclear = new ArrayList<>();

    Categories_Items_Adapter_Tv adapter, favourit_adapter;
    LinearLayout no_internet;
    Data_Model_Videos video, svideo;
    List<Data_Model_Videos> fav = new ArrayList<>();
    boolean checkfav;

    JSONArray jar_array;

    String Toolsbar_Title;
    private int totalCount;
    List title;
    List vid;

    List<String> next_title;
    List<String> next_vid;
    /**
     * Number of the last page loaded, kept as the string from the response's "page" field; while
     * it is null no further page is requested.
     */
    String nextPageToken;
    String url = "https://api.themoviedb.org/3/tv/airing_today?page=1&language=en-US&api_key=YOUR_TMDB_API_KEY";
    JSONObject jp_obj;

    Internet_connection_Check checkingconnection_obj;

    String search_url;

    /**
     * isSearchVisible is true while the toolbar is open, isSearching from a search submit until
     * back restores the list, isLoadingPage while a next-page fetch runs, and onStartOrientation
     * in landscape.
     */
    boolean reveal_st = false;
    boolean isSearchVisible;
    boolean onStartOrientation;
    boolean orientation;
    boolean isSearching;
    boolean isLoadingPage;

    boolean visibleFragment;
    String link[];
    String slink[];

    /**
     * The connection checker and JSON fetcher are made once per fragment instance, so they outlive
     * any recreation of its view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkingconnection_obj = new Internet_connection_Check(getContext());
        parserTv = new HttpConnectionHandler();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.videos_activity, container, false);
        main_progress = (LinearLayout) rootView.findViewById(R.id.main_Progress);
        search_Progress = (LinearLayout) rootView.findViewById(R.id.search_Progress);
        more = (LinearLayout) rootView.findViewById(R.id.more_layout);
        layout = (FABToolbarLayout) rootView.findViewById(R.id.fabtoolbar);

        fab = rootView.findViewById(R.id.fabtoolbar_fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layout.show();
                isSearchVisible = true;
            }
        });

        SearchView searchView = (SearchView) rootView.findViewById(R.id.search);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Percent-escapes the query so spaces or '&' can't break the URL; for example "the
                // office" becomes "the%20office".
                String text = Uri.encode(query);
                // getSearch replaces searchVideos once its results are in, so the results shown
                // meanwhile stay as they are.
                svideo = null;

                search_url = "https://api.themoviedb.org/3/search/tv?include_adult=false&page=1&query=" + text + "&language=en-US&api_key=YOUR_TMDB_API_KEY";
                getSearch getSearch = new getSearch();
                getSearch.execute();
                // Marks that a search list is shown, so the next back press brings tv_data back.
                isSearching = true;

                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        tv_list = (RecyclerView) rootView.findViewById(R.id.comingSoon_grid);

        // Both orientations get the same vertical two-column grid; only onStartOrientation
        // differs, and it is later passed to the adapter.
        final Configuration newConfig = getResources().getConfiguration();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            onStartOrientation = true;
            gridlayoutManager = new GridLayoutManager(getActivity(), 2);
            gridlayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            tv_list.setLayoutManager(gridlayoutManager);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            onStartOrientation = false;
            gridlayoutManager = new GridLayoutManager(getActivity(), 2);
            gridlayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            tv_list.setLayoutManager(gridlayoutManager);
        }

        // The first-page load and the paging listener are set up together, so paging only starts
        // from a loaded first page.
        if (url != null) {
            getVideosPlaylist videosplaylist = new getVideosPlaylist();
            videosplaylist.execute();
            tv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // The fab is hidden while the grid moves and shown again once scrolling stops.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE)
                        fab.setVisibility(View.VISIBLE);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (dy != 0)
                        fab.setVisibility(View.GONE);
                    // The portrait check runs while onStartOrientation is false, the landscape one
                    // otherwise.
                    if (onStartOrientation == false) {

                        int visibleItemCount = gridlayoutManager.getChildCount();
                        int totalItemCount = gridlayoutManager.getItemCount();
                        int pastVisibleItems = gridlayoutManager.findFirstVisibleItemPosition();

                        // Fires when the last item is in view and no page is loading. For example,
                        // first visible 14 plus 6 visible is at least 20 total, so page
                        // nextPageToken+1 is fetched.
                        if (!isLoadingPage && (pastVisibleItems + visibleItemCount) >= totalItemCount) {
                            OnScrollList onscroll = new OnScrollList();
                            onscroll.execute();
                        }
                    } else {
                            if (onStartOrientation == true) {

                                int gridvisibleItemCount = gridlayoutManager.getChildCount();
                                int gridtotalItemCount = gridlayoutManager.getItemCount();
                                int gridpastVisibleItems = gridlayoutManager.findFirstVisibleItemPosition();

                                // Same end-of-list test as the portrait branch, on the same layout
                                // manager.
                                if (!isLoadingPage && (gridpastVisibleItems + gridvisibleItemCount) >= gridtotalItemCount) {
                                    OnScrollList onscroll = new OnScrollList();
                                    onscroll.execute();
                                }
                            }
                    }

                }
            });
        }
        return rootView;
    }

    @Override
    public boolean onBackPressed() {
        // Back first closes an open toolbar, then leaves search mode by reattaching the tv_data
        // list; returning false lets the host handle back as usual.
        if (isSearchVisible) {
            layout.hide();
            isSearchVisible = false;
            return true;
        } else if (isSearching) {
            updateList(getActivity(), tv_data, false, true);
            layout.hide();
            isSearching = isSearchVisible = false;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getBackPriority() {
        // Priority 0 is the value passed to the back-handling library alongside onBackPressed.
        return 0;
    }

    /**
     * Loads the first page on the worker thread. Its shows go into tv_data, and the adapter is
     * attached, only afterwards, in onPostExecute.
     */
    class getVideosPlaylist extends AsyncTask<String, String, String> {
        // The first page is collected here and replaces tv_data on the main thread.
        ArrayList<Data_Model_Videos> firstPage = new ArrayList<>();

        @Override
        protected String doInBackground(String... params) {
            // Runs on the worker thread; parsed shows go into firstPage, never into tv_data
            // directly.
            jp_obj = parserTv.getJsonFromUrl(url);

            if (jp_obj != null) {
                try {
                    if (jp_obj.has("page")) {
                        try {
                            // The page number is kept as a string; OnScrollList parses it and adds
                            // one.
                            nextPageToken = jp_obj.getString("page");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    jar_array = new JSONArray(jp_obj.getString("results"));

                    if (jp_obj != null) {
                        // Reading the first result's name throws JSONException when the array is
                        // empty, which skips the loop and leaves firstPage empty.
                        String json_check = jar_array.getJSONObject(0).getString("name");
                        if (json_check != null) {

                            title = new ArrayList<String>(jar_array.length());
                            vid = new ArrayList<String>(jar_array.length());

                            for (int j = 0; j < jar_array.length(); j++) {

                                JSONObject c = jar_array.getJSONObject(j);
                                String s = c.getString("name");
                                String id = c.getString("id");

                                // Apostrophes are dropped from names; for example "Bob's Show"
                                // becomes "Bobs Show".
                                String st = new String(s.replaceAll("'", ""));

                                String link = c.getString("poster_path");
                                // The model takes the title, the poster path and the id, in that
                                // order.
                                video = new Data_Model_Videos(st, link, id);
                                firstPage.add(video);
                            }

                        }

                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                }

            } else if (jp_obj == null) {

                // doInBackground is not on the UI thread, so the dialog is posted to it. It is
                // skipped once the fragment is detached or the activity is finishing.
                final Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            internet_dialog();
                        }
                    }
                });
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            // The full-screen progress shows only while visibleFragment is false.
            if (visibleFragment == false) {
                main_progress.bringToFront();
                main_progress.setVisibility(View.VISIBLE);
            }
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            if (tv_data != null) {
                // The first page takes the place of what tv_data held, so a retry or a new view
                // doesn't add it twice.
                tv_data.clear();
                tv_data.addAll(firstPage);
                main_progress.setVisibility(View.GONE);

                // The landscape flag is handed to the adapter so it can lay out items for the
                // current orientation.
                if (onStartOrientation) {
                    updateList(getActivity(), tv_data, false, true);
                } else
                    updateList(getActivity(), tv_data, false, false);

                cancel(true);

            } else {
                no_internet.setVisibility(View.VISIBLE);
            }

            super.onPostExecute(s);
        }
    }

    /**
     * Fetches the page after nextPageToken on the worker thread and, on the main thread, appends
     * its shows to tv_data and refreshes the grid.
     */
    class OnScrollList extends AsyncTask<String, String, String> {

        int nextPage;

        @Override
        protected String doInBackground(String... params) {

            if (nextPageToken != null) {

                // For example, nextPageToken "3" gives nextPage 4; the token must hold an integer
                // for this parse to succeed.
                int currentPage = Integer.parseInt(nextPageToken);
                nextPage = currentPage + 1;

                // Same endpoint as url, with only the page number changed.
                JSONObject next = parserTv.getJsonFromUrl("https://api.themoviedb.org/3/tv/airing_today?page=" + nextPage + "&language=en-US&api_key=YOUR_TMDB_API_KEY");
                // no response (e.g. offline): nothing to add
                if (next == null) {
                    return null;
                }
                try {
                    JSONArray array = new JSONArray(next.getString("results"));

                    if (next != null) {
                        String json_check = array.getJSONObject(0).getString("name");
                        if (json_check != null) {

                            next_title = new ArrayList<String>(array.length());
                            next_vid = new ArrayList<String>(array.length());

                            for (int j = 0; j < array.length(); j++) {

                                JSONObject c = array.getJSONObject(j);

                                String s = c.getString("name");
                                String id = c.getString("id");
                                String st = new String(s.replaceAll("'", ""));

                                next_title.add(st);
                                String nextLink = c.getString("poster_path");
                                next_vid.add(nextLink);
                                video = new Data_Model_Videos(st, nextLink, id);
                                toclear.add(video);
                            }

                        }
                    }

                    // The token moves to the page this response reports, so the next scroll asks
                    // for the one after; without a "page" field it becomes null and paging stops.
                    if (next.has("page")) {
                        nextPageToken = (next.getString("page"));

                    } else if (!next.has("page"))
                        nextPageToken = null;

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
            // onPreExecute runs on the main thread before the fetch starts, so isLoadingPage is
            // already set when further scroll events arrive and no second page load is started.
            more.setVisibility(View.VISIBLE);
            isLoadingPage = true;
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            more.setVisibility(View.GONE);
            isLoadingPage = false;
            // adapter is the one last built by updateList or updateSearchList; notifying it
            // redraws the grid after the rows are appended.
            tv_data.addAll(toclear);
            adapter.notifyDataSetChanged();
            // Emptying toclear keeps the next page from appending these rows again.
            toclear.clear();
            cancel(true);
            super.onPostExecute(s);
        }
    }

    /**
     * The dialog is not cancelable, so the user must either retry or close the activity. Retry
     * runs the first-page load again, which refills tv_data.
     */
    public void internet_dialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.inter_dialog);
        dialog.setCancelable(false);

        Button btn_tryagain = (Button) dialog.findViewById(R.id.tryagain);
        Button btn_exit = (Button) dialog.findViewById(R.id.exit);

        btn_tryagain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getVideosPlaylist videosPlaylist = new getVideosPlaylist();
                videosPlaylist.execute();
            }
        });
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit ends the hosting activity.
                getActivity().finish();

            }
        });
        dialog.show();
    }

    /**
     * Builds a fresh adapter over v on every call and attaches it; the adapter field always points
     * at the newest one, which OnScrollList later notifies.
     */
    public void updateList(Activity context, ArrayList<Data_Model_Videos> v, boolean search, boolean orientation) {
        adapter = new Categories_Items_Adapter_Tv(context, v, search, orientation);
        tv_list.setAdapter(adapter);
    }

    /**
     * Same as updateList, used to show search results.
     */
    public void updateSearchList(Activity context, ArrayList<Data_Model_Videos> v, boolean search, boolean orientation) {
        adapter = new Categories_Items_Adapter_Tv(context, v, search, orientation);
        tv_list.setAdapter(adapter);
    }

    /**
     * Runs the search in search_url and, once its matches are in, puts them in searchVideos in
     * place of the earlier ones.
     */
    class getSearch extends AsyncTask<String, String, String> {

        /**
         * search_obj and search_array are the raw response and its "results" array; found collects
         * the parsed shows.
         */
        JSONObject search_obj;
        JSONArray search_array;
        // The results are collected here and moved into searchVideos on the main thread.
        ArrayList<Data_Model_Videos> found = new ArrayList<>();

        @Override
        protected String doInBackground(String... search_string) {

            // search_url is set by onQueryTextSubmit just before this task is executed.
            search_obj = parserTv.getJsonFromUrl(search_url);

            if (search_obj != null) {
                try {
                    search_array = new JSONArray(search_obj.getString("results"));

                    // Search results are parsed only when the search answered. An empty result
                    // array throws and adds nothing.
                    if (search_obj != null) {
                        String json_check = search_array.getJSONObject(0).getString("name");
                        if (json_check != null) {
                            title = new ArrayList<String>(search_array.length());
                            vid = new ArrayList<String>(search_array.length());

                            slink = new String[search_array.length()];

                            for (int j = 0; j < search_array.length(); j++) {

                                JSONObject c = search_array.getJSONObject(j);

                                String s = c.getString("name");
                                String id = c.getString("id");

                                String st = new String(s.replaceAll("'", ""));

                                String link = c.getString("poster_path");
                                // svideo ends up holding the last result parsed.
                                svideo = new Data_Model_Videos(st, link, id);
                                found.add(svideo);
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (jp_obj == null) {
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            // The search progress shows only while visibleFragment is false.
            if (visibleFragment == false) {
                search_Progress.bringToFront();
                search_Progress.setVisibility(View.VISIBLE);
            }
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {

            // Skips the UI update when the fragment is detached or the activity is finishing.
            if (getActivity() != null && !getActivity().isFinishing() && searchVideos != null) {
                // Clearing first means a search with no matches empties the shown results instead
                // of keeping the earlier ones.
                searchVideos.clear();
                searchVideos.addAll(found);
                search_Progress.setVisibility(View.GONE);
                if (onStartOrientation) {
                    updateSearchList(getActivity(), searchVideos, false, true);
                } else {
                    updateSearchList(getActivity(), searchVideos, false, false);
                }
                cancel(true);
            }

            super.onPostExecute(s);
        }
    }
}
