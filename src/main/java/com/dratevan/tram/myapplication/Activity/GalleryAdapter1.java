/*
 * Shows a list of image Uris in a RecyclerView, one inflated gv_item row per entry, and tapping a
 * row's text label removes that entry. The adapter holds the caller's ArrayList itself rather than
 * a copy, so removals here also change the caller's list.
 */
package com.dratevan.tram.myapplication.Activity;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dratevan.tram.myapplication.R;

import java.util.ArrayList;

public class GalleryAdapter1 extends RecyclerView.Adapter<GalleryAdapter1.StudentsViewHolder> {
    ArrayList<Uri> list = new ArrayList<Uri>();
    Context context;
    private LayoutInflater inflater;

    public GalleryAdapter1(Context context, ArrayList<Uri> list) {
        // Built once from the context and reused for every row.
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
    }

    @Override
    public StudentsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false leaves attaching the row to the RecyclerView.
        View view = inflater.inflate(R.layout.gv_item, parent, false);
        return new StudentsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final StudentsViewHolder holder, final int position) {
        if (list.size() > 0) {
            // Tapping the label removes this image from the list
            holder.txt.setOnClickListener(v -> {
                list.remove(position);
                // Rebinds every visible row, so each listener picks up its row's new position
                // after the shift.
                notifyDataSetChanged();
            });
            holder.ivGallery.setImageURI(list.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    class StudentsViewHolder extends RecyclerView.ViewHolder {
        ImageView ivGallery;
        TextView txt;

        public StudentsViewHolder(View itemView) {
            super(itemView);

            // Views are looked up once per holder, not on each bind.
            ivGallery = itemView.findViewById(R.id.ivGallery);
            txt = itemView.findViewById(R.id.txt);
        }
    }
}
