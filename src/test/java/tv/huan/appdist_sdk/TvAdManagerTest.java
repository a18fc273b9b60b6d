/*
 * Checks that TvAdManager.getFeeds answers through its callback with a failure before
 * ApplicationInit.init has run. Once init has run, the same call answers with a JSON echo of the
 * space id, the package name and an empty feed list.
 */
package tv.huan.appdist_sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.huan.appdist_sdk.listener.Callback;
import tv.huan.appdist_sdk.service.ApiManager;

@RunWith(RobolectricTestRunner.class)
public class TvAdManagerTest {

    @Test
    public void failsBeforeThePluginIsLoadedAndForwardsAfter() {
        // Both fields are static, so they are reset here; otherwise state left by another test in
        // the same JVM could make the first getFeeds call succeed.
        ApiManager.apiMap.clear();
        ApplicationInit.CONFIG = null;
        List<String> answers = new ArrayList<>();
        Callback callback = new Callback() {
            public void onSuccess(String feeds) {
                answers.add(feeds);
            }

            public void onFailed(String message) {
                answers.add("failed: " + message);
            }
        };

        TvAdManager.getInstance().getFeeds(3, "es.app", "api-key", "secret", callback);
        ApplicationInit.init(RuntimeEnvironment.getApplication());
        TvAdManager.getInstance().getFeeds(3, "es.app", "api-key", "secret", callback);

        // Answers land in one list in call order: first the failure text from the uninitialised
        // call, then the feeds JSON built from spaceId 3 and es.app.
        assertEquals(Arrays.asList("failed: 请先初始化sdk", "{\"spaceId\":3,\"esPackageName\":\"es.app\",\"feeds\":[]}"), answers);
    }
}
