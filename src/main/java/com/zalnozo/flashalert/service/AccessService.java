package com.zalnozo.flashalert.service;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

import com.zalnozo.flashalert.datamodel.ApplicationInfo;
import com.zalnozo.flashalert.datamodel.ApplicationInfoToShow;

import java.util.ArrayList;
import java.util.List;

/**
 * The accessibility way to see notifications, for Android before 4.3 where notification access
 * does not exist: flashes like NotificationService for the chosen apps.
 */
public class AccessService extends AccessibilityService {
    private static AccessService instance;
    private static final List<ApplicationInfo> appList = new ArrayList<>();

    public static boolean isActive() {
        return instance != null;
    }

    public static void addAppList(ApplicationInfoToShow app) {
        if (!appList.contains(app.toApplicationInfo())) {
            appList.add(app.toApplicationInfo());
        }
    }

    public static void removeAppList(ApplicationInfoToShow app) {
        appList.remove(app.toApplicationInfo());
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
        appList.clear();
        appList.addAll(NotificationService.loadAppList(this));
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED && event.getPackageName() != null) {
            NotificationService.flashFor(this, event.getPackageName().toString(), appList);
        }
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }
}
