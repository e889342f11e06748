/*
 * Drives the launcher and exit screens under Robolectric. It checks which activity each button
 * starts, or whether the screen finishes, by reading the shadow activity's queue of started
 * intents, so nothing is really launched.
 */
package com.norronix.navyphotosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.norronix.navyphotosuit.Activity.ExitActivity;
import com.norronix.navyphotosuit.Activity.FrameActivity;
import com.norronix.navyphotosuit.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherAndExitTest {
    @Test
    public void startOpensFramesAndBackOpensExit() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.start).performClick();
        // getNextStartedActivity removes the intent it returns, so the check after onBackPressed
        // sees only the intent that back started, not the frames intent again.
        assertEquals(FrameActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.onBackPressed();
        assertEquals(ExitActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exitScreenNoYesAndRate() {
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        exit.findViewById(R.id.rat).performClick();
        Intent rate = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.norronix.navyphotosuit"), rate.getData());
        exit.findViewById(R.id.btn_no).performClick();
        assertTrue(exit.isFinishing());

        // A fresh ExitActivity is built because the first one is already finishing after No, so
        // Yes is checked on a screen that has not yet been closed.
        ExitActivity second = Robolectric.buildActivity(ExitActivity.class).setup().get();
        second.findViewById(R.id.btn_yes).performClick();
        assertTrue(second.isFinishing());
    }
}
