package com.zalnozo.flashalert.ultis;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the AdMob SDK start-up and native ads (ad services are not rebuilt): it shows
 * nothing.
 */
public class AdmobAdvancedUltis {
    public static void initMobileAds(Context context, String appId) {
    }

    public static void refreshAd(Activity activity, String adUnitId) {
    }
}
