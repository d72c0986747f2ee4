/*
 * Sends one headset-hook press, a down key event then an up key event, as ordered broadcasts, then
 * closes without showing anything.
 */
package dorritra.callscreen.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * The last way CallScreenView has to answer: a headset-button press sent to the phone app, from
 * an activity so that it comes from the foreground.
 */
public class AcceptCallActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendHeadsetHook(KeyEvent.ACTION_DOWN);
        sendHeadsetHook(KeyEvent.ACTION_UP);
        finish();
    }

    private void sendHeadsetHook(int action) {
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON);
        button.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK));
        // Only receivers holding CALL_PRIVILEGED get the broadcast, and ordered delivery passes it
        // to them one at a time.
        sendOrderedBroadcast(button, "android.permission.CALL_PRIVILEGED");
    }
}
