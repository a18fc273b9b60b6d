/*
 * Holds one Intent extra as strings: the key, the value as text, and a type naming the value's
 * kind. It offers getters only.
 */
package tv.huan.plugin.loader.entity;

/**
 * 打开应用时附带的一个 Intent 参数：type 为 int/short/boolean/float/long/double/string
 */
public class IntentParam {

    private String type;

    private String key;

    private String value;

    public String getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
