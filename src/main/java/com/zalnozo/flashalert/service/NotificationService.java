/*
 * Service callbacks and static helpers meet in one static list: loadAppList fills it from storage,
 * addAppList and removeAppList edit it, and flashFor reads it for every posted notification from
 * either service. Call-category notifications also feed CallIntentManager, and their removal
 * clears it.
 */
package com.zalnozo.flashalert.service;

import android.app.Notification;
import android.content.Context;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalnozo.flashalert.alert.FlashManager;
import com.zalnozo.flashalert.datamodel.ApplicationInfo;
import com.zalnozo.flashalert.datamodel.ApplicationInfoToShow;
import com.zalnozo.flashalert.ultis.SharePreferenceUtils;

import dorritra.callscreen.utils.CallIntentManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app's one notification listener: flashes when one of the apps chosen in ManageAppActivity
 * posts a notification, and keeps the ringing call's actions for the call screen. The chosen list
 * (shared with AccessService) is loaded from "apps_list2" when a service connects and then kept up
 * to date by ManageAppActivity through addAppList and removeAppList.
 */
public class NotificationService extends NotificationListenerService {
    /**
     * Set in onListenerConnected and cleared in onListenerDisconnected, so isActive tells whether
     * the system has the listener bound.
     */
    private static NotificationService instance;
    /**
     * Static and shared with AccessService; membership is decided by package name through
     * ApplicationInfo.equals.
     */
    private static final List<ApplicationInfo> appList = new ArrayList<>();

    public static boolean isActive() {
        return instance != null;
    }

    public static void addAppList(ApplicationInfoToShow app) {
        // The contains check keeps each package at most once, so a double add cannot leave a copy
        // behind after one remove.
        if (!appList.contains(app.toApplicationInfo())) {
            appList.add(app.toApplicationInfo());
        }
    }

    public static void removeAppList(ApplicationInfoToShow app) {
        // Removes the first entry with that package; a package that is not in the list leaves the
        // list unchanged.
        appList.remove(app.toApplicationInfo());
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        instance = this;
        loadAppList(this);
    }

    @Override
    public void onListenerDisconnected() {
        instance = null;
        super.onListenerDisconnected();
    }

    /**
     * Besides the flash, keeps the answer and decline actions of the ringing-call notification in
     * CallIntentManager, so that the call screen's Accept and Decline can fire them.
     */
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        flashFor(this, sbn.getPackageName());
        Notification notification = sbn.getNotification();
        // Only call-category notifications that carry actions go further; every other notification
        // stops after the flash.
        if (!Notification.CATEGORY_CALL.equals(notification.category) || notification.actions == null) {
            return;
        }
        for (Notification.Action action : notification.actions) {
            // Titles are lowercased with Locale.ROOT, so matching does not change with the device
            // language, and a null title becomes "" and matches neither group. For example,
            // "Answer" becomes "answer" and sets the accept intent, and "Hang up" becomes "hang
            // up" and sets the reject intent.
            String title = action.title == null ? "" : action.title.toString().toLowerCase(Locale.ROOT);
            if (title.contains("answer") || title.contains("accept")) {
                CallIntentManager.getInstance().setAcceptIntent(action.actionIntent);
            } else if (title.contains("decline") || title.contains("reject") || title.contains("dismiss")
                    || title.contains("hang up")) {
                CallIntentManager.getInstance().setRejectIntent(action.actionIntent);
            }
        }
    }

    /**
     * The call's actions go when its notification goes.
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // Removing any call-category notification clears both intents, whichever notification set
        // them.
        if (Notification.CATEGORY_CALL.equals(sbn.getNotification().category)) {
            CallIntentManager.getInstance().setAcceptIntent(null);
            CallIntentManager.getInstance().setRejectIntent(null);
        }
    }

    /**
     * Takes the list ManageAppActivity saves; an absent value is an empty choice.
     */
    static void loadAppList(Context context) {
        String json = context.getSharedPreferences("data1", Context.MODE_PRIVATE).getString("apps_list2", null);
        // The list is cleared first, so a reload replaces the list instead of adding to it.
        appList.clear();
        if (json != null) {
            appList.addAll(new Gson().<List<ApplicationInfo>>fromJson(json, new TypeToken<ArrayList<ApplicationInfo>>() {
            }.getType()));
        }
    }

    /**
     * Flashes the saved SMS lengths and times when the app is chosen, the SMS switch is on and
     * the flash rules allow it.
     */
    static void flashFor(Context context, String packageName) {
        // A probe with a null name works because equals looks only at package names.
        if (!appList.contains(new ApplicationInfo(null, packageName))) {
            return;
        }
        SharePreferenceUtils preferences = SharePreferenceUtils.getInstance(context);
        // Both the SMS switch and FlashManager.canFlash must allow the flash; the SMS on and off
        // lengths and the count apply to every chosen app.
        if (!preferences.isSMS() || !FlashManager.canFlash(context)) {
            return;
        }
        // While a flash is running, a new notification starts no second one.
        if (!FlashManager.getInstance(context).isRunning()) {
            new Thread(FlashManager.getInstance(context, preferences.getSMSOnLength(),
                    preferences.getSMSOffLength(), preferences.getTimes(), false)).start();
        }
    }
}
