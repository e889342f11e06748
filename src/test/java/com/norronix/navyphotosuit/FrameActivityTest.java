/*
 * Robolectric tests for FrameActivity, which fetches the suit catalogue and shows its Navy
 * category in a grid. The first test uses the shared test server and checks the grid and the
 * editor it opens. The second starts its own ContentServer holding only a Grey category, then
 * repeats the launch against a stopped server and an erroring one. FrameActivity.suits and
 * MyApplication.suitsBaseUrl are static and outlive an activity, so both are reset before each
 * launch.
 */
package com.norronix.navyphotosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.norronix.navyphotosuit.Activity.FrameActivity;
import com.norronix.navyphotosuit.Activity.NavyPhotoEditor;
import com.norronix.navyphotosuit.Utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class FrameActivityTest extends TestSupport {
    @Test
    public void showsNavyItemsInTwoColumnsAndOpensTheEditor() throws Exception {
        FrameActivity activity = Robolectric.buildActivity(FrameActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recyclerview);
        // The catalogue arrives over HTTP, so this waits for the adapter and a bound second cell.
        waitFor(() -> grid.getAdapter() != null && grid.findViewHolderForAdapterPosition(1) != null);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(2, ((StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(View.GONE, activity.findViewById(R.id.pg).getVisibility());

        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NavyPhotoEditor.class.getName(), intent.getComponent().getClassName());
        // The position extra carries the chosen image's URL, not an index; the expected value is
        // the server base URL with its path swapped.
        assertEquals(server.baseUrl().replace("android_stuff/photo_suit/", "files/suits/Navy/navy_2.png"),
                intent.getStringExtra("position"));
    }

    @Test
    public void noNavyCategoryLeavesTheGridEmptyAndAFailureHidesTheSpinnerAndSaysSo() throws Exception {
        File root = Files.createTempDirectory("catalogue").toFile();
        new File(root, "suits/Grey").mkdirs();
        // One real PNG gives the Grey category a single item.
        Files.copy(new File("stubs/content/suits/Navy/navy_1.png").toPath(), new File(root, "suits/Grey/grey.png").toPath());
        ContentServer other = new ContentServer(root);
        // Emptied first, else suits from an earlier launch would still be in the static list.
        FrameActivity.suits = new ArrayList<>();
        MyApplication.suitsBaseUrl = other.baseUrl();
        FrameActivity activity = Robolectric.buildActivity(FrameActivity.class).setup().get();
        // Wait until the one Grey suit has loaded, so the server can be stopped safely and its
        // address reused below as an unreachable one.
        waitFor(() -> FrameActivity.suits.size() == 1);
        String gone = other.baseUrl();
        other.stop();
        assertEquals(View.GONE, activity.findViewById(R.id.pg).getVisibility());
        // Without a Navy category the spinner still hides and the grid gets no adapter.
        assertNull(((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter());

        // With the server gone, or answering with an error status, the spinner hides and a toast says so.
        for (String url : new String[] {gone, failingServerUrl()}) {
            FrameActivity.suits = new ArrayList<>();
            MyApplication.suitsBaseUrl = url;
            // Cleared so the wait only sees the toast raised by this launch.
            ShadowToast.reset();
            FrameActivity offline = Robolectric.buildActivity(FrameActivity.class).setup().get();
            waitFor(() -> "Please check your internet connection".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.GONE, offline.findViewById(R.id.pg).getVisibility());
            assertNull(((RecyclerView) offline.findViewById(R.id.recyclerview)).getAdapter());
        }
    }
}
