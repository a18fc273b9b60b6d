/*
 * Reads and writes a whole text file as one UTF-8 string. Every failure is logged through LogUtils
 * and returned as false or null, never thrown.
 */
package tv.huan.cloud.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * json 文件的读写
 */
public final class JsonFileUtils {

    /**
     * 覆盖写入，父目录不存在时创建
     */
    public static boolean writeFile(String json, String path) {
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            // The result of mkdirs is not checked. If the directory still can't be made, the
            // FileOutputStream below throws and the method returns false.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // FileOutputStream truncates an existing file, so afterwards the file holds only this
            // json.
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            return true;
        } catch (Exception e) {
            LogUtils.e("writeFile : error - " + e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * 文件不存在或读取失败时返回 null
     */
    public static String readerFile(String path) {
        File file = new File(path);
        // A directory also gives null, since isFile is false for it.
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8192-byte chunks until read returns -1. For example, a 20000-byte file
            // takes reads of 8192, 8192 and 3616 bytes.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtils.e("readerFile : error - " + e.getLocalizedMessage());
            return null;
        }
    }

    private JsonFileUtils() {
    }
}
