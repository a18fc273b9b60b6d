/*
 * A worker thread handles the items in list order and writes one file per app. It then posts a
 * single final report: the files written and the joined error lines. The progress state (done,
 * total, writePath and the two timers) is shared by run, copy and progress, and only this thread
 * touches it. Each value is copied before it is posted, so the main-thread callbacks get a
 * snapshot. If one app fails, its partial file is deleted and the loop moves on to the next app.
 */
package com.github.raltalor.apkextractor.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.github.raltalor.apkextractor.ExportFolder;
import com.github.raltalor.apkextractor.items.AppItem;
import com.github.raltalor.apkextractor.items.FileItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Exports apps into the export folder ({@link ExportFolder#PATH}): an app's APK is copied as
 * &lt;name&gt;_&lt;version&gt;.apk, or, when its {@code exportData} (Android/data) or
 * {@code exportObb} (Android/obb) flag is set, zipped with those folders as
 * &lt;name&gt;_&lt;version&gt;.xapk (the APK as &lt;package&gt;.apk at the top, the folders under their
 * paths on shared storage). The listener hears of it on the main thread.
 */
public class ExportTask extends Thread {

    /** Hears of an export, on the main thread. */
    public interface Listener {
        /**
         * order is zero-based, count is items.size() and writePath is the target file's path.
         */
        void onExportAppItemStarted(int order, AppItem item, int count, String writePath);

        /**
         * done and total cover the current app only, and both restart for each app.
         */
        void onExportProgressUpdated(long done, long total, String writePath);

        void onExportSpeedUpdated(long bytesPerSecond);

        /** The files written; the error message is null when every app was exported. */
        void onExportTaskFinished(List<FileItem> writtenFiles, String errorMessage);
    }

    /**
     * This is the minimum gap between progress posts, so the 64 KiB read loop doesn't flood the
     * main queue.
     */
    private static final long PROGRESS_INTERVAL_MS = 100;
    private static final long SPEED_INTERVAL_MS = 1000;

    private final List<AppItem> items;
    private final Listener listener;
    private final Handler main;
    /**
     * Every copy call reads into this one buffer; only the export thread uses it.
     */
    private final byte[] buffer = new byte[64 * 1024];
    private long done;
    private long total;
    private String writePath;
    /**
     * This starts at 0, so the first chunk read posts its progress at once.
     */
    private long progressTime;
    private long speedTime;
    /**
     * This is not reset between apps, so one speed window can span two apps.
     */
    private long speedBytes;

    public ExportTask(Context context, List<AppItem> items, Listener listener) {
        this.items = items;
        this.listener = listener;
        // Posts go to the main looper whatever thread builds the task.
        this.main = new Handler(context.getMainLooper());
    }

    @Override
    public void run() {
        File dir = new File(ExportFolder.PATH);
        List<FileItem> written = new ArrayList<>();
        StringBuilder errors = new StringBuilder();
        speedTime = SystemClock.elapsedRealtime();
        for (int order = 0; order < items.size(); order++) {
            AppItem item = items.get(order);
            // Choosing either extra folder turns the output into a zip (.xapk) instead of a plain
            // APK copy.
            boolean zip = item.exportData || item.exportObb;
            // For example, app "My:App" with version "1.0" becomes "My_App_1.0", and a null
            // version adds no suffix. The characters \ / : * ? " < > | each become "_".
            String name = (item.getAppName() + (item.getVersionName() == null ? "" : "_" + item.getVersionName()))
                    .replaceAll("[\\\\/:*?\"<>|]", "_");
            File target = new File(dir, name + (zip ? ".xapk" : ".apk"));
            // These are effectively-final copies for the lambda, since order changes each pass.
            int position = order;
            String path = target.getPath();
            main.post(() -> listener.onExportAppItemStarted(position, item, items.size(), path));
            try {
                File apk = new File(item.getSourcePath());
                File data = DataObbSizeTask.dataDir(item.getPackageName());
                File obb = DataObbSizeTask.obbDir(item.getPackageName());
                done = 0;
                // Only the chosen folders count, and sizeOf gives 0 for a missing one. Zip headers
                // aren't counted, so done tracks file bytes only.
                total = apk.length() + (item.exportData ? DataObbSizeTask.sizeOf(data) : 0) + (item.exportObb ? DataObbSizeTask.sizeOf(obb) : 0);
                writePath = path;
                // This is checked for each app; if the folder can't be made, only this app fails,
                // with that message.
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new IOException("can't make " + dir);
                }
                // try-with-resources closes the stream before the catch deletes the file.
                try (OutputStream out = new FileOutputStream(target)) {
                    if (zip) {
                        // This stream is not closed itself: finish writes the zip's central
                        // directory, and the outer try closes the stream beneath.
                        ZipOutputStream zipOut = new ZipOutputStream(out);
                        add(zipOut, apk, item.getPackageName() + ".apk");
                        if (item.exportData) add(zipOut, data, "Android/data/" + item.getPackageName());
                        if (item.exportObb) add(zipOut, obb, "Android/obb/" + item.getPackageName());
                        zipOut.finish();
                    } else {
                        copy(apk, out);
                    }
                }
                // The file is recorded only once its stream closed without error.
                written.add(new FileItem(target, item.getPackageName()));
                // Forces a final post so the bar reaches this app's done value even within the 100
                // ms gap.
                progress(true);
            } catch (Exception e) {
                target.delete();
                // The line reads "<app name>: <message>"; an exception without a message shows
                // "null".
                errors.append(item.getAppName()).append(": ").append(e.getMessage()).append('\n');
            }
        }
        // trim drops the last newline; null tells the listener every app succeeded.
        String error = errors.length() == 0 ? null : errors.toString().trim();
        main.post(() -> listener.onExportTaskFinished(written, error));
    }

    /** Adds a file, or a folder with all it holds, to the zip under the given name. */
    private void add(ZipOutputStream zip, File file, String name) throws IOException {
        // listFiles gives null for a plain file and for a missing path, so both go to the copy
        // branch; a chosen folder that doesn't exist then ends in FileInputStream's exception.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Entry names join with "/", for example Android/data/<package>/files/a.bin; empty
                // folders add no entry.
                add(zip, child, name + "/" + child.getName());
            }
        } else {
            zip.putNextEntry(new ZipEntry(name));
            copy(file, zip);
            zip.closeEntry();
        }
    }

    private void copy(File file, OutputStream out) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                // done feeds the progress bar and speedBytes feeds the speed window.
                done += n;
                speedBytes += n;
                progress(false);
            }
        }
    }

    /** Reports the progress at most every 100 ms (or now), and the speed every second. */
    private void progress(boolean now) {
        long time = SystemClock.elapsedRealtime();
        // For example, after a post at T, reads at T+40 and T+90 ms are skipped and the read at
        // T+130 posts.
        if (now || time - progressTime >= PROGRESS_INTERVAL_MS) {
            progressTime = time;
            long d = done, t = total;
            String path = writePath;
            main.post(() -> listener.onExportProgressUpdated(d, t, path));
        }
        if (time - speedTime >= SPEED_INTERVAL_MS) {
            // For example, 3,000,000 bytes over 1,500 ms gives 2,000,000 B/s. The window here is
            // at least 1000 ms, so the divisor is never zero.
            long speed = speedBytes * 1000 / (time - speedTime);
            speedTime = time;
            speedBytes = 0;
            main.post(() -> listener.onExportSpeedUpdated(speed));
        }
    }
}
