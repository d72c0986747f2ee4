package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for a Cloud Storage path (the real SDK is not served here).
 */
public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        // Slashes are kept as given, so child("/b") under a gives a//b; Storage normalizes this to
        // a/b.
        String joined = path.isEmpty() || path.endsWith("/") ? path + pathString : path + "/" + pathString;
        return new StorageReference(joined);
    }

    public String getPath() {
        return "/" + path;
    }

    /**
     * Copies the stored file to destinationFile, with progress.
     */
    public FileDownloadTask getFile(File destinationFile) {
        return new FileDownloadTask(this, destinationFile);
    }

    /**
     * The stored file's bytes; used by the downloads and by the Glide loader in stubs/.
     */
    public InputStream openStream() throws IOException {
        File file = FirebaseApp.serverFile("storage/" + path);
        if (!file.isFile()) {
            throw new IOException("Object does not exist at location: " + path);
        }
        return new FileInputStream(file);
    }

    long length() throws IOException {
        return FirebaseApp.serverFile("storage/" + path).length();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StorageReference && ((StorageReference) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        // Names the bucket local; Storage gives the real bucket.
        return "gs://local/" + path;
    }
}
