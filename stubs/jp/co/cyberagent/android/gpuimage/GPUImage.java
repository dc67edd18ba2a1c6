/*
 * Stand-in for GPUImage 1.x's GPUImage, which renders with OpenGL ES: the registry does not serve
 * the 1.x line and Robolectric has no OpenGL. This one applies the filter on the CPU with
 * android.graphics, so the effects still change the photo.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {

    private Bitmap image;
    private GPUImageFilter filter = new GPUImageFilter();

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public Bitmap getBitmapWithFilterApplied() {
        return filter.apply(image);
    }
}
