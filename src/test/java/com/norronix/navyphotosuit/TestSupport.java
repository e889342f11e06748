package com.norronix.navyphotosuit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;

import com.norronix.navyphotosuit.Utils.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Comparator;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

/**
 * Base of the tests: the content server from stubs/ on 127.0.0.1 serving stubs/content, with
 * the app's base URLs pointed at it.
 */
public abstract class TestSupport {
    protected ContentServer server;
    private HttpServer failing;

    @Before
    public void startServer() throws Exception {
        server = new ContentServer(new File("stubs/content"));
        MyApplication.suitsBaseUrl = server.baseUrl();
        MyApplication.apiBaseUrl = server.baseUrl();
    }

    @After
    public void stopServer() {
        server.stop();
        if (failing != null) {
            failing.stop(0);
        }
    }

    /** A server on 127.0.0.1 that answers every request with HTTP 500; its base URL. */
    protected String failingServerUrl() throws IOException {
        failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        return "http://127.0.0.1:" + failing.getAddress().getPort() + "/";
    }

    /** Waits until a screen has logged the HTTP 500 as a failed request. */
    public static void waitForLoggedHttp500() throws InterruptedException {
        waitFor(() -> ShadowLog.getLogsForTag("TAG").stream().anyMatch(log -> log.msg.contains("HTTP 500")));
    }

    /** Puts a plain file in place of a folder under external storage, so nothing can be written in it. */
    public static void block(String folder) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), folder);
        if (file.exists()) {
            Files.walk(file.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
        file.getParentFile().mkdirs();
        file.createNewFile();
    }

    /** back shows the unsaved_work dialog: No keeps the screen, Yes after a second back finishes it. */
    public static void assertBackAsksThenYesFinishes(Activity activity, Runnable back) {
        back.run();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.no).performClick();
        assertFalse(ask.isShowing() || activity.isFinishing());
        back.run();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Runs the main looper, with its clock, until the condition holds (network and Glide post back to it). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
