/*
 * Downloads one file on its own thread into the manager's directory, resuming from whatever is
 * already on disk. When totalSize is -1 it first looks up the real size with a separate request,
 * then asks the manager's callback for a block index and whether to resume. At most one of
 * onSuccess or onError fires per run, and every path ends in release, which frees the queue slot
 * and starts the manager's next waiting task. The manager's callback must be set before run, since
 * every path calls it.
 */
package app.download;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadTask implements Runnable {
    public DownloadInfo info;
    public DownloadManager manager;
    public Exception exception;

    public DownloadTask(DownloadManager manager,DownloadInfo info){
        this.manager=manager;
        this.info=info;
    }

    @Override
    public void run() {
        DownloadLog.info("开始下载++++++++++"+info.fileName);
        DownloadLog.info("下载地址为+++++++++"+info.url);
        info.file = new File(manager.downloadDir,info.fileName);
    //获取文件真实大小
        if(info.totalSize==-1){
        DownloadLog.info("请求真实大小......");
        long length;
        try {
            // A failed lookup reports the error and releases before anything is created on disk.
            length = fetchContentLength(info.url);
        } catch (IOException e) {
            DownloadLog.error("请求真实大小失败+++++++++"+e);
            manager.callback.onError(info,e);
            release();
            return;
        }
        DownloadLog.info("真实大小为"+length);
        info.totalSize=length;
    }
    DownloadLog.info("文件大小为+++++++++"+info.totalSize);
        // The index is not read here; it only goes back to shouldResume, which alone decides
        // whether anything is fetched. When it returns false, no callback fires and the task just
        // releases.
        int index = manager.callback.getBlockIndex(info);
    if(manager.callback.shouldResume(info,index)){
        if(!info.file.exists()){
            try {
                info.file.createNewFile();
            } catch (IOException e) {
                manager.callback.onError(info,e);
                DownloadLog.error("创建文件失败++++++++++"+e);
                release();
                return;

            }
            DownloadLog.info("创建新文件");
        }

        // The on-disk length is the resume point: 4096 bytes saved of 10000 makes openStream ask
        // for bytes=4096-10000.
        info.downloaded=info.file.length();
        DownloadLog.info("同步进度+++++++++["+info.downloaded+"/"+info.totalSize+"]");
        // A file already at the full length succeeds without any network request.
        if(info.downloaded==info.totalSize){
            DownloadLog.info("已经下载成功");
            manager.callback.onSuccess(info);
        }else {
            DownloadLog.info("开始下载......");
            // The range starts at the saved length and the write seeks to that same offset, so
            // appended bytes line up with what is on disk. Both streams are closed on every path.
            try (InputStream in = openStream(info.url,info.downloaded,info.totalSize);
                 RandomAccessFile raf = new RandomAccessFile(info.file,"rw")) {
                raf.seek(info.downloaded);
                DownloadLog.info("开始下载！");
                int len=0;
                byte[] buffer = new byte[2048];
                while((len=in.read(buffer,0,buffer.length))!=-1){
                    raf.write(buffer,0,len);
                    // Progress is re-read from the file length after each write of up to 2048
                    // bytes, not summed from len.
                    info.downloaded=info.file.length();
                }
                DownloadLog.info("下载完成！");
            }catch (Exception e){
                exception=e;
                DownloadLog.error(e instanceof MalformedURLException ? "地址错误+++++++++"+info.url : "下载过程中发生异常+++++++++"+info.url);
            }finally {
                // exception stays null only when the loop reached end of stream, so failures while
                // opening, seeking or writing are reported as errors rather than as success.
                if(exception ==null){
                    manager.callback.onSuccess(info);
                }else {
                    manager.callback.onError(info,exception);
                }
            }
        }
    }
    release();
    }

    /**
     * startNext uses manager, so it must run before manager is cleared. The file leaves the queue
     * first, so enqueueing it again afterwards downloads it again.
     */
    public final void release(){
        // The manager's synchronized methods lock this same object, so removing from the shared
        // static queue map cannot interleave with enqueue.
        synchronized (manager){
            DownloadManager.downloadQueues.get(manager.downloadDir).remove(info);
        }
        manager.startNext();
        this.info=null;
        this.manager=null;
        DownloadLog.info("释放对象");
    }

    /**
     * A separate GET used only for its Content-Length header; a status other than 200 or a missing
     * header throws IOException, which run reports through onError.
     */
    public long fetchContentLength(String downloadUrl) throws IOException {
        URL url = new URL(downloadUrl);
        HttpURLConnection conn= (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(25000);
        conn.setUseCaches(false);
        conn.setRequestMethod("GET");
        conn.setRequestProperty("User-Agent", " Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/37.0.2062.120 Safari/537.36");
        // Asking for identity encoding keeps Content-Length equal to the number of bytes later
        // written.
        conn.setRequestProperty("Accept-Encoding", "identity");
        String contentLength = conn.getHeaderField("Content-Length");
        conn.disconnect();
        Log.e("getLength","下载APK前，获取文件真实大小 ResponseCode "+conn.getResponseCode());
        //正常下载码为200
        if(conn.getResponseCode() != 200){
            Log.e("getLength","下载APK前，获取文件真实大小失败...");
            throw new IOException("content-length is null");
        }
        if (contentLength==null) {
            throw new IOException("content-length is null");
        }
        return Long.valueOf(contentLength);
    }

    public InputStream openStream(String downloadUrl, long start, long end) throws IOException {
        URL url = new URL(downloadUrl);
        HttpURLConnection conn= (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(25000);
        conn.setReadTimeout(25000);
        conn.setUseCaches(false);
        conn.setRequestMethod("GET");
        //设置请求属性
        conn.setRequestProperty("Charset", "UTF-8");
        conn.setRequestProperty("Referer",url.toString());
        // HTTP byte ranges include both ends, so an end equal to totalSize asks for one byte past
        // the last, which servers clip to the file's end.
        conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
        conn.setRequestProperty("Connection", "Keep-Alive");
        InputStream in = conn.getInputStream();
        // A server that ignores the range answers 200 with the whole file, which is then written
        // from the start.
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            info.downloaded = 0;
        }
        return in;
    }
}
