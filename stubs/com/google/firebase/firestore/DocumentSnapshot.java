package com.google.firebase.firestore;

import java.util.Map;

/**
 * Stand-in for a read Firestore document (the real SDK is not served here).
 */
public class DocumentSnapshot {
    private final Map<?, ?> data;

    DocumentSnapshot(Map<?, ?> data) {
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public Object get(String field) {
        // Reads top-level keys only; Firestore also follows dotted paths.
        return data == null ? null : data.get(field);
    }
}
