/*
 * Builds the org.json payloads the SDK sends: bid requests, ad-config requests, a flat device-info
 * object and a validity-exception event. buildBidRequest assembles its root from the impression
 * array, app object, device object, an empty user object and the ext object, each produced by a
 * separate helper from the AdSlot and SdkConfig. buildDeviceInfo and buildDeviceObject prefer the
 * manufacturer and model set in SdkConfig and fall back to Build values when those are empty. Each
 * builder that writes JSON catches its exceptions and either prints or logs them and returns a
 * partly filled object, or returns null, so callers must handle both outcomes.
 */
package tv.scene.extscreenad.request.config;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.scene.extscreenad.net.bean.AdSourceDescription;
import tv.scene.extscreenad.net.bean.PointInfo;
import tv.scene.extscreenad.opensdk.AdSlot;
import tv.scene.extscreenad.opensdk.adapi.SdkConfig;
import tv.scene.extscreenad.opensdk.adapi.UserAgentHolder;
import tv.scene.extscreenad.opensdk.check.ValidExceptionInfo;
import tv.scene.extscreenad.opensdk.image.AdLog;
import tv.scene.extscreenad.opensdk.image.AppInfo;
import tv.scene.extscreenad.opensdk.image.DeviceInfo;
import tv.scene.extscreenad.opensdk.image.HashUtil;
import tv.scene.extscreenad.opensdk.image.MacAddressUtils;

public class RequestBuilder {

    /**
     * Returns a top-level event with appkey, timestamp, event type and distinkct_id, plus
     * properties holding abnormal_type, the device object extended with brand, ad_info drawn from
     * adSourceDescription and creative_id, and the caller's abnormal object. A null abnormal
     * leaves that key out, because put with a null value removes the mapping. Any exception,
     * including a null validExceptionInfo or adSourceDescription, yields null rather than a
     * partial event.
     */
    public static JSONObject buildValidExceptionEvent(Context context, ValidExceptionInfo validExceptionInfo, JSONObject abnormal, AdSourceDescription adSourceDescription, String creative_id) {
        String APP_KEY = "";
        JSONObject eventJsonObject = new JSONObject();

        try {
            // 事件基本信息
            if (TextUtils.isEmpty(APP_KEY)) {
                APP_KEY = SdkConfig.getInstance().getAppKey();
            }
            eventJsonObject.put("appkey", APP_KEY);
            eventJsonObject.put("event_time", System.currentTimeMillis());
            eventJsonObject.put("event_type", "ad_sdk_valid_exception");

            // 用户信息
            eventJsonObject.put("distinkct_id", DeviceInfo.getDistinctId(context));

            // properties
            JSONObject propertiesObject = new JSONObject();

            // abnormal_type
            propertiesObject.put("abnormal_type", validExceptionInfo.getAbnormalType());

            // device
            JSONObject deviceObject = buildDeviceObject(context);
            // brand is added only for this event, on top of the shared device object built for bid
            // requests.
            deviceObject.put("brand", Build.BRAND);
            propertiesObject.put("device", deviceObject);

            // ad_info
            JSONObject adInfoObject = new JSONObject();
            adInfoObject.put("creative_id", creative_id);
            adInfoObject.put("req_id", adSourceDescription.getReq_id());
            adInfoObject.put("ad_id", adSourceDescription.getAdId());
            adInfoObject.put("app_package", AppInfo.getPackageName(context));
            adInfoObject.put("app_name", AppInfo.getAppName(context));
            adInfoObject.put("sdk_version", "4.3.1.6");
            adInfoObject.put("ad_app_key", SdkConfig.getInstance().getAppKey());

            propertiesObject.put("ad_info", adInfoObject);

            // abnormal
            propertiesObject.put("abnormal", abnormal);

            // properties is attached last, after all nested objects are filled, so an exception
            // midway leaves nothing to return except null.
            eventJsonObject.put("properties", propertiesObject);

            return eventJsonObject;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * When the slot names an external package, that name is reported as pkgname and the host app's
     * own package moves to ext_pkgname. Otherwise pkgname is the host package and ext_pkgname is
     * absent. The domain, store_url, cat, channel and vid fields are sent empty. A JSONException
     * is printed and the partly filled object returned.
     */
    public static JSONObject buildAppObject(Context context, AdSlot adSlot) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("name", AppInfo.getAppName(context));
            if (!TextUtils.isEmpty(adSlot.getExtPackageName())) {
                jo.put("pkgname", adSlot.getExtPackageName());
                jo.put("ext_pkgname", AppInfo.getPackageName(context));
            } else {
                jo.put("pkgname", AppInfo.getPackageName(context));
            }
            jo.put("appversion", AppInfo.getVersionName(context));
            // sdk版本信息
            jo.put("sdkversion", "4.3.1.6");
            // 应用推广域名
            jo.put("domain", "");
            // 应用下载/推广 URL
            jo.put("store_url", "");
            // 应用所属分类
            jo.put("cat", new JSONArray());
            JSONObject content = new JSONObject();
            content.put("channel", "");
            content.put("vid", "");
            // content.tag is omitted entirely when getTag() returns null; an empty array still
            // produces an empty tag list.
            if (adSlot.getTag() != null) {
                JSONArray tagArray = new JSONArray();
                for (int i = 0; i < adSlot.getTag().length; ++i) {
                    // Index-based put in ascending order keeps the slot's tag order; for example,
                    // tags {"a","b"} become ["a","b"].
                    tagArray.put(i, adSlot.getTag()[i]);
                }
                content.put("tag", tagArray);
            }
            jo.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    /**
     * Flat descriptor combining MAC values, make and model, the slot's media and code ids, the app
     * key, package and OS fields, with os fixed at 2. Unlike buildDeviceObject, it returns null on
     * JSONException instead of a partial object.
     */
    public static JSONObject buildDeviceInfo(Context context, AdSlot adSlot) {
        JSONObject root = new JSONObject();
        try {
            root.put("mac", MacAddressUtils.getMac(context));
            root.put("wifi_mac", MacAddressUtils.getWifiMac(context));
            String manufacture = SdkConfig.getInstance().getManufacturer();
            // An empty or null SdkConfig value falls back to the Build value; for example,
            // manufacturer "" gives Build.MANUFACTURER. The same rule applies to model below.
            root.put("make", TextUtils.isEmpty(manufacture) ? Build.MANUFACTURER : manufacture);
            String model = SdkConfig.getInstance().getModel();
            root.put("model", TextUtils.isEmpty(model) ? Build.MODEL : model);
            //v_id 视频id
            root.put("v_id", adSlot.getMediaId());
            //app_key 媒体的access key
            root.put("app_key", SdkConfig.getInstance().getAppKey());
            //ad_id 广告位id
            root.put("ad_id", adSlot.getCodeId());
            //pkg
            root.put("pkg", AppInfo.getPackageName(context));
            //sdk_ver sdk版本信息
            root.put("sdk_ver", "4.3.1.6");
            //os 操作系统
            root.put("os", 2);
            //osv 操作系统版本
            root.put("osv", Build.VERSION.RELEASE);

        } catch (JSONException e) {
            return null;
        }

        return root;
    }

    /**
     * Holds a single impression. ad_mark prefers the point info's ad id and falls back to the
     * slot's code id when there is no point info or its ad id is null. ad_count is the slot's
     * requested count.
     */
    public static JSONArray buildImpressionArray(AdSlot adSlot) {
        JSONArray jsonArray = new JSONArray();
        JSONObject childJsonObject = new JSONObject();
        try {
            if (adSlot.getPointInfo() != null && adSlot.getPointInfo().getAd_id() != null) {
                childJsonObject.put("ad_mark", adSlot.getPointInfo().getAd_id());
            } else {
                childJsonObject.put("ad_mark", adSlot.getCodeId());
            }
            childJsonObject.put("ad_count", adSlot.getAdCount());
            jsonArray.put(childJsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * The sections are filled in a fixed order: appkey, imp, app, device, user, ext. A
     * JSONException from these puts discards the whole request and returns null. The helpers
     * swallow their own errors, so partly filled sub-objects can still get through.
     */
    public static JSONObject buildBidRequest(Context context, AdSlot adSlot) {
        JSONObject root = new JSONObject();

        try {
            //appkey 媒体的access key
            root.put("appkey", SdkConfig.getInstance().getAppKey());

            root.put("imp", buildImpressionArray(adSlot));

            root.put("app", buildAppObject(context, adSlot));

            root.put("device", buildDeviceObject(context));

            // 用户对象
            root.put("user", buildUserObject());

            root.put("ext", buildExtObject(adSlot));
        } catch (JSONException e) {
            return null;
        }
        return root;
    }

    /**
     * Returns 1 for a regular device, or 2 when DeviceInfo.isEmulator reports an emulator.
     */
    private static int getDeviceType(Context context) {
        int deviceType = 1;
        // 判断是否是模拟器
        if (DeviceInfo.isEmulator(context)) {
            deviceType = 2;
        }
        return deviceType;
    }

    /**
     * 设备对象
     */
    public static JSONObject buildDeviceObject(Context context) {
        JSONObject root = new JSONObject();


        // geo carries empty location strings with type 1, and ipv6, did and did_md5 are sent as
        // empty strings, so those keys are present but carry no data.
        try {
            // ua 用户的user-agent
            root.put("ua", UserAgentHolder.userAgent);
            // geo 地理位置

            JSONObject geo = new JSONObject();

            // lat 地理位置纬度
            geo.put("lat", "");

            // lon 地理位置经度
            geo.put("lon", "");

            // 地理位置信息来源
            geo.put("type", 1);

            // 用户所在国家
            geo.put("country", "");

            // 用户所在州、省或自治市
            geo.put("prov", "");

            // 用户所在城市代码
            geo.put("city", "");

            root.put("geo", geo);

            //ip IPv4
            root.put("ip", DeviceInfo.getIpAddress(true));
            //ipv6 IPv6
            root.put("ipv6", "");
            //device_type 设备类型
            root.put("device_type", getDeviceType(context));
            //manufacture 设备制造商
            String manufacture = SdkConfig.getInstance().getManufacturer();
            root.put("manufacture", TextUtils.isEmpty(manufacture) ? Build.MANUFACTURER : manufacture);
            String model = SdkConfig.getInstance().getModel();
            root.put("model", TextUtils.isEmpty(model) ? Build.MODEL : model);
            //os 操作系统
            root.put("os", 2);
            //osv 操作系统版本
            root.put("osv", Build.VERSION.RELEASE);
            //connection_type 网络类型
            root.put("connection_type", DeviceInfo.getNetworkType(context));

            //did 厂商设备 id
            root.put("did", "");
            //did_md5
            root.put("did_md5", "");

            //height 设备屏幕的高
            root.put("h", DeviceInfo.getScreenHeight(context));
            //width 设备屏幕的宽
            root.put("w", DeviceInfo.getScreenWidth(context));

            // The id is read through Settings.System with the Secure ANDROID_ID key name. A
            // missing value is normalised to "", so both android_id and android_id_md5 are always
            // present.
            String android_id = android.provider.Settings.System.getString(context.
                    getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(android_id)) {
                android_id = "";
            }
            root.put("android_id", android_id);

            String android_id_md5 = android_id;
            if (!TextUtils.isEmpty(android_id_md5)) {
                // Only a non-empty id is passed to HashUtil.md5; an empty id gives an empty md5
                // field rather than the hash of an empty string.
                android_id_md5 = HashUtil.md5(android_id_md5);
            } else {
                android_id_md5 = "";
            }
            root.put("android_id_md5", android_id_md5);

            String mac = MacAddressUtils.getMac(context);
            if (TextUtils.isEmpty(mac)) {
                mac = "";
            }
            root.put("mac", mac);

            String mac_md5 = mac;
            // 去掉 MAC 地址的 ":" 分割线，并转换成大写
            if (!TextUtils.isEmpty(mac_md5)) {
                // For example, "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF" before hashing. The raw
                // mac field keeps its original form.
                mac_md5 = mac_md5.replace(":", "").toUpperCase();
                mac_md5 = HashUtil.md5(mac_md5);
            } else {
                mac_md5 = "";
            }
            root.put("mac_md5", mac_md5);

            String wifiMac = MacAddressUtils.getWifiMac(context);
            if (TextUtils.isEmpty(wifiMac)) {
                wifiMac = "";
            }
            String wifi_mac_md5 = wifiMac;
            // 去掉 MAC 地址的 ":" 分割线，并转换成大写
            if (!TextUtils.isEmpty(wifi_mac_md5)) {
                // Same normalisation as the wired MAC: colons are removed and letters upper-cased
                // before HashUtil.md5.
                wifi_mac_md5 = wifi_mac_md5.replace(":", "").toUpperCase();
                wifi_mac_md5 = HashUtil.md5(wifi_mac_md5);
            } else {
                wifi_mac_md5 = "";
            }
            // The raw wifi MAC is sent under wifimac, not wifi_mac as in buildDeviceInfo and
            // buildAdConfigRequest.
            root.put("wifimac", wifiMac);
            root.put("wifimac_md5", wifi_mac_md5);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On JSONException the fields put so far are kept and the partial object is returned.
        return root;
    }

    /**
     * 用户对象，目前为空
     */
    private static JSONObject buildUserObject() {
        JSONObject root = new JSONObject();
        return root;
    }

    /**
     * Builds ext with an optional tag block, an optional play block and the creative protocol
     * code.
     */
    private static JSONObject buildExtObject(AdSlot adSlot) {
        JSONObject root = new JSONObject();
        JSONObject tag_root = new JSONObject();
        try {
            // tag is added only when the slot has keys; the keys are copied in order alongside the
            // slot type.
            if (adSlot.getKey() != null) {
                JSONArray keyJsonArray = new JSONArray();
                for (int i = 0; i < adSlot.getKey().length; i++) {
                    keyJsonArray.put(i, adSlot.getKey()[i]);
                }
                tag_root.put("key", keyJsonArray);
                tag_root.put("type", adSlot.getType());

                root.put("tag", tag_root);
            }

            PointInfo pointInfo = adSlot.getPointInfo();
            JSONObject play_root = new JSONObject();
            // Point info, when present, supplies every play field. Otherwise v_id and time come
            // from the slot's media id and play progress, each only when non-empty.
            if (pointInfo != null) {
                play_root.put("v_id", pointInfo.getV_id());
                play_root.put("h_id", pointInfo.getH_id());
                play_root.put("time", pointInfo.getPoint_time());
                play_root.put("tag_id", pointInfo.getTag_id());
            } else {
                // 视频 ID
                if (!TextUtils.isEmpty(adSlot.getMediaId())) {
                    play_root.put("v_id", adSlot.getMediaId());
                }
                // 播放进度
                if (!TextUtils.isEmpty(adSlot.getPlayProgress())) {
                    // Whole seconds: a decimal progress such as "12.5" is sent as 12. A non-numeric
                    // progress throws NumberFormatException, which reaches the caller.
                    play_root.put("time", (int) Double.parseDouble(adSlot.getPlayProgress()));
                }
            }

            // play is attached only when it holds a non-null v_id, since isNull is true for a
            // missing key or JSONObject.NULL. A play progress without a media id is therefore
            // dropped, and so is point info whose v_id is null.
            if (!play_root.isNull("v_id") && play_root.getString("v_id") != null) {
                //放映对象
                root.put("play", play_root);
            }

            // 客户端支持对返回广告素材的协议类型，0:所有，1:http,2:https
            root.put("ad_creatives_protocol", SdkConfig.getInstance().getAdCreativesProtocol());

            // 修改广告创意资源协议
            String adCreativesProtocol = adSlot.getAdCreativesProtocol();
            // The slot's text setting overrides the SdkConfig default: "https" gives 2, "http"
            // gives 1 and "all" gives 0, compared case-insensitively. Any other value keeps the
            // default.
            if (!TextUtils.isEmpty(adCreativesProtocol)) {
                if (adCreativesProtocol.equalsIgnoreCase("https")) {
                    root.put("ad_creatives_protocol", 2);
                } else if (adCreativesProtocol.equalsIgnoreCase("http")) {
                    root.put("ad_creatives_protocol", 1);
                } else if (adCreativesProtocol.equalsIgnoreCase("all")) {
                    root.put("ad_creatives_protocol", 0);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return root;
    }

    //生成获取广告配置的请求参数
    public static JSONObject buildAdConfigRequest(Context context, String app_key) {
        // Unlike the bid-request device object, make and model come straight from Build without
        // SdkConfig overrides, os is the string "android" and device_type is the string "0". On
        // JSONException the error is logged and null is returned.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mac", MacAddressUtils.getMac(context));
            jsonObject.put("model", Build.MODEL);
            jsonObject.put("package_name", context.getPackageName());
            jsonObject.put("manufacture", Build.MANUFACTURER);

            jsonObject.put("os", "android");
            jsonObject.put("osv", Build.VERSION.RELEASE);
            jsonObject.put("sdk_ver", "4.3.1.6");

            String appVersion = DeviceInfo.getAppVersion(context);
            jsonObject.put("apk_ver", appVersion);

            jsonObject.put("device_type", "0");

            // The id is not normalised here. A null value leaves android_id out of the request,
            // because put with null removes the mapping.
            String android_id = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);

            jsonObject.put("android_id", android_id);
            jsonObject.put("wifi_mac", MacAddressUtils.getWifiMac(context));
            jsonObject.put("app_key", app_key);
        } catch (JSONException e) {
            AdLog.log("generateAdConfigRequestParams exception:" + e);
            return null;
        }
        return jsonObject;
    }
}
