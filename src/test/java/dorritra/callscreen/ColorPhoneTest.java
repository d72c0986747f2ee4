/*
 * Checks the Color Phone theme list under Robolectric with real bitmap decoding. Each test clears
 * the shared test state, writes the theme document and images into a fake server directory, and
 * stores the current theme path and switch flag in DataUtils. It then opens MainActivityColor and
 * waits for background loading before checking the RecyclerView rows. The other test classes in
 * this package import waitForTasks and data statically, so a change to either affects them too.
 */
package dorritra.callscreen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalnozo.flashalert.TestSupport;
import com.zalnozo.flashnotification.R;

import dorritra.callscreen.activities.MainActivityColor;
import dorritra.callscreen.activities.PreviewActivity;
import dorritra.callscreen.utils.DataUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Color Phone: the theme list from Firestore, thumbnails, the current-theme mark, the switch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorPhoneTest {

    @Before
    public void setUp() {
        // Clears the server directory and stored values from earlier tests, so every test starts
        // with no theme path and no theme document.
        TestSupport.reset();
        // Drops the Glide singleton so an image loaded by an earlier test cannot fill this test's
        // thumbnail.
        Glide.tearDown();
    }

    /**
     * Alternates 20 real sleeps of 20 ms with draining the main looper. This gives worker threads
     * about 400 ms to post their results and then runs whatever they posted. The budget is fixed
     * and nothing is checked, so slower work needs its own polling loop, like the thumbnail wait
     * below.
     */
    static void waitForTasks() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * The application-wide DataUtils that the screens read and write; tests set values here before
     * opening a screen and read them back afterwards.
     */
    static DataUtils data() {
        return DataUtils.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * setup() runs create, start and resume; the wait then lets the theme list load before the
     * RecyclerView is returned.
     */
    private static RecyclerView open() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(MainActivityColor.class).setup().get();
        waitForTasks();
        return activity.findViewById(R.id.rv_theme);
    }

    /**
     * The row index is a child index, so it counts only rows that are laid out; a row that is not
     * attached makes getChildAt return null and the lookup throws.
     */
    private static boolean marked(RecyclerView list, int row) {
        return list.getChildAt(row).findViewById(R.id.tv_selected).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listsThemesWithThumbnailsMarksCurrentAndOpensPreview() throws Exception {
        File server = TestSupport.serverDir();
        // Two theme numbers give three rows: row 0 is the built-in default, and rows 1 and 2 are
        // themes "1" and "2".
        TestSupport.write(server, "firestore/colorphone/array_data.json", "{\"number\": [\"1\", \"2\"]}");
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // The image is stored as PNG data under a .jpg name, so the check that follows tests the
        // decoded pixel and not the file format.
        try (FileOutputStream out = new FileOutputStream(TestSupport.write(server, "storage/images/1.jpg", ""))) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The upper-case ".MP4" in the stored path still marks row 2, so the current-theme match
        // does not depend on the extension's case.
        data().setString("video_path", "/sdcard/files/2.MP4");
        data().setBoolean("is_call_screen", true);

        RecyclerView list = open();
        assertEquals(3, list.getAdapter().getItemCount());
        ImageView image = list.getChildAt(1).findViewById(R.id.iv_bg);
        // Polls for up to 500 × 20 ms, about 10 s, because the thumbnail is decoded off the main
        // thread and set through a main-looper post.
        for (int i = 0; i < 500 && image.getDrawable() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        Bitmap thumb = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(Color.RED, thumb.getPixel(0, 0));
        // Exactly one row carries the mark: the one whose file name matches the stored path.
        assertTrue(marked(list, 2) && !marked(list, 0) && !marked(list, 1));

        Activity activity = (Activity) list.getContext();
        SwitchCompat callScreen = activity.findViewById(R.id.sw_call_screen);
        // The switch reflects the stored true flag. Clicking it must write false, and the default
        // of true in the read means a missing key would also fail.
        assertTrue(callScreen.isChecked());
        callScreen.performClick();
        assertFalse(data().getBoolean("is_call_screen", true));

        // Row 1 passes names built from theme number "1": link "1.mp4", image "1.jpg", and its
        // adapter position as pos.
        list.getChildAt(1).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("1.mp4", preview.getStringExtra("link"));
        assertEquals("1.jpg", preview.getStringExtra("image"));
        assertEquals(1, preview.getIntExtra("pos", -1));

        // Applying the theme in the preview moves the mark when the preview returns.
        data().setString("video_path", "/sdcard/files/1.mp4");
        // Delivers RESULT_OK as if the preview closed. The idle runs the refresh, and the mark
        // moves to row 1 because the stored path now ends in 1.mp4.
        shadowOf(activity).receiveResult(preview, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertTrue(marked(list, 1) && !marked(list, 2));
    }

    @Test
    public void failedOrMissingThemeListLeavesOnlyTheMarkedDefault() throws Exception {
        // The server exists but has no theme document, which still leaves one row.
        TestSupport.serverDir(); // no document
        assertEquals(1, open().getAdapter().getItemCount());
        // Without a server directory the read fails. No video_path is stored after the reset, so
        // the lone default row is the one marked.
        TestSupport.reset(); // no server: the read fails
        RecyclerView list = open();
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(marked(list, 0));
    }
}
