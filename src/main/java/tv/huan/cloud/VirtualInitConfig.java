/*
 * Holds the virtual-environment settings in final fields: a cache size limit, strategies keyed by
 * integer type, a device ID, a logging switch and a log listener. Instances are made through
 * Builder. Builder starts the cache size at 3 and creates the strategy map only on the first
 * addStrategy call. Every other setting stays null or false until its setter runs.
 */
package tv.huan.cloud;

import java.util.HashMap;

import tv.huan.cloud.inf.IStrategy;
import tv.huan.cloud.inf.VLogListener;

/**
 * 初始化虚拟环境的config
 */
public class VirtualInitConfig {

    /**
     * 默认缓存的最大值
     */
    private final static int DEFAULT_MAX_CACHE_SIZE = 3;

    /**
     * 缓存的最大值
     */
    private final int maxCacheSize;

    /**
     * 按类型存放的策略
     */
    private final HashMap<Integer, IStrategy> strategies;

    /**
     * 客户端的ID
     */
    private final String deviceId;

    /**
     * 是否开启日志
     */
    private final boolean openLog;

    /**
     * 日志回调
     */
    private final VLogListener logListener;

    public VirtualInitConfig(int maxCacheSize, HashMap<Integer, IStrategy> strategies, String deviceId, boolean openLog, VLogListener logListener){
        this.maxCacheSize = maxCacheSize;
        this.strategies = strategies;
        this.deviceId = deviceId;
        this.openLog = openLog;
        this.logListener = logListener;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public VLogListener getLogListener() {
        return logListener;
    }

    public int getMaxCacheSize() {
        return maxCacheSize;
    }

    public HashMap<Integer, IStrategy> getStrategies() {
        return strategies;
    }

    /**
     * Returns null in three cases: no strategy was ever added, the map is empty, or the given type
     * has no entry. The int type is boxed to match the Integer keys.
     */
    public IStrategy getStrategy(int type) {
        if (strategies == null || strategies.isEmpty()){
            return null;
        }
        return strategies.get(type);
    }

    public boolean isOpenLog() {
        return openLog;
    }

    public static class Builder {
        /**
         * The default of 3 holds unless setMaxCacheSize is called, and no range check is made, so
         * zero or negative values pass through unchanged.
         */
        private int maxCacheSize = DEFAULT_MAX_CACHE_SIZE;
        private HashMap<Integer, IStrategy> strategies;
        private String deviceId;
        private VLogListener logListener;
        private boolean openLog;


        public Builder addStrategy(int type, IStrategy strategy) {
            // Because the map is created lazily, a Builder with no strategies yields a config
            // whose map is null. Adding the same type twice keeps the later strategy.
            if (strategies == null) {
                strategies = new HashMap<>();
            }
            strategies.put(type, strategy);
            return this;
        }

        public VirtualInitConfig build() {
            // build passes the builder's own map object, so strategies added afterwards through
            // the same Builder also appear in configs it has already built.
            return new VirtualInitConfig(
                    maxCacheSize,
                    strategies,
                    deviceId,
                    openLog,
                    logListener
            );
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setLogListener(VLogListener logListener) {
            this.logListener = logListener;
            return this;
        }

        public Builder setMaxCacheSize(int maxCacheSize) {
            this.maxCacheSize = maxCacheSize;
            return this;
        }

        public Builder setOpenLog(boolean openLog) {
            this.openLog = openLog;
            return this;
        }
    }
}
