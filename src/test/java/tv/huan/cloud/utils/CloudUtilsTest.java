package tv.huan.cloud.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import tv.huan.cloud.R;

@RunWith(RobolectricTestRunner.class)
public class CloudUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void convertUtilsMatchesNothingInANullList() {
        assertFalse(ConvertUtils.filter(null, item -> true));
        assertTrue(ConvertUtils.filterList(null, item -> true).isEmpty());
        List<String> seen = new ArrayList<>();
        ConvertUtils.<String>filterNotWithDo(null, item -> false, seen::add);
        assertTrue(seen.isEmpty());

        List<String> list = Arrays.asList("a", "bb", "c");
        assertTrue(ConvertUtils.filter(list, s -> s.length() == 2));
        assertEquals(Collections.singletonList("bb"), ConvertUtils.filterList(list, s -> s.length() == 2));
        ConvertUtils.filterNotWithDo(list, s -> s.length() == 2, seen::add);
        assertEquals(Arrays.asList("a", "c"), seen);
    }

    @Test
    public void zipThenUnzipRestoresTheFolderContents() throws Exception {
        File data = tmp.newFolder("data");
        new File(data, "shared_prefs").mkdirs();
        Files.write(new File(data, "shared_prefs/p.xml").toPath(), "<map/>".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(data, "top.txt").toPath(), "top".getBytes(StandardCharsets.UTF_8));
        File zip = new File(tmp.getRoot(), "pkg.zip");

        assertTrue(PackageUtils.zip4J(data, zip.getAbsolutePath()));
        assertTrue(PackageUtils.deleteFolder(data));
        assertTrue(PackageUtils.isDirectoryEmpty(data));
        assertTrue(PackageUtils.unZip4J(zip.getAbsolutePath(), data.getAbsolutePath()));

        assertEquals("<map/>", new String(Files.readAllBytes(new File(data, "shared_prefs/p.xml").toPath()), StandardCharsets.UTF_8));
        assertEquals("top", new String(Files.readAllBytes(new File(data, "top.txt").toPath()), StandardCharsets.UTF_8));
        assertFalse(PackageUtils.unZip4J(new File(tmp.getRoot(), "missing.zip").getAbsolutePath(), data.getAbsolutePath()));
    }

    @Test
    public void rsaEncryptThenDecryptWithTheResourceKeys() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RsaUtils.initKey(context.getString(R.string.public_key), context.getString(R.string.privacy_key));
        byte[] plain = new byte[1000];
        Arrays.fill(plain, (byte) 'x');
        byte[] sealed = RsaUtils.encrypt(plain);
        // 2048-bit key: 245 plain bytes a segment, each sealed into 256
        assertEquals(5 * 256, sealed.length);
        byte[] wire = Base64.getEncoder().encode(sealed);
        assertArrayEquals(plain, RsaUtils.decrypt(Base64.getDecoder().decode(wire)));
    }
}
