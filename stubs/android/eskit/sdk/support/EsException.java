/* Stand-in for the eskit host's EsException: an error the host reports while loading an app. */
package eskit.sdk.support;

public class EsException extends Exception {

    public EsException(String message) {
        super(message);
    }
}
