/*
 * Lists device contacts that have a phone number and lets the user assign the theme path, received
 * in the "path" extra, to chosen contacts. getContactList fills contactModels from the contacts
 * provider. A contact is marked selected when the path stored for it in DataUtils, keyed by
 * contact id, equals this path ignoring case. ContactAdapter is given this same list object, and
 * when Set is tapped, SaveData reads each model's isSelected() from it.
 */
package dorritra.callscreen.activities;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dorritra.callscreen.adapter.ContactAdapter;
import dorritra.callscreen.datamodel.ContactModel;
import dorritra.callscreen.utils.DataUtils;

import com.zalnozo.flashnotification.R;

import java.util.ArrayList;

public class SelectContactActivity extends AppCompatActivity {
    public static final String TAG = "SelectContactActivity";
    private RecyclerView recyclerView;
    private ContactAdapter contactAdapter;
    private ArrayList<ContactModel> contactModels;
    private String pathFile;

    public SelectContactActivity() {
        // The list and path start non-null, so the adapter built in onCreate gets a real list to
        // share.
        contactModels = new ArrayList<>();
        pathFile = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        pathFile = intent.getStringExtra("path");
        setContentView(R.layout.activity_select_contact);
        recyclerView = findViewById(R.id.recyclerViewContact);
        contactAdapter = new ContactAdapter(this, contactModels);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(contactAdapter);
        getContactList();

        findViewById(R.id.iv_back_container).setOnClickListener(clickListener);
        findViewById(R.id.tv_set).setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_back_container:
                    finish();
                    break;
                case R.id.tv_set:
                    // The activity finishes right after starting the save; the AsyncTask carries
                    // on and shows its toast when it is done.
                    SaveData saveData = new SaveData();
                    saveData.execute();
                    finish();
                    break;
            }
        }
    };

    /**
     * The query has a null projection, so it reads every column, and each value is found by column
     * name. Each contact's stored path is looked up with its id as the key, defaulting to "" when
     * nothing is stored.
     */
    private void getContactList() {
        ContentResolver cr = getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);
        // A null cursor counts as zero rows, so nothing is added and there is nothing to close.
        int count = cur != null ? cur.getCount() : 0;
        if (count > 0) {
            while (cur != null && cur.moveToNext()) {
                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cur.getString(cur.getColumnIndex(
                        ContactsContract.Contacts.DISPLAY_NAME));

                // HAS_PHONE_NUMBER is 1 or 0; contacts with no number are left out of the list
                // entirely.
                if (cur.getInt(cur.getColumnIndex(
                        ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                    String savedPath = DataUtils.getInstance(this).getString(id, "");
                    Log.d(TAG, id + " " + savedPath + " " + pathFile);
                    // Example: if pathFile is /x/a.mp4 and contact 12 stored /x/A.mp4, contact 12
                    // starts as selected.
                    if (savedPath.equalsIgnoreCase(pathFile)) {
                        contactModels.add(new ContactModel(id, name, true));
                    } else {
                        contactModels.add(new ContactModel(id, name, false));
                    }
                }
            }
            // A single notify after the whole loop refreshes the list once.
            contactAdapter.notifyDataSetChanged();
        }
        if (cur != null) {
            cur.close();
        }
    }

    /**
     * Writes the path for selected contacts and clears it to "" for unselected ones that held it,
     * so deselecting removes an earlier assignment and other themes stay.
     */
    class SaveData extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on a background thread over the list as it stands when Set is tapped. For
            // example, an unselected contact 7 that held pathFile is reset to "", while contact 8,
            // holding another path, keeps it.
            for (ContactModel model : contactModels) {
                if (model.isSelected()) {
                    Log.d(TAG, "Save  id:" + model.getId() + " " + pathFile);
                    DataUtils.getInstance(SelectContactActivity.this).setString(model.getId(), pathFile);
                } else if (DataUtils.getInstance(SelectContactActivity.this).getString(model.getId(), "").equalsIgnoreCase(pathFile)) {
                    DataUtils.getInstance(SelectContactActivity.this).setString(model.getId(), "");
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread after every write is done.
            Toast.makeText(SelectContactActivity.this, "Success", Toast.LENGTH_SHORT).show();
        }
    }
}
