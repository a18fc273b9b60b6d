/*
 * Exercises VirtualControl's init checks and the static VControlUtils cache queue and version
 * check under Robolectric. Most tests first call init with a LocalStrategy registered for type 3
 * and a chosen maximum cache size. The queue and the saved records are shared state reached only
 * through static calls, so init must run before any push, removal or check in a test.
 */
package tv.huan.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import tv.huan.cloud.entity.HPackageInfo;
import tv.huan.cloud.entity.LocalVirtualCache;
import tv.huan.cloud.impl.VControlUtils;

@RunWith(RobolectricTestRunner.class)
public class VirtualControlTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * maxCacheSize is the queue length past which pushCacheApp evicts entries, as the eviction
     * test shows with 2.
     */
    private void init(int maxCacheSize) {
        VirtualControl.getHolder().init(context, new VirtualInitConfig.Builder()
                .addStrategy(3, new LocalStrategy()).setMaxCacheSize(maxCacheSize).build());
    }

    /**
     * pushCacheApp returns null when nothing is evicted, so null is mapped to an empty name list
     * rather than failing.
     */
    private static List<String> names(List<LocalVirtualCache> caches) {
        return caches == null ? Collections.emptyList() : caches.stream().map(LocalVirtualCache::getPackageName).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void initRefusesANullOrEmptyConfig() {
        // Both a null config and a config built with only a device id and no strategy are refused
        // with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> VirtualControl.getHolder().init(context, null));
        assertThrows(IllegalArgumentException.class,
                () -> VirtualControl.getHolder().init(context, new VirtualInitConfig.Builder().setDeviceId("d").build()));
    }

    @Test
    public void cacheQueueMovesARepeatToTheTailAndEvictsTheOldestPastMaxCacheSize() {
        // With room for two, pushing a then b gives [a, b]; pushing a again moves it to the tail,
        // giving [b, a], and evicts nothing. Pushing c then makes three, so the oldest entry, b,
        // is evicted and returned, leaving [a, c].
        init(2);
        assertNull(VControlUtils.pushCacheApp("a", 3, 1, "A", "1.0"));
        assertNull(VControlUtils.pushCacheApp("b", 3, 1, "B", "1.0"));
        assertNull(VControlUtils.pushCacheApp("a", 3, 1, "A", "1.0"));
        List<LocalVirtualCache> evicted = VControlUtils.pushCacheApp("c", 2, 5, "C", "5.0");
        assertEquals(Collections.singletonList("b"), names(evicted));
        assertEquals("B", evicted.get(0).getAppName());
        assertEquals(Arrays.asList("a", "c"), names(VControlUtils.getCacheApps()));
        // The tail entry c keeps the type, version code and version name from its own push, not
        // from the earlier pushes.
        LocalVirtualCache c = VControlUtils.getCacheApps().get(1);
        assertEquals(2, c.getType());
        assertEquals(5, c.getVersionCode());
        assertEquals("5.0", c.getVersionName());
    }

    @Test
    public void cacheQueueRemovesAnEntryOnlyForItsOwnType() {
        init(3);
        VControlUtils.pushCacheApp("a", 3, 1, "A", "1.0");
        VControlUtils.pushCacheApp("b", 2, 1, "B", "1.0");
        // a was pushed as type 3, so a removal under type 2 leaves the queue unchanged.
        VControlUtils.removeCacheApp("a", 2, true);
        assertEquals(Arrays.asList("a", "b"), names(VControlUtils.getCacheApps()));
        VControlUtils.removeCacheApp("a", 3, true);
        VControlUtils.removeCacheApp("b", 3, false);
        assertEquals(Collections.emptyList(), names(VControlUtils.getCacheApps()));
    }

    @Test
    public void checkInstallVersionComparesWithTheTypesRecord() {
        init(3);
        // Codes as the asserts pin them: 3 when there is no record for that package and type; 1
        // when the saved version is at least the given one (2 against 2 or 1); and 2 when the
        // given one is newer (3 against 2).
        assertEquals(3, VControlUtils.checkInstallVersion("a", 3, 1));
        HPackageInfo info = new HPackageInfo();
        info.setPackageName("a");
        info.setVersionCode(2);
        // Saves a at version code 2 under type 3; this is the record the following checks compare
        // with, and it does not apply to package b or to type 2.
        assertTrue(VControlUtils.save("a", info, 3, null, null, false));
        assertEquals(1, VControlUtils.checkInstallVersion("a", 3, 2));
        assertEquals(1, VControlUtils.checkInstallVersion("a", 3, 1));
        assertEquals(2, VControlUtils.checkInstallVersion("a", 3, 3));
        assertEquals(3, VControlUtils.checkInstallVersion("b", 3, 1));
        assertEquals(3, VControlUtils.checkInstallVersion("a", 2, 1));
    }
}
