/*
 * Lists files on a mounted storage path, sorts them by file extension, and converts app icons to
 * and from Base64. searchFile is the entry point. The root-listing type returns only the direct
 * children through getRootFiles. Every other accepted type walks the whole tree through
 * getUsbFilesByType, collectFiles and addFile, which build records with getFileInfo. Which files a
 * type search keeps is decided by the extension arrays and getCategoryFromPath, while the label
 * stored in FileInfo.type comes from getFileTypes and the isX checks, and the two sets of lists
 * differ. The icon helpers are independent of the file search, and no state is kept between calls
 * apart from the static extension tables.
 */
package com.jalrevio.runtime.helper.usb;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Base64;

import com.jalrevio.runtime.helper.download.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class UsbFilesUtil {

    /**
     * 定义 文件分类
     */
    public enum FileCategory {
        /**
         * getCategoryFromPath only ever returns Apk, Theme, Doc, Zip, Video, Picture, Music or
         * Other; All, Custom and Favorite are never produced in this class.
         */
        All, Music, Video, Picture, Theme, Doc, Zip, Apk, Custom, Other, Favorite
    }

    /**
     * Type codes accepted by searchFile; TYPE_ALL lists one directory level, and the other codes
     * search the whole tree below the path.
     */
    public static final int TYPE_VIDEO = 3;// 视频
    public static final int TYPE_MUSIC = 4;// 音乐
    public static final int TYPE_APK = 5;// 安装包
    public static final int TYPE_IMAGE = 6;// 图片
    public static final int TYPE_ALL = 7;// 根目录文件
    public static final int TYPE_DOC = 8;// 文档
    public static final int TYPE_OTHER = 9;// 其它
    public static final int TYPE_FILES_ALL = 10;// 所有文件

    public static String DOT = ".";
    public static String APK_EXT = "apk";
    private static String THEME_EXT = "mtz";
    /**
     * Used by addFile for TYPE_DOC and by getCategoryFromPath; isDoc has its own longer list (it
     * also accepts rtf, htm, html and wpd), so the label and the filter can disagree.
     */
    public static String[] DOCUMENT_EXTS = {"doc", "ppt", "docx", "pptx",
            "xsl", "xml", "xslx", "txt", "log", "pdf", "ini", "lrc"};

    /**
     * Used only by getCategoryFromPath, so zip and rar files are never Other in a TYPE_OTHER
     * search.
     */
    private static String[] ZIP_EXTS = {"zip", "rar"};

    public static String[] VIDEO_EXTS = {"mp4", "wmv", "mpeg", "m4v", "3gp",
            "3gpp", "3g2", "3gpp2", "avi", "asf", "rmvb"};

    public static String[] PICTURE_EXTS = {"jpg", "jpeg", "gif",
            "png", "bmp", "wbmp"};

    public static String[] AUDIO_EXTS = {"mp3", "wma", "wav", "mid", "amr"};

    /**
     * 把图片转成base64 编码
     **/
    public static String drawable2Base64(Drawable d) {
        // A null drawable is logged and gives null, the same result as a failed conversion, so
        // callers cannot tell the two apart.
        if (d == null) {
            Logger.e("drawable == null");
            return null;
        }
        try {
            // Only bitmap-backed drawables work; any other Drawable subclass throws
            // ClassCastException here, which the catch turns into a null result.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) d;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            byte[] iconRawData = outputStream.toByteArray();//得到字节数组
            // Base64.DEFAULT inserts line breaks into long output; base64ToBitmap decodes with the
            // same flag, which accepts them.
            String iconContent = Base64.encodeToString(iconRawData, Base64.DEFAULT);
            return iconContent;
        } catch (Exception e) {
            Logger.e(e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * 根据安装包路径获取应用图标，超过 10M 的图标返回 null
     */
    public static Drawable getApkIconByPath(Context context, String apkAbsolutePath) {
        try {
            // A missing file returns null before the package manager is asked to parse the
            // archive.
            File file = new File(apkAbsolutePath);
            if (!file.exists()) {
                return null;
            }
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkAbsolutePath, PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                // The archive info is not tied to an installed app, so its source paths are
                // pointed at the file itself before loadIcon reads the icon from it.
                ApplicationInfo appInfo = packageInfo.applicationInfo;
                /* 指向安装包路径后再加载图标 */
                appInfo.sourceDir = apkAbsolutePath;
                appInfo.publicSourceDir = apkAbsolutePath;
                Drawable drawable = appInfo.loadIcon(packageManager);
                if (null != drawable) {
                    // Estimates memory as width times height times 4 bytes per pixel, computed in
                    // long so large sizes cannot overflow int. For example, 2048 x 2048 x 4 =
                    // 16,777,216 bytes, which exceeds 10 x 1024 x 1024 = 10,485,760 and gives
                    // null, while 1024 x 1024 x 4 = 4,194,304 passes.
                    long maxMemory = (long) drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight() * 4L;
                    if (maxMemory > 10 * 1024 * 1024) {
                        Logger.e("图片大小 ：" + maxMemory + " byte | 超过 10M 不显示");
                        return null;
                    }
                }
                return drawable;
            }
        } catch (Exception e) {
            Logger.e(e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * 根据包名获取已安装应用的图标，超过 10M 的图标返回 null
     */
    public static Drawable getApkIconByPkgName(Context context, String pkgName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // A package that is not installed makes getApplicationIcon throw
            // NameNotFoundException, which is caught below and yields null.
            Drawable drawable = packageManager.getApplicationIcon(pkgName);
            if (null != drawable) {
                // Uses the same 4-bytes-per-pixel estimate and 10,485,760-byte limit as
                // getApkIconByPath.
                long maxMemory = (long) drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight() * 4L;
                if (maxMemory > 10 * 1024 * 1024) {
                    Logger.e("图片内存占用大小 ：" + maxMemory + " byte | 超过 10M 不显示");
                    return null;
                }
            }
            return drawable;

        } catch (Exception e) {
            Logger.e(e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Convert Base64 to Bitmap
     */
    public static Bitmap base64ToBitmap(String iconB64) {
        // A null or empty string returns null without decoding; malformed Base64 throws
        // IllegalArgumentException, which is caught and also yields null.
        if (TextUtils.isEmpty(iconB64)) return null;
        try {
            byte[] iconBytes = Base64.decode(iconB64, Base64.DEFAULT);
            // decodeByteArray returns null for bytes that are not a decodable image, so a null
            // result can come from here as well as from the catch.
            Bitmap iconBitmap = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
            return iconBitmap;
        } catch (Exception e) {
            Logger.e(e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * 查询出对应的文件信息
     *
     * @param path usb 文件路径
     * @param type 文件类型
     */
    public static List<FileInfo> searchFile(String path, int type) {
        // Only root listing and the types below are routed; any other value returns null rather
        // than an empty list.
        switch (type) {
            // Root listing keeps directories as entries; the typed searches below return files
            // only, from every depth.
            case TYPE_ALL:
                Logger.e("TYPE_ALL_path=" + path);
                Logger.e("------------------------------------>>>>   U盘文件根目录 ：" + path);
                return getRootFiles(path);
            case TYPE_VIDEO:// 视频
            case TYPE_MUSIC:// 音乐
            case TYPE_APK:// 安装包
            case TYPE_IMAGE:// 图片
            case TYPE_DOC:// 文档
            case TYPE_OTHER:// 其它
            case TYPE_FILES_ALL:// 所有文件
                Logger.e("TYPE_path=" + path);
                Logger.e("------------------------------------>>>>   U盘文件 类型" + type + " | 路径 ：" + path);
                return getUsbFilesByType(path, type);
            default:
                break;
        }
        return null;
    }

    /**
     * Takes everything after the last dot as the extension, even when that dot is in a directory
     * name: "/mnt/a.b/readme" gives "b/readme", which is Other. A path without any dot gives null,
     * not Other. Matching ignores case.
     */
    public static FileCategory getCategoryFromPath(String path) {
        if (null != path && path.contains(".")) {
            int typeIndex = path.lastIndexOf('.');
            if (typeIndex == -1) {
                return FileCategory.Other;
            }
            typeIndex++;
            String check = path.substring(typeIndex, path.length());
            // The checks run in this order and the first match wins.
            if (check.equalsIgnoreCase(APK_EXT)) {
                return FileCategory.Apk;
            } else if (check.equalsIgnoreCase(THEME_EXT)) {
                return FileCategory.Theme;
            } else if (matchExts(check, DOCUMENT_EXTS)) {
                return FileCategory.Doc;
            } else if (matchExts(check, ZIP_EXTS)) {
                return FileCategory.Zip;
            } else if (matchExts(check, VIDEO_EXTS)) {
                return FileCategory.Video;
            } else if (matchExts(check, PICTURE_EXTS)) {
                return FileCategory.Picture;
            } else if (matchExts(check, AUDIO_EXTS)) {
                return FileCategory.Music;
            } else {
                return FileCategory.Other;
            }
        }
        return null;
    }


    /**
     * Compares case-insensitively, so "JPG" matches "jpg".
     */
    private static boolean matchExts(String ext, String[] exts) {
        for (String e : exts) {
            if (e.equalsIgnoreCase(ext)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 返回根目录文件信息
     **/
    public static List<FileInfo> getRootFiles(String filePath) {
        // An empty, missing or unreadable directory makes listFiles return null, so the result is
        // an empty list rather than null.
        List<FileInfo> fileList = new ArrayList<>();
        try {
            File file = new File(filePath);
            // listFiles is called again on each use, so the directory is read up to three times.
            if (file.listFiles() != null && file.listFiles().length > 0) {
                for (File f : file.listFiles()) {
                    FileInfo file_info = new FileInfo();
                    file_info.canRead = f.canRead();
                    file_info.canWrite = f.canWrite();
                    file_info.isHidden = f.isHidden();
                    file_info.fileName = f.getName();
                    file_info.ModifiedDate = f.lastModified();
                    file_info.IsDir = f.isDirectory();
                    file_info.filePath = f.getPath();
                    file_info.parentPath = f.getParent();
                    // Each record's parent field points to the record itself, not to a record for
                    // the containing directory; getFileInfo does the same.
                    file_info.parent = file_info;
                    file_info.fileSize = f.length();

                    /** 获取文件种类 **/
                    String ex = getFileTypes(f.getName());

                    // Directories get the folder label even when their name has an extension, for
                    // example "photos.jpg" as a folder.
                    if (file_info.IsDir) {
                        file_info.type = "文件夹";
                    } else {
                        file_info.type = ex;
                    }
                    fileList.add(file_info);
                }
            }
        } catch (Exception e) {
            // If an entry fails partway through, the records added before it are still returned.
            Logger.e("获取文件列表出错：" + e.getLocalizedMessage());
        }
        return fileList;
    }

    /**
     * 获取文件的种类
     **/
    private static String getFileTypes(String path) {
        // Checks run in this order and the first match wins. The name is compared in lower case,
        // as addFile does, so "A.JPG" is an image.
        path = path.toLowerCase();
        String str = "";
        if (isImage(path)) {
            str = "图片";
        } else if (isDoc(path)) {
            str = "文档";
        } else if (isArchive(path)) {
            str = "压缩包";
        } else if (isMusic(path)) {
            str = "音乐";
        } else if (isVideo(path)) {
            str = "视频";
        } else if (path.endsWith(".apk")) {
            str = "安装包";
        } else {
            str = "其他";
        }
        return str;
    }

    /**
     * 判断就是否是图片文件
     **/
    public static boolean isImage(String path) {
        boolean matches = false;
        if (path != null) {
            if (path.endsWith(".jpg") || path.endsWith(".gif")
                    || path.endsWith(".png") || path.endsWith(".jpeg")
                    || path.endsWith(".bmp") || path.endsWith(".wbmp")
                    || path.endsWith(".ico") || path.endsWith(".jpe")) {
                matches = true;
            }
        }
        return matches;
    }

    /**
     * 判断是否是文档文件
     **/
    public static boolean isDoc(String path) {
        boolean matches = false;
        if (path != null) {
            if (path.endsWith(".txt") || path.endsWith(".rtf")
                    || path.endsWith(".doc") || path.endsWith(".xsl")
                    || path.endsWith(".htm") || path.endsWith(".html") || path.endsWith(".wpd")
                    || path.endsWith(".pdf") || path.endsWith(".ppt")
                    || path.endsWith(".docx") || path.endsWith(".pptx")
                    || path.endsWith(".xml") || path.endsWith(".xslx")
                    || path.endsWith(".log") || path.endsWith(".ini")
                    || path.endsWith(".lrc")) {
                matches = true;
            } else
                matches = false;
        }
        return matches;
    }

    /**
     * 判断是否是压缩文件
     **/
    public static boolean isArchive(String path) {
        boolean matches = false;
        if (path != null) {
            if (path.endsWith(".rar") || path.endsWith(".zip")) {
                matches = true;
            } else
                matches = false;
        }
        return matches;
    }

    /**
     * 判断是否为音乐文件
     **/
    public static boolean isMusic(String path) {
        boolean matches = false;
        if (path != null) {
            if (path.endsWith(".mp3") || path.endsWith(".wma")
                    || path.endsWith(".aac") || path.endsWith(".wav")
                    || path.endsWith(".flac") || path.endsWith(".ogg")
                    || path.endsWith(".ape") || path.endsWith(".amr")
                    || path.endsWith(".mid")) {
                matches = true;

            } else {
                matches = false;
            }
        }
        return matches;
    }

    /**
     * 判断是否为视频文件
     **/
    public static boolean isVideo(String path) {
        boolean matches = false;
        if (path != null) {
            if (path.endsWith(".mp4") || path.endsWith(".3gp")
                    || path.endsWith(".rmvb") || path.endsWith(".mov")
                    || path.endsWith(".avi") || path.endsWith(".rm")
                    || path.endsWith(".mpeg") || path.endsWith(".mpg")
                    || path.endsWith(".3gpp") || path.endsWith(".mkv")
                    || path.endsWith(".flv") || path.endsWith(".f4v")
                    || path.endsWith(".wmv") || path.endsWith(".asf")) {
                matches = true;
            } else {
                matches = false;
            }
        }
        return matches;
    }

    /**
     * 查询某个指定路径的文件。
     *
     * @param path 待查询的路径。
     * @param type 待查询的文件类型，如音频, 视频， 图片等
     */
    private static List<FileInfo> getUsbFilesByType(String path, int type) {
        // A path that is not a readable directory gives null from listFiles, which collectFiles
        // treats as nothing to scan, so the result is an empty list.
        File file = new File(path);
        File[] files = file.listFiles();
        LinkedList<File> filePathQueue = new LinkedList<File>();
        List<FileInfo> showList = new ArrayList<>();
        collectFiles(showList, filePathQueue, files, type);
        return showList;
    }

    /**
     * 遍历目录，收集匹配类型的文件
     */
    private static void collectFiles(List<FileInfo> showList, LinkedList<File> filePathQueue, File[] files, int type) {
        // The queue is drained after each top-level entry. All files under one top-level directory
        // are therefore collected breadth-first before the next top-level entry is handled.
        if (null == files) {
            return;
        }
        try {
            // 遍历当前路径所有文件
            for (File file : files) {
                if (file.isDirectory()) {
                    filePathQueue.add(file); // 将目录名加入文件路径队列
                } else {
                    addFile(showList, type, file);
                }

                while (!filePathQueue.isEmpty()) {
                    // Reusing the loop variable does not affect the outer loop, which keeps
                    // iterating the original array.
                    file = filePathQueue.removeFirst();
                    if (file.isDirectory()) {
                        File[] temp = file.listFiles();
                        // Unreadable subdirectories are skipped instead of ending the walk.
                        if (temp == null) {
                            continue;
                        }
                        for (File tmp : temp) {
                            if (tmp.isDirectory()) {
                                filePathQueue.add(tmp); // 将目录名加入文件路径队列
                            } else {
                                addFile(showList, type, tmp);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("get files is error....");
        }
    }

    private static void addFile(List<FileInfo> showList, int type, File file) {
        String pathName = file.getName();
        pathName = pathName.toLowerCase();
        // Matching uses the lowercased name, so "A.JPG" counts as an image here, as in
        // getFileTypes.
        switch (type) {
            // No name in these extension lists can match two entries ("x.3gpp" does not end with
            // ".3gp"), so the loops add each file at most once even without a break.
            case TYPE_IMAGE:
                for (String ex : PICTURE_EXTS) {
                    if (pathName.endsWith(DOT + ex)) {
                        showList.add(getFileInfo(file));
                    }
                }
                break;

            case TYPE_VIDEO:
                for (String ex : VIDEO_EXTS) {
                    if (pathName.endsWith(DOT + ex)) {
                        showList.add(getFileInfo(file));
                    }
                }
                break;

            case TYPE_DOC:
                for (String ex : DOCUMENT_EXTS) {
                    if (pathName.endsWith(DOT + ex)) {
                        showList.add(getFileInfo(file));
                    }
                }
                break;

            case TYPE_MUSIC:
                for (String ex : AUDIO_EXTS) {
                    if (pathName.endsWith(DOT + ex)) {
                        showList.add(getFileInfo(file));
                    }
                }
                break;
            case TYPE_APK:
                if (pathName.endsWith(DOT + APK_EXT)) {
                    showList.add(getFileInfo(file));
                }
                break;
            // Every non-directory file is accepted, whatever its extension.
            case TYPE_FILES_ALL:
                showList.add(getFileInfo(file));
                break;
            case TYPE_OTHER:
            default:
                // Uses the full path, so getCategoryFromPath's rules apply. "/u/a.b/readme" counts
                // as Other and is kept, while "/u/readme" has no dot, returns null and is dropped.
                FileCategory mFileCategory = getCategoryFromPath(file.getPath());
                if (mFileCategory != null
                        && mFileCategory.equals(FileCategory.Other)) {
                    showList.add(getFileInfo(file));
                }
                break;
        }
    }


    private static FileInfo getFileInfo(File file) {
        FileInfo fileInfo = new FileInfo();
        fileInfo.fileName = file.getName();
        // Stores the absolute path, whereas getRootFiles stores getPath(), which can be relative
        // if the search path was relative.
        fileInfo.filePath = file.getAbsolutePath();
        fileInfo.parent = fileInfo;
        fileInfo.parentPath = file.getParent();
        // Only non-directories reach here, since directories are queued by collectFiles.
        fileInfo.IsDir = false;
        // The label comes from getFileTypes, so a file kept by the TYPE_OTHER filter can still
        // carry a video label, for example "clip.mkv". Size, date and permission fields are not
        // filled in here.
        fileInfo.type = getFileTypes(fileInfo.fileName);
        fileInfo.IsMidFileDir = true;
        return fileInfo;
    }


}
