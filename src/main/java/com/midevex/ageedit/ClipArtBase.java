package com.midevex.ageedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * An overlay on the photo, shared by the text (ClipArt) and sticker (ClipArt3) overlays. A touch
 * selects it and shows its frame, one finger moves it and two fingers scale it, with the View
 * transforms (translation, scale) of API 11.
 */
class ClipArtBase extends ImageView {

    private Paint framePaint = new Paint();
    /**
     * NaN in downRawX means no drag start is recorded, so the next one-finger move starts the drag
     * from where that finger is.
     */
    private float downRawX = Float.NaN, downRawY, startTranslationX, startTranslationY;
    private float pinchStartDistance, pinchStartScale;

    ClipArtBase(Context context, Bitmap bitmap) {
        super(context);
        setImageBitmap(bitmap);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(params);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        framePaint.setColor(Color.CYAN);
        // select() can be overridden, so ClipArt's override runs here, before ClipArt's own
        // constructor body.
        select();
    }

    /** Shows the frame; the frame is hidden again with setSelected(false). */
    void select() {
        setSelected(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            // Drawn in the view's own coordinates, so the frame scales and moves with the overlay.
            canvas.drawRect(0, 0, getWidth(), getHeight(), framePaint);
        }
    }

    /** Distance between the first two fingers on the parent's scale. */
    private float pinchDistance(MotionEvent event) {
        // Event coordinates are in the view's own scaled space, so this multiplies by the scale to
        // keep the ratio right while scaling. Fingers 100 px apart on the parent read as 50 at
        // scale 2, and 50 * 2 = 100.
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) * getScaleX();
    }

    private void startDrag(MotionEvent event) {
        downRawX = event.getRawX();
        downRawY = event.getRawY();
        startTranslationX = getTranslationX();
        startTranslationY = getTranslationY();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getActionMasked strips the pointer index, so a second finger arrives as
        // ACTION_POINTER_DOWN and not as an unknown code.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                select();
                startDrag(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                pinchStartDistance = pinchDistance(event);
                pinchStartScale = getScaleX();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left down may not be the first one: the drag starts again from it.
                downRawX = Float.NaN;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    // Always scales from the values saved at pointer-down, never step by step, so
                    // rounding does not build up. For example, 1 * 200 / 100 = 2.
                    float scale = pinchStartScale * pinchDistance(event) / pinchStartDistance;
                    setScaleX(scale);
                    setScaleY(scale);
                } else if (Float.isNaN(downRawX)) {
                    startDrag(event);
                } else {
                    // Raw coordinates are screen coordinates and ignore this view's own
                    // translation, so moving the view does not feed back into the delta.
                    setTranslationX(startTranslationX + event.getRawX() - downRawX);
                    setTranslationY(startTranslationY + event.getRawY() - downRawY);
                }
                break;
        }
        // Consumes every event, so the later MOVE and UP events of the gesture come to this view.
        return true;
    }
}
