package com.google.firebase.storage;

/**
 * Stand-in for Storage's progress callback (the real SDK is not served here).
 */
public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
