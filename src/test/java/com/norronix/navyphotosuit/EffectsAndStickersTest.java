/*
 * Robolectric tests drive the EffectsAndStickers screen and check what it draws. launch writes a
 * synthetic grey picture to a temp PNG, opens the activity with that path and idles the main
 * looper. Each test then clicks toolbar views and reads pixels, either from an ImageView's bitmap
 * or from captureScreen. Several steps go through static state: EffectsAndStickers.stickersLayout
 * and stickerView, AdSettings.getInstance().textBitmap and MyApplication.apiBaseUrl. The helpers
 * build on each other, withSticker on launch and saveYes and unlocked on withSticker's layout, so
 * their order and coordinates must stay in step. The tests cover filters, hair stickers, text
 * stickers, saving and sharing, failures, ShareImage and the back button.
 */
package com.norronix.navyphotosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.norronix.navyphotosuit.Activity.ActivityTextEditor;
import com.norronix.navyphotosuit.Activity.EffectsAndStickers;
import com.norronix.navyphotosuit.Activity.ShareImage;
import com.norronix.navyphotosuit.Adss.AdSettings;
import com.norronix.navyphotosuit.Utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Native graphics makes Bitmap, Canvas and PNG coding really run, so the exact pixel values
 * asserted below mean something.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectsAndStickersTest extends TestSupport {
    /**
     * Background of the synthetic picture; the tests tell sticker ink, icons and text outline
     * apart from the picture by comparing against it.
     */
    static final int GREY = Color.rgb(100, 100, 100);

    /** A 40x40 grey 100 picture with a grey 200 block at its top-left, opened as the editor's Done does. */
    static EffectsAndStickers launch(String path) throws Exception {
        // A null path builds the default picture; any other path, even an empty file, is handed to
        // the activity unchanged.
        if (path == null) {
            Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            picture.eraseColor(GREY);
            // With stride 10 the 100-pixel array becomes a 10x10 light block at (0, 0), a quarter
            // of the width, so w / 8 stays inside it at any shown scale.
            picture.setPixels(fill(100, Color.rgb(200, 200, 200)), 0, 10, 0, 0, 10, 10);
            path = write(picture, File.createTempFile("picture", ".png")).getPath();
        }
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), EffectsAndStickers.class);
        // The extra named image_Uri carries a plain file path; setup runs the activity through
        // create, start and resume.
        EffectsAndStickers activity = Robolectric.buildActivity(EffectsAndStickers.class, intent.putExtra("image_Uri", path)).setup().get();
        // Lets work the activity posts with a delay of up to 250 ms run before the test reads its
        // views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        return activity;
    }

    static int[] fill(int n, int color) {
        int[] pixels = new int[n];
        java.util.Arrays.fill(pixels, color);
        return pixels;
    }

    /**
     * PNG is lossless, so the quality argument has no effect and the file decodes back to the same
     * pixels.
     */
    static File write(Bitmap bitmap, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static Bitmap shown(Activity activity, int id) {
        // Throws ClassCastException if the ImageView holds anything but a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    static Bitmap applied(EffectsAndStickers activity, int filter) {
        ViewGroup row = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.filter_effects)).getChildAt(0);
        // The filter strip's first child is the row of buttons; checking its count keeps the fixed
        // indexes used by the tests pointing at the intended filters.
        assertEquals(21, row.getChildCount());
        row.getChildAt(filter).performClick();
        return shown(activity, R.id.effects_imageview);
    }

    @Test
    public void filterButtonsChangeThePixelsAsNamed() throws Exception {
        EffectsAndStickers activity = launch(null);
        Bitmap original = shown(activity, R.id.effects_imageview);
        // For a 40 px picture shown 1:1: c = 20 on grey, block = 5 inside the light block, edge =
        // 39 in the far corner.
        int w = original.getWidth(), c = w / 2, block = w / 8, edge = w - 1;
        assertEquals(GREY, original.getPixel(c, c));

        activity.findViewById(R.id.ll_effect).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.filter_effects).getVisibility());
        // Each filter starts again from the original: their effects never stack.
        assertEquals(Color.rgb(123, 123, 123), applied(activity, 1).getPixel(c, c));
        assertEquals(Color.rgb(170, 100, 200), applied(activity, 2).getPixel(c, c));
        // The asserted values move both greys away from the middle: 100 falls to 94 while 200
        // rises to 214.
        Bitmap contrast = applied(activity, 4);
        assertEquals(Color.rgb(94, 94, 94), contrast.getPixel(c, c));
        assertEquals(Color.rgb(214, 214, 214), contrast.getPixel(block, block));
        Bitmap vignette = applied(activity, 15);
        // The centre keeps about its grey while the corner falls below red 30, and the middle of
        // the bottom edge lies between them.
        assertTrue(Color.red(vignette.getPixel(c, c)) >= 99);
        assertTrue(Color.red(vignette.getPixel(edge, edge)) < 30);
        assertTrue(Color.red(vignette.getPixel(c, edge)) < Color.red(vignette.getPixel(c, c)));
        Bitmap curve = applied(activity, 16);
        assertEquals(Color.rgb(159, 159, 159), curve.getPixel(c, c));
        assertEquals(221, Color.red(curve.getPixel(block, block)));
        // Index 0 hands back the very same Bitmap object, and its centre is still GREY, so the
        // earlier filters drew into other bitmaps.
        assertSame(original, applied(activity, 0));
        assertEquals(GREY, original.getPixel(c, c));
    }

    @Test
    public void hairStickersListAndATapAddsOneOverThePicture() throws Exception {
        EffectsAndStickers activity = launch(null);
        activity.findViewById(R.id.ll_sticker).performClick();
        // stickersLayout is static on the activity class, so it is read from the class rather than
        // from this instance.
        assertEquals(View.VISIBLE, EffectsAndStickers.stickersLayout.getVisibility());
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // The sticker list comes over HTTP and the grid fills later, so this waits until a page
        // exists and its second thumbnail is bound.
        waitFor(() -> pager.getChildCount() > 0
                && ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(1) != null);
        RecyclerView grid = (RecyclerView) pager.getChildAt(0);
        assertEquals(2, grid.getAdapter().getItemCount());

        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img).performClick();
        assertEquals(View.GONE, EffectsAndStickers.stickersLayout.getVisibility());
        // Reference ink: pixel (40, 25) of the first hair sticker file, expected to appear at the
        // screen centre once the sticker is placed.
        int hair = BitmapFactory.decodeFile("stubs/content/stickers/Hair/hair_1.png").getPixel(40, 25);
        Bitmap first = activity.captureScreen();
        int c = first.getWidth() / 2;
        // The sticker image loads asynchronously, so this polls the centre pixel until the sticker
        // shows there.
        waitFor(() -> activity.captureScreen().getPixel(c, c) == hair);
        // c + c - 1 is the last column and row when the width is even, e.g. 39 for 40, which the
        // sticker must leave grey.
        assertEquals(GREY, activity.captureScreen().getPixel(c + c - 1, c + c - 1));

        // A finger drags it 60 px right; then its delete icon (top-left corner) removes it.
        touch(c, c, MotionEvent.ACTION_DOWN);
        // The move is what drags the sticker; the UP at the same point only ends the gesture.
        touch(c + 60, c, MotionEvent.ACTION_MOVE);
        touch(c + 60, c, MotionEvent.ACTION_UP);
        assertEquals(GREY, activity.captureScreen().getPixel(c, c));
        assertEquals(hair, activity.captureScreen().getPixel(c + 60, c));
        // After the 60 px drag, (c + 20, c - 25) falls on the moved sticker's top-left corner,
        // where its delete icon sits.
        touch(c + 20, c - 25, MotionEvent.ACTION_DOWN);
        touch(c + 20, c - 25, MotionEvent.ACTION_UP);
        assertEquals(GREY, activity.captureScreen().getPixel(c + 60, c));
    }

    static void touch(float x, float y, int action) {
        // Down and event times are 0 and metaState is 0; coordinates are in stickerView's own
        // pixels, which match the screen capture here.
        EffectsAndStickers.stickerView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void typedTextComesBackAsASticker() throws Exception {
        EffectsAndStickers activity = launch(null);
        activity.findViewById(R.id.ll_text).performClick();
        // The text button starts ActivityTextEditor for a result with request code 111, which the
        // result delivery below is matched on.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(111, started.requestCode);
        assertEquals(ActivityTextEditor.class.getName(), started.intent.getComponent().getClassName());

        ActivityTextEditor empty = Robolectric.buildActivity(ActivityTextEditor.class, started.intent).setup().get();
        ((EditText) empty.findViewById(R.id.text_input)).setText("   ");
        empty.findViewById(R.id.done_text).performClick();
        assertEquals("Please enter text", ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());

        // A fresh editor from the same intent, since the first one is still open after the
        // refusal.
        ActivityTextEditor editor = Robolectric.buildActivity(ActivityTextEditor.class, started.intent).setup().get();
        ((EditText) editor.findViewById(R.id.text_input)).setText("Navy");
        editor.findViewById(R.id.done_text).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // The text's black outline is the only near-black ink over the grey picture.
        assertEquals(0, darkPixels(activity.captureScreen()));
        // The result carries no data intent; the sticker appears anyway, and withSticker shows its
        // image is read from AdSettings.getInstance().textBitmap.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(darkPixels(activity.captureScreen()) > 50);
    }

    static int darkPixels(Bitmap bitmap) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Red below 30 is far darker than GREY's 100, so only the outline or other dark
                // ink is counted.
                n += Color.red(bitmap.getPixel(x, y)) < 30 ? 1 : 0;
            }
        }
        return n;
    }

    /** A red 60x40 text sticker in the middle of the picture. */
    static EffectsAndStickers withSticker() throws Exception {
        EffectsAndStickers activity = launch(null);
        // Replaces the text image in the shared singleton, so the next text result adds this plain
        // red block instead of typed text.
        AdSettings.getInstance().textBitmap = Bitmap.createBitmap(fill(60 * 40, Color.RED), 60, 40, Bitmap.Config.ARGB_8888);
        activity.findViewById(R.id.ll_text).performClick();
        // getNextStartedActivity returns the editor's intent without running the editor, so the
        // result is faked directly.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        return activity;
    }

    /** Save, Yes, and the delay before the capture. */
    static void saveYes(EffectsAndStickers activity) {
        activity.findViewById(R.id.save).performClick();
        // Save opens a confirmation dialog; pressing yes must dismiss it at once.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.yes).performClick();
        assertFalse(dialog.isShowing());
        // The capture and write happen after a delay, so 600 ms of the main looper is run before
        // the test looks for their results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** The sticker's top-left corner (c - 30, c - 20) holds the delete icon while unlocked. */
    static boolean unlocked(EffectsAndStickers activity) {
        Bitmap shot = activity.captureScreen();
        // The red sticker is 60x40 and centred, so its corners lie 30 px and 20 px from c.
        int c = shot.getWidth() / 2;
        // (c - 36, c - 26) lies 6 px beyond the sticker's corner, outside the sticker, so it
        // differs from GREY only while the delete icon is drawn.
        return shot.getPixel(c - 36, c - 26) != GREY;
    }

    @Test
    public void saveWritesThePictureWithItsStickersAndOpensShare() throws Exception {
        // Robolectric's clock starts near 0, a phone's counts from 1970.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        EffectsAndStickers activity = withSticker();
        Bitmap editing = activity.captureScreen();
        int c = editing.getWidth() / 2;
        assertTrue(unlocked(activity));

        saveYes(activity);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareImage.class.getName(), share.getComponent().getClassName());
        // The share extra is a file URI string; its path gives the file that was written.
        File saved = new File(Uri.parse(share.getStringExtra("imageToShare-uri")).getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Navy Photo Suit"), saved.getParentFile());
        assertTrue(saved.getName().matches("couple_traditional_dress_\\d+\\.png"));
        // The first media store insert must record the same path in its _data column, under the
        // external images URI.
        assertEquals(saved.getPath(), shadowOf(activity.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString("_data"));
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());

        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(editing.getWidth(), png.getWidth());
        // The PNG holds the red sticker at the centre but grey where the delete icon was, so the
        // icon is left out of the capture.
        assertEquals(Color.RED, png.getPixel(c, c));
        assertEquals(GREY, png.getPixel(c - 36, c - 26));
        // c - 21 is one row above the sticker's top edge at c - 20, so the sticker is saved at its
        // own size.
        assertEquals(GREY, png.getPixel(c, c - 21));
        assertEquals(GREY, png.getPixel(png.getWidth() - 1, png.getHeight() - 1));

        // Back from sharing, the stickers can be edited again, and the next save overwrites no
        // earlier picture, this one nor any of a thousand others.
        assertTrue(unlocked(activity));
        // Files numbered 0 to 999 with the same name pattern; the next save must pick a name none
        // of them has and leave every one of them empty.
        File[] earlier = new File[1000];
        for (int n = 0; n < earlier.length; n++) {
            earlier[n] = new File(saved.getParentFile(), "couple_traditional_dress_" + n + ".png");
            earlier[n].createNewFile();
        }
        saveYes(activity);
        File next = new File(Uri.parse(shadowOf(activity).getNextStartedActivity().getStringExtra("imageToShare-uri")).getPath());
        assertNotEquals(saved, next);
        for (File file : earlier) {
            assertEquals(file.getName(), 0, file.length());
        }
    }

    @Test
    public void aDeclinedOrFailedSaveUnlocksTheStickersAndSharesNothing() throws Exception {
        EffectsAndStickers activity = withSticker();
        activity.findViewById(R.id.save).performClick();
        // Declining with no must also bring the delete icon back.
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(unlocked(activity));

        // With the folder blocked, yes must fail: a toast, no share screen, no media insert, and
        // the stickers editable again.
        block("Navy Photo Suit");
        saveYes(activity);
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
        assertTrue(unlocked(activity));
    }

    @Test
    public void anErrorStatusForTheStickersIsAFailure() throws Exception {
        // apiBaseUrl is read at launch, so setting it first sends the sticker request to a server
        // that answers with an error status.
        MyApplication.apiBaseUrl = failingServerUrl();
        EffectsAndStickers activity = launch(null);
        waitForLoggedHttp500();
        // After the error the pager never gets an adapter.
        assertNull(((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter());
    }

    @Test
    public void shareImageShowsThePictureAndSendsIt() throws Exception {
        Bitmap picture = Bitmap.createBitmap(fill(30 * 20, Color.BLUE), 30, 20, Bitmap.Config.ARGB_8888);
        File file = write(picture, new File(Environment.getExternalStorageDirectory(), "saved.png"));
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), ShareImage.class)
                .putExtra("imageToShare-uri", Uri.fromFile(file).toString());
        ShareImage activity = Robolectric.buildActivity(ShareImage.class, intent).setup().get();
        assertEquals(Color.BLUE, shown(activity, R.id.share_image).getPixel(15, 10));

        activity.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is a content URI; reading it through the resolver must give back the
        // blue picture.
        assertEquals("content", stream.getScheme());
        assertEquals(Color.BLUE, BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(stream)).getPixel(0, 0));
    }

    @Test
    public void backClosesTheStickerPanelElseAsks() throws Exception {
        EffectsAndStickers activity = launch(null);
        activity.findViewById(R.id.ll_sticker).performClick();
        // While the sticker panel is open, back only hides it and asks nothing.
        activity.findViewById(R.id.llback).performClick();
        assertEquals(View.GONE, EffectsAndStickers.stickersLayout.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        // With the panel closed, the system back now asks before finishing.
        assertBackAsksThenYesFinishes(activity, activity::onBackPressed);
    }

    @Test
    public void anUnreadablePictureClosesTheScreen() throws Exception {
        // An empty file decodes to no bitmap, and the screen then finishes at once.
        assertTrue(launch(File.createTempFile("empty", ".png").getPath()).isFinishing());
    }
}
