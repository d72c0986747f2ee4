/*
 * Runs the main settings screen for flash alerts. It loads stored preferences from
 * SharePreferenceUtils into switches, rows and labels, and writes each change back through two
 * shared listeners. Row taps go through clickListener, which flips switches or opens setting
 * dialogs, time pickers and other screens. Switch changes go through onCheckedChangeListener,
 * which stores the flag and enables or greys dependent rows through setViewEnable and
 * setViewDNDEnable. Turning the master flash switch on runs checkPermission, and on API 23+
 * onRequestPermissionsResult settles the final state. onResume re-reads whether a listening
 * service is active and the charging-screen flag, and showAdsFull tries a full-screen ad after
 * several actions.
 */
package com.zalnozo.flashalert.activites;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import dorritra.callscreen.activities.SplashActivity;

import com.zalnozo.flashalert.dialog.BaterySettingDialog;
import com.zalnozo.flashalert.dialog.CallSettingDialog;
import com.zalnozo.flashalert.dialog.RateDialog;
import com.zalnozo.flashalert.dialog.SmsSettingDialog;
import com.zalnozo.flashalert.dialog.UpgradeDialog;
import com.zalnozo.flashalert.service.AccessService;
import com.zalnozo.flashalert.service.NotificationService;
import com.zalnozo.flashalert.service.PowerConnectListenService;
import com.zalnozo.flashalert.ultis.AdmobAdvancedUltis;
import com.zalnozo.flashalert.ultis.AdmobUltis;
import com.zalnozo.flashalert.ultis.AppUtils;
import com.zalnozo.flashalert.ultis.ApplovinUltis;
import com.zalnozo.flashalert.ultis.FanUtils;
import com.zalnozo.flashalert.ultis.MovistarUltis;
import com.zalnozo.flashalert.ultis.SharePreferenceUtils;
import dorritra.callscreen.utils.DataUtils;
import com.zalnozo.flashnotification.R;

import java.util.ArrayList;

public class MainActivity extends Activity {

    /**
     * Rebuilt by each checkPermission call with only the permissions not yet granted.
     * onRequestPermissionsResult compares its grant count against this list's size.
     */
    private ArrayList<String> arrPermission;
    public final static String KEY_MORE = "more_app2";
    /**
     * Holds the last settings dialog opened from a row. Each row checks it so that a second tap
     * while it is showing does not stack another dialog. It is replaced each time a new one opens.
     */
    private Dialog dialog;
    private boolean doubleBackToExitPressedOnce;
    /**
     * Each of these switches except ivManageApp mirrors a stored preference. ivManageApp instead
     * reflects whether a listening service is active, as set in onResume.
     */
    private SwitchCompat ivFlashOnOff, ivCallOnOff, ivSMSOnOff,ivNormalMode, ivVibrateMode, ivSilentMode, ivManageApp;
    private RelativeLayout rlCallOnOff, rlSMSOnOff, rlNormalMode, rlVibrateMode, rlSilentMode, rlManageApp, rlDNDStart, rlDNDStop, rlDNDSetting;
    private TextView tvCallOnOff, tvSMSOnOff, tvNormalMode, tvVibrateMode,tvCallOnOff_2nd,tvSMSOnOff_2nd, tvSilentMode, tvManageApp, tvBattery, tvBatteryPercent;
    private TextView tvFlashModule;
    private SharedPreferences.Editor editor;
    /**
     * Labels loaded from R.array.flash_module_arr. The stored flash module value is used as an
     * index into this array, so it must lie within its bounds.
     */
    private String[] listFlashModule;
    /**
     * Counts dismissals of the battery dialog. An ad is tried while the count is even, so on the
     * first, third, fifth and later odd-numbered dismissals. It lives in the activity and starts
     * from zero again when the activity is recreated.
     */
    private int countAds = 0;
    private SwitchCompat sbChargingScreen;
    private SwitchCompat swDND;
    private LinearLayout rlBack;
    private RelativeLayout rlBattery;
    private TextView tvDNDStart, tvDNDStartSecond, tvDNDStop, tvDNDStopSecond;
    /**
     * Public and static, so other classes can read the fonts without a reference to this activity.
     * initView reloads all three from assets on every onCreate.
     */
    public static Typeface type_Roboto_Bold, type_Roboto_Medium, type_Roboto_Regular;
    /**
     * Preference key read into isRate during onCreate.
     */
    private final static String KEY_RATE = "rate_key";
    /**
     * Ties the requestPermissions call in checkPermission to the matching case in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_CODE = 11;
    private boolean isRate;
    private SharePreferenceUtils sharePreferenceUtils;
    /**
     * Request code passed to startActivityForResult when goAccessibility opens a system settings
     * screen.
     */
    private static final int REQUEST_CODE_ACCESSIBILITY = 123;
    /**
     * One listener serves every row and button and dispatches on view id. Rows that own a switch
     * only flip it, so the stored change happens in onCheckedChangeListener.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rlSilentMode:
                    // Flipping the switch fires onCheckedChangeListener, which stores the new
                    // silent-mode value. The two mode rows below work the same way.
                    if (ivSilentMode.isChecked()) {
                        ivSilentMode.setChecked(false);
                    } else {
                        ivSilentMode.setChecked(true);
                    }
                    break;
                case R.id.rlVibrateMode:
                    if (ivVibrateMode.isChecked()) {
                        ivVibrateMode.setChecked(false);
                    } else {
                        ivVibrateMode.setChecked(true);
                    }
                    break;
                case R.id.rlNomarlMode:
                    if (ivNormalMode.isChecked()) {
                        ivNormalMode.setChecked(false);
                    } else {
                        ivNormalMode.setChecked(true);
                    }
                    break;
                // Both ids open the same store listing through ACTION_VIEW, then show a toast and
                // play the slide-in transition.
                case R.id.nav_vip_container:
                case R.id.rlVipUpgrade:
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zalnozo.premium.flashnotification"));
                    startActivity(intent);
                    Toast.makeText(MainActivity.this, "Become VIP to have BEST service :)",  Toast.LENGTH_LONG).show();
                    overridePendingTransition(R.anim.in, R.anim.main_activity_out);
                    break;
                case R.id.rlCallOnOff:
                    // Opens only when no tracked dialog is visible, so quick double taps produce a
                    // single call settings dialog.
                    if (dialog == null || !dialog.isShowing()) {
                        dialog = new CallSettingDialog(MainActivity.this, android.R.style.Theme_Holo_Dialog_NoActionBar);
                        dialog.show();
                    }
                    break;
                case R.id.linearLayout1:
                    // Toggling here fires the ivFlashOnOff case of onCheckedChangeListener.
                    // Turning it on therefore still goes through checkPermission.
                    ivFlashOnOff.setChecked(!ivFlashOnOff.isChecked());
                    break;
                case R.id.rlBattery:
                    // Uses the same one-dialog guard as the call row. The dismiss listener below
                    // decides whether to try an ad.
                    if (dialog == null || !dialog.isShowing()) {
                        dialog = new BaterySettingDialog(MainActivity.this, android.R.style.Theme_Holo_Dialog_NoActionBar);
                        dialog.show();
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // countAds starts at 0 and is checked before it is incremented.
                                // Dismissals 1, 3 and 5 try a full ad, and dismissals 2 and 4 do
                                // not.
                                if (countAds % 2 == 0) {
                                    showAdsFull();
                                }
                                countAds++;
                            }
                        });
                    }
                    break;
                case R.id.rlChargingScreen:
                    // Stores the charging screen as on and starts the power listener service along
                    // with opening ChargeActivity. The switch picks up the new flag in onResume.
                    startActivity(new Intent(MainActivity.this, ChargeActivity.class));
                    DataUtils.getInstance(MainActivity.this).setChargingScreen(true);
                    startService(new Intent(MainActivity.this, PowerConnectListenService.class));
                    break;
                case R.id.rlFlashSetting:
                    if (dialog == null || !dialog.isShowing()) {
                        dialog = new SmsSettingDialog(MainActivity.this, android.R.style.Theme_Holo_Dialog_NoActionBar);
                        dialog.show();
                    }
                    break;
                case R.id.iv_hamburger_container:
                    // Closes this screen instead of opening a menu.
                    finish();
                    break;
                case R.id.rlRemoveAds:
                    new UpgradeDialog(MainActivity.this).show();
                    break;
                case R.id.rlAppSetting:
                // ivAppSetting is also a switch, so tapping it flips it and also arrives here,
                // opening ManageAppActivity. onResume later resets the switch from the service
                // state.
                case R.id.ivAppSetting:
                    Intent i = new Intent(MainActivity.this, ManageAppActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.in, R.anim.main_activity_out);
                    showAdsFull();
                    break;
                case R.id.container_new_version:
                    // Opens a store listing for another package id through ACTION_VIEW.
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.flashalerts.flashnotification");
                    Intent newVersionIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(newVersionIntent);
                    overridePendingTransition(R.anim.in, R.anim.main_activity_out);
                    break;
                case R.id.rlFlashModule:
                    // The single-choice list starts on the stored index. Choosing an item stores
                    // it, closes the dialog and updates the label at once.
                    new AlertDialog.Builder(MainActivity.this).setTitle(R.string.flash_module)
                            .setSingleChoiceItems(listFlashModule, SharePreferenceUtils.getInstance(MainActivity.this).getFlashModule(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SharePreferenceUtils.getInstance(MainActivity.this).setFlashModule(which);
                                    dialog.dismiss();
                                    tvFlashModule.setText(listFlashModule[which]);
                                }
                            }).create().show();
                    break;
                case R.id.rl_DND_start:
                    // DND times are stored as hour*100+minute, so a stored 2230 splits into 22 and
                    // 30. The 24-hour picker writes the choice back in the same form and shows it
                    // as zero-padded HH:MM.
                    int startTime = sharePreferenceUtils.getDNDStartTime();
                    int startHour = startTime / 100;
                    int startMinute = startTime % 100;
                    TimePickerDialog startPicker = new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            sharePreferenceUtils.setDNDStartTime(hourOfDay * 100 + minute);
                            tvDNDStartSecond.setText(String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute));
                        }
                    }, startHour, startMinute, true);
                    startPicker.setTitle(getString(R.string.start_time));
                    startPicker.show();
                    break;
                case R.id.rl_DND_stop:
                    // Uses the same encoding as the start time: a stored 615 becomes 6 and 15 and
                    // shows as 06:15.
                    int stopTime = sharePreferenceUtils.getDNDStopTime();
                    int stopHour = stopTime / 100;
                    int stopMinute = stopTime % 100;
                    TimePickerDialog stopPicker = new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            sharePreferenceUtils.setDNDStopTime(hourOfDay * 100 + minute);
                            tvDNDStopSecond.setText(String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute));
                        }
                    }, stopHour, stopMinute, true);
                    stopPicker.setTitle(getString(R.string.end_time));
                    stopPicker.show();
                    break;
                case R.id.rlDNDSetting:
                    // Flipping the DND switch runs the ivDND_title case, which stores the flag and
                    // enables or greys the two time rows.
                    swDND.setChecked(!swDND.isChecked());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. listFlashModule and sharePreferenceUtils must be assigned before
        // initView reads them, and setContentView must run before initView looks up any view.
        super.onCreate(savedInstanceState);
        listFlashModule = getResources().getStringArray(R.array.flash_module_arr);
        sharePreferenceUtils = SharePreferenceUtils.getInstance(this);
        this.isRate = sharePreferenceUtils.getBoolean(KEY_RATE, false);
        setContentView(R.layout.activity_setting);
        FanUtils.showNativeAd(this,false);
        AdmobAdvancedUltis.refreshAd(this, SplashActivity.admob_native_id_main);
        ApplovinUltis.loadMrec(this);
        initView();
        // If the package checked by isFreeVersionInstalled is present, a dialog that cannot be
        // cancelled offers to uninstall it.
        if (isFreeVersionInstalled()) {
            showUninstallDialog();
        }
    }

    private void initNav() {
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, including coming back from the settings page opened
        // by goAccessibility. This keeps the switches in step with service state that changed
        // elsewhere.
        super.onResume();
        if (!isAccessibilityEnable()) {
            // Unchecking ivSMSOnOff fires its listener, which also stores SMS as off and greys the
            // SMS row.
            ivManageApp.setChecked(false);
            ivSMSOnOff.setChecked(false);
        } else {
            ivManageApp.setChecked(true);
        }
        // initChargingScreen assigns this switch during onCreate, which always runs before
        // onResume.
        if (sbChargingScreen != null) {
            sbChargingScreen.setChecked(DataUtils.getInstance(this).isChargingScreen());
        }
    }

    /**
     * Binds views, attaches the listeners and then restores stored state. The listeners are
     * attached before the setChecked calls, so any switch that moves away from its unchecked
     * default fires onCheckedChangeListener. A stored flash-on value therefore re-runs
     * checkPermission, and a stored SMS-on value may open the settings screen through
     * goAccessibility.
     */
    public void initView() {
        type_Roboto_Bold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        type_Roboto_Medium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        type_Roboto_Regular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        rlBack = findViewById(R.id.container_up);
        rlCallOnOff = findViewById(R.id.rlCallOnOff);
        rlSMSOnOff = findViewById(R.id.rlSMSOnOff);
        rlNormalMode = findViewById(R.id.rlNomarlMode);
        rlVibrateMode = findViewById(R.id.rlVibrateMode);
        rlSilentMode = findViewById(R.id.rlSilentMode);
        rlManageApp = findViewById(R.id.rlAppSetting);
        rlBattery = findViewById(R.id.rlBattery);

        rlCallOnOff.setOnClickListener(clickListener);
        rlSMSOnOff.setOnClickListener(clickListener);
        rlNormalMode.setOnClickListener(clickListener);
        rlVibrateMode.setOnClickListener(clickListener);
        rlSilentMode.setOnClickListener(clickListener);
        rlManageApp.setOnClickListener(clickListener);
        rlBattery.setOnClickListener(clickListener);
        findViewById(R.id.rlRemoveAds).setOnClickListener(clickListener);
        findViewById(R.id.rlVipUpgrade).setOnClickListener(clickListener);
        findViewById(R.id.container_new_version).setOnClickListener(clickListener);
        findViewById(R.id.linearLayout1).setOnClickListener(clickListener);
        findViewById(R.id.rlFlashSetting).setOnClickListener(clickListener);
        findViewById(R.id.iv_hamburger_container).setOnClickListener(clickListener);

        // The flash module row is shown only on API 24+ when the device lists more than one camera
        // id. Any exception from the camera calls lands in the catch and hides the row.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                if (cameraManager.getCameraIdList().length > 1) {
                    // Switches the torch off on the second camera id before the row is revealed.
                    cameraManager.setTorchMode(cameraManager.getCameraIdList()[1], false);
                    findViewById(R.id.rlFlashModule).setVisibility(View.VISIBLE);
                    findViewById(R.id.rlFlashModule).setOnClickListener(clickListener);
                } else {
                    findViewById(R.id.rlFlashModule).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                findViewById(R.id.rlFlashModule).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.rlFlashModule).setVisibility(View.GONE);
        }
        findViewById(R.id.rlFlashModule).setOnClickListener(clickListener);

        tvCallOnOff = findViewById(R.id.tvCallOnOff);
        tvSMSOnOff = findViewById(R.id.tvSMSOnOff);
        tvCallOnOff_2nd = findViewById(R.id.tvCallOnOff_2nd);
        tvSMSOnOff_2nd = findViewById(R.id.tvSMSOnOff_2nd);
        tvNormalMode = findViewById(R.id.tvNormalMode);
        tvVibrateMode = findViewById(R.id.tvVibrateMode);
        tvSilentMode = findViewById(R.id.tvSilentMode);
        tvManageApp = findViewById(R.id.tvAppSetting);
        tvBattery = findViewById(R.id.tvBattery);
        tvBatteryPercent = findViewById(R.id.tvBatteryPercent);
        tvFlashModule = findViewById(R.id.tvFlashModule_2nd);
        // Uses the stored module as an index into listFlashModule. A stored value outside the
        // array's range would throw here.
        tvFlashModule.setText(listFlashModule[SharePreferenceUtils.getInstance(this).getFlashModule()]);
        // switch on off
        ivFlashOnOff = findViewById(R.id.ivFlashOnOff);
        ivCallOnOff = findViewById(R.id.ivCallOnOff);
        ivSMSOnOff = findViewById(R.id.ivSMSOnOff);
        ivNormalMode = findViewById(R.id.ivNormalMode);
        ivVibrateMode = findViewById(R.id.ivVibrateMode);
        ivSilentMode = findViewById(R.id.ivSilentMode);
        ivManageApp = findViewById(R.id.ivAppSetting);

        ivFlashOnOff.setOnCheckedChangeListener(onCheckedChangeListener);
        ivCallOnOff.setOnCheckedChangeListener(onCheckedChangeListener);
        ivSMSOnOff.setOnCheckedChangeListener(onCheckedChangeListener);
        ivManageApp.setOnCheckedChangeListener(onCheckedChangeListener);
        ivNormalMode.setOnCheckedChangeListener(onCheckedChangeListener);
        ivVibrateMode.setOnCheckedChangeListener(onCheckedChangeListener);
        ivSilentMode.setOnCheckedChangeListener(onCheckedChangeListener);

        ivManageApp.setOnClickListener(clickListener);

        // Each of these calls can fire the shared change listener. Every handler writes the same
        // value back to preferences, except ivFlashOnOff: turning it on asks for permissions and
        // stores nothing yet.
        ivFlashOnOff.setChecked(sharePreferenceUtils.isFlashOnOff());
        ivCallOnOff.setChecked(sharePreferenceUtils.isCall());
        ivSMSOnOff.setChecked(sharePreferenceUtils.isSMS());
        ivNormalMode.setChecked(sharePreferenceUtils.isNormalMode());
        ivVibrateMode.setChecked(sharePreferenceUtils.isVibrateMode());
        ivSilentMode.setChecked(sharePreferenceUtils.isSilentMode());

        // set visible view when on
        setViewEnable(sharePreferenceUtils.isFlashOnOff());

        sharePreferenceUtils.getSMSOnLength();
        sharePreferenceUtils.getSMSOffLength();
        sharePreferenceUtils.getTimes();
        // Shows the stored battery value followed by a percent sign. updateBattery can replace
        // this text later.
        tvBatteryPercent.setText(sharePreferenceUtils.getBattery() + "%");
        initDNDMode();
        initChargingScreen();
    }

    private void initChargingScreen() {
        // The row opens ChargeActivity and marks the charging screen as on; the switch only
        // mirrors DataUtils, refreshed in onResume.
        findViewById(R.id.rlChargingScreen).setOnClickListener(clickListener);
        sbChargingScreen = findViewById(R.id.sbChargingScreen);
        ((ImageView) findViewById(R.id.ivChargingScreen)).
                setColorFilter(getResources().getColor(R.color.lollipop_light_icon_2), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Binds the DND rows and shows both stored times. The switch is set before its listener is
     * attached, so restoring it neither stores the value again nor recolours the rows, and
     * setViewDNDEnable is called directly instead.
     */
    private void initDNDMode() {
        rlDNDSetting = findViewById(R.id.rlDNDSetting);
        swDND = findViewById(R.id.ivDND_title);
        rlDNDStart = findViewById(R.id.rl_DND_start);
        rlDNDStop = findViewById(R.id.rl_DND_stop);

        rlDNDSetting.setOnClickListener(clickListener);
        rlDNDStart.setOnClickListener(clickListener);
        rlDNDStop.setOnClickListener(clickListener);

        tvDNDStart = findViewById(R.id.tv_DND_start);
        tvDNDStartSecond = findViewById(R.id.tv_DND_start_time);
        tvDNDStop = findViewById(R.id.tv_DND_stop);
        tvDNDStopSecond = findViewById(R.id.tv_DND_stop_time);

        // For example, a stored 900 gives hour 9 and minute 0 and is shown as 09:00.
        int startTime = sharePreferenceUtils.getDNDStartTime();
        int startHour = startTime / 100;
        int startMinute = startTime % 100;
        tvDNDStartSecond.setText(String.format("%02d", startHour) + ":" + String.format("%02d", startMinute));
        int stopTime = sharePreferenceUtils.getDNDStopTime();
        int stopHour = stopTime / 100;
        int stopMinute = stopTime % 100;
        tvDNDStopSecond.setText(String.format("%02d", stopHour) + ":" + String.format("%02d", stopMinute));

        swDND.setChecked(sharePreferenceUtils.isDNDOnOff());
        setViewDNDEnable(sharePreferenceUtils.isDNDOnOff());

        swDND.setOnCheckedChangeListener(onCheckedChangeListener);
        ((ImageView) findViewById(R.id.iv_DND_start)).setColorFilter(getResources().getColor(R.color.lollipop_light_icon_2), PorterDuff.Mode.MULTIPLY);
        ((ImageView) findViewById(R.id.iv_DND_stop)).setColorFilter(getResources().getColor(R.color.lollipop_light_icon_2), PorterDuff.Mode.MULTIPLY);

    }

    public void showRateDialogExit() {
        // Both buttons finish the activity. The rate button first opens this app's own store
        // listing, built from getPackageName, and shows a thank-you toast.
        final Dialog dialogRate = new Dialog(this, android.R.style.Theme_Holo_Dialog_NoActionBar);
        dialogRate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRate.setCancelable(true);
        dialogRate.setCanceledOnTouchOutside(true);
        dialogRate.setContentView(R.layout.dialog_rate);
        TextView btRate = dialogRate.findViewById(R.id.btRate);
        TextView btCancle = dialogRate.findViewById(R.id.btExit);
        btRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appPackageName = getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                startActivity(intent);
                Toast.makeText(MainActivity.this, "Thank for your rating and comment :)",  Toast.LENGTH_LONG).show();
                finish();
            }
        });
        btCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dialogRate.show();
    }


    /**
     * Back presses and outside taps are ignored, so the user has to choose a button. Below API 11
     * it falls back to a plain Dialog without the Holo theme.
     */
    public void showUninstallDialog() {
        final Dialog uninstallDialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            uninstallDialog = new Dialog(this, android.R.style.Theme_Holo_Dialog_NoActionBar);
        } else {
            uninstallDialog = new Dialog(this);
        }
        uninstallDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        uninstallDialog.setCancelable(false);
        uninstallDialog.setCanceledOnTouchOutside(false);
        uninstallDialog.setContentView(R.layout.dialog_uninstall);
        TextView btYes = uninstallDialog.findViewById(R.id.btUninstall);
        TextView btCancle = uninstallDialog.findViewById(R.id.btCancle);
        btYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uninstallApp();
                uninstallDialog.dismiss();
            }
        });
        btCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uninstallDialog.dismiss();
            }
        });
        uninstallDialog.show();
    }

    public void uninstallApp() {
        // Launches the system uninstall prompt for the fixed package named here. The user confirms
        // or cancels there.
        String packageName = "com.zalnozo.flashalert";
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setData(Uri.parse("package:" + packageName));
        startActivity(intent);
    }

    private boolean isFreeVersionInstalled() {
        // A NameNotFoundException from the lookup means the package is absent. Any lookup that
        // returns means it is installed.
        PackageManager manager = getPackageManager();
        try {
            manager.getPackageInfo("com.zalnozo.flashalert", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Puts the given text into the battery label unchanged, so callers must supply any percent
     * sign themselves.
     */
    public void updateBattery(String percent) {
        tvBatteryPercent.setText(percent);
    }

    /**
     * Acts as the master gate. Dependent switches are enabled, and their rows clickable, only
     * while checked is true. The call and SMS rows then also depend on their own stored flags, and
     * the call and SMS labels take their colours from that final clickability.
     */
    private void setViewEnable(boolean checked) {
        ivCallOnOff.setEnabled(checked);
        ivSMSOnOff.setEnabled(checked);
        ivNormalMode.setEnabled(checked);
        ivVibrateMode.setEnabled(checked);
        ivSilentMode.setEnabled(checked);
        ivManageApp.setEnabled(checked);

        rlCallOnOff.setClickable(checked);
        rlSMSOnOff.setClickable(checked);
        rlNormalMode.setClickable(checked);
        rlVibrateMode.setClickable(checked);
        rlSilentMode.setClickable(checked);
        rlManageApp.setClickable(checked);
        rlBattery.setClickable(checked);

        if(checked){
            // Example: with master on, call on and SMS off, the call row stays clickable and the
            // SMS row does not, so below only the SMS labels turn grey.
            rlCallOnOff.setClickable(sharePreferenceUtils.isCall());
            rlSMSOnOff.setClickable(sharePreferenceUtils.isSMS());
        }

        int colorTextEnable = getResources().getColor(R.color.lollipop_light_text_normal);
        int colorTextDisable = getResources().getColor(R.color.lollipop_light_text_disable);

        if (checked) {
            tvNormalMode.setTextColor(colorTextEnable);
            tvVibrateMode.setTextColor(colorTextEnable);
            tvSilentMode.setTextColor(colorTextEnable);
            tvManageApp.setTextColor(colorTextEnable);
            tvBattery.setTextColor(colorTextEnable);

        } else {
            tvNormalMode.setTextColor(colorTextDisable);
            tvVibrateMode.setTextColor(colorTextDisable);
            tvSilentMode.setTextColor(colorTextDisable);
            tvManageApp.setTextColor(colorTextDisable);
            tvBattery.setTextColor(colorTextDisable);
        }
        if (rlCallOnOff.isClickable()) {
            tvCallOnOff.setTextColor(colorTextEnable);
            tvCallOnOff_2nd.setTextColor(getResources().getColor(R.color.lollipop_seekbar_text_title));
        } else {
            tvCallOnOff.setTextColor(colorTextDisable);
            tvCallOnOff_2nd.setTextColor(colorTextDisable);
        }

        if (rlSMSOnOff.isClickable()) {
            tvSMSOnOff.setTextColor(colorTextEnable);
            tvSMSOnOff_2nd.setTextColor(getResources().getColor(R.color.lollipop_seekbar_text_title));
        } else {
            tvSMSOnOff.setTextColor(colorTextDisable);
            tvSMSOnOff_2nd.setTextColor(colorTextDisable);
        }

    }
    public SharePreferenceUtils getSharePreferenceUtils(){
        // Falls back to the singleton when called before onCreate has assigned the field.
        return sharePreferenceUtils!=null?sharePreferenceUtils:SharePreferenceUtils.getInstance(this);
    }

    private void setViewDNDEnable(boolean checked) {
        // Disabled rows ignore taps, so the time pickers cannot open while DND is off. Text
        // colours are set separately to show the state.
        rlDNDStart.setEnabled(checked);
        rlDNDStop.setEnabled(checked);

        if (checked) {
            tvDNDStart.setTextColor(getResources().getColor(R.color.lollipop_light_text_normal));
            tvDNDStop.setTextColor(getResources().getColor(R.color.lollipop_light_text_normal));
            tvDNDStartSecond.setTextColor(getResources().getColor(R.color.lollipop_seekbar_text_title));
            tvDNDStopSecond.setTextColor(getResources().getColor(R.color.lollipop_seekbar_text_title));
        } else {
            tvDNDStart.setTextColor(getResources().getColor(R.color.lollipop_light_text_disable));
            tvDNDStop.setTextColor(getResources().getColor(R.color.lollipop_light_text_disable));
            tvDNDStartSecond.setTextColor(getResources().getColor(R.color.lollipop_light_text_disable));
            tvDNDStopSecond.setTextColor(getResources().getColor(R.color.lollipop_light_text_disable));
        }
    }

    /**
     * A shared handler for every switch, keyed by view id. It is a field initializer, so it exists
     * before onCreate attaches it. It fires for user taps and for programmatic setChecked calls
     * alike.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.ivAppSetting:
                    // This switch only recolours the SMS texts; onResume sets it from whether a
                    // service is active. They show enabled only while the SMS row is.
                    if (!isChecked) {
                        tvSMSOnOff.setTextColor(getResources().getColor(R.color.lollipop_light_text_disable));
                        tvSMSOnOff_2nd.setTextColor(getResources().getColor(R.color.lollipop_light_text_disable));
                    } else if (rlSMSOnOff.isClickable()) {
                        tvSMSOnOff.setTextColor(getResources().getColor(R.color.lollipop_light_text_normal));
                        tvSMSOnOff_2nd.setTextColor(getResources().getColor(R.color.lollipop_seekbar_text_title));
                    }
                    break;
                case R.id.ivFlashOnOff:
                    // Off is stored at once, the dependent rows are greyed and an ad is tried. On
                    // is stored later, by checkPermission or by the permission result.
                    if (!isChecked) {
                        sharePreferenceUtils.setFlashOnOff(false);
                        setViewEnable(false);
                        showAdsFull();
                    } else {
                        // request camera and phone state permissions
                        checkPermission();
                    }
                    break;
                case R.id.ivCallOnOff:
                    // Stores the call flag and sets the call row's clickability, so the call
                    // settings dialog can open only while call alerts are on.
                    if (isChecked) {
                        sharePreferenceUtils.setCall(true);
                        rlCallOnOff.setClickable(true);
                        tvCallOnOff.setTextColor(getResources().getColor(R.color.lollipop_light_text_normal));
                        tvCallOnOff_2nd.setTextColor(getResources().getColor(R.color.lollipop_seekbar_text_title));
                    } else {
                        sharePreferenceUtils.setCall(false);
                        rlCallOnOff.setClickable(false);
                        tvCallOnOff.setTextColor(getResources().getColor(R.color.lollipop_light_text_disable));
                        tvCallOnOff_2nd.setTextColor(getResources().getColor(R.color.lollipop_light_text_disable));
                    }
                    break;
                case R.id.ivNormalMode:
                    // The three mode switches only store their own flag and change no other view.
                    if (isChecked) {
                        sharePreferenceUtils.setNormalMode(true);
                    } else {
                        sharePreferenceUtils.setNormalMode(false);
                    }
                    break;
                case R.id.ivVibrateMode:
                    if (isChecked) {
                        sharePreferenceUtils.setVibrateMode(true);
                    } else {
                        sharePreferenceUtils.setVibrateMode(false);
                    }
                    break;
                case R.id.ivSilentMode:
                    if (isChecked) {
                        sharePreferenceUtils.setSilentMode(true);
                    } else {
                        sharePreferenceUtils.setSilentMode(false);
                    }
                    break;
                case R.id.ivSMSOnOff:
                    // Turning SMS on also opens system settings when neither listening service is
                    // active. onResume unchecks SMS again on every return while neither service is
                    // active.
                    if (!isChecked) {
                        rlSMSOnOff.setClickable(false);
                        sharePreferenceUtils.setSMS(false);

                        tvSMSOnOff.setTextColor(getResources().getColor(R.color.lollipop_light_text_disable));
                        tvSMSOnOff_2nd.setTextColor(getResources().getColor(R.color.lollipop_light_text_disable));
                    } else {
                        rlSMSOnOff.setClickable(true);
                        sharePreferenceUtils.setSMS(true);
                        tvSMSOnOff.setTextColor(getResources().getColor(R.color.lollipop_light_text_normal));
                        tvSMSOnOff_2nd.setTextColor(getResources().getColor(R.color.lollipop_seekbar_text_title));
                        if (!isAccessibilityEnable()) {
                            goAccessibility();
                        }
                    }
                    break;
                case R.id.ivDND_title:
                    // Reads swDND directly, since it is the only switch routed to this case.
                    setViewDNDEnable(swDND.isChecked());
                    sharePreferenceUtils.setDNDOnOff(swDND.isChecked());
                    break;
            }
        }
    };

    public void showAdsFull() {
        // Tries FanUtils first, then AdmobUltis, then MovistarUltis. It moves to the next helper
        // only when the previous one returns false.
        if (!FanUtils.showAdsFull()) {
            if (!AdmobUltis.showAdsFull(null)) {
                MovistarUltis.showFullAdsStatic(null);
            }
        }
    }

    public void showRateOrAds() {
        // Shows the rating dialog until the is_rate flag in DataUtils is true. After that the same
        // call shows a full ad instead.
        boolean is_rate = DataUtils.getInstance(this).getBoolean("is_rate", false);
        if (!is_rate) {
            new RateDialog(this, false).show();
        } else {
            showAdsFull();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Runtime permissions are requested only on API 23+. If camera and phone state are already
     * granted, or on older versions, flash is stored as on and the dependent rows are enabled at
     * once. The switch is already checked when this runs from the listener, so setChecked(true)
     * does not call this method again.
     */
    private void checkPermission() {
        arrPermission = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!AppUtils.checkSelfPermission(this, Manifest.permission.CAMERA)) {
                arrPermission.add(Manifest.permission.CAMERA);
            }
            if (!AppUtils.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)) {
                arrPermission.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (!arrPermission.isEmpty()) {
                // While the permission prompt is up, the switch stays checked but the flag is not
                // yet stored. onRequestPermissionsResult settles both.
                requestPermissions(arrPermission.toArray(new String[0]), MY_PERMISSIONS_REQUEST_CODE);
            } else {
                if (ivFlashOnOff != null) {
                    sharePreferenceUtils.setFlashOnOff(true);
                    ivFlashOnOff.setChecked(true);
                    setViewEnable(true);
                }
            }
        } else {
            if (ivFlashOnOff != null) {
                sharePreferenceUtils.setFlashOnOff(true);
                ivFlashOnOff.setChecked(true);
                setViewEnable(true);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handles only request code 11 and counts granted entries for camera and phone state.
        // Example: both were asked for and only camera is granted, so the count of 1 falls short
        // of the size of 2 and the switch is turned off.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CODE:
                int grantedCount = 0;
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(Manifest.permission.CAMERA)) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            grantedCount++;
                        }
                    } else if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            grantedCount++;
                        }
                    }
                }
                // arrPermission holds only what checkPermission found missing, so this counts just
                // the grants for that request. If the result arrives with fewer entries than were
                // asked for, the count falls short and the switch is treated as denied.
                if (grantedCount == arrPermission.size()) {// all granted
                    if (ivFlashOnOff != null) {
                        // The switch is usually already checked, so setChecked(true) fires no
                        // listener. That is why setViewEnable and the stored flag are applied here
                        // directly.
                        ivFlashOnOff.setChecked(true);
                        setViewEnable(true);
                        sharePreferenceUtils.setFlashOnOff(true);
                    }
                } else {
                    if (ivFlashOnOff != null) {
                        // Unchecking fires the ivFlashOnOff listener, which also greys the
                        // dependent rows and tries a full ad.
                        ivFlashOnOff.setChecked(false);
                        sharePreferenceUtils.setFlashOnOff(false);
                    }
                    Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
                }
                return;

        }
    }

    private void goAccessibility() {
        Intent intent;
        // From API 18 this opens the notification-listener settings. Below that, or if building
        // the first intent throws, it opens the accessibility settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            intent = null;
            try {
                intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            } catch (Exception e) {
                intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            }
        } else {
            intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        }
        startActivityForResult(intent, REQUEST_CODE_ACCESSIBILITY);
    }

    private boolean isAccessibilityEnable() {
        // notification listener counts from API 18, otherwise only the accessibility service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Returns true as soon as either check passes. Both onResume and the SMS switch rely
            // on this result.
            if (AccessService.isActive() || NotificationService.isActive()) {
                return true;
            }
        } else {
            if (AccessService.isActive()) {
                return true;
            }
        }
        return false;
    }
}
