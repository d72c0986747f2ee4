package com.zalnozo.flashalert.ultis;

import android.app.Activity;

/**
 * Stand-in for the AppLovin MREC ads (ad services are not rebuilt): it shows nothing.
 */
public class ApplovinUltis {
    public static void loadMrec(Activity activity) {
    }
}
