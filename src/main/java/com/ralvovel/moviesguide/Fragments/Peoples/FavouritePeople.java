/*
 * Shows the person favourites kept in the app's local "system" SQLite database as a two-column
 * grid. When the fragment becomes visible with its view built, setUserVisibleHint calls fetch_db
 * to read the favorit_people rows into fav, then favouritList binds a new adapter over that list.
 * Any other visibility change clears fav, so the next load starts from an empty list. A floating
 * button opens a search toolbar whose text filters the bound adapter, and a back press closes that
 * toolbar first.
 */
package com.ralvovel.moviesguide.Fragments.Peoples;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import com.github.fafaldo.fabtoolbar.widget.FABToolbarLayout;
import com.ralvovel.moviesguide.Adapters.Categories_Items_Adapter_Peoples;
import com.ralvovel.moviesguide.Data_Models.Data_Model_Videos_People;
import com.ralvovel.moviesguide.Data_Models.Internet_connection_Check;
import com.ralvovel.moviesguide.R;

import java.util.ArrayList;
import java.util.List;

import net.skoumal.fragmentback.BackFragment;

public class FavouritePeople extends Fragment implements BackFragment {
    View rootView;
    RecyclerView video_list; //RecyclerView is created for the grid
    LinearLayout main_progress;
    LinearLayout more;
    RelativeLayout no_fav;
    Categories_Items_Adapter_Peoples adapter,favourit_adapter;
    GridLayoutManager gridlayoutManager;
    Data_Model_Videos_People video;
    Internet_connection_Check checkingconnection_obj;
    /**
     * Shared by fetch_db, which appends to it, and by the adapter built in favouritList, which is
     * handed this same list.
     */
    List<Data_Model_Videos_People> fav = new ArrayList<>();
    private View fab;
    private FABToolbarLayout layout;
    boolean isSearchVisible;

    /**
     * True when the view was created in landscape; favouritList turns it into the adapter's last
     * argument.
     */
    boolean onStartOrientation;

    boolean VisibleToUser = false;
    /**
     * Set once the views are found, so setUserVisibleHint never loads into views that do not exist
     * yet.
     */
    boolean viewCreated;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkingconnection_obj = new Internet_connection_Check(getContext()); //To check if the user has internet connection or not.
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.videos_activity,
                container, false);

        main_progress = (LinearLayout) rootView.findViewById(R.id.main_Progress);

        more = (LinearLayout) rootView.findViewById(R.id.more_layout);

        layout = (FABToolbarLayout) rootView.findViewById(R.id.fabtoolbar);

        no_fav = (RelativeLayout)rootView.findViewById(R.id.no_favoutite);

        viewCreated = true;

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
                        // Filtering goes to whichever of the two adapters is currently bound to
                        // the grid; if neither matches, the text is ignored.
                        if(video_list.getAdapter() == adapter){
                            if(adapter != null) {
                                adapter.getFilter().filter(newText);
                            }
                        }else
                        if(video_list.getAdapter() == favourit_adapter){
                            if(favourit_adapter != null){
                                favourit_adapter.getFilter().filter(newText);
                            }
                        }

                        return false;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String query) {


                        return false;
                    }
                });

        video_list = (RecyclerView) rootView.findViewById(R.id.comingSoon_grid);

        //This for the orientation of the phone .
        Configuration newConfig = getResources().getConfiguration();
        // Both branches build the same vertical two-column grid and differ only in the
        // onStartOrientation flag; any other orientation value sets no layout manager.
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

        return rootView;
    }

    public void fetch_db(){

        // The database is opened on every call and closed at the end, so no connection is kept
        // between loads.
        SQLiteDatabase db_connect = getActivity().openOrCreateDatabase("system", Context.MODE_PRIVATE, null);
        Cursor db_cursor = db_connect.rawQuery("select * from favorit_people",null);
        String fav_title ;
        String fav_poster;
        String fav_id;

        // Rows are walked from the cursor's last to its first, so fav holds them in reverse query
        // order: rows A, B, C become C, B, A. Any row hides the empty-state view.
        if (db_cursor.moveToLast()) {
            do {
                fav_poster = db_cursor.getString(db_cursor.getColumnIndex("link"));
                fav_title = db_cursor.getString(db_cursor.getColumnIndex("title"));
                fav_id = db_cursor.getString(db_cursor.getColumnIndex("id"));

                video = new Data_Model_Videos_People(fav_title,fav_poster,fav_id);

                // This appends rather than replaces, so the list must be cleared before a second
                // load or entries appear twice.
                fav.add(video);

                no_fav.setVisibility(View.GONE);

            } while (db_cursor.moveToPrevious());
        } else if(db_cursor.getCount() == (0)){

            // With zero rows the empty-state view is shown instead of an empty grid.
            no_fav.setVisibility(View.VISIBLE);
        }
        db_cursor.close();
        db_connect.close();
    }

    boolean orientation;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Loading needs all three conditions; in every other case fav is cleared, which keeps the
        // next visible load from doubling entries.
        if (getView() != null && isVisibleToUser &&viewCreated) {
            VisibleToUser = true;
            fetch_db();
            favouritList();
        }else {
            fav.clear();
        }

    }

    public void favouritList(){
        //Here the UI has been loaded and the fragment is visible
        if (orientation || onStartOrientation) {
            // The third adapter argument is true in both branches; only the last one changes, and
            // it is true if either orientation flag is set.
            favourit_adapter = new Categories_Items_Adapter_Peoples(getActivity(), fav, true, true);
            video_list.setAdapter(favourit_adapter);
        } else {
            favourit_adapter = new Categories_Items_Adapter_Peoples(getActivity(), fav, true, false);
            video_list.setAdapter(favourit_adapter);//setting the adapter when the UI is loaded to the GridView
        }
    }

    @Override
    public boolean onBackPressed() {
        // An open search toolbar absorbs the back press: it is hidden and true is returned.
        // Otherwise false lets the press go on to the next handler.
        if (isSearchVisible){

            layout.hide();
            isSearchVisible = false;

            return true;
        }

        return false;
    }

    @Override
    public int getBackPriority() {
        return 0;
    }
}
