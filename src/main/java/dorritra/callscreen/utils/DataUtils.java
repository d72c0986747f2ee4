/*
 * Wraps a Tray AppPreferences store behind a process-wide singleton with typed getters and
 * setters, plus shortcuts for the theme path and the charging-screen flag.
 */
package dorritra.callscreen.utils;

import android.content.Context;

import com.zalnozo.flashalert.activites.ChargeSettingActivity;

import net.grandcentrix.tray.AppPreferences;

public class DataUtils {

    private static DataUtils instance;
    private static AppPreferences appPreferences;

    /**
     * The static store is built from the context passed on the first getInstance call; later calls
     * reuse it and ignore their context.
     */
    private DataUtils(Context context) {
        appPreferences = new AppPreferences(context);
    }


    public static DataUtils getInstance(Context context) {
        if (instance == null) {
            instance = new DataUtils(context);
        }
        return instance;
    }

    /**
     * Reads the saved video path, falling back to Constant.DEFAULT_THEME_PATH when none is stored.
     */
    public String getThemePath() {
        return getString(Constant.DataKey.KEY_VIDEO_PATH, Constant.DEFAULT_THEME_PATH);
    }

    public void setString(String key, String value) {
        appPreferences.put(key, value);
    }

    public void setBoolean(String key, boolean value) {
        appPreferences.put(key, value);
    }

    public void setInt(String key, int value) {
        appPreferences.put(key, value);
    }

    public String getString(String key, String defaultValue) {
        return appPreferences.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return appPreferences.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return appPreferences.getInt(key, defaultValue);
    }

    /**
     * The charging-screen setting; off until the user turns it on.
     */
    public boolean isChargingScreen() {
        return getBoolean(ChargeSettingActivity.KEY_LOCKSCREEN, false);
    }

    /**
     * Writes under the same ChargeSettingActivity key that isChargingScreen reads, so the two stay
     * paired.
     */
    public void setChargingScreen(boolean on) {
        setBoolean(ChargeSettingActivity.KEY_LOCKSCREEN, on);
    }


}
