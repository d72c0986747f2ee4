/*
 * Runs the launch flow end to end: the splash fetches the ad ids, stores them, and opens the start
 * screen only once three seconds have passed. The ids are read from a properties file written into
 * the test server directory before the splash starts. Worker results are let through with
 * waitForTasks, and the clock is moved in two steps, first to 2 s and then to 3 s, to pin down
 * when the next screen opens. The start screen is then built from the splash's intent, its visible
 * texts are printed and its window is drawn to a PNG. Native graphics mode is used so the drawing
 * produces real pixels.
 */
package com.zalnozo.flashalert;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnozo.flashalert.activites.SuperMainActivity;

import dorritra.callscreen.activities.SplashActivity;
import dorritra.callscreen.utils.DataUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launch, and the README's start command: the splash fetches the ad ids, stores them,
 * and after 3 s opens the start screen, which is saved as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void splashStoresAdIdsAndOpensStartScreenAfterThreeSeconds() throws Exception {
        File server = TestSupport.serverDir();
        // The splash reads both ids from this file, so these two values are the ones checked after
        // launch.
        TestSupport.write(server, "remote_config.properties", "admob_id_app=app-1\nadmob_id_full=full-1\n");

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        waitForTasks();
        // After 2 s of idle main-looper time the splash must not yet have started the next screen.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(null, shadowOf(splash.get()).getNextStartedActivity());

        // One more second brings the total to 3 s, and the start screen must open now and the
        // splash must finish.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(SuperMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        // The app id is kept in a static field, while the full-screen id is stored through
        // DataUtils.
        assertEquals("app-1", SplashActivity.admob_app_id);
        assertEquals("full-1", DataUtils.getInstance(splash.get()).getString(SplashActivity.FC_ADMOB_ID_FULL, null));

        // The start screen is built from the exact intent the splash fired, so any extras it
        // carries are delivered too.
        Activity start = Robolectric.buildActivity(SuperMainActivity.class, next).setup().get();
        waitForTasks();
        StringBuilder texts = new StringBuilder();
        collectTexts(start.getWindow().getDecorView(), texts);
        System.out.println("Start screen:\n" + texts);
        View root = start.getWindow().getDecorView();
        // Bitmap.createBitmap needs a positive width and height, so this relies on setup having
        // laid out the window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the PNG lands under target only when
        // tests run from the module root.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertNotNull(start.findViewById(com.zalnozo.flashnotification.R.id.rlColorPhone));
    }

    /**
     * Lets the stand-ins' worker threads finish, then runs what they posted.
     */
    static void waitForTasks() throws InterruptedException {
        // Each of the 20 rounds sleeps 20 ms and then idles the main looper, so results posted
        // from other threads get about 400 ms to arrive and run.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private static void collectTexts(View view, StringBuilder out) {
        // A hidden view hides its whole subtree, so the walk stops there.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        // Children are visited in order, so the printed texts follow the layout from top to
        // bottom.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
