package referrer;

import android.os.RemoteException;

import com.android.installreferrer.api.ReferrerDetails;

/**
 * The install referrer client that MainActivity keeps; ReferrerClientImpl is the one it creates.
 */
public abstract class ReferrerClient {
    /** Asks the connected service for this app's referrer details. */
    public abstract ReferrerDetails getInstallReferrer() throws RemoteException;
}
