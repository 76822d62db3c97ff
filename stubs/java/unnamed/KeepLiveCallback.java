/* Stand-in for the KeepLive library (not served): told when keep-alive is working and when it stops. */
package unnamed;

public interface KeepLiveCallback {
    void onWorking();

    void onStop();
}
