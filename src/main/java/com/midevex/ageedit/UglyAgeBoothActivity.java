/*
 * Lets the user decorate a photo taken from ImageHolder.resultBitmap with text, moustache stickers
 * and GPUImage filters, then save the result as a JPEG and open ShareScreenActivity. onCreate
 * scales the photo to the screen, builds the three bottom panels, and calls gotoImageEffect, which
 * writes one cached thumbnail per filter name for FilterAdapter to show. Picking a filter or text
 * style runs through an effect dialog or the font spinners, and the result lands in editImage or
 * in views added to imageLayout. The Done menu item snapshots imageLayout into
 * ImageHolder.editedBitmap, and saveAndFinish writes that snapshot and moves on to sharing.
 * gpuImage and currentFilter are shared between the UI thread and the thumbnail AsyncTasks,
 * guarded by the activity's lock.
 */
package com.midevex.ageedit;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import com.midevex.ageedit.filters.dialog.EffectDialog;
import com.midevex.ageedit.utils.ConnectionDetector;
import com.midevex.ageedit.colorpicker.ColorAdapter;
import com.midevex.ageedit.colorpicker.ColorPickerDialog;
import com.google.android.gms.ads.AdListener;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Text and stickers become ClipArt or ClipArt3 views added over editImage when supportsClipArt is
 * true; otherwise the fixed userImageText and userImageSticker views are shown and dragged with
 * touch listeners set up here.
 */
public class UglyAgeBoothActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Set from Build.VERSION.SDK_INT in onCreate and used to decide supportsClipArt.
     */
    static int sdkVersion;
    /**
     * Asset paths for the font spinner; an index here is the same as fontIndex and as the spinner
     * position, so the order must match what FontAdapter shows.
     */
    static String[] fontFiles = {"font/f4.ttf",
            "font/f2.otf",
            "font/f3.ttf",
            "font/f1.otf",
            "font/f5.ttf",
            "font/f6.ttf",
            "font/f7.ttf",
            "font/f8.ttf",
            "font/f9.ttf",
            "font/f10.ttf",
            "font/f11.ttf",
            "font/f12.ttf",
            "font/f13.ttf",
            "font/f14.ttf",
            "font/f15.ttf"};
    private RelativeLayout imageLayout;
    /**
     * The sticker recycler's click position indexes this list directly, so it must have an entry
     * for every item the sticker adapter shows.
     */
    public static ArrayList<Integer> moustacheDrawables = new ArrayList<>(Arrays.asList(R.drawable.moustache1, R.drawable.moustache2, R.drawable.moustache3, R.drawable.moustache4,
            R.drawable.moustache5, R.drawable.moustache6, R.drawable.moustache7, R.drawable.moustache8, R.drawable.moustache9, R.drawable.moustache10,
            R.drawable.moustache11, R.drawable.moustache12, R.drawable.moustache13, R.drawable.moustache14, R.drawable.moustache15));
    /**
     * Only assigned a timestamped path in onCreate.
     */
    public static File savedFaceFile;
    public static float defaultScale;
    public static boolean adsEnabled;
    Boolean supportsClipArt;
    ClipArt textClipArt;
    Bitmap selectedSticker;
    ClipArt3 stickerClipArt;
    public int lastSelectedIndex;
    File appFolder;
    ConnectionDetector connectionDetector;
    boolean hasInternet;
    Spinner fontSpinner;
    Spinner styleSpinner;
    TextView userText;
    TextView userImageText;
    ImageView userImageSticker;
    ImageView doneImage;
    ImageView cancelImage;
    RecyclerView colorRecycler;
    ColorAdapter colorAdapter;
    int fontIndex = 0;
    int styleIndex = 0;
    int shadowRadius = 1;
    int shadowOffsetX;
    int textColor = Color.BLACK;
    int typefaceStyle = Typeface.NORMAL;
    private Toolbar toolbar;
    private ActionBar actionBar;
    private TextView textTabLabel;
    private TextView stickerTabLabel;
    private TextView effectsTabLabel;
    private LinearLayout textDialogLayout;
    private int dragOffsetX, dragOffsetY;
    int pinchStartDistance;
    /**
     * textSize is the pinch-scaled size used by the fallback text view, which shows it plus 20;
     * pinchStartScale holds its value when the second finger went down.
     */
    float pinchStartScale, textSize = 5f, fallbackTextSize = 13f;
    private GPUImageFilter currentFilter;
    private ImageView textIcon, stickerIcon, effectsIcon, editImage;
    private RelativeLayout galleryLayout, stickerBottomLayout;
    StickerAdapter stickerAdapter;
    RecyclerView effectRecycler, stickerRecycler;
    int defaultAngle = 90;
    Bitmap photo, textBitmap;
    float[] touchState = null;
    Context context;
    ArrayList<Bitmap> bitmapCache = new ArrayList<Bitmap>();
    String[] fontStyles = {"Regular", "Bold", "Italic", "BoldItalic"};
    /**
     * Position 0 opens the custom color picker instead of being parsed; the other entries are
     * parsed with Color.parseColor when tapped.
     */
    String[] colorHexes = {"", "#293375", "#4f70b0", "#489ebf", "#87ccde", "#a4cde3", "#ef5a24", "#f5911e", "#000000", "#333333", "#65b200"};
    /**
     * Holds the last tapped filter position, 0 meaning the unfiltered photo; -1 until a thumbnail
     * is tapped.
     */
    int selectedFilterPosition = -1;
    ArrayList<Bitmap> filterBitmaps = new ArrayList<Bitmap>();
    /**
     * Each name is both the adapter position's label and the file name of that filter's cached
     * thumbnail, so entry 0 must stay the unfiltered "None" image written by gotoImageEffect.
     */
    ArrayList<String> filterNames = new ArrayList<>(Arrays.asList("None", "Brannan", "Earlybird", "Hudson", "Inkwell", "Lomo", "Lordkelvin", "Nashville", "Toaster", "Walden", "Xproll", "Contrast",
            "Invert", "Sepia", "Saturation", "Highlight Shadow", "Monochrome", "ToneCurve", "Lookup (Amatorka)"));
    GPUImage gpuImage;
    FilterAdapter filterAdapter;
    EffectDialog effectDialog;
    /**
     * Display pixel size read in onCreate; most panel, icon and thumbnail sizes below are
     * fractions of these.
     */
    int screenWidth, screenHeight;
    /**
     * Directory for filter thumbnails; set in gotoImageEffect, so saveimage and FilterAdapter can
     * only run after it.
     */
    String filtersCachePath;
    RelativeLayout fontStyleFaceLayout, fontStyleLayout;
    Bitmap sourceBitmap;
    Bitmap thumbnailSource;
    /**
     * Takes height before width. The matrix scales each axis on its own, so the aspect ratio is
     * not kept: a 1000x2000 bitmap asked for height 1707 and width 1080 gets scales 1.08 and
     * 0.8535.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int newHeight, int newWidth) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // CALCULATE THE SCALE
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);
        // "RECREATE" THE NEW BITMAP
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
    }
    /**
     * Same dialog as showEffectDialog, but the chosen filter is rendered to a bitmap and written
     * as the thumbnail file for that position instead of being shown.
     */
    private void saveEffectDialog(int position, float intensity) {
        effectDialog.showDialogEffects(this, new EffectDialog.FilterChosenListener() {

            @Override
            public void onGpuImageFilterChosenListener(GPUImageFilter filter, String filterName) {
                Bitmap bitmap = filterBitmap(filter);
                saveimage(bitmap, position);
            }
        }, position, intensity);
    }
    /**
     * Registers an existing file in the shared images table by its path, with the current time as
     * date taken, so gallery apps can list it.
     */
    private void addImageToGallery(final String filePath, final UglyAgeBoothActivity context) {

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.DATA, filePath);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
    private synchronized void applyFilter(GPUImageFilter filter) {
        // A new filter always replaces the held one, so its settings apply even when it is of the
        // same type. Synchronized because the thumbnail tasks use gpuImage and currentFilter too.
        if (filter != null) {
            currentFilter = filter;
        }
        try {
            // The source is always the unfiltered photo, so filters never stack; each one starts
            // from the original.
            gpuImage.setImage(photo);
            gpuImage.setFilter(currentFilter);
            final Bitmap filterImage = gpuImage.getBitmapWithFilterApplied();
            // The filtered bitmap is posted to the UI thread because this method can run outside
            // it, and views may only be touched from the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    editImage.setImageBitmap(filterImage);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same rendering as applyFilter but returns the bitmap instead of showing it; the result is
     * null if GPUImage throws, so callers passing it on get null.
     */
    private synchronized Bitmap filterBitmap(GPUImageFilter filter) {
        if (filter != null) {
            currentFilter = filter;
        }
        Bitmap bitmap = null;
        try {
            gpuImage.setImage(photo);
            gpuImage.setFilter(currentFilter);
            bitmap = gpuImage.getBitmapWithFilterApplied();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    /**
     * Picks the starting intensity handed to the effect dialog from the filter position; any
     * position not listed gets 2.0.
     */
    private void showEffectDialog(int position) {

        switch (position) {
            case 17:
                showEffectDialog(position, 80f);
                break;

            case 16:
            case 19:
            case 29:
                showEffectDialog(position, 1.0f);
                break;

            case 18:
            case 25:
                showEffectDialog(position, 0.5f);
                break;

            case 31:
                showEffectDialog(position, 0.5f);
                break;

            case 23:
                showEffectDialog(position, 20f);
                break;

            case 26:
            case 27:
                showEffectDialog(position, 0f);
                break;

            case 30:
                showEffectDialog(position, 5000f);
                break;
            default:
                showEffectDialog(position, 2.0f);
        }
    }
    /**
     * The dialog builds the filter for this position and intensity; the listener applies it to the
     * on-screen image.
     */
    private void showEffectDialog(int position, float intensity) {

        effectDialog.showDialogEffects(this, new EffectDialog.FilterChosenListener() {

            @Override
            public void onGpuImageFilterChosenListener(GPUImageFilter filter, String filterName) {
                applyFilter(filter);
            }

        }, position, intensity);
    }
    /**
     * Panels are hidden first so the screen shows just the image while saving and sharing.
     */
    private void saveAndFinish() {
        textDialogLayout.setVisibility(View.GONE);
        galleryLayout.setVisibility(View.GONE);
        stickerBottomLayout.setVisibility(View.GONE);
        // The snapshot is rescaled to the same size photo was given in onCreate: for a 1080x1920
        // screen that is 1080 by 1920 - 213 = 1707.
        Bitmap scaleBitmap = Bitmap.createScaledBitmap(ImageHolder.editedBitmap, screenWidth, screenHeight - screenHeight / 9, true);
        // The millisecond timestamp in the name keeps successive saves from sharing a file.
        File finalImageFile = new File(appFolder.getAbsolutePath(), "Image- " + String.valueOf(System.currentTimeMillis()) + ".jpg");
        if (finalImageFile.exists()) {
            finalImageFile.delete();
        }
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(finalImageFile);
            // A file that cannot be opened or written stops here, so nothing is registered or
            // shared.
            boolean written = scaleBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            if (!written) {
                throw new IOException("JPEG not written: " + finalImageFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Image could not be saved.", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(getApplicationContext(), "Image saved successfully.", Toast.LENGTH_SHORT).show();
        // Kept in AppState so startIntent can pass it to the share screen, including after an ad
        // closes.
        AppState.finalImagePath = finalImageFile.getAbsolutePath();

        addImageToGallery(finalImageFile.getAbsolutePath(), this);

        // Every branch reaches startIntent; only a loaded interstitial delays it until the ad is
        // closed, through the listener set right after show.
        if (hasInternet) {
            if (SplashScreen.interstitialAd != null) {
                if (SplashScreen.interstitialAd.isLoaded()) {
                    SplashScreen.interstitialAd.show();
                    SplashScreen.interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            startIntent();
                        }
                    });
                } else {
                    startIntent();
                }
            } else {
                startIntent();
            }
        } else {
            startIntent();
        }
    }
    /**
     * Same position-to-intensity table as showEffectDialog, including 0 for 26 and 27, but the
     * chosen filter is saved as a thumbnail. Each path calls saveEffectDialog(position, intensity)
     * exactly once, either in its case or after the switch.
     */
    private void saveEffectDialog(int position) {

        float intensity = 0.0f;
        switch (position) {
            case 17:
                intensity = 80f;
                break;

            case 16:
            case 19:
            case 29:
                intensity = 1.0f;
                saveEffectDialog(position, intensity);
                return;

            case 18:
            case 25:
            case 31:
                intensity = 0.5f;
                saveEffectDialog(position, intensity);
                return;

            case 23:
                intensity = 20f;
                break;

            case 26:
            case 27:
                break;

            case 30:
                intensity = 5000f;
                break;
            default:
                saveEffectDialog(position, 2.0f);
                return;
        }

        saveEffectDialog(position, intensity);
    }
    /**
     * Calls disableAll on every ClipArt3 inside the image layout, so it needs onCreate to have run
     * first.
     */
    public void disableAllStickers() {


        // Only direct children of imageLayout are checked, so stickers must be added straight to
        // it, as the sticker click handler does.
        for (int i = 0; i < imageLayout.getChildCount(); i++) {
            View child = imageLayout.getChildAt(i);
            if (child instanceof ClipArt3) {
                ClipArt3 frame = (ClipArt3) child;
                frame.disableAll();
            }
        }

    }
    /**
     * Pixel distance between the first two pointers, used for pinch zoom; the event must hold at
     * least two pointers. The deltas are cut to ints first, so dx 3.7 and dy 4.2 count as 3 and 4,
     * giving 5.
     */
    int distance(MotionEvent event) {
        int dx = (int) (event.getX(0) - event.getX(1));
        int dy = (int) (event.getY(0) - event.getY(1));
        return (int) Math.sqrt (dx * dx + dy * dy);
    }
    public void gotoImageEffect() {
        // The cache lives under external storage at Android/data/<package>/filters_cache.
        filtersCachePath = Environment.getExternalStorageDirectory().toString();
        filtersCachePath += "/Android/data/" + getPackageName() + "/filters_cache";

        File file = new File(filtersCachePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // listFiles returns null if the directory could not be created or read.
        File[] filter_cache = file.listFiles();
        if (filter_cache != null) {
            // Old thumbnails are removed so every one is rebuilt from the current photo.
            for (File cache : filter_cache) {
                cache.delete();
            }
        }
        effectDialog = new EffectDialog();
        sourceBitmap = photo;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 6;
        // Thumbnails are rendered from the full-size scaled photo; the sampling options built
        // above are not passed to anything.
        thumbnailSource = sourceBitmap;

        // gpuImage and filterAdapter are created here, so applyFilter, filterBitmap and the
        // thumbnail tasks all need this method to have run first.
        gpuImage = new GPUImage(this);
        filterAdapter = new FilterAdapter();
        effectRecycler.setAdapter(filterAdapter);
        // Writes the unfiltered photo as position 0, the "None" thumbnail.
        saveimage(thumbnailSource, 0);

        // Build a cached thumbnail for every filter after "None"
        for (int count = 1; count < filterNames.size(); count++) {
            Log.e("count ", " count **** " + count);
            FilterThumbnailTask task = new FilterThumbnailTask();
            task.setPosition(count);
            task.execute();
        }
    }
    /**
     * position must be set with setPosition before execute, because doInBackground gets no
     * parameters and reads only this field.
     */
    class FilterThumbnailTask extends AsyncTask<Bitmap, Integer, Bitmap> {

        int position;
        void setPosition(int position) {
            this.position = position;
        }
        @Override
        protected Bitmap doInBackground(Bitmap... param) {

            // This runs off the main thread, so the dialog work and file write happen in the
            // background. All tasks share gpuImage and currentFilter with the UI, under the
            // activity's lock.
            saveEffectDialog(position);

            return null;
        }
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Runs on the main thread once the file is written, so rebinding lets onBindViewHolder
            // find the new thumbnail and show it.
            filterAdapter.notifyDataSetChanged();
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
    /**
     * Runs each time the text tab is tapped, so the views are looked up again and the spinners are
     * set back to the stored fontIndex and styleIndex.
     */
    public void gotoOpenTextEffect() {
        userText = findViewById(R.id.userText);
        userText.setTypeface(Typeface.createFromAsset(getAssets(), fontFiles[fontIndex]), typefaceStyle);


        fontStyleFaceLayout = findViewById(R.id.fontstylelayoutface);
        fontSpinner = findViewById(R.id.textfontstyle);
        fontSpinner.setSelection(fontIndex);
        fontStyleLayout = findViewById(R.id.fontstylelayout);
        styleSpinner = findViewById(R.id.textfontstyleboldoritealic);
        // Each of the two spinner rows gets half the screen width; the inner values trim a few
        // pixels, e.g. 540 minus 50 is 490 on a 1080-wide screen.
        fontStyleFaceLayout.getLayoutParams().width = screenWidth / 2;
        fontStyleLayout.getLayoutParams().width = (screenWidth / 2) - 50;
        fontSpinner.getLayoutParams().width = (screenWidth / 2) - 5;
        styleSpinner.getLayoutParams().width = (screenWidth / 2);
        FontAdapter fontAdapter = new FontAdapter();
        fontSpinner.setAdapter(fontAdapter);
        fontSpinner.setSelection(fontIndex);
        fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The typeface is rebuilt from assets on each pick and combined with the current
                // style, so the style survives a font change.
                userText.setTypeface(Typeface.createFromAsset(getAssets(), fontFiles[i]), typefaceStyle);
                fontIndex = i;
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });



        ArrayAdapter<String> styleAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_gallery_item, fontStyles);
        styleSpinner.setAdapter(styleAdapter);
        styleSpinner.setSelection(styleIndex);
        styleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions follow fontStyles: Regular, Bold, Italic, BoldItalic; styleIndex is
                // saved so the next gotoOpenTextEffect restores the choice.
                switch (i) {
                    case 0:
                        typefaceStyle = Typeface.NORMAL;
                        styleIndex = i;
                        break;
                    case 1:
                        typefaceStyle = Typeface.BOLD;
                        styleIndex = i;
                        break;
                    case 2:
                        typefaceStyle = Typeface.ITALIC;
                        styleIndex = i;
                        break;
                    case 3:
                        typefaceStyle = Typeface.BOLD_ITALIC;
                        styleIndex = i;
                        break;
                }
                // Reapplies the saved font with the new style so both choices hold together.
                userText.setTypeface(Typeface.createFromAsset(getAssets(), fontFiles[fontIndex]), typefaceStyle);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });



    }
    /**
     * Backs the font spinner with one row per asset path; each row shows its label in its own
     * font.
     */
    public class FontAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return fontFiles.length;
        }
        @Override
        public Object getItem(int position) {
            return fontFiles[position];
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            // Uses the context field set in onCreate, and inflates a new row on every call instead
            // of reusing convertView.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.fonstylelayout, parent, false);

            TextView textView = view.findViewById(R.id.fontstyle);
            textView.setTypeface(Typeface.createFromAsset(getAssets(), fontFiles[position]));
            return view;
        }
    }
    public void keypadHide() {
        // Without a focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder;
        // From Lollipop the dialog uses the platform Material alert theme; older versions use the
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(UglyAgeBoothActivity.this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(UglyAgeBoothActivity.this);
        }
        // setCancelable(false) keeps the dialog open on back or outside taps, so only Yes or No
        // closes it.
        builder.setMessage("Do you want to close this?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                UglyAgeBoothActivity.this.finish();
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    @Override
    public void onClick(View v) {
        // Any tap on a tab first deselects all text clip art and stickers.
        if (ClipArt.current != null) {
            ClipArt.disableAll();
        }
        disableAllStickers();
        switch (v.getId()) {
            // The three panels are exclusive: opening one hides the other two; tapping the open
            // tab closes it. Active labels are white and inactive ones #999999.
            case R.id.textlayout: {
                if (textDialogLayout.getVisibility() == View.VISIBLE) {
                    textDialogLayout.setVisibility(View.GONE);
                    textTabLabel.setTextColor(Color.parseColor("#999999"));
                    stickerTabLabel.setTextColor(Color.parseColor("#999999"));
                    effectsTabLabel.setTextColor(Color.parseColor("#999999"));
                    textIcon.setImageResource(R.drawable.text01);
                } else {
                    textDialogLayout.setVisibility(View.VISIBLE);
                    galleryLayout.setVisibility(View.GONE);
                    stickerBottomLayout.setVisibility(View.GONE);
                    textTabLabel.setTextColor(Color.parseColor("#ffffff"));
                    stickerTabLabel.setTextColor(Color.parseColor("#999999"));
                    effectsTabLabel.setTextColor(Color.parseColor("#999999"));
                    textIcon.setImageResource(R.drawable.text02);
                }
                stickerIcon.setImageResource(R.drawable.moustache01);
                effectsIcon.setImageResource(R.drawable.effects01);
                // Called whether the panel opens or closes, so the text controls are always set up
                // after the first tap.
                gotoOpenTextEffect();
            }
            break;

            case R.id.strickerlayout: {
                if (stickerBottomLayout.getVisibility() == View.VISIBLE) {
                    stickerBottomLayout.setVisibility(View.GONE);
                    textTabLabel.setTextColor(Color.parseColor("#999999"));
                    stickerTabLabel.setTextColor(Color.parseColor("#999999"));
                    effectsTabLabel.setTextColor(Color.parseColor("#999999"));
                    textIcon.setImageResource(R.drawable.text01);
                    stickerIcon.setImageResource(R.drawable.moustache01);

                } else {
                    stickerBottomLayout.setVisibility(View.VISIBLE);
                    galleryLayout.setVisibility(View.GONE);
                    textDialogLayout.setVisibility(View.GONE);
                    textTabLabel.setTextColor(Color.parseColor("#999999"));
                    stickerTabLabel.setTextColor(Color.parseColor("#ffffff"));
                    effectsTabLabel.setTextColor(Color.parseColor("#999999"));
                    textIcon.setImageResource(R.drawable.text01);
                    stickerIcon.setImageResource(R.drawable.moustache02);
                }
                effectsIcon.setImageResource(R.drawable.effects01);
            }
            break;

            case R.id.effectslayout: {
                if (galleryLayout.getVisibility() == View.VISIBLE) {
                    galleryLayout.setVisibility(View.GONE);
                    textTabLabel.setTextColor(Color.parseColor("#999999"));
                    effectsTabLabel.setTextColor(Color.parseColor("#999999"));
                    stickerTabLabel.setTextColor(Color.parseColor("#999999"));
                    textIcon.setImageResource(R.drawable.text01);
                    stickerIcon.setImageResource(R.drawable.moustache01);
                    effectsIcon.setImageResource(R.drawable.effects01);
                } else {
                    galleryLayout.setVisibility(View.VISIBLE);
                    stickerBottomLayout.setVisibility(View.GONE);
                    textDialogLayout.setVisibility(View.GONE);
                    textTabLabel.setTextColor(Color.parseColor("#999999"));
                    stickerTabLabel.setTextColor(Color.parseColor("#999999"));
                    effectsTabLabel.setTextColor(Color.parseColor("#ffffff"));
                    textIcon.setImageResource(R.drawable.text01);
                    stickerIcon.setImageResource(R.drawable.moustache01);
                    effectsIcon.setImageResource(R.drawable.effects02);
                }
            }
            break;
        }
    }
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ugly_age_booth);
        // Set before any adapter is made, because FontAdapter and ColorAdapter read it.
        context = this;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_statusbarcolor));
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // ClipArt.current is static, so it is cleared here so a selection from an earlier instance
        // does not carry over.
        ClipArt.current = null;
        sdkVersion = Build.VERSION.SDK_INT;
        supportsClipArt = sdkVersion >= Build.VERSION_CODES.HONEYCOMB;
        connectionDetector = new ConnectionDetector(getApplicationContext());
        hasInternet = connectionDetector.isConnectingToInternet();
        DisplayMetrics display = getResources().getDisplayMetrics();

        screenWidth = display.widthPixels;
        screenHeight = display.heightPixels;

        lastSelectedIndex = -1;
        toolbar = findViewById(R.id.sample_toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>Edit</font>"));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        userImageText = findViewById(R.id.userImageText1);
        userImageSticker = findViewById(R.id.userImageStricker);
        LinearLayout linearLayout = findViewById(R.id.buttonslayout);
        // The bottom button bar is 1.5 tenths of the screen height: 192 + 96 = 288 pixels on a
        // 1920-high screen. The three panels below use the same value as their bottom margin so
        // they sit just above the bar.
        linearLayout.getLayoutParams().height = (screenHeight / 10) + ((screenHeight / 10) / 2);

        imageLayout = findViewById(R.id.imagelayout);
        editImage = findViewById(R.id.editimage);
        // Height is passed first, then width; the area left for the image is the screen minus a
        // ninth of its height.
        photo = scaleBitmap(ImageHolder.resultBitmap, screenHeight - screenHeight / 9, screenWidth);
        editImage.setImageBitmap(photo);
        RelativeLayout textLayout = findViewById(R.id.textlayout);
        textLayout.getLayoutParams().width = (screenWidth / 3);
        textLayout.setOnClickListener(this);
        RelativeLayout stickerLayout = findViewById(R.id.strickerlayout);
        stickerLayout.getLayoutParams().width = (screenWidth / 3);
        stickerLayout.setOnClickListener(this);
        RelativeLayout effectsLayout = findViewById(R.id.effectslayout);
        effectsLayout.getLayoutParams().width = (screenWidth / 3);
        effectsLayout.setOnClickListener(this);
        textIcon = findViewById(R.id.textimage);
        textIcon.getLayoutParams().width = (screenWidth / 8);
        textIcon.getLayoutParams().height = (screenWidth / 8);
        stickerIcon = findViewById(R.id.strickerimage);
        stickerIcon.getLayoutParams().width = (screenWidth / 8);
        stickerIcon.getLayoutParams().height = (screenWidth / 8);
        effectsIcon = findViewById(R.id.effectsimage);
        effectsIcon.getLayoutParams().width = (screenWidth / 8);
        effectsIcon.getLayoutParams().height = (screenWidth / 8);
        galleryLayout = findViewById(R.id.gallerylayout);
        galleryLayout.getLayoutParams().width = screenWidth;
        galleryLayout.getLayoutParams().height = (screenHeight / 10) + ((screenHeight / 10) / 2);
        ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) galleryLayout.getLayoutParams();
        params2.bottomMargin = (screenHeight / 10) + ((screenHeight / 10) / 2);
        stickerBottomLayout = findViewById(R.id.strickerbottom_layout);
        stickerBottomLayout.getLayoutParams().width = screenWidth;
        stickerBottomLayout.getLayoutParams().height = (screenHeight / 10) + ((screenHeight / 10) / 2);
        ViewGroup.MarginLayoutParams params3 = (ViewGroup.MarginLayoutParams) stickerBottomLayout.getLayoutParams();
        params3.bottomMargin = (screenHeight / 10) + ((screenHeight / 10) / 2);
        effectRecycler = findViewById(R.id.recycler_effect);
        effectRecycler.setHasFixedSize(true);
        effectRecycler.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        stickerRecycler = findViewById(R.id.recycler_stricker);
        stickerRecycler.setHasFixedSize(true);
        stickerRecycler.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));

        // Each tap on a sticker either adds a new ClipArt3 or, without ClipArt support, swaps the
        // image in the single fallback view.
        stickerAdapter = new StickerAdapter(this);
        stickerRecycler.setAdapter(stickerAdapter);
        stickerRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this, stickerRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v, int position) {

                // The position indexes moustacheDrawables and the resource is decoded at full
                // size.
                selectedSticker = BitmapFactory.decodeResource(getResources(), moustacheDrawables.get(position));

                if (supportsClipArt) {
                    try {
                        // Earlier stickers stay on the layout; they are only deselected before the
                        // new one is added.
                        if (stickerClipArt != null) {
                            disableAllStickers();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    stickerClipArt = new ClipArt3(getApplicationContext(), selectedSticker);
                    imageLayout.addView(stickerClipArt);
                } else {
                    userImageSticker.setImageBitmap(selectedSticker);
                    userImageSticker.getLayoutParams().height = screenHeight / 2;
                    userImageSticker.setVisibility(View.VISIBLE);

                    userImageSticker.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            final int X = (int) event.getRawX();
                            final int Y = (int) event.getRawY();
                            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                                case MotionEvent.ACTION_DOWN:
                                case MotionEvent.ACTION_UP: {
                                    // On down and up the offset from the finger to the view's
                                    // top-left margin is stored, so a following move keeps the
                                    // same point of the view under the finger.
                                    dragOffsetX = X - lParams.leftMargin;
                                    dragOffsetY = Y - lParams.topMargin;

                                    break;
                                }
                                case MotionEvent.ACTION_POINTER_UP:
                                    touchState = null;
                                    break;

                                case MotionEvent.ACTION_MOVE: {

                                    // Moving sets the margins from the raw screen position minus
                                    // the stored offset, dragging the view with the finger.
                                    lParams.leftMargin = X - dragOffsetX;
                                    lParams.topMargin = Y - dragOffsetY;
                                    lParams.rightMargin = -250;
                                    lParams.bottomMargin = -250;
                                    view.setLayoutParams(lParams);

                                    break;
                                }

                                default:
                                    break;
                            }

                            // Pinch handling needs exactly two pointers: the second finger going
                            // down records the start distance and size, and later events scale
                            // from those.
                            if (event.getPointerCount() == 2) {
                                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
                                    pinchStartDistance = distance(event);
                                    pinchStartScale = textSize;
                                } else {
                                    // The size doubles for every 200 pixels the fingers spread
                                    // apart and halves for every 200 they close: going from 300 to
                                    // 500 pixels apart gives 2^1, so 5 becomes 10. The result is
                                    // held between 0.1 and 1024.
                                    float scale = (float) Math.pow(2, (distance(event) - pinchStartDistance) / 200f);
                                    textSize = Math.min(1024.0f, Math.max(0.1f, pinchStartScale * scale));
                                }
                            }
                            imageLayout.invalidate();
                            return true;
                        }
                    });
                }
            }
        }));

        textTabLabel = findViewById(R.id.texttxt);
        stickerTabLabel = findViewById(R.id.strickertxt);
        effectsTabLabel = findViewById(R.id.effectstxt);
        textTabLabel.setTextColor(Color.parseColor("#999999"));
        stickerTabLabel.setTextColor(Color.parseColor("#999999"));
        effectsTabLabel.setTextColor(Color.parseColor("#999999"));
        textIcon.setImageResource(R.drawable.text01);
        stickerIcon.setImageResource(R.drawable.moustache01);
        effectsIcon.setImageResource(R.drawable.effects01);
        textDialogLayout = findViewById(R.id.textdialoglinlay);
        textDialogLayout.getLayoutParams().width = screenWidth;
        // A black drawable at alpha 120 of 255 makes the text panel background about half
        // transparent.
        ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
        colorDrawable.setAlpha(120);
        textDialogLayout.setBackgroundDrawable(colorDrawable);
        ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) textDialogLayout.getLayoutParams();
        params1.bottomMargin = (screenHeight / 10) + ((screenHeight / 10) / 2);

        // Saved images go to a folder named after the app_name string at the root of external
        // storage.
        appFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name));

        if (!appFolder.exists()) {
            appFolder.mkdirs();
        }
        savedFaceFile = new File(appFolder, String.valueOf(System.currentTimeMillis()) + "face.jpg");
        // Needs photo and effectRecycler from above, since it renders thumbnails from photo and
        // sets the filter adapter on the recycler.
        gotoImageEffect();
        doneImage = findViewById(R.id.donetext);
        cancelImage = findViewById(R.id.canceltext);
        doneImage.getLayoutParams().width = screenWidth / 8;
        doneImage.getLayoutParams().height = screenWidth / 8;
        cancelImage.getLayoutParams().width = screenWidth / 8;
        cancelImage.getLayoutParams().height = screenWidth / 8;

        colorRecycler = findViewById(R.id.colorrecyclerview);
        colorAdapter = new ColorAdapter(context, colorHexes, screenWidth, screenHeight);
        colorRecycler.setAdapter(colorAdapter);
        colorRecycler.setHasFixedSize(true);
        colorRecycler.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        colorRecycler.addOnItemTouchListener(new RecyclerItemClickListener(context, colorRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v, int position) {
                // Position 0 is reserved for the custom color picker; any other tap parses its hex
                // and applies it to the text preview at once.
                if (position > 0) {
                    textColor = Color.parseColor(colorHexes[position]);
                    userText.setTextColor(textColor);
                } else {
                    openColorDialog(v);
                }
            }
        }));

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Drawable drawable = toolbar.getOverflowIcon();
        if (drawable != null) {
            // The overflow icon is mutated first so the color filter changes only this toolbar's
            // copy and not a drawable shared with other views.
            drawable = drawable.mutate();
            drawable.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.MULTIPLY);
            toolbar.setOverflowIcon(drawable);
        }
        getMenuInflater().inflate(R.menu.face_edit, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.faceedit_done) {
            // Selection state is cleared before the snapshot so the capture shows the image as the
            // user sees it when nothing is selected.
            try {
                disableAllStickers();
                if (ClipArt.current != null) {
                    ClipArt.disableAll();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            imageLayout.setDrawingCacheEnabled(true);
            // The cache is copied before it is disabled, because disabling the drawing cache drops
            // its bitmap.
            ImageHolder.editedBitmap = Bitmap.createBitmap(imageLayout.getDrawingCache());
            imageLayout.setDrawingCacheEnabled(false);
            saveAndFinish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Touches that no child view consumes reach the activity, and any such touch deselects every
     * clip art and sticker.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            disableAllStickers();
            if (ClipArt.current != null) {
                ClipArt.disableAll();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }
    public void openColorDialog(View view) {

        // The picker opens on the current text color; both callbacks apply the chosen color the
        // same way.
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(this, textColor, new ColorPickerDialog.ColorSelectListener() {
            @Override
            public void onColorSelected(int color) {
                textColor = color;
                userText.setTextColor(textColor);
            }
            @Override
            public void onColorSelected(int color, Boolean isSelected) {
                textColor = color;
                userText.setTextColor(textColor);
            }
        });
        colorPickerDialog.show();
    }
    /**
     * One cell per filter name; the thumbnail comes from the file of the same name in
     * filtersCachePath.
     */
    class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

        LayoutInflater inflater;

        public FilterAdapter() {
            super();
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getItemCount() {
            return filterNames.size();
        }
        @Override
        public void onBindViewHolder(FilterViewHolder holder, int position) {

            // Thumbnails are a sixth of the screen width inside cells a fifth wide: 180 inside 216
            // pixels on a 1080-wide screen.
            holder.thumbnail.getLayoutParams().width = screenWidth / 6;
            holder.thumbnail.getLayoutParams().height = screenWidth / 6;
            File filterFile = new File(filtersCachePath, filterNames.get(position));

            // A missing file starts a task for this position, and that task's onPostExecute
            // refreshes the adapter so the cell is bound again and can read the new file.
            if (!filterFile.exists()) {
                FilterThumbnailTask task = new FilterThumbnailTask();
                task.setPosition(position);
                task.execute();
            } else {
                Bitmap filterThumbnailbitmap = BitmapFactory.decodeFile(filterFile.getAbsolutePath());
                holder.thumbnail.setImageBitmap(filterThumbnailbitmap);
            }

            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedFilterPosition = position;
                    // Position 0 shows the unfiltered photo directly; any other position opens the
                    // effect dialog to set that filter's intensity.
                    if (selectedFilterPosition == 0) {
                        editImage.setImageBitmap(photo);
                    } else {
                        showEffectDialog(position);
                    }
                }
            });
        }
        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View filterViewLayout = inflater.inflate(R.layout.strickerrecycleradapter_layout, parent, false);
            filterViewLayout.getLayoutParams().width = screenWidth / 5;
            filterViewLayout.getLayoutParams().height = screenWidth / 5;
            return new FilterViewHolder(filterViewLayout);
        }
        class FilterViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;

            public FilterViewHolder(View view) {
                super(view);
                thumbnail = view.findViewById(R.id.strickerImage_layout);
            }
        }
    }
    /**
     * Writes the bitmap at JPEG quality 40 under the filter's name; the path is returned even if
     * writing threw. mkdir only creates the last folder, so gotoImageEffect's mkdirs is what makes
     * the parents.
     */
    public String saveimage(Bitmap sampleDisplayImageBitmap, int i) {
        File thumbsDirectory = new File(filtersCachePath);
        if (!thumbsDirectory.exists()) {
            thumbsDirectory.mkdir();
        }
        File finalFile = new File(thumbsDirectory.getAbsolutePath(), filterNames.get(i));
        if (finalFile.exists()) finalFile.delete();
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(finalFile);
            sampleDisplayImageBitmap.compress(Bitmap.CompressFormat.JPEG, 40, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return finalFile.getAbsolutePath();
    }
    /**
     * Passes the saved file path to ShareScreenActivity under the key final_image_path.
     */
    public void startIntent() {
        Intent i = new Intent(UglyAgeBoothActivity.this, ShareScreenActivity.class);
        i.putExtra("final_image_path", AppState.finalImagePath);
        startActivity(i);
    }
    /**
     * Draws the text at size 50 with a black shadow from shadowRadius and shadowOffsetX. The
     * bitmap is sized to the measured text, with the baseline at minus the ascent so ascenders fit
     * above it and descenders below.
     */
    public Bitmap textAsBitmap(String text, int color, Typeface typeface) {

        Paint p = new Paint();
        p.setTextSize(50);
        p.setColor(color);
        p.setTypeface(typeface);
        p.setTextAlign(Paint.Align.LEFT);

        p.setShadowLayer(shadowRadius, shadowOffsetX, 0, Color.BLACK);

        float baseline = -p.ascent(); // ascent() is negative
        // Adding 0.5 before the int cast rounds the width and height to the nearest pixel.
        int width = (int) (p.measureText(text) + 0.5f); // round
        int height = (int) (baseline + p.descent() + 0.5f);
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0, baseline, p);
        return image;
    }
    /**
     * Closes the text panel and keyboard without placing any text.
     */
    public void textStyleCancel(View view) {
        textDialogLayout.setVisibility(View.GONE);
        textIcon.setImageResource(R.drawable.text01);
        textTabLabel.setTextColor(Color.parseColor("#999999"));
        keypadHide();
    }

    public void textStyleOk(View view) {
        textIcon.setImageResource(R.drawable.text01);
        textTabLabel.setTextColor(Color.parseColor("#999999"));
        textDialogLayout.setVisibility(View.GONE);
        String okText = userText.getText().toString();

        // Empty input is replaced by the textstyltext string so the bitmap is not built from empty
        // text.
        if (okText.length() == 0) {
            okText = context.getString(R.string.textstyltext);
        }

        textBitmap = textAsBitmap(okText, textColor, userText.getTypeface());

        if (supportsClipArt) {
            try {
                // Only one text clip art is kept: the previous one is removed before the new one
                // is added.
                if (textClipArt != null) {
                    imageLayout.removeViewInLayout(textClipArt);
                }
            } catch (Exception e) {
            }
            textClipArt = new ClipArt(UglyAgeBoothActivity.this, textBitmap);
            imageLayout.addView(textClipArt);
        } else {
            userImageText.setText(okText);
            userImageText.getLayoutParams().height = screenHeight / 2;
            userImageText.setTextColor(textColor);
            userImageText.setTypeface(userText.getTypeface());
            // setTextSize takes sp here, so the default textSize of 5 shows as 25sp; pinching
            // changes textSize and this view is updated with the same offset.
            userImageText.setTextSize(textSize + 20.0f);
            userImageText.setVisibility(View.VISIBLE);

            userImageText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    final int X = (int) event.getRawX();
                    final int Y = (int) event.getRawY();
                    RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP: {
                            dragOffsetX = X - lParams.leftMargin;
                            dragOffsetY = Y - lParams.topMargin;
                            break;
                        }
                        case MotionEvent.ACTION_POINTER_UP:
                            touchState = null;
                            break;

                        case MotionEvent.ACTION_MOVE: {
                            lParams.leftMargin = X - dragOffsetX;
                            lParams.topMargin = Y - dragOffsetY;
                            lParams.rightMargin = -250;
                            lParams.bottomMargin = -250;
                            view.setLayoutParams(lParams);
                            break;
                        }

                        default:
                            break;
                    }

                    if (event.getPointerCount() == 2) {
                        // The start distance and size are recorded when the second finger lands;
                        // every later two-finger event rescales from them with the 200-pixel
                        // doubling rule used for stickers.
                        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
                            pinchStartDistance = distance(event);
                            pinchStartScale = textSize;
                        } else {
                            float scale = (float) Math.pow(2, (distance(event) - pinchStartDistance) / 200f);
                            textSize = Math.min(1024.0f, Math.max(0.1f, pinchStartScale * scale));
                            userImageText.setTextSize(textSize + 20.0f);
                        }
                    }
                    imageLayout.invalidate();
                    return true;
                }
            });
        }
        keypadHide();
        textDialogLayout.setVisibility(View.GONE);
    }
}
