/*
 * Tests AdRequestImpl against the server provided by AdSdkTestBase. Every load answers through the
 * one shared callback, which appends either the error code or the parsed description to answers in
 * the order the answers arrive. Tests therefore await the expected list size before they start the
 * next load, and they read results by index. One test decrypts the raw request body with
 * AdEncryptor to check the slot, app, device and play fields that go out. Another checks the
 * appkey carried by a reported safety event.
 */
package tv.scene.extscreenad.opensdk.adapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import tv.scene.extscreenad.AdSdkTestBase;
import tv.scene.extscreenad.net.bean.AdSourceDescription;
import tv.scene.extscreenad.opensdk.AdSlot;
import tv.scene.extscreenad.opensdk.adapi.check.crypto.AdEncryptor;
import tv.scene.extscreenad.opensdk.check.ValidExceptionInfo;
import tv.scene.extscreenad.opensdk.image.DeviceInfo;

@RunWith(RobolectricTestRunner.class)
public class AdRequestImplTest extends AdSdkTestBase {
    /**
     * Mixes Integer codes from onError with AdSourceDescription objects from onSuccess in one
     * list. A test tells them apart only by position, so it must cast each entry according to the
     * order of its own loads.
     */
    private final List<Object> answers = new ArrayList<>();
    private final AdRequest.AdLoadCallback callback = new AdRequest.AdLoadCallback() {
        @Override
        public void onError(int code, String msg) {
            answers.add(code);
        }

        @Override
        public void onSuccess(AdSourceDescription description) {
            answers.add(description);
        }
    };

    private AdSlot slot(String codeId) {
        AdSlot slot = new AdSlot();
        slot.setCodeId(codeId);
        return slot;
    }

    @Test
    public void loadAdSendsTheSlotAppAndDeviceEncryptedAndReadsTheAnswer() throws Exception {
        server.putAd("slot-1", "{\"code\":200,\"message\":\"ok\",\"req_id\":\"r-7\",\"adInfos\":[{\"show_style\":3,"
                + "\"creative_id\":\"c-1\",\"image\":{\"url\":\"http://x/1.png\",\"md5\":\"m1\",\"w\":1920,\"h\":1080,\"duration\":5}}]}");
        SdkConfig.getInstance().setModel("TV-9000");
        AdSlot slot = slot("slot-1");
        slot.setAdCount(2);
        slot.setMediaId("video-42");
        slot.setAdCreativesProtocol("https");

        // The answer comes back asynchronously, so the assertions that follow must wait until
        // answers holds an entry.
        new AdRequestImpl(app).loadAd(slot, 1, callback);
        await(() -> !answers.isEmpty());

        AdSourceDescription description = (AdSourceDescription) answers.get(0);
        assertEquals("slot-1", description.getAdId());
        assertEquals("r-7", description.getReq_id());
        assertEquals("c-1", description.getAdInfos().get(0).getCreative_id());
        assertEquals(5, description.getAdInfos().get(0).getImage().getDuration());

        // rawRequests keeps the body exactly as sent, before any decryption, which lets the test
        // check both the wire form and the content.
        String raw = server.rawRequests.get(0);
        // A body that began with '{' would be plain JSON. This assertion shows the request is
        // encrypted and has to go through AdEncryptor.decrypt before its fields can be read.
        assertFalse(raw.startsWith("{"));
        JSONObject request = new JSONObject(AdEncryptor.decrypt(raw));
        assertEquals(APP_KEY, request.getString("appkey"));
        JSONObject imp = request.getJSONArray("imp").getJSONObject(0);
        assertEquals("slot-1", imp.getString("ad_mark"));
        assertEquals(2, imp.getInt("ad_count"));
        assertEquals(app.getPackageName(), request.getJSONObject("app").getString("pkgname"));
        JSONObject device = request.getJSONObject("device");
        assertEquals("TV-9000", device.getString("model"));
        assertEquals(DeviceInfo.getScreenWidth(app), device.getInt("w"));
        assertEquals("video-42", request.getJSONObject("ext").getJSONObject("play").getString("v_id"));
        // Worked case: the slot's creatives protocol "https" goes out as the number 2 in
        // ext.ad_creatives_protocol, while mediaId travels as ext.play.v_id.
        assertEquals(2, request.getJSONObject("ext").getInt("ad_creatives_protocol"));
    }

    @Test
    public void failedAnswersReportTheirCodes() throws Exception {
        // The slot answers with HTML instead of JSON, so the answer cannot be parsed as an ad
        // response.
        server.putAd("slot-html", "<html>502 Bad Gateway</html>");
        AdRequestImpl requests = new AdRequestImpl(app);

        requests.loadAd(slot("slot-html"), 1, callback);
        await(() -> answers.size() == 1);
        requests.loadAd(slot("slot-none"), 1, callback);
        await(() -> answers.size() == 2);
        // No await follows this call, yet index 2 is asserted below. The answer for an empty code
        // id is therefore expected to be delivered during the loadAd call itself.
        requests.loadAd(slot(""), 1, callback);

        // The unparseable body answers 15, the unregistered slot answers 204 and the empty code id
        // answers 999.
        assertEquals(15, answers.get(0));
        assertEquals(204, answers.get(1));
        assertEquals(999, answers.get(2));
    }

    @Test
    public void reportedSafetyEventCarriesTheConfiguredAppKey() throws Exception {
        new AdRequestImpl(app).reportAdEvent(new ValidExceptionInfo(ValidExceptionInfo.AD_PARENT_COVER), new JSONObject(),
                new AdSourceDescription(), "c-1");
        await(() -> !server.events.isEmpty());
        assertEquals(APP_KEY, server.events.get(0).getString("appkey"));
    }
}
