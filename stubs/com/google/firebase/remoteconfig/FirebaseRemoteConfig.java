package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Stand-in for Firebase Remote Config (the real SDK is not served here). The server is the file
 * remote_config.properties in the folder named by FirebaseApp.DIR_PROPERTY: a fetch reads it, and
 * a missing folder or file fails the fetch as an unreachable server would. Values come from the
 * last activated fetch, then from the defaults XML, then "" / false.
 */
public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    private final Map<String, String> defaults = new HashMap<>();
    private volatile Map<String, String> activated = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private long lastFetchMillis;

    /**
     * Needs no initialized FirebaseApp, unlike Remote Config, which throws; setDefaults here still
     * needs one.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(settings);
    }

    /**
     * Reads a defaults XML: entry elements, each with a key and a value.
     */
    public void setDefaults(int resourceId) {
        try (XmlResourceParser parser = FirebaseApp.getInstance().getApplicationContext().getResources().getXml(resourceId)) {
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) key = parser.getText().trim();
                    if ("value".equals(tag)) value = parser.getText().trim();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        defaults.put(key, value == null ? "" : value);
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Unreadable defaults " + resourceId, e);
        }
    }

    /**
     * Fetches on a worker thread and activates what it read; within the minimum fetch interval
     * the values already activated stand.
     */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.call(EXECUTOR, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                long now = System.currentTimeMillis();
                if (lastFetchMillis > 0 && now - lastFetchMillis < settings.getMinimumFetchIntervalInSeconds() * 1000) {
                    return false;
                }
                Properties properties = new Properties();
                // A missing folder or file fails the task with an IOException, where Remote Config
                // fails with its own FirebaseRemoteConfigException types.
                try (InputStream in = new FileInputStream(FirebaseApp.serverFile("remote_config.properties"))) {
                    properties.load(new java.io.InputStreamReader(in, "UTF-8"));
                }
                Map<String, String> fetched = new HashMap<>();
                for (String name : properties.stringPropertyNames()) {
                    fetched.put(name, properties.getProperty(name));
                }
                activated = fetched;
                lastFetchMillis = now;
                return true;
            }
        });
    }

    public String getString(String key) {
        String value = activated.get(key);
        if (value == null) value = defaults.get(key);
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        String value = getString(key).toLowerCase();
        // Only true, 1, yes and on count as true, and an unmatched activated value gives false;
        // Remote Config also takes t and y, and falls back to the default for an unmatched value.
        return value.equals("true") || value.equals("1") || value.equals("yes") || value.equals("on");
    }
}
