package com.midevex.ageedit;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The text overlay. The selected one is kept in current, so its frame can be hidden.
 */
public class ClipArt extends ClipArtBase {

    /**
     * Set by every select(), including the one run from the base constructor, so it is the newest
     * or last-touched text overlay.
     */
    public static ClipArt current;

    public ClipArt(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }

    @Override
    void select() {
        super.select();
        current = this;
    }

    /** Hides the frame of the selected text overlay. */
    public static void disableAll() {
        // Needs a text overlay to exist first, because current starts out null.
        current.setSelected(false);
    }
}
