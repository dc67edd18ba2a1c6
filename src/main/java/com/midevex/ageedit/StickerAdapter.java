/*
 * Binds the sticker rows. The row count and each row's image come straight from the static list of
 * drawable resource ids in UglyAgeBoothActivity. That list is read on every call rather than
 * copied, so a position here is an index into it.
 */
package com.midevex.ageedit;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The sticker panel's rows: one moustache image each, in the order of moustacheDrawables.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

    LayoutInflater inflater;

    public StickerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return UglyAgeBoothActivity.moustacheDrawables.size();
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // false lets RecyclerView attach the row itself, while the row still takes its layout
        // params from parent.
        return new StickerViewHolder(inflater.inflate(R.layout.strickerrecycleradapter_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        holder.sticker.setImageResource(UglyAgeBoothActivity.moustacheDrawables.get(position));
    }

    class StickerViewHolder extends RecyclerView.ViewHolder {
        ImageView sticker;

        StickerViewHolder(View view) {
            super(view);
            // The row layout must contain strickerImage_layout, or onBindViewHolder fails on a
            // null view.
            sticker = view.findViewById(R.id.strickerImage_layout);
        }
    }
}
