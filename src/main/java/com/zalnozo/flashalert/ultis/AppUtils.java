/*
 * Static helpers with no state other than five typefaces, each loaded from assets on first request
 * and kept for the life of the process.
 */
package com.zalnozo.flashalert.ultis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import java.util.Locale;

/**
 * Helpers shared by the flash-alert and the call-screen sides: locale, version checks, fonts and
 * the store/feedback intents.
 */
public class AppUtils {
    /**
     * Each is filled lazily by its matching getter; null means the font has not been read yet.
     */
    private static Typeface robotoCond, robotoLight, robotoMedium, robotoRegular, robotoThin;

    /**
     * Applies a code from Constant.mapLanguage ("" is the system language, "zh_CN" carries a
     * region) to the context's resources.
     */
    public static void changeLanguage(Context context, String language) {
        Locale locale;
        if (language == null || language.isEmpty()) {
            // A null or "" code falls back to the device locale, read from the system resources
            // rather than from this context, which may already hold an earlier choice.
            locale = Resources.getSystem().getConfiguration().locale;
        } else if (language.contains("_")) {
            // "zh_CN" splits into ["zh", "CN"], which gives language zh with region CN.
            String[] parts = language.split("_");
            locale = new Locale(parts[0], parts[1]);
        } else {
            locale = new Locale(language);
        }
        // The default locale is set as well, so code that formats with Locale.getDefault() follows
        // the choice.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // Works on a copy of the current configuration, changing only the locale and keeping
        // everything else.
        Configuration config = new Configuration(resources.getConfiguration());
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static boolean checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static float convertDpToPixel(float dp, Context context) {
        // Scales by densityDpi over the 160 dpi baseline: 10 dp at 480 dpi gives 10 * 480 / 160 =
        // 30 px.
        return dp * context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    /**
     * True when the navigation keys take screen space: the real display is larger than the area
     * given to apps.
     */
    public static boolean hasSoftKeys(WindowManager windowManager) {
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        // getRealMetrics counts the whole panel, while getMetrics counts only the part given to
        // apps. For example, a real height of 2340 and a usable height of 2214 differ by 126, so
        // the result is true; equal sizes give false.
        display.getRealMetrics(real);
        DisplayMetrics usable = new DisplayMetrics();
        display.getMetrics(usable);
        return real.widthPixels - usable.widthPixels > 0 || real.heightPixels - usable.heightPixels > 0;
    }

    /**
     * Each check means "at least" that API level: 21 is Lollipop, 23 Marshmallow, 26 Oreo and 28
     * Pie.
     */
    public static boolean isAndroid_21() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isAndroid_23() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isAndroid26() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isAndroid_28() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * Opens this app's store page.
     */
    public static void rateApp(Activity activity) {
        // The store page is found by this app's package name, so it follows the installed
        // application id.
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
    }

    /**
     * Opens a feedback mail about this app in the user's mail app.
     */
    public static void sendFeedBack(Activity activity) {
        // A bare "mailto:" leaves the recipient empty, and the chooser lets the user pick a mail
        // app.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback: " + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, "Send feedback"));
    }

    public static Typeface getTypefaceRobotoCond(Context context) {
        // The first call reads the font file; later calls return the cached Typeface and ignore
        // the context.
        if (robotoCond == null) robotoCond = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        return robotoCond;
    }

    public static Typeface getTypefaceRobotoLight(Context context) {
        if (robotoLight == null) robotoLight = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        return robotoLight;
    }

    public static Typeface getTypefaceRobotoMedium(Context context) {
        if (robotoMedium == null) robotoMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        return robotoMedium;
    }

    public static Typeface getTypefaceRobotoRegular(Context context) {
        if (robotoRegular == null) robotoRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        return robotoRegular;
    }

    public static Typeface getTypefaceRobotoThin(Context context) {
        if (robotoThin == null) robotoThin = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf");
        return robotoThin;
    }
}
