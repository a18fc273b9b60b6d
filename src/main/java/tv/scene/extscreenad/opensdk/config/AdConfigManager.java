/*
 * Fetches a remote ad configuration and caches its values in ConfigManager preferences, with the
 * server's own limits deciding how often it may ask again. fetchAdConfig passes an app key check,
 * then the interval gate shouldRequest, then the per-day gate canRequestToday, and only then calls
 * AdRequester. A JSON response that parses with non-null data goes to saveAdConfig, which writes
 * the security switches, URLs, last request time, day counter and the new interval and daily
 * maximum. Those last two keys are read back by the gates on the next call, so each fetch sets the
 * throttling for the following one.
 */
package tv.scene.extscreenad.opensdk.config;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.util.Calendar;

import tv.scene.extscreenad.net.bean.AdConfigBean;
import tv.scene.extscreenad.opensdk.image.AdLog;
import tv.scene.extscreenad.opensdk.image.ConfigManager;
import tv.scene.extscreenad.opensdk.image.JsonValidator;
import tv.scene.extscreenad.request.config.AdRequester;
import tv.scene.extscreenad.request.config.AdResponseCallback;

public class AdConfigManager {

    /**
     * 限制请求间隔（分钟），默认每隔60分钟请求一次，-1表示不限制
     */
    private static boolean shouldRequest(ConfigManager preferencesHelper) {
        // A missing timestamp reads as 0, so the first call always passes the gate.
        long time = preferencesHelper.getLong("adConfigLastRequestTime", 0L);
        int intervalMinutes = preferencesHelper.getInt("adConfigRequestInterval", 60);
        if (intervalMinutes == 0) {
            // A stored 0 falls back to the 60 minute default, the same as an unset key.
            intervalMinutes = 60;
        }
        // Example: 60 minutes gives 1000 * 60 * 60 = 3,600,000 ms.
        long offsetTime = 1000 * 60 * intervalMinutes;
        long now = System.currentTimeMillis();
        // -1 turns the interval off. Example: last request at 10:00, interval 60, now 10:30;
        // 1,800,000 < 3,600,000, so no request.
        if (now - time < offsetTime && intervalMinutes != -1) {
            AdLog.d("request time < 60 min , no request");
            return false;
        }
        return true;
    }

    /**
     * 发起请求
     */
    public static void fetchAdConfig(final Context context, String appkey) {
        if (TextUtils.isEmpty(appkey)) {
            AdLog.d("appKey is empty");
            return;
        }

        final ConfigManager preferencesHelper = ConfigManager.getInstance(context);

        // The interval gate runs first, so canRequestToday (which may reset the daily counter)
        // only runs once enough time has passed.
        if (!shouldRequest(preferencesHelper)) {
            return;
        }

        if (!canRequestToday(preferencesHelper)) {
            return;
        }
        AdRequester.getInstance().requestAdConfig(context, appkey, new AdResponseCallback<String>() {

            @Override
            public void onSuccess(String response) {
                JsonValidator validator = new JsonValidator();
                // The response is checked before fastjson parses it, so text that is not JSON is
                // dropped without touching stored settings.
                boolean isjson = validator.isValid(response);
                if (isjson) {
                    AdConfigBean config = JSON.parseObject(response, AdConfigBean.class);
                    // Nothing is saved here, so the timestamp and counter stay unchanged and the
                    // next call may try again at once.
                    if (config == null || config.data == null) {
                        return;
                    }
                    saveAdConfig(preferencesHelper, config.data);

                }
            }

            @Override
            public void onError(int code, String reason) {
                // The stored config from the last good response stays in place.
                AdLog.d("get ad-config error, local first." + "code:" + code + "," + "msg:" + reason);
            }
        });
    }

    /**
     * 保存来自服务器的广告请求配置，如果没有返回则使用本地定义的值
     */
    private static void saveAdConfig(ConfigManager preferencesHelper, AdConfigBean.Data data) {
        // 安全校验的开关配置
        AdConfigBean.AdSecuritySwitch adSecuritySwitch = data.ad_security_switch;
        // Switches are written only when the block is present; otherwise the earlier stored values
        // are kept.
        if (adSecuritySwitch != null) {
            preferencesHelper.put("simulatorCheckSwitch", adSecuritySwitch.simulator_switch);
            preferencesHelper.put("xposedCheckSwitch", adSecuritySwitch.xposed_switch);
            preferencesHelper.put("adParentViewSizeCheckSwitch", adSecuritySwitch.ad_parent_view_size_switch);
            preferencesHelper.put("adParentCoverCheckSwitch", adSecuritySwitch.ad_parent_cover_switch);
            // Ratios are stored as strings by joining them with an empty string.
            preferencesHelper.put("allowAdViewOverSizeRatio", adSecuritySwitch.allow_ad_view_over_size_ratio + "");
            preferencesHelper.put("allowAdViewCoverRatio", adSecuritySwitch.allow_ad_view_cover_ratio + "");
        }

        // Written on each saved response, so the interval gate measures from the last good
        // response, not from the last attempt.
        preferencesHelper.put("adConfigLastRequestTime", System.currentTimeMillis());
        preferencesHelper.put("adConfigLastRequestDay", Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
        // Example: max 3, stored count 2; the request is allowed, this sets the count to 3, and
        // later calls on the same day are blocked.
        preferencesHelper.put("adConfigThisDayRequestCount", preferencesHelper.getInt("adConfigThisDayRequestCount", 0) + 1);


        String url;
        url = data.ad_url;
        // A null URL leaves the stored one as is.
        if (url != null) {
            preferencesHelper.put("adConfigUrl", url);
        }

        url = data.ad_point_url;
        if (url != null) {
            preferencesHelper.put("pointConfigUrl", url);
        }

        url = data.ad_valid_url;
        if (url != null) {
            preferencesHelper.put("abnormalReportUrl", url);
        }

        // Written every time; a 0 here is read back by the gates as the defaults 60 and 3.
        preferencesHelper.putInts(
                new String[]{
                        "adConfigRequestInterval",
                        "adConfigMaxRequestCountEveryDay"
                },
                new int[]{
                        data.req_interval,
                        data.max_req_count
                }
        );
    }

    private static boolean canRequestToday(ConfigManager preferencesHelper) {
        int day = preferencesHelper.getInt("adConfigLastRequestDay", 0);
        int thisDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (thisDay != day) {
            // On a new day the counter is zeroed before it is read, so the first request of the
            // day passes.
            preferencesHelper.put("adConfigThisDayRequestCount", 0);
        }
        int count = preferencesHelper.getInt("adConfigThisDayRequestCount", 0);
        int max = preferencesHelper.getInt("adConfigMaxRequestCountEveryDay", 3);

        if (max == 0) {
            // A stored 0 means the default of 3 per day.
            max = 3;
        }
        // -1 turns the daily limit off. Example: count 3, max 3 means blocked; count 2 means
        // allowed.
        if (count >= max && max != -1) {
            AdLog.d("current day request count > max request count");
            return false;
        }
        return true;
    }
}
