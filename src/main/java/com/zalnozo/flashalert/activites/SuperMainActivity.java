/*
 * Home screen that opens MainActivity and MainActivityColor, toggles the call-assistant setting,
 * and handles rating, sharing, the policy page and language choice, with ads placed around these
 * actions. onCreate applies the stored language, tries a start interstitial, wires the rows, fills
 * the language label, loads native and MREC ads, and starts a Remote Config check whose result may
 * open NewVersionDialog. Switch states live in SharePreferenceUtils and DataUtils preferences.
 * onResume re-reads two of them, while the call-assistant state is read once and then changed only
 * by its row. Leaving goes through a rate prompt, a two-press back check, an interstitial and then
 * ThankActivity.
 */
package com.zalnozo.flashalert.activites;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import dorritra.callscreen.activities.MainActivityColor;
import dorritra.callscreen.activities.SplashActivity;
import dorritra.callscreen.utils.Constant;
import dorritra.callscreen.utils.DataUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.zalnozo.flashalert.datamodel.OnAdsCloseListener;
import com.zalnozo.flashalert.dialog.NewVersionDialog;
import com.zalnozo.flashalert.dialog.RateDialog;
import com.zalnozo.flashalert.ultis.AdmobAdvancedUltis;
import com.zalnozo.flashalert.ultis.AdmobUltis;
import com.zalnozo.flashalert.ultis.AppUtils;
import com.zalnozo.flashalert.ultis.ApplovinUltis;
import com.zalnozo.flashalert.ultis.FanUtils;
import com.zalnozo.flashalert.ultis.MovistarUltis;
import com.zalnozo.flashalert.ultis.SharePreferenceUtils;
import com.zalnozo.flashnotification.R;

import java.util.ArrayList;

public class SuperMainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set by the first back press and cleared by a Handler 2000 ms later; a second press while it
     * is true leaves through showThankActivity.
     */
    private boolean doubleBackToExitPressedOnce;

    private SwitchCompat switchCompatFlash;
    private SwitchCompat switchCompatCall;
    private SwitchCompat switchCompatCallAssis;

    private TextView tvLanguage;

    private final static long CONFIG_EXPIRE_SECOND = 43200L;

    /**
     * Remote Config keys read in checkForUpdate: a flag saying a new version exists, and the
     * package name that NewVersionDialog receives.
     */
    private final static String UPDATE_CONFIG_KEY = "is_update";
    private final static String NEW_PKG_KEY = "new_pkg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored language is applied before setContentView, so the layout is inflated after
        // the locale change; an empty key means no language has been chosen.
        AppUtils.changeLanguage(this, SharePreferenceUtils.getInstance(this).getString("language_key", ""));
        setContentView(R.layout.activity_start);

        // Start interstitial fallback chain: FanUtils first, then AdmobUltis.showAdsFullStart,
        // then MovistarUltis, each tried only when the one before it returned false.
        if (!FanUtils.showAdsFull()) {
            if (!AdmobUltis.showAdsFullStart())
                MovistarUltis.showFullAdsStatic(null);
        }

        // Close the activity when running under a different package name
        if (!getPackageName().equals("com.zalnozo.flashnotification")) {
            finish();
        }

        initView();
        initLanguage();
        AdmobAdvancedUltis.refreshAd(this, SplashActivity.admob_native_id_main);
        FanUtils.showNativeAd(this, false);

        ApplovinUltis.loadMrec(this);
        getData();
    }

    private void initLanguage() {
        tvLanguage = findViewById(R.id.tvLanguage_2nd);
        String language = SharePreferenceUtils.getInstance(this).getString("language_key", "");
        // An empty stored key shows the default label; any other key is looked up in
        // Constant.mapLanguage to get its display name.
        if ("".equals(language)) {
            tvLanguage.setText(getString(R.string.str_default));
        } else {
            tvLanguage.setText(Constant.mapLanguage.get(language));
        }
    }

    private void showLanguageDialog() {
        String language = SharePreferenceUtils.getInstance(this).getString("language_key", "");

        // Labels and keys come from two passes over the same unchanged map, so index which in the
        // dialog matches index which in keys; entry 0's label is then replaced by the default
        // string.
        CharSequence[] charSequences = Constant.mapLanguage.values().toArray(new CharSequence[Constant.mapLanguage.size()]);
        charSequences[0] = getString(R.string.str_default);

        ArrayList<String> keys = new ArrayList<>(Constant.mapLanguage.keySet());

        // If the stored key is not among the keys, indexOf gives -1 and the dialog opens with no
        // item checked.
        new AlertDialog.Builder(this)
                .setTitle(R.string.str_language)
                .setSingleChoiceItems(charSequences, keys.indexOf(language), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking an item saves its key and applies it, then the app starts again
                        // from SplashActivity and this screen is closed, so the new language takes
                        // effect from a fresh start.
                        SharePreferenceUtils.getInstance(SuperMainActivity.this).setString("language_key", keys.get(which));
                        dialog.dismiss();
                        AppUtils.changeLanguage(SuperMainActivity.this, keys.get(which));
                        startActivity(new Intent(SuperMainActivity.this, SplashActivity.class));
                        finish();

                    }
                })
                .create().show();
    }

    @Override
    public void initView() {
        findViewById(R.id.rlFlashNotification).setOnClickListener(this::onClick);
        findViewById(R.id.rlColorPhone).setOnClickListener(this::onClick);
        findViewById(R.id.rlCallAssistant).setOnClickListener(this::onClick);
        findViewById(R.id.rlRate).setOnClickListener(this::onClick);
        findViewById(R.id.rlShare).setOnClickListener(this::onClick);
        findViewById(R.id.rlPolicy).setOnClickListener(this::onClick);
        findViewById(R.id.rlLanguage).setOnClickListener(this::onClick);
        findViewById(R.id.iv_more_container).setOnClickListener(this::onClick);

        switchCompatFlash = findViewById(R.id.ivFlashOnOff);
        switchCompatCall = findViewById(R.id.ivColorPhone);
        switchCompatCallAssis = findViewById(R.id.sc_2);
        findViewById(R.id.rlCallAssistant).setOnClickListener(this::onClick);
        // The call-assistant switch defaults to on when the preference has never been written.
        switchCompatCallAssis.setChecked(DataUtils.getInstance(this).getBoolean("is_call_assist", true));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on each resume so the switches reflect stored values that changed while another
        // screen was in front.
        switchCompatFlash.setChecked(SharePreferenceUtils.getInstance(this).isFlashOnOff());
        switchCompatCall.setChecked(DataUtils.getInstance(this).getBoolean("is_call_screen", false));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlLanguage:
                showLanguageDialog();
                break;
            case R.id.rlFlashNotification:
                // The feature screen is started before the interstitial is tried, using the same
                // FanUtils, AdmobUltis, MovistarUltis fallback order as onCreate.
                startActivity(new Intent(this, MainActivity.class));

                if (!FanUtils.showAdsFull()) {
                    if (!AdmobUltis.showAdsFull(null))
                        MovistarUltis.showFullAdsStatic(null);
                }
                break;
            case R.id.rlColorPhone:
                startActivity(new Intent(this, MainActivityColor.class));
                if (!FanUtils.showAdsFull()) {
                    if (!AdmobUltis.showAdsFull(null))
                        MovistarUltis.showFullAdsStatic(null);
                }
                break;
            case R.id.rlCallAssistant:
                // The row flips the switch first and then saves the switch's new state, so the
                // stored value matches what is shown.
                switchCompatCallAssis.setChecked(!switchCompatCallAssis.isChecked());
                DataUtils.getInstance(this).setBoolean("is_call_assist", switchCompatCallAssis.isChecked());
                break;

            case R.id.iv_more_container:
            case R.id.rlRate:
                new RateDialog(this, false).show();
                break;


            case R.id.nav_policy_container:
            case R.id.rlPolicy:
                Intent policyIntent = new Intent(Intent.ACTION_VIEW);
                policyIntent.setData(Uri.parse("https://sites.google.com/view/flashalertteam/privacy-policy"));
                startActivity(policyIntent);
                break;


            case R.id.nav_share_container:
            case R.id.rlShare:

                Intent share_intent = new Intent();
                share_intent.setAction(Intent.ACTION_SEND);
                // The share text ends with a store link built from this app's own package name.
                share_intent.putExtra(Intent.EXTRA_TEXT, "#share Good Apps :D https://play.google.com/store/apps/details?id="
                        + getPackageName());
                share_intent.setType("text/plain");
                startActivity(Intent.createChooser(share_intent, "Share via"));
                break;

        }
    }


    @Override
    public void onBackPressed() {
        // Until is_rate is set, every back press opens the rate dialog and stops there; this path
        // passes true to RateDialog, while the rate row passes false.
        if (!DataUtils.getInstance(this).getBoolean("is_rate", false)) {
            RateDialog rateDialog = new RateDialog(this, true);
            rateDialog.show();
            return;
        }
        if (doubleBackToExitPressedOnce) {
            showThankActivity();
            return;
        }

        // Example: a press at 0 ms sets the flag and shows the toast; a press at 1500 ms reaches
        // showThankActivity; a press at 2500 ms finds the flag cleared and shows the toast again.
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Closes this screen and opens ThankActivity through one listener, which is offered to
     * FanUtils, AdmobUltis and MovistarUltis in that order; the first helper that returns true
     * receives it and the chain stops.
     */
    public void showThankActivity() {
        OnAdsCloseListener onAdsClosed = new OnAdsCloseListener() {
            @Override
            public void onClose() {
                finish();
                startActivity(new Intent(SuperMainActivity.this, ThankActivity.class));
            }
        };

        if (FanUtils.showAdsFull(onAdsClosed))
            return;

        if (AdmobUltis.showAdsFull(onAdsClosed))
            return;

        if (MovistarUltis.showFullAdsStatic(onAdsClosed))
            return;

        // No helper reported an ad shown, so the listener runs at once and the exit goes ahead
        // without an ad.
        onAdsClosed.onClose();
    }

    private void getData() {
        checkForUpdate();
    }

    private void checkForUpdate() {
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // A 1-second minimum fetch interval keeps fetchAndActivate from being throttled by the
        // cache, so nearly every launch asks the server for fresh values.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(1L)
                .setDeveloperModeEnabled(false)
                .build();

        firebaseRemoteConfig.setConfigSettings(configSettings);
        // Values from R.xml.default_config are returned by getBoolean and getString for any key
        // the fetch did not supply.
        firebaseRemoteConfig.setDefaults(R.xml.default_config);

        firebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled();

        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            // isDestroyed exists only from API 17, so on older devices the check relies on
            // isFinishing alone.
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                // If the fetch fails, or ends after this screen has closed, nothing is shown.
                if (task.isSuccessful() && !isFinishing()
                        && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())) {
                    boolean isUpdate = firebaseRemoteConfig.getBoolean(UPDATE_CONFIG_KEY);
                    String newVersionPkg = firebaseRemoteConfig.getString(NEW_PKG_KEY);
                    // The dialog appears only when is_update is true and new_pkg is a non-empty
                    // string; if either is missing, the screen stays unchanged.
                    if (isUpdate && newVersionPkg != null && !newVersionPkg.isEmpty()) {
                        new NewVersionDialog(SuperMainActivity.this, newVersionPkg).show();
                    }
                }
            }
        });
    }


}
