/*
 * Shows no layout of its own. onCreate starts loading the interstitial into a static field and
 * opens the system image picker. onActivityResult decodes the chosen picture into
 * ImageHolder.selectedBitmap, starts AgingActivity and closes this screen whatever the outcome.
 */
package com.midevex.ageedit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.io.InputStream;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The launcher: prepares the interstitial shown after saving, then asks for a face photo and opens
 * the aging editor on it.
 */
public class SplashScreen extends AppCompatActivity {

    static final int PICK_IMAGE = 1;
    /**
     * Static so that a later screen can show the ad loaded here; it is replaced each time this
     * activity is created.
     */
    public static InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.Interstitial_Ad_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());

        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pick.setType("image/*");
        startActivityForResult(pick, PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no URI, skips straight to finish(), so backing out of the
        // picker just closes this screen.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Bitmap picked = null;
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                picked = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (picked == null) {
                Toast.makeText(getApplicationContext(), "This picture cannot be opened.", Toast.LENGTH_SHORT).show();
            } else {
                ImageHolder.selectedBitmap = picked;
                startActivity(new Intent(getApplicationContext(), AgingActivity.class));
            }
        }
        // Runs for every result, so this screen never stays behind AgingActivity or the toast.
        finish();
    }
}
