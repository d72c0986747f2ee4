package com.zalnozo.flashalert.ultis;

import android.app.Activity;

import com.zalnozo.flashalert.datamodel.OnAdsCloseListener;

/**
 * Stand-in for the Facebook Audience Network ads (ad services are not rebuilt): it loads and shows
 * nothing, and every show returns false so the caller goes on.
 */
public class FanUtils {
    public static void loadAdsFull(Activity activity) {
    }

    public static boolean showAdsFull() {
        return false;
    }

    public static boolean showAdsFull(OnAdsCloseListener listener) {
        return false;
    }

    public static void destroyAdsFull() {
    }

    public static void showNativeAd(Activity activity, boolean isLock) {
    }
}
