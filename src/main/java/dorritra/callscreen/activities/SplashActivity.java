/*
 * Shows the splash layout for three seconds, then opens SuperMainActivity and finishes itself.
 * While the timer runs it starts the helper ad loaders and fetches Firebase Remote Config. On a
 * successful fetch it copies five ad-unit strings into public static fields, saves each one
 * through DataUtils under the same key, and passes them to the AdMob helpers. The timer and the
 * fetch do not wait for each other, so the next screen can open before the static fields are
 * filled. onDestroy cancels the pending launch.
 */
package dorritra.callscreen.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.zalnozo.flashalert.activites.SuperMainActivity;
import com.zalnozo.flashalert.ultis.AdmobAdvancedUltis;
import com.zalnozo.flashalert.ultis.AdmobUltis;
import com.zalnozo.flashalert.ultis.FanUtils;
import com.zalnozo.flashalert.ultis.MovistarUltis;
import dorritra.callscreen.utils.DataUtils;
import com.zalnozo.flashnotification.R;

public class SplashActivity extends Activity {

    /**
     * Remote Config keys, also reused as the DataUtils storage keys, so each value is saved under
     * the name it was fetched with.
     */
    public static final String FC_ADMOB_ID_NATIVE_MAIN = "admob_id_native_main";
    public static final String FC_ADMOB_APP_ID = "admob_id_app";
    public static final String FC_ADMOB_ID_FULL_START = "admob_id_full_start";
    public static final String FC_ADMOB_ID_FULL = "admob_id_full";
    public static final String FC_ADMOB_ID_NATIVE_LOCK = "admob_id_native_lock";

    /**
     * Public static so other screens can read the IDs; this class writes them only inside the
     * successful-fetch callback, so until then they stay empty strings.
     */
    public static String admob_app_id = "";
    public static String admob_native_id_main = "";
    public static String admob_full_id_start = "";
    public static String admob_full_id = "";
    public static String admob_native_id_lock = "";

    private static final long CONFIG_EXPIRE_SECOND = 12 * 60 * 60; // 12 hours

    /**
     * The default constructor binds to the looper of the constructing thread, which for an
     * activity is the main thread, so the delayed Runnable runs on the UI thread.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        MovistarUltis.init(SplashActivity.this);
        MovistarUltis.loadFullAdsStatic(SplashActivity.this);
        FanUtils.loadAdsFull(SplashActivity.this);

        getData();


        // The 3000 ms delay is fixed and ignores the fetch; finish() takes the splash off the back
        // stack, so Back from the main screen does not return here.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, SuperMainActivity.class));
                finish();
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash early (Back) opens nothing afterwards.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void getData() {

        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // A minimum fetch interval of one second lets fetchAndActivate go to the backend on almost
        // every launch instead of reusing recently cached values.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(1)
                .setDeveloperModeEnabled(false)
                .build();

        remoteConfig.setConfigSettings(configSettings);
        // The XML defaults are what getString returns for any key the backend does not supply.
        remoteConfig.setDefaults(R.xml.default_config);

        remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled();
        Task<Boolean> task = remoteConfig.fetchAndActivate();
        task.addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                // On failure nothing is copied, stored or initialised, and the static fields keep
                // whatever they held before.
                if (task.isSuccessful()) {

                    admob_app_id = remoteConfig.getString(FC_ADMOB_APP_ID);
                    admob_native_id_main = remoteConfig.getString(FC_ADMOB_ID_NATIVE_MAIN);
                    admob_native_id_lock = remoteConfig.getString(FC_ADMOB_ID_NATIVE_LOCK);
                    admob_full_id = remoteConfig.getString(FC_ADMOB_ID_FULL);
                    admob_full_id_start = remoteConfig.getString(FC_ADMOB_ID_FULL_START);

                    DataUtils.getInstance(SplashActivity.this).setString(FC_ADMOB_APP_ID, admob_app_id);
                    DataUtils.getInstance(SplashActivity.this).setString(FC_ADMOB_ID_NATIVE_MAIN, admob_native_id_main);
                    DataUtils.getInstance(SplashActivity.this).setString(FC_ADMOB_ID_NATIVE_LOCK, admob_native_id_lock);
                    DataUtils.getInstance(SplashActivity.this).setString(FC_ADMOB_ID_FULL, admob_full_id);
                    DataUtils.getInstance(SplashActivity.this).setString(FC_ADMOB_ID_FULL_START, admob_full_id_start);

                    // Runs after the IDs are stored: the fetched app ID is passed to initMobileAds
                    // first, then the two full-screen unit IDs are handed to the load and init
                    // helpers.
                    AdmobAdvancedUltis.initMobileAds(SplashActivity.this, admob_app_id);

                    AdmobUltis.loadAdsFullStart(SplashActivity.this, admob_full_id_start);
                    AdmobUltis.initAdsFull(SplashActivity.this, admob_full_id);
                }
            }
        });
    }
}
