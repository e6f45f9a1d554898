/*
 * Holds the connection state for the install referrer service and asks that service for this app's
 * referrer details. The nested connection sets service and state when binding succeeds or drops,
 * and tells the listener each time. getInstallReferrer works only while state is 2.
 */
package referrer;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

/**
 * The install referrer client. Its setup runs in MainActivity, which reads and writes these
 * fields; the Play Store's referrer service does the work once bound.
 */
public class ReferrerClientImpl extends ReferrerClient {
    /** 0 new, 1 connecting, 2 connected, 3 closed. */
    public int state;
    public final Context context;
    public IGetInstallReferrerService service;
    public ServiceConnection serviceConnection;

    public ReferrerClientImpl(Context context) {
        // Keeping the application context avoids holding on to a short-lived activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public ReferrerDetails getInstallReferrer() throws RemoteException {
        Bundle request = new Bundle();
        // The service reads the caller's package under this key; the test's service records it.
        request.putString("package_name", context.getPackageName());
        // service is set only while connected, so this needs state 2; before connection or after a
        // disconnect it is null.
        return new ReferrerDetails(service.c(request));
    }

    /** The connection to the referrer service, which reports to the setup's listener. */
    public final class ReferrerServiceConnection implements ServiceConnection {
        private final InstallReferrerStateListener listener;

        public ReferrerServiceConnection(InstallReferrerStateListener listener) {
            this.listener = listener;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = IGetInstallReferrerService.Stub.b(binder);
            // service is stored before state turns 2 and before the listener hears OK, so the
            // listener can query at once.
            state = 2;
            listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            // A dropped connection returns state to 0, not 3, marking the client as no longer
            // connected.
            state = 0;
            listener.onInstallReferrerServiceDisconnected();
        }
    }
}
