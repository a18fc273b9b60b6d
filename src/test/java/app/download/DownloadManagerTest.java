/*
 * Runs DownloadManager against a local FileServer under Robolectric, with files written to a
 * temporary folder. The tests check that enqueued downloads finish in the order they were queued,
 * that a file already partly present is continued from its length with the existing bytes kept,
 * that a failed download runs again when it is enqueued again, and that a server which ignores the
 * range request leaves exactly the served file. Each callback answers block index 0 and always
 * allows a resume, and reports each outcome by file name.
 */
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
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import fileserver.FileServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void queuedDownloadsCompleteAndASecondResumesFromItsSavedLength() throws Exception {
        File served = tmp.newFolder("served");
        // Fixed seeds make the bytes the same on every run, so a failure can be repeated.
        byte[] a = new byte[150_000];
        byte[] b = new byte[90_000];
        new Random(1).nextBytes(a);
        new Random(2).nextBytes(b);
        Files.write(new File(served, "a.bin").toPath(), a);
        Files.write(new File(served, "b.bin").toPath(), b);

        // Files are read back through manager.downloadDir, so the test does not depend on where
        // the manager puts that folder.
        DownloadManager manager = new DownloadManager(RuntimeEnvironment.getApplication(), "apks", tmp.getRoot().getPath());
        // b.bin was cut off after 1000 bytes; marked bytes show that they are kept
        byte[] saved = new byte[1000];
        Arrays.fill(saved, (byte) 'x');
        // The partial file is placed before anything is enqueued, so the manager finds 1000 bytes
        // already there.
        Files.write(new File(manager.downloadDir, "b.bin").toPath(), saved);

        List<String> done = new CopyOnWriteArrayList<>();
        // Both success and error count down, so a failed file shows up in done instead of leaving
        // the wait to time out.
        CountDownLatch finished = new CountDownLatch(2);
        manager.callback = new DownloadManager.Callback() {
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

        // Callbacks may come from another thread, which is why done is a CopyOnWriteArrayList; the
        // order a then b shows that the queue ran the files in order.
        assertEquals(Arrays.asList("a.bin", "b.bin"), done);
        assertArrayEquals(a, Files.readAllBytes(new File(manager.downloadDir, "a.bin").toPath()));
        // Expected b.bin: 90000 bytes in all, the first 1000 of them 'x' from the partial file and
        // bytes 1000 to 89999 from the served file, which proves that only the rest was fetched.
        byte[] resumed = b.clone();
        System.arraycopy(saved, 0, resumed, 0, saved.length);
        assertArrayEquals(resumed, Files.readAllBytes(new File(manager.downloadDir, "b.bin").toPath()));
    }

    /** A manager whose callback puts each file's name, or "<name> failed", into done. */
    private DownloadManager manager(BlockingQueue<String> done) throws Exception {
        DownloadManager manager = new DownloadManager(RuntimeEnvironment.getApplication(), "apks", tmp.getRoot().getPath());
        manager.callback = new DownloadManager.Callback() {
            public void onSuccess(DownloadInfo info) {
                done.add(info.fileName);
            }

            public void onError(DownloadInfo info, Exception e) {
                done.add(info.fileName + " failed");
            }

            public int getBlockIndex(DownloadInfo info) {
                return 0;
            }

            public boolean shouldResume(DownloadInfo info, int index) {
                return true;
            }
        };
        return manager;
    }

    @Test
    public void aFailedDownloadRunsAgainWhenEnqueuedAgain() throws Exception {
        File served = tmp.newFolder("served");
        // Ten zero bytes are enough for d.bin; only its success matters here.
        Files.write(new File(served, "d.bin").toPath(), new byte[10]);
        byte[] c = new byte[20_000];
        new Random(3).nextBytes(c);
        BlockingQueue<String> done = new LinkedBlockingQueue<>();
        DownloadManager manager = manager(done);
        try (FileServer server = new FileServer(served)) {
            // c.bin is not served yet; d.bin, queued behind it, starts once c.bin is released
            manager.enqueue(new DownloadInfo(server.url("c.bin"), -1));
            manager.enqueue(new DownloadInfo(server.url("d.bin"), -1));
            // poll returns null after 30 seconds if nothing arrived, which fails the comparison
            // instead of hanging.
            assertEquals("c.bin failed", done.poll(30, TimeUnit.SECONDS));
            assertEquals("d.bin", done.poll(30, TimeUnit.SECONDS));
            // c.bin exists from now on, so the second enqueue of the same URL can succeed.
            Files.write(new File(served, "c.bin").toPath(), c);
            manager.enqueue(new DownloadInfo(server.url("c.bin"), -1));
            assertEquals("c.bin", done.poll(10, TimeUnit.SECONDS));
        }
        assertArrayEquals(c, Files.readAllBytes(new File(manager.downloadDir, "c.bin").toPath()));
    }

    @Test
    public void aResumeFromAServerThatIgnoresTheRangeKeepsTheWholeFileOnly() throws Exception {
        File served = tmp.newFolder("served");
        byte[] b = new byte[90_000];
        new Random(2).nextBytes(b);
        Files.write(new File(served, "b.bin").toPath(), b);
        BlockingQueue<String> done = new LinkedBlockingQueue<>();
        DownloadManager manager = manager(done);
        // The partial file is the true first 1000 bytes of b, so the only way the check can fail
        // is if the full 90000-byte body were appended after it, giving 91000 bytes.
        Files.write(new File(manager.downloadDir, "b.bin").toPath(), Arrays.copyOf(b, 1000));
        try (FileServer server = new FileServer(served)) {
            server.ranges = false;
            manager.enqueue(new DownloadInfo(server.url("b.bin"), -1));
            assertEquals("b.bin", done.poll(30, TimeUnit.SECONDS));
        }
        assertArrayEquals(b, Files.readAllBytes(new File(manager.downloadDir, "b.bin").toPath()));
    }
}
