/*
 * Typed getters and setters over DataUtils, each with a fixed key and default, so a read before
 * any write returns the default. One instance per process holds the DataUtils of the first
 * caller's context.
 */
package com.zalnozo.flashalert.ultis;

import android.content.Context;

import dorritra.callscreen.utils.Constant;
import dorritra.callscreen.utils.DataUtils;

/**
 * The flash settings. They live in the one store that DataUtils wraps, so a value saved here (such
 * as "language_key") is what the call-screen side reads.
 */
public class SharePreferenceUtils {
    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static SharePreferenceUtils instance;
    private final DataUtils store;

    private SharePreferenceUtils(Context context) {
        store = DataUtils.getInstance(context);
    }

    public static SharePreferenceUtils getInstance(Context context) {
        // Later calls reuse the first instance whatever context they pass; the context matters
        // only the first time.
        if (instance == null) {
            instance = new SharePreferenceUtils(context);
        }
        return instance;
    }

    /**
     * Raw access for keys that have no typed accessor.
     */
    public String getString(String key, String defaultValue) {
        return store.getString(key, defaultValue);
    }

    public void setString(String key, String value) {
        store.setString(key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return store.getBoolean(key, defaultValue);
    }

    /**
     * The master switch; on only once the camera and phone-state permissions are granted.
     */
    public boolean isFlashOnOff() {
        return store.getBoolean(Constant.DataKey.KEY_IS_FLASH_ALERTS, false);
    }

    public void setFlashOnOff(boolean on) {
        store.setBoolean(Constant.DataKey.KEY_IS_FLASH_ALERTS, on);
    }

    public boolean isCall() {
        // The defaults differ: call flashes start on, while SMS flashes start off.
        return store.getBoolean("flash_call", true);
    }

    public void setCall(boolean on) {
        store.setBoolean("flash_call", on);
    }

    public boolean isSMS() {
        return store.getBoolean("flash_sms", false);
    }

    public void setSMS(boolean on) {
        store.setBoolean("flash_sms", on);
    }

    public boolean isNormalMode() {
        // All three ringer-mode switches default to on.
        return store.getBoolean("mode_normal", true);
    }

    public void setNormalMode(boolean on) {
        store.setBoolean("mode_normal", on);
    }

    public boolean isVibrateMode() {
        return store.getBoolean("mode_vibrate", true);
    }

    public void setVibrateMode(boolean on) {
        store.setBoolean("mode_vibrate", on);
    }

    public boolean isSilentMode() {
        return store.getBoolean("mode_silent", true);
    }

    public void setSilentMode(boolean on) {
        store.setBoolean("mode_silent", on);
    }

    /**
     * Lengths in ms.
     */
    public int getCallOnLength() {
        // Call flashes default to 300 ms on and 300 ms off, so one cycle takes 600 ms.
        return store.getInt("call_on_length", 300);
    }

    public void setCallOnLength(int ms) {
        // Setters store the value as given; no range is checked here.
        store.setInt("call_on_length", ms);
    }

    public int getCallOffLength() {
        return store.getInt("call_off_length", 300);
    }

    public void setCallOffLength(int ms) {
        store.setInt("call_off_length", ms);
    }

    public int getSMSOnLength() {
        // Notification flashes default to 200 ms on and 200 ms off.
        return store.getInt("sms_on_length", 200);
    }

    public void setSMSOnLength(int ms) {
        store.setInt("sms_on_length", ms);
    }

    public int getSMSOffLength() {
        return store.getInt("sms_off_length", 200);
    }

    public void setSMSOffLength(int ms) {
        store.setInt("sms_off_length", ms);
    }

    /**
     * How many times a notification flashes.
     */
    public int getTimes() {
        // NotificationService.flashFor reads this count together with the SMS lengths. The default
        // is 3, so with the default lengths a flash runs three cycles of 400 ms.
        return store.getInt("sms_times", 3);
    }

    public void setTimes(int times) {
        store.setInt("sms_times", times);
    }

    /**
     * Lowest battery level, in percent, at which flashes still run.
     */
    public int getBattery() {
        // Defaults to 15 when never set.
        return store.getInt("battery_min", 15);
    }

    public void setBattery(int percent) {
        store.setInt("battery_min", percent);
    }

    /**
     * Index into flash_module_arr: 0 back, 1 front, 2 both.
     */
    public int getFlashModule() {
        // Defaults to 0, the back flash.
        return store.getInt("flash_module", 0);
    }

    public void setFlashModule(int module) {
        store.setInt("flash_module", module);
    }

    public boolean isDNDOnOff() {
        return store.getBoolean("dnd_on", false);
    }

    public void setDNDOnOff(boolean on) {
        store.setBoolean("dnd_on", on);
    }

    /**
     * Times are hour * 100 + minute.
     */
    public int getDNDStartTime() {
        // For example, 2200 is 22:00 and 600 is 06:00, so the default window runs overnight; 7:30
        // is stored as 730.
        return store.getInt("dnd_start", 2200);
    }

    public void setDNDStartTime(int time) {
        store.setInt("dnd_start", time);
    }

    public int getDNDStopTime() {
        return store.getInt("dnd_stop", 600);
    }

    public void setDNDStopTime(int time) {
        store.setInt("dnd_stop", time);
    }
}
