package com.android.internal.telephony;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the phone service's hidden interface with the two calls the call screen makes
 * (SDK 35's hidden interface no longer has them), for compiling only: at run time the platform's
 * own class of this name is loaded first (android-all under Robolectric), where the two calls are
 * missing and throw NoSuchMethodError; the call screen catches that and tries its next way.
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
            // Throws where an AIDL-generated Stub.asInterface would wrap a remote binder in a
            // proxy.
            throw new UnsupportedOperationException("The phone service offers no " + DESCRIPTOR);
        }
    }
}
