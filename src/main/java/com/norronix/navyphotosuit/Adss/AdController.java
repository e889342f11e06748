package com.norronix.navyphotosuit.Adss;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Plain stand-in for the ad network, which is not rebuilt here: it shows no ad, hides the "ad"
 * placeholder and runs every interstitial callback at once.
 */
public class AdController {
    private static AdController instance;

    public interface AdCallback {
        void onAdClosed();
    }

    public static AdController getInstance() {
        if (instance == null) {
            instance = new AdController();
        }
        return instance;
    }

    /**
     * Returns an empty banner, hidden so that it takes no room in the caller's container.
     */
    public View createBanner(Activity activity, RelativeLayout adText) {
        adText.setVisibility(View.GONE);
        View banner = new View(activity);
        banner.setVisibility(View.GONE);
        return banner;
    }

    public void loadNativeAd(Activity activity, FrameLayout placeholder, RelativeLayout adText) {
        adText.setVisibility(View.GONE);
        placeholder.removeAllViews();
    }

    public void showInterstitial(Activity activity, AdCallback callback) {
        callback.onAdClosed();
    }
}
