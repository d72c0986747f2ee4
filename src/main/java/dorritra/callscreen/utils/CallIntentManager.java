/*
 * Holds the accept and reject PendingIntents of a call in one process-wide instance, so one part
 * of the app can store them through the setters or public fields and another can fire them later
 * with sendIntentAccept or sendIntentReject. Each send logs and returns false when its intent is
 * unset or sending throws.
 */
package dorritra.callscreen.utils;

import android.app.PendingIntent;
import android.util.Log;

public class CallIntentManager {

    private static final String TAG = "PreviewActivity";
    private static CallIntentManager instance;
    public PendingIntent rejectIntent;
    public PendingIntent acceptIntent;

    private CallIntentManager(){
    }

    /**
     * Creates the shared instance on the first call and returns that same instance on every later
     * call.
     */
    public static CallIntentManager getInstance() {
        if(instance == null){
            instance = new CallIntentManager();
        }
        return instance;
    }

    public boolean sendIntentAccept(){
        if(acceptIntent == null){
            Log.e(TAG,"acceptIntent == null");
            return false;
        }
        // Any Throwable from send, including the CanceledException of a cancelled PendingIntent,
        // is logged and turned into a false result instead of propagating.
        try {
            acceptIntent.send();
            return true;
        } catch (Throwable e) {
            Log.e(TAG,e.toString());
            return false;
        }
    }

    public boolean sendIntentReject(){
        if(this.rejectIntent == null){
            Log.e(TAG,"rejectIntent == null");
            return false;
        }
        try {
            this.rejectIntent.send();
            return true;
        } catch (Throwable e) {
            Log.e(TAG,e.toString());
            return false;
        }
    }

    public PendingIntent getRejectIntent() {
        return rejectIntent;
    }

    public void setRejectIntent(PendingIntent rejectIntent) {
        this.rejectIntent = rejectIntent;
    }

    public PendingIntent getAcceptIntent() {
        return acceptIntent;
    }

    public void setAcceptIntent(PendingIntent acceptIntent) {
        this.acceptIntent = acceptIntent;
    }
}
