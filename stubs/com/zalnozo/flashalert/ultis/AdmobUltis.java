package com.zalnozo.flashalert.ultis;

import android.app.Activity;
import android.content.Context;

import com.zalnozo.flashalert.datamodel.OnAdsCloseListener;

/**
 * Stand-in for the AdMob full-screen and banner ads (ad services are not rebuilt): it loads and
 * shows nothing, and every show returns false so the caller goes on.
 */
public class AdmobUltis {
    public static void loadAdsFullStart(Context context, String adUnitId) {
    }

    public static void initAdsFull(Context context, String adUnitId) {
    }

    public static boolean showAdsFullStart() {
        return false;
    }

    public static boolean showAdsFull(OnAdsCloseListener listener) {
        return false;
    }

    public static void loadAdsBanner(Activity activity) {
    }
}
