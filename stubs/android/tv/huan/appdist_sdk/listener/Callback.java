/* Stand-in for the ad-distribution plugin SDK's answer to a feed request. */
package tv.huan.appdist_sdk.listener;

public interface Callback {

    void onSuccess(String feeds);

    void onFailed(String message);
}
