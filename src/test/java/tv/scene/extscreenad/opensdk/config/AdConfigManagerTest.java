/*
 * Tests AdConfigManager.fetchAdConfig, which posts the app key to the config server and stores the
 * answer as ConfigManager preferences. The answer is handled asynchronously, so tests wait on a
 * stored preference before asserting. Later calls are limited by two stored values: the request
 * interval, and a count of requests per day that resets when the stored request day changes.
 * settle is used where a call is expected to send nothing.
 */
package tv.scene.extscreenad.opensdk.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import tv.scene.extscreenad.AdSdkTestBase;
import tv.scene.extscreenad.opensdk.image.ConfigManager;

@RunWith(RobolectricTestRunner.class)
public class AdConfigManagerTest extends AdSdkTestBase {

    @Test
    public void fetchStoresTheConfigAndWaitsOutTheInterval() throws Exception {
        String adUrl = server.url() + "/api/v2/getAd";
        // The JSON supplies security switches, two ratios, three URLs, req_interval 30 and
        // max_req_count 5. The assertions below show how each one is stored.
        server.putConfig(APP_KEY, "{\"code\":200,\"data\":{\"ad_security_switch\":{\"simulator_switch\":false,"
                + "\"xposed_switch\":true,\"ad_parent_view_size_switch\":true,\"ad_parent_cover_switch\":false,"
                + "\"allow_ad_view_over_size_ratio\":0.3,\"allow_ad_view_cover_ratio\":0.6},"
                + "\"ad_url\":\"" + adUrl + "\",\"ad_point_url\":\"" + server.url() + "/api/v2/getPoint\","
                + "\"ad_valid_url\":\"" + server.url() + "/api/v1/data\",\"req_interval\":30,\"max_req_count\":5}}");
        ConfigManager prefs = ConfigManager.getInstance(app);

        AdConfigManager.fetchAdConfig(app, APP_KEY);
        // The stored interval serves as the signal that the answer has been written before the
        // other keys are read.
        await(() -> prefs.getInt("adConfigRequestInterval", 0) == 30);

        assertEquals(APP_KEY, server.requests.get(0).getString("app_key"));
        assertFalse(prefs.getBoolean("simulatorCheckSwitch", true));
        assertTrue(prefs.getBoolean("xposedCheckSwitch", false));
        assertFalse(prefs.getBoolean("adParentCoverCheckSwitch", true));
        // The ratios are stored as strings: 0.3 comes back as "0.3".
        assertEquals("0.3", prefs.getString("allowAdViewOverSizeRatio", ""));
        assertEquals("0.6", prefs.getString("allowAdViewCoverRatio", ""));
        assertEquals(adUrl, prefs.getString("adConfigUrl", ""));
        assertEquals(server.url() + "/api/v2/getPoint", prefs.getString("pointConfigUrl", ""));
        assertEquals(5, prefs.getInt("adConfigMaxRequestCountEveryDay", 0));
        // One completed fetch sets today's request count to 1.
        assertEquals(1, prefs.getInt("adConfigThisDayRequestCount", 0));

        // This call comes within the 30 interval, so it sends nothing and the server still has one
        // request.
        AdConfigManager.fetchAdConfig(app, APP_KEY);
        settle();
        assertEquals(1, server.requests.size());
    }

    @Test
    public void theDailyCountStopsRequestsUntilTheNextDay() throws Exception {
        // req_interval -1 removes the wait between calls, so only max_req_count 2 limits them.
        server.putConfig(APP_KEY, "{\"code\":200,\"data\":{\"req_interval\":-1,\"max_req_count\":2}}");
        ConfigManager prefs = ConfigManager.getInstance(app);

        AdConfigManager.fetchAdConfig(app, APP_KEY);
        await(() -> prefs.getInt("adConfigThisDayRequestCount", 0) == 1);
        AdConfigManager.fetchAdConfig(app, APP_KEY);
        await(() -> prefs.getInt("adConfigThisDayRequestCount", 0) == 2);
        // Today's count is already 2, which equals the maximum, so this third call is refused.
        AdConfigManager.fetchAdConfig(app, APP_KEY);
        settle();
        assertEquals(2, server.requests.size());

        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // Moves the stored last request day to the previous day. When today is day 1, it uses 2 so
        // the value still differs from today. The next call then counts as a new day: it goes out,
        // and the count restarts at 1.
        prefs.put("adConfigLastRequestDay", today == 1 ? 2 : today - 1);
        AdConfigManager.fetchAdConfig(app, APP_KEY);
        await(() -> server.requests.size() == 3);
        await(() -> prefs.getInt("adConfigThisDayRequestCount", 0) == 1);
    }
}
