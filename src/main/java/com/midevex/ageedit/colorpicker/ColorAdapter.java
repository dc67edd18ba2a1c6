/*
 * Shows a row of square colour swatches. Each slot of the given hex array becomes a TextView with
 * that colour as its background. All swatches share one side length, fixed at construction from
 * the screen size. The adapter sets no click handling, so a tap's meaning is left to whoever
 * listens to the RecyclerView.
 */
package com.midevex.ageedit.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The text panel's colour swatches, one per hex, sized from the screen. Slot 0 has no hex: it opens
 * the colour picker and shows a plus sign.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.SwatchHolder> {

    private Context context;
    private String[] colorHexes;
    private int swatchSize;

    public ColorAdapter(Context context, String[] colorHexes, int screenWidth, int screenHeight) {
        this.context = context;
        this.colorHexes = colorHexes;
        // Integer division; for example, on a 320 by 470 screen this is min(40, 39) = 39 px.
        swatchSize = Math.min(screenWidth / 8, screenHeight / 12);
    }

    @Override
    public int getItemCount() {
        return colorHexes.length;
    }

    @Override
    public SwatchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView swatch = new TextView(context);
        swatch.setLayoutParams(new RecyclerView.LayoutParams(swatchSize, swatchSize));
        swatch.setGravity(Gravity.CENTER);
        return new SwatchHolder(swatch);
    }

    @Override
    public void onBindViewHolder(SwatchHolder holder, int position) {
        // Any empty entry, not only slot 0, is drawn as the plus swatch. A non-empty entry must be
        // a form Color.parseColor accepts, or binding throws IllegalArgumentException.
        if (colorHexes[position].length() == 0) {
            holder.swatch.setBackgroundColor(Color.WHITE);
            holder.swatch.setTextColor(Color.BLACK);
            holder.swatch.setText("+");
        } else {
            holder.swatch.setBackgroundColor(Color.parseColor(colorHexes[position]));
            // Clears a "+" left over from an earlier bind, since holders are reused across
            // positions.
            holder.swatch.setText("");
        }
    }

    static class SwatchHolder extends RecyclerView.ViewHolder {
        TextView swatch;

        SwatchHolder(TextView swatch) {
            super(swatch);
            this.swatch = swatch;
        }
    }
}
