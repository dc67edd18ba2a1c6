/*
 * Stand-in for GPUImage 1.x's GPUImageFilter (an OpenGL shader there): the plain filter passes the
 * image through unchanged, as a new bitmap. Subclasses apply their look on the CPU.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageFilter {

    Bitmap apply(Bitmap source) {
        return source.copy(Bitmap.Config.ARGB_8888, false);
    }
}
