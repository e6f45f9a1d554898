package referrer;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.activity.result.c;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import details.ReferrerResponse;

/**
 * The install referrer client. Its setup runs in MainActivity, which reads and writes these
 * fields; the Play Store's referrer service does the work once bound.
 */
public class ReferrerClientImpl extends c {
    /** 0 new, 1 connecting, 2 connected, 3 closed. */
    public int state;
    public final Context context;
    public IGetInstallReferrerService service;
    public ServiceConnection serviceConnection;

    public ReferrerClientImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public ReferrerResponse l() throws RemoteException {
        Bundle request = new Bundle();
        request.putString("package_name", context.getPackageName());
        return new ReferrerResponse(service.c(request));
    }

    /** The connection to the referrer service, which reports to the setup's listener. */
    public final class ReferrerServiceConnection implements ServiceConnection {
        private final ReferrerStateListener listener;

        public ReferrerServiceConnection(ReferrerStateListener listener) {
            this.listener = listener;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = IGetInstallReferrerService.Stub.b(binder);
            state = 2;
            listener.onSetupFinished(0);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            state = 0;
            listener.onServiceDisconnected();
        }
    }
}
