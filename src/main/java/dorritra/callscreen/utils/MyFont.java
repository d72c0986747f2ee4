/*
 * Loads each typeface from the assets on first request and keeps it in a static field, so every
 * later call returns the same instance.
 */
package dorritra.callscreen.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The call-screen typefaces, loaded once from assets.
 */
public class MyFont {
    private static Typeface bold, regular;

    public static Typeface getBold(Context context) {
        // Any Context works here, since only its assets are read, and only on the first call.
        if (bold == null) bold = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
        return bold;
    }

    public static Typeface getRegular(Context context) {
        if (regular == null) regular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        return regular;
    }
}
