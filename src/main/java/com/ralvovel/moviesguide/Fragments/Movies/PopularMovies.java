/*
 * Shows a two-column grid of popular movies from a paged JSON API, with a search box in a FAB
 * toolbar that can swap the grid to search results. onCreateView builds the views and starts
 * getVideosPlaylist for page 1. It also registers a scroll listener that starts OnScrollList to
 * append the following page once the end of the grid is visible. Each of the three AsyncTask
 * subclasses parses a response off the main thread and hands the result over in onPostExecute,
 * which fills videos or searchVideos and sets a new adapter or notifies the current one.
 * nextPageToken links the first load to later scroll loads, and onBackPressed first closes the
 * toolbar, then leaves search mode.
 */
package com.ralvovel.moviesguide.Fragments.Movies;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.RelativeLayout;
import android.widget.SearchView;

import com.github.fafaldo.fabtoolbar.widget.FABToolbarLayout;
import com.ralvovel.moviesguide.Adapters.Categories_Items_Adapter_Movie;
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

/**
 * Back presses reach onBackPressed through the BackFragment interface; returning true there
 * consumes the press.
 */
public class PopularMovies extends Fragment implements BackFragment {
    private FABToolbarLayout layout;
    private View fab;
    String Toolsbar_Title;
    RecyclerView video_list;
    /**
     * main_progress covers the first-page load, search_Progress covers a search, and more is the
     * footer shown while OnScrollList loads a further page.
     */
    LinearLayout no_internet, more, search_Progress,main_progress;
    List<String> next_vid, next_title;
    /**
     * onStartOrientation is true when the view was created in landscape; it is passed on as the
     * adapter's orientation flag.
     */
    boolean onStartOrientation, orientation;
    /**
     * link is sized to the first page's result count in getVideosPlaylist and slink to the search
     * result count in getSearch.
     */
    String[] link, slink;
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;
    /**
     * videos holds every page loaded so far for the main grid, searchVideos the latest search
     * results, and toclear one page collected by OnScrollList until its onPostExecute appends it
     * to videos.
     */
    ArrayList<Data_Model_Videos> videos = new ArrayList<>(), searchVideos = new ArrayList<>(), toclear = new ArrayList<>();
    List<Data_Model_Videos> fav = new ArrayList<>();
    private int totalCount;
    /**
     * The "page" value of the last popular-movies response, kept as a string; OnScrollList
     * requests the page after it, and while it is null no further page is requested.
     */
    String nextPageToken;
    JSONObject jp_obj;
    JSONArray jar_array;
    Internet_connection_Check checkingconnection_obj;
    List title, vid;
    /**
     * isLoadingPage is set in OnScrollList.onPreExecute and cleared in its onPostExecute.
     * isSearchVisible is true while the toolbar is open, isSearching is true from a submitted
     * query until back is pressed, and visibleFragment decides in both loaders' onPreExecute
     * whether the progress layout is shown.
     */
    boolean checkfav, reveal_st, visibleFragment, isSearching, isSearchVisible, isLoadingPage;
    Data_Model_Videos video, svideo;
    private HttpConnectionHandler parserVideo;//it deals with parsing data using seperate class

    /**
     * SearchDialog also assigns this field, and the scroll listener reads whichever manager it
     * holds at the time.
     */
    GridLayoutManager gridlayoutManager;
    LinearLayoutManager layoutManager;
    /**
     * Replaced by every updateList and updateSearchList call; OnScrollList notifies whichever
     * adapter is current when its page arrives.
     */
    Categories_Items_Adapter_Movie adapter;
    Categories_Items_Adapter_Movie favourit_adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so parserVideo exists before any of the tasks started
        // from the view can use it.
        checkingconnection_obj = new Internet_connection_Check(getContext());
        parserVideo = new HttpConnectionHandler();
    }

    String search_url;
    /**
     * Fixed to page 1; later pages are built by OnScrollList from nextPageToken rather than from
     * this field.
     */
    String url = "https://api.themoviedb.org/3/movie/popular?page=" + 1 + "&language=en-US&api_key=" + "YOUR_TMDB_API_KEY";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.videos_activity, container, false);
        main_progress = (LinearLayout) rootView.findViewById(R.id.main_Progress);
        search_Progress = (LinearLayout) rootView.findViewById(R.id.search_Progress);
        more = (LinearLayout) rootView.findViewById(R.id.more_layout);
        layout = (FABToolbarLayout) rootView.findViewById(R.id.fabtoolbar);
        fab = rootView.findViewById(R.id.fabtoolbar_fab);

        // Opening the toolbar sets isSearchVisible, so the next back press only closes it again.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layout.show();
                isSearchVisible=true;
            }
        });

        final SearchView searchView = (SearchView) rootView.findViewById(R.id.search);
        // Only a submitted query starts a search; text changes are ignored.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // The query is percent-encoded, so "star wars" is sent as "star%20wars" and a '&'
                // or '#' stays part of it.
                String text = Uri.encode(s);
                // getSearch replaces searchVideos once its results are in, so the results shown
                // meanwhile stay as they are.
                svideo = null;
                // Always requests page 1 of the search, and OnScrollList never pages search
                // results.
                search_url = "https://api.themoviedb.org/3/search/movie?include_adult=false&page=1&query=" + text + "&language=en-US&api_key=" + "YOUR_TMDB_API_KEY";
                getSearch search = new getSearch();
                search.execute();
                // isSearching makes a later back press restore the popular list.
                isSearching = true;
                // Returning false lets the SearchView also carry out its default submit action.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });
        video_list = (RecyclerView) rootView.findViewById(R.id.comingSoon_grid);
        // Both branches build the same two-column vertical grid; they differ only in the value
        // stored in onStartOrientation.
        Configuration newConfig = this.getResources().getConfiguration();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            onStartOrientation = true;
            gridlayoutManager = new GridLayoutManager(getActivity(), 2);
            gridlayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            video_list.setLayoutManager(gridlayoutManager);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            onStartOrientation = false;
            gridlayoutManager = new GridLayoutManager(this.getActivity(), 2);
            gridlayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            video_list.setLayoutManager(gridlayoutManager);
        }
        // The first page is requested once per created view, together with the listener that loads
        // the pages after it.
        if (this.url != null) {
            getVideosPlaylist get = new getVideosPlaylist();
            get.execute();
            video_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // SCROLL_STATE_IDLE is reported when the list has come to rest after a drag or
                    // fling.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        fab.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // The FAB hides while the list moves and reappears once scrolling stops. A layout
                    // also calls this, with dy 0, and leaves it shown.
                    if (dy != 0)
                        fab.setVisibility(View.GONE);
                    // load the next page once the end of the list is visible
                    if (!onStartOrientation) {
                        int visibleItemCount = gridlayoutManager.getChildCount();
                        int totalItemCount = gridlayoutManager.getItemCount();
                        int pastVisibleItems = gridlayoutManager.findFirstVisibleItemPosition();
                        // True once the last item is on screen: a first visible position of 16
                        // plus 4 visible children reaches a total of 20. No new OnScrollList
                        // starts while one is loading.
                        if (!isLoadingPage && (pastVisibleItems + visibleItemCount) >= totalItemCount) {
                            OnScrollList onscroll = new OnScrollList();
                            onscroll.execute();
                        }
                    } else if (onStartOrientation) {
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
    public boolean onBackPressed() {
        // The first back press closes an open toolbar, the next one leaves search mode, and a
        // further one returns false so the host handles it.
        if (isSearchVisible) {
            layout.hide();
            isSearchVisible = false;
            return true;
        } else if (isSearching) {
            // videos still holds every loaded page, so the grid returns to the full popular list
            // rather than to page 1 only.
            updateList(getActivity(), videos, link, false, true);
            layout.hide();
            isSearching = false;
            isSearchVisible = false;
            return true;
        } else {
            return false;
        }

    }

    @Override
    public int getBackPriority() {
        return 0;
    }

    /**
     * Requests the page after nextPageToken, collects its movies into toclear in the background,
     * and appends them to videos on the main thread; after the first load stores "1", it asks for
     * page 2, stores "2", and the next run asks for page 3.
     */
    class OnScrollList extends AsyncTask<String, String, String> {
        int nextPage;

        @Override
        protected String doInBackground(String... strings) {
            // With no token, nothing is requested, but onPostExecute still runs and clears
            // isLoadingPage.
            if (nextPageToken != null) {
                // The page value must be a decimal integer string for parseInt to accept it.
                int currentPage = Integer.parseInt(nextPageToken);
                nextPage = 1 + currentPage;
                String nextUrl = "https://api.themoviedb.org/3/movie/popular?page=" + nextPage + "&language=en-US&api_key=" + "YOUR_TMDB_API_KEY";
                JSONObject next = parserVideo.getJsonFromUrl(nextUrl);
                // A null response adds nothing and leaves nextPageToken unchanged, so the next
                // scroll to the end asks for the same page again.
                if (next == null) {
                    return null;
                }
                JSONArray array = null;
                try {
                    array = new JSONArray(next.getString("results"));
                    if (next != null) {
                        // An empty results array throws JSONException here; the catch skips the
                        // rest, so nothing is added and nextPageToken is left unchanged.
                        String json_check = array.getJSONObject(0).getString("title");
                        if (json_check != null) {
                            next_title = new ArrayList<String>(array.length());
                            next_vid = new ArrayList<String>(array.length());
                            for (int j = 0; j < array.length(); j++) {
                                JSONObject c = array.getJSONObject(j);
                                String str = c.getString("title");
                                String str_id = c.getString("id");
                                // Apostrophes are stripped from titles, so "It's" is stored as
                                // "Its".
                                String str1 = new String(str.replaceAll("'", ""));
                                next_title.add(str1);
                                String next_vid_str = c.getString("poster_path");
                                next_vid.add(next_vid_str);
                                video = new Data_Model_Videos(str1, next_vid_str, str_id);
                                toclear.add(video);
                            }
                        }
                    }
                    // Stores the page just read; a response without a "page" field sets the token
                    // to null and stops further loading.
                    if (next.has("page")) {
                        nextPageToken = next.getString("page");
                    } else if (!next.has("page")) {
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
            // Runs on the main thread: the collected page is appended to videos and the adapter
            // notified before toclear is emptied for the next page.
            more.setVisibility(View.GONE);
            isLoadingPage = false;
            videos.addAll(toclear);
            adapter.notifyDataSetChanged();
            toclear.clear();
            this.cancel(true);
            super.onPostExecute(s);
        }

        @Override
        protected void onPreExecute() {
            // isLoadingPage is set before the background work starts, so scroll callbacks arriving
            // in the meantime don't start a second load.
            more.setVisibility(View.VISIBLE);
            isLoadingPage = true;
            super.onPreExecute();
        }
    }

    /**
     * Runs the query built into search_url by onQueryTextSubmit and shows the results in the main
     * grid; the arguments given to execute are not read.
     */
    class getSearch extends AsyncTask<String, String, String> {
        JSONArray search_array;
        JSONObject search_obj;
        // The results are collected here and moved into searchVideos on the main thread.
        ArrayList<Data_Model_Videos> found = new ArrayList<>();

        @Override
        protected String doInBackground(String... search) {
            search_obj = parserVideo.getJsonFromUrl(search_url);
            if (search_obj != null) {
                try {
                    search_array = new JSONArray(search_obj.getString("results"));
                    if (search_obj != null) {
                        // Empty results throw JSONException here, leaving found empty, so
                        // onPostExecute clears searchVideos and the grid shows no movies.
                        String json_check = search_array.getJSONObject(0).getString("title");
                        if (json_check != null) {
                            title = new ArrayList<String>(search_array.length());
                            vid = new ArrayList<String>(search_array.length());
                            slink = new String[search_array.length()];
                            for (int j = 0; j < search_array.length(); j++) {
                                JSONObject c = search_array.getJSONObject(j);
                                String str = c.getString("title");
                                String id = c.getString("id");
                                String str1 = new String(str.replaceAll("'", ""));

                                String link = c.getString("poster_path");
                                // svideo ends up holding the last result of the loop.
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
            // While visibleFragment is false, the search progress layout is raised above the grid
            // and shown.
            if (!visibleFragment) {
                search_Progress.bringToFront();
                search_Progress.setVisibility(View.VISIBLE);
            }
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            // Views are touched only while the fragment is attached and the activity is not
            // finishing.
            if (getActivity() != null && !getActivity().isFinishing() && searchVideos != null) {
                searchVideos.clear();
                searchVideos.addAll(found);
                search_Progress.setVisibility(View.GONE);
                // The orientation flag only chooses the adapter's last argument; both calls show
                // searchVideos.
                if (onStartOrientation) {
                    updateSearchList(getActivity(), searchVideos, link, false, true);
                } else {
                    updateSearchList(getActivity(), searchVideos, link, false, false);
                }
                this.cancel(true);
            }
            super.onPostExecute(s);
        }
    }

    /**
     * The dialog can't be cancelled, so only its two buttons close it: try again dismisses it and
     * starts a new first-page load, exit finishes the activity.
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
            public void onClick(View view) {
                dialog.dismiss();
                getVideosPlaylist videosPlaylist = new getVideosPlaylist();
                videosPlaylist.execute();
            }
        });
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        dialog.show();
    }

    /**
     * Loads page 1 from url, stores its page number in nextPageToken for OnScrollList, and
     * collects the movies into firstPage.
     */
    class getVideosPlaylist extends AsyncTask<String, String, String> {
        // The first page is collected here and replaces videos on the main thread.
        ArrayList<Data_Model_Videos> firstPage = new ArrayList<>();

        @Override
        protected String doInBackground(String... strings) {
            jp_obj = parserVideo.getJsonFromUrl(url);
            if (jp_obj != null) {
                try {
                    // nextPageToken is set before the results are parsed, so even if parsing them
                    // fails, scroll loads continue from this page.
                    if (jp_obj.has("page")) {
                        try {
                            nextPageToken = jp_obj.getString("page");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    jar_array = new JSONArray(jp_obj.getString("results"));
                    if (jp_obj != null) {
                        // Empty results throw JSONException here, leaving firstPage empty, so
                        // onPostExecute empties videos.
                        String json_check = jar_array.getJSONObject(0).getString("title");
                        if (json_check != null) {
                            title = new ArrayList<String>(jar_array.length());
                            vid = new ArrayList<String>(jar_array.length());
                            link = new String[jar_array.length()];
                            for (int j = 0; j < jar_array.length(); j++) {
                                JSONObject c = jar_array.getJSONObject(j);
                                String str = c.getString("title");
                                String id = c.getString("id");
                                String str1 = new String(str.replaceAll("'", ""));

                                String link = c.getString("poster_path");
                                video = new Data_Model_Videos(str1, link, id);
                                firstPage.add(video);

                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            else if (jp_obj == null) {
                // doInBackground runs off the main thread, so the dialog is posted to the UI
                // thread. It is skipped once the fragment is detached or the activity finishing.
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
            if (!visibleFragment) {
                main_progress.bringToFront();
                main_progress.setVisibility(View.VISIBLE);
            }
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            if (videos != null) {
                // The first page takes the place of what videos held, so a retry or a new view
                // doesn't add it twice.
                videos.clear();
                videos.addAll(firstPage);
                main_progress.setVisibility(View.GONE);
                // The grid gets a new adapter over videos, flagged with the orientation found when
                // the view was created.
                if (!onStartOrientation) {
                    updateList(getActivity(), videos, link, false, false);
                } else if (onStartOrientation) {
                    updateList(getActivity(), videos, link, false, true);
                }
                this.cancel(true);
            } else {
                no_internet.setVisibility(View.VISIBLE);
            }
            super.onPostExecute(s);
        }
    }

    /**
     * Builds a new adapter over v and installs it, replacing the adapter field that OnScrollList
     * later notifies; link is not passed on.
     */
    public void updateList(Activity context, ArrayList<Data_Model_Videos> v, String[] link, boolean search, boolean orientation) {
        adapter = new Categories_Items_Adapter_Movie(context, v, search, orientation);
        video_list.setAdapter(adapter);
    }

    /**
     * Shows search results in an AlertDialog with its own two-column RecyclerView and starts
     * getSearch, whose onPostExecute also calls updateSearchList on the main grid. This replaces
     * gridlayoutManager with the dialog's manager.
     */
    public void SearchDialog(final String search) {
        LayoutInflater li = LayoutInflater.from(getActivity());
        RelativeLayout someLayout = (RelativeLayout) li.inflate(R.layout.searchdialog, null);

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setView(someLayout);
        final RecyclerView search_rv = (RecyclerView) someLayout.findViewById(R.id.search_rv);
        getSearch search1 = new getSearch();
        search1.execute(search);
        gridlayoutManager = new GridLayoutManager(getActivity(), 2);
        gridlayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        search_rv.setLayoutManager(gridlayoutManager);
        // The dialog's adapter is bound to searchVideos, the same list getSearch fills once its
        // results are in.
        Categories_Items_Adapter_Movie cat = new Categories_Items_Adapter_Movie(getActivity(), searchVideos, false, true);
        search_rv.setAdapter(cat);
        alert.create().show();
    }

    /**
     * Works the same way as updateList; getSearch uses it to show searchVideos in the main grid.
     */
    public void updateSearchList(Activity context, ArrayList<Data_Model_Videos> v, String[] link, boolean search, boolean orientation) {
        adapter = new Categories_Items_Adapter_Movie(context, v, search, orientation);
        video_list.setAdapter(adapter);
    }
}
