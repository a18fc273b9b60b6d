/* Stand-in for the ad-distribution plugin SDK's ApiManager: the loaded plugin APIs by type. */
package tv.huan.appdist_sdk.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApiManager {

    public static final Map<Class<?>, Object> apiMap = new ConcurrentHashMap<>();
}
