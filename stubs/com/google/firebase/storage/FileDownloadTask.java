/*
 * Not a Task here: it offers only these four listener kinds and cancel, with no complete listener,
 * result, pause or resume, all of which Storage's FileDownloadTask has.
 */
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Storage's file download (the real SDK is not served here). A worker thread copies
 * the stored file in chunks; progress, success, failure and cancel reach the listeners on the main
 * thread. A listener added after the end is told at once.
 */
public class FileDownloadTask {
    private static final int CHUNK = 16 * 1024;

    public class TaskSnapshot {
        private final long transferred;
        private final long total;

        TaskSnapshot(long transferred, long total) {
            this.transferred = transferred;
            this.total = total;
        }

        public long getBytesTransferred() {
            return transferred;
        }

        public long getTotalByteCount() {
            return total;
        }
    }

    private enum State {IN_PROGRESS, SUCCESS, FAILURE, CANCELED}

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnSuccessListener<? super TaskSnapshot>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new ArrayList<>();
    private final List<OnCanceledListener> canceledListeners = new ArrayList<>();
    private volatile State state = State.IN_PROGRESS;
    private volatile boolean cancelRequested;
    private TaskSnapshot snapshot = new TaskSnapshot(0, -1);
    private Exception exception;

    FileDownloadTask(final StorageReference reference, final File destination) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(reference, destination);
            }
        }, "FileDownloadTask").start();
    }

    private void download(StorageReference reference, File destination) {
        try (InputStream in = reference.openStream(); OutputStream out = new FileOutputStream(destination)) {
            long total = reference.length();
            long done = 0;
            byte[] buffer = new byte[CHUNK];
            for (int n; (n = in.read(buffer)) != -1; ) {
                if (cancelRequested) {
                    break;
                }
                out.write(buffer, 0, n);
                done += n;
                final TaskSnapshot progress = new TaskSnapshot(done, total);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        snapshot = progress;
                        for (OnProgressListener<? super TaskSnapshot> l : new ArrayList<>(progressListeners)) l.onProgress(progress);
                    }
                });
            }
            finish(cancelRequested ? State.CANCELED : State.SUCCESS, null);
        } catch (Exception e) {
            // Failure listeners get the raw exception here, where Storage passes a
            // StorageException with an error code.
            finish(cancelRequested ? State.CANCELED : State.FAILURE, e);
        }
    }

    private void finish(final State end, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                exception = e;
                state = end;
                notifyEnd();
            }
        });
    }

    private void notifyEnd() {
        if (state == State.SUCCESS) {
            for (OnSuccessListener<? super TaskSnapshot> l : successListeners) l.onSuccess(snapshot);
        } else if (state == State.FAILURE) {
            for (OnFailureListener l : failureListeners) l.onFailure(exception);
        } else if (state == State.CANCELED) {
            // A cancel reaches only the canceled listeners; Storage also calls failure listeners
            // with an exception marking the cancel.
            for (OnCanceledListener l : canceledListeners) l.onCanceled();
        }
        successListeners.clear();
        failureListeners.clear();
        canceledListeners.clear();
        progressListeners.clear();
    }

    public FileDownloadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        successListeners.add(listener);
        if (state != State.IN_PROGRESS) notifyEnd();
        return this;
    }

    public FileDownloadTask addOnFailureListener(OnFailureListener listener) {
        failureListeners.add(listener);
        if (state != State.IN_PROGRESS) notifyEnd();
        return this;
    }

    public FileDownloadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }

    public FileDownloadTask addOnCanceledListener(OnCanceledListener listener) {
        canceledListeners.add(listener);
        if (state != State.IN_PROGRESS) notifyEnd();
        return this;
    }

    public boolean isInProgress() {
        return state == State.IN_PROGRESS;
    }

    /**
     * Stops the copy; the canceled listeners run once the worker has stopped.
     */
    public boolean cancel() {
        if (state != State.IN_PROGRESS) {
            return false;
        }
        cancelRequested = true;
        return true;
    }
}
