/*
 * onCreate shows the default theme at once and asks FirebaseUtils for the theme list, and
 * initSource rebuilds the grid from the names while keeping row 0. The switch stores
 * KEY_IS_CALL_SCREEN and, on Android 9+, asks for the app to become the default phone app.
 * Returning from the theme preview refreshes the grid.
 */
package dorritra.callscreen.activities;

import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telecom.TelecomManager;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dorritra.callscreen.adapter.MainAdapter;
import dorritra.callscreen.datamodel.SourceData;
import dorritra.callscreen.utils.Constant;
import dorritra.callscreen.utils.DataUtils;
import dorritra.callscreen.utils.FirebaseUtils;

import com.zalnozo.flashalert.ultis.AppUtils;
import com.zalnozo.flashnotification.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Color Phone: the call-screen themes in a grid, row 0 the bundled default and the others as the
 * Firestore list names them, with the switch that turns the call screen on.
 */
public class MainActivityColor extends AppCompatActivity {
    public static final String TAG = "MainActivityColor";
    /**
     * Tags the default-phone-app request that the switch starts.
     */
    private static final int REQUEST_CODE_DEFAULT_PHONE_APP = 556;

    /**
     * Index 0 is always the default theme, and initSource keeps it across reloads; the list is
     * changed in place rather than replaced.
     */
    private final ArrayList<SourceData> sourceData = new ArrayList<>();
    private MainAdapter mainAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language is applied before setContentView, so the inflated views take their strings
        // in the saved language; "" means the system language.
        changeLanguage(this, DataUtils.getInstance(this).getString(Constant.DataKey.KEY_LANGUAGE, ""));
        setContentView(R.layout.activity_main_color);

        // The default row has no thumbnail name and plays the video at
        // Constant.DEFAULT_THEME_PATH.
        sourceData.add(new SourceData(getString(R.string.str_default), "", Constant.DEFAULT_THEME_PATH));
        mainAdapter = new MainAdapter(this, sourceData);
        RecyclerView recyclerView = findViewById(R.id.rv_theme);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(mainAdapter);

        SwitchCompat swCallScreen = findViewById(R.id.sw_call_screen);
        // setChecked runs before the listener is attached, so showing the saved state neither
        // writes it back nor starts a role request.
        swCallScreen.setChecked(DataUtils.getInstance(this).getBoolean(Constant.DataKey.KEY_IS_CALL_SCREEN, false));
        swCallScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The setting is saved on every change, before any role request.
                DataUtils.getInstance(MainActivityColor.this).setBoolean(Constant.DataKey.KEY_IS_CALL_SCREEN, isChecked);
                // On Android 9+ the call screen is the in-call screen of the default phone app.
                if (isChecked && AppUtils.isAndroid_28()) {
                    // For a result: the platform only shows the request to a known calling package.
                    startActivityForResult(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                            ? getSystemService(RoleManager.class).createRequestRoleIntent(RoleManager.ROLE_DIALER)
                            : new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
                            .putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, getPackageName()),
                            REQUEST_CODE_DEFAULT_PHONE_APP);
                }
            }
        });
        findViewById(R.id.iv_back_container).setOnClickListener(v -> finish());

        // Until initSource receives the theme names, only the default row shows.
        FirebaseUtils.readArrayNumberData(this);
    }

    /**
     * Forwards to AppUtils.changeLanguage unchanged.
     */
    public static void changeLanguage(Context context, String language) {
        AppUtils.changeLanguage(context, language);
    }

    /**
     * Each name n in the list is a theme with the thumbnail images/n.jpg and the video n.mp4.
     */
    public void initSource(List<String> themeNames) {
        // For example, ["neon", "rain"] gives the default row, then neon ("neon.jpg", "neon.mp4")
        // and rain ("rain.jpg", "rain.mp4"). Calling again replaces those rows instead of adding
        // to them.
        SourceData defaultTheme = sourceData.get(0);
        sourceData.clear();
        sourceData.add(defaultTheme);
        for (String name : themeNames) {
            sourceData.add(new SourceData(name, name + ".jpg", name + ".mp4"));
        }
        // The whole grid is redrawn, since any number of rows may have changed.
        mainAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A theme applied in the preview moves the "selected" mark.
        if (requestCode == MainAdapter.REQUEST_CODE_PREVIEW) {
            mainAdapter.notifyDataSetChanged();
        }
    }
}
