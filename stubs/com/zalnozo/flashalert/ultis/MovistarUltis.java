package com.zalnozo.flashalert.ultis;

import android.app.Activity;

import com.zalnozo.flashalert.datamodel.OnAdsCloseListener;

/**
 * Stand-in for the Movistar full-screen ads (ad services are not rebuilt): it loads and shows
 * nothing, and every show returns false so the caller goes on.
 */
public class MovistarUltis {
    public static void init(Activity activity) {
    }

    public static void loadFullAdsStatic(Activity activity) {
    }

    public static boolean showFullAdsStatic(OnAdsCloseListener listener) {
        return false;
    }
}
