/*
 * Shows one card per trailer key, labelled by its position, and a tap on a card starts an
 * ACTION_VIEW intent for the YouTube watch URL made from appLink plus that key. The key array and
 * the activity given to the constructor are kept as they are, and the array length is the item
 * count.
 */
package com.ralvovel.moviesguide.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvovel.moviesguide.R;

/**
 * The trailers row of the details screens: one card per YouTube key, and a tap opens the video.
 */
public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
    String appLink = "https://www.youtube.com/watch?v=";
    String[] trailers;
    /**
     * Used only to start the video intent when a card is tapped.
     */
    Activity context;

    public MyAdapter(Activity c, String[] trailers) {
        this.trailers = trailers;
        context = c;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.trailer_items, parent, false);
        return new MyViewHolder(v);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public CardView mCardView;
        public TextView trailer_name;

        public MyViewHolder(View v) {
            super(v);
            mCardView = (CardView) v.findViewById(R.id.card_view);
            trailer_name = (TextView) v.findViewById(R.id.trailer_name);
        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Labels count from 1, so position 0 reads "Trailer 1".
        holder.trailer_name.setText("Trailer " + (position + 1));
        // Each bind sets a new listener, so a recycled card opens the key of the position it now
        // shows.
        holder.mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appLink + trailers[position]));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return trailers.length;
    }
}
