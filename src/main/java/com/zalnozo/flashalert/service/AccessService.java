/*
 * Passes each notification event from the accessibility system to NotificationService.flashFor,
 * and delegates list changes there too, so both services read one static chosen-apps list.
 */
package com.zalnozo.flashalert.service;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

import com.zalnozo.flashalert.datamodel.ApplicationInfoToShow;

/**
 * The accessibility way to see notifications, for Android before 4.3 where notification access
 * does not exist: flashes like NotificationService for the chosen apps.
 */
public class AccessService extends AccessibilityService {
    /**
     * Set while the service is connected and cleared in onDestroy; isActive reads it.
     */
    private static AccessService instance;

    public static boolean isActive() {
        return instance != null;
    }

    public static void addAppList(ApplicationInfoToShow app) {
        NotificationService.addAppList(app);
    }

    public static void removeAppList(ApplicationInfoToShow app) {
        NotificationService.removeAppList(app);
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
        // Reloads the saved choice, replacing whatever the shared list held.
        NotificationService.loadAppList(this);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // An event without a package name cannot be matched to a chosen app, so it is skipped.
        if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED && event.getPackageName() != null) {
            NotificationService.flashFor(this, event.getPackageName().toString());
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
