/*
 * Checks and requests the runtime permissions and special accesses the call screen relies on:
 * contacts, phone state, camera, notification listener access and drawing over other apps. The
 * check methods return a boolean, while the request and goTo methods start the system dialog or
 * settings screen with a request code, so the calling Activity can match the result in
 * onRequestPermissionsResult or onActivityResult. The contact and camera request methods do both,
 * returning true only when the permission is already granted.
 */
package dorritra.callscreen.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import dorritra.callscreen.activities.MainActivityColor;

import com.zalnozo.flashalert.ultis.AppUtils;

public class PermissionUtils {
    public static final int PERMISSION_REQUEST_CODE = 123;
    public static String[] PERMISSIONS = {
            Manifest.permission.READ_CONTACTS,Manifest.permission.READ_PHONE_STATE};
    public static final int PERMISSION_REQUEST_STORAGE = 222;

    /**
     * Returns true when AppUtils.isAndroid_23 is false or when context or permissions is null.
     * Otherwise it stops at the first missing permission, shows its name in a toast and returns
     * false.
     */
    public static boolean checkPermissions(Context context, String... permissions) {
        if (!AppUtils.isAndroid_23()) {
            return true;
        }
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context,permission,Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The answer comes back to the activity under PERMISSION_REQUEST_CODE.
     */
    public static void requestPermission(Activity context, String[] permissions) {
        ActivityCompat.requestPermissions(context, permissions, PERMISSION_REQUEST_CODE);

    }

    public static final int PERMISSION_REQUEST_CONTACT = 224;

    /**
     * Returns true if READ_CONTACTS is already granted. Otherwise it starts the request with
     * PERMISSION_REQUEST_CONTACT and returns false, so a false result means the answer arrives
     * later in the callback; requestPermissionCamera works the same way for CAMERA.
     */
    public static boolean requestPermissionContact(Activity context) {
        if (ActivityCompat.checkSelfPermission(context,
                Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    PERMISSION_REQUEST_CONTACT);
            return false;
        } else {
            return true;
        }
    }

    public static final int PERMISSION_REQUEST_CAMERA = 223;

    public static boolean checkPermissionCamera(Activity context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean requestPermissionCamera(Activity context) {
        if (ActivityCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context,
                    new String[]{Manifest.permission.CAMERA},
                    PERMISSION_REQUEST_CAMERA);
            return false;
        } else {
            return true;
        }
    }

    public static boolean requestPermissionStorage(Activity context) {
        return true;
    }

    public static final int REQUEST_CODE_NOTIFICATION_ACCESS = 120;

    /**
     * Reads the enabled_notification_listeners secure setting, a list of component names, and
     * looks for this package name as a substring. A null setting means no listeners are enabled.
     */
    public static boolean checkNotificationAccess(Context context) {
        final String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        final String name = context.getPackageName();
        return flat != null && flat.contains(name);
    }

    public static void goToNotificationAccess(Activity context) {
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        context.startActivityForResult(intent, REQUEST_CODE_NOTIFICATION_ACCESS);
    }

    public static final int REQUEST_CODE_OVERLAY = 123;

    /**
     * Answers true below API 23 and relies on canDrawOverlays from API 27 up. On API 23 to 26, a
     * false canDrawOverlays is checked again by actually adding and removing an overlay view.
     */
    public static boolean checkDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            Log.e(MainActivityColor.TAG, "checkDrawOverlays " + Settings.canDrawOverlays(context));
            return Settings.canDrawOverlays(context);
        } else if (Settings.canDrawOverlays(context))
            return true;
        try {
            WindowManager mgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (mgr == null) return false; //getSystemService might return null
            // The view is zero-size, non-focusable and non-touchable, so the probe never shows or
            // intercepts input. If addView throws, overlay drawing is treated as not allowed.
            View viewToAdd = new View(context);
            WindowManager.LayoutParams params;
            // TYPE_APPLICATION_OVERLAY is the overlay window type from API 26 on; earlier releases
            // use TYPE_SYSTEM_ALERT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params = new WindowManager.LayoutParams(0, 0, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSPARENT);
            } else {
                params = new WindowManager.LayoutParams(0, 0, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSPARENT);
            }
            mgr.addView(viewToAdd, params);
            mgr.removeView(viewToAdd);
        } catch (Exception e) {
            Log.e(MainActivityColor.TAG, "checkDrawOverlays " + e.toString());
            return false;
        }
        Log.e(MainActivityColor.TAG, "checkDrawOverlays " + (true));
        return true;
    }

    /**
     * Opens this package's overlay settings page; the result returns under REQUEST_CODE_OVERLAY.
     */
    public static void goToOverlay(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, REQUEST_CODE_OVERLAY);
    }

    /**
     * Below API 23, overlays are allowed outright, and API 23 uses canDrawOverlays. From API 24,
     * either the SYSTEM_ALERT_WINDOW app-op being MODE_ALLOWED or canDrawOverlays counts as
     * allowed.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static boolean verifyWindowOverlay(Activity context) {
        boolean allow = false;
        AppOpsManager appOpsMgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            allow = true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            allow = Settings.canDrawOverlays(context);
        } else {
            final int mode = appOpsMgr.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, android.os.Process.myUid(), context.getPackageName());
            allow = mode == AppOpsManager.MODE_ALLOWED || Settings.canDrawOverlays(context);
        }
        return allow;
    }

}
