/*
 * Follows the man picture from the gallery pick, through the editor's crop panel and CropView's
 * traced cut, back into the editor, with real bitmap code under Robolectric's native graphics
 * mode. Pictures are PNG temp files of a red figure on white, so each check can name the colour
 * expected at a pixel. The helpers run in order: editor builds NavyPhotoEditor against
 * TestSupport's content server, pick answers request 20, and doneCrop waits out the dialog delay
 * and returns the request 21 intent that CropView is built from. trace feeds a path as touch
 * events, which fills the static DrawView.points list the tests inspect.
 */
package com.norronix.navyphotosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norronix.navyphotosuit.Activity.CropView;
import com.norronix.navyphotosuit.Activity.NavyPhotoEditor;
import com.norronix.navyphotosuit.Utils.DrawView;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

/** The man photo: gallery pick, crop panel, done_crop, CropView's outline cut, back in the editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ManPhotoTest extends TestSupport {
    private static final int RED = Color.RED, WHITE = Color.WHITE;

    /** A w x h PNG file: a red figure (fx0..fx1 x fy0..fy1, exclusive ends) on a white ground. */
    private static Uri png(int w, int h, int fx0, int fy0, int fx1, int fy1) throws Exception {
        // ARGB_8888 with eraseColor gives an opaque white ground, and the figure loop has
        // exclusive ends. So png(160, 100, 20, 20, 70, 80) paints 50 columns by 60 rows, and
        // png(10, 40, 0, 0, 0, 0) paints none.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(WHITE);
        for (int x = fx0; x < fx1; x++) for (int y = fy0; y < fy1; y++) b.setPixel(x, y, RED);
        File f = Files.createTempFile("pick", ".png").toFile();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the decoded picture keeps exact RED and WHITE; the quality of
            // 100 is ignored for PNG.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    private NavyPhotoEditor editor() {
        // The position extra is the content server's base URL with android_stuff/photo_suit/
        // replaced by a frame file under files/suits/Navy, so the frame loads from the stub
        // content.
        Intent intent = new Intent().putExtra("position", server.baseUrl().replace("android_stuff/photo_suit/", "files/suits/Navy/navy_1.png"));
        return Robolectric.buildActivity(NavyPhotoEditor.class, intent).setup().get();
    }

    /** Clicks boy_imageview and answers the gallery pick with the picture. */
    private static void pick(NavyPhotoEditor editor, Uri picture) {
        editor.findViewById(R.id.boy_imageview).performClick();
        // getNextStartedActivityForResult removes the pick request, so the later call in doneCrop
        // sees only the CropView request.
        IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(20, pick.requestCode);
        // receiveResult delivers the picked Uri as if the gallery had answered request 20 with
        // RESULT_OK.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
    }

    /** The picture (160x100, figure 20..70 x 20..80) shows on the 320 px wide screen at twice its size. */
    private NavyPhotoEditor editorWithCropPanel() throws Exception {
        NavyPhotoEditor editor = editor();
        // At twice the size, figure columns 20..69 become 40..139 and rows 20..79 become 40..159
        // of the 320x200 image; the later checks use these numbers.
        pick(editor, png(160, 100, 20, 20, 70, 80));
        return editor;
    }

    /** done_crop, then the dialog's delay: the CropView request. */
    private static IntentForResult doneCrop(NavyPhotoEditor editor) {
        editor.findViewById(R.id.done_crop).performClick();
        // Advancing the paused main looper's clock by 400 ms lets the delayed step after done_crop
        // run before the started request is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return shadowOf(editor).getNextStartedActivityForResult();
    }

    private static void trace(View view, int[][] points) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            // The first point is sent as ACTION_DOWN, the last as ACTION_UP and the rest as
            // ACTION_MOVE, each 1 ms after the one before. A two-point trace, as in the reset
            // check, is a down and an up with no move.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i, action, points[i][0], points[i][1], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    private static View drawView(CropView crop) {
        // The DrawView is the first child of the crop_it container; the tests compare this child
        // by identity to see whether it was replaced.
        return ((ViewGroup) crop.findViewById(R.id.crop_it)).getChildAt(0);
    }

    @Test
    public void pickOpensTheCropPanelAndAnUnusableImageOnlyToasts() throws Exception {
        NavyPhotoEditor editor = editorWithCropPanel();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.Crop_Activity).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.Header_Layout).getVisibility());
        // Before any crop change the cropped image is the whole shown picture, so its size,
        // 320x200, is the 160x100 picture at twice its size.
        Bitmap shown = ((CropImageView) editor.findViewById(R.id.CropImageView)).getCroppedImage();
        assertEquals(320, shown.getWidth());
        assertEquals(200, shown.getHeight());

        // 10 px a side, and a file that is no image: the toast, and no crop panel.
        for (Uri bad : new Uri[] {png(10, 40, 0, 0, 0, 0), Uri.fromFile(Files.createTempFile("text", ".png").toFile())}) {
            NavyPhotoEditor other = editor();
            // ShadowToast.reset clears earlier toasts, so the text read after the pick belongs to
            // this pick.
            ShadowToast.reset();
            pick(other, bad);
            assertEquals("Incompatible image,Please select another image", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, other.findViewById(R.id.Crop_Activity).getVisibility());
        }
    }

    @Test
    public void squareAndRotateChangeTheCroppedImage() throws Exception {
        NavyPhotoEditor editor = editorWithCropPanel();
        CropImageView crop = editor.findViewById(R.id.CropImageView);

        // square sets a 1:1 crop of the full 200 px height; centred in 320 columns, it starts at
        // (320 - 200) / 2 = 60.
        editor.findViewById(R.id.square).performClick();
        Bitmap square = crop.getCroppedImage();
        assertEquals(200, square.getWidth());
        assertEquals(200, square.getHeight());
        // The centred square starts at column 60: the figure (40..139) reaches its column 10.
        assertEquals(RED, square.getPixel(10, 100));
        // Column 100 of the square is image column 160, right of the figure's last column 139, so
        // it is white.
        assertEquals(WHITE, square.getPixel(100, 100));

        // A quarter turn clockwise: the figure now spans columns 40..159, rows 40..139 of the 200x320
        // image, and the square starts at row 60.
        editor.findViewById(R.id.rotate).performClick();
        Bitmap turned = crop.getCroppedImage();
        assertEquals(200, turned.getWidth());
        assertEquals(200, turned.getHeight());
        // Pixel (10, 100) is image column 10, left of the turned figure, so it is white. Pixel
        // (100, 10) is image row 70, column 100, which lies inside the figure's 40..159 x 40..139,
        // so it is red.
        assertEquals(WHITE, turned.getPixel(10, 100));
        assertEquals(RED, turned.getPixel(100, 10));
    }

    @Test
    public void doneCropSavesTheCropAndOpensCropView() throws Exception {
        NavyPhotoEditor editor = editorWithCropPanel();
        editor.findViewById(R.id.square).performClick();
        IntentForResult started = doneCrop(editor);
        // The request carries Cat_no 1 and the crop file's path as crop_image. The file is
        // temp_101.png, the same name that CropView later returns as out_put.
        assertEquals(21, started.requestCode);
        assertEquals(CropView.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.intent.getIntExtra("Cat_no", 0));
        File saved = new File(started.intent.getStringExtra("crop_image"));
        assertEquals("temp_101.png", saved.getName());
        // The square crop, scaled to the screen's width.
        Bitmap image = BitmapFactory.decodeFile(saved.getPath());
        // The 200x200 square is scaled by 320 / 200 = 1.6 to the screen's 320 px width, giving
        // 320x320.
        assertEquals(320, image.getWidth());
        assertEquals(320, image.getHeight());
        assertEquals(View.GONE, editor.findViewById(R.id.Crop_Activity).getVisibility());
    }

    @Test
    public void tooFewPointsToastAndResetAndCloseAndBackWork() throws Exception {
        IntentForResult started = doneCrop(editorWithCropPanel());
        CropView crop = Robolectric.buildActivity(CropView.class, started.intent).setup().get();
        // first holds the DrawView in place before done. Below, an empty trace keeps it, and a
        // rejected trace replaces it.
        View first = drawView(crop);

        crop.findViewById(R.id.done).performClick();
        assertEquals("Please crop it", ShadowToast.getTextOfLatestToast());
        assertSame(first, drawView(crop));

        // Four points give four entries in DrawView.points, one per event. On done, CropView
        // rejects them with a toast, clears the list and puts a new DrawView in crop_it, leaving
        // exactly one child.
        trace(first, new int[][] {{50, 50}, {150, 50}, {150, 150}, {50, 150}});
        assertEquals(4, DrawView.points.size());
        crop.findViewById(R.id.done).performClick();
        assertEquals("Please crop it properly", ShadowToast.getTextOfLatestToast());
        assertTrue(DrawView.points.isEmpty());
        assertNotSame(first, drawView(crop));
        assertEquals(1, ((ViewGroup) crop.findViewById(R.id.crop_it)).getChildCount());

        View second = drawView(crop);
        trace(second, new int[][] {{10, 10}, {20, 20}});
        // reset clears the points traced so far and swaps in a new DrawView, as the rejected trace
        // did above.
        crop.findViewById(R.id.reset).performClick();
        assertTrue(DrawView.points.isEmpty());
        assertNotSame(second, drawView(crop));

        // Clicking CloseView makes closeView INVISIBLE rather than GONE.
        crop.findViewById(R.id.CloseView).performClick();
        assertEquals(View.INVISIBLE, crop.findViewById(R.id.closeView).getVisibility());

        // Back asks; No stays, Yes leaves without a result.
        assertBackAsksThenYesFinishes(crop, crop::onBackPressed);
        // After Yes the result code stays RESULT_CANCELED, the default when an activity finishes
        // without setResult.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
    }

    @Test
    public void tracedOutlineComesBackCutAndTrimmedAndTheEditorShowsIt() throws Exception {
        NavyPhotoEditor editor = editorWithCropPanel();
        IntentForResult started = doneCrop(editor);
        CropView crop = Robolectric.buildActivity(CropView.class, started.intent).setup().get();
        // The 320x200 image holds the figure at 40..139 x 40..159: trace an ellipse around it,
        // centre (90, 100), radii 60 x 70, in 24 points.
        int[][] outline = new int[24][];
        for (int i = 0; i < 24; i++) {
            // Angle a steps by 15 degrees: i = 0 gives (150, 100) and i = 6 gives (90, 170). The
            // ellipse spans x 30..150 and y 30..170, which are bounds of 120 x 140.
            double a = 2 * Math.PI * i / 24;
            outline[i] = new int[] {(int) Math.round(90 + 60 * Math.cos(a)), (int) Math.round(100 + 70 * Math.sin(a))};
        }
        trace(drawView(crop), outline);
        crop.findViewById(R.id.done).performClick();
        // done finishes CropView later, not within the click, so waitFor runs the main looper
        // until it is finishing.
        waitFor(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        String path = shadowOf(crop).getResultIntent().getStringExtra("out_put");
        assertEquals("temp_101.png", new File(path).getName());

        Bitmap out = BitmapFactory.decodeFile(path);
        // About the outline's bounds (120 x 140), with the mask's blurred rim (a few px a side).
        assertTrue(out.getWidth() + "x" + out.getHeight(), Math.abs(out.getWidth() - 120) <= 14 && Math.abs(out.getHeight() - 140) <= 14);
        int w = out.getWidth(), h = out.getHeight();
        // The corners lie outside the ellipse; its middle holds the figure, its rim the white ground.
        for (int[] p : new int[][] {{0, 0}, {w - 1, 0}, {0, h - 1}, {w - 1, h - 1}, {12, 12}, {w - 13, h - 13}}) {
            assertEquals(p[0] + "," + p[1], 0, Color.alpha(out.getPixel(p[0], p[1])));
        }
        assertEquals(RED, out.getPixel(w / 2, h / 2));
        // ORing 0x000f0f0f sets the low four bits of each colour channel. Any opaque pixel with
        // channels 240..255 then equals WHITE, which allows for the blurred rim, while red fails
        // on its green and blue.
        assertEquals(WHITE, out.getPixel(12, h / 2) | 0x000f0f0f);

        // CropView's result intent is handed to the editor under request 21, as if CropView had
        // returned it.
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        ImageView men = editor.findViewById(R.id.men);
        Bitmap shown = ((BitmapDrawable) men.getDrawable()).getBitmap();
        assertEquals(RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
        // The shown bitmap may be scaled, but it keeps the cut's aspect ratio within 0.05.
        assertEquals((float) w / h, (float) shown.getWidth() / shown.getHeight(), 0.05f);
        // Down at (10, 10), then a move and up at (30, 40), is a 30 px downward drag, so
        // translationY becomes 30.
        trace(men, new int[][] {{10, 10}, {30, 40}, {30, 40}});
        assertEquals(30f, men.getTranslationY(), 0.5f);
    }

    @Test
    public void aCutThatCannotBeSavedKeepsCropViewOpen() throws Exception {
        CropView crop = Robolectric.buildActivity(CropView.class, doneCrop(editorWithCropPanel()).intent).setup().get();
        int[][] outline = new int[12][];
        for (int i = 0; i < 12; i++) {
            // Twelve points zigzag between rows 40 and 150 across columns 40..150. The trace is
            // accepted, so done goes on to save.
            outline[i] = new int[] {40 + 10 * i, i % 2 == 0 ? 40 : 150};
        }
        trace(drawView(crop), outline);
        // block puts a plain file where the Temp folder goes, so the save fails; CropView toasts
        // and does not finish.
        block("Navy Photo Suit/Temp");
        crop.findViewById(R.id.done).performClick();
        // Two seconds of looper time let the failed save report back before the toast is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
        assertFalse(crop.isFinishing());
    }

    @Test
    public void trimTransparentKeepsContentThatTouchesTheEdges() {
        Bitmap b = Bitmap.createBitmap(10, 8, Bitmap.Config.ARGB_8888);
        // Inside: columns 2..5, rows 3..6.
        b.eraseColor(Color.TRANSPARENT);
        for (int x = 2; x <= 5; x++) for (int y = 3; y <= 6; y++) b.setPixel(x, y, RED);
        // trimTransparent keeps the bounding box of pixels with non-zero alpha: red at columns
        // 2..5 and rows 3..6 gives 4x4.
        Bitmap t = CropView.trimTransparent(b);
        assertEquals(4, t.getWidth());
        assertEquals(4, t.getHeight());

        // Touching column 0 and row 0, and the last column and row: nothing is trimmed.
        b.setPixel(0, 1, RED);
        b.setPixel(1, 0, RED);
        b.setPixel(9, 7, RED);
        t = CropView.trimTransparent(b);
        assertEquals(10, t.getWidth());
        assertEquals(8, t.getHeight());
        assertEquals(RED, t.getPixel(0, 1));
        assertEquals(RED, t.getPixel(9, 7));

        // A lone pixel in column 0, row 0: a 1x1 result.
        b.eraseColor(Color.TRANSPARENT);
        // 0x01000000 is black with alpha 1, the smallest non-zero alpha, so the pixel counts as
        // content on alpha alone and the result is 1x1.
        b.setPixel(0, 0, 0x01000000);
        assertEquals(1, CropView.trimTransparent(b).getWidth());
    }
}
