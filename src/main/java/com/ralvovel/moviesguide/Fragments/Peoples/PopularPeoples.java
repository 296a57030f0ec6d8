package com.ralvovel.moviesguide.Fragments.Peoples;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SearchView;

import com.github.fafaldo.fabtoolbar.widget.FABToolbarLayout;
import com.ralvovel.moviesguide.Adapters.Categories_Items_Adapter_Peoples;
import com.ralvovel.moviesguide.Data_Models.Data_Model_Videos_People;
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
 * Paged grid of popular people from TMDB. A submitted search replaces the grid with its results
 * until back is pressed.
 */
public class PopularPeoples extends Fragment implements BackFragment{
    RecyclerView video_list; //RecyclerView is created for the grid
    LinearLayout main_progress;
    LinearLayout search_Progress;
    LinearLayout more;
    Categories_Items_Adapter_Peoples adapter;
    GridLayoutManager gridlayoutManager;
    Data_Model_Videos_People video;
    Data_Model_Videos_People svideo;
    List title;
    List vid;
    List<String> next_title;
    List<String> next_vid;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    JSONArray jar_array;
    ArrayList<Data_Model_Videos_People> videos = new ArrayList<>();
    ArrayList<Data_Model_Videos_People> searchVideos = new ArrayList<>();
    ArrayList<Data_Model_Videos_People> toclear = new ArrayList<>();
    JSONObject jp_obj;
    String nextPageToken;
    Internet_connection_Check checkingconnection_obj;
    private HttpConnectionHandler parserVideo;
    String date;
    String nextMonth;
    String search_url;
    List<Data_Model_Videos_People> fav = new ArrayList<>();
    private View fab;
    private FABToolbarLayout layout;

    /**
     * True while search results are shown. onBackPressed uses it to bring the popular list back.
     */
    boolean isSearching;
    boolean isSearchVisible;
    boolean isLoadingPage;

    boolean onStartOrientation;

    String url = ("https://api.themoviedb.org/3/person/popular?page=1&language=en-US&api_key=YOUR_TMDB_API_KEY");
    private int totalCount;

    boolean reveal_st = false;
    boolean visibleFragment;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkingconnection_obj = new Internet_connection_Check(getContext()); //To check if the user has internet connection or not.
        parserVideo = new HttpConnectionHandler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.videos_activity,
                container, false);

        nextMonth = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        Calendar c = Calendar.getInstance();

        // If parsing fails, the add is skipped and nextMonth stays at today's date. Calendar.add
        // clamps the day when the next month is shorter.
        try {

            c.setTime(sdf.parse(nextMonth));

            c.add(Calendar.MONTH,1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //Here the final date is converted to string.
        nextMonth = sdf.format(c.getTime());

        date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        main_progress = (LinearLayout) rootView.findViewById(R.id.main_Progress);

        search_Progress = (LinearLayout) rootView.findViewById(R.id.search_Progress);

        more = (LinearLayout) rootView.findViewById(R.id.more_layout);

        layout = (FABToolbarLayout) rootView.findViewById(R.id.fabtoolbar);

        fab = rootView.findViewById(R.id.fabtoolbar_fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.show();
                isSearchVisible = true;
            }
        });

        SearchView searchView = (SearchView)rootView.findViewById(R.id.search);
        searchView
                .setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        String s;
                        try {
                            // UTF-8 encoding turns spaces into '+' and escapes reserved characters
                            // so the query cannot break the URL. The fallback only replaces
                            // spaces.
                            s = URLEncoder.encode(query, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            s = query.replaceAll(" ", "+");
                        }
                        // getSearch replaces searchVideos once its results are in, so a new
                        // search never appends to the previous one, which stays shown meanwhile.
                        svideo= null;

                        search_url = ("https://api.themoviedb.org/3/search/person?include_adult=false&page=1&query="+s+"&language=en-US&api_key=YOUR_TMDB_API_KEY");
                        getSearch searchforvideos = new getSearch();
                        searchforvideos.execute();

                        // From now on back restores the popular list instead of leaving the page.
                        isSearching = true;

                        return false;
                    }
                });

        video_list = (RecyclerView) rootView.findViewById(R.id.comingSoon_grid);

        //This for the orientation of the phone .
        Configuration newConfig = getResources().getConfiguration();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            onStartOrientation = true;
            gridlayoutManager = new GridLayoutManager(getActivity(), 2);
            gridlayoutManager.setOrientation(gridlayoutManager.VERTICAL);
            video_list.setLayoutManager(gridlayoutManager);


        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            onStartOrientation = false;
            gridlayoutManager = new GridLayoutManager(getActivity(), 2);
            gridlayoutManager.setOrientation(gridlayoutManager.VERTICAL);
            video_list.setLayoutManager(gridlayoutManager);

        }

        // url is a non-null literal, so the first load and the scroll listener are always set up.
        if (url != null) {

            getVideosPlaylist videosplaylist = new getVideosPlaylist();
            videosplaylist.execute();

            video_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // The search button hides while the grid scrolls and reappears when scrolling
                    // stops.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE)
                    {
                        fab.setVisibility(View.VISIBLE);
                    }


                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (dy != 0)
                        fab.setVisibility(View.GONE);
                    // Both branches make the same check. The next page is requested when the last
                    // visible position reaches the item count and no page is loading. For example, first visible 14 plus
                    // 6 children is 20, which is at least 20 items, so a page is loaded.
                    if(onStartOrientation == false) { //this condition to check if the user in portrait position
                        int visibleItemCount = gridlayoutManager.getChildCount();
                        int totalItemCount = gridlayoutManager.getItemCount();
                        int pastVisibleItems = gridlayoutManager.findFirstVisibleItemPosition();

                        if (!isLoadingPage && (pastVisibleItems + visibleItemCount) >= totalItemCount) {

                            OnScrollList onscroll = new OnScrollList();
                            onscroll.execute();

                        }
                    }else {
                        //this condition to check if the user in landscape position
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


    /**
     * Loads page 1 of popular people into videos and records the page number that OnScrollList
     * uses to request the next page.
     */
    class getVideosPlaylist extends AsyncTask<String, String, String> {
        // The first page is collected here and replaces videos on the main thread.
        ArrayList<Data_Model_Videos_People> firstPage = new ArrayList<>();

        @Override
        protected String doInBackground(String... args) {

            // Here the server connection is set , to get the list of popular people.
            jp_obj = parserVideo.getJsonFromUrl(url);

            if (jp_obj != null) {

                // Getting objects
                try {
                    //To check if there is next page
                    if (jp_obj.has("page") || !jp_obj.isNull("page")) {
                        try {
                            //get Page number and sort it as string
                            nextPageToken = jp_obj.getString("page");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    // If results is empty, getJSONObject(0) throws a JSONException, which is
                    // caught below, and no people are added.
                    jar_array = new JSONArray(jp_obj.getString("results")); //get the result array field from the server

                    if (jp_obj != null) {
                        String json_check = jar_array.getJSONObject(0).getString("name");

                        if (json_check != null) {

                            title = new ArrayList(jar_array.length()); //create array list to store the name of the videos
                            vid = new ArrayList(jar_array.length()); //create array list to store the each video ID

                            for (int j = 0; j < jar_array.length(); j++) {

                                JSONObject c = jar_array.getJSONObject(j); //set the Object to have the JSON file online

                                String fullname = c.getString("name"); // get the name of the person;
                                String id = c.getString("id"); // get the Id of the person

                                // Apostrophes are removed from every name, e.g. "a'b" becomes
                                // "ab". All three loaders do the same.
                                fullname = new String(fullname.replaceAll("'", ""));

                                String link = c.getString("profile_path"); // get the Image link of the person;


                                video = new Data_Model_Videos_People(fullname, link, id); // Store that informations into the objet model

                                firstPage.add(video);      //add the person to ArrayList

                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {

                if (jp_obj == null) { //if there is no connection to server

                    // The dialog must be built on the UI thread. The checks keep it from being
                    // shown once the fragment is detached or on an activity that is closing.
                    final Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                //show Dialog to inform the User that there is no Wifi Connection .
                                internet_dialog();
                            }

                        }
                    });
                }

            }

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() { //here we need to show progress bar to inform the User that the App is trying to load the list
            if (!visibleFragment) {
                // Brought to front so the progress overlay draws above the grid.
                main_progress.bringToFront();
                main_progress.setVisibility(View.VISIBLE);
            }

            super.onPreExecute();
        }


        @Override
        protected void onPostExecute(String s) {
            // videos is set when the field is declared and never reassigned, so this branch runs
            // even after a failed request. The grid is then empty behind the retry dialog.
            if (videos != null) {
                // The first page takes the place of what videos held, so a retry or a new view
                // doesn't add it twice.
                videos.clear();
                videos.addAll(firstPage);
                main_progress.setVisibility(View.GONE); //Hide the progress bar from the user view

                //check the online screen Rotation
                if (onStartOrientation) {

                    // The adapter holds videos itself, so OnScrollList's addAll plus
                    // notifyDataSetChanged grows this same grid.
                    updateList(getActivity(), videos, false, true);
                } else {

                    updateList(getActivity(), videos, false, false);

                }

                cancel(true);
            }else {
                no_internet.setVisibility(View.VISIBLE);
            }

            super.onPostExecute(s);
        }
    }

    @Override
    public boolean onBackPressed() {
        // The first back press closes the search bar. A later back press while results are shown
        // rebinds the popular list, with every page loaded so far.
        if (isSearchVisible){

            layout.hide();

            isSearchVisible = false;

            return true;
        } else if (isSearching){

            updateList(getActivity(), videos, false, true);

            layout.hide();

            isSearching = false;
            isSearchVisible = false;

            return true;
        }


        return false;
    }

    LinearLayout no_internet;
    /**
     * The dialog cannot be cancelled. The user must either retry, which reruns the first-page
     * load, or exit, which finishes the activity.
     */
    public void internet_dialog (){
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.inter_dialog);
        dialog.setCancelable(false);

        Button btn_tryagain = (Button) dialog.findViewById(R.id.tryagain);

        Button btn_exit  = (Button) dialog.findViewById(R.id.exit);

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
                getActivity().finish();
            }
        });
        dialog.show();
    }

    @Override
    public int getBackPriority() {
        return 0;
    }

    //To update the new data set after parsing the json files
    public void updateList(Activity context,ArrayList<Data_Model_Videos_People> v, boolean search , boolean orientation) {
        // Each call replaces the adapter, so the grid is rebound from the start of the given list.
        adapter = new Categories_Items_Adapter_Peoples(context,v,search,orientation);

        video_list.setAdapter(adapter); //setting the adapter when the UI is loaded to the GridView
    }

    //To update the new data set after parsing the json files (SEARCH)
    public void updateSearchList(Activity context,ArrayList<Data_Model_Videos_People> v, boolean search , boolean orientation) {

        adapter = new Categories_Items_Adapter_Peoples(context,v,search,orientation);

        video_list.setAdapter(adapter); //setting the adapter when the UI is loaded to the GridView
    }


    /**
     * Fetches the page after nextPageToken and appends it to videos. It does nothing while
     * nextPageToken is null.
     */
    class OnScrollList extends AsyncTask<String, String, String>{

        int nextPage ;

        @Override
        protected String doInBackground(String... params) {


            if (nextPageToken != null){
                // For example, a stored "page" of 3 requests page 4. A non-numeric value makes
                // parseInt throw NumberFormatException.
                int currentPage = Integer.parseInt(nextPageToken); //convert the String type of Number to int type
                nextPage = currentPage + 1 ;    //calc the next page

                JSONObject next = parserVideo.getJsonFromUrl("https://api.themoviedb.org/3/person/popular?page="+nextPage+"&language=en-US&api_key=YOUR_TMDB_API_KEY");

                // With no response nothing is added and nextPageToken stays the same, so the next
                // scroll to the bottom asks for the same page again.
                if (next == null) {
                    return null;
                }

                try {
                    JSONArray nextArray = new JSONArray(next.getString("results"));

                    if (next != null) {
                        String json_check = nextArray.getJSONObject(0).getString("name");

                        if (json_check != null) {


                            next_title = new ArrayList(nextArray.length()); //create array list to store the names
                            next_vid = new ArrayList(nextArray.length()); //create array list to store the image links

                            for (int j = 0; j < nextArray.length(); j++) {

                                JSONObject c = nextArray.getJSONObject(j); //set the Object to have the JSON file online


                                String fullname = c.getString("name"); // get the name of the person;

                                String id = c.getString("id"); // get the Id of the person

                                fullname = new String(fullname.replaceAll("'", ""));

                                next_title.add(fullname);   // add the name to ArrayList


                                String link = c.getString("profile_path"); // get the Image link of the person;
                                next_vid.add(link);  // add the Image link to ArrayList

                                video = new Data_Model_Videos_People(fullname,link, id); // Store that informations into the objet model

                                // People are gathered in toclear on the background thread and
                                // merged into videos only in onPostExecute on the UI thread,
                                // because the adapter reads videos.
                                toclear.add(video); //add the person to ArrayList

                            }
                        }
                    }

                    //To get the next Page
                    if(next.has("page") || !next.isNull("page")) { //Do we have more Pages or Not
                        //if there are a next page
                        nextPageToken = next.getString("page");     //the page is stored to compute the next page next time

                    }else if(!next.has("page")) {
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
        protected void onPreExecute() {

            more.setVisibility(View.VISIBLE);
            isLoadingPage = true;

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {

            more.setVisibility(View.GONE);
            isLoadingPage = false;
            //To update the list with an auto refresh
            videos.addAll(toclear);

            adapter.notifyDataSetChanged();

            toclear.clear();

            cancel(true);

            super.onPostExecute(s);
        }
    }

    //To get the search results from the server
    class getSearch extends AsyncTask<String, String, String> {

        JSONObject search_obj;
        JSONArray search_array;
        // The results are collected here and moved into searchVideos on the main thread.
        ArrayList<Data_Model_Videos_People> found = new ArrayList<>();

        @Override
        protected String doInBackground(String... search_string) {

            // Here the server connection is set , to get the search results.
            search_obj = parserVideo.getJsonFromUrl(search_url);

            if (search_obj != null) {

                // Getting objects
                try {

                    search_array = new JSONArray(search_obj.getString("results")); //get the result array field from the server

                    if (search_obj != null) {
                        String json_check = search_array.getJSONObject(0).getString("name");

                        if (json_check != null) {

                            title = new ArrayList(search_array.length()); //create array list to store the name of the videos
                            vid = new ArrayList(search_array.length()); //create array list to store the each video ID

                            for (int j = 0; j < search_array.length(); j++) {

                                JSONObject c = search_array.getJSONObject(j); //set the Object to have the JSON file online

                                String fullname = c.getString("name"); // get the name of the person;
                                String id = c.getString("id"); // get the Id of the person

                                fullname = new String(fullname.replaceAll("'", ""));

                                String link = c.getString("profile_path"); // get the Image link of the person;


                                svideo = new Data_Model_Videos_People(fullname, link, id); // Store that informations into the objet model

                                found.add(svideo);      //add the person to ArrayList
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {

                if (jp_obj == null) {


                }

            }

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() { //here we need to show progress bar to inform the User that the App is trying to load the search results
            if (!visibleFragment) {
                search_Progress.bringToFront();
                search_Progress.setVisibility(View.VISIBLE);
            }

            super.onPreExecute();
        }


        @Override
        protected void onPostExecute(String s) {
            // Results are not shown if the fragment is detached or the activity already closing.
            if (getActivity() != null && !getActivity().isFinishing()) {

                if (searchVideos != null){
                    searchVideos.clear();
                    searchVideos.addAll(found);
                    search_Progress.setVisibility(View.GONE); //Hide the progress bar from the user view

                    //check the online screen Rotation
                    if (onStartOrientation) {

                        // searchVideos is bound directly. The next search refills it once its own
                        // results are in.
                        updateSearchList(getActivity(), searchVideos, false, true);
                    } else {

                        updateSearchList(getActivity(), searchVideos, false, false);

                    }


                    cancel(true);
                }

            }

            super.onPostExecute(s);
        }
    }



}
