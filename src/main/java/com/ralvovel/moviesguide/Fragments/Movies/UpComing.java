/*
 * Loads movies whose primary release date falls between today and one month ahead from the TMDB
 * discover endpoint, shows them in a two-column grid, adds later pages as the list is scrolled to
 * its end, and can swap the grid to results from the TMDB movie search. onCreateView computes the
 * date range, starts getVideosPlaylist and installs the scroll listener that starts OnScrollList.
 * Each AsyncTask fetches JSON through parserVideo on a worker thread, collects rows into its own
 * list or toclear, and hands them to the grid in onPostExecute on the main thread. The tasks share
 * nextPageToken, isLoadingPage, adapter and gridlayoutManager, so paging only works once the first
 * page has stored a page number and set an adapter. onBackPressed first closes the search toolbar
 * and then restores the movie list.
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
 * As a BackFragment, it gets back presses through onBackPressed, which returns true when it used
 * the press for the search toolbar or the search results.
 */
public class UpComing extends Fragment implements BackFragment {
    /**
     * Backing list of the movie grid: getVideosPlaylist replaces its contents with the first page
     * and OnScrollList appends each later page. The field is never reassigned here, so adapters
     * built over it keep seeing those changes.
     */
    ArrayList<Data_Model_Videos>videos = new ArrayList<Data_Model_Videos>();
    /**
     * Search results, cleared and refilled in place by getSearch.onPostExecute.
     */
    ArrayList<Data_Model_Videos>searchVideos = new ArrayList<Data_Model_Videos>();
    /**
     * Staging list for one fetched page: OnScrollList fills it on the worker thread and empties it
     * into videos on the main thread.
     */
    ArrayList<Data_Model_Videos>toclear = new ArrayList<Data_Model_Videos>();
    List<Data_Model_Videos>fav = new ArrayList<Data_Model_Videos>();
    List vid;
    List title;
    List<String>next_title;
    List<String>next_vid;
    Data_Model_Videos video;
    Data_Model_Videos svideo;
    Categories_Items_Adapter_Movie adapter;
    Categories_Items_Adapter_Movie favourit_adapter;
    RecyclerView video_list;
    GridLayoutManager gridlayoutManager;
    LinearLayout no_internet;
    Internet_connection_Check checkingconnection_obj;
    LinearLayoutManager layoutManager;
    boolean visibleFragment;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    boolean orientation;
    boolean onStartOrientation;
    JSONArray jar_array;
    JSONObject jp_obj;
    /**
     * Set by its initializer and not reassigned here, so the null check in onCreateView always
     * passes; requests use the discover URLs built in the tasks.
     */
    String url = "https://api.themoviedb.org/3/movie/upcoming?page=1&language=en-US&api_key=YOUR_TMDB_API_KEY";
    LinearLayout main_progress;
    LinearLayout more;
    LinearLayout search_Progress;
    private int totalCount;
    private HttpConnectionHandler parserVideo;
    /**
     * isSearchVisible is true while the search toolbar is open, isSearching after a query is
     * submitted, and isLoadingPage while a page fetch is in flight.
     */
    boolean isSearchVisible;
    boolean isSearching;
    boolean isLoadingPage;
    String[] slink;
    String[] link;
    /**
     * The "page" value of the last response, kept as text; OnScrollList parses it and asks for the
     * page after it, and null stops further paging.
     */
    String nextPageToken;
    boolean checkfav;
    private View fab;
    private FABToolbarLayout layout;
    String search_url;
    String nextMonth;
    String date;

    String Toolsbar_Title ;
    boolean reveal_st = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both helpers are made once per fragment instance and reused by every view and task.
        checkingconnection_obj = new Internet_connection_Check(getContext());
        parserVideo = new HttpConnectionHandler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.videos_activity, container, false);
        // Today's date is formatted, parsed back and moved one month with Calendar; a day past the
        // end of the next month, such as the 31st, is clamped to that month's last day. date and
        // nextMonth then bound primary_release_date in every discover request.
        nextMonth = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(sdf.parse(nextMonth));
            c.add(Calendar.MONTH,1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        nextMonth = sdf.format(c.getTime());
        date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        main_progress = (LinearLayout) rootView.findViewById(R.id.main_Progress);
        search_Progress = (LinearLayout)rootView.findViewById(R.id.search_Progress);
        more = (LinearLayout)rootView.findViewById(R.id.more_layout);
        layout = (FABToolbarLayout) rootView.findViewById(R.id.fabtoolbar);

        //search....
        fab = rootView.findViewById(R.id.fabtoolbar_fab);
        // Opening the toolbar marks the search as visible, so the next back press closes it.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layout.show();
                isSearchVisible = true;
            }
        });
        SearchView searchView = (SearchView)rootView.findViewById(R.id.search);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Percent-encoding keeps a multi-word query, or one with '&' or '#', one
                // query-string value. getSearch replaces searchVideos once its results are in.
                String text = Uri.encode(query);
                svideo = null;
                search_url = "https://api.themoviedb.org/3/search/movie?include_adult=false&page=1&query="+text+"&language=en-US&api_key=YOUR_TMDB_API_KEY";
                getSearch getSearch = new getSearch();
                getSearch.execute();
                isSearching = true;
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        video_list = (RecyclerView)rootView.findViewById(R.id.comingSoon_grid);
        Configuration newConfig = getResources().getConfiguration();
        // Both orientations use two columns. onStartOrientation records only whether the view
        // started in landscape; it chooses the adapter's orientation flag and the paging branch.
        if(newConfig.orientation== Configuration.ORIENTATION_LANDSCAPE) {
            onStartOrientation =true;
            gridlayoutManager = new GridLayoutManager(getActivity(), 2);
            gridlayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            video_list.setLayoutManager(gridlayoutManager);
        }
        else{
            if(newConfig.orientation== Configuration.ORIENTATION_PORTRAIT) {
                onStartOrientation=false;
                gridlayoutManager = new GridLayoutManager(getActivity(), 2);
                gridlayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                video_list.setLayoutManager(gridlayoutManager);
            }
        }

        // Starts the first-page load and installs the paging listener on every view creation.
        if(url!= null)
        {
            new getVideosPlaylist( ).execute();

           video_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    switch(newState){
                        // Only the idle state is handled; dragging and settling leave the button
                        // as onScrolled set it.
                        case RecyclerView.SCROLL_STATE_IDLE:
                            fab.setVisibility(View.VISIBLE);
                            break;
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // The search button hides while the list moves and comes back when scrolling goes
                    // idle. A layout also calls this, with dy 0, and leaves it shown.
                    if (dy != 0)
                        fab.setVisibility(View.GONE);
                    // Paging on scroll checks the portrait branch when the view was created in
                    // portrait, where onStartOrientation is false, and the landscape one otherwise.
                    if(onStartOrientation==false) {
                        // For example, with 16 as the first visible position, 4 attached children
                        // and 20 items, 16 + 4 >= 20 starts a load. A layout pass where all items
                        // fit on screen meets the test too, and so does calling onScrolled with dy
                        // 0.
                        int visibleItemCount = gridlayoutManager.getChildCount();
                        int totalItemCount = gridlayoutManager.getItemCount();
                        int pastVisibleItems = gridlayoutManager.findFirstVisibleItemPosition();
                        // Load the next page once the end of the list is reached, unless one is
                        // loading
                        if (!isLoadingPage && (pastVisibleItems + visibleItemCount) >= totalItemCount) {
                            OnScrollList onscroll = new OnScrollList();
                            onscroll.execute();

                        }
                    } else {

                            if (onStartOrientation) {
                                int gridvisibleItemCount = gridlayoutManager.getChildCount();
                                int gridtotalItemCount = gridlayoutManager.getItemCount();
                                int gridpastVisibleItems = gridlayoutManager.findFirstVisibleItemPosition();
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
        // The two flags are checked in order: after a search the toolbar is still open, so the
        // first press only hides it and a second press brings back the movie list.
        boolean fabtoolbar_stat = false;
        if (isSearchVisible) {
            // search
            layout.hide();
            isSearchVisible = false;
             fabtoolbar_stat = true;
        }else if(isSearching){
            // The restored adapter is built over videos with the orientation flag fixed to true.
            updateList(getActivity(),videos,link,false,true);
            layout.hide();
            isSearching = false;
            isSearchVisible = false;
             fabtoolbar_stat = true;
        }
        return fabtoolbar_stat;
    }

    @Override
    public int getBackPriority() {
        return 0;
    }

    /**
     * Shown by getVideosPlaylist when the first page returns no JSON.
     */
    public void internet_dialog(){
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.inter_dialog);
        // Not cancelable, so the dialog closes only through its two buttons.
        dialog.setCancelable(false);
        Button btn_tryagain = (Button) dialog.findViewById(R.id.tryagain);
        Button btn_exit = (Button) dialog.findViewById(R.id.exit);
        btn_tryagain.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                dialog.dismiss();
                // A retry runs the first-page load again, which refills videos.
                getVideosPlaylist videosPlaylist = new getVideosPlaylist();
                // A fresh task is needed because an AsyncTask instance can run only once.
                videosPlaylist.execute();
            }
        });


        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Exit finishes the host activity, not only this fragment.
               getActivity().finish();
            }
        });

        dialog.show();
    }

    /**
     * Builds a new adapter over v on each call and stores it in adapter, the one that OnScrollList
     * notifies after appending to videos.
     */
    public void updateList(Activity context, ArrayList<Data_Model_Videos>v, String[] link,boolean search,boolean orientation){
        adapter = new Categories_Items_Adapter_Movie(context,v,search,orientation);
        video_list.setAdapter(adapter);
    }

    /**
     * Shows search results in an alert dialog with its own two-column grid over searchVideos.
     */
    public void SearchDialog(String search){
        RelativeLayout someLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.searchdialog, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setView(someLayout);
        RecyclerView search_rv = (RecyclerView)someLayout.findViewById(R.id.search_rv);
        getSearch getSearch = new getSearch();
        // getSearch reads search_url, not this argument, so the dialog shows results for the last
        // query submitted in the toolbar.
        getSearch.execute(search);
        // This replaces the shared gridlayoutManager field, which the main list's scroll listener
        // reads for its paging test.
        gridlayoutManager = new GridLayoutManager(getActivity(),2);
        gridlayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        search_rv.setLayoutManager(gridlayoutManager);
        Categories_Items_Adapter_Movie cat = new Categories_Items_Adapter_Movie(getActivity(),searchVideos,false,true);
        search_rv.setAdapter(cat);
        alert.create().show();
    }

    /**
     * Same steps as updateList; afterwards adapter points at the search adapter.
     */
    public void updateSearchList(Activity context, ArrayList<Data_Model_Videos>v, String[] link ,boolean search,boolean orientation){
        adapter = new Categories_Items_Adapter_Movie(context,v,search,orientation);
        video_list.setAdapter(adapter);
    }

    /**
     * Fetches the page after nextPageToken, stages its rows in toclear, then appends them to
     * videos and refreshes the adapter.
     */
    class OnScrollList extends AsyncTask<String,String,String>{
        JSONArray onscroll_array;
        JSONObject onscroll_obj;
        int nextPage;
        @Override
        protected String doInBackground(String... params) {
            // With no page number, no request is made, and onPostExecute appends an empty toclear
            // and clears the loading flag.
            if(nextPageToken!=null) {

                // For example, after the first load stores "1", this asks for page 2, and that
                // response's "page" value 2 leads to page 3 next time.
                int currentPage = Integer.parseInt(nextPageToken);
                nextPage = currentPage + 1;
                String next = "https://api.themoviedb.org/3/discover/movie?primary_release_date.gte="+date+"&primary_release_date.lte="+nextMonth+"&page="+nextPage+"&sort_by=upcoming.desc&language=en-US&api_key=YOUR_TMDB_API_KEY";

                onscroll_obj = parserVideo.getJsonFromUrl(next);
                if (onscroll_obj == null) {
                    // A failed request leaves nextPageToken unchanged, so the next scroll to the
                    // end asks for the same page again.
                    return null;
                }
                try {
                    onscroll_array = new JSONArray(onscroll_obj.getString("results"));
                    if(onscroll_obj!=null) {
                        // An empty results array makes getJSONObject(0) throw JSONException, which
                        // is caught below, so no rows are staged and the page number isn't
                        // updated.
                        String json_check = onscroll_array.getJSONObject(0).getString("title");
                        if (json_check != null) {
                            next_title = new ArrayList(onscroll_array.length());
                            next_vid = new ArrayList(onscroll_array.length());
                                for(int j = 0; j < onscroll_array.length(); j++){
                                    final JSONObject c = onscroll_array.getJSONObject(j);
                                    String onscrollTitle = c.getString("title");
                                    String nextid = c.getString("id");
                                    // Apostrophes are removed from every title before it is
                                    // stored.
                                    String new_nextTitle = new String(onscrollTitle.replaceAll("'", ""));
                                    next_title.add(new_nextTitle);
                                    String nextLink = c.getString("poster_path");
                                    next_vid.add(nextLink);
                                    video = new Data_Model_Videos(new_nextTitle, nextLink, nextid);
                                    toclear.add(video);
                            }
                        }
                    }
                    // A response without "page" sets nextPageToken to null, which stops further
                    // paging.
                    if (onscroll_obj.has("page")) {
                        try {
                            nextPageToken = onscroll_obj.getString("page");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else if(!onscroll_obj.has("page")){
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
            more.setVisibility(View.GONE);
            isLoadingPage = false;
            // This runs on the main thread, so videos changes only where the adapter reads it.
            videos.addAll(toclear);
            adapter.notifyDataSetChanged();
            toclear.clear();
            cancel(true);
            super.onPostExecute(s);
        }

        @Override
        protected void onPreExecute() {
            more.setVisibility(View.VISIBLE);
            // execute() calls onPreExecute on the calling main thread before the fetch starts, so
            // later onScrolled calls already see the flag and start no second load.
            isLoadingPage = true;
            super.onPreExecute();
        }
    }

    /**
     * Runs the query in search_url and, while the fragment is attached, shows the results in the
     * main grid through updateSearchList.
     */
    class getSearch extends AsyncTask<String,String,String>{
        JSONObject search_obj;
        JSONArray search_array;
        // The results are collected here and moved into searchVideos on the main thread.
        ArrayList<Data_Model_Videos> found = new ArrayList<Data_Model_Videos>();
        @Override
        protected String doInBackground(String... search_string) {
            search_obj= parserVideo.getJsonFromUrl(search_url);
            if(search_obj!=null){
                try {
                    search_array = new JSONArray(search_obj.getString("results"));
                    // Search results are parsed only when the search itself answered.
                    if(search_obj!=null) {
                        // As in paging, an empty results array throws here and found stays empty,
                        // so the grid then shows no results.
                        String json_check = search_array.getJSONObject(0).getString("title");
                        if (json_check != null) {
                            title = new ArrayList(search_array.length());
                            vid = new ArrayList(search_array.length());
                            slink = new String[search_array.length()];
                            for (int j = 0; j < search_array.length(); j++) {
                                final JSONObject c = search_array.getJSONObject(j);
                                String titlee = c.getString("title");
                                String poster_id = c.getString("id");
                                // Apostrophes are removed from titles, as in the other tasks.
                                String new_title = new String(titlee.replaceAll("'",""));
                                String link = c.getString("poster_path");
                                    svideo = new Data_Model_Videos(new_title, link,poster_id);
                                    found.add(svideo);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(jp_obj == null){
            }
            return null;
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            // The spinner is shown unless visibleFragment is set.
            if(!visibleFragment)
            {
                search_Progress.bringToFront();
                search_Progress.setVisibility(View.VISIBLE);
            }
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            // The results list is replaced by an adapter over searchVideos, with the same
            // orientation flag as the main list, while the fragment is still attached.
            if(getActivity()!=null && searchVideos!=null){
                searchVideos.clear();
                searchVideos.addAll(found);
                search_Progress.setVisibility(View.GONE);
                if(onStartOrientation) {
                    updateSearchList(getActivity(),searchVideos,link,false,true);
                }else{
                    updateSearchList(getActivity(),searchVideos,link,false,false);
                }
                cancel(true);
            }
            super.onPostExecute(s);
        }
    }

    /**
     * Loads the first discover page, stores its page number for OnScrollList and replaces videos
     * with its rows.
     */
    class getVideosPlaylist extends AsyncTask<String, String, String>{
        // The first page is collected here and replaces videos on the main thread.
        ArrayList<Data_Model_Videos> firstPage = new ArrayList<Data_Model_Videos>();

        @Override
        protected String doInBackground(String... params) {
            jp_obj = parserVideo.getJsonFromUrl("https://api.themoviedb.org/3/discover/movie?primary_release_date.gte="+date+"&primary_release_date.lte="+nextMonth+"&sort_by=upcoming.desc&language=en-US&api_key=YOUR_TMDB_API_KEY");
            if(jp_obj!=null){
                try {
                    if (jp_obj.has("page")) {
                        try {
                            // The page number is stored before the results are parsed, so paging
                            // can start even if parsing fails below.
                            nextPageToken = jp_obj.getString("page");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    jar_array = new JSONArray(jp_obj.getString("results"));
                    if(jp_obj!=null) {
                        // An empty first page throws here; firstPage stays empty and onPostExecute
                        // empties the grid.
                        String json_check = jar_array.getJSONObject(0).getString("title");
                        if (json_check != null) {
                            title = new ArrayList(jar_array.length());
                            vid = new ArrayList(jar_array.length());
                            link = new String[jar_array.length()];
                            for (int j = 0; j < jar_array.length(); j++) {
                                final JSONObject c = jar_array.getJSONObject(j);
                                String titlee = c.getString("title");
                                String vid_id = c.getString("id");
                                String new_title = new String(titlee.replaceAll("'",""));
                                String link = c.getString("poster_path");
                                    video = new Data_Model_Videos(new_title, link,vid_id);
                                    // Rows go to firstPage on the worker thread; videos is changed
                                    // only in onPostExecute.
                                    firstPage.add(video);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(jp_obj == null){
                // The network result arrives on a worker thread, so the dialog has to be posted to
                // the UI thread. Skipping it once the fragment is detached or the activity is
                // finishing avoids attaching a dialog to a dying window.
                final Activity activity = getActivity();
                if(activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(getActivity() != null && !getActivity().isFinishing()) {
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
            if(!visibleFragment)
            {
                main_progress.bringToFront();
                main_progress.setVisibility(View.VISIBLE);
            }
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            // videos is set by its initializer and not reassigned, so this branch runs after every
            // load, including a failed one, when the grid is emptied while the dialog offers a
            // retry.
            if(videos!=null){
                // The first page takes the place of what videos held, so a retry or a new view
                // doesn't add it twice.
                videos.clear();
                videos.addAll(firstPage);
                main_progress.setVisibility(View.GONE);
                // The adapter's orientation flag follows whether the view was created in
                // landscape.
                if(onStartOrientation) {
                    updateList(getActivity(),videos,link,false,true);
                }else{
                    updateList(getActivity(),videos,link,false,false);
                }
                cancel(true);
            }
            else{
                no_internet.setVisibility(View.VISIBLE);
            }
            super.onPostExecute(s);
        }
    }
}
