/*
 * Telecom in-call service that, when the call-screen setting is on, hands each added call and
 * itself to CallManager's static fields and opens OngoingCallActivity in a new task; removing a
 * call clears the shared call.
 */
package dorritra.callscreen.phonecall.service;

import android.content.Intent;
import android.os.Build;
import android.telecom.Call;
import android.telecom.InCallService;
import android.util.Log;

import androidx.annotation.RequiresApi;

import dorritra.callscreen.phonecall.ui.OngoingCallActivity;
import dorritra.callscreen.phonecall.util.CallManager;
import com.zalnozo.flashalert.ultis.AppUtils;
import dorritra.callscreen.utils.Constant;
import dorritra.callscreen.utils.DataUtils;

@RequiresApi(api = Build.VERSION_CODES.P)
public class PhoneCallService extends InCallService {
    private static final String TAG = PhoneCallService.class.getSimpleName();
    private int callType = Constant.CALL_TYPE.CALL_IN;

    @Override
    public void onCallAdded(final Call call) {
        super.onCallAdded(call);

        // Ringing means incoming and connecting means outgoing; any other state leaves callType at
        // its previous value.
        if (call.getState() == Call.STATE_RINGING) {
            callType = Constant.CALL_TYPE.CALL_IN;
        } else if (call.getState() == Call.STATE_CONNECTING) {
            callType = Constant.CALL_TYPE.CALL_OUT;
        }
        if (AppUtils.isAndroid_28() && DataUtils.getInstance(this).getBoolean(Constant.DataKey.KEY_IS_CALL_SCREEN, false)) {
            Log.e(TAG, "onCallAdded " + (call != null) + " state " + call.getState());
            CallManager.sCall = call;
            CallManager.sService = this;

            Intent intent = new Intent(this, OngoingCallActivity.class);
            // Required because the activity is started from a service context, not from an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);
        }
    }

    @Override
    public void onCallRemoved(final Call call) {
        super.onCallRemoved(call);
        Log.e(TAG, "onCallRemoved ");
        // Clears the shared call whichever call was removed; sService is left set.
        CallManager.sCall = null;
    }
}
