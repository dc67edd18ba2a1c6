/*
 * Robolectric tests drive the app as Android would, starting with the launcher entry resolved from
 * the package manager. The pick helper builds that launcher, takes the photo request it starts,
 * and answers it with the fixed photo Uri, whose bytes are registered on the shadow content
 * resolver. A successful pick is checked through the static ImageHolder.selectedBitmap and the
 * next started activity. The last test opens the share screen on a saved JPEG and inspects the
 * chooser it starts.
 */
package com.midevex.ageedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The app's start, its launcher as Android starts it, and the share screen at the end. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Every pick answers with this Uri, and the same Uri is where the picked bytes are registered,
     * so the activity reads exactly those bytes.
     */
    private final Uri photo = Uri.parse("content://media/external/images/media/7");

    /** Starts the launcher and answers its photo request with the given result. */
    private SplashScreen pick(byte[] picked, int resultCode) {
        Context app = RuntimeEnvironment.getApplication();
        // Resolving the launch intent checks the manifest's launcher entry, not just the class
        // name.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());
        // setup() runs create, start and resume, so the photo request must already be started when
        // it returns.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        // Popping the request here means the next getNextStartedActivity call sees only what
        // follows the pick.
        Intent request = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, request.getAction());
        assertNotNull(SplashScreen.interstitialAd);
        // On cancel no bytes are registered, so that path must not read the Uri.
        if (picked != null) {
            shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(picked));
        }
        // The result carries the Uri even when cancelled, so the activity has to check the result
        // code.
        shadowOf(splash).receiveResult(request, resultCode, new Intent().setData(photo));
        return splash;
    }

    @Test
    public void pickedPhotoOpensTheAgingEditor() {
        // A 40x30 red PNG, so the decoded bitmap should be 40 wide and red at its centre pixel
        // (20, 15).
        Bitmap face = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        face.compress(Bitmap.CompressFormat.PNG, 100, png);

        SplashScreen splash = pick(png.toByteArray(), Activity.RESULT_OK);

        assertEquals(AgingActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(40, ImageHolder.selectedBitmap.getWidth());
        assertEquals(Color.RED, ImageHolder.selectedBitmap.getPixel(20, 15));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void cancelClosesTheAppAndAPickThatIsNoPictureOpensNoEditor() {
        SplashScreen cancelled = pick(null, Activity.RESULT_CANCELED);
        assertTrue(cancelled.isFinishing());
        assertNull(shadowOf(cancelled).getNextStartedActivity());

        // These bytes do not decode as an image, so no editor may start and a toast must appear.
        SplashScreen notAPicture = pick("not an image".getBytes(), Activity.RESULT_OK);
        assertNull(shadowOf(notAPicture).getNextStartedActivity());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareScreenShowsTheSavedImageAndSendsIt() throws Exception {
        File saved = new File(RuntimeEnvironment.getApplication().getCacheDir(), "saved.jpg");
        Bitmap image = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(saved)) {
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The extra's key must match the one the share screen reads.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ShareScreenActivity.class).putExtra("final_image_path", saved.getAbsolutePath());
        ShareScreenActivity share = Robolectric.buildActivity(ShareScreenActivity.class, open).setup().get();

        BitmapDrawable shown = (BitmapDrawable) ((ImageView) share.findViewById(R.id.final_image)).getDrawable();
        // A width of 30 shows the view holds the saved file decoded.
        assertEquals(30, shown.getBitmap().getWidth());

        share.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
