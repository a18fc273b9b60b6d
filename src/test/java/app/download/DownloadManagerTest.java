package app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import fileserver.FileServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void queuedDownloadsCompleteAndASecondResumesFromItsSavedLength() throws Exception {
        File served = tmp.newFolder("served");
        byte[] a = new byte[150_000];
        byte[] b = new byte[90_000];
        new Random(1).nextBytes(a);
        new Random(2).nextBytes(b);
        Files.write(new File(served, "a.bin").toPath(), a);
        Files.write(new File(served, "b.bin").toPath(), b);

        DownloadManager manager = new DownloadManager(RuntimeEnvironment.getApplication(), "apks", tmp.getRoot().getPath());
        // b.bin was cut off after 1000 bytes; marked bytes show that they are kept
        byte[] saved = new byte[1000];
        Arrays.fill(saved, (byte) 'x');
        Files.write(new File(manager.downloadDir, "b.bin").toPath(), saved);

        List<String> done = new CopyOnWriteArrayList<>();
        CountDownLatch finished = new CountDownLatch(2);
        manager.callback = new DownloadManager.Callback2() {
            public void onSuccess(DownloadInfo info) {
                done.add(info.fileName);
                finished.countDown();
            }

            public void onError(DownloadInfo info, Exception e) {
                done.add(info.fileName + " failed: " + e);
                finished.countDown();
            }

            public int getBlockIndex(DownloadInfo info) {
                return 0;
            }

            public boolean shouldResume(DownloadInfo info, int index) {
                return true;
            }
        };
        try (FileServer server = new FileServer(served)) {
            manager.enqueue(new DownloadInfo(server.url("a.bin"), -1));
            manager.enqueue(new DownloadInfo(server.url("b.bin"), -1));
            assertTrue(finished.await(60, TimeUnit.SECONDS));
        }

        assertEquals(Arrays.asList("a.bin", "b.bin"), done);
        assertArrayEquals(a, Files.readAllBytes(new File(manager.downloadDir, "a.bin").toPath()));
        byte[] resumed = b.clone();
        System.arraycopy(saved, 0, resumed, 0, saved.length);
        assertArrayEquals(resumed, Files.readAllBytes(new File(manager.downloadDir, "b.bin").toPath()));
    }
}
