/*
 * Stand-in for the eskit host's EsMap: the map that crosses to the JavaScript front end, with
 * the typed push calls that modules use.
 */
package eskit.sdk.support.args;

import java.util.LinkedHashMap;

public class EsMap extends LinkedHashMap<String, Object> {

    public void pushInt(String key, int value) {
        put(key, value);
    }

    public void pushDouble(String key, double value) {
        put(key, value);
    }

    public void pushString(String key, String value) {
        put(key, value);
    }
}
