/*
 * Blinks the camera torch as a Runnable. A caller sets up the shared instance through getInstance
 * with on and off times, a repeat count and a mode, then runs it on a thread. run switches the
 * torch on and off with sleeps until the count is reached, stop() sets mFinished, or another run
 * takes over. Below Android N it drives the torch through the old Camera API, opened in getCamera
 * and released at the end of run. From N on it sets torch mode by camera id through CameraManager.
 * canFlash decides from saved settings, ringer mode, battery and the do-not-disturb window whether
 * an alert may flash at all.
 */
package com.zalnozo.flashalert.alert;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.SystemClock;

import com.zalnozo.flashalert.ultis.Logcat;
import com.zalnozo.flashalert.ultis.SharePreferenceUtils;

import java.io.IOException;
import java.util.Calendar;

@SuppressWarnings("deprecation")
public class FlashManager implements Runnable {

    /**
     * Shared instance, created on the first getInstance call and reused by every later caller, so
     * settings passed by one caller replace those of another.
     */
    public static FlashManager instance;
    /**
     * Tracks whether the last torch switch succeeded. turnOnFlash and turnOffFlash skip the device
     * call when it already matches, and a failed switch leaves it unchanged, so the next call
     * tries again.
     */
    private boolean isFlashOn = false;
    /**
     * True while no loop runs. run starts a loop only when it is true, and stop() sets it to end
     * the loop at its next check. It is volatile so the loop thread sees a stop() made from
     * another thread.
     */
    private volatile boolean mFinished = true;
    /**
     * The thread of the current loop. A loop that stop() ended, but that is still in its last
     * cycle when a new run starts, sees it is no longer current and leaves the torch to that run.
     */
    private volatile Thread loopThread;
    /**
     * Static and overwritten by each getInstance call; the N-and-later torch path reads
     * CameraManager from it.
     */
    private static Context mContext;
    /**
     * Used only below Android N: opened by getCamera and released at the end of run.
     */
    private Camera camera;
    private Camera.Parameters params;
    /**
     * 2 switches camera ids at index 0 and 1 together, 1 switches only index 1, and any other
     * value switches only index 0.
     */
    private int flashModule;
    public volatile boolean done = true;
    private boolean isNormalMode;
    private int countNormalMode;

    /**
     * Flash on and off durations, in msecs
     */
    private int time_on = 200;
    private int time_off = 200;
    /**
     * 0 means blink until stop(); any other value is the number of on/off cycles.
     */
    private int repeat = 0;

    public int getFlashModule() {
        return flashModule;
    }

    public void setFlashModule(int flashModule) {
        this.flashModule = flashModule;
    }

    public int getTime_on() {
        return time_on;
    }

    public void setTime_on(int time_on) {
        this.time_on = time_on;
    }

    public int getTime_off() {
        return time_off;
    }

    public void setTime_off(int time_off) {
        this.time_off = time_off;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public boolean isNormalMode() {
        return isNormalMode;
    }

    public void setNormalMode(boolean normalMode) {
        isNormalMode = normalMode;
    }

    /**
     * Callers count with this; stop() puts it back to 0.
     */
    public void increaseCoundNormalMode() {
        this.countNormalMode++;
    }

    public int getCountNormalMode() {
        return countNormalMode;
    }

    /**
     * Stores the context and creates the instance on first use, then overwrites the module (read
     * from preferences), mode, times and repeat on every call. For example, timeOn 100, timeOff
     * 300 and repeat 5 give five cycles of 400 ms each, about 2 s in all.
     */
    public static FlashManager getInstance(Context mContext, int timeOn, int timeOff, int repeat, boolean mode) {
        FlashManager.mContext = mContext;
        if (instance == null) instance = new FlashManager();
        FlashManager.instance.setFlashModule(SharePreferenceUtils.getInstance(mContext).getFlashModule());
        FlashManager.instance.setNormalMode(mode);
        FlashManager.instance.setTime_on(timeOn);
        FlashManager.instance.setTime_off(timeOff);
        FlashManager.instance.setRepeat(repeat);
        return instance;
    }

    /**
     * The flash rules that calls and notifications share: the master switch is on, the switch for
     * the current ringer mode is on, the battery is at or above the saved level, and, when
     * do-not-disturb is on, now is outside its window.
     */
    public static boolean canFlash(Context context) {
        SharePreferenceUtils preferences = SharePreferenceUtils.getInstance(context);
        // The master switch is checked first, so when it is off no system service is queried.
        if (!preferences.isFlashOnOff()) {
            return false;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Any ringer mode other than silent or vibrate falls to the normal-mode switch.
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                if (!preferences.isSilentMode()) return false;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                if (!preferences.isVibrateMode()) return false;
                break;
            default:
                if (!preferences.isNormalMode()) return false;
        }
        // Registering with a null receiver only returns the last sticky battery broadcast; nothing
        // stays registered. If there is none, the battery check is skipped.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // For example, level 45 of scale 50 gives 90 percent, so flashing is allowed against a
            // saved level of 20. A missing level (-1) skips the check.
            if (level >= 0 && scale > 0 && level * 100 / scale < preferences.getBattery()) {
                return false;
            }
        }
        if (preferences.isDNDOnOff()) {
            Calendar now = Calendar.getInstance();
            // For example, 23:15 becomes 2315. With a window from 2200 to 600 that is inside, so
            // the method returns false.
            return !isInWindow(now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE),
                    preferences.getDNDStartTime(), preferences.getDNDStopTime());
        }
        return true;
    }

    /**
     * Times are hour * 100 + minute; the start counts as inside, the stop as outside. A window
     * whose stop is before its start crosses midnight, e.g. 2200 to 600.
     */
    static boolean isInWindow(int time, int start, int stop) {
        if (start <= stop) {
            return time >= start && time < stop;
        }
        // With start 2200 and stop 600, time 530 gives true because 530 < 600, time 600 gives
        // false, and time 2200 gives true.
        return time >= start || time < stop;
    }

    /**
     * Only replaces the context; the instance keeps the times, repeat and module set by the last
     * configuring call.
     */
    public static FlashManager getInstance(Context mContext) {
        FlashManager.mContext = mContext;
        if (instance == null) instance = new FlashManager();
        return instance;
    }

    private FlashManager(int timeOn, int timeOff, int mRepeat) {
        Logcat.v("Flash: on " + timeOn + " off " + timeOff + " repeat " + mRepeat);
        time_on = timeOn;
        time_off = timeOff;
        repeat = mRepeat;
    }

    /**
     * Starts at 500 ms on, 500 ms off and repeat 0, replacing the field initializers, until
     * getInstance with settings overwrites them.
     */
    private FlashManager() {
        this.time_on = 500;
        this.time_off = 500;
        this.repeat = 0;
    }

    public void run() {
        // A call made while a loop is already running returns at once and does nothing.
        if (mFinished) {
            mFinished = false;
            loopThread = Thread.currentThread();

            Logcat.v("Flash run: on " + time_on + " off " + time_off + " repeat " + repeat);

            // The camera must be opened before the loop so that turnOnFlash below N has camera and
            // params to work with.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                getCamera();
            }
            if (repeat == 0) {
                // Each cycle lasts time_on + time_off ms, e.g. 200 + 200 gives 2.5 blinks per
                // second. stop() takes effect only after a full cycle.
                while (!mFinished && loopThread == Thread.currentThread()) {
                    turnOnFlash(flashModule);
                    SystemClock.sleep(time_on);
                    turnOffFlash(flashModule);
                    SystemClock.sleep(time_off);
                }
            } else {
                // stop() can end a counted run early, checked once per cycle. Set to repeat 0 while
                // it runs (a ringing call takes over the torch), it goes on until stop().
                for (int i = 0; (repeat == 0 || i < repeat) && !mFinished && loopThread == Thread.currentThread(); ++i) {
                    turnOnFlash(flashModule);
                    SystemClock.sleep(time_on);
                    turnOffFlash(flashModule);
                    SystemClock.sleep(time_off);
                }
            }
            // A newer run owns the torch and camera now, so this one leaves without turning off,
            // releasing the camera or setting mFinished.
            if (loopThread != Thread.currentThread()) {
                return;
            }
            // Usually a no-op, since each cycle ends off. Because isFlashOn stays true after a
            // failed switch, this makes one more attempt to turn the torch off.
            turnOffFlash(flashModule);
            if (camera != null) {
                try {
                    // A failure here is ignored so that release still runs.
                    camera.stopPreview();
                } catch (RuntimeException ignored) {
                }
                try {
                    camera.release();
                    camera = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Set only after cleanup, so a new run cannot start while the camera is still being
            // released.
            mFinished = true;
        }
    }

    /**
     * Does nothing if isFlashOn is already true. Below N it needs camera and params from getCamera
     * and otherwise only logs. From N on it goes through CameraManager, and any exception, such as
     * a missing index 1 on a device with a single camera id, is printed and leaves isFlashOn
     * false.
     */
    public void turnOnFlash(int module) {
        if (!isFlashOn) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                if (camera != null && params != null) {
                    try {
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        camera.setParameters(params);
                        isFlashOn = true;
                    } catch (RuntimeException rte) {
                        rte.printStackTrace();
                    }
                } else Logcat.v("camera on == null");
            } else {
                try {
                    CameraManager mCameraManager = (CameraManager) mContext.getSystemService(mContext.CAMERA_SERVICE);
                    if (module == 2) {
                        String cameraBack = mCameraManager.getCameraIdList()[0];
                        String cameraFront = mCameraManager.getCameraIdList()[1];
                        mCameraManager.setTorchMode(cameraBack, true);
                        mCameraManager.setTorchMode(cameraFront, true);
                    } else if (module == 1) {
                        mCameraManager.setTorchMode(mCameraManager.getCameraIdList()[1], true);
                    } else {
                        mCameraManager.setTorchMode(mCameraManager.getCameraIdList()[0], true);
                    }
                    isFlashOn = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Mirrors turnOnFlash. It does nothing unless isFlashOn is true and clears the flag only when
     * the switch succeeds.
     */
    public void turnOffFlash(int module) {
        if (isFlashOn) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                if (camera != null && params != null) {
                    try {
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(params);
                        isFlashOn = false;
                    } catch (RuntimeException rte) {
                        rte.printStackTrace();
                    }
                } else Logcat.v("camera off == null");
            } else {
                try {
                    CameraManager mCameraManager = (CameraManager) mContext.getSystemService(mContext.CAMERA_SERVICE);
                    if (module == 2) {
                        String cameraBack = mCameraManager.getCameraIdList()[0];
                        String cameraFront = mCameraManager.getCameraIdList()[1];
                        mCameraManager.setTorchMode(cameraBack, false);
                        mCameraManager.setTorchMode(cameraFront, false);
                    } else if (module == 1) {
                        mCameraManager.setTorchMode(mCameraManager.getCameraIdList()[1], false);
                    } else {
                        mCameraManager.setTorchMode(mCameraManager.getCameraIdList()[0], false);
                    }
                    isFlashOn = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Releases any camera still held, then opens the default camera, reads its parameters and
     * starts the preview. A RuntimeException is printed and can leave camera null or params unset,
     * so the torch calls below N then just log.
     */
    private void getCamera() {
        Logcat.v("Get camera");
        if (camera != null) {
            try {
                camera.release();
                camera = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (camera == null) {
            try {
                camera = Camera.open();
                params = camera.getParameters();

                // Only for models whose name contains "Nexus" is a preview texture set before
                // startPreview.
                if (Build.MODEL.contains("Nexus")) {
                    try {
                        camera.setPreviewTexture(new SurfaceTexture(0));
                    } catch (IOException ignored) {
                    }
                }
                camera.startPreview();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only raises the flag. The loop ends at its next check, up to time_on + time_off ms later,
     * and run itself turns the torch off and releases the camera.
     */
    public void stop() {
        Logcat.v("Flash stop");
        this.mFinished = true;
        countNormalMode = 0;
    }

    /**
     * True from the start of a loop until run has finished its cleanup.
     */
    public boolean isRunning() {
        return !mFinished;
    }
}
