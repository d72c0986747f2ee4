/*
 * Registers its receiver at runtime on the first start and keeps it until the service is
 * destroyed. The setting is read at each power connect, so turning it off stops the charging
 * screen without stopping the service.
 */
package com.zalnozo.flashalert.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.zalnozo.flashalert.activites.ChargeActivity;

import dorritra.callscreen.utils.DataUtils;

/**
 * Listens for power being connected while the charging-screen setting is on, and then opens
 * ChargeActivity. Started by ChargeSettingActivity and by MainActivity's charging row; an intent
 * with the extra "STOP" ends it.
 */
public class PowerConnectListenService extends Service {
    private final BroadcastReceiver powerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DataUtils.getInstance(context).isChargingScreen()) {
                Intent charge = new Intent(context, ChargeActivity.class);
                // This flag is required to start an activity from a context that is not an
                // activity.
                charge.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(charge);
            }
        }
    };
    /**
     * Guards against a second registration on repeated starts, and against unregistering a
     * receiver that was never registered, which throws.
     */
    private boolean registered;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent, which falls through to the registration step.
        if (intent != null && intent.getBooleanExtra("STOP", false)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        if (!registered) {
            registerReceiver(powerReceiver, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
            registered = true;
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (registered) {
            unregisterReceiver(powerReceiver);
            registered = false;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
