/*
 * Forwards ad feed and interstitial requests to the PluginService stored in ApiManager.apiMap,
 * after checking that the plugin is present; getFeeds and showInterstitial also require
 * ApplicationInit.CONFIG to be set. Callers share one instance from getInstance. The overloads
 * that take a package name and keys store them through setEsPackageInfo and then call the shorter
 * form, so the most recently stored values are the ones getFeeds and showInterstitial pass on.
 * When a check fails, the request is logged and dropped, and only getFeeds reports the failure
 * through its callback.
 */
package tv.huan.appdist_sdk;

import android.app.Activity;
import android.util.Log;

import tv.huan.appdist_sdk.listener.Callback;
import tv.huan.appdist_sdk.service.ApiManager;
import tv.huan.appdist_sdk.service.PluginService;

/**
 * TvAd代理类
 */
public class TvAdManager {

  public static final String TAG = "TvAdManager";

  /**
   * volatile lets the double-checked creation in getInstance hand a fully constructed instance to
   * other threads.
   */
  public static volatile TvAdManager INSTANCE;
  public String esPackageName;
  public String apiKey;
  public String secretKey;

  private boolean checkPluginLoaded() {
    // The plugin counts as loaded once the map holds an entry keyed by the PluginService class.
    boolean isLoad = ApiManager.apiMap.get(PluginService.class) != null;
    if (!isLoad){
      showLog("插件还未加载");
    }
    return isLoad;
  }

  public void getFeeds(int spaceId,
      Callback callback) {
    if (!checkPluginLoaded() || ApplicationInit.CONFIG == null) {
      showLog("请先初始化sdk");
      if (callback != null) {
        callback.onFailed("请先初始化sdk");
      }
      return;
    }
    PluginService service = (PluginService) ApiManager.apiMap.get(PluginService.class);
    service.getFeeds(spaceId, esPackageName, apiKey, secretKey, callback);
  }

  /**
   * Unlike getFeeds, this skips the CONFIG check and ignores the stored package name and keys, so
   * it needs only the plugin.
   */
  public void openFeeds(int spaceId) {
    if (!checkPluginLoaded()) {
      showLog("请先初始化sdk");
      return;
    }
    PluginService service = (PluginService) ApiManager.apiMap.get(PluginService.class);
    service.openFeeds(spaceId);
  }

  public void reportFeeds(int spaceId) {
    if (!checkPluginLoaded()) {
      showLog("请先初始化sdk");
      return;
    }
    PluginService service = (PluginService) ApiManager.apiMap.get(PluginService.class);
    // A report is carried out by the service's showFeeds method.
    service.showFeeds(spaceId);
  }

  public void showInterstitial(Activity activity) {
    if (!checkPluginLoaded() || ApplicationInit.CONFIG == null) {
      showLog("请先初始化sdk, config is null ? " + (ApplicationInit.CONFIG == null));
      return;
    }
    PluginService service = (PluginService) ApiManager.apiMap.get(PluginService.class);
    service.showInterstitial(activity, esPackageName, apiKey, secretKey);
  }

  public static TvAdManager getInstance() {
    if (INSTANCE == null) {
      synchronized (TvAdManager.class) {
        if (INSTANCE == null) {
          INSTANCE = new TvAdManager();
        }
      }
    }
    return INSTANCE;
  }

  private void showLog(String msg) {
      Log.e(TAG, msg);
  }

  public void getFeeds(int spaceId, String esPackageName, String apiKey, String secretKey,
      Callback callback) {
    this.setEsPackageInfo(esPackageName, apiKey, secretKey);
    getFeeds(spaceId, callback);
  }

  public void openFeeds(int spaceId, String esPackageName, String apiKey, String secretKey) {
    this.setEsPackageInfo(esPackageName, apiKey, secretKey);
    openFeeds(spaceId);
  }

  public void reportFeeds(int spaceId, String esPackageName, String apiKey, String secretKey) {
    this.setEsPackageInfo(esPackageName, apiKey, secretKey);
    reportFeeds(spaceId);
  }

  public void setEsPackageInfo(String esPackageName, String apiKey, String secretKey) {
    this.esPackageName = esPackageName;
    this.apiKey = apiKey;
    this.secretKey = secretKey;
  }

  public void showInterstitial(Activity activity, String esPackageName, String apiKey, String secretKey) {
    this.setEsPackageInfo(esPackageName, apiKey, secretKey);
    this.showInterstitial(activity);
  }



}
