/*
 * Shows a thank-you screen that plays the thanks animation on its container and closes itself
 * after 2000 ms.
 */
package com.zalnozo.flashalert.activites;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zalnozo.flashalert.ultis.FanUtils;
import com.zalnozo.flashnotification.R;

public class ThankActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thank_you);


        View view = findViewById(R.id.thank_container);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.thanks);
        view.startAnimation(animation);

        // Closes itself after 2000 ms with no user input; SuperMainActivity has already finished
        // before starting this screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        // Releases the full-screen ad held by FanUtils when this screen is destroyed, before the
        // superclass teardown runs.
        FanUtils.destroyAdsFull();
        super.onDestroy();
    }
}
