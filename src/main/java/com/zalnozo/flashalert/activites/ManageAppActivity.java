/*
 * Lists launchable apps and lets the user check at most six, each pick being passed on to
 * NotificationService and AccessService when they are active. The picks are saved as JSON under
 * "apps_list2" in the "data1" preferences. AppLoader reads the saved picks in the background,
 * queries launcher activities and sends each one to the UI thread, where saved picks are placed at
 * the top and checked. When loading ends, saved picks whose package was not found are dropped and
 * the list is saved again. onResume shows whether either service is active, and the status row
 * opens the matching system settings.
 */
package com.zalnozo.flashalert.activites;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalnozo.flashalert.adapter.ApplicationAdapter;
import com.zalnozo.flashalert.datamodel.ApplicationInfo;
import com.zalnozo.flashalert.datamodel.ApplicationInfoToShow;
import com.zalnozo.flashalert.dialog.UpgradeDialog;
import com.zalnozo.flashalert.service.AccessService;
import com.zalnozo.flashalert.service.NotificationService;
import com.zalnozo.flashalert.ultis.AdmobUltis;
import com.zalnozo.flashalert.ultis.Logcat;
import com.zalnozo.flashnotification.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;

public class ManageAppActivity extends Activity {

    private ListView lvApps;

    private ApplicationAdapter appsAdapter;
    /**
     * Backs the adapter; after loading, checked apps form a block at the top.
     */
    private ArrayList<ApplicationInfoToShow> appsListShow = new ArrayList<>();
    /**
     * Saved picks. The loader replaces this list with the parsed JSON, and it may hold apps whose
     * rows have not been listed yet.
     */
    private ArrayList<ApplicationInfo> selectedAppsList = new ArrayList<ApplicationInfo>();
    /**
     * Package names of every listed launcher entry, used after loading to drop saved picks for
     * packages that were not found.
     */
    private ArrayList<String> allAppPkgName = new ArrayList<String>();
    private SharedPreferences.Editor editor;

    private TextView tvActiveTitle;
    private TextView tvActiveStatus;
    private TextView tvCount;

    /**
     * Preferences file holding the picks; it must be set before AppLoader runs, since
     * doInBackground reads it.
     */
    private static SharedPreferences pre;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_app);
        // On API 18 and later, when neither service is active, the settings screen opens at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && !AccessService.isActive() && !NotificationService.isActive()) {
            goAccessibility();
        }
        AdmobUltis.loadAdsBanner(this);
        pre = getSharedPreferences("data1", Context.MODE_PRIVATE);
        editor = pre.edit();
        LinearLayout lnUp = findViewById(R.id.manage_app_title_container_up);
        lnUp.setOnClickListener(navClickListener);

        FrameLayout flActive = findViewById(R.id.manage_app_active_container);
        flActive.setOnClickListener(navClickListener);

        tvCount = findViewById(R.id.tvCount);

        tvActiveTitle = findViewById(R.id.manage_app_active_text_title);
        tvActiveStatus = findViewById(R.id.manage_app_active_text_status);

        lvApps = findViewById(R.id.manage_app_listview);
        appsAdapter = new ApplicationAdapter(this, 0, appsListShow);
        lvApps.setAdapter(appsAdapter);

        // Started after the adapter is attached, so each progress update can refresh the list.
        new AppLoader().execute();

        lvApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Unchecking removes the app from each service that is active; the UI row is
                // cleared either way.
                if (appsListShow.get(position).isSelected()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && NotificationService.isActive()) {
                        NotificationService.removeAppList(appsListShow.get(position));
                    }
                    if (AccessService.isActive()) {
                        AccessService.removeAppList(appsListShow.get(position));
                    }
                    appsListShow.get(position).setSelected(false);

                } else {
                    // Example: with 5 checked rows and 5 saved picks, max is 5 < 6, so a sixth is
                    // allowed. With 2 rows listed but 6 picks saved, max is 6 and the dialog
                    // shows.
                    int selectedCount = 0;
                    for (ApplicationInfoToShow appCheck : appsListShow) {
                        if (appCheck.isSelected()) {
                            selectedCount++;
                        }
                    }
                    // Saved picks that the loader has not listed yet count too.
                    if (Math.max(selectedCount, selectedAppsList.size()) < 6) {
                        appsListShow.get(position).setSelected(true);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && NotificationService.isActive()) {
                            NotificationService.addAppList(appsListShow.get(position));
                        }
                        if (AccessService.isActive()) {
                            AccessService.addAppList(appsListShow.get(position));
                        }

                    } else {
                        // Return skips the save and the refresh, so nothing changes when the limit
                        // is reached.
                        new UpgradeDialog(ManageAppActivity.this).show();
                        return;
                    }
                }
                appsAdapter.notifyDataSetChanged();
                // Rebuilt from the shown list on every click, so the saved list always matches the
                // checked rows; saved picks that the loader has not listed yet are kept.
                ArrayList<ApplicationInfo> shownApps = new ArrayList<ApplicationInfo>();
                for (ApplicationInfoToShow app : appsListShow) {
                    shownApps.add(app.toApplicationInfo());
                }
                selectedAppsList.removeAll(shownApps);
                // Checked rows are re-added in list order after the entries kept for unlisted
                // apps.
                for (ApplicationInfoToShow app : appsListShow) {
                    if (app.isSelected()) {
                        selectedAppsList.add(app.toApplicationInfo());
                    }
                }
                updateCount();
                // An empty selection is stored as null, so the loader's null check skips parsing
                // next time.
                if (!selectedAppsList.isEmpty()) {
                    Log.d("TEST", "Save selected list: " + selectedAppsList.size());
                    editor.putString("apps_list2",
                            new Gson().toJson(selectedAppsList));
                    editor.commit();
                } else {
                    editor.putString("apps_list2", null);
                    editor.commit();
                }
            }
        });
    }

    View.OnClickListener navClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.manage_app_title_container_up:
                    finish();
                    // Uses no enter animation and R.anim.out as the exit animation.
                    overridePendingTransition(0, R.anim.out);
                    break;
                case R.id.manage_app_active_container:
                    goAccessibility();
                    break;
            }
        }
    };

    /**
     * Background loader: the worker thread reads saved picks and queries launcher apps, each app
     * is passed one at a time to onProgressUpdate on the UI thread to be placed in the list, and
     * onPostExecute prunes and re-saves the picks.
     */
    class AppLoader extends AsyncTask<Void, ApplicationInfoToShow, Void> {
        @Override
        protected void onPreExecute() {
            // Cleared so a second run does not keep names from an earlier one.
            allAppPkgName.clear();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Get previous selected app list

            String jsonPrevious = pre.getString("apps_list2", null);
            final PackageManager pm = getApplicationContext().getPackageManager();
            if (jsonPrevious != null) {
                Type listType = new TypeToken<ArrayList<ApplicationInfo>>() {
                }.getType();
                // Replaces the list wholesale; when nothing is saved, the list created with the
                // field stays as it is.
                selectedAppsList = new Gson().fromJson(jsonPrevious, listType);
                Log.d("TEST", "Get list: " + selectedAppsList.size());
            }

            // Get launchable apps
            ArrayList<ResolveInfo> pkgAppsList = new ArrayList<>();
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Returns one ResolveInfo per launcher activity, so a package with two launcher
            // activities gives two rows and two entries in allAppPkgName.
            pkgAppsList = (ArrayList<ResolveInfo>) getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);
            appsListShow.clear();
            for (ResolveInfo ri : pkgAppsList) {
                ApplicationInfoToShow app = new ApplicationInfoToShow();
                app.setName(ri.loadLabel(pm).toString());
                app.setIcon(ri.loadIcon(pm));
                app.setPackageName(ri.activityInfo.packageName);
                // Each app reaches the UI thread on its own, so the list fills in while loading
                // goes on.
                publishProgress(app);

                allAppPkgName.add(app.getPackageName());

            }
            return null;
        }

        @Override
        protected void onProgressUpdate(ApplicationInfoToShow... values) {
            super.onProgressUpdate(values);
            // Only the first value is read, because each publishProgress call sends a single app.
            ApplicationInfoToShow app = values[0];
            updateCount();
            // Matches through toApplicationInfo and ApplicationInfo equality; apps not saved are
            // appended at the end.
            if (!selectedAppsList.contains(app.toApplicationInfo())) {
                appsListShow.add(app);
            } else { // previous selected should be at first
                app.setSelected(true);
                if (!appsListShow.isEmpty()) {
                    ArrayList<ApplicationInfoToShow> temp = new ArrayList<ApplicationInfoToShow>();
                    temp.addAll(appsListShow);
                    int i;
                    // Inserts before the first unchecked row, so saved picks stay together at the
                    // top. Example: rows [A checked, B, C] and a saved D give [A, D, B, C].
                    for (i = 0; i < temp.size(); i++) {
                        if (!temp.get(i).isSelected()) {
                            appsListShow.add(i, app);
                            Logcat.v("Add: " + app.getName() + " at " + i);

                            break;
                        }
                    }
                    // The loop finished without finding an unchecked row, so every row is checked
                    // and the app goes last.
                    if (i == temp.size()) {
                        appsListShow.add(app);
                        Logcat.v("Add: " + app.getName() + " at MAX");
                    }
                } else {
                    appsListShow.add(0, app);
                    Logcat.v("Empty add: " + app.getName());
                }
            }
            appsAdapter.notifyDataSetChanged();

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Check against all packages list

            ArrayList<ApplicationInfo> selectedTemp = new ArrayList<ApplicationInfo>();
            // A copy is walked because removing from selectedAppsList while iterating it would
            // throw ConcurrentModificationException.
            selectedTemp.addAll(selectedAppsList);
            for (ApplicationInfo item : selectedTemp) {
                // Drops picks whose package did not appear among launcher apps, such as apps no
                // longer installed.
                if (!allAppPkgName.contains(item.getPackageName())) {
                    selectedAppsList.remove(item);
                }
            }
            updateCount();
            // Saves the pruned list, or null when nothing is left, the same way the click handler
            // does.
            if (!selectedAppsList.isEmpty()) {
                Log.d("TEST", "Save selected list after check: " + selectedAppsList.size());
                editor.putString("apps_list2",
                        new Gson().toJson(selectedAppsList));
                editor.commit();

            } else {
                editor.putString("apps_list2", null);
                editor.commit();
            }
        }

    }

    @Override
    protected void onResume() {
        // OFF when, on API 18 or later, neither service is active, or when, below 18,
        // AccessService is inactive. Running in onResume refreshes the status after returning from
        // settings.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && !AccessService.isActive() && !NotificationService.isActive()) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && !AccessService.isActive())) {
            tvActiveTitle.setText(getString(R.string.tab_to_turn_on));
            tvActiveStatus.setText("OFF");
            tvActiveStatus.setBackgroundColor(getResources().getColor(R.color.status_off));
        } else {
            tvActiveTitle.setText(getString(R.string.tab_to_turn_off));
            tvActiveStatus.setText("ON");
            tvActiveStatus.setBackgroundColor(getResources().getColor(R.color.status_on));
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Finishes with the same exit animation as the up button before the default back handling.
        finish();

        overridePendingTransition(0, R.anim.out);
        super.onBackPressed();
    }

    /**
     * Method to check if app is installed
     */
    private boolean appInstalledOrNot(String packageName) {
        // True when getPackageInfo finds the package; false when it throws NameNotFoundException.
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    private void goAccessibility() {
        Intent intent = null;
        // On API 18 and later this opens notification listener settings; the catch branch runs
        // only if building that intent throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            } catch (Exception e) {
                intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            }
        } else {
            intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        }

        startActivityForResult(intent, 0);
    }

    private void updateCount() {
        if (tvCount != null && selectedAppsList != null) {
            // Shows the number of saved picks, or an empty label when there are none.
            tvCount.setText(selectedAppsList.size() > 0 ? "" + selectedAppsList.size() : "");
        }

    }

    /**
     * Orders apps by name with String.compareTo, which is case-sensitive, so "Zoo" sorts before
     * "apple".
     */
    class SortAppName implements Comparator<ApplicationInfo> {
        public int compare(ApplicationInfo o1, ApplicationInfo o2) {
            return o1.getName().compareTo(o2.getName());
        }
    }
}
