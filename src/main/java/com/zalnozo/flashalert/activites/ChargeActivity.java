/*
 * Shows a full-screen panel with the clock, date and live battery details: level, temperature,
 * voltage, health and a three-stage charging animation. onCreate binds the views, fills the clock
 * once, then registers one receiver for battery-changed and time broadcasts. Battery broadcasts
 * refresh the labels and progress bar and pick the stage highlight through setShimmer, while time
 * broadcasts re-run the clock task. The receiver stays registered until onDestroy. Two buttons
 * either close the screen or offer, through a dialog, to switch the charging screen off via
 * DataUtils.
 */
package com.zalnozo.flashalert.activites;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dorritra.callscreen.activities.SplashActivity;

import com.zalnozo.flashalert.ultis.AdmobAdvancedUltis;
import dorritra.callscreen.utils.DataUtils;
import com.zalnozo.flashnotification.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ChargeActivity extends Activity implements View.OnClickListener{
	private static RelativeLayout layout;
	private TextView tvDate;
	private TextView tvTime;
	private TextView tvBattery;
	private ImageView ivCharging;
	private TextView batteryTemp;
	private TextView batteryVol;
	private TextView batteryHealth;
	private ProgressBar progressBarBattery;
	private LinearLayout shimmerBattery;
	private FrameLayout shimmer_state_1;
	private FrameLayout shimmer_state_2;
	private FrameLayout shimmer_state_3;
	private TextView tvState1;
	private TextView tvState2;
	private TextView tvState3;
	private int batteryLevel = 75;
	private SharedPreferences sharedPreferences;
	/**
	 * One receiver serves both jobs because onCreate registers a single filter holding all four
	 * actions, so each branch below must check the action.
	 */
	private BroadcastReceiver batteryBroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// ACTION_BATTERY_CHANGED is a sticky broadcast, so the last value arrives as soon
				// as the receiver is registered and the labels fill without waiting for a real
				// change.
				if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
					// Missing extras default to 0, which shows "0%" and gives a status that
					// matches no charging case, so setShimmer takes its not-charging branch.
					int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
					int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
					tvBattery.setText(level+"%");
					batteryLevel = level;
					// The extra is in tenths of a degree Celsius and integer division truncates,
					// e.g. 314 becomes 31 and is shown as "31°C".
					int temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
					// The extra is in millivolts, e.g. 4235 becomes 4.235f and is shown as
					// "4.24V"; an absent extra falls back to 5000, which gives "5.00V".
					float voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 5000) / 1000.0f;
					int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
					batteryTemp.setText(temp+"°C");
					batteryVol.setText(String.format("%.2fV", voltage));
					// Presetting "Good" means the empty default case keeps it for any health code
					// not listed, including the fallback 0.
					String healthState = "Good";
					switch (health) {
					case BatteryManager.BATTERY_HEALTH_COLD:
						healthState = "Cold";
						break;
					case BatteryManager.BATTERY_HEALTH_DEAD:
						healthState = "Dead";
						break;
					case BatteryManager.BATTERY_HEALTH_GOOD:
						healthState = "Good";
						break;
					case BatteryManager.BATTERY_HEALTH_OVERHEAT:
						healthState = "Over Heat";
						break;
					case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
						healthState = "Over Voltage";
						break;
					case BatteryManager.BATTERY_HEALTH_UNKNOWN:
						healthState = "Unknown";
						break;
					case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
						healthState = "Unknown";
						break;
					default:

						break;
					}
					batteryHealth.setText(healthState);
					progressBarBattery.setProgress(batteryLevel);
					// The raw status is passed on so the animation can tell charging, full and
					// every other state apart.
					setShimmer(level,status);
				}else if(action.equals(Intent.ACTION_TIME_CHANGED)
				|| action.equals(Intent.ACTION_TIME_TICK)
				|| action.equals(Intent.ACTION_TIMEZONE_CHANGED)){
					// TIME_TICK fires each minute, so a new SetTimeTask runs every minute to keep
					// the clock current.
					setTime();
				}
		}


	};
	int counter = 0;
	public static boolean isNotFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Ads are initialised with the app id held by SplashActivity before the activity itself is
		// set up.
		AdmobAdvancedUltis.initMobileAds(this,SplashActivity.admob_app_id);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_charge_dialog);
		// Views must be bound before setTime and registerReceiver, because both the task and the
		// sticky battery broadcast write straight into these TextViews.
		bindView();
		initShimmer();
		setupCoordinatorLayout();
		setTime();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		intentFilter.addAction(Intent.ACTION_TIME_TICK);
		intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
		intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		// TIME_TICK is delivered only to receivers registered in code, which is why this filter is
		// registered here instead of in the manifest.
		registerReceiver(batteryBroadcast, intentFilter);
	}

	private void bindView() {
		tvDate = findViewById(R.id.tvDate);
		tvTime = findViewById(R.id.tvTime);
		tvBattery = findViewById(R.id.tv_percent);
		ivCharging = findViewById(R.id.iv_percent);
		batteryTemp = findViewById(R.id.tvBatteryStatus1);
		batteryVol = findViewById(R.id.tvBatteryStatus2);
		batteryHealth = findViewById(R.id.tvBatteryStatus3);
		progressBarBattery = findViewById(R.id.progressBarBattery);

		findViewById(R.id.bt_setting_container).setOnClickListener(this);
		findViewById(R.id.bt_close_container).setOnClickListener(this);

		setStatusBar();

	}

	public void setTime(){
		new SetTimeTask().execute();
	}

	/**
	 * Uses a raw AsyncTask: doInBackground builds the strings off the main thread, and
	 * onPostExecute writes them to the views on the UI thread.
	 */
	class SetTimeTask extends AsyncTask{

		@Override
		protected Object doInBackground(Object[] objects) {
			return formatTimeAndDate();
		}

		@Override
		protected void onPostExecute(Object o) {
			// The cast holds because doInBackground returns only the list built by
			// formatTimeAndDate.
			showTimeAndDate((ArrayList<String>) o);
		}

		/**
		 * The list order is fixed: index 0 is the time and index 1 is the date, which is what
		 * showTimeAndDate reads.
		 */
		protected ArrayList<String> formatTimeAndDate(Void... x) {

			ArrayList<String> result = new ArrayList<>();
			// Time
			Date date = Calendar.getInstance().getTime();
			// Uses a 24-hour clock, so 9:05 pm is shown as "21:05".
			String time = DateFormat.format("HH:mm", date).toString();
			result.add(time);
			// Date

			SimpleDateFormat dateFormater = new SimpleDateFormat("EEE, d MMMM");
			Date d = new Date();
			String strDate=dateFormater.format(d);
			result.add(strDate);

			return result;
		}

		protected void showTimeAndDate(ArrayList<String> arrayList) {
			super.onPostExecute(arrayList);
			tvTime.setText(arrayList.get(0));
			tvDate.setText(arrayList.get(1));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any exception from unregistering is swallowed so the rest of teardown is not
		// interrupted.
		try{
			unregisterReceiver(batteryBroadcast);
		}catch (Exception e){}


	}

	/**
	 * Only closes this activity; it is called for the Home key.
	 */
	public void unlock() {
		finish();
	}

	private void initShimmer(){
		shimmerBattery = findViewById(R.id.shimmer_battery);
		shimmer_state_1 = findViewById(R.id.shimmer_view_container_1);
		shimmer_state_2 = findViewById(R.id.shimmer_view_container_2);
		shimmer_state_3 = findViewById(R.id.shimmer_view_container_3);
		tvState1 = findViewById(R.id.shimmer_view_1);
		tvState2 = findViewById(R.id.shimmer_view_2);
		tvState3 = findViewById(R.id.shimmer_view_3);
	}

	/**
	 * With level 87 while charging, the second branch runs: stage 1 is solid, stage 2 blinks and
	 * stage 3 stays dimmed. Below 80 only stage 1 blinks, and from 95 up stages 1 and 2 are solid
	 * while stage 3 blinks.
	 */
	private void setShimmer(int level,int chargingState){
		// The animation is reloaded on every battery broadcast, and one instance is shared by
		// every view started in this call.
		Animation animShimmer = AnimationUtils.loadAnimation(ChargeActivity.this, R.anim.blink_alpha);
		if(chargingState==BatteryManager.BATTERY_STATUS_CHARGING){
			ivCharging.setVisibility(View.VISIBLE);
			shimmerBattery.startAnimation(animShimmer);
			// All stages are dimmed to 0.6 first, and each branch then raises the stages already
			// reached to full opacity.
			shimmer_state_1.setAlpha(0.6f);
			shimmer_state_2.setAlpha(0.6f);
			shimmer_state_3.setAlpha(0.6f);
			if(level<80){
				shimmer_state_1.setAlpha(1f);
				shimmer_state_1.startAnimation(animShimmer);
				shimmer_state_2.clearAnimation();
				shimmer_state_3.clearAnimation();
			}else if (level<95){
				shimmer_state_1.setAlpha(1f);
				shimmer_state_2.setAlpha(1f);
				shimmer_state_1.clearAnimation();
				shimmer_state_2.startAnimation(animShimmer);
				shimmer_state_3.clearAnimation();
			}else{
				shimmer_state_1.setAlpha(1f);
				shimmer_state_2.setAlpha(1f);
				shimmer_state_3.setAlpha(1f);
				shimmer_state_1.clearAnimation();
				shimmer_state_2.clearAnimation();
				shimmer_state_3.startAnimation(animShimmer);
			}
		}else if (chargingState==BatteryManager.BATTERY_STATUS_FULL){
			ivCharging.setVisibility(View.VISIBLE);
			shimmerBattery.clearAnimation();
			shimmer_state_1.clearAnimation();
			shimmer_state_2.clearAnimation();
			shimmer_state_3.clearAnimation();
			shimmer_state_1.setAlpha(1f);
			shimmer_state_2.setAlpha(1f);
			shimmer_state_3.setAlpha(1f);
		}else{
			ivCharging.setVisibility(View.GONE);
			shimmerBattery.clearAnimation();
			shimmer_state_1.clearAnimation();
			shimmer_state_2.clearAnimation();
			shimmer_state_3.clearAnimation();
			shimmer_state_1.setAlpha(0.6f);
			shimmer_state_2.setAlpha(0.6f);
			shimmer_state_3.setAlpha(0.6f);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		// Returning true consumes the Home key after closing the screen, so it is not passed on.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			unlock();
			return true;
		}
		// An exception from the default dispatch is swallowed and the event is reported as
		// handled.
		try {
			return super.dispatchKeyEvent(event);
		} catch (Exception e) {
			return true;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.bt_setting_container:
				// In the dialog, the negative "disable" button calls setChargingScreen(false) and
				// closes the screen, while the positive "not now" button only dismisses the
				// dialog.
				new AlertDialog.Builder(this).setTitle(R.string.disable_charge_title)
						.setMessage(R.string.disable_charge_mess)
						.setNegativeButton(R.string.str_disable,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										DataUtils.getInstance(ChargeActivity.this).setChargingScreen(false);
										finish();
									}
								})
						.setPositiveButton(R.string.str_not_now,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).setIconAttribute(android.R.attr.alertDialogIcon)
						.create()
						.show();
				break;
			case R.id.bt_close_container:
				// Only finishes the activity; the receiver is released later in onDestroy.
				finish();
				break;
		}
	}


	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	public void setStatusBar(){
	}

	private void setupCoordinatorLayout() {
	}
}
