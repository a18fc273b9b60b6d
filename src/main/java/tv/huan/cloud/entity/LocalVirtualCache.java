/*
 * Holds one virtual app's cache record, built in full by create or with only a package name by
 * createTemp. Equality and hashing use the package name alone, so a name-only key matches the full
 * record in lists and hash-based collections.
 */
package tv.huan.cloud.entity;

/**
 * 本地虚拟应用缓存队列中的一项，以包名区分
 */
public class LocalVirtualCache {

    private String packageName;

    private int type;

    private int versionCode;

    private String appName;

    private String versionName;

    public static LocalVirtualCache create(String packageName, int type, int versionCode, String appName, String versionName) {
        // Starts from createTemp, so both factories set the name the same way; the other fields
        // then replace the defaults of 0 and null.
        LocalVirtualCache cache = createTemp(packageName);
        cache.type = type;
        cache.versionCode = versionCode;
        cache.appName = appName;
        cache.versionName = versionName;
        return cache;
    }

    /**
     * 只带包名，用于在队列中查找
     */
    public static LocalVirtualCache createTemp(String packageName) {
        LocalVirtualCache cache = new LocalVirtualCache();
        cache.packageName = packageName;
        return cache;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getType() {
        return type;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getAppName() {
        return appName;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * Two records with the same name are equal even when type or version differ, e.g.
     * createTemp("a.b") equals create("a.b", 2, 7, ...). Two null names are also equal, matching
     * hashCode's 0 for null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LocalVirtualCache)) return false;
        String other = ((LocalVirtualCache) o).packageName;
        return packageName == null ? other == null : packageName.equals(other);
    }

    @Override
    public int hashCode() {
        return packageName == null ? 0 : packageName.hashCode();
    }

    @Override
    public String toString() {
        return "LocalVirtualCache{packageName='" + packageName + "', type=" + type + ", versionCode=" + versionCode
                + ", appName='" + appName + "', versionName='" + versionName + "'}";
    }
}
