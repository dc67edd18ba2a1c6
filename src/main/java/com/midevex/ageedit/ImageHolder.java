package com.midevex.ageedit;

import android.graphics.Bitmap;

/**
 * Carries the photo from screen to screen: the picked photo, the aged face and the captured edit.
 */
public class ImageHolder {
    /**
     * Static fields: each screen reads the bitmap the previous screen stored, and the bitmap stays
     * in memory as long as the process lives.
     */
    public static Bitmap selectedBitmap;
    public static Bitmap resultBitmap;
    public static Bitmap editedBitmap;
}
