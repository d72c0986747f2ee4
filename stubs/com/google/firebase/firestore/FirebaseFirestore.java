package com.google.firebase.firestore;

/**
 * Stand-in for Cloud Firestore (the real SDK is not served here). Documents are JSON files in the
 * local server folder (FirebaseApp.DIR_PROPERTY): firestore/&lt;collection&gt;/&lt;document&gt;.json.
 */
public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    /**
     * Needs no initialized FirebaseApp here, unlike Firestore, which throws.
     */
    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }
}
