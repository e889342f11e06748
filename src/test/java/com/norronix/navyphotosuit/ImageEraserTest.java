/*
 * Robolectric tests for ImageEraser and its EraserView, run on a fixed 320x470 mdpi screen so view
 * pixels match bitmap pixels until zoom. launch writes the synthetic picture to a temp PNG, opens
 * the activity and keeps the EraserView, the first child of rootLayout. touch builds MotionEvents
 * with any number of pointers and sends them straight to that view, and stroke joins them into a
 * down, move and up. Tests pick a mode by clicking its button, set sliders directly and compare
 * the view's bitmap against the original pixels. They cover auto erase, brush erase and repair,
 * undo and redo, zoom, back, a failed save and the round trip from NavyPhotoEditor.
 */
package com.norronix.navyphotosuit;

import static android.app.Activity.RESULT_OK;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.test.core.app.ApplicationProvider;

import com.norronix.navyphotosuit.Activity.ImageEraser;
import com.norronix.navyphotosuit.Activity.NavyPhotoEditor;
import com.norronix.navyphotosuit.Utils.EraserView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** On a 320x470 px screen the 320x200 picture is shown 1:1 until zoomed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h470dp-mdpi")
public class ImageEraserTest extends TestSupport {
    /**
     * GROUND's blue channel is 0xCC, 204; FIGURE is a red distinct from it.
     */
    static final int GROUND = 0xFF3366CC, FIGURE = 0xFFCC3322;
    ImageEraser eraser;
    EraserView view;

    /** A red figure standing on a plain blue ground, with a ground-coloured patch inside it. */
    static Bitmap picture() {
        Bitmap b = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(GROUND);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        p.setColor(FIGURE);
        // The figure covers x 110 to 209, y 30 to 199, touching the bottom edge, and fully
        // encloses the 20x20 ground-coloured patch drawn next.
        c.drawRect(110, 30, 210, 200, p);
        p.setColor(GROUND);
        c.drawRect(150, 140, 170, 160, p);
        return b;
    }

    static File png(Bitmap b) throws Exception {
        File f = File.createTempFile("man", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    static int[] pixels(Bitmap b) {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return px;
    }

    /** Opens the eraser as the editor's erase_boy does. */
    void launch(Bitmap b) throws Exception {
        launch(new Intent(ApplicationProvider.getApplicationContext(), ImageEraser.class)
                .putExtra("erase_image_Uri", png(b).getPath()).putExtra("eraser_cat_no", 1));
    }

    void launch(Intent intent) {
        eraser = Robolectric.buildActivity(ImageEraser.class, intent).setup().get();
        // The EraserView is the first child of rootLayout.
        view = (EraserView) ((ViewGroup) eraser.findViewById(R.id.rootLayout)).getChildAt(0);
    }

    void click(int id) {
        eraser.findViewById(id).performClick();
    }

    /** Pointers as x, y pairs in view pixels. */
    void touch(int action, float... xy) {
        // Values are read in pairs; a trailing odd value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Pointer count n with ids 0 to n - 1; times are 0 and both precisions 1.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    void stroke(float x0, float y0, float x1, float y1) {
        touch(ACTION_DOWN, x0, y0);
        touch(ACTION_MOVE, x1, y1);
        touch(ACTION_UP, x1, y1);
    }

    static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void autoEraseTapOnTheGroundClearsTheGroundAndKeepsTheFigure() throws Exception {
        launch(picture());
        click(R.id.ll_autoeraser);
        // A tap at the same point, on open ground.
        stroke(20, 180, 20, 180);
        Bitmap out = view.getBitmap();
        assertEquals(0, Color.alpha(out.getPixel(5, 5)));
        assertEquals(FIGURE, out.getPixel(115, 35));
        // Ground colour the ground does not reach stays.
        assertEquals(GROUND, out.getPixel(160, 150));
    }

    @Test
    public void autoEraseThresholdFromTheSliderIsThePercentOfTheLargestChannelDifference() throws Exception {
        Bitmap pic = picture();
        Canvas c = new Canvas(pic);
        Paint p = new Paint();
        p.setColor(GROUND + 25); // blue 204 + 25: within 10 % of 255
        c.drawRect(20, 20, 40, 40, p);
        p.setColor(GROUND + 26); // blue 204 + 26: beyond it
        c.drawRect(60, 20, 80, 40, p);
        launch(pic);
        click(R.id.ll_autoeraser);
        // Progress 10 means 10 %: 10 % of 255 is 25.5, so a blue difference of 25 lies within and
        // 26 beyond.
        eraser.thresholdSeekBar.setProgress(10);
        // The tap is far from both squares; only the +25 square joins the erased ground.
        stroke(280, 180, 280, 180);
        Bitmap out = view.getBitmap();
        assertEquals(0, Color.alpha(out.getPixel(30, 30)));
        assertEquals(GROUND + 26, out.getPixel(70, 30));
    }

    @Test
    public void eraseStrokeClearsABandAsWideAsTheBrushOffsetAboveTheFinger() throws Exception {
        launch(picture());
        click(R.id.ll_eraser);
        eraser.brushSeekBar.setProgress(12); // 20 px
        eraser.smoothnessSeekBar.setProgress(0); // 2 px soft edge
        eraser.offsetSeekBar.setProgress(40);
        stroke(20, 140, 300, 140); // the brush runs along y = 100
        Bitmap out = view.getBitmap();
        for (int x : new int[] {60, 130}) {
            // The count is taken on ground (x 60) and on the figure (x 130) to show the band is
            // the same over both.
            int touched = 0;
            for (int y = 0; y < 200; y++) {
                touched += Color.alpha(out.getPixel(x, y)) < 255 ? 1 : 0;
            }
            assertEquals(20, touched); // rows 90..109
            // Rows 92 and 107 are fully clear, while row 90 is counted but only partly clear, the
            // soft edge.
            assertEquals(0, Color.alpha(out.getPixel(x, 92)) + Color.alpha(out.getPixel(x, 107)));
            assertTrue(Color.alpha(out.getPixel(x, 90)) > 0); // soft edge
        }
    }

    @Test
    public void repairBringsTheErasedPixelsBackAndUndoRedoStepOverIt() throws Exception {
        Bitmap pic = picture();
        launch(pic);
        click(R.id.ll_eraser);
        stroke(20, 100, 300, 100);
        int[] erased = pixels(view.getBitmap());
        // >>> 24 takes the alpha unsigned; index 100 * 320 + 130 is pixel (130, 100) in the
        // row-major array.
        assertEquals(0, erased[100 * 320 + 130] >>> 24);
        click(R.id.ll_repair);
        eraser.brushSeekBar.setProgress(50); // wider than the erased band with its soft edge
        stroke(20, 100, 300, 100);
        // Repair restores the exact original values, not only the alpha.
        assertArrayEquals(pixels(pic), pixels(view.getBitmap()));
        click(R.id.ll_undo);
        assertArrayEquals(erased, pixels(view.getBitmap()));
        click(R.id.ll_redo);
        assertArrayEquals(pixels(pic), pixels(view.getBitmap()));
    }

    @Test
    public void undoAndRedoOnEmptyStacksChangeNothingAndANewEditDropsTheRedo() throws Exception {
        Bitmap pic = picture();
        launch(pic);
        click(R.id.ll_undo);
        click(R.id.ll_redo);
        // Undo and redo with empty stacks leave the picture untouched.
        assertArrayEquals(pixels(pic), pixels(view.getBitmap()));
        click(R.id.ll_autoeraser);
        stroke(20, 180, 20, 180);
        int[] erased = pixels(view.getBitmap());
        // Redo right after an edit has nothing to redo.
        click(R.id.ll_redo);
        assertArrayEquals(erased, pixels(view.getBitmap()));
        click(R.id.ll_undo);
        // The second undo finds the stack empty and changes nothing.
        click(R.id.ll_undo);
        assertArrayEquals(pixels(pic), pixels(view.getBitmap()));
        click(R.id.ll_redo);
        click(R.id.ll_redo);
        assertArrayEquals(erased, pixels(view.getBitmap()));
        click(R.id.ll_undo);
        stroke(150, 50, 150, 50); // erases the figure instead
        click(R.id.ll_redo);
        // The new edit dropped the redo, so the ground at (5, 5) stays.
        assertEquals(GROUND, view.getBitmap().getPixel(5, 5));
    }

    @Test
    public void zoomPinchesAndPansAndLaterTouchesMapThroughIt() throws Exception {
        Bitmap pic = picture();
        launch(pic);
        eraser.brushSeekBar.setProgress(0); // 8 px
        click(R.id.ll_eraser);
        // In zoom mode touches move and scale the view instead of painting.
        click(R.id.ll_zoom);
        touch(ACTION_DOWN, 100, 50);
        // The second pointer's index 1 is encoded in the action bits.
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 50, 140, 50);
        touch(ACTION_MOVE, 80, 50, 160, 50); // fingers twice as far apart: zoom 2 about (120, 50)
        touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 80, 50, 160, 50);
        touch(ACTION_UP, 80, 50);
        stroke(100, 100, 120, 110); // pans by (20, 10)
        // Nothing was erased while zooming and panning.
        assertArrayEquals(pixels(pic), pixels(view.getBitmap()));
        // Clicking the eraser again leaves zoom mode, so the next stroke paints.
        click(R.id.ll_eraser);
        // With zoom 2 about (120, 50) and a pan of (20, 10), view x = 2 * 100 - 120 + 20 = 100 and
        // view y = 2 * 50 - 40 = 60.
        stroke(100, 60, 100, 60); // view (100, 60) is bitmap (100, 50) now
        Bitmap out = view.getBitmap();
        assertEquals(0, Color.alpha(out.getPixel(100, 50)));
        assertEquals(GROUND, out.getPixel(100, 60));
    }

    @Test
    public void backAsksFirst() throws Exception {
        launch(picture());
        // The on-screen back button asks before finishing.
        assertBackAsksThenYesFinishes(eraser, () -> click(R.id.llback));
    }

    @Test
    public void doneThatCannotSaveKeepsTheEraserOpen() throws Exception {
        launch(picture());
        // With the folder blocked, Done cannot write and the eraser stays open.
        block("Navy Photo Suit/Temp");
        click(R.id.done_eraser);
        idle(500);
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
        assertFalse(eraser.isFinishing());
    }

    @Test
    public void editorOpensTheEraserOnItsManImageAndShowsWhatDoneSaves() throws Exception {
        // The position extra is the suit image's URL.
        Intent start = new Intent(ApplicationProvider.getApplicationContext(), NavyPhotoEditor.class)
                .putExtra("position", server.baseUrl().replace("android_stuff/photo_suit/", "files/suits/Navy/navy_1.png"));
        NavyPhotoEditor editor = Robolectric.buildActivity(NavyPhotoEditor.class, start).setup().get();
        editor.findViewById(R.id.erase_boy).performClick();
        // Erasing before a man image is chosen only shows a toast.
        assertEquals("Please select man image", ShadowToast.getTextOfLatestToast());

        // The man image comes from the gallery (20), the crop panel and CropView (21).
        File man = png(picture());
        editor.findViewById(R.id.boy_imageview).performClick();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), RESULT_OK, new Intent().setData(Uri.fromFile(man)));
        editor.findViewById(R.id.done_crop).performClick();
        idle(300);
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), RESULT_OK, new Intent().putExtra("out_put", man.getPath()));
        editor.findViewById(R.id.erase_boy).performClick();
        idle(300);
        ShadowActivity.IntentForResult open = shadowOf(editor).getNextStartedActivityForResult();
        // The eraser is started for a result with request code 23.
        assertEquals(23, open.requestCode);

        launch(open.intent);
        click(R.id.ll_autoeraser);
        stroke(20, 180, 20, 180);
        click(R.id.done_eraser);
        idle(500);
        assertTrue(eraser.isFinishing());
        assertEquals(RESULT_OK, shadowOf(eraser).getResultCode());
        Intent result = shadowOf(eraser).getResultIntent();
        File saved = new File(result.getStringExtra("out_put_eraser"));
        assertEquals("temp_101.png", saved.getName());
        // The written PNG holds exactly the view's pixels.
        assertArrayEquals(pixels(view.getBitmap()), pixels(BitmapFactory.decodeFile(saved.getPath())));

        // The eraser's result fed back to the editor, as the system would deliver it.
        shadowOf(editor).receiveResult(open.intent, RESULT_OK, result);
        Bitmap shown = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.men)).getDrawable()).getBitmap();
        assertEquals(160, shown.getWidth()); // half the screen
        assertEquals(0, Color.alpha(shown.getPixel(5, 5)));
        // The view is shown at half size, so shown (80, 50) is bitmap (160, 100), inside the
        // figure and above the patch.
        assertEquals(FIGURE, shown.getPixel(80, 50));
    }
}
