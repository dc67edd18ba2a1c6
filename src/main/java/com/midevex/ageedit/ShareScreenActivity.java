/*
 * Shows the JPEG whose path arrives in the "final_image_path" extra. The share button sends a file
 * Uri of that JPEG to whichever app the user picks from the system chooser.
 */
package com.midevex.ageedit;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows the saved image and shares it.
 */
public class ShareScreenActivity extends AppCompatActivity {

    String finalImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_screen);
        // Kept in a field because the click listener reads it later, at click time; it is null
        // when the extra is missing.
        finalImagePath = getIntent().getStringExtra("final_image_path");
        ImageView finalImage = findViewById(R.id.final_image);
        // decodeFile returns null for a path it cannot read or decode, which leaves the image view
        // empty.
        finalImage.setImageBitmap(BitmapFactory.decodeFile(finalImagePath));
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(finalImagePath)));
                startActivity(Intent.createChooser(share, getString(R.string.share)));
            }
        });
    }
}
