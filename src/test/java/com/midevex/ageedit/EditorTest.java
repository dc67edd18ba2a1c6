/*
 * Tests the photo editor under Robolectric, opened on a flat-coloured 64 by 64 aged face. Its
 * AsyncTasks run on a paused executor, so thumbnail work happens only when settle() drains it
 * along with the main looper. Every helper that acts on the UI settles afterwards. The tests cover
 * the tab panels, stickers and their gestures, the text panel and colour picker, and effect
 * thumbnails and looks. They also cover saving to a JPEG with a MediaStore entry and the share
 * screen, a failed save, and the Back prompt.
 */
package com.midevex.ageedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The photo editor: tabs, text, stickers, effects, saving and Back. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /**
     * The test photo's single colour; a pixel still equal to it shows that no effect is applied.
     */
    static final int PHOTO = 0xff4080c0;
    final PausedExecutorService background = new PausedExecutorService();
    UglyAgeBoothActivity editor;
    /**
     * The parent the overlays are added to; overlays() reads its direct children.
     */
    ViewGroup imageLayout;

    @Before
    public void openOnTheAgedFace() {
        // Installed before the activity is built, so that tasks started during setup also queue in
        // the paused executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
        ImageHolder.resultBitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        ImageHolder.resultBitmap.eraseColor(PHOTO);
        editor = Robolectric.buildActivity(UglyAgeBoothActivity.class).setup().get();
        imageLayout = editor.findViewById(R.id.imagelayout);
        settle();
    }

    /** Runs the thumbnail tasks and the main looper until both are done. */
    private void settle() {
        // Each pass idles the main looper, then runs the queued background tasks. Their results
        // post back to the looper and may queue more tasks, so the loop stops only after a pass
        // that ran none.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.runAll() > 0);
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
        settle();
    }

    private void tapRow(int recyclerId, int position) {
        RecyclerView recycler = editor.findViewById(recyclerId);
        // This is null, and the next line throws, if the row is not laid out on screen.
        View row = recycler.getLayoutManager().findViewByPosition(position);
        // The row's centre in the RecyclerView's coordinates; for example, a 39 px row at left 40
        // gives x = 40 + 19.5 = 59.5.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        recycler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // DOWN then UP at one spot is the single tap that RecyclerItemClickListener turns into
        // onClick.
        recycler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    private <T extends View> List<T> overlays(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (int i = 0; i < imageLayout.getChildCount(); i++) {
            // Kept in child order, so the overlay added first comes first. ClipArt and ClipArt3
            // share only ClipArtBase, so the type separates text overlays from stickers.
            if (type.isInstance(imageLayout.getChildAt(i))) found.add(type.cast(imageLayout.getChildAt(i)));
        }
        return found;
    }

    private int shownPixel() {
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.editimage)).getDrawable()).getBitmap().getPixel(10, 10);
    }

    private int labelColor(int id) {
        return ((TextView) editor.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void eachTabTogglesItsPanelOneOpenAtATime() {
        click(R.id.textlayout);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.textdialoglinlay).getVisibility());
        // White marks the open tab's label; closed tabs go back to #999999.
        assertEquals(Color.WHITE, labelColor(R.id.texttxt));

        click(R.id.strickerlayout);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.strickerbottom_layout).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.textdialoglinlay).getVisibility());
        assertEquals(Color.WHITE, labelColor(R.id.strickertxt));
        assertEquals(Color.parseColor("#999999"), labelColor(R.id.texttxt));
        assertEquals(R.drawable.moustache02, shadowOf(((ImageView) editor.findViewById(R.id.strickerimage)).getDrawable()).getCreatedFromResId());

        click(R.id.effectslayout);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.gallerylayout).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.strickerbottom_layout).getVisibility());

        // A second click on the open tab closes its panel.
        click(R.id.effectslayout);
        assertEquals(View.GONE, editor.findViewById(R.id.gallerylayout).getVisibility());
        assertEquals(Color.parseColor("#999999"), labelColor(R.id.effectstxt));
    }

    @Test
    public void stickersStayOnThePhotoAndABackgroundTapDeselectsThem() {
        click(R.id.strickerlayout);
        tapRow(R.id.recycler_stricker, 0);
        // Adding a second sticker leaves the first on the photo but deselected; each new overlay
        // selects itself in its constructor.
        tapRow(R.id.recycler_stricker, 2);

        List<ClipArt3> stickers = overlays(ClipArt3.class);
        assertEquals(2, stickers.size());
        assertFalse(stickers.get(0).isSelected());
        assertTrue(stickers.get(1).isSelected());
        Bitmap second = ((BitmapDrawable) stickers.get(1).getDrawable()).getBitmap();
        // Row 2 yields the moustache3 drawable, decoded to the same pixels.
        assertTrue(second.sameAs(BitmapFactory.decodeResource(editor.getResources(), R.drawable.moustache3)));

        // A touch on the photo's background, away from both stickers, is expected to hide the
        // selected sticker's frame.
        editor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 100, 0));
        assertFalse(stickers.get(1).isSelected());
    }

    @Test
    public void oneFingerMovesAnOverlayAndTwoFingersScaleIt() {
        click(R.id.strickerlayout);
        tapRow(R.id.recycler_stricker, 0);
        ClipArt3 sticker = overlays(ClipArt3.class).get(0);

        sticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // These events have raw coordinates equal to x and y, so the drag is 40 - 10 = 30 across
        // and 30 - 10 = 20 down.
        sticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 40, 30, 0));
        assertEquals(30f, sticker.getTranslationX(), 0.01f);
        assertEquals(20f, sticker.getTranslationY(), 0.01f);

        // Pointer index 1 goes down 100 px from the first, so pinchStartDistance = 100 × scale 1
        // and pinchStartScale = 1.
        sticker.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
        sticker.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 200));
        // 1 × 200 / 100 = 2 on both axes. The two-finger branch does not translate, so the drag
        // offset stays at 30.
        assertEquals(2f, sticker.getScaleX(), 0.01f);
        assertEquals(2f, sticker.getScaleY(), 0.01f);
        assertEquals(30f, sticker.getTranslationX(), 0.01f);
    }

    private static MotionEvent twoFingers(int action, float apart) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // The second finger needs its own pointer id. Both fingers sit at y 0, so their distance
        // is just apart.
        properties[1].id = 1;
        coords[0].x = 10;
        coords[1].x = 10 + apart;
        return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void okPutsTheTextOnThePhotoInItsFontStyleAndColour() {
        click(R.id.textlayout);
        TextView userText = editor.findViewById(R.id.userText);
        click(R.id.donetext);
        ClipArt defaultText = overlays(ClipArt.class).get(0);
        // The first Done, with nothing edited, uses the default text in black with the field's
        // typeface, and must match textAsBitmap's output pixel for pixel.
        Bitmap expected = editor.textAsBitmap(editor.getString(R.string.textstyltext), Color.BLACK, userText.getTypeface());
        assertTrue(((BitmapDrawable) defaultText.getDrawable()).getBitmap().sameAs(expected));
        assertEquals(View.GONE, editor.findViewById(R.id.textdialoglinlay).getVisibility());

        click(R.id.textlayout);
        // Fifteen font entries; position 3 of this spinner and position 1 of the style spinner are
        // chosen next.
        assertEquals(15, ((Spinner) editor.findViewById(R.id.textfontstyle)).getAdapter().getCount());
        ((Spinner) editor.findViewById(R.id.textfontstyle)).setSelection(3);
        ((Spinner) editor.findViewById(R.id.textfontstyleboldoritealic)).setSelection(1);
        userText.setText("Hi");
        tapRow(R.id.colorrecyclerview, 6);
        click(R.id.donetext);

        assertEquals(3, editor.fontIndex);
        assertTrue(userText.getTypeface().isBold());
        List<ClipArt> texts = overlays(ClipArt.class);
        // A second Done leaves one text overlay, not two, and it is the one ClipArt.current points
        // to.
        assertEquals(1, texts.size());
        assertSame(ClipArt.current, texts.get(0));
        expected = editor.textAsBitmap("Hi", Color.parseColor("#ef5a24"), userText.getTypeface());
        assertTrue(((BitmapDrawable) texts.get(0).getDrawable()).getBitmap().sameAs(expected));

        click(R.id.textlayout);
        // Cancel closes the panel without touching the text overlay.
        click(R.id.canceltext);
        assertEquals(View.GONE, editor.findViewById(R.id.textdialoglinlay).getVisibility());
        assertEquals(1, overlays(ClipArt.class).size());
    }

    @Test
    public void thePickersConfirmSetsTheTextColour() {
        click(R.id.textlayout);
        // Slot 0 is the plus swatch, which opens the colour picker.
        tapRow(R.id.colorrecyclerview, 0);
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // custom holds the view passed to setView. Its first child is the picker's LinearLayout,
        // with the preview at 0 and the red, green and blue sliders at 1 to 3.
        ViewGroup sliders = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0);
        ((SeekBar) sliders.getChildAt(1)).setProgress(200);
        ((SeekBar) sliders.getChildAt(3)).setProgress(50);
        // Red 200 and blue 50 with green left at its start must give Color.rgb(200, 0, 50), so the
        // test relies on the starting text colour having no green.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertEquals(Color.rgb(200, 0, 50), editor.textColor);
        assertEquals(Color.rgb(200, 0, 50), ((TextView) editor.findViewById(R.id.userText)).getCurrentTextColor());
    }

    @Test
    public void everyEffectGetsAThumbnailAndATapShowsItsLook() {
        // The thumbnail tasks drained during setup must have written a non-empty file for each
        // effect name under this folder.
        File cache = new File(Environment.getExternalStorageDirectory(), "Android/data/" + editor.getPackageName() + "/filters_cache");
        for (String name : editor.filterNames) {
            assertTrue(name, new File(cache, name).length() > 0);
        }

        click(R.id.effectslayout);
        tapRow(R.id.recycler_effect, 1);
        int brannan = shownPixel();
        // Rows are effect positions: 1 is Brannan, 4 is Inkwell and 0 is None.
        assertNotEquals(PHOTO, brannan);
        tapRow(R.id.recycler_effect, 4);
        int inkwell = shownPixel();
        assertNotEquals(brannan, inkwell);
        // Inkwell applies the same luminance row to red, green and blue, so those parts match
        // within 1 to allow for rounding.
        assertEquals(Color.red(inkwell), Color.blue(inkwell), 1);
        tapRow(R.id.recycler_effect, 0);
        assertEquals(PHOTO, shownPixel());
    }

    @Test
    public void doneSavesTheEditAsAJpegAndOpensTheShareScreen() {
        click(R.id.strickerlayout);
        tapRow(R.id.recycler_stricker, 0);
        ClipArt3 sticker = overlays(ClipArt3.class).get(0);
        shadowOf(editor).clickMenuItem(R.id.faceedit_done);

        // Saving clears the selection first, so the sticker's frame is not drawn into the file.
        assertFalse(sticker.isSelected());
        File saved = new File(AppState.finalImagePath);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Age Edit"), saved.getParentFile());
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(320, jpeg.getWidth());
        // On the 320 by 470 screen this is 470 - 52 = 418 px.
        assertEquals(470 - 470 / 9, jpeg.getHeight());
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(editor.getContentResolver()).getInsertStatements();
        // Exactly one MediaStore insert is expected, with the saved file's path in its DATA
        // column.
        assertEquals(1, inserts.size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        assertEquals(saved.getAbsolutePath(), inserts.get(0).getContentValues().getAsString(MediaStore.MediaColumns.DATA));

        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareScreenActivity.class.getName(), share.getComponent().getClassName());
        // The path reaches the share screen through the same extra that ShareScreenActivity reads.
        assertEquals(saved.getAbsolutePath(), share.getStringExtra("final_image_path"));
    }

    @Test
    public void aSaveWhoseFileCannotBeOpenedSaysSoAndSharesNothing() {
        // Points saving at a folder in the cache dir that does not exist, so the output file
        // cannot be opened.
        editor.appFolder = new File(editor.getCacheDir(), "missing");
        shadowOf(editor).clickMenuItem(R.id.faceedit_done);

        assertEquals("Image could not be saved.", ShadowToast.getTextOfLatestToast());
        // A failed save adds no gallery entry and starts no share screen.
        assertTrue(shadowOf(editor.getContentResolver()).getInsertStatements().isEmpty());
        assertEquals(null, shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void backAsksBeforeClosing() {
        editor.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to close this?", shadowOf(ask).getMessage().toString());
        // The negative button keeps the editor open; the positive one, below, closes it.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(editor.isFinishing());

        editor.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(editor.isFinishing());
    }
}
