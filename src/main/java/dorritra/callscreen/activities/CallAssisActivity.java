/*
 * A dialog-style activity shown after a call ends, driven entirely by intent extras: the number,
 * the call type, the start time and the duration. It looks up the contact name when READ_CONTACTS
 * is granted and falls back to the raw number otherwise. It then styles the title, name colour,
 * icon and duration row for answered, outgoing or missed calls. Its buttons close the dialog, turn
 * off the feature through a stored flag, open the dialer or open a messaging app for the same
 * number. It also starts native and MREC ad loads.
 */
package dorritra.callscreen.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import dorritra.callscreen.utils.Constant;
import dorritra.callscreen.utils.ContactUtils;
import dorritra.callscreen.utils.DataUtils;

import com.zalnozo.flashalert.ultis.AdmobAdvancedUltis;
import com.zalnozo.flashalert.ultis.ApplovinUltis;
import com.zalnozo.flashnotification.R;

public class CallAssisActivity extends Activity implements View.OnClickListener {
    private TextView tvTime;
    private TextView tvDuration;
    private LinearLayout tvDurationContainer;
    private TextView tvName;
    private TextView tvCallType;
    private ImageView ivCallType;

    /**
     * The number comes from the intent and feeds the name lookup, the call-back dial and the SMS
     * address.
     */
    private String number;
    private String name;
    /**
     * Holds one of the Constant.CALL_TYPE values and picks the branch in onCreate.
     */
    private int callType;
    private String callTime;
    private String callDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Mobile ads are initialised before the views are built, because initView requests a
        // native ad.
        AdmobAdvancedUltis.initMobileAds(this, SplashActivity.admob_app_id);

        number = getIntent().getStringExtra(Constant.EXTRA_KEY.NUMBER);
        // finish() does not return from onCreate, so the rest of the method still runs, and the
        // null check below guards the contact lookup.
        if (number == null)
            finish();

        if (number != null) {
            // Without READ_CONTACTS the name stays null, and the title falls back to the number.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                name = ContactUtils.getContactName(this, number);
            }
        }

        // The layout must be set before initView, because findViewById returns null until a
        // content view exists.
        setContentView(R.layout.activity_call_assis_dialog);

        // A missing call_type defaults to CALL_IN, the answered-call layout that shows the duration.
        callType = getIntent().getIntExtra(Constant.EXTRA_KEY.CALL_TYPE, Constant.CALL_TYPE.CALL_IN);
        callTime = getIntent().getStringExtra(Constant.EXTRA_KEY.CALL_START);
        callDuration = getIntent().getStringExtra(Constant.EXTRA_KEY.CALL_TIME);

        initView();

        // An empty contact name is treated like a missing one, so the title shows the number.
        if (name != null && !name.isEmpty())
            tvName.setText(name);
        else
            tvName.setText(number);

        tvTime.setText(callTime);

        // CALL_IN and CALL_OUT both read "Call Ended", but only CALL_IN shows the duration.
        // CALL_MISS is a missed call with the name in red. Any other value leaves the layout's
        // default text and icon.
        switch (callType){
            case Constant.CALL_TYPE.CALL_IN:
                tvCallType.setText("Call Ended");
                tvName.setTextColor(getResources().getColor(R.color.color_text_normal));
                tvDurationContainer.setVisibility(View.VISIBLE);
                tvDuration.setText(callDuration);
                ivCallType.setImageResource(R.drawable.baseline_call_white_18);
                // MULTIPLY tints the white icon with the accent colour while keeping its
                // transparent areas.
                ivCallType.setColorFilter(ContextCompat.getColor(this, R.color.colorAccept), android.graphics.PorterDuff.Mode.MULTIPLY);
                break;

            case Constant.CALL_TYPE.CALL_OUT:
                tvCallType.setText("Call Ended");
                tvName.setTextColor(getResources().getColor(R.color.color_text_normal));
                tvDurationContainer.setVisibility(View.GONE);
                ivCallType.setImageResource(R.drawable.baseline_call_white_18);
                ivCallType.setColorFilter(ContextCompat.getColor(this, R.color.colorAccept), android.graphics.PorterDuff.Mode.MULTIPLY);
                break;

            case Constant.CALL_TYPE.CALL_MISS:
                tvCallType.setText("Missed Call");
                tvDurationContainer.setVisibility(View.GONE);
                tvName.setTextColor(getResources().getColor(R.color.color_text_red));
                ivCallType.setImageResource(R.drawable.baseline_call_missed_white_18);
                ivCallType.setColorFilter(ContextCompat.getColor(this, R.color.colorDecline), android.graphics.PorterDuff.Mode.MULTIPLY);
                break;
        }
    }

    private void initView(){
        tvTime = findViewById(R.id.tvTime);
        tvDuration = findViewById(R.id.tvDuration);
        tvDurationContainer = findViewById(R.id.tvDuration_container);
        tvName = findViewById(R.id.tv_name);
        tvCallType = findViewById(R.id.tv_call_type);
        ivCallType = findViewById(R.id.iv_call_type);

        // All four containers share this activity's onClick, which tells them apart by view id.
        findViewById(R.id.bt_close_container).setOnClickListener(this);
        findViewById(R.id.bt_setting_container).setOnClickListener(this);
        findViewById(R.id.call_container).setOnClickListener(this);
        findViewById(R.id.message_container).setOnClickListener(this);

        AdmobAdvancedUltis.refreshAd(this, SplashActivity.admob_native_id_lock);
        ApplovinUltis.loadMrec(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        int id = view.getId();
        // resource ids are not compile-time constants here, so no switch
        if (id == R.id.bt_close_container) {
            finish();
        } else if (id == R.id.bt_setting_container) {
            // The negative button disables the call-assist feature, and the positive one only
            // closes the dialog, so the activity stays open.
            new AlertDialog.Builder(this)
                .setTitle(R.string.disable_charge_title)
                .setMessage(R.string.disable_charge_mess)
                .setNegativeButton(R.string.str_disable, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores false under KEY_IS_CALL_ASSIST, so later code that reads this
                        // flag can skip this screen, then closes the activity.
                        DataUtils.getInstance(CallAssisActivity.this).setBoolean(Constant.DataKey.KEY_IS_CALL_ASSIST, false);
                        finish();
                    }
                })
                .setPositiveButton(R.string.str_not_now, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .create()
                .show();
        } else if (id == R.id.call_container) {
            // ACTION_DIAL only opens the dialer with the number filled in; it does not place the
            // call, so no call permission is needed. fromParts encodes the number as the
            // scheme-specific part.
            intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
            startActivity(intent);
            finish();
        } else if (id == R.id.message_container) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("sms:"));
            // The sms: URI carries no recipient; the number is passed in the "address" extra,
            // which many messaging apps read to prefill the recipient.
            intent.putExtra("address", number);
            startActivity(intent);
            // The dialog closes after handing off to the messaging app, as it does after dialing.
            finish();
        }
    }
}
