/*
 * Checks SelectContactActivity, which lists the phone's contacts and assigns the theme path from
 * its "path" extra to each contact id in DataUtils. A fake contacts provider is registered,
 * per-contact values are stored under contact-id keys, and the screen is opened with a path. The
 * test then toggles rows, presses Set and checks the stored values after a wait, because saving
 * finishes after the activity starts finishing.
 */
package dorritra.callscreen;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnozo.flashalert.TestSupport;
import com.zalnozo.flashnotification.R;

import dorritra.callscreen.activities.SelectContactActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static dorritra.callscreen.ColorPhoneTest.data;
import static dorritra.callscreen.ColorPhoneTest.waitForTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Contacts with numbers, those on this theme checked, Set saves and clears per contact id, leaving other themes. */
@RunWith(RobolectricTestRunner.class)
public class SelectContactTest {

    /** The phone's contacts: Ann, Bob and Dee have numbers, Cy has none. */
    public static class ContactsProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER});
            cursor.addRow(new Object[]{1, "Ann", 1});
            cursor.addRow(new Object[]{2, "Bob", 1});
            cursor.addRow(new Object[]{3, "Cy", 0});
            cursor.addRow(new Object[]{4, "Dee", 1});
            return cursor;
        }

        /**
         * onCreate returns true so Robolectric treats the provider as ready; writes are no-ops
         * because the screen only queries.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void listsContactsWithNumbersChecksThisThemeAndSetSavesPerContact() throws Exception {
        // Registers the provider under the ContactsContract authority, so the activity's contacts
        // query reaches it.
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        // Contact 2's path differs from the screen's path only in the extension's case, yet that
        // contact is checked, so the match ignores case.
        data().setString("2", "/files/1.MP4");
        // Contact 3 has no number and is not listed, so Set must leave its value alone.
        data().setString("3", "/files/1.mp4");
        // Contact 4 uses another theme; it is listed unchecked and must keep its value.
        data().setString("4", "/files/2.mp4");
        SelectContactActivity select = Robolectric.buildActivity(SelectContactActivity.class,
                new Intent().putExtra("path", "/files/1.mp4")).setup().get();
        RecyclerView list = select.findViewById(R.id.recyclerViewContact);
        // Three rows: the four contacts minus the one without a number.
        assertEquals(3, list.getChildCount());
        assertEquals("Ann", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.cb_check)).isChecked());
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.cb_check)).isChecked());

        // Clicking a row toggles its check box, so the first contact becomes checked and the
        // second unchecked.
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        select.findViewById(R.id.tv_set).performClick();
        assertTrue(select.isFinishing());
        waitForTasks();
        assertEquals("/files/1.mp4", data().getString("1", null));
        // An unchecked contact that had this theme is cleared to an empty string rather than
        // having its key removed.
        assertEquals("", data().getString("2", null));
        assertEquals("/files/1.mp4", data().getString("3", null));
        // Unlisted contacts and contacts on another theme keep their stored values.
        assertEquals("/files/2.mp4", data().getString("4", null));
    }
}
