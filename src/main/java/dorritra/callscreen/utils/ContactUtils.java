/*
 * Looks up contact data for a phone number through the contacts provider: the display name, the
 * contact ID, and a photo URI for a contact ID. Each method swallows lookup failures and falls
 * back to a value the caller must handle: an empty name, a random ID, or null for the photo.
 * getContactIDFromNumber yields an ID of the kind getPhotoUri takes.
 */
package dorritra.callscreen.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.Random;

public class ContactUtils {

    /**
     * Returns the first matching display name, or an empty string when nothing matches, the cursor
     * is null, or the query throws IllegalArgumentException or SecurityException, as happens
     * without READ_CONTACTS.
     */
    public static String getContactName(final Context context, final String phoneNumber)
    {
        // Uri.encode escapes characters such as '+' or '#' so the whole number stays a single path
        // segment of the filter URI.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,Uri.encode(phoneNumber));
        String[] projection = new String[]{ContactsContract.Data.DISPLAY_NAME};

        String contactName="";
        try {
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    contactName = cursor.getString(0);
                }
                cursor.close();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        return contactName;
    }

    public static Uri getPhotoUri(Context context, long contactId, String phone) {

        try {
            ContentResolver contentResolver = context.getContentResolver();

            // Asks the Data table for a row of the photo MIME type for this contact. Only whether
            // such a row exists matters, so the cursor is closed right after moveToFirst.
            Cursor cursor = contentResolver
                    .query(ContactsContract.Data.CONTENT_URI,
                            null,
                            ContactsContract
                                    .Data.CONTACT_ID
                                    + "="
                                    + contactId
                                    + " AND "
                                    + ContactsContract
                                    .Data.MIMETYPE
                                    + "="
                                    + "'"
                                    + ContactsContract
                                    .CommonDataKinds
                                    .Photo
                                    .CONTENT_ITEM_TYPE
                                    + "'", null,
                            null);

            if (cursor != null) {
                boolean hasPhoto = cursor.moveToFirst();
                cursor.close();
                if (!hasPhoto) {
                    return null;
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // The returned URI points at the contact's photo directory and is built from the contact
        // ID alone.
        Uri person = ContentUris.withAppendedId(
                ContactsContract.Contacts.CONTENT_URI, contactId);
        return Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    }

    public static long getContactIDFromNumber(Context contactContext, String contactNumber) {

        contactNumber = Uri.encode(contactNumber);
        // Starts as a random int, so when the cursor is null, has no rows, or the query throws,
        // the caller gets a random value rather than a real contact ID.
        long phoneContactID = new Random().nextInt();
        try {
            Cursor contactLookupCursor = contactContext.getContentResolver().query(Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    contactNumber), new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME,
                    ContactsContract.PhoneLookup._ID}, null, null, null);
            if (contactLookupCursor == null) {
                return phoneContactID;
            }
            // If several contacts match, each row overwrites the previous one, so the last row's
            // ID is returned.
            while (contactLookupCursor.moveToNext()) {
                phoneContactID = contactLookupCursor.getLong(contactLookupCursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
            }
            contactLookupCursor.close();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return phoneContactID;
    }
}
