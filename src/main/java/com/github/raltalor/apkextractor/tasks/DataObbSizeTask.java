package com.github.raltalor.apkextractor.tasks;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.github.raltalor.apkextractor.items.AppItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Measures what the apps keep on shared storage, in Android/data/&lt;package&gt; and
 * Android/obb/&lt;package&gt;, and reports it on the main thread. Each measured item's Data/Obb
 * choice (exportData, exportObb) is cleared, since the export dialog sets it afresh after.
 */
public class DataObbSizeTask extends Thread {

    /** Gets the sizes: the apps with data, those with obb, each app's sizes and their totals. */
    public interface Callback {
        void onDataObbSizeGet(List<AppItem> withData, List<AppItem> withObb, Map<AppItem, DataObbSize> perItem, DataObbSize total);
    }

    /** Bytes in an app's Android/data folder and in its Android/obb folder. */
    public static class DataObbSize {
        public long dataBytes;
        public long obbBytes;
    }

    private final List<AppItem> items;
    private final Callback callback;

    public DataObbSizeTask(List<AppItem> items, Callback callback) {
        this.items = items;
        this.callback = callback;
    }

    @Override
    public void run() {
        List<AppItem> withData = new ArrayList<>();
        List<AppItem> withObb = new ArrayList<>();
        Map<AppItem, DataObbSize> perItem = new HashMap<>();
        DataObbSize total = new DataObbSize();
        for (AppItem item : items) {
            item.exportData = item.exportObb = false;
            DataObbSize size = new DataObbSize();
            size.dataBytes = sizeOf(dataDir(item.getPackageName()));
            size.obbBytes = sizeOf(obbDir(item.getPackageName()));
            if (size.dataBytes > 0) withData.add(item);
            if (size.obbBytes > 0) withObb.add(item);
            perItem.put(item, size);
            total.dataBytes += size.dataBytes;
            total.obbBytes += size.obbBytes;
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onDataObbSizeGet(withData, withObb, perItem, total));
    }

    static File dataDir(String packageName) {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/" + packageName);
    }

    static File obbDir(String packageName) {
        return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
    }

    /** Bytes of a file, or of all the files in a folder; 0 when missing. */
    static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }
}
