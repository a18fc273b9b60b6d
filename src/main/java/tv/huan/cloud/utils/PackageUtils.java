/*
 * File helpers around installing and packing apps: recursive deletion, emptiness checks, reading
 * an archive's PackageInfo, a file's MD5, and zip and unzip through zip4j. Failures are logged
 * through LogUtils and returned as false or null rather than thrown.
 */
package tv.huan.cloud.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 安装包与文件目录的工具
 */
public final class PackageUtils {

    /**
     * 递归删除文件或目录
     */
    public static boolean deleteFolder(File file) {
        // A missing file gives false. So does a failed final delete, for example when a child
        // could not be removed first.
        if (file == null || !file.exists()) {
            return false;
        }
        // listFiles gives null for a plain file, so a file skips the loop and is deleted directly.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // The children's results are not checked. A child left behind makes the parent's
                // delete return false.
                deleteFolder(child);
            }
        }
        return file.delete();
    }

    /**
     * 目录不存在或没有内容时为 true
     */
    public static boolean isDirectoryEmpty(File dir) {
        // A null dir, a plain file and an unreadable directory all give null from list, and all
        // count as empty.
        String[] names = dir == null ? null : dir.list();
        return names == null || names.length == 0;
    }

    public static PackageInfo getPackageInfoByPath(PackageManager packageManager, String apkPath) {
        // Flags 0 asks for the basic fields only. The result is null when the archive can't be
        // parsed.
        return packageManager.getPackageArchiveInfo(apkPath, 0);
    }

    /**
     * 文件的 md5（小写十六进制），失败返回 null
     */
    public static String getFileMd5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each byte becomes two lowercase hex digits, negative bytes included, so the
                // result is 32 characters. For example, the byte -1 gives ff.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            LogUtils.e("getFileMd5 : error - " + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * 把目录下的内容（不含目录本身）压缩到 zipPath
     */
    public static boolean zip4J(File srcDir, String zipPath) {
        try {
            File zip = new File(zipPath);
            // Any old archive is removed first, so addFolder starts a new zip instead of adding to
            // the old one.
            zip.delete();
            ZipParameters parameters = new ZipParameters();
            // Entries sit at the archive root, without srcDir's own name as a prefix.
            parameters.setIncludeRootFolder(false);
            try (ZipFile zipFile = new ZipFile(zip)) {
                zipFile.addFolder(srcDir, parameters);
            }
            return true;
        } catch (Exception e) {
            LogUtils.e("zip4J : error - " + e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * 解压到 destDir
     */
    public static boolean unZip4J(String zipPath, String destDir) {
        try (ZipFile zipFile = new ZipFile(zipPath)) {
            zipFile.extractAll(destDir);
            return true;
        } catch (Exception e) {
            LogUtils.e("unZip4J : error - " + e.getLocalizedMessage());
            return false;
        }
    }

    private PackageUtils() {
    }
}
