/*
 * Started for each ringing broadcast and stopped once ringing ends. The first start adds one
 * full-screen overlay window; later starts only pass the newest number to that same view, and
 * onDestroy removes the window again.
 */
package dorritra.callscreen.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.WindowManager;

import dorritra.callscreen.customview.CallScreenView;
import dorritra.callscreen.utils.Constant;

/**
 * Shows CallScreenView over everything while a call rings, with the caller's number, and takes it
 * away when stopped.
 */
public class CallScreenService extends Service {
    private WindowManager windowManager;
    private CallScreenView callScreenView;

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    }

    /**
     * Null until onCreate has fetched the window manager.
     */
    public WindowManager getWindowManager() {
        return windowManager;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only one view is ever added: a repeated RINGING broadcast reaches this method again and
        // must not stack a second window.
        if (callScreenView == null) {
            callScreenView = new CallScreenView(this);
            // Android 8 and later require the application-overlay type instead of TYPE_PHONE; the
            // flags show the window over the lock screen and turn the display on.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSLUCENT);
            windowManager.addView(callScreenView, params);
        }
        // A null intent leaves the number the view already shows.
        if (intent != null) {
            callScreenView.setNumber(intent.getStringExtra(Constant.EXTRA_KEY.NUMBER));
        }
        // Not sticky: if the process is killed, the service is not recreated, so the overlay does
        // not come back on its own.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Removing the window and forgetting the view means the next start of a new service adds a
        // fresh one.
        if (callScreenView != null) {
            windowManager.removeView(callScreenView);
            callScreenView = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
