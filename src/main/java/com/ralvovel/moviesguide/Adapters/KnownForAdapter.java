/*
 * Lists the titles a person is known for, each row built from four parallel arrays of title, id,
 * type and image path read at the same index. Each row shows the title and an image loaded by
 * Picasso. A tap opens the movie or TV details screen, chosen by the row's type entry.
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

import com.ralvovel.moviesguide.DetailsActivity;
import com.ralvovel.moviesguide.DetailsActivityTv;
import com.ralvovel.moviesguide.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class KnownForAdapter extends  RecyclerView.Adapter<KnownForAdapter.MyViewHolder> {
    String[] knowntitle;
    String[] knownid;
    Activity context ;
    String[] knowimage;
    String[] knowtype;
    ArrayList<String> test;

    /**
     * The row count comes from knowntitle, so knownid, knowtype and knowimage must hold at least
     * as many entries, matched by index.
     */
    public KnownForAdapter(Activity c,String[] knowntitle,String[] knownid,String[] knowtype,String[] knowimage){
        this.knowntitle=knowntitle;
        this.knownid=knownid;
        this.knowtype=knowtype;
        this.knowimage=knowimage;
        context=c;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.knownfor_items, parent, false);
        MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }

    public static  class MyViewHolder extends RecyclerView.ViewHolder {

        public CardView mCardView;
        public TextView character,cast;
        ImageView mImage;
        public MyViewHolder(View v){
            super(v);
            mCardView=(CardView)v.findViewById(R.id.card_view);
            this.character=(TextView)v.findViewById(R.id.character);
            mImage=(ImageView)v.findViewById(R.id.mImage);
            this.cast=(TextView)v.findViewById(R.id.cast);
        }



    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.character.setText(knowntitle[position]);
        String img_url="http://image.tmdb.org/t/p/w185/" + knowimage[position];
        Picasso.with(context)
                .load(img_url)
                .into(holder.mImage);


        holder.mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the exact string movie goes to DetailsActivity, and any other value, such
                // as tv, opens DetailsActivityTv. Both branches pass the title and id under the
                // same keys. A null type entry would throw here.
                if(knowtype[position].equals("movie")) {
                    Intent i = new Intent().setClass(view.getContext(), DetailsActivity.class);
                    i.putExtra("title", knowntitle[position]);
                    i.putExtra("link",knownid[position]);
                    view.getContext().startActivity(i);
                }
                else
                {
                    Intent i = new Intent().setClass(view.getContext(), DetailsActivityTv.class);
                    i.putExtra("title", knowntitle[position]);
                    i.putExtra("link",knownid[position]);
                    view.getContext().startActivity(i);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return knowntitle.length;
    }
}
