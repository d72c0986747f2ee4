/*
 * Dialog that lets the user pick a battery percentage with a seek bar, in steps of five. The
 * constructor reads the stored value from the MainActivity's preference helper and sets the seek
 * bar and label from it. Moving the bar changes only the label. OK saves the value and passes the
 * new text back to MainActivity, while Cancel just closes the dialog.
 */
package com.zalnozo.flashalert.dialog;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalnozo.flashalert.activites.MainActivity;
import com.zalnozo.flashnotification.R;

public class BaterySettingDialog extends Dialog {
	
	private TextView tvBattery;
	private TextView btOK;
	private TextView btCancle;
	private SeekBar sbBattery;
	private MainActivity settingActivity;

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.battery_setting_bt_cancel:
				dismiss();
				break;
			case R.id.battery_setting_bt_ok:
				settingActivity.getSharePreferenceUtils()
						.setBattery(sbBattery.getProgress() * 5);
				settingActivity.updateBattery(sbBattery.getProgress() * 5
						+ " %");
				dismiss();
				break;
			default:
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
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			switch (seekBar.getId()) {
			case R.id.battery_setting_onlength_seekbar:
				// The label tracks the bar live using the same times-five mapping; nothing is
				// saved until OK is pressed.
				tvBattery.setText(progress * 5 + " %");
				break;
			}

		}
	};

	public BaterySettingDialog(MainActivity activity, int theme) {
		super(activity, theme);
		this.settingActivity = activity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_battery_setting);
		tvBattery = findViewById(R.id.battery_setting_onlength_count);

		btOK = findViewById(R.id.battery_setting_bt_ok);
		btCancle = findViewById(R.id.battery_setting_bt_cancel);

		sbBattery = findViewById(R.id.battery_setting_onlength_seekbar);

		sbBattery.setOnSeekBarChangeListener(onSeekBar);

		btOK.setOnClickListener(onClickListener);
		btCancle.setOnClickListener(onClickListener);

		// Integer division reverses the times-five mapping, so a stored 20 gives progress 4, and a
		// stored 23 also gives 4.
		sbBattery.setProgress(settingActivity.getSharePreferenceUtils()
				.getBattery() / 5);
		// The label is set after the seek bar, so it shows the raw stored value (for example "23
		// %") rather than the rounded step that the bar's listener would have written.
		tvBattery.setText(settingActivity.getSharePreferenceUtils()
				.getBattery() + " %");
	}
}
