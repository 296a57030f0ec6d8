/*
 * Shows a cast list in a RecyclerView from four parallel arrays of character names, actor names,
 * ids and picture paths, all read at the same row index. Each row is inflated from cast_items and
 * filled with both names and a picture loaded by Picasso. Tapping a row's card opens
 * DetailsActivityPeoples for that person.
 */
package com.ralvovel.moviesguide.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvovel.moviesguide.DetailsActivityPeoples;
import com.ralvovel.moviesguide.R;
import com.squareup.picasso.Picasso;

public class CastAdapter extends  RecyclerView.Adapter<CastAdapter.MyViewHolder> {
    String[] character;
    String[] cast;
    String[] id;
    Activity context;
    String[] piclink;

    /**
     * The arrays are kept by reference and must be parallel. Row i reads entry i of each, so id,
     * cast and piclink need at least as many entries as character, which sets the row count.
     */
    public CastAdapter(Activity c,String[] character,String [] cast,String[] id,String[] piclink){
        this.character=character;
        this.cast=cast;
        this.id=id;
        this.piclink=piclink;
        context=c;
   }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cast_items, parent, false);
        MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }

    public static  class MyViewHolder extends RecyclerView.ViewHolder {

        public CardView mCardView;
        ImageView profilepic;
        public TextView character,cast;
        public MyViewHolder(View v){
            super(v);
            mCardView=(CardView)v.findViewById(R.id.card_view);
            this.character=(TextView)v.findViewById(R.id.character);
            this.cast=(TextView)v.findViewById(R.id.cast);
            profilepic=(ImageView)v.findViewById(R.id.profilepic);
        }

    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.character.setText(character[position]);
        holder.cast.setText(cast[position]);

        // The stored path is appended to a fixed image base. A null path joins as the text null,
        // so the load gets a URL ending in null.
        String img_url="http://image.tmdb.org/t/p/w185/" + piclink[position];
        Picasso.with(context)
                .load(img_url)
                .into(holder.profilepic);

        holder.mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent().setClass(view.getContext(),DetailsActivityPeoples.class);
                // The person's id goes under link and the actor name under title. The tapped
                // view's own context starts the activity.
                intent.putExtra("link",id[position]);
                intent.putExtra("title",cast[position]);

                view.getContext().startActivity(intent);

            }
        });

    }


    @Override
    public int getItemCount() {
        return character.length;
    }
}
