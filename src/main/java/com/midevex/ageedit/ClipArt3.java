package com.midevex.ageedit;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A sticker overlay.
 */
public class ClipArt3 extends ClipArtBase {

    public ClipArt3(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }

    /** Hides this sticker's frame. */
    public void disableAll() {
        setSelected(false);
    }
}
