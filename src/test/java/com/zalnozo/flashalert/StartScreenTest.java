/*
 * Launches SuperMainActivity through its whole lifecycle and checks its rows, the remote-config
 * update dialog, the language picker, the rate dialog and the Back handling. Each test starts from
 * TestSupport.reset, so the remote-config fetch fails unless a server folder with
 * remote_config.properties is set up first. start waits for background tasks so fetch results land
 * before the checks. Rating state lives in DataUtils under is_rate and decides whether Back shows
 * RateDialog or moves on towards ThankActivity.
 */
package com.zalnozo.flashalert;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zalnozo.flashalert.activites.MainActivity;
import com.zalnozo.flashalert.activites.SuperMainActivity;
import com.zalnozo.flashalert.activites.ThankActivity;
import com.zalnozo.flashalert.dialog.NewVersionDialog;
import com.zalnozo.flashalert.dialog.RateDialog;
import com.zalnozo.flashalert.ultis.SharePreferenceUtils;
import com.zalnozo.flashnotification.R;

import dorritra.callscreen.activities.MainActivityColor;
import dorritra.callscreen.activities.SplashActivity;
import dorritra.callscreen.utils.Constant;
import dorritra.callscreen.utils.DataUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start screen, its language dialog, the flash-side rate dialog and Back.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /**
     * Runs the activity to resumed, then waits on background tasks so startup work such as the
     * remote-config fetch can finish.
     */
    private static SuperMainActivity start() throws InterruptedException {
        SuperMainActivity activity = Robolectric.buildActivity(SuperMainActivity.class).setup().get();
        LaunchTest.waitForTasks();
        return activity;
    }

    /**
     * Returns the activity started by the click, or null when the click started none; reading it
     * takes it off the shadow's queue.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void rowsSwitchesAndBlockingUpdateDialog() throws Exception {
        File server = TestSupport.serverDir();
        TestSupport.write(server, "remote_config.properties", "is_update=true\nnew_pkg=com.example.next\n");
        SharePreferenceUtils.getInstance(RuntimeEnvironment.getApplication()).setFlashOnOff(true);
        DataUtils.getInstance(RuntimeEnvironment.getApplication()).setBoolean("is_call_screen", true);
        SuperMainActivity activity = start();
        // The update dialog appears only after the fetch ends, so this keeps waiting, up to 50
        // rounds, until a dialog shows.
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == null; i++) LaunchTest.waitForTasks();

        // Both switches mirror the flags saved before start: the flash master switch and
        // is_call_screen.
        assertTrue(((SwitchCompat) activity.findViewById(R.id.ivFlashOnOff)).isChecked());
        assertTrue(((SwitchCompat) activity.findViewById(R.id.ivColorPhone)).isChecked());
        assertEquals(MainActivity.class.getName(), target(click(activity, R.id.rlFlashNotification)));
        assertEquals(MainActivityColor.class.getName(), target(click(activity, R.id.rlColorPhone)));
        // Call assistant opens nothing; it flips its own switch off and saves is_call_assist as
        // false, which the check reads with a default of true so a missing key would fail.
        assertNull(click(activity, R.id.rlCallAssistant));
        assertFalse(((SwitchCompat) activity.findViewById(R.id.sc_2)).isChecked());
        assertFalse(DataUtils.getInstance(activity).getBoolean("is_call_assist", true));
        // Share goes through a chooser, so the send intent is read from its EXTRA_INTENT.
        Intent share = click(activity, R.id.rlShare).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.zalnozo.flashnotification"));
        assertTrue(click(activity, R.id.rlPolicy).getDataString().endsWith("privacy-policy"));

        Dialog dialog = ShadowDialog.getLatestDialog();
        // With is_update true and a package name, the update dialog shows; Install opens the store
        // page of new_pkg and Exit finishes the screen.
        assertTrue(dialog instanceof NewVersionDialog && dialog.isShowing());
        dialog.findViewById(R.id.btInstall).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.next",
                shadowOf(activity).getNextStartedActivity().getDataString());
        dialog.findViewById(R.id.btExit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noUpdateDialogWhenFetchFailsOrPackageEmptyOrScreenClosed() throws Exception {
        start();
        // Reset cleared the server folder, so this fetch fails and no dialog shows.
        assertNull(ShadowDialog.getLatestDialog());
        // A fresh server folder where is_update is true but new_pkg is empty, which must not show
        // the dialog either.
        TestSupport.write(TestSupport.serverDir(), "remote_config.properties", "is_update=true\nnew_pkg=\n");
        start();
        assertNull(ShadowDialog.getLatestDialog());
        // A fetch that ends after the screen was closed shows nothing: it waits behind a held job.
        TestSupport.reset();
        TestSupport.write(TestSupport.serverDir(), "remote_config.properties", "is_update=true\nnew_pkg=com.example.next\n");
        CountDownLatch held = new CountDownLatch(1);
        Field fetcher = FirebaseRemoteConfig.class.getDeclaredField("EXECUTOR");
        fetcher.setAccessible(true);
        ((Executor) fetcher.get(null)).execute(() -> {
            try {
                held.await();
            } catch (InterruptedException ignored) {
            }
        });
        start().finish();
        held.countDown();
        for (int i = 0; i < 3; i++) LaunchTest.waitForTasks();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void languageIsSavedForBothSidesAppliedAndRestartsFromSplash() throws Exception {
        SuperMainActivity activity = start();
        activity.findViewById(R.id.rlLanguage).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(dialog).getItems();
        // The list holds one item per entry of Constant.mapLanguage, with Default first; index 5
        // is French.
        assertEquals(Constant.mapLanguage.size(), items.length);
        assertEquals("Default", items[0]);
        assertEquals("Français", items[5]);

        shadowOf(dialog).clickOnItem(5);
        // The choice is saved as fr under language_key in DataUtils and applied to the resources'
        // locale, and the app restarts at SplashActivity while this screen finishes.
        assertEquals("fr", DataUtils.getInstance(activity).getString("language_key", ""));
        assertEquals("fr", activity.getResources().getConfiguration().locale.getLanguage());
        assertEquals(SplashActivity.class.getName(), target(shadowOf(activity).getNextStartedActivity()));
        assertTrue(activity.isFinishing());
        // A new start reads the saved key back and shows the language name.
        assertEquals("Français", ((TextView) start().findViewById(R.id.tvLanguage_2nd)).getText().toString());
    }

    @Test
    public void rateDialogLightsStarsShakesWithoutStarAndOpensStorePage() throws Exception {
        SuperMainActivity activity = start();
        activity.findViewById(R.id.rlRate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RateDialog);
        // Submit with no star chosen shakes the star row and leaves the dialog open.
        dialog.findViewById(R.id.tv_submit).performClick();
        assertNotNull(dialog.findViewById(R.id.star_container).getAnimation());
        assertTrue(dialog.isShowing());

        // Tapping star 4 lights stars 1 to 4 and leaves star 5 blurred.
        dialog.findViewById(R.id.iv_star_4).performClick();
        int[] stars = {R.id.iv_star_1, R.id.iv_star_2, R.id.iv_star_3, R.id.iv_star_4, R.id.iv_star_5};
        for (int i = 0; i < 5; i++) {
            ImageView star = dialog.findViewById(stars[i]);
            assertEquals(i < 4 ? R.drawable.ic_star_light : R.drawable.ic_star_blur,
                    shadowOf(star.getDrawable()).getCreatedFromResId());
        }
        // Four stars opens the store page, marks is_rate and dismisses the dialog; three stars, in
        // the next test, goes to feedback mail instead.
        dialog.findViewById(R.id.tv_submit).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.zalnozo.flashnotification",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(DataUtils.getInstance(activity).getBoolean("is_rate", false));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void lowRatingSendsFeedbackMailAndLaterThanks() throws Exception {
        SuperMainActivity activity = start();
        activity.findViewById(R.id.rlRate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.iv_star_3).performClick();
        dialog.findViewById(R.id.tv_submit).performClick();
        // The mail intent is wrapped in a chooser, and a low rating still sets is_rate.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertTrue(DataUtils.getInstance(activity).getBoolean("is_rate", false));

        SuperMainActivity other = start();
        // is_rate is cleared again so Back on this screen shows the rate dialog, whose Later
        // button moves on to ThankActivity.
        DataUtils.getInstance(other).setBoolean("is_rate", false);
        other.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_later).performClick();
        assertEquals(ThankActivity.class.getName(), target(shadowOf(other).getNextStartedActivity()));
    }

    @Test
    public void backAsksRatingUntilRatedThenSecondBackThanks() throws Exception {
        SuperMainActivity activity = start();
        // Not yet rated: Back shows RateDialog and the screen stays open.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RateDialog && dialog.isShowing());
        assertFalse(activity.isFinishing());

        DataUtils.getInstance(activity).setBoolean("is_rate", true);
        // Once rated, a first Back starts nothing and a second Back straight after opens
        // ThankActivity and finishes.
        activity.onBackPressed();
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onBackPressed();
        Intent thanks = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThankActivity.class.getName(), target(thanks));
        assertTrue(activity.isFinishing());

        ThankActivity thank = Robolectric.buildActivity(ThankActivity.class, thanks).setup().get();
        assertFalse(thank.isFinishing());
        // ThankActivity closes itself once two seconds of main-looper time have passed.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(thank.isFinishing());
    }

    @Test
    public void backPressesMoreThanTwoSecondsApartDoNotExit() throws Exception {
        DataUtils.getInstance(RuntimeEnvironment.getApplication()).setBoolean("is_rate", true);
        SuperMainActivity activity = start();
        activity.onBackPressed();
        // Two seconds apart is already too late, so the second press counts as a first one again
        // and nothing exits.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        activity.onBackPressed();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
