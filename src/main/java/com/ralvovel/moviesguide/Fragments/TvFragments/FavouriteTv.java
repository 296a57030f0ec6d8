/*
 * Shows the TV shows stored in the local SQLite table favorit_tv in a two-column grid, reading the
 * table each time the fragment becomes visible to the user. onCreateView inflates the shared
 * layout, records the start orientation and sets viewCreated; setUserVisibleHint then calls
 * fetch_db to fill fav and favouritList to attach an adapter over it. Any other visibility change
 * clears fav, so the next load doesn't add the rows twice. Typing in the search toolbar filters
 * whichever adapter is attached, and back closes the toolbar.
 */
package com.ralvovel.moviesguide.Fragments.TvFragments;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import com.github.fafaldo.fabtoolbar.widget.FABToolbarLayout;
import com.ralvovel.moviesguide.Adapters.Categories_Items_Adapter_Tv;
import com.ralvovel.moviesguide.Data_Models.Data_Model_Videos;
import com.ralvovel.moviesguide.Data_Models.Internet_connection_Check;
import com.ralvovel.moviesguide.R;

import java.util.ArrayList;
import java.util.List;

import net.skoumal.fragmentback.BackFragment;

public class FavouriteTv extends Fragment implements BackFragment {

    private FABToolbarLayout layout;
    private View fab;

    LinearLayout main_progress,more;
    RecyclerView video_list;
    GridLayoutManager gridlayoutManager;

    RelativeLayout no_fav;
    Categories_Items_Adapter_Tv adapter,favourit_adapter;
    LinearLayout no_internet;
    Data_Model_Videos video;
    List<Data_Model_Videos> fav = new ArrayList<>();

    Internet_connection_Check checkingconnection_obj;
    boolean isSearchVisible;
    boolean onStartOrientation;
    boolean orientation;
    boolean VisibleToUser = false;
    /**
     * Set once the views exist, so setUserVisibleHint doesn't reach views that aren't inflated
     * yet.
     */
    boolean viewCreated;

    View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkingconnection_obj = new Internet_connection_Check(getContext());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.videos_activity, container, false);

        main_progress = (LinearLayout) rootView.findViewById(R.id.main_Progress);
        more = (LinearLayout) rootView.findViewById(R.id.more_layout);
        layout = (FABToolbarLayout) rootView.findViewById(R.id.fabtoolbar);
        no_fav = (RelativeLayout) rootView.findViewById(R.id.no_favoutite);
        viewCreated = true;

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
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing filters whichever of the two adapters the grid currently shows, through
                // that adapter's Filter.
                if ( video_list.getAdapter() == adapter ) {
                    if(adapter!=null) {
                        adapter.getFilter().filter(newText);
                    }
                }
                else if ( video_list.getAdapter() == favourit_adapter) {
                    if(favourit_adapter!=null) {
                        favourit_adapter.getFilter().filter(newText);
                    }
                }
                return false;
            }
        });

        video_list = (RecyclerView) rootView.findViewById(R.id.comingSoon_grid);
        final Configuration newConfig = getResources().getConfiguration();
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            onStartOrientation = true;
            gridlayoutManager = new GridLayoutManager(getActivity(), 2);
            gridlayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            video_list.setLayoutManager(gridlayoutManager);
        }
        else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            onStartOrientation = false;
            gridlayoutManager = new GridLayoutManager(getActivity(), 2);
            gridlayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            video_list.setLayoutManager(gridlayoutManager);
        }

        return rootView;
    }

    public void fetch_db() {
        // Opens the app's private database "system", creating it if missing, and reads every row
        // of favorit_tv.
        SQLiteDatabase db_connect = getActivity().openOrCreateDatabase("system", Context.MODE_PRIVATE, null);
        Cursor c = db_connect.rawQuery("select * from favorit_tv", null);

        // Walks the cursor from its last row back to its first, so shows appear in reverse of the
        // query's row order.
        if (c.moveToLast()) {
            do {
                String fav_poster = c.getString(c.getColumnIndex("link"));
                String fav_title = c.getString(c.getColumnIndex("title"));
                String fav_id = c.getString(c.getColumnIndex("id"));
                video = new Data_Model_Videos(fav_title, fav_poster, fav_id);
                fav.add(video);

                no_fav.setVisibility(View.GONE);


            } while (c.moveToPrevious());
        } else if (c.getCount() == 0) {
            no_fav.setVisibility(View.VISIBLE);
        }
        // Cursor and database are closed on each call, so each load reopens them.
        c.close();
        db_connect.close();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only when the fragment is becoming visible and its view exists; a hint that comes
        // before onCreateView takes the else branch and loads nothing.
        if (this.getView() != null && isVisibleToUser && viewCreated) {
            VisibleToUser = true;
            fetch_db();
            favouritList();
        } else {
            fav.clear();
        }
    }

    public void favouritList() {

        // The adapter gets true for its search flag, and true for its orientation flag unless both
        // orientation and onStartOrientation are false.
        if (!orientation && !onStartOrientation) {
            favourit_adapter = new Categories_Items_Adapter_Tv(getActivity(), fav, true, false);
            video_list.setAdapter(favourit_adapter);
        } else {
            favourit_adapter = new Categories_Items_Adapter_Tv(getActivity(), fav, true, true);
            video_list.setAdapter(favourit_adapter);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back closes an open search toolbar; otherwise returning false lets the host handle it.
        if (isSearchVisible) {
            layout.hide();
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

}
