package com.google.firebase.firestore;

/**
 * Stand-in for a Firestore collection (the real SDK is not served here).
 */
public class CollectionReference {
    private final String path;

    CollectionReference(String path) {
        this.path = path;
    }

    public DocumentReference document(String documentPath) {
        // Joins the paths without Firestore's path checks.
        return new DocumentReference(path + "/" + documentPath);
    }
}
