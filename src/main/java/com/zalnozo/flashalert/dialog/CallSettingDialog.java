/*
 * Dialog for setting how long the flash stays on and off when a call alert runs, each in 50 ms
 * steps taken from two seek bars. The constructor loads the stored lengths from MainActivity's
 * preference helper into the bars and labels. A Test button toggles a FlashManager running on its
 * own thread, and moving the bars pushes the new timings into it live. OK saves both lengths and
 * calls the activity's showRateOrAds. Cancel, back-press cancel and any dismissal all stop a
 * running test flash through the shared flashManager field.
 */
package com.zalnozo.flashalert.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalnozo.flashalert.activites.MainActivity;
import com.zalnozo.flashalert.alert.FlashManager;
import com.zalnozo.flashnotification.R;

public class CallSettingDialog extends Dialog {

    private TextView tvOnLength;
    private TextView tvOffLength;
    private TextView btOK;
    private TextView btCancle;
    private SeekBar sbOnLength;
    private SeekBar sbOffLength;
    private TextView btTest;
    private MainActivity settingActivity;
    /**
     * A null value means no test flash is active; the Test button uses this to decide whether to
     * start or stop.
     */
    private FlashManager flashManager;

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.call_setting_bt_cancel:
                    dismiss();
                    if (flashManager != null) {
                        flashManager.stop();
                    }
                    break;
                case R.id.call_setting_bt_ok:
                    // Progress is zero-based, so one is added before scaling; progress 0 saves 50
                    // ms and progress 3 saves 200 ms.
                    settingActivity.getSharePreferenceUtils().setCallOnLength((sbOnLength.getProgress() + 1) * 50);
                    settingActivity.getSharePreferenceUtils().setCallOffLength((sbOffLength.getProgress() + 1) * 50);
                    dismiss();
                    if (flashManager != null) {
                        flashManager.stop();
                    }
                    // This runs only after the settings are saved and the dialog is dismissed, so
                    // it is reached only on the OK path.
                    settingActivity.showRateOrAds();
                    break;
                case R.id.call_setting_bt_test:
                    // The Test button is a toggle: the first press starts a flash loop, and the
                    // next press stops it and clears the field.
                    if (flashManager == null) {
                        btTest.setText(settingActivity.getResources().getString(R.string.test_off));
                        flashManager = FlashManager.getInstance(settingActivity, (sbOnLength.getProgress() + 1) * 50,
                                (sbOffLength.getProgress() + 1) * 50, 0, false);
                        // The flash loop runs on a new thread so the dialog's UI thread stays
                        // responsive while the light blinks.
                        new Thread(flashManager).start();
                    } else {
                        btTest.setText(settingActivity.getResources().getString(R.string.test_on));
                        if (flashManager.isRunning()) {
                            flashManager.stop();
                        }
                        // Clearing the reference restores the "not testing" state, so the next
                        // press starts a new FlashManager.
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
                case R.id.call_setting_onlength_seekbar:
                    if (flashManager != null) {
                        // While a test is running, the new on-length is applied to it at once, so
                        // the user sees the change without restarting.
                        flashManager.setTime_on((progress + 1) * 50);
                    }
                    tvOnLength.setText((progress + 1) * 50 + " ms");
                    break;
                case R.id.call_setting_offlength_seekbar:
                    if (flashManager != null) {
                        flashManager.setTime_off((progress + 1) * 50);
                    }
                    tvOffLength.setText((progress + 1) * 50 + " ms");
                    break;
            }

        }
    };

    public CallSettingDialog(MainActivity context, int themeResId) {
        super(context, themeResId);
        this.settingActivity = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_call_setting);
        tvOnLength = findViewById(R.id.call_setting_onlength_count);
        tvOffLength = findViewById(R.id.call_setting_offlength_count);

        btOK = findViewById(R.id.call_setting_bt_ok);
        btCancle = findViewById(R.id.call_setting_bt_cancel);
        btTest = findViewById(R.id.call_setting_bt_test);

        sbOnLength = findViewById(R.id.call_setting_onlength_seekbar);
        sbOffLength = findViewById(R.id.call_setting_offlength_seekbar);

        sbOnLength.setOnSeekBarChangeListener(onSeekBar);
        sbOffLength.setOnSeekBarChangeListener(onSeekBar);

        btOK.setOnClickListener(onClickListener);
        btCancle.setOnClickListener(onClickListener);
        btTest.setOnClickListener(onClickListener);

        // This reverses the save mapping: a stored 200 ms gives 200 / 50 - 1 = 3.
        sbOnLength.setProgress(settingActivity.getSharePreferenceUtils().getCallOnLength() / 50 - 1);
        sbOffLength.setProgress(settingActivity.getSharePreferenceUtils().getCallOffLength() / 50 - 1);
        tvOnLength.setText(settingActivity.getSharePreferenceUtils().getCallOnLength() + " ms");
        tvOffLength.setText(settingActivity.getSharePreferenceUtils().getCallOffLength() + " ms");

        // Cancelling with back (outside touches are disabled above) also stops any test flash, so
        // it does not outlive the dialog.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.d("TEST","On onCancel");
                if (flashManager != null) {
                    flashManager.stop();
                }
            }
        });

        // Every way of closing the dialog, including the dismiss() calls in the button handler,
        // ends here, so a running test is always stopped on close.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.d("TEST","On Dismiss");
                if (flashManager != null) {
                    flashManager.stop();
                }
            }
        });

    }
}
