/*
 * Describes one download: its URL, a file name taken from the URL, its sizes and its local file.
 * Equality and hashing use only the file name, so two URLs ending in the same name count as one
 * queue entry.
 */
package app.download;

import java.io.File;

public class DownloadInfo {
    //下载文件名称
    public String fileName;
    //下载路径
    public String url;
    //文件总长度
    public long totalSize;
    //文件下载保存路径
    public File file;
    //文件已下载长度
    public long downloaded;

    public DownloadInfo(String url,long totalSize){
        this.url=url;
        // File.getName keeps the last path segment, so a/b/app.apk gives app.apk.
        this.fileName=new File(url).getName();
        this.totalSize=totalSize;
    }

    public DownloadInfo(){

    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null){
            return false;
        }
        return obj instanceof DownloadInfo && ((DownloadInfo)obj).fileName.equals(this.fileName);
    }

    @Override
    public int hashCode() {
        return fileName.hashCode();
    }
}
