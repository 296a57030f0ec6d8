/*
 * Shows the TMDB on-the-air TV list in a two-column grid, with paging as the user scrolls, a
 * search box and back-button handling. onCreateView inflates the layout, builds the grid, starts
 * getVideosPlaylist for page 1 and attaches a scroll listener. That listener starts OnScrollList
 * whenever the end of the grid comes into view. All three AsyncTasks share parserVideo and fetch
 * JSON in doInBackground into lists of their own, and they change the shared lists and views only
 * in onPostExecute on the main thread. nextPageToken carries the last page number from one load to
 * the next, and isLoadingPage keeps a second page load from starting while one runs.
 */
package com.ralvovel.moviesguide.Fragments.TvFragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.skoumal.fragmentback.BackFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BackFragment so back presses reach onBackPressed, which reports whether it handled
 * them.
 */
public class OnTheAir extends Fragment implements BackFragment {
    /**
     * Main list behind the grid; each first-page load replaces its contents and each OnScrollList
     * page is appended to it.
     */
    ArrayList<Data_Model_Videos> videos = new ArrayList<>();
    /**
     * Search results; getSearch clears and refills it when a search finishes.
     */
    ArrayList<Data_Model_Videos> searchVideos = new ArrayList<>();
    /**
     * Staging list that OnScrollList fills off the main thread; onPostExecute moves its items into
     * videos and empties it.
     */
    ArrayList<Data_Model_Videos> toclear = new ArrayList<>();
    List<Data_Model_Videos> fav = new ArrayList<>();
    Categories_Items_Adapter_Tv adapter,favourit_adapter;
    /**
     * Page number of the last page loaded, kept as the response's page field read as a string.
     * OnScrollList parses it to ask for the next page, and sets it to null when a response has no
     * page field.
     */
    String nextPageToken;
    LinearLayoutManager layoutManager;
    GridLayoutManager gridlayoutManager;
    /**
     * onStartOrientation is true when the view was created in landscape; it picks the paging
     * branch and the orientation flag passed to the adapter.
     */
    boolean orientation, reveal_st=false,visibleFragment,onStartOrientation;
    Data_Model_Videos video, svideo;
    String search_url;
    /**
     * isSearching marks that search results are on screen, isSearchVisible that the search toolbar
     * is open, and isLoadingPage that a page load is running.
     */
    boolean isSearching, isSearchVisible, checkfav, isLoadingPage;
    private View fab;
    private FABToolbarLayout layout;
    Internet_connection_Check checkingconnection_obj;
    private int totalCount;
    LinearLayout main_progress,search_Progress,more,no_internet;
    RecyclerView video_list;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    JSONObject jp_obj;
    List<String> next_title;
    List<String> next_vid;
    List title;
    List vid;
    JSONArray jar_array;
    /**
     * First page of the on-the-air list; OnScrollList builds later pages from the same query with
     * only the page number changed.
     */
    String url = "https://api.themoviedb.org/3/tv/on_the_air?page=1&language=en-US&api_key=YOUR_API_KEY";
    private HttpConnectionHandler parserVideo;
    String Toolsbar_Title;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkingconnection_obj = new Internet_connection_Check(getContext());
        // This one handler serves the first-page, paging and search tasks alike.
        parserVideo = new HttpConnectionHandler();

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.videos_activity, container, false);

        main_progress = (LinearLayout)rootView.findViewById(R.id.main_Progress);
        search_Progress = (LinearLayout)rootView.findViewById(R.id.search_Progress);
        more = (LinearLayout)rootView.findViewById(R.id.more_layout);

        // The FAB opens the toolbar that holds the search box; onBackPressed hides it again.
        layout = (FABToolbarLayout) rootView.findViewById(R.id.fabtoolbar);
        fab = rootView.findViewById(R.id.fabtoolbar_fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.show();
                isSearchVisible = true;
            }
        });
        SearchView searchView = (SearchView) rootView.findViewById(R.id.search);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                String text;
                try {
                    // Encoding keeps spaces and symbols from breaking the URL, so a query of the
                    // office is sent as the+office. The fallback replaces only spaces.
                    text = URLEncoder.encode(query, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    text = query.replaceAll(" ", "+");
                }
                // getSearch replaces searchVideos once its results are in, so the results shown
                // meanwhile stay as they are.
                svideo = null;
                //Update the search url according to query user entered
                search_url = "https://api.themoviedb.org/3/search/tv?include_adult=false&page=1&query=" + text + "&language=en-US&api_key=YOUR_API_KEY";
                // A new task is made for each submit, since an AsyncTask instance can execute only
                // once.
                getSearch atask = new getSearch();
                atask.execute();
                isSearching = true;
                // Returning false leaves the submit to the SearchView's own handling as well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });



        video_list = (RecyclerView) rootView.findViewById(R.id.comingSoon_grid);
        // Both branches build the same two-column vertical grid; only onStartOrientation differs
        // between them.
        Configuration newConfig =getResources().getConfiguration();
        if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){
            onStartOrientation =true;
            //set the number of columns in grid layout
            gridlayoutManager = new GridLayoutManager(getActivity(), 2);
            gridlayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            video_list.setLayoutManager(gridlayoutManager);
        }else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            onStartOrientation =false;
            //set the number of columns in grid layout
            gridlayoutManager = new GridLayoutManager(getActivity(), 2);
            gridlayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            video_list.setLayoutManager(gridlayoutManager);
        }

        // url is set where it is declared, so each new view loads page 1 again; getVideosPlaylist
        // then replaces videos rather than appending to it.
        if (url != null) {
            getVideosPlaylist videosplaylist = new getVideosPlaylist();
            videosplaylist.execute();
            video_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // State 0 is RecyclerView's idle state, so the FAB comes back once scrolling
                    // stops and is hidden while the list moves.
                    if(newState ==0)
                        fab.setVisibility(View.VISIBLE);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (dy != 0)
                        fab.setVisibility(View.GONE);
                    // Paging is checked by the portrait branch when onStartOrientation is false,
                    // by the landscape one otherwise.
                    if (!onStartOrientation) {
                        int visibleItemCount = gridlayoutManager.getChildCount();
                        int totalItemCount = gridlayoutManager.getItemCount();
                        int pastVisibleItems = gridlayoutManager.findFirstVisibleItemPosition();

                        // The end is in view when the first visible position plus the visible
                        // count reaches the total. For example, 14 + 6 >= 20 items fetches the
                        // next page, unless one is loading.
                        if (!isLoadingPage && pastVisibleItems + visibleItemCount >= totalItemCount) {
                            //End of the items
                            OnScrollList onscroll = new OnScrollList();
                            onscroll.execute();
                        }
                    }else if (onStartOrientation == true) {
                            // Same end-of-list check as the portrait branch, and it reads the same
                            // grid manager.
                            int gridvisibleItemCount = gridlayoutManager.getChildCount();
                            int gridtotalItemCount = gridlayoutManager.getItemCount();
                            int gridpastVisibleItems = gridlayoutManager.findFirstVisibleItemPosition();

                            if (!isLoadingPage && (gridpastVisibleItems + gridvisibleItemCount) >= gridtotalItemCount) {
                                OnScrollList onscroll = new OnScrollList();
                                onscroll.execute();
                            }
                    }

                }
            });

        }
        return rootView;
    }

    @Override
    public int getBackPriority() {
        return 0;
    }

    @Override
    public boolean onBackPressed() {
        // Returning true ends the back press here; false reports that this fragment did not handle
        // it.
        boolean wasConsumed = false;

        // An open search toolbar is closed first. Only a second press, with the toolbar already
        // hidden, brings back the full list in place of the search results.
        if (isSearchVisible) {
            layout.hide();
            isSearchVisible = false;
            wasConsumed = true;
        } else if (isSearching) {
            // videos still holds every page loaded before the search, so the full list returns as
            // it was.
            updateList(getActivity(), videos, false,true);
            layout.hide();
            isSearching = false;
            isSearchVisible = false;
            wasConsumed = true;
        }

        return wasConsumed;
    }
    /**
     * The dialog can't be cancelled, so the user has to retry or exit. Retry starts a new load
     * whose items refill videos.
     */
    public void internet_dialog(){
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.inter_dialog);
        dialog.setCancelable(false);
        Button btn_tryagain = (Button) dialog.findViewById(R.id.tryagain);
        Button btn_exit = (Button) dialog.findViewById(R.id.exit);

        btn_tryagain.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //disimss dialog and try to parse json
                dialog.dismiss();
                getVideosPlaylist videosPlaylist = new getVideosPlaylist();
                videosPlaylist.execute();
            }
        });
        btn_exit.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {
                //close activity
                getActivity().finish();

            }
        });
        dialog.show();
    }
    /**
     * Loads page 1 from url, parses it off the main thread into firstPage, and shows the retry
     * dialog when the fetch returns null.
     */
    class getVideosPlaylist extends AsyncTask<String, String, String> {
        // The first page is collected here and replaces videos on the main thread.
        ArrayList<Data_Model_Videos> firstPage = new ArrayList<>();

        @Override
        protected String doInBackground(String... params) {

            jp_obj = parserVideo.getJsonFromUrl(url);
            if (jp_obj != null) {
                try {
                    if (jp_obj.has("page")) {
                        try {
                            // Kept as a string here; OnScrollList parses it to an int before
                            // adding one.
                            nextPageToken = jp_obj.getString("page");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // results is read as a string and then parsed again into an array.
                    jar_array = new JSONArray(jp_obj.getString("results"));
                    if (jp_obj != null) {
                        // Reading the first item's name throws JSONException on an empty results
                        // array, so an empty page is caught below and leaves firstPage empty.
                        String json_check = jar_array.getJSONObject(0).getString("name");
                        if (json_check != null) {
                            title = new ArrayList<String>(jar_array.length());
                            vid = new ArrayList<String>(jar_array.length());

                            for (int j = 0; j < jar_array.length(); j++) {
                                JSONObject c = jar_array.getJSONObject(j);
                                String str = c.getString("name");
                                String id = c.getString("id");
                                // Apostrophes are removed from names, so a show named Tom's Show
                                // is listed as Toms Show.
                                String str1 = new String(str.replaceAll("'", ""));
                                String link = c.getString("poster_path");
                                video = new Data_Model_Videos(str1, link, id);
                                // A JSONException on any item, such as a missing key, ends the
                                // loop; the items added before it are kept.
                                firstPage.add(video);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (jp_obj == null) {
                //if parser is not parse json, unless the fragment is detached by now
                final Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            //then show dialog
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
            // Nothing happens when visibleFragment is set; otherwise the full-screen progress
            // covers the grid until onPostExecute hides it.
            if (visibleFragment) {

            }else {
                main_progress.bringToFront();
                main_progress.setVisibility(View.VISIBLE);
            }
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            //if video object is not empty then cancel progressBar and update list
            if (videos != null) {
                // The first page takes the place of what videos held, so a retry or a new view
                // doesn't add it twice.
                videos.clear();
                videos.addAll(firstPage);
                main_progress.setVisibility(View.GONE);
                // The landscape flag becomes the adapter's orientation argument.
                if(onStartOrientation)
                    updateList(getActivity(), videos, false,true);

                else
                    updateList(getActivity(), videos, false,false);

                cancel(true);
            }

            else {
                no_internet.setVisibility(View.VISIBLE);
            }



            super.onPostExecute(s);

        }
    }

    /**
     * Loads the page after nextPageToken and appends it. onPreExecute sets isLoadingPage on the
     * main thread before the fetch starts, so further scrolling during the load starts no second
     * task.
     */
    class OnScrollList extends AsyncTask<String, String, String> {
        int nextPage;

        @Override
        protected String doInBackground(String... params) {
            if (nextPageToken != null) {
                // For example, a token of "3" gives nextPage 4, and page 4 is requested.
                int currentPage = Integer.parseInt(nextPageToken);
                //Always increase the next page number
                nextPage = currentPage + 1;
                JSONObject next = parserVideo.getJsonFromUrl("https://api.themoviedb.org/3/tv/on_the_air?page=" + nextPage + "&language=en-US&api_key=YOUR_API_KEY");
                // A failed fetch returns early with nextPageToken unchanged, so the next scroll to
                // the end tries the same page again.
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
                                String str = c.getString("name");
                                String id = c.getString("id");
                                String str1 = new String(str.replaceAll("'", ""));
                                next_title.add(str1);
                                String nextLink = c.getString("poster_path");
                                next_vid.add(nextLink);
                                video = new Data_Model_Videos(str1, nextLink, id);
                                // Items go to toclear and not to videos, so the list the adapter
                                // reads changes only on the main thread.
                                toclear.add(video);
                            }
                        }
                    }
                    // The token moves to the page just fetched. A response with no page field sets
                    // it to null, and after that tasks fetch nothing. A JSONException earlier in
                    // this block skips this step, leaving the old token.
                    if (next.has("page")) {
                        nextPageToken = next.getString("page");

                    }else if (!next.has("page")) {
                        nextPageToken = null;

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
        protected void onPostExecute(String s) {
            // This runs after failed and empty loads too, so the loading row is hidden and paging
            // unlocked in every case.
            more.setVisibility(View.GONE);
            isLoadingPage = false;
            // Add the whole toclear list to videos
            videos.addAll(toclear);
            // adapter is whichever one updateList or updateSearchList built last.
            adapter.notifyDataSetChanged();
            // Emptying toclear keeps these items from being added again with the next page.
            toclear.clear();
            cancel(true);
            super.onPostExecute(s);
        }

        @Override
        protected void onPreExecute() {
            more.setVisibility(View.VISIBLE);
            isLoadingPage = true;
            super.onPreExecute();
        }
    }

    /**
     * Runs one search against search_url and collects the results in found off the main thread.
     */
    class getSearch extends AsyncTask<String, String, String> {
        JSONObject search_obj;
        JSONArray search_array;
        // The results are collected here and moved into searchVideos on the main thread.
        ArrayList<Data_Model_Videos> found = new ArrayList<>();
        @Override
        protected String doInBackground(final String... search_string) {

            // search_url is read when the task runs, so it holds the query most recently
            // submitted.
            search_obj = parserVideo.getJsonFromUrl(search_url);
            if (search_obj != null) {
                try {
                    search_array = new JSONArray(search_obj.getString("results"));
                    if (search_obj != null) {
                        // A search with no results throws here and leaves found empty, so
                        // onPostExecute then clears the search results on screen.
                        String json_check = search_array.getJSONObject(0).getString("name");
                        if (json_check != null) {
                            title = new ArrayList<String>(search_array.length());
                            vid = new ArrayList<String>(search_array.length());
                            for (int j = 0; j < search_array.length(); j++) {
                                JSONObject c = search_array.getJSONObject(j);
                                String str = c.getString("name");
                                String id = c.getString("id");
                                String str1 = new String(str.replaceAll("'", ""));
                                String link = c.getString("poster_path");
                                svideo = new Data_Model_Videos(str1, link, id);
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
            if (visibleFragment) {

            }else {
                // search_Progress stays visible until a search finishes while the fragment is
                // still attached.
                search_Progress.bringToFront();
                search_Progress.setVisibility(View.VISIBLE);
            }
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            // Results are not shown if the fragment is detached or the activity already closing.
            if (getActivity() != null && !getActivity().isFinishing()) {
                // The results replace the previous search's results instead of adding to them.
                if (searchVideos != null) {
                    searchVideos.clear();
                    searchVideos.addAll(found);
                    search_Progress.setVisibility(View.GONE);
                    if(onStartOrientation)
                        updateSearchList(getActivity(), searchVideos, false,true);

                    else
                        updateSearchList(getActivity(), searchVideos, false,false);

                    cancel(true);

                }

            }
            super.onPostExecute(s);
        }
    }
    /**
     * Builds a new adapter on each call, so the grid is rebound from scratch. Every call shown
     * passes false for search; orientation is the landscape flag.
     */
    public void updateList(Activity context, ArrayList<Data_Model_Videos> v, boolean search, boolean orientation) {
        adapter = new Categories_Items_Adapter_Tv(context, v, search, orientation);
        video_list.setAdapter(adapter);
    }

    /**
     * Works like updateList but for search results; the adapter field points at the search adapter
     * until the next updateList call.
     */
    public void updateSearchList(Activity context, ArrayList<Data_Model_Videos> vs, boolean search, boolean orientation) {
        adapter = new Categories_Items_Adapter_Tv(context, vs, search, orientation);
        video_list.setAdapter(adapter);
    }
}
