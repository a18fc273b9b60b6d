package tv.scene.extscreenad.opensdk.image;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import tv.scene.extscreenad.opensdk.AdSlot;

/**
 * The SDK's file cache in the app's cache dir: ad images and videos per slot code id, and the
 * ad-flag images, each file named by its md5.
 */
public class CacheFileUtil {

    public static String getCacheDir(Context context, String codeId) {
        return dir(context, "extscreenad/image/" + codeId);
    }

    public static String getVideoCacheDir(Context context, String codeId) {
        return dir(context, "extscreenad/video/" + codeId);
    }

    public static String getImageCacheDir(Context context) {
        return dir(context, "extscreenad/flag");
    }

    /**
     * The cached image's path, or "" when it is not cached.
     */
    public static String getCachedFilePath(Context context, String md5, String codeId) {
        return cached(new File(getCacheDir(context, codeId), md5));
    }

    public static String getCachedVideoPath(Context context, String md5, String codeId) {
        return cached(new File(getVideoCacheDir(context, codeId), md5));
    }

    /**
     * The file's md5 in lower-case hex, as the ad server gives it; null when it cannot be read.
     */
    public static String getFileMd5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        MessageDigest digest = HashUtil.digest();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[1024 * 10];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return HashUtil.hex(digest.digest());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Removes the slot's power-on ad file, so that no stale ad is played from it.
     */
    public static void clearCache(AdSlot adSlot) {
        if (adSlot != null && !TextUtils.isEmpty(adSlot.getPowerOnAdPath())) {
            new File(adSlot.getPowerOnAdPath()).delete();
        }
    }

    /**
     * Removes an empty file left by a failed download.
     */
    public static void clearFile(String path) {
        File file = new File(path);
        if (file.isFile() && file.length() == 0) {
            file.delete();
        }
    }

    private static String dir(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    private static String cached(File file) {
        return file.isFile() && file.length() > 0 ? file.getAbsolutePath() : "";
    }
}
