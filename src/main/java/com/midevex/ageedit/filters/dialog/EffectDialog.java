package com.midevex.ageedit.filters.dialog;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Picks the colour look for an effect position and hands it to the listener at once. It shows no
 * window, because the thumbnail tasks call it from a background thread.
 */
public class EffectDialog {

    public interface FilterChosenListener {
        /**
         * Gets the filter together with its name from FILTER_NAMES.
         */
        void onGpuImageFilterChosenListener(GPUImageFilter filter, String filterName);
    }

    /** Effect names by position, as the editor lists them after "None". */
    static final String[] FILTER_NAMES = {"None", "Brannan", "Earlybird", "Hudson", "Inkwell", "Lomo", "Lordkelvin", "Nashville", "Toaster", "Walden", "Xproll", "Contrast",
            "Invert", "Sepia", "Saturation", "Highlight Shadow", "Monochrome", "ToneCurve", "Lookup (Amatorka)"};

    /**
     * One 4x4 colour matrix per position, a row per output channel (r, g, b, a). The last column
     * multiplies alpha, so on an opaque photo it works as an offset.
     */
    static final float[][] LOOKS = {
            null,
            {1.1f, 0.1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 0.8f, 0f, 0f, 0f, 0f, 1f},
            {0.9f, 0.2f, 0.1f, 0f, 0.1f, 0.8f, 0.1f, 0f, 0.1f, 0.1f, 0.6f, 0f, 0f, 0f, 0f, 1f},
            {0.9f, 0f, 0f, 0f, 0f, 1f, 0.1f, 0f, 0f, 0.1f, 1.2f, 0f, 0f, 0f, 0f, 1f},
            grey(1f, 1f, 1f),
            saturation(1.6f),
            {1.2f, 0.1f, 0f, 0f, 0.1f, 0.9f, 0f, 0f, 0f, 0f, 0.5f, 0f, 0f, 0f, 0f, 1f},
            {1.1f, 0f, 0.1f, 0f, 0f, 0.9f, 0.1f, 0f, 0.1f, 0.1f, 0.9f, 0f, 0f, 0f, 0f, 1f},
            {1.3f, 0f, 0f, 0f, 0f, 0.8f, 0f, 0f, 0f, 0f, 0.7f, 0f, 0f, 0f, 0f, 1f},
            {1.1f, 0.1f, 0f, 0f, 0.1f, 1.1f, 0f, 0f, 0f, 0f, 0.7f, 0f, 0f, 0f, 0f, 1f},
            {0.8f, 0f, 0.2f, 0f, 0f, 1.1f, 0f, 0f, 0.2f, 0f, 0.9f, 0f, 0f, 0f, 0f, 1f},
            {1.5f, 0f, 0f, -0.25f, 0f, 1.5f, 0f, -0.25f, 0f, 0f, 1.5f, -0.25f, 0f, 0f, 0f, 1f},
            {-1f, 0f, 0f, 1f, 0f, -1f, 0f, 1f, 0f, 0f, -1f, 1f, 0f, 0f, 0f, 1f},
            {0.3588f, 0.7044f, 0.1368f, 0f, 0.299f, 0.587f, 0.114f, 0f, 0.2392f, 0.4696f, 0.0912f, 0f, 0f, 0f, 0f, 1f},
            saturation(2f),
            {0.8f, 0f, 0f, 0.2f, 0f, 0.8f, 0f, 0.2f, 0f, 0f, 0.8f, 0.2f, 0f, 0f, 0f, 1f},
            grey(0.9f, 0.95f, 1.1f),
            {0.8f, 0f, 0f, 0f, 0f, 0.8f, 0f, 0f, 0f, 0f, 0.8f, 0f, 0f, 0f, 0f, 1f},
            {0.9f, 0.1f, 0.1f, 0.05f, 0.05f, 0.9f, 0.05f, 0.05f, 0.05f, 0.1f, 0.8f, 0.05f, 0f, 0f, 0f, 1f}};

    // Each call hands on a filter of its own, because the thumbnail tasks call this while the
    // user picks an effect.
    public void showDialogEffects(Context context, FilterChosenListener listener, int position, float intensity) {
        // The intensity is clamped to 0..1. The position indexes both arrays, which have 19
        // entries each, so it must be 0 to 18. Position 0, "None", has a null matrix.
        GPUImageColorMatrixFilter filter = new GPUImageColorMatrixFilter(Math.max(0f, Math.min(1f, intensity)), LOOKS[position]);
        // The name is taken from the same position, so FILTER_NAMES and LOOKS must stay in the
        // same order.
        listener.onGpuImageFilterChosenListener(filter, FILTER_NAMES[position]);
    }

    /** The luminance of the colour on every channel, tinted by the given factors. */
    private static float[] grey(float r, float g, float b) {
        // The weights sum to 1, so with factors 1, 1, 1 white stays white (Inkwell). Monochrome
        // tints the grey with 0.9, 0.95 and 1.1.
        return new float[]{0.299f * r, 0.587f * r, 0.114f * r, 0f, 0.299f * g, 0.587f * g, 0.114f * g, 0f,
                0.299f * b, 0.587f * b, 0.114f * b, 0f, 0f, 0f, 0f, 1f};
    }

    /**
     * Mixes each channel with the luminance: s = 1 gives the identity, s = 0 grey, and s above 1
     * boosts colour. Every row sums to 1, so greys stay put. For s = 2 the red row is 1.787,
     * -0.715, -0.072.
     */
    private static float[] saturation(float s) {
        float r = 0.213f * (1 - s), g = 0.715f * (1 - s), b = 0.072f * (1 - s);
        return new float[]{r + s, g, b, 0f, r, g + s, b, 0f, r, g, b + s, 0f, 0f, 0f, 0f, 1f};
    }
}
