package com.norronix.navyphotosuit.Utils;

import android.app.Activity;
import android.app.Application;

import java.io.File;

/**
 * The application: files and screens handed between activities, and the content server's base
 * URLs (settings: tests and the start command point them at a local server).
 */
public class MyApplication extends Application {
    public static File menImageFile;
    public static File secondImageFile;
    public static Activity effectsActivity;

    public static String suitsBaseUrl = "https://suits.example/android_stuff/photo_suit/";
    public static String apiBaseUrl = "https://api.example/android_stuff/photo_suit/";
}
