package com.norronix.navyphotosuit.Adss;

import android.graphics.Bitmap;
import android.os.CountDownTimer;

import com.norronix.navyphotosuit.model.CategoryList;
import com.norronix.navyphotosuit.model.Suit;

import java.util.ArrayList;
import java.util.List;

/**
 * State the screens share: the fetched categories, the interstitial flag and timer, and the text
 * bitmap that ActivityTextEditor hands back to EffectsAndStickers.
 */
public class AdSettings {
    private static AdSettings instance;

    public static List<Suit> categories = new ArrayList<>();
    public static List<CategoryList> selectedCategoryList = new ArrayList<>();
    public static List<Suit> stickerData = new ArrayList<>();
    public static List<CategoryList> categoryList = new ArrayList<>();

    public static boolean adsEnabled = true;

    /**
     * Paces interstitials. The ad stand-in shows none, so nothing waits on it.
     */
    public static CountDownTimer adTimer = new CountDownTimer(30000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
        }
    };

    public Bitmap textBitmap;

    public static AdSettings getInstance() {
        if (instance == null) {
            instance = new AdSettings();
        }
        return instance;
    }
}
