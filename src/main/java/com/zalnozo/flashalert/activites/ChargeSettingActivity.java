/*
 * Shows one switch for the charging-screen setting, reading its stored state through DataUtils
 * before the layout is built. A tap on the row or on the switch's container flips the switch,
 * stores the new state and greys or enables the two labels to match. When AppUtils.isAndroid26()
 * is true, the same tap also starts PowerConnectListenService, or sends it a stop request. The up
 * button closes the screen.
 */
package com.zalnozo.flashalert.activites;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.zalnozo.flashalert.service.PowerConnectListenService;
import com.zalnozo.flashalert.ultis.AppUtils;
import dorritra.callscreen.utils.DataUtils;
import com.zalnozo.flashnotification.R;

/**
 * Screen with a single switch for the charging-screen setting, which is stored through DataUtils.
 */
public class ChargeSettingActivity extends Activity {

    private static final String TAG = ChargeSettingActivity.class.getName();
    public static String KEY_LOCKSCREEN = "key_lockscreen";

    private SwitchCompat swCheck;
    private TextView tvScreenLockTitle;
    private TextView tvScreenLockDetail;
    private boolean isScreenLock;
    private boolean isCharging = true;
    private DataUtils dataUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataUtils = DataUtils.getInstance(this);
        setContentView(R.layout.activity_charge_setting);
        // initData must run first, because initLayout sets the switch and labels from
        // isScreenLock.
        initData();
        initLayout();
    }

    private void initData() {
        isScreenLock = dataUtils.isChargingScreen();
    }

    public void initLayout() {
        ImageButton btUp = findViewById(R.id.setting_bt_up);
        btUp.setOnClickListener(onClickListener);

        RelativeLayout cLockScreen = findViewById(R.id.setting_charge_container);
        cLockScreen.setOnClickListener(onClickListener);

        FrameLayout fCheckbox = findViewById(R.id.setting_charge_checkbox_container);
        fCheckbox.setOnClickListener(onClickListener);

        tvScreenLockTitle = findViewById(R.id.setting_charge_tv_first);
        tvScreenLockDetail = findViewById(R.id.setting_charge_tv_second);
        swCheck = findViewById(R.id.setting_charge_checkbox);
        // The switch only shows the stored value here; taps reach it through the two container
        // listeners, which flip it in code.
        swCheck.setChecked(isScreenLock);
        setViewFastChargeEnable(isScreenLock);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Enables or greys both labels to match the setting; it needs initLayout to have found the
     * views, or the fields are still null.
     */
    public void setViewFastChargeEnable(boolean isEnable) {
        tvScreenLockTitle.setEnabled(isEnable);
        tvScreenLockDetail.setEnabled(isEnable);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.setting_charge_container:
                case R.id.setting_charge_checkbox_container:
                    // The switch is flipped before it is read, so the stored value and the labels
                    // both take the new state.
                    swCheck.setChecked(!swCheck.isChecked());
                    dataUtils.setChargingScreen(swCheck.isChecked());
                    setViewFastChargeEnable(swCheck.isChecked());

                    // When AppUtils.isAndroid26() is false, the tap only stores the setting and
                    // touches no service.
                    if(AppUtils.isAndroid26()){
                        if(swCheck.isChecked()) {
                            startService(new Intent(ChargeSettingActivity.this, PowerConnectListenService.class));
                        }else{
                            // The stop request also goes through startService, marked by the
                            // boolean extra "STOP" set to true.
                            Intent i = new Intent(ChargeSettingActivity.this, PowerConnectListenService.class);
                            i.putExtra("STOP", true);
                            startService(i);
                        }
                    }
                    break;
                case R.id.setting_bt_up:
                    finish();
                    break;
            }
        }
    };
}
