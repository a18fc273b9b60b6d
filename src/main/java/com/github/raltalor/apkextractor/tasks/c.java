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
 * choice (h, i) is cleared, since the export dialog sets it afresh after.
 */
public class c extends Thread {

    /** Gets the sizes: the apps with data, those with obb, each app's sizes and their totals. */
    public interface b_2 {
        void onDataObbSizeGet(List<AppItem> withData, List<AppItem> withObb, Map<AppItem, c_2> perItem, c_2 total);
    }

    /** Bytes in an app's Android/data folder ({@code a}) and in its Android/obb folder ({@code b}). */
    public static class c_2 {
        public long a;
        public long b;
    }

    private final List<AppItem> items;
    private final b_2 callback;

    public c(List<AppItem> items, b_2 callback) {
        this.items = items;
        this.callback = callback;
    }

    @Override
    public void run() {
        List<AppItem> withData = new ArrayList<>();
        List<AppItem> withObb = new ArrayList<>();
        Map<AppItem, c_2> perItem = new HashMap<>();
        c_2 total = new c_2();
        for (AppItem item : items) {
            item.h = item.i = false;
            c_2 size = new c_2();
            size.a = sizeOf(dataDir(item.getPackageName()));
            size.b = sizeOf(obbDir(item.getPackageName()));
            if (size.a > 0) withData.add(item);
            if (size.b > 0) withObb.add(item);
            perItem.put(item, size);
            total.a += size.a;
            total.b += size.b;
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
