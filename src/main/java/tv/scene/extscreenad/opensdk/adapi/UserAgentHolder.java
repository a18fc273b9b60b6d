package tv.scene.extscreenad.opensdk.adapi;

public class UserAgentHolder {
    /**
     * The user agent sent in ad requests; the host may set its WebView's.
     */
    public static String userAgent = System.getProperty("http.agent", "");
}
