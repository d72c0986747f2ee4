/*
 * Dialog for setting the SMS flash alert: on-length and off-length in 50 ms steps, and a repeat
 * count starting at one. The constructor loads the stored values from MainActivity's preference
 * helper into three seek bars and their labels. A Test button toggles a FlashManager on its own
 * thread and receives live timing changes, but not the repeat count. OK saves all three values and
 * calls showRateOrAds. Any cancel or dismiss stops a running test through the shared flashManager
 * field.
 */
package com.zalnozo.flashalert.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalnozo.flashalert.activites.MainActivity;
import com.zalnozo.flashalert.alert.FlashManager;
import com.zalnozo.flashnotification.R;

public class SmsSettingDialog extends Dialog {

    private TextView tvOnLength;
    private TextView tvOffLength;
    private TextView tvTimes;
    private TextView btOK;
    private TextView btCancle;
    private SeekBar sbOnLength;
    private SeekBar sbOffLength;
    private SeekBar sbTimes;
    private TextView btTest;
    private MainActivity settingActivity;
    /**
     * Null means no test flash is running, which drives the Test button toggle and the live timing
     * updates.
     */
    private FlashManager flashManager;

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.sms_setting_bt_cancel:
                    dismiss();
                    if (flashManager != null) {
                        flashManager.stop();
                    }
                    break;
                case R.id.sms_setting_bt_ok:
                    // Lengths use the zero-based progress plus one times 50, so progress 0 saves
                    // 50 ms and progress 5 saves 300 ms.
                    settingActivity.getSharePreferenceUtils().setSMSOnLength((sbOnLength.getProgress() + 1) * 50);
                    settingActivity.getSharePreferenceUtils().setSMSOffLength(((sbOffLength.getProgress() + 1) * 50));
                    // The count has no scaling: progress 0 saves 1 time and progress 2 saves 3
                    // times.
                    settingActivity.getSharePreferenceUtils().setTimes((sbTimes.getProgress() + 1));
                    dismiss();
                    if (flashManager != null) {
                        flashManager.stop();
                    }
                    // This is reached only after the three values are saved and the dialog is
                    // closed.
                    settingActivity.showRateOrAds();
                    break;
                case R.id.sms_setting_bt_test:
                    if (flashManager == null) {
                        btTest.setText(settingActivity.getResources().getString(R.string.test_off));
                        // The test receives only the on and off lengths; the repeat-count bar
                        // plays no part in the test flash.
                        flashManager = FlashManager.getInstance(settingActivity, (sbOnLength.getProgress() + 1) * 50,
                                (sbOffLength.getProgress() + 1) * 50, 0, false);
                        // The flash loop runs off the UI thread so the dialog keeps responding
                        // while it blinks.
                        new Thread(flashManager).start();
                    } else {
                        btTest.setText(settingActivity.getResources().getString(R.string.test_on));
                        if (flashManager.isRunning()) {
                            flashManager.stop();
                        }
                        // Dropping the reference returns to the idle state, so the next press
                        // builds a fresh FlashManager.
                        flashManager = null;
                    }
                    break;
            }

        }
    };

    private SeekBar.OnSeekBarChangeListener onSeekBar = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (seekBar.getId()) {
                case R.id.sms_setting_onlength_seekbar:
                    if (flashManager != null) {
                        // While a test is active, the new on-length goes straight to the running
                        // FlashManager.
                        flashManager.setTime_on((progress + 1) * 50);
                    }
                    tvOnLength.setText((progress + 1) * 50 + " ms");

                    break;
                case R.id.sms_setting_offlength_seekbar:
                    if (flashManager != null) {
                        flashManager.setTime_off((progress + 1) * 50);
                    }
                    tvOffLength.setText((progress + 1) * 50 + " ms");

                    break;
                case R.id.sms_setting_times_seekbar:
                    // Only the label changes here; the count reaches storage only when OK is
                    // pressed.
                    tvTimes.setText((progress + 1) + " time(s)");

                    break;
            }

        }
    };

    public SmsSettingDialog(MainActivity activity, int theme) {
        super(activity, theme);

        this.settingActivity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_sms_setting);
        tvOnLength = findViewById(R.id.sms_setting_onlength_count);
        tvOffLength = findViewById(R.id.sms_setting_offlength_count);
        tvTimes = findViewById(R.id.sms_setting_times_count);

        btOK = findViewById(R.id.sms_setting_bt_ok);
        btCancle = findViewById(R.id.sms_setting_bt_cancel);
        btTest = findViewById(R.id.sms_setting_bt_test);

        sbOnLength = findViewById(R.id.sms_setting_onlength_seekbar);
        sbOffLength = findViewById(R.id.sms_setting_offlength_seekbar);
        sbTimes = findViewById(R.id.sms_setting_times_seekbar);

        sbOnLength.setOnSeekBarChangeListener(onSeekBar);
        sbOffLength.setOnSeekBarChangeListener(onSeekBar);
        sbTimes.setOnSeekBarChangeListener(onSeekBar);

        btOK.setOnClickListener(onClickListener);
        btCancle.setOnClickListener(onClickListener);
        btTest.setOnClickListener(onClickListener);

        // This reverses the length mapping: a stored 300 ms gives 300 / 50 - 1 = 5.
        sbOnLength.setProgress(settingActivity.getSharePreferenceUtils().getSMSOnLength() / 50 - 1);
        sbOffLength.setProgress(settingActivity.getSharePreferenceUtils().getSMSOffLength() / 50 - 1);
        // The count is stored one-based, so subtracting one gives the bar position; a stored 3
        // gives progress 2.
        sbTimes.setProgress(settingActivity.getSharePreferenceUtils().getTimes() - 1);
        tvOnLength.setText(settingActivity.getSharePreferenceUtils().getSMSOnLength() + " ms");
        tvOffLength.setText(settingActivity.getSharePreferenceUtils().getSMSOffLength() + " ms");
        tvTimes.setText(settingActivity.getSharePreferenceUtils().getTimes() + " time(s)");

        // Back-press cancellation stops any test flash so it does not keep running after the
        // dialog closes.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (flashManager != null) {
                    flashManager.stop();
                }
            }
        });

        // Every dismissal, including the button handlers' dismiss() calls, passes through here and
        // stops a running test.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (flashManager != null) {
                    flashManager.stop();
                }
            }
        });
    }
}
