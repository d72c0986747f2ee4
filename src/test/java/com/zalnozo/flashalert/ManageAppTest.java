/*
 * Covers the screen for choosing which apps' notifications flash, using eight launcher apps faked
 * through the shadow package manager. Picks are saved as a Gson array of ApplicationInfo under
 * "apps_list2" in the "data1" preferences. Tests seed that array before opening the screen and
 * read it back afterwards. The open helper waits until all nine rows are loaded, since the list
 * fills in off the main thread. The service's static appList is read by reflection to check that
 * picks also reach a connected NotificationService.
 */
package com.zalnozo.flashalert;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalnozo.flashalert.activites.ManageAppActivity;
import com.zalnozo.flashalert.datamodel.ApplicationInfo;
import com.zalnozo.flashalert.datamodel.ApplicationInfoToShow;
import com.zalnozo.flashalert.dialog.UpgradeDialog;
import com.zalnozo.flashalert.service.NotificationService;
import com.zalnozo.flashnotification.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Choosing the apps whose notifications flash.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageAppTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file and key the screen uses, so values written here are what it loads.
     */
    private final SharedPreferences data = app.getSharedPreferences("data1", Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        TestSupport.reset();
        // Each fake app answers the MAIN/LAUNCHER query, with label "App i" and package
        // com.example.appi for i from 1 to 8.
        Intent launcher = new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER);
        for (int i = 1; i <= 8; i++) {
            ResolveInfo info = new ResolveInfo();
            info.nonLocalizedLabel = "App " + i;
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "com.example.app" + i;
            info.activityInfo.name = "com.example.app" + i + ".Main";
            info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
            info.activityInfo.applicationInfo.packageName = info.activityInfo.packageName;
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, info);
        }
    }

    private void save(String... packages) {
        ApplicationInfo[] apps = new ApplicationInfo[packages.length];
        for (int i = 0; i < packages.length; i++) apps[i] = new ApplicationInfo(packages[i], packages[i]);
        // commit writes synchronously, so the picks are stored before the activity reads them.
        data.edit().putString("apps_list2", new Gson().toJson(apps)).commit();
    }

    private static ListView open() throws InterruptedException {
        ManageAppActivity activity = Robolectric.buildActivity(ManageAppActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.manage_app_listview);
        for (int i = 0; i < 100 && list.getAdapter().getCount() < 9; i++) LaunchTest.waitForTasks(); // 8 + this app
        // One more round after the count is reached lets the last posted updates, such as
        // selection and saving, run.
        LaunchTest.waitForTasks();
        return list;
    }

    private static ApplicationInfoToShow row(ListView list, int position) {
        return (ApplicationInfoToShow) list.getAdapter().getItem(position);
    }

    private static void click(ListView list, int position) {
        list.performItemClick(null, position, position);
    }

    private List<String> saved() {
        // A missing key reads as an empty array, so saved() returns an empty list instead of
        // failing.
        ApplicationInfo[] apps = new Gson().fromJson(data.getString("apps_list2", "[]"), ApplicationInfo[].class);
        String[] names = new String[apps.length];
        for (int i = 0; i < apps.length; i++) names[i] = apps[i].getPackageName();
        return Arrays.asList(names);
    }

    @SuppressWarnings("unchecked")
    private static List<ApplicationInfo> serviceList() throws ReflectiveOperationException {
        Field field = NotificationService.class.getDeclaredField("appList");
        field.setAccessible(true);
        // The field is static, so it is read with a null instance.
        return (List<ApplicationInfo>) field.get(null);
    }

    @Test
    public void listsLauncherAppsSavedFirstAtMostSixSavedAndPushedToService() throws Exception {
        save("com.example.app5");
        // A connected listener makes the screen show ON and lets picks be pushed into the service.
        NotificationService service = Robolectric.setupService(NotificationService.class);
        service.onListenerConnected();
        try {
            ListView list = open();
            ManageAppActivity activity = (ManageAppActivity) list.getContext();
            // With access already granted, opening does not send the user to the listener
            // settings.
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertEquals("ON", ((TextView) activity.findViewById(R.id.manage_app_active_text_status)).getText().toString());
            assertEquals(9, list.getAdapter().getCount());
            // Saved picks come first and are selected, so app5 is row 0 and the rest follow from
            // App 1.
            assertEquals("com.example.app5", row(list, 0).getPackageName());
            assertTrue(row(list, 0).isSelected());
            assertEquals("App 1", row(list, 1).getName());

            // Rows 1 to 5 are app1 to app4 and app6, which brings the total to six; the tap on row
            // 6 goes over that limit and shows the upgrade dialog instead of selecting.
            for (int i = 1; i <= 6; i++) click(list, i);
            assertTrue(ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
            assertFalse(row(list, 6).isSelected());
            assertEquals(Arrays.asList("com.example.app5", "com.example.app1", "com.example.app2",
                    "com.example.app3", "com.example.app4", "com.example.app6"), saved());
            assertEquals("6", ((TextView) activity.findViewById(R.id.tvCount)).getText().toString());
            assertEquals(6, serviceList().size());

            // Tapping a selected row drops it from the saved list and from the service's list.
            click(list, 0);
            assertFalse(saved().contains("com.example.app5"));
            // These lookups pass null for the first argument, so they rely on ApplicationInfo
            // matching on the package alone.
            assertFalse(serviceList().contains(new ApplicationInfo(null, "com.example.app5")));
            assertTrue(serviceList().contains(new ApplicationInfo(null, "com.example.app6")));

            activity.findViewById(R.id.manage_app_active_container).performClick();
            assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        } finally {
            service.onListenerDisconnected();
        }
    }

    @Test
    public void withoutAccessShowsOffOpensSettingsAndDropsUninstalledPicks() throws Exception {
        save("com.example.gone", "com.example.app3");
        ListView list = open();
        ManageAppActivity activity = (ManageAppActivity) list.getContext();
        // Without a connected listener, opening sends the user straight to the listener settings
        // and shows OFF.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals("OFF", ((TextView) activity.findViewById(R.id.manage_app_active_text_status)).getText().toString());
        // A saved package with no matching launcher app is dropped from the stored picks.
        assertEquals(Arrays.asList("com.example.app3"), saved());
        assertEquals("com.example.app3", row(list, 0).getPackageName());
    }

    @Test
    public void tapWhileLoadingKeepsSavedPicksNotYetListed() throws Exception {
        save("com.example.app7", "com.example.app8");
        ManageAppActivity activity = Robolectric.buildActivity(ManageAppActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.manage_app_listview);
        while (list.getAdapter().getCount() < 1) shadowOf(Looper.getMainLooper()).runOneTask();
        // Main-looper tasks are run one at a time until the first row appears, so the tap below
        // lands while the list is still loading.
        assertEquals("com.example.app1", row(list, 0).getPackageName());
        click(list, 0);
        for (int i = 0; i < 100 && list.getAdapter().getCount() < 9; i++) LaunchTest.waitForTasks();
        LaunchTest.waitForTasks();
        // Saved picks not yet listed when the tap landed are kept, and the new pick is added after
        // them, so the three selected rows head the list.
        assertEquals(Arrays.asList("com.example.app7", "com.example.app8", "com.example.app1"), saved());
        assertTrue(row(list, 0).isSelected() && row(list, 1).isSelected() && row(list, 2).isSelected());
    }
}
