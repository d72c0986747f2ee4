package com.android.internal.telephony;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the phone service's hidden interface with the two calls the call screen makes
 * (SDK 35's hidden interface no longer has them). A phone service that does not answer to them
 * fails the call, and the call screen then tries its next way.
 */
public interface ITelephony extends IInterface {
    void answerRingingCall() throws RemoteException;

    boolean endCall() throws RemoteException;

    abstract class Stub {
        private static final String DESCRIPTOR = "com.android.internal.telephony.ITelephony";

        public static ITelephony asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ITelephony) {
                return (ITelephony) local;
            }
            throw new UnsupportedOperationException("The phone service offers no " + DESCRIPTOR);
        }
    }
}
