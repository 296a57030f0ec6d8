/*
 * Shows popular TV shows from The Movie Database API in a two-column grid, loads further pages as
 * the user scrolls and offers a search toolbar. onCreateView starts getVideosPlaylist for page 1,
 * which fills videos, stores the response's page number in nextPageToken and installs the adapter.
 * The scroll listener then runs OnScrollList, which requests the following page and appends it to
 * videos by way of toclear. Submitting a query runs getSearch, which puts the results in
 * searchVideos under a new adapter, and onBackPressed first hides the toolbar and then restores
 * the videos list. The tasks parse JSON on a worker thread and change the shown lists only in
 * onPostExecute, on the main thread.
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.skoumal.fragmentback.BackFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class Popular extends Fragment implements BackFragment{
    String Toolsbar_Title;
    RecyclerView video_list;
    /**
     * Created once in onCreate and shared by all three tasks; a null result from getJsonFromUrl is
     * treated as no data.
     */
    private HttpConnectionHandler parserVideo;
    /**
     * Holds the first-page response that getVideosPlaylist fetched; its null check decides whether
     * the retry dialog is shown.
     */
    JSONObject jp_obj;
    LinearLayout main_progress , search_Progress;
    LinearLayout more;
    /**
     * Backing list for the main grid: getVideosPlaylist replaces its contents with page 1 and
     * OnScrollList appends each later page, then notifies the current adapter.
     */
    ArrayList<Data_Model_Videos> videos = new ArrayList<Data_Model_Videos>();
    /**
     * Backing list for search results, emptied and refilled by each finished getSearch so that
     * results from one search never mix with another's.
     */
    ArrayList<Data_Model_Videos> searchVideos = new ArrayList<Data_Model_Videos>();
    // arraylist to update the list
    ArrayList<Data_Model_Videos> toclear = new ArrayList<Data_Model_Videos>();
    /**
     * Scratch references, reassigned for each parsed JSON item inside the parsing loops.
     */
    Data_Model_Videos video , svideo;
    List<String> next_title , next_vid;
    List title , vid;
    Categories_Items_Adapter_Tv adapter , favourit_adapter;
    JSONArray jar_array;
    LinearLayoutManager layoutManager;
    GridLayoutManager gridlayoutManager;
    Internet_connection_Check checkingconnection_obj;
    List<Data_Model_Videos> fav = new ArrayList<Data_Model_Videos>();
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private int totalCount ;
    /**
     * isSearchVisible tracks the open toolbar and isSearching a submitted query, and onBackPressed
     * clears them in that order; isLoadingPage is true from OnScrollList.onPreExecute until its
     * onPostExecute, so only one page load runs at a time.
     */
    boolean isSearching , isSearchVisible, isLoadingPage;
    /**
     * Both are yyyy-MM-dd strings set in onCreateView: date is today and nextMonth is one calendar
     * month later.
     */
    String date , nextMonth;
    /**
     * The last page number the API reported, kept as a string; OnScrollList asks for this number
     * plus one, and while it is null no further page is requested.
     */
    String nextPageToken;
    private View fab;
    /**
     * Progress overlays in getSearch and getVideosPlaylist are shown only while this is false.
     */
    boolean visibleFragment;
    private FABToolbarLayout layout;
    String search_url;
    public Popular() {
        // Required empty public constructor
    }
    LinearLayout no_internet;
    boolean checkfav;
    /**
     * True when the view was created in landscape; it picks which branch of the scroll check runs
     * and is passed to the adapter as its orientation flag.
     */
    boolean onStartOrientation;
    boolean orientation;
    /**
     * First-page request; later pages are built in OnScrollList from the same endpoint with a
     * different page parameter.
     */
    String url = "https://api.themoviedb.org/3/tv/popular?page=1&language=en-US&api_key=YOUR_TMDB_API_KEY" ;
    boolean reveal_st = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These helpers are made once per fragment instance rather than per view, so they survive
        // onCreateView running again.
        super.onCreate(savedInstanceState);
        checkingconnection_obj = new Internet_connection_Check(getContext());
        parserVideo = new HttpConnectionHandler();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.videos_activity, container, false);


        // nextMonth starts as today's date, is parsed back into a Calendar and advanced one month;
        // Calendar.add clamps the day, so a 31st followed by a 30-day month becomes the 30th.
        nextMonth = new SimpleDateFormat("yyyy-MM-dd").format(new Date());


        SimpleDateFormat sdf = new    SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        try {
            // The string was just formatted with the same pattern, so parsing succeeds; if it ever
            // threw, c would keep the current time and nextMonth would equal today.
            c.setTime(sdf.parse(nextMonth));
            c.add(Calendar.MONTH, 1);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        nextMonth = sdf.format(c.getTime());



        date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        main_progress = (LinearLayout) rootView.findViewById(R.id.main_Progress);
        search_Progress = (LinearLayout) rootView.findViewById(R.id.search_Progress);
        more = (LinearLayout) rootView.findViewById(R.id.more_layout);
        // card for seach
        layout = (FABToolbarLayout) rootView.findViewById(R.id.fabtoolbar);
        // Opening the toolbar sets isSearchVisible so that the next back press hides it rather
        // than leaving the screen.
        fab = rootView.findViewById(R.id.fabtoolbar_fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layout.show();
                isSearchVisible = true;
            }
        });
        final SearchView searchView = (SearchView) rootView.findViewById(R.id.search);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                String text;
                try {
                    // Makes the query safe inside the URL, so "doctor who" becomes "doctor+who";
                    // UTF-8 is a required charset, so the fallback only repeats the space
                    // replacement.
                    text = URLEncoder.encode(query, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    text = query.replaceAll(" ", "+");
                }
                // getSearch replaces searchVideos once its results are in, so results don't pile
                // up across searches and those shown meanwhile stay as they are.
                svideo = null;
                // Only the first page of search results is requested; scrolling loads more pages
                // of the popular list, not of the search.
                search_url = "https://api.themoviedb.org/3/search/tv?include_adult=false&page=1&query=" + text + "&language=en-US&api_key=YOUR_TMDB_API_KEY";
                getSearch getSearch = new getSearch();
                getSearch.execute();
                // Marks that a search list may be on screen, so a back press restores the popular
                // list.
                isSearching = true;
                // Returning false leaves SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone starts no search; a request is sent only on submit.
                return false;
            }
        });
        video_list = (RecyclerView) rootView.findViewById(R.id.comingSoon_grid);
        Configuration newConfig = getResources().getConfiguration();

        // landscape
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            onStartOrientation = true;
            gridlayoutManager = new GridLayoutManager(getActivity(),
                    2);
            gridlayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            video_list.setLayoutManager(gridlayoutManager);
        }
        // portrate
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            onStartOrientation = false;
            gridlayoutManager = new GridLayoutManager(getActivity(),
                    2);
            gridlayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            video_list.setLayoutManager(gridlayoutManager);

        }


        if(url != null) {
            getVideosPlaylist videosplaylist = new getVideosPlaylist();

            videosplaylist.execute();
            // Hides the search button while the list moves and checks after each scroll step
            // whether the end of the list is in view.
            video_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // State 0 is SCROLL_STATE_IDLE, so the button reappears once scrolling stops.
                    if (newState == 0)
                        fab.setVisibility(View.VISIBLE);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (dy != 0)
                        fab.setVisibility(View.GONE);

                    //portrate
                    if (!onStartOrientation) {
                        int visibleItemCount = gridlayoutManager.getChildCount();
                        int totalItemCount = gridlayoutManager.getItemCount();
                        int pastVisibleItems = gridlayoutManager.findFirstVisibleItemPosition();

                        // This loads more once the last visible item reaches the end. For example,
                        // first visible 16 with 4 children and 20 items gives 20 >= 20. It is
                        // checked on every scroll callback, but no task starts while one is
                        // loading.
                        if (!isLoadingPage && pastVisibleItems + visibleItemCount >= totalItemCount) {
                            // A new task is created for each load because an AsyncTask instance
                            // can be executed only once.
                            OnScrollList onscroll = new OnScrollList();
                            onscroll.execute();
                        }
                    }

                    //land
                    else if (onStartOrientation) {

                        int gridvisibleItemCount = gridlayoutManager.getChildCount();

                        int gridtotalItemCount = gridlayoutManager.getItemCount();
                        int gridpastVisibleItems = gridlayoutManager.findFirstVisibleItemPosition();
                        // Same end-of-list test as in portrait, guarded by isLoadingPage so that
                        // repeated scroll callbacks start one load, not several.
                        if (!isLoadingPage && gridpastVisibleItems + gridvisibleItemCount >= gridtotalItemCount) {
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
        //if card of search is visible then hide it

        if (isSearchVisible) {
            layout.hide();

            isSearchVisible = false;

            return true;
        }
        // if the user was searching , show the original list
        else if (isSearching){


            // Rebuilding the adapter around videos makes the adapter field point at the main list
            // again, so that OnScrollList's notifyDataSetChanged calls reach it.
            updateList(getActivity() , videos ,false , true);
            layout.hide();

            isSearching = false;
            isSearchVisible = false;
            return true;
        }

        else
            return false;
    }

    @Override
    public int getBackPriority() {
        // Priority 0 as reported to the BackFragment handling.
        return 0;
    }

    // aleart Dialog
    public void internet_dialog(){
        // The dialog cannot be cancelled, so the user must either retry, which runs a fresh
        // first-page task, or close the activity.
        final Dialog dialog = new Dialog( getActivity() );
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.inter_dialog);
        dialog.setCancelable(false);
        Button btn_tryagain = (Button) dialog.findViewById(R.id.tryagain);
        Button btn_exit = (Button) dialog.findViewById(R.id.exit);
        btn_tryagain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // A new task instance is needed since the failed one has already run.
                getVideosPlaylist videosPlaylist = new getVideosPlaylist();
                videosPlaylist.execute();
            }
        });
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();

            }
        });

        dialog.show();
    }

    /**
     * Builds a new adapter each time and stores it in the adapter field, which OnScrollList later
     * notifies after appending to videos.
     */
    public void updateList(Activity context, ArrayList<Data_Model_Videos> all_videos, boolean search , boolean orientation) {

        adapter = new Categories_Items_Adapter_Tv(context, all_videos , search , orientation);
          /* Setting the adapter object to the recycler view */
        video_list.setAdapter(adapter);
    }


    /**
     * Same as updateList; it also replaces the adapter field, so the search adapter becomes the
     * one later page loads notify.
     */
    public void updateSearchList(Activity context, ArrayList<Data_Model_Videos> all_videos, boolean search , boolean orientation) {

        adapter = new Categories_Items_Adapter_Tv(context, all_videos, search , orientation);
          /* Setting the adapter object to the recycler view */
        video_list.setAdapter(adapter);
    }

    /**
     * Fetches search_url on a worker thread and builds found; searchVideos and the grid change
     * only in onPostExecute.
     */
    class getSearch extends AsyncTask<String, String, String> {
        JSONObject search_obj;
        JSONArray search_array;
        // The results are collected here and moved into searchVideos on the main thread.
        ArrayList<Data_Model_Videos> found = new ArrayList<Data_Model_Videos>();
        @Override
        protected void onCancelled() {
            super.onCancelled();

        }

        @Override
        protected void onPreExecute() {
            if (!visibleFragment) {
                search_Progress.bringToFront();
                search_Progress.setVisibility(View.VISIBLE);
            }
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... search) {

            // search_url is read when the task runs, so it uses the query set just before execute.
            search_obj = parserVideo.getJsonFromUrl(search_url);

            if (search_obj != null) {
                try {
                    search_array = new JSONArray(search_obj.getString("results"));

                    // Search results are parsed only when the search returned data. Otherwise
                    // searchVideos ends up empty.
                    if (search_obj != null) {

                        // Reading the first item's name means an empty results array throws
                        // JSONException here; it is caught, found stays empty and the search shows
                        // an empty grid.
                        String json_check = search_array.getJSONObject(0).getString("name");
                        if (json_check != null) {
                            title = new ArrayList<String>(search_array.length());
                            vid = new ArrayList<String>(search_array.length());

                            for (int j = 0; j < search_array.length(); j++) {
                                JSONObject c = search_array.getJSONObject(j);

                                String sItem = c.getString("name");

                                String id = c.getString("id");

                                // Apostrophes are removed from titles, so "It's" is shown as
                                // "Its"; the same is done for the popular pages.
                                sItem = new String(sItem.replaceAll("'", ""));

                                String link = c.getString("poster_path");
                                svideo = new Data_Model_Videos(sItem, link, id);
                                // If a later item lacks a field, the JSONException stops the loop
                                // and the items already added are still shown.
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
        protected void onPostExecute(String s) {
            // Skipped once the fragment is detached or while the activity is finishing, because
            // getActivity() is needed to build the adapter.
            if (getActivity() != null && !getActivity().isFinishing() && searchVideos != null) {
                // Refilling the existing list on the main thread keeps the RecyclerView from
                // seeing it change during layout.
                searchVideos.clear();
                searchVideos.addAll(found);
                search_Progress.setVisibility(View.GONE);
                if (onStartOrientation)
                    updateSearchList(getActivity(), searchVideos, false,true);
                    // portrate
                else
                    updateSearchList(getActivity(), searchVideos, false,false);

                cancel(true);
            }

            super.onPostExecute(s);

        }
    }
    /**
     * Loads the page after nextPageToken on a worker thread into toclear, then appends it to
     * videos on the main thread.
     */
    class OnScrollList extends AsyncTask<String ,String, String>{
        int nextPage;
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            more.setVisibility(View.VISIBLE);
            // Set on the main thread before doInBackground starts, so the very next scroll
            // callback already sees a load in progress.
            isLoadingPage = true;
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            if (nextPageToken != null) {
               // With a token of "1" the request is for page 2.
               int  currentPage = Integer.parseInt(nextPageToken);
                nextPage =  currentPage + 1 ;
                JSONObject nextpage_obj = parserVideo.getJsonFromUrl("https://api.themoviedb.org/3/tv/popular?page=" + nextPage + "&language=en-US&api_key=YOUR_TMDB_API_KEY");
                // On a failed request the token stays unchanged, so the next scroll to the end
                // asks for the same page again.
                if (nextpage_obj == null) {
                    return null;
                }

                try {
                    JSONArray jar_array = new JSONArray(nextpage_obj.getString("results"));

                    if (nextpage_obj != null) {

                        String json_check = jar_array.getJSONObject(0).getString("name");
                        if (json_check != null) {
                            next_title = new ArrayList<String>(jar_array.length());
                            next_vid = new ArrayList<String>(jar_array.length());

                            for (int j = 0; j < jar_array.length(); j++) {
                                JSONObject c = jar_array.getJSONObject(j);

                                String sItem = c.getString("name");

                                String id = c.getString("id");

                                sItem = new String(sItem.replaceAll("'", ""));
                                next_title.add(sItem);
                                String link = c.getString("poster_path");
                                next_vid.add(link);

                                  /*
                                  *
                                  * get teh videois on one list
                                  *
                                  * */
                                video = new Data_Model_Videos(sItem ,  link, id );

                                // Items gather in toclear on the worker thread; videos itself is
                                // changed only in onPostExecute.
                                toclear.add(video);

                            }
                        }

                    }


                    // The response's own page number becomes the token, e.g. "2", so the next load
                    // asks for page 3; without a page field loading stops. An exception above
                    // leaves the token unchanged.
                    if (nextpage_obj.has("page")) {

                        nextPageToken = nextpage_obj.getString("page");

                    } else if (!nextpage_obj.has("page")) {
                        nextPageToken = null;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Clearing the flag here lets the next end-of-list scroll start another load, even
            // after a failed request that added nothing.
            more.setVisibility(View.GONE);
            isLoadingPage = false;

            // add new data to adapter and make it notify data set changes
            videos.addAll(toclear);


            // videos is the list passed to updateList, so notifying the current adapter shows the
            // appended page.
            adapter.notifyDataSetChanged();
            // make toclear clear and ready to add soon
            toclear.clear();
            cancel(true);
            super.onPostExecute(s);
        }
    }
    /**
     * Loads page 1 on a worker thread into firstPage, records the page token and offers the retry
     * dialog when the request fails.
     */
    class getVideosPlaylist extends AsyncTask<String , String, String> {
        // The first page is collected here and replaces videos on the main thread.
        ArrayList<Data_Model_Videos> firstPage = new ArrayList<Data_Model_Videos>();

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            // The progress overlay stays until onPostExecute hides it.
            if (!visibleFragment) {
                main_progress.bringToFront();
                main_progress.setVisibility(View.VISIBLE);
            }
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // jp_obj holds the first page's answer.
            jp_obj = parserVideo.getJsonFromUrl(url);

            if (jp_obj != null) {
                try {
                    // check if you can get nextpage or token
                    if (jp_obj.has("page")) {
                        try {
                            nextPageToken = jp_obj.getString("page");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                    jar_array = new JSONArray(jp_obj.getString("results"));
                    if (jp_obj != null) {

                        // As with search, an empty results array throws here, so firstPage stays
                        // empty and the grid shows nothing.
                        String json_check = jar_array.getJSONObject(0).getString("name");
                        if (json_check != null) {
                            title = new ArrayList<String>(jar_array.length());
                            vid = new ArrayList<String>(jar_array.length());

                            for (int j = 0; j < jar_array.length(); j++) {
                                JSONObject c = jar_array.getJSONObject(j);

                                String sItem = c.getString("name");

                                String id = c.getString("id");

                                sItem = new String(sItem.replaceAll("'", ""));

                                String link = c.getString("poster_path");
                                video = new Data_Model_Videos(sItem, link, id);
                                firstPage.add(video);


                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                if (jp_obj == null) {
                    // doInBackground runs on a worker thread, so the dialog has to be posted to
                    // the UI thread, while the fragment still has one.
                    final Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog needs a live activity window, so it is skipped once the
                            // fragment is detached or while the activity is finishing.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                internet_dialog();

                            }
                        }
                    });


                }


            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on failure too: firstPage is then empty, so the grid is emptied behind the
            // retry dialog.
            if (videos != null) {
                // The first page takes the place of what videos held, so a retry or a new view
                // doesn't add it twice.
                videos.clear();
                videos.addAll(firstPage);
                main_progress.setVisibility(View.GONE);

                // The orientation flag recorded at view creation is passed on to the adapter.
                if (onStartOrientation)
                    updateList(getActivity(), videos, false,true);
                    // portrate
                else
                    updateList(getActivity(), videos, false,false);


                cancel(true);
            } else {
                no_internet.setVisibility(View.VISIBLE);
            }


            super.onPostExecute(s);
        }
    }

}
