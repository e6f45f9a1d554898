package referrer;

/** Hears how the referrer client's setup ended and when its service goes away. */
public interface ReferrerStateListener {
    void onSetupFinished(int responseCode);

    void onServiceDisconnected();
}
