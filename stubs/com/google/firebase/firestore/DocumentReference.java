package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * Stand-in for a Firestore document (the real SDK is not served here). get() reads the document's
 * JSON file on a worker thread: a missing file is a document that does not exist, and a missing
 * server folder fails the task.
 */
public class DocumentReference {
    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.call(Executors.newSingleThreadExecutor(), new Callable<DocumentSnapshot>() {
            @Override
            public DocumentSnapshot call() throws Exception {
                File file = FirebaseApp.serverFile("firestore/" + path + ".json");
                if (!file.exists()) {
                    return new DocumentSnapshot(null);
                }
                try (Reader reader = new InputStreamReader(new java.io.FileInputStream(file), "UTF-8")) {
                    // Gson reads every JSON number as a Double, where Firestore gives whole
                    // numbers as Long.
                    return new DocumentSnapshot(new Gson().fromJson(reader, Map.class));
                }
            }
        });
    }
}
