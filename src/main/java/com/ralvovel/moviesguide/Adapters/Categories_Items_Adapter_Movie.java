/*
 * Lists movies from a List of Data_Model_Videos as poster cards and lets callers narrow the list
 * by title through getFilter. Two list fields share the adapter's state: video keeps the full list
 * given to the constructor, and vid is the list currently shown. The filter replaces vid, and
 * notifyDataSetChanged redraws the rows. Each bind loads the poster with Picasso into a view sized
 * from the screen. Tapping a card opens DetailsActivity with that movie's id, title and poster
 * path.
 */
package com.ralvovel.moviesguide.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import com.ralvovel.moviesguide.Data_Models.Data_Model_Videos;
import com.ralvovel.moviesguide.DetailsActivity;
import com.ralvovel.moviesguide.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class Categories_Items_Adapter_Movie extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    String appLink="https://www.youtube.com/watch?v=";
    Activity context;
    View view;
    List<Data_Model_Videos> vid;
    SQLiteDatabase db_connect;
    Cursor db_cursor;
    boolean orientation;
    boolean search;
    CustomFilter filter;
    List<Data_Model_Videos> video;




    /**
     * Both fields start as the same list reference, so the shown rows are the full list until a
     * filter publishes.
     */
    public Categories_Items_Adapter_Movie(Activity context, List<Data_Model_Videos> vid, boolean search,  boolean orientation) {
        this.context=context;

        this.vid=vid;
        this.video=vid;
        this.search=search;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.items_for_videolist,viewGroup,false);
        return new Categories_Items_Adapter_Movie.ViewHolder(view);
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final ViewHolder holder = (ViewHolder) viewHolder;
        // Title and poster path come from vid, the shown list. After filtering, position indexes
        // the filtered rows, not the full list.
        holder.BindHolder(vid.get(position).getTitle().toString(), vid.get(position).getVid());
        // The listener captures the bind-time position. Because publishResults calls
        // notifyDataSetChanged, rows are rebound and listeners replaced whenever the shown list
        // changes.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(context,DetailsActivity.class);
                intent.putExtra("link",vid.get(position).getId());
                intent.putExtra("title",vid.get(position).getTitle());
                intent.putExtra("poster",vid.get(position).getVid());

                context.startActivity(intent);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return vid.size();
    }

    public Data_Model_Videos getItemIdAtPosition(int position) {
        return vid.get(position);
    }

    /** Filters the list by title. */

    @Override
    public Filter getFilter() {
        // The filter is created on first request and reused by later calls.
        if (filter == null) {
            filter=new CustomFilter();
        }
        return filter;
    }

    class CustomFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Android runs this off the main thread. Matching is a case-insensitive substring
            // test: the constraint Bat becomes bat and keeps a title such as The Batman. Each
            // match is copied into a new Data_Model_Videos built from its title, poster path and
            // id.
            FilterResults results=new FilterResults();
            if(constraint != null && constraint.length()>0)
            {
                constraint=constraint.toString().toLowerCase();
                ArrayList<Data_Model_Videos> filters=new ArrayList<Data_Model_Videos>();
                for(int i=0;i<video.size();i++)
                {
                    if(video.get(i).getTitle().toString().toLowerCase().contains(constraint))
                    {
                        Data_Model_Videos videos=new Data_Model_Videos(video.get(i).getTitle(),video.get(i).getVid(),video.get(i).getId());
                        filters.add(videos);
                    }
                }
                results.count=filters.size();
                results.values=filters;
            }else
            {
                // A null or empty constraint returns the whole original list, which undoes any
                // earlier filtering.
                results.count=video.size();
                results.values=video;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // This runs on the main thread, swaps the shown list and redraws it. The field video
            // is never reassigned, so every filter searches the full list and not the last result.
            vid=(List<Data_Model_Videos>) results.values;
            notifyDataSetChanged();
        }

    }
    /**
     * An inner, non-static class, so it can reach the adapter's Activity to read the display size.
     */
    public class ViewHolder extends RecyclerView.ViewHolder  {
        public AutofitTextView tv_title;
        public ImageView image_mobile;
        CardView cardView;
        Button play,share,favourite;


        public ViewHolder(View view) {
            super(view);
            tv_title = (AutofitTextView) view.findViewById(R.id.videos_list_title);
            image_mobile = (ImageView) view.findViewById(R.id.videos_list_image);
            cardView=(CardView) view.findViewById(R.id.card_view);

            // size the poster relative to the screen
            int width=context.getWindowManager().getDefaultDisplay().getWidth();
            // Integer division: a 1080 px wide display gives a 540 px poster width.
            image_mobile.getLayoutParams().width=width/2;
            image_mobile.setScaleType(ImageView.ScaleType.FIT_XY);
            double height=context.getWindowManager().getDefaultDisplay().getHeight();
            // A 1920 px tall display gives 1920 / 2.3 = 834.78, cast down to 834 px. FIT_XY
            // stretches the image to exactly these bounds, ignoring its aspect ratio.
            image_mobile.getLayoutParams().height=(int)(height/2.3);

        }



        public void BindHolder(String title, String Image) {
            tv_title.setText(title);
            // Image is a path appended to a fixed image base URL.
            String img_url="http://image.tmdb.org/t/p/w185/" + Image;
            Picasso.with(context)
                    .load(img_url)
                    .into(image_mobile );

        }
    }


}
