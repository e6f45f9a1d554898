package androidx.activity.result;

import android.os.RemoteException;

import details.ReferrerResponse;

/**
 * The install referrer client that MainActivity keeps; ReferrerClientImpl is the one it creates.
 */
public abstract class c {
    /** Asks the connected service for this app's referrer details. */
    public abstract ReferrerResponse l() throws RemoteException;
}
