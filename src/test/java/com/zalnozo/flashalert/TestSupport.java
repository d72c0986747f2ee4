/*
 * Clears, by reflection, the static instance field of each app singleton so the next getInstance
 * builds a fresh one for the new test. It also controls the system property naming the folder the
 * remote-config fetch reads. Tests call reset first, then serverDir and write when they want the
 * fetch to find a file.
 */
package com.zalnozo.flashalert;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Shared test set-up: the app's singletons outlive a Robolectric test, so each test starts with
 * them cleared and with its own local Firebase server folder.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Pairs of a class name and the private static field that holds its cached instance.
     */
    private static final String[][] SINGLETONS = {
            {"dorritra.callscreen.utils.DataUtils", "instance"},
            {"com.zalnozo.flashalert.ultis.SharePreferenceUtils", "instance"},
            {"com.zalnozo.flashalert.alert.FlashManager", "instance"},
            {"com.google.firebase.remoteconfig.FirebaseRemoteConfig", "instance"},
            {"dorritra.callscreen.utils.CallIntentManager", "instance"},
    };

    public static void reset() {
        try {
            for (String[] singleton : SINGLETONS) {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            // A class or field renamed in the app fails the test at once instead of leaving old
            // state behind.
            throw new AssertionError(e);
        }
        System.clearProperty(FirebaseApp.DIR_PROPERTY);
    }

    /**
     * A fresh server folder, set as the Firebase stand-ins' server.
     */
    public static File serverDir() throws IOException {
        // A new temporary folder on each call, so files written for an earlier folder are not
        // seen.
        File dir = Files.createTempDirectory("firebase").toFile();
        System.setProperty(FirebaseApp.DIR_PROPERTY, dir.getAbsolutePath());
        return dir;
    }

    public static File write(File dir, String path, String text) throws IOException {
        File file = new File(dir, path);
        // Creates any folders named in path, such as a/b.txt.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }
}
