/*
 * Lists people from a List of Data_Model_Videos_People as picture cards and supports narrowing
 * them by name through getFilter. The field video holds the full list passed in, while vid holds
 * the rows currently shown. The filter swaps vid, and notifyDataSetChanged redraws the rows.
 * Binding loads each picture with Picasso into a view sized from the screen. Tapping a card opens
 * DetailsActivityPeoples with the person's id, title and image path.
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

import com.ralvovel.moviesguide.Data_Models.Data_Model_Videos_People;
import com.ralvovel.moviesguide.DetailsActivityPeoples;
import com.ralvovel.moviesguide.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class Categories_Items_Adapter_Peoples extends RecyclerView.Adapter<Categories_Items_Adapter_Peoples.ViewHolder> implements Filterable {
    String appLink="https://www.youtube.com/watch?v=";
    Activity context;
    View view;
    List<Data_Model_Videos_People> vid;
    SQLiteDatabase db_connect;
    Cursor db_cursor;
    boolean orientation;
    boolean search;
    CustomFilter filter;
    List<Data_Model_Videos_People> video;
    String knowfortitle[],knownforid[],knownfortype[];


    /**
     * vid and video begin as one shared list reference, so the full list is shown until a filter
     * result arrives.
     */
    public Categories_Items_Adapter_Peoples(Activity context, List<Data_Model_Videos_People> vid, boolean search, boolean orientation) {
        this.context=context;
        this.vid=vid;
        this.video=vid;
        this.search=search;
    }


    @Override
    public Categories_Items_Adapter_Peoples.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.items_for_videolist,viewGroup,false);
        return new ViewHolder(view);
    }



    @Override
    public void onBindViewHolder(final Categories_Items_Adapter_Peoples.ViewHolder holder, final int position) {
        // Reads from vid, so after filtering the position refers to the filtered rows.
        holder.BindHolder(vid.get(position).getTitle().toString(), vid.get(position).getVid());
        // The listener keeps the position from bind time. Each publishResults triggers
        // notifyDataSetChanged, so listeners are rebuilt against the new shown list.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(context,DetailsActivityPeoples.class);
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

    public Data_Model_Videos_People getItemIdAtPosition(int position) {
        return vid.get(position);
    }

    /** Filters the list by title. */

    @Override
    public Filter getFilter() {
        // Built lazily on the first call, then the same instance is returned.
        if (filter == null) {
            filter=new CustomFilter();
        }
        return filter;
    }

    class CustomFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Android calls this on a worker thread. Both sides are lowercased before the contains
            // test: constraint Tom becomes tom and keeps a name such as Tom Hanks. Each matching
            // entry is copied into a new Data_Model_Videos_People from its title, image path and
            // id.
            FilterResults results=new FilterResults();
            if(constraint != null && constraint.length()>0)
            {
                constraint=constraint.toString().toLowerCase();
                ArrayList<Data_Model_Videos_People> filters=new ArrayList<Data_Model_Videos_People>();
                for(int i=0;i<video.size();i++)
                {
                    if(video.get(i).getTitle().toString().toLowerCase().contains(constraint))
                    {
                        Data_Model_Videos_People videos=new Data_Model_Videos_People(video.get(i).getTitle(),video.get(i).getVid(),video.get(i).getId());
                        filters.add(videos);
                    }
                }
                results.count=filters.size();
                results.values=filters;
            }else
            {
                // A null or empty constraint gives back the full original list, restoring all
                // rows.
                results.count=video.size();
                results.values=video;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread. video is only set in the constructor, so each new filter
            // starts from the full list rather than narrowing the previous result.
            vid=(List<Data_Model_Videos_People>) results.values;
            notifyDataSetChanged();
        }

    }
    /**
     * Non-static, so the constructor can use the adapter's Activity for display metrics.
     */
    public class ViewHolder extends RecyclerView.ViewHolder  {
        public AutofitTextView tv_title;
        public ImageView image_mobile;
        Button play,share,favourite;
        CardView cardView;


        public ViewHolder(View view) {
            super(view);
            cardView=(CardView) view.findViewById(R.id.card_view);
            tv_title = (AutofitTextView) view.findViewById(R.id.videos_list_title);
            image_mobile = (ImageView) view.findViewById(R.id.videos_list_image);
            // size the poster relative to the screen
            int width=context.getWindowManager().getDefaultDisplay().getWidth();
            // Half the display width with integer division, for example 1080 px becomes 540 px.
            image_mobile.getLayoutParams().width=width/2;
            image_mobile.setScaleType(ImageView.ScaleType.FIT_XY);
            double height=context.getWindowManager().getDefaultDisplay().getHeight();
            // The height is the display height over 2.3, truncated: 1920 px gives 834 px. FIT_XY
            // fills these bounds and may distort the picture.
            image_mobile.getLayoutParams().height=(int)(height/2.3);

        }



        public void BindHolder(String title, String Image) {
            tv_title.setText(title);
            // The image path is joined onto a fixed base URL.
            String img_url="http://image.tmdb.org/t/p/w185/" + Image;
            Picasso.with(context)
                    .load(img_url)
                    .into(image_mobile );

        }
    }
}
