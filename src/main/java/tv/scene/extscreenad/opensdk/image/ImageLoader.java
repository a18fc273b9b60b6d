/*
 * Loads ad images for one ad slot through up to three tiers: an optional in-memory map keyed by
 * md5, a file in the slot's cache directory found through CacheFileUtil, and a download through
 * DownloadManager into that directory. loadGif stops at a file path, while loadBitmap decodes the
 * file, rejects zero-sized results and keeps good bitmaps in the map. Before any download,
 * clearDirectory prunes the slot directory on a background thread and spares the file for the
 * current md5. Errors reach the callbacks with type 1 for bad input, 2 for download or decode
 * after download, 3 for the memory lookup and 4 for the disk read.
 */
package tv.scene.extscreenad.opensdk.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import tv.scene.extscreenad.opensdk.AdSlot;
import tv.scene.extscreenad.loader.download.DownloadListener;
import tv.scene.extscreenad.loader.download.DownloadManager;

public class ImageLoader {

    /**
     * Null when caching is off or after recycleAll; each use checks for null first.
     */
    private Map<String, Bitmap> bitmapCache;
    private boolean cacheEnabled = false;
    private Context context;
    private AdSlot adSlot;

    public ImageLoader(Context context, AdSlot adSlot) {
        // Caching is on unless turned off explicitly.
        this(context, adSlot, true);
    }

    public ImageLoader(Context context, AdSlot adSlot, boolean enableCache) {
        this.context = context;
        this.adSlot = adSlot;
        this.cacheEnabled = enableCache;
        if (enableCache) {
            bitmapCache = new HashMap<>();
        }
    }

    /**
     * 加载Gif图片文件
     */
    public void loadGif(final String url,
                        final String md5,
                        final FileCallback callback) {
        // md5 is checked first because it names the cache file; without it no cached copy can be
        // found.
        if (TextUtils.isEmpty(md5) || adSlot == null) {
            callback.onError(1, "md5 is empty or adSlot is null");
            return;
        }

        try {
            // An empty path means no cached file for this md5 in this slot.
            final String filePath = CacheFileUtil.getCachedFilePath(context, md5, adSlot.getCodeId());
            if (!TextUtils.isEmpty(filePath)) {
                AdLog.d("file gif load success : " + filePath);
                callback.onSuccess(filePath);
                return;
            }
        } catch (Exception e) {
            callback.onError(4, "load file error");
            return;
        }

        // The url is needed only after a cache miss, so a cached file loads even with an empty
        // url.
        if (TextUtils.isEmpty(url)) {
            callback.onError(1, "url is empty");
            return;
        }

        //缓存目录中的文件超过5个时全部删除（本次下载的文件除外）
        clearDirectory(CacheFileUtil.getCacheDir(context, adSlot.getCodeId()), md5);

        // The slot directory is looked up again here, so the download writes to the same place
        // clearDirectory pruned.
        DownloadManager.getInstance(context).download(url, CacheFileUtil.getCacheDir(context, adSlot.getCodeId()), md5, new DownloadListener() {

            @Override
            public void onSuccess(String path) {
                AdLog.d("download Bitmap success : " + path);
                callback.onSuccess(path);
            }

            @Override
            public void onFailure(Exception error) {
                callback.onError(2, "download error");
            }
        });
    }

    public void loadBitmap(final String url,
                           final String md5,
                           final BitmapCallback callback) {

        try {
            // With an empty md5 the memory lookup is skipped and the md5 check below reports the
            // error.
            if (cacheEnabled && bitmapCache != null && !TextUtils.isEmpty(md5)) {
                if (bitmapCache.containsKey(md5)) {
                    Bitmap bitmap = bitmapCache.get(md5);
                    // 跳过无效的缓存图片
                    if (bitmap != null
                            && bitmap.getWidth() != 0
                            && bitmap.getHeight() != 0) {
                        AdLog.d("local Bitmap load success : " + md5);
                        callback.onSuccess(bitmap);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            callback.onError(3, "load local bitmap error");
            return;
        }

        // Checked after the memory lookup, so a cached bitmap can still be returned when adSlot is
        // null.
        if (TextUtils.isEmpty(md5) || adSlot == null) {
            callback.onError(1, "md5 is empty or adSlot is null");
            return;
        }

        try {
            final String filePath = CacheFileUtil.getCachedFilePath(context, md5, adSlot.getCodeId());
            if (!TextUtils.isEmpty(filePath)) {
                // decodeFile returns null for a file that is not an image; then the code falls
                // through to a fresh download.
                Bitmap bitmap = decodeBitmap(filePath, adSlot.getBitmapOptionsInPreferredConfig());
                if (bitmap != null
                        && bitmap.getWidth() != 0
                        && bitmap.getHeight() != 0) {
                    // The entry is added only if the key is absent, so an existing entry is never
                    // replaced.
                    if (cacheEnabled && bitmapCache != null && !bitmapCache.containsKey(md5)) {
                        bitmapCache.put(md5, bitmap);
                    }
                    AdLog.d("file Bitmap load success : " + filePath);
                    callback.onSuccess(bitmap);
                    return;
                }
            }
        } catch (Exception e) {
            callback.onError(4, "load file error");
            return;
        }

        if (TextUtils.isEmpty(url)) {
            callback.onError(1, "url is empty");
            return;
        }

        //缓存目录中的文件超过5个时全部删除（本次下载的文件除外）
        clearDirectory(CacheFileUtil.getCacheDir(context, adSlot.getCodeId()), md5);

        DownloadManager.getInstance(context).download(url, CacheFileUtil.getCacheDir(context, adSlot.getCodeId()), md5, new DownloadListener() {

            @Override
            public void onSuccess(String path) {
                // The downloaded file is decoded with the same rules as a cached file, so a bad
                // payload is reported as type 2.
                Bitmap bitmap = decodeBitmap(path, adSlot.getBitmapOptionsInPreferredConfig());
                if (bitmap != null
                        && bitmap.getWidth() != 0
                        && bitmap.getHeight() != 0) {
                    if (cacheEnabled && bitmapCache != null && !bitmapCache.containsKey(md5)) {
                        bitmapCache.put(md5, bitmap);
                    }
                    AdLog.d("download Bitmap success : " + path);
                    callback.onSuccess(bitmap);
                } else {
                    callback.onError(2, "downloaded file is not an image");
                }
            }

            @Override
            public void onFailure(Exception error) {
                callback.onError(2, "download error");
            }
        });
    }

    /**
     * Deletes every file but the one named kept (the download started right after it writes that
     * one) only when the directory holds 6 or more entries. File.delete does not remove non-empty
     * subdirectories.
     */
    public void clearDirectory(final String path, final String kept) { // 传入文件夹的绝对路径
        new Thread() {
            @Override
            public void run() {
                // listFiles returns null when the path is missing or not a directory, and then
                // nothing is deleted.
                File directory = new File(path);
                // 获取所有文件的集合，不是文件夹时为null
                File[] files = directory.listFiles();
                // 如果文件总数超过5，全部删除（kept 除外）
                if (files != null && files.length > 5) {
                    for (File f : files) {
                        if (!f.getName().equals(kept)) {
                            f.delete();
                        }
                    }
                }
            }
        }.start();
    }

    private Bitmap decodeBitmap(String filePath, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // ARGB_8888 is used whenever the requested config is null or not in the allowed list;
        // BitmapFactory treats the setting as a hint.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;// 默认的解码Config

        // HARDWARE and RGBA_F16 are accepted only above API 26; on 26 and below only ALPHA_8,
        // RGB_565 and ARGB_4444 may replace the default.
        if (Build.VERSION.SDK_INT > 26) {
            if (config == Bitmap.Config.ALPHA_8
                    || config == Bitmap.Config.HARDWARE
                    || config == Bitmap.Config.RGB_565
                    || config == Bitmap.Config.RGBA_F16
                    || config == Bitmap.Config.ARGB_4444) {
                options.inPreferredConfig = config;
            }
        } else {
            if (config == Bitmap.Config.ALPHA_8
                    || config == Bitmap.Config.RGB_565
                    || config == Bitmap.Config.ARGB_4444) {
                options.inPreferredConfig = config;
            }
        }
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Recycles each cached bitmap not yet recycled and drops the map, so later loadBitmap calls on
     * this instance skip the memory tier.
     */
    public void recycleAll() {
        if (bitmapCache != null) {
            for (Map.Entry<String, Bitmap> entry : bitmapCache.entrySet()) {
                if (!entry.getValue().isRecycled()) {
                    entry.getValue().recycle();
                }
            }
            bitmapCache.clear();
            bitmapCache = null;
        }
    }

    /**
     * Result of loadGif: a path to the cached or downloaded file.
     */
    public interface FileCallback {

        /**
         * type is 1 for missing md5, adSlot or url, 2 for a failed download and 4 for a failed
         * cache lookup.
         */
        void onError(int type, String msg);

        void onSuccess(String filePath);
    }

    /**
     * Result of loadBitmap; onSuccess only gets bitmaps with nonzero width and height.
     */
    public interface BitmapCallback {

        void onError(int type, String msg);

        void onSuccess(Bitmap bitmap);
    }
}
