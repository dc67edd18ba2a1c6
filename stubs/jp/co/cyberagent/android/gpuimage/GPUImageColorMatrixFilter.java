/*
 * Stand-in for GPUImage 1.x's GPUImageColorMatrixFilter (an OpenGL shader there), applied on the
 * CPU with android.graphics.ColorMatrix. The 4x4 matrix is row-major, one row per output channel
 * (r, g, b, a), and the alpha column acts as an offset on opaque pixels:
 * output = intensity * (colour x matrix) + (1 - intensity) * colour.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class GPUImageColorMatrixFilter extends GPUImageFilter {

    private final float intensity;
    private final float[] colorMatrix;

    public GPUImageColorMatrixFilter(float intensity, float[] colorMatrix) {
        this.intensity = intensity;
        this.colorMatrix = colorMatrix;
    }

    @Override
    Bitmap apply(Bitmap source) {
        float[] blended = new float[20];
        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < 4; column++) {
                float identity = row == column ? 1f : 0f;
                blended[row * 5 + column] = intensity * colorMatrix[row * 4 + column] + (1 - intensity) * identity;
            }
        }
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(blended)));
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }
}
