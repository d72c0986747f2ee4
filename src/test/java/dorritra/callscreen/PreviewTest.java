/*
 * Checks PreviewActivity, which downloads the theme named by the "link" extra into the app's
 * external files directory, shows progress, plays the video looping and offers Apply. Each test
 * starts from a fresh server directory holding one 40000-character video, "1.mp4". Tests that must
 * catch a download mid-flight hold the main looper's message queue monitor, so the worker blocks
 * when it posts to the main thread. The permission states seen by the screen come from
 * Robolectric: runtime grants, the secure setting enabled_notification_listeners, and the overlay
 * flag in ShadowSettings and app ops.
 */
package dorritra.callscreen;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalnozo.flashalert.TestSupport;
import com.zalnozo.flashnotification.R;

import dorritra.callscreen.activities.PermissionDialog;
import dorritra.callscreen.activities.PreviewActivity;
import dorritra.callscreen.activities.PreviewActivityOld;
import dorritra.callscreen.activities.RateDialog;
import dorritra.callscreen.activities.SelectContactActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.Arrays;

import static dorritra.callscreen.ColorPhoneTest.data;
import static dorritra.callscreen.ColorPhoneTest.waitForTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The theme preview: download with progress, looping play, Apply, Back during a download. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    /**
     * Recreated in every setUp, so one test's downloaded or missing files cannot affect another.
     */
    private File server;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = TestSupport.serverDir();
        // The 40000-byte length checks below come from this body.
        TestSupport.write(server, "storage/videos/1.mp4", new String(new char[40000]));
        // As on a device, no overlay grant by default.
        Context app = RuntimeEnvironment.getApplication();
        // MODE_ERRORED for this app's uid and package keeps the overlay row at "Allow" until a
        // test calls ShadowSettings.setCanDrawOverlays(true).
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
    }

    /**
     * Runs only through setup(); the download is still in progress on return, so callers wait or
     * hold the queue themselves.
     */
    static PreviewActivity open(String link, int pos) {
        return Robolectric.buildActivity(PreviewActivity.class, intent(link, pos)).setup().get();
    }

    /**
     * The same extras the theme list sends; the image is always "1.jpg", which the failure checks
     * rely on for the background image.
     */
    static Intent intent(String link, int pos) {
        return new Intent().putExtra("pos", pos).putExtra("link", link).putExtra("image", "1.jpg");
    }

    /**
     * Accepts an Activity or a Dialog; any other parent fails the cast to Dialog with a
     * ClassCastException.
     */
    static String text(Object parent, int id) {
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((Dialog) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    @Test
    public void downloadsPlaysLoopingAppliesThenRatesAndOpensContacts() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Granting both runtime permissions, listing this package as a notification listener and
        // allowing overlays together let Apply store the theme without opening the permission
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", app.getPackageName() + "/x.Listener");
        ShadowSettings.setCanDrawOverlays(true);

        PreviewActivity preview = open("1.mp4", 1);
        waitForTasks();
        // The download is saved under the link's file name in the external files directory.
        File video = new File(preview.getExternalFilesDir(null), "1.mp4");
        assertEquals(40000, video.length());
        assertEquals("Loading 100%", text(preview, R.id.tv_progress_bar));
        assertEquals(100, ((ProgressBar) preview.findViewById(R.id.progress_bar)).getProgress());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.tv_apply_container).getVisibility());
        ShadowVideoView player = shadowOf((android.widget.VideoView) preview.findViewById(R.id.video_view));
        assertEquals(video.getPath(), player.getVideoURIString());
        // Hands a fresh MediaPlayer to the prepared listener, as VideoView would; the listener has
        // to turn on looping and start playback.
        MediaPlayer mediaPlayer = new MediaPlayer();
        player.getOnPreparedListener().onPrepared(mediaPlayer);
        assertTrue(mediaPlayer.isLooping());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        // Apply stores the full downloaded path as video_path, relabels the button and, because
        // is_rate is still false, shows the rate dialog.
        preview.findViewById(R.id.tv_apply).performClick();
        assertEquals(video.getPath(), data().getString("video_path", null));
        assertEquals("Current theme", text(preview, R.id.tv_apply));
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof RateDialog && rate.isShowing());
        rate.findViewById(R.id.iv_star_5).performClick();
        rate.findViewById(R.id.tv_submit).performClick();
        // Five stars followed by submit set is_rate, so the second Apply shows no new dialog and
        // the shown-dialog count stays at 1.
        assertTrue(data().getBoolean("is_rate", false));
        preview.findViewById(R.id.tv_apply).performClick();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Removes the store page intent from the queue so that the next read returns the contact
        // screen.
        shadowOf(preview).getNextStartedActivity(); // the store page of the 5 stars
        preview.findViewById(R.id.iv_add_contact).performClick();
        Intent contacts = shadowOf(preview).getNextStartedActivity();
        assertEquals(SelectContactActivity.class.getName(), contacts.getComponent().getClassName());
        // The contact screen receives the full local path, not the link, as "path".
        assertEquals(video.getPath(), contacts.getStringExtra("path"));
        preview.findViewById(R.id.iv_back_container).performClick();
        // With the download finished, Back closes at once and returns RESULT_OK, with no
        // confirmation.
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
    }

    @Test
    public void backDuringDownloadAsksAndOkCancelsAndDeletesThePartialFile() throws Exception {
        PreviewActivity preview;
        // Holding the main queue stops the download worker at its first progress post. The screen's
        // Back is used: Robolectric's system Back skips the activity's finish().
        synchronized (Looper.getMainLooper().getQueue()) {
            preview = open("1.mp4", 1);
            // Back during the download asks for confirmation first. The negative button keeps the
            // screen open, and the positive button finishes it.
            preview.findViewById(R.id.iv_back_container).performClick();
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(preview.isFinishing());
            preview.findViewById(R.id.iv_back_container).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        File video = new File(preview.getExternalFilesDir(null), "1.mp4");
        assertTrue(preview.isFinishing());
        // Once the queue is released, the worker resumes, sees the cancellation and deletes the
        // partly written file.
        waitForTasks();
        assertFalse(video.exists());
    }

    @Test
    public void recreatedDuringDownloadCancelsItAndDownloadsAgain() throws Exception {
        ActivityController<PreviewActivity> controller;
        File video;
        synchronized (Looper.getMainLooper().getQueue()) {
            controller = Robolectric.buildActivity(PreviewActivity.class, intent("1.mp4", 1)).setup();
            video = new File(controller.get().getExternalFilesDir(null), "1.mp4");
            while (video.length() == 0) Thread.sleep(1);
            // Recreating destroys the instance whose download is running. The new instance shows
            // its progress bar again, which means it starts its own download.
            controller.recreate();
            assertEquals(View.VISIBLE, controller.get().findViewById(R.id.progress_bar_container).getVisibility());
        }
        waitForTasks();
        // After the queue is released the file is complete and Apply is visible, so the cancelled
        // first download neither truncated nor deleted the second one's file.
        assertEquals(40000, video.length());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.tv_apply_container).getVisibility());
    }

    /** Apply without the grants opens the permission dialog, whose rows ask for them. */
    @Test
    public void permissionDialogRowsAskForGrantsAndShowTheirState() throws Exception {
        // An empty link at position 0 means the built-in theme, so nothing is downloaded; with no
        // grants, Apply opens the permission dialog.
        PreviewActivity preview = open("", 0);
        preview.findViewById(R.id.tv_apply).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PermissionDialog && dialog.isShowing());
        assertEquals("Allow", text(dialog, R.id.tv_permission_phone_state));
        assertEquals("Allow", text(dialog, R.id.tv_permission_overlay_state));

        // The phone row asks for both runtime permissions in a single request.
        dialog.findViewById(R.id.rl_permission_phone).performClick();
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE),
                Arrays.asList(shadowOf(preview).getLastRequestedPermission().requestedPermissions));
        preview.onRequestPermissionsResult(123, new String[2], new int[2]); // both granted (0)
        // The dialog re-reads the grant state when the activity receives the permission result.
        assertEquals("Granted", text(dialog, R.id.tv_permission_phone_state));

        dialog.findViewById(R.id.rl_permission_notification).performClick();
        Intent settings = shadowOf(preview).getNextStartedActivity();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, settings.getAction());
        // The notification row stays at "Allow" while settings are open; it changes only after the
        // setting is written and the settings screen returns a result.
        assertEquals("Allow", text(dialog, R.id.tv_permission_notification_state));
        Settings.Secure.putString(preview.getContentResolver(), "enabled_notification_listeners", preview.getPackageName() + "/x.Listener");
        shadowOf(preview).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals("Granted", text(dialog, R.id.tv_permission_notification_state));

        dialog.findViewById(R.id.rl_permission_overlay).performClick();
        settings = shadowOf(preview).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(preview).receiveResult(settings, Activity.RESULT_OK, null);
        // The overlay row updates asynchronously after the result, so this polls for up to 150
        // waitForTasks rounds, roughly 60 s.
        for (int i = 0; i < 150 && text(dialog, R.id.tv_permission_overlay_state).equals("Allow"); i++) {
            waitForTasks();
        }
        assertEquals("Granted", text(dialog, R.id.tv_permission_overlay_state));

        preview.findViewById(R.id.tv_apply).performClick();
        // With every grant in place, Apply stores the fixed value "default_theme" instead of a
        // file path.
        assertEquals("default_theme", data().getString("video_path", null));
    }

    @Test
    public void missingVideoSaysSoAndLeavesPreviewThatClosesWithoutAsking() throws Exception {
        // Theme 9 is not on the server, so the download fails and leaves no file behind.
        PreviewActivity preview = open("9.mp4", 9);
        waitForTasks();
        assertFalse(new File(preview.getExternalFilesDir(null), "9.mp4").exists());
        assertDownloadFailed(preview);
        // After a failure, Back finishes the screen without asking, since no download is running.
        preview.findViewById(R.id.iv_back_container).performClick();
        assertTrue(preview.isFinishing());
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        // The older preview screen fails the same way.
        Activity old = Robolectric.buildActivity(PreviewActivityOld.class, intent("9.mp4", 9)).setup().get();
        waitForTasks();
        assertDownloadFailed(old);
    }

    /**
     * A failed download shows the download_failed toast, hides both the progress and Apply
     * containers, and leaves the background image visible.
     */
    private static void assertDownloadFailed(Activity preview) {
        assertEquals(preview.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, preview.findViewById(R.id.progress_bar_container).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.tv_apply_container).getVisibility());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.iv_bg).getVisibility());
    }
}
