/*
 * Lists TV shows from a List of Data_Model_Videos as poster cards, with a title filter available
 * through getFilter. The adapter keeps two lists: video is the full list from the constructor and
 * vid is the list on screen. The filter replaces vid, and notifyDataSetChanged triggers a redraw.
 * Each bind loads a poster with Picasso into a view sized from the screen. A tap on a card opens
 * DetailsActivityTv with the show's id, title and poster path.
 */
package com.ralvovel.moviesguide.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;

import com.ralvovel.moviesguide.Data_Models.Data_Model_Videos;
import com.ralvovel.moviesguide.DetailsActivityTv;
import com.ralvovel.moviesguide.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class Categories_Items_Adapter_Tv extends RecyclerView.Adapter<Categories_Items_Adapter_Tv.ViewHolder> implements Filterable {
    Activity context;
    View view;
    List<Data_Model_Videos> vid;
    SQLiteDatabase db_connect;
    Cursor db_cursor;
    boolean search;
    CustomFilter filter;
    List<Data_Model_Videos> video;



    /**
     * Both list fields point at the same list at first, so every show is visible until a filter
     * publishes.
     */
    public Categories_Items_Adapter_Tv(Activity context, List<Data_Model_Videos> vid, boolean search, boolean orientation) {
        this.context=context;

        this.vid=vid;
        this.video=vid;
        this.search=search;
    }


    @Override
    public Categories_Items_Adapter_Tv.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.items_for_videolist,viewGroup,false);
        return new ViewHolder(view);
    }



    @Override
    public void onBindViewHolder(final Categories_Items_Adapter_Tv.ViewHolder holder, final int position) {
        // Values come from vid, so after a filter the position indexes the filtered list.
        holder.BindHolder(vid.get(position).getTitle().toString(), vid.get(position).getVid());
        // The position is captured when the row binds. publishResults calls notifyDataSetChanged,
        // so rows rebind and the captured positions match the current list.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(context,DetailsActivityTv.class);
                intent.putExtra("link",vid.get(position).getId());
                // Logs the id being passed, under the tag Video TYpe.
                Log.d("Video TYpe",vid.get(position).getId());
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
        // The first call creates the filter, and later calls return the same one.
        if (filter == null) {
            filter=new CustomFilter();
        }
        return filter;
    }

    class CustomFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Executed on a background thread by Android. The test is a lowercase substring match:
            // the constraint Office becomes office and matches The Office. Matching entries are
            // copied into new Data_Model_Videos objects with title, poster path and id.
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
                // With no constraint, or an empty one, the full original list is returned so all
                // shows return.
                results.count=video.size();
                results.values=video;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Called on the main thread to install the result and redraw. video is assigned only
            // in the constructor, so each filter runs over the full list.
            vid=(List<Data_Model_Videos>) results.values;
            notifyDataSetChanged();
        }

    }
    /**
     * Non-static inner class so it can reach the adapter's Activity for the display size.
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
            // The integer half of the display width: a 720 px wide display gives 360 px.
            image_mobile.getLayoutParams().width=width/2;
            image_mobile.setScaleType(ImageView.ScaleType.FIT_XY);
            double height=context.getWindowManager().getDefaultDisplay().getHeight();
            // The display height divided by 2.3 and truncated: 1280 px gives 556.52, so 556 px.
            // FIT_XY stretches the poster to these bounds.
            image_mobile.getLayoutParams().height=(int)(height/2.3);

        }



        public void BindHolder(String title, String Image) {
            tv_title.setText(title);
            // The poster path is appended to a fixed image base URL.
            String img_url="http://image.tmdb.org/t/p/w185/" + Image;
            Picasso.with(context)
                    .load(img_url)
                    .into(image_mobile );

        }



    }
}
