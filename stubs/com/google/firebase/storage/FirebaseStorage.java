package com.google.firebase.storage;

/**
 * Stand-in for Cloud Storage for Firebase (the real SDK is not served here). Stored files lie in
 * the local server folder (FirebaseApp.DIR_PROPERTY) under storage/, by their path in the bucket;
 * the bucket name itself is not used.
 */
public class FirebaseStorage {
    private static FirebaseStorage instance;

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    /**
     * Takes a gs://bucket/path address.
     */
    public StorageReference getReferenceFromUrl(String url) {
        // Unlike Storage, https addresses fail here and any bucket passes.
        if (!url.startsWith("gs://")) {
            throw new IllegalArgumentException("Not a gs:// address: " + url);
        }
        String rest = url.substring("gs://".length());
        int slash = rest.indexOf('/');
        return new StorageReference(slash < 0 ? "" : rest.substring(slash + 1));
    }
}
