package com.google.firebase;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for Firebase's app object (the real SDK is not served here). It keeps the application
 * context and names the local folder that plays the Firebase server for the Remote Config,
 * Firestore and Storage stand-ins: the Java system property {@value #DIR_PROPERTY}.
 */
public class FirebaseApp {
    public static final String DIR_PROPERTY = "firebase.stub.dir";

    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context.getApplicationContext();
    }

    public static FirebaseApp initializeApp(Context context) {
        // Replaces any earlier app and reads no options; Firebase returns the existing default
        // app, or null when the resources hold no options.
        instance = new FirebaseApp(context);
        return instance;
    }

    public static FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }

    /**
     * The file at the given path under the server folder; throws as an unreachable server would
     * when no folder is set.
     */
    public static File serverFile(String path) throws java.io.IOException {
        String dir = System.getProperty(DIR_PROPERTY);
        if (dir == null || dir.isEmpty()) {
            throw new java.io.IOException("No Firebase server: " + DIR_PROPERTY + " is not set");
        }
        return new File(dir, path);
    }
}
