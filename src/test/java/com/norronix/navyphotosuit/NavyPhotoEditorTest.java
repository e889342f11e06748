/*
 * Runs NavyPhotoEditor against its own small content rather than stubs/content. ownContent writes
 * 60x60 PNGs into a temp tree and restarts the content server on it, so each check can name the
 * colour of a known frame, background or man picture. open reaches the editor as the app does,
 * through FrameActivity's first grid item. The other helpers step through the gallery pick, the
 * crop and the CropView result, or the backgrounds tab, by answering started intents and running
 * the main looper with waitFor. The frames and backgrounds lists are expected to show only the
 * Navy and Suit categories, two items each.
 */
package com.norronix.navyphotosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norronix.navyphotosuit.Activity.EffectsAndStickers;
import com.norronix.navyphotosuit.Activity.FrameActivity;
import com.norronix.navyphotosuit.Activity.NavyPhotoEditor;
import com.norronix.navyphotosuit.Utils.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.IntBinaryOperator;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavyPhotoEditorTest extends TestSupport {
    /**
     * root is the temp content tree; man is the picked picture, magenta in columns 0..29 and cyan
     * in columns 30..59.
     */
    private File root, man;

    /** Two "Navy" frames (red or green border, clear inside), two "Suit" backgrounds, and a category of each kind to leave out. */
    @Before
    public void ownContent() throws Exception {
        root = Files.createTempDirectory("editor").toFile();
        png("suits/Navy/a.png", frame(Color.RED));
        png("suits/Navy/b.png", frame(Color.GREEN));
        png("backgrounds/Suit/a.png", (x, y) -> Color.BLUE);
        png("backgrounds/Suit/b.png", (x, y) -> Color.YELLOW);
        // The Grey and Other categories are written so that the counts of 2 and the single tab
        // check they are left out.
        png("suits/Grey/c.png", frame(Color.BLACK));
        png("backgrounds/Other/c.png", (x, y) -> Color.BLACK);
        man = png("man.png", (x, y) -> x < 30 ? Color.MAGENTA : Color.CYAN);
        // JUnit runs TestSupport's @Before first, so a server on stubs/content is already running.
        // It is stopped here and replaced by one on root, and both base URLs are pointed at the
        // new server.
        server.stop();
        server = new ContentServer(root);
        MyApplication.suitsBaseUrl = server.baseUrl();
        MyApplication.apiBaseUrl = server.baseUrl();
        // FrameActivity.suits is static and outlives a test, so it is reset to an empty list and
        // no list from an earlier test carries over.
        FrameActivity.suits = new ArrayList<>();
    }

    private static IntBinaryOperator frame(int border) {
        // The border colour fills the 10 px rim (x or y under 10, or 50 and over), and the 40x40
        // middle is transparent.
        return (x, y) -> x < 10 || x >= 50 || y < 10 || y >= 50 ? border : Color.TRANSPARENT;
    }

    private File png(String path, IntBinaryOperator color) throws Exception {
        int[] px = new int[3600];
        for (int i = 0; i < px.length; i++) {
            // 3600 = 60 * 60 pixels in row order: index i is column i % 60, row i / 60, so i = 65
            // is (5, 1).
            px[i] = color.applyAsInt(i % 60, i / 60);
        }
        Bitmap b = Bitmap.createBitmap(px, 60, 60, Bitmap.Config.ARGB_8888);
        File f = new File(root, path);
        // mkdirs creates the category folders on first use.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    private static int px(ImageView view, float fx, float fy) {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // fx and fy are fractions of the bitmap's size, so a check holds at whatever size the
        // drawable was decoded. For example, (0.05, 0.5) on a 60x60 frame reads (3, 30), inside
        // the 10 px border.
        return b.getPixel((int) (b.getWidth() * fx), (int) (b.getHeight() * fy));
    }

    /** As the app does it: FrameActivity's first frame opens the editor. */
    private NavyPhotoEditor open() throws Exception {
        FrameActivity frames = Robolectric.buildActivity(FrameActivity.class).setup().get();
        RecyclerView grid = frames.findViewById(R.id.recyclerview);
        // The grid fills from the network and Glide through posts to the main looper, so waitFor
        // runs it until item 0 has a view holder.
        waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img).performClick();
        // The editor is built from the intent that FrameActivity started, so it gets the extras
        // the app would pass.
        return Robolectric.buildActivity(NavyPhotoEditor.class, shadowOf(frames).getNextStartedActivity()).setup().get();
    }

    /** Gallery pick (request 20): the crop panel opens. */
    private void pick(NavyPhotoEditor editor) {
        editor.findViewById(R.id.boy_imageview).performClick();
        Intent gallery = shadowOf(editor).getNextStartedActivity();
        // receiveResult takes the gallery intent just started, so the result reaches the editor
        // under that request.
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(man)));
    }

    /** Pick, crop, then CropView (request 21) hands back "out_put". */
    private ImageView giveMan(NavyPhotoEditor editor) throws Exception {
        pick(editor);
        editor.findViewById(R.id.done_crop).performClick();
        // The code waits for the delayed CropView start and then skips CropView. The result
        // carries man.png's own path as out_put, so the men view shows the uncut magenta and cyan
        // picture.
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("out_put", man.getPath()));
        return editor.findViewById(R.id.men);
    }

    /** The backgrounds tab lists both; tap one. */
    private void tapBackground(NavyPhotoEditor editor, int index) throws Exception {
        editor.findViewById(R.id.ll_bg).performClick();
        ViewPager pager = editor.findViewById(R.id.viewpager);
        // The wait covers the pager's first page and its item 1 holder, so both thumbnails exist
        // before they are counted and tapped.
        waitFor(() -> pager.getChildCount() > 0
                && ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(1) != null);
        // There is one tab, since only the Suit category should be listed.
        assertEquals(1, ((TabLayout) editor.findViewById(R.id.tablayout)).getTabCount());
        RecyclerView thumbs = (RecyclerView) pager.getChildAt(0);
        assertEquals(2, thumbs.getAdapter().getItemCount());
        thumbs.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.img).performClick();
        // bgImageView is a static field of NavyPhotoEditor, and the wait ends once its drawable
        // has been set.
        waitFor(() -> NavyPhotoEditor.bgImageView.getDrawable() != null);
    }

    /** xy: x, y of each finger. */
    private static void touch(View view, int action, float... xy) {
        // Each finger takes two floats, so n = xy.length / 2, and finger i gets pointer id i.
        int n = xy.length / 2;
        PointerProperties[] ids = new PointerProperties[n];
        PointerCoords[] at = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new PointerProperties();
            ids[i].id = i;
            at[i] = new PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        // Both event times are 0 and the coordinates come straight from xy. The caller's action
        // carries the pointer index bits for POINTER_DOWN and POINTER_UP.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void frameFromPositionShowsAndTheLoaderHides() throws Exception {
        NavyPhotoEditor editor = open();
        ImageView frame = editor.findViewById(R.id.frame);
        waitFor(() -> frame.getDrawable() != null);
        // 0.05 across lands in the left border, so red shows that the first frame is the one from
        // a.png.
        assertEquals(Color.RED, px(frame, 0.05f, 0.5f));
        // lotti is GONE once the frame has loaded.
        assertEquals(View.GONE, editor.findViewById(R.id.lotti).getVisibility());
    }

    @Test
    public void framesPanelListsNavyAndATapSwapsTheFrame() throws Exception {
        NavyPhotoEditor editor = open();
        View panel = editor.findViewById(R.id.rlframe), button = editor.findViewById(R.id.ll_frames);
        button.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        RecyclerView list = editor.findViewById(R.id.Rvframe);
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        assertEquals(2, list.getAdapter().getItemCount());
        // Item 1 is the green frame. The tap hides the panel, and the wait lasts until the frame's
        // border reads green.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        ImageView frame = editor.findViewById(R.id.frame);
        waitFor(() -> frame.getDrawable() != null && px(frame, 0.05f, 0.5f) == Color.GREEN);

        button.performClick();
        // The first click shows the panel and the second hides it, so the button toggles it.
        button.performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void backgroundsTabListsSuitAndATapSetsTheBackground() throws Exception {
        NavyPhotoEditor editor = open();
        tapBackground(editor, 1);
        // Item 1 is the yellow background, so its centre reads yellow, and the backgrounds panel
        // closes.
        assertEquals(Color.YELLOW, px(NavyPhotoEditor.bgImageView, 0.5f, 0.5f));
        assertEquals(View.GONE, editor.findViewById(R.id.rlbackground).getVisibility());
        // After the pick, the background tab's text takes the end_color colour.
        assertEquals(editor.getResources().getColor(R.color.end_color),
                ((TextView) editor.findViewById(R.id.background_text)).getCurrentTextColor());
    }

    @Test
    public void flipToastsWithoutAManAndMirrorsOne() throws Exception {
        NavyPhotoEditor editor = open();
        // flip_boy is reached after opening the flip panel with ll_flip; with no man picture it
        // only toasts.
        editor.findViewById(R.id.ll_flip).performClick();
        editor.findViewById(R.id.flip_boy).performClick();
        assertEquals("Please select men image", ShadowToast.getTextOfLatestToast());

        ImageView men = giveMan(editor);
        // px reads the drawable's bitmap. At 0.1 across, column 6 of 60 is magenta, and after a
        // flip the same spot holds the mirrored column 53, which is cyan; a second flip restores
        // it.
        assertEquals(Color.MAGENTA, px(men, 0.1f, 0.5f));
        editor.findViewById(R.id.flip_boy).performClick();
        assertEquals(Color.CYAN, px(men, 0.1f, 0.5f));
        editor.findViewById(R.id.flip_boy).performClick();
        assertEquals(Color.MAGENTA, px(men, 0.1f, 0.5f));
    }

    @Test
    public void doneCapturesFrameAndBackgroundAndOpensEffects() throws Exception {
        NavyPhotoEditor editor = open();
        ImageView frame = editor.findViewById(R.id.frame);
        waitFor(() -> frame.getDrawable() != null);
        tapBackground(editor, 0);
        // A capture that can't be written opens nothing and registers nothing.
        block("Navy Photo Suit/Temp");
        editor.findViewById(R.id.done).performClick();
        // 600 ms of looper time let the blocked save run and toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).peekNextStartedActivity());
        // An empty insert list shows that no media row was added for the failed capture.
        assertTrue(shadowOf(editor.getContentResolver()).getInsertStatements().isEmpty());

        // Removing the plain file that block left in place of Temp lets the second done write
        // temp_100.png.
        new File(Environment.getExternalStorageDirectory(), "Navy Photo Suit/Temp").delete();
        editor.findViewById(R.id.done).performClick();
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent effects = shadowOf(editor).getNextStartedActivity();
        assertEquals(EffectsAndStickers.class.getName(), effects.getComponent().getClassName());
        File temp = new File(Environment.getExternalStorageDirectory(), "Navy Photo Suit/Temp/temp_100.png");
        assertEquals(temp.getPath(), effects.getStringExtra("image_Uri"));
        Bitmap shot = BitmapFactory.decodeFile(temp.getPath());
        // Column 5 lies in the frame's red border, and the centre, in the frame's clear middle,
        // shows the blue background from a.png, so the capture has the frame over the background.
        assertEquals(Color.RED, shot.getPixel(5, shot.getHeight() / 2));
        assertEquals(Color.BLUE, shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2));
    }

    @Test
    public void anErrorStatusForTheBackgroundsIsAFailure() throws Exception {
        // Only the backgrounds request goes to the HTTP 500 server; frames still come from the
        // content server through suitsBaseUrl.
        MyApplication.apiBaseUrl = failingServerUrl();
        NavyPhotoEditor editor = open();
        waitForLoggedHttp500();
        // After the logged failure, the pager has no adapter set.
        assertNull(((ViewPager) editor.findViewById(R.id.viewpager)).getAdapter());
    }

    @Test
    public void backClosesTheCropPanelElseAsks() throws Exception {
        NavyPhotoEditor editor = open();
        pick(editor);
        View crop = editor.findViewById(R.id.Crop_Activity);
        assertEquals(View.VISIBLE, crop.getVisibility());
        // With the crop panel open, llback only closes it and shows no dialog; once it is closed,
        // back asks as assertBackAsksThenYesFinishes expects.
        editor.findViewById(R.id.llback).performClick();
        assertEquals(View.GONE, crop.getVisibility());
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        assertBackAsksThenYesFinishes(editor, editor::onBackPressed);
    }

    @Test
    public void theManImageDragsWithOneFingerAndScalesWithTwo() throws Exception {
        ImageView men = giveMan(open());
        touch(men, MotionEvent.ACTION_DOWN, 10, 10);
        touch(men, MotionEvent.ACTION_MOVE, 40, 50);
        // Shifting 1 into the action's pointer index bits marks the second finger, index 1.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(men, MotionEvent.ACTION_POINTER_DOWN | second, 40, 50, 140, 50);
        touch(men, MotionEvent.ACTION_MOVE, 40, 50, 240, 50);
        touch(men, MotionEvent.ACTION_POINTER_UP | second, 40, 50, 240, 50);
        // The finger left down goes on from where it is, without a jump.
        touch(men, MotionEvent.ACTION_MOVE, 0, 0);
        touch(men, MotionEvent.ACTION_MOVE, 10, 10);
        touch(men, MotionEvent.ACTION_UP, 10, 10);
        // The first drag adds (30, 40). After the second finger lifts, the move to (0, 0) only
        // sets a new start, and the move to (10, 10) adds (10, 10), giving (40, 50). The fingers'
        // gap grows from 100 to 200 px, so the scale is 2.
        assertEquals(40f, men.getTranslationX(), 0.01f);
        assertEquals(50f, men.getTranslationY(), 0.01f);
        assertEquals(2f, men.getScaleX(), 0.01f);
    }
}
