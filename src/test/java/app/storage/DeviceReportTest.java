/*
 * Tests DeviceReport's payloads and MacAddressHelper's lookups under Robolectric, against the
 * analytics client that setUp starts with key "key-1" before each test. Because a machine may have
 * real eth0 and wlan0 interfaces, the expected MACs are worked out at run time by machineMac, eth
 * and wifi instead of being fixed. The tests store settings through PrefsStore, and set Android
 * settings and system properties through Robolectric's shadows, before they build a payload.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.provider.Settings;

import com.data.extanalysis.MobAnalysisClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

import java.net.NetworkInterface;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The analytics payloads and the MAC lookup. The MACs come from the machine's eth0 and wlan0
 * where it has them, else from the stored values that the tests put first.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceReportTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final PrefsStore prefs = PrefsStore.getInstance(context);

    @Before
    public void setUp() {
        // key-1 is what both payloads are expected to carry as appkey.
        MobAnalysisClient.init(context, "key-1");
    }

    /** The machine's MAC of an interface as MacAddressHelper reads it, or null where it has none. */
    private static String machineMac(String name) throws Exception {
        NetworkInterface ni = NetworkInterface.getByName(name);
        byte[] address = ni == null ? null : ni.getHardwareAddress();
        if (address != null) {
            StringBuilder mac = new StringBuilder();
            for (byte b : address) {
                // Formatter treats a negative byte as unsigned, so -1 prints "FF" without masking;
                // the bytes are joined as upper case with no separator.
                mac.append(String.format("%02X", b));
            }
            return mac.toString();
        }
        Path sys = Paths.get("/sys/class/net", name, "address");
        // The sysfs text, for example "aa:bb:cc:dd:ee:ff" with a newline, is trimmed, stripped of
        // colons and upper-cased to "AABBCCDDEEFF", matching the interface form above.
        return Files.exists(sys) ? new String(Files.readAllBytes(sys)).trim().replace(":", "").toUpperCase() : null;
    }

    /** The Ethernet MAC to expect: the machine's, else the one stored here first. */
    private String eth() throws Exception {
        String mac = machineMac("eth0");
        if (mac == null) {
            mac = "0A1B2C3D4E5F";
            // The value is stored only when the machine has no eth0, since only then does the
            // lookup fall back to macKey.
            prefs.putString("macKey", mac);
        }
        return mac;
    }

    /** The Wi-Fi MAC to expect once A1B2C3D4E5F6 is stored: the machine's where it has one. */
    private static String wifi() throws Exception {
        String mac = machineMac("wlan0");
        return mac == null ? "A1B2C3D4E5F6" : mac;
    }

    @Test
    public void deviceInfoHoldsTheMacsIdsAndCheckResults() throws Exception {
        prefs.putString("wifiMacKey", "A1B2C3D4E5F6");
        prefs.putString("app_soure", "channel-7");
        // read through Settings.System, which the platform forwards to Secure and Robolectric does not
        Settings.System.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "aid-42");
        // Together with the adbd, fingerprint and ABI settings below, this sets up the device so
        // that each check in device_info is expected to report 1.
        Settings.Global.putString(context.getContentResolver(), "http_proxy", "10.0.0.1:8080");
        ShadowSystemProperties.override("init.svc.adbd", "running");
        ShadowSystemProperties.override("ro.build.fingerprint", "brand/tv/box:14/user/userdebug/test-keys");
        ShadowBuild.setSupportedAbis(new String[]{"x86_64"});

        JSONObject info = DeviceReport.buildDeviceInfo("key-1", "user-9");

        assertEquals("key-1", info.getString("appkey"));
        assertEquals("user-9", info.getString("distinct_id"));
        assertEquals("channel-7", info.getString("source"));
        assertEquals(eth(), info.getString("mac"));
        assertEquals(wifi(), info.getString("macwifi"));
        assertEquals("aid-42", info.getString("android_id"));
        // The expected sversion is a fixed "1.0" and does not depend on the machine.
        assertEquals("1.0", info.getString("sversion"));
        assertEquals(context.getPackageName(), info.getString("pkg_name"));
        // no Xposed framework runs here
        assertEquals("{\"is_adb\":1,\"is_porxy\":1,\"is_debug\":1,\"is_simulator\":1}",
                info.getJSONObject("device_info").toString());
    }

    @Test
    public void eventJsonCarriesTheUserAndOverwritesTheMacs() throws Exception {
        prefs.putString("user_id", "u-5");
        prefs.putString("wifiMacKey", "A1B2C3D4E5F6");

        // The properties text carries its own "mac", which the payload is expected to replace with
        // the looked-up value.
        JSONObject event = DeviceReport.buildEventJson("app_open", "{\"page\":\"home\",\"mac\":\"forged\"}");

        assertEquals(DeviceInfo.getDistinctId(context), event.getString("distinct_id"));
        assertEquals("key-1", event.getString("appkey"));
        assertEquals("app_open", event.getString("event_type"));
        assertEquals("u-5", event.getString("user_id"));
        JSONObject properties = event.getJSONObject("properties");
        assertEquals("home", properties.getString("page"));
        assertEquals(eth(), properties.getString("mac"));
        assertEquals(wifi(), properties.getString("macwifi"));
        // A properties argument that is not JSON leaves out the properties key instead of failing.
        assertFalse(DeviceReport.buildEventJson("app_open", "not json").has("properties"));
    }

    @Test
    public void macsComeFromTheInterfaceThenTheStoredValueThenAStoredRandom() throws Exception {
        String eth = eth();
        assertEquals(eth, MacAddressHelper.getEthMacAddress(context));
        // After the lookup, macKey holds the same value, so the helper saves the address it found.
        assertEquals(eth, prefs.getString("macKey", ""));

        prefs.putString("randomWifiMacKey", "0A0B0C0D0E0F");
        prefs.putString("wifiMacKey", "A1B2C3D4E5F6");
        assertEquals(wifi(), MacAddressHelper.getWifiMacAddress(context));
        // The stored fallbacks are seen only without a wlan0: first wifiMacKey, then
        // randomWifiMacKey, then a generated value, which the two equal reads at the end show is
        // stored and reused.
        if (machineMac("wlan0") == null) {
            prefs.putString("wifiMacKey", "");
            assertEquals("0A0B0C0D0E0F", MacAddressHelper.getWifiMacAddress(context));
            prefs.putString("randomWifiMacKey", "");
            String random = MacAddressHelper.getWifiMacAddress(context);
            assertNotEquals("", random);
            assertEquals(random, MacAddressHelper.getWifiMacAddress(context));
        }
    }
}
