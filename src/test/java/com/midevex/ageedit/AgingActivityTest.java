/*
 * Tests the aging screen under Robolectric. Before each test a 100 by 120 grey photo goes into
 * ImageHolder.selectedBitmap. open() then sets the network state, builds the activity through
 * resume and drains the main looper. The tests check where the four face markers start, with and
 * without a found face, and that the ad banner follows the connection. They also check that a drag
 * moves only the touched marker, and that the done item writes ImageHolder.resultBitmap and hands
 * over to the editor.
 */
package com.midevex.ageedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import com.google.android.gms.ads.AdView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The aging editor on Robolectric's 320 by 470 screen. */
@RunWith(RobolectricTestRunner.class)
public class AgingActivityTest {

    /**
     * Opaque mid grey; the aged pixels are compared against its red part.
     */
    static final int GREY = 0xff808080;

    /** A detector that finds one face: eyes' midpoint (150, 120), eyes 60 apart. */
    @Implements(FaceDetector.class)
    public static class OneFaceDetector {
        @RealObject FaceDetector real;

        @Implementation
        protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
            // Face is an inner class of FaceDetector, so its constructor takes the detector.
            // Reflection builds it and fills its private fields, and returning 1 says one slot is
            // filled.
            faces[0] = ReflectionHelpers.callConstructor(FaceDetector.Face.class, ClassParameter.from(FaceDetector.class, real));
            ReflectionHelpers.setField(faces[0], "mMidPointX", 150f);
            ReflectionHelpers.setField(faces[0], "mMidPointY", 120f);
            ReflectionHelpers.setField(faces[0], "mEyesDist", 60f);
            return 1;
        }
    }

    @Before
    public void pickGreyPhoto() {
        // A fresh bitmap for each test, because ImageHolder's static fields outlive a single test.
        ImageHolder.selectedBitmap = Bitmap.createBitmap(100, 120, Bitmap.Config.ARGB_8888);
        ImageHolder.selectedBitmap.eraseColor(GREY);
    }

    private AgingActivity open(boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline is modelled as no active network at all, which ConnectionDetector reports as not
        // connected.
        shadowOf(connectivity).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        AgingActivity activity = Robolectric.buildActivity(AgingActivity.class).setup().get();
        // Runs the work the activity posted to the main looper during setup, so the tests see its
        // settled state.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static PointF point(AgingActivity activity, String marker) {
        // Reads the view's private PointF field by name, so renaming those fields breaks these
        // tests.
        return ReflectionHelpers.getField(activity.agingView, marker);
    }

    /** The left eye, right eye, mouth and chin markers, in that order. */
    private static void assertMarkers(AgingActivity activity, PointF... expected) {
        String[] markers = {"leftEyePoint", "rightEyePoint", "mouthPoint", "chinPoint"};
        for (int i = 0; i < markers.length; i++) {
            assertEquals(markers[i], expected[i], point(activity, markers[i]));
        }
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Draws the face view once, as the screen would. */
    private static Bitmap frame(View view) {
        Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // draw() runs the view's onDraw into this bitmap, so overlays such as the magnifier show
        // up in its pixels.
        view.draw(new Canvas(frame));
        return frame;
    }

    @Test
    public void withoutAFaceMarkersSitAtTheFallbackPlacesAndTheArrowCloses() {
        AgingActivity activity = open(false);

        assertEquals(activity.agingView, activity.agingLayout.getChildAt(0));
        // No face is reported here, so these are the activity's fixed fallback positions.
        assertMarkers(activity, new PointF(54, 148), new PointF(160, 148), new PointF(136, 218), new PointF(138, 259));

        ((View) ReflectionHelpers.getField(activity.toolbar, "mNavButtonView")).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(shadows = OneFaceDetector.class)
    public void aFoundFacePlacesEyesMouthAndChinFromItsMidpointAndEyeDistance() {
        AgingActivity activity = open(false);

        // Worked from the shadow's face: eyes at x 150 ± 30 (half of 60), mouth 60 below the
        // midpoint at y 180, and chin 120 below at y 240.
        assertMarkers(activity, new PointF(120, 120), new PointF(180, 120), new PointF(150, 180), new PointF(150, 240));
    }

    @Test
    public void aBannerIsAddedOnlyWhenAConnectionIsReported() {
        ViewGroup banner = (ViewGroup) open(true).findViewById(R.id.banner_aging);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) instanceof AdView);

        // A second activity, opened offline in the same test; open() resets the network state
        // first.
        banner = (ViewGroup) open(false).findViewById(R.id.banner_aging);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void aTouchOnAMarkerDragsItUnderTheMagnifierAndATouchElsewhereMovesNone() {
        AgingActivity activity = open(false);
        View face = activity.agingView;

        // Pressing on the left eye's fallback spot grabs that marker, and the move puts it exactly
        // under the finger.
        touch(face, MotionEvent.ACTION_DOWN, 54, 148);
        touch(face, MotionEvent.ACTION_MOVE, 70, 300);
        assertEquals(new PointF(70, 300), point(activity, "leftEyePoint"));
        // the eye magnifier's rim, 150 px above the finger
        assertEquals(0xffff9100, frame(face).getPixel(70 + 76, 150));
        touch(face, MotionEvent.ACTION_UP, 70, 300);

        // This touch is far from every marker, so all four must stay where they were.
        touch(face, MotionEvent.ACTION_DOWN, 300, 20);
        touch(face, MotionEvent.ACTION_MOVE, 250, 30);
        touch(face, MotionEvent.ACTION_UP, 250, 30);
        assertMarkers(activity, new PointF(70, 300), new PointF(160, 148), new PointF(136, 218), new PointF(138, 259));
    }

    @Test
    public void doneAgesTheFaceAtTheMovedMarkersAndOpensTheEditor() {
        // Cleared first, so the bitmap read below can only come from this activity.
        ImageHolder.resultBitmap = null;
        AgingActivity activity = open(false);
        View face = activity.agingView;
        touch(face, MotionEvent.ACTION_DOWN, 54, 148);
        touch(face, MotionEvent.ACTION_MOVE, 60, 150);
        touch(face, MotionEvent.ACTION_UP, 60, 150);

        shadowOf(activity).clickMenuItem(R.id.done11);

        // The stored texts are the float coordinates written as strings, hence "60.0".
        assertEquals("60.0", activity.lefteyeXText);
        assertEquals("150.0", activity.lefteyeYText);
        Bitmap aged = ImageHolder.resultBitmap;
        // Both sample points must come out darker, while the bottom-left corner, away from the
        // face, must keep the original grey.
        assertTrue(Color.red(aged.getPixel(136, 218)) < Color.red(GREY));
        assertTrue(Color.red(aged.getPixel(110, 120)) < Color.red(GREY));
        assertEquals(GREY, aged.getPixel(5, aged.getHeight() - 5));
        assertEquals(UglyAgeBoothActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
