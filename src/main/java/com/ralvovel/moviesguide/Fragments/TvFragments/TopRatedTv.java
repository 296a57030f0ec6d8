/*
 * Shows top-rated TV shows in a two-column grid, fetching JSON pages on AsyncTasks and turning
 * each result's name, id and poster path into a Data_Model_Videos for Categories_Items_Adapter_Tv.
 * getVideosPlaylist loads the first page from url into videos, and scrolling to the end runs
 * OnScrollList, which asks for the page after nextPageToken and appends it to videos.
 * isLoadingPage keeps a second page request from starting while one is running. A submitted search
 * query runs getSearch, whose results are shown from searchVideos in a new adapter; the back key
 * first collapses the search toolbar, then brings back the full list. If the first page can't be
 * fetched, a dialog that cannot be dismissed offers retry or exit.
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

/**
 * Implements BackFragment so that back presses are offered to onBackPressed first; returning true
 * there consumes the press.
 */
public class TopRatedTv extends Fragment implements BackFragment {

    String Toolsbar_Title;
    private SharedPreferences.Editor editor;
    /**
     * True when the view was created in landscape; the load and search tasks pass it to the
     * adapter as its orientation flag.
     */
    boolean onStartOrientation;
    JSONArray jar_array;
    JSONObject jp_obj;
    private FABToolbarLayout layout;
    private View fab;

    /**
     * Filled by OnScrollList with each next-page title (apostrophes removed) and poster path,
     * alongside the items it stages in toclear.
     */
    List<String> next_vid, next_title;
    List title, vid;
    RecyclerView video_list;
    Categories_Items_Adapter_Tv adapter, favourit_adapter;
    Data_Model_Videos video, svideo;
    Internet_connection_Check checkingconnection_obj;
    GridLayoutManager gridlayoutManager;
    LinearLayoutManager layoutManager;

    /**
     * The list handed to the adapter by updateList; OnScrollList appends to this same list and
     * then calls notifyDataSetChanged.
     */
    ArrayList<Data_Model_Videos> videos = new ArrayList<>();
    ArrayList<Data_Model_Videos> searchVideos = new ArrayList<>();
    /**
     * Staging list that OnScrollList fills on its background thread; onPostExecute copies it into
     * videos on the main thread and then empties it.
     */
    ArrayList<Data_Model_Videos> toclear = new ArrayList<>();
    List<Data_Model_Videos> fav = new ArrayList<>();
    /**
     * While false, the first-page and search tasks bring their progress layouts to the front and
     * show them before fetching.
     */
    boolean visibleFragment;
    private SharedPreferences prefs;
    private int totalCount;


    /**
     * First page of the top-rated list, read by getVideosPlaylist; later pages are built from
     * nextPageToken instead.
     */
    String url = "https://api.themoviedb.org/3/tv/top_rated?page=1&language=en-US&api_key=YOUR_API_KEY";
    /**
     * The "page" value of the last parsed response, kept as a string; OnScrollList parses it and
     * asks for the next number, e.g. "2" leads to a request for page 3.
     */
    String nextPageToken;
    boolean checkfav;
    boolean orientation;
    private HttpConnectionHandler parserVideo;
    boolean reveal_st = false;
    /**
     * isSearchVisible is set when the fab opens the search toolbar, isSearching once a query is
     * submitted, and isLoadingPage while OnScrollList runs.
     */
    boolean isSearchVisible, isSearching, isLoadingPage;
    LinearLayout main_progress, more, search_Progress;
    LinearLayout no_internet;

    /**
     * Built by onQueryTextSubmit just before getSearch starts, which then reads it on its
     * background thread.
     */
    String search_url;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made in onCreate so they outlive view re-creation; the one parserVideo is used by all
        // three tasks.
        checkingconnection_obj = new Internet_connection_Check(getContext());
        parserVideo = new HttpConnectionHandler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.videos_activity, container, false);

        main_progress = (LinearLayout) rootView.findViewById(R.id.main_Progress);
        search_Progress = (LinearLayout) rootView.findViewById(R.id.search_Progress);
        more = (LinearLayout) rootView.findViewById(R.id.more_layout);
        layout = (FABToolbarLayout) rootView.findViewById(R.id. fabtoolbar);
        fab = rootView.findViewById(R.id.fabtoolbar_fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fab expands the toolbar holding the search view, and isSearchVisible lets
                // the next back press collapse it.
                layout.show();
                isSearchVisible = true;

            }
        });


        SearchView searchView = (SearchView) rootView.findViewById(R.id.search);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Percent-encoding makes the query fit in the query string, e.g. "breaking bad"
                // becomes "breaking%20bad" and a '&' stays part of it.
                String text = Uri.encode(query);
                svideo = null;
                // getSearch replaces searchVideos once its results are in, so earlier results
                // don't mix with the new ones and stay shown meanwhile.
                search_url = "https://api.themoviedb.org/3/search/tv?include_adult=false&page=1&query="+text+"&language=en-US&api_key=YOUR_API_KEY";
                getSearch getSearch = new getSearch();
                getSearch.execute();
                // Marks that search results may be on screen, so a back press can restore the full
                // list.
                isSearching = true;
                // Returning false lets the SearchView also carry out its default handling of the
                // submit.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone does not search; only a submitted query starts getSearch.
                return false;
            }
        });



        video_list = (RecyclerView) rootView.findViewById(R.id.comingSoon_grid);
        // Both orientations build the same two-column vertical grid; only onStartOrientation
        // differs, and that flag is passed on to the adapter.
        final Configuration newConfig = getResources().getConfiguration();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            onStartOrientation = true;
            gridlayoutManager = new GridLayoutManager(getActivity(), 2);
            gridlayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            video_list.setLayoutManager(gridlayoutManager);
        }else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            onStartOrientation = false;
            gridlayoutManager = new GridLayoutManager(getActivity(), 2);
            gridlayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            video_list.setLayoutManager(gridlayoutManager);
        }
        // url is a non-empty literal from construction, so the first page request and the scroll
        // listener are set up with each new view.
        if(url!=null){
            getVideosPlaylist getPlaylist = new getVideosPlaylist();
            getPlaylist.execute();
            video_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // A newState of 0 is the idle state, so the fab comes back once scrolling
                    // stops after being hidden while the list moved.
                    if(newState == 0){
                        fab.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (dy != 0)
                        fab.setVisibility(View.GONE);
                    // Loading more pages is checked for portrait, where onStartOrientation is
                    // false, and for landscape.
                    if (!onStartOrientation) {
                        // getChildCount counts only the attached item views, while getItemCount is
                        // the full size of the adapter's data.
                        int visibleItemCount = gridlayoutManager.getChildCount();
                        int totalItemCount = gridlayoutManager.getItemCount();
                        int pastVisibleItems = gridlayoutManager.findFirstVisibleItemPosition();

                        // Fires when the last attached child reaches the end of the data. For
                        // example, first visible 16 plus 4 children is at least 20 items, so the
                        // next page is requested, unless one is loading.
                        if (!isLoadingPage && (pastVisibleItems + visibleItemCount) >= totalItemCount) {
                            OnScrollList onscroll = new OnScrollList();
                            onscroll.execute();
                        }
                    } else if (onStartOrientation) {
                            // Same end-of-list test as the portrait branch, started again for each
                            // scroll event that passes it.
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
        boolean handled = false;

        // The first back press only collapses the toolbar; if search results are showing, a later
        // press brings back the full list.
        if(isSearchVisible){
            layout.hide();
            isSearchVisible = false;
            handled = true;

        }else if(isSearching){
            // Builds a new adapter over videos, always passing true as its orientation flag here.
            updateList(getActivity(), videos, false, true);
            layout.hide();
            isSearching = false;
            isSearchVisible = false;
            handled = true;
        }
        // Returning false passes the back press on, so the host handles it as usual.
        return handled;
    }

    @Override
    public int getBackPriority() {
        return 0;
    }

    public void internet_dialog() {
        // The dialog cannot be dismissed, so the user must choose either retry or exit. Retry
        // loads the first page again and refills videos with it.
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
                getVideosPlaylist getPlaylist = new getVideosPlaylist();
                getPlaylist.execute();
            }
        });

        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit finishes the host activity, which also closes the dialog along with it.
                getActivity().finish();
            }
        });
        dialog.show();
    }

    /**
     * Fetches url once per run; created anew each time because an AsyncTask can be executed only
     * once.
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
                            // The response's "page" number seeds nextPageToken, so the first
                            // scroll to the end asks for the page after it.
                            nextPageToken = jp_obj.getString("page");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    jar_array = new JSONArray(jp_obj.getString("results"));
                    if (jp_obj != null) {
                        // Reading the first entry's name throws a JSONException on an empty
                        // results array; the catch then leaves firstPage empty, so an empty list
                        // is shown.
                        String json_check = jar_array.getJSONObject(0).getString("name");
                        if (json_check != null) {
                            title = new ArrayList<String>(jar_array.length());
                            vid = new ArrayList<String>(jar_array.length());
                            for (int j = 0; j < jar_array.length(); j++) {
                                JSONObject c = jar_array.getJSONObject(j);
                                String str = (c.getString("name"));
                                String id = c.getString("id");
                                // Apostrophes are removed from titles, e.g. "Grey's Anatomy"
                                // becomes "Greys Anatomy".
                                String str1 = new String(str.replaceAll("'", ""));
                                String link = c.getString("poster_path");
                                // The video field ends up holding the last item built; each item
                                // is also kept in firstPage.
                                video = new Data_Model_Videos(str1, link, id);
                                firstPage.add(video);
                            }
                        }

                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            } else if (jp_obj == null) {
                // A fragment detached by now has no activity to show the dialog on.
                final Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the dialog when the fragment is detached or the activity already
                        // closing, since showing it then would need a window that is going away.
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
            // The progress layout is brought to the front so it draws over the grid until
            // onPostExecute hides it.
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

                // The new adapter replaces any adapter shown before, including one holding search
                // results.
                if (onStartOrientation) {
                    updateList(getActivity(), videos, false, true);
                } else {
                    updateList(getActivity(), videos, false, false);
                }
                cancel(true);
            } else {
                no_internet.setVisibility(View.VISIBLE);
            }

            super.onPostExecute(s);
        }
    }

    /**
     * Each call makes a new adapter over v and stores it in adapter, which OnScrollList later
     * notifies after appending a page.
     */
    public void updateList(Activity context, ArrayList<Data_Model_Videos> v, boolean search, boolean
            orientation) {
        adapter = new Categories_Items_Adapter_Tv(context, v, search, orientation);
        video_list.setAdapter(adapter);
    }

    /**
     * Builds the adapter exactly as updateList does, kept apart for the search results list.
     */
    public void updateSearchList(Activity context, ArrayList<Data_Model_Videos> v, boolean search,
                               boolean orientation) {
        adapter = new Categories_Items_Adapter_Tv(context, v, search, orientation);
        video_list.setAdapter(adapter);
    }

    // Loads the page after nextPageToken and appends it to the list
    class OnScrollList extends AsyncTask<String, String, String> {
        int nextPage;

        @Override
        protected String doInBackground(String... params) {
            JSONObject next;
            JSONArray array;

        if (nextPageToken != null) {
            // Throws NumberFormatException if the stored page is not a whole number; e.g. "3"
            // gives nextPage 4.
            int currentPage = Integer.parseInt(nextPageToken);
            nextPage = currentPage + 1;
            next = parserVideo.getJsonFromUrl("https://api.themoviedb.org/3/tv/top_rated?page=" + nextPage + "&language=en-US&api_key=YOUR_API_KEY");
            // With no response, nextPageToken and toclear stay unchanged, so onPostExecute appends
            // nothing and the next scroll to the end asks for the same page again.
            if (next == null) {
                return null;
            }
            try {
                array = new JSONArray(next.getString("results"));
                if (next != null) {
                    // As in the first-page task, an empty results array throws here and the catch
                    // leaves toclear empty, so nothing is appended for this page.
                    String json_check = array.getJSONObject(0).getString("name");
                    if (json_check != null) {
                        next_title = new ArrayList<String>(array.length());
                        next_vid = new ArrayList<String>(array.length());
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject c = array.getJSONObject(j);
                            String str = (c.getString("name"));
                            String id = c.getString("id");
                            String str1 = new String(str.replaceAll("'", ""));
                            next_title.add(str1);
                            String nextLink =  (c.getString("poster_path"));
                            next_vid.add(nextLink);
                            video = new Data_Model_Videos(str1, nextLink, id);
                            toclear.add(video);
                        }
                    }

                }
                // The page just received becomes the new token; if the response has no "page", the
                // token becomes null and later runs fetch nothing.
                if (next.has("page")) {

                    nextPageToken = next.getString("page");
                } else if (!next.has("page")){
                    nextPageToken = null;
                }
            }
            catch (JSONException e) {
                e. printStackTrace();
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
            // Appending happens on the main thread, where the adapter reads the list, and toclear
            // is emptied afterwards so the next page starts from an empty staging list.
            videos.addAll(toclear);
            adapter.notifyDataSetChanged();
            toclear.clear();
            cancel(true);
            super.onPostExecute(s);
        }

        @Override
        protected void onPreExecute() {
            more.setVisibility(View.VISIBLE);
            // Set on the main thread before the background work starts, so scroll events in the
            // meantime pass the !isLoadingPage test only after this page is done.
            isLoadingPage = true;
            super.onPreExecute();
        }
    }

    /**
     * Runs one search request from search_url and shows its results in place of the current list.
     */
    class getSearch extends AsyncTask<String, String, String> {
        JSONArray search_array;
        JSONObject search_obj;
        // The results are collected here and moved into searchVideos on the main thread.
        ArrayList<Data_Model_Videos> found = new ArrayList<>();

        @Override
        protected String doInBackground(String... search_string) {

            // A new getSearch is created for each submit, so search_obj and found belong to that
            // one query.
            search_obj = parserVideo.getJsonFromUrl(search_url);

            if (search_obj != null) {
                try {

                    search_array = new JSONArray(search_obj.getString("results"));
                    if (search_obj != null) {
                        // An empty results array throws here, so found stays empty and the search
                        // shows an empty list.
                        String json_check = search_array.getJSONObject(0).getString("name");
                        if (json_check != null) {
                            title = new ArrayList<String>(search_array.length());
                            vid = new ArrayList<String>(search_array.length());
                            for (int j = 0; j < search_array.length(); j++) {
                                JSONObject c = search_array.getJSONObject(j);
                                String str = (c.getString("name"));
                                String id = c.getString("id");
                                String str1 = new String(str.replaceAll("'", ""));
                                String link =  (c.getString("poster_path"));
                                // svideo ends up holding the last search item built; each item is
                                // also added to found.
                                svideo = new Data_Model_Videos(str1, link , id);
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
            if (!visibleFragment) {
                // The search progress layout is raised over the grid and stays up until
                // onPostExecute hides it.
                search_Progress.bringToFront();
                search_Progress.setVisibility(View.VISIBLE);
            }
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            // The task can finish after the activity has started closing or the fragment was
            // detached, so the result list is only swapped in while both are still there.
            if (getActivity() != null && !getActivity().isFinishing() && searchVideos != null) {
                // searchVideos is cleared and refilled instead of being replaced, so its one
                // instance serves each search in turn.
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
