/*
 * Application subclass that starts Firebase once when the app process is created, before any
 * activity runs.
 */
package com.zalnozo.flashalert;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.FirebaseApp;

public class FlashApplication extends MultiDexApplication  {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
    }
}
