/*
 * Builds a dialog in code: a 100 px preview strip on top, then one 0 to 255 slider per channel.
 * Every slider move rewrites one byte of the shared color field and repaints the preview. OK
 * passes the field's current value to the listener, and Cancel only closes the dialog.
 */
package com.midevex.ageedit.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A colour picker: red, green and blue sliders starting at the given colour, with a preview.
 * OK hands the colour to the listener.
 */
public class ColorPickerDialog {

    public interface ColorSelectListener {
        void onColorSelected(int color);

        /**
         * show calls only the one-argument form, but an implementer still has to provide both.
         */
        void onColorSelected(int color, Boolean isSelected);
    }

    private Context context;
    /**
     * The sliders change this while the dialog is open, and Cancel does not reset it, so a second
     * show() on this object starts from the last slider positions.
     */
    private int color;
    private ColorSelectListener listener;

    public ColorPickerDialog(Context context, int initialColor, ColorSelectListener listener) {
        this.context = context;
        this.color = initialColor;
        this.listener = listener;
    }

    public void show() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final View preview = new View(context);
        preview.setBackgroundColor(color);
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));
        // Bits 16, 8 and 0 of the colour are its red, green and blue parts.
        for (final int shift : new int[]{16, 8, 0}) {
            SeekBar slider = new SeekBar(context);
            slider.setMax(255);
            // Set before the listener is attached, so building the sliders leaves color untouched.
            slider.setProgress((color >> shift) & 0xff);
            slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Clears this channel's byte, puts progress there and forces alpha to 255
                    // through Color.BLACK. For example, from 0xff000000, red at 200 gives
                    // 0xffc80000, then blue at 50 gives 0xffc80032, which is Color.rgb(200, 0,
                    // 50). fromUser is not checked, so setProgress called from code also lands
                    // here.
                    color = (color & ~(0xff << shift)) | (progress << shift) | Color.BLACK;
                    preview.setBackgroundColor(color);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            layout.addView(slider);
        }
        new AlertDialog.Builder(context).setView(layout).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onColorSelected(color);
            }
        }).setNegativeButton("Cancel", null).show();
    }
}
