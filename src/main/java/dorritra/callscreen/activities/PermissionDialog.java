/*
 * The constructor builds the view and shows the three states through updateData, the same path
 * that later updates take. The stored flags then decide which row clicks do anything.
 */
package dorritra.callscreen.activities;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import dorritra.callscreen.utils.PermissionUtils;

import com.zalnozo.flashnotification.R;

/**
 * Lists what the call screen needs: contacts and phone permissions, notification access, and
 * drawing over other apps. A row that is not granted yet asks for its grant; the host activity
 * reports the answers back through updateData.
 */
public class PermissionDialog extends Dialog implements View.OnClickListener {
    private final Activity activity;
    /**
     * The last reported grant states; onClick reads them to ignore rows already granted.
     */
    private boolean isPermission, isNotificationAccess, isCheckOverlay;
    private final TextView tvPermission, tvNotification, tvOverlay;

    public PermissionDialog(Activity activity, boolean isPermission, boolean isNotificationAccess, boolean isCheckOverlay) {
        // Uses the Holo dialog theme without an action bar; the title is also removed below.
        super(activity, android.R.style.Theme_Holo_Dialog_NoActionBar);
        this.activity = activity;
        // This must come before setContentView, since a window feature cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_permission);
        tvPermission = findViewById(R.id.tv_permission_phone_state);
        tvNotification = findViewById(R.id.tv_permission_notification_state);
        tvOverlay = findViewById(R.id.tv_permission_overlay_state);
        findViewById(R.id.rl_permission_phone).setOnClickListener(this);
        findViewById(R.id.rl_permission_notification).setOnClickListener(this);
        findViewById(R.id.rl_permission_overlay).setOnClickListener(this);
        updateData(isPermission, isNotificationAccess, isCheckOverlay);
    }

    public void updateData(boolean isPermission, boolean isNotificationAccess, boolean isCheckOverlay) {
        this.isPermission = isPermission;
        this.isNotificationAccess = isNotificationAccess;
        this.isCheckOverlay = isCheckOverlay;
        showState(tvPermission, isPermission);
        showState(tvNotification, isNotificationAccess);
        showState(tvOverlay, isCheckOverlay);
    }

    private void showState(TextView state, boolean granted) {
        // A granted row reads permission_granted and is disabled; any other row reads
        // permission_allow and stays enabled.
        state.setText(granted ? R.string.permission_granted : R.string.permission_allow);
        state.setEnabled(!granted);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Requests go through the host activity, so the answers arrive there, not in the dialog. A
        // click on a granted row does nothing, and the dialog stays open.
        if (id == R.id.rl_permission_phone && !isPermission) {
            PermissionUtils.requestPermission(activity, PermissionUtils.PERMISSIONS);
        } else if (id == R.id.rl_permission_notification && !isNotificationAccess) {
            PermissionUtils.goToNotificationAccess(activity);
        } else if (id == R.id.rl_permission_overlay && !isCheckOverlay) {
            PermissionUtils.goToOverlay(activity);
        }
    }
}
