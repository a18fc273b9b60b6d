package app.download;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Runs at most one task at a time per manager. Later tasks wait in arrival order.
 */
public class DownloadManager {

    //下载队列
    public static HashMap<String,List<DownloadInfo>> downloadQueues = new HashMap<>();

    public String downloadDir;
    public DownloadTask currentTask;
    //等待任务队列
    public List<DownloadTask> waitingTasks = new ArrayList<>();
    public Callback callback;

    /**
     * @param downloadPath 下载文件缓存路径
     **/
    public DownloadManager(Context context,String downloadFragment,String downloadPath) {
        File baseFile = new File(downloadPath,downloadFragment);
        if(!baseFile.exists()){
            baseFile.mkdirs();
        }
        downloadDir = baseFile.getAbsolutePath();
    }

    public synchronized void enqueue(DownloadInfo info){

        List<DownloadInfo> downloadQueue ;
        if(downloadQueues.containsKey(downloadDir)){
            downloadQueue= downloadQueues.get(downloadDir);
        }else {
            downloadQueue= new ArrayList<>();
            downloadQueues.put(downloadDir,downloadQueue);
        }
        // Duplicates are found through DownloadInfo.equals, meaning by file name. A repeated name
        // is ignored.
        if(!downloadQueue.contains(info)){
            downloadQueue.add(info);
            DownloadTask task=new DownloadTask(this,info);
            // With no running task the new one starts at once on its own thread. Otherwise it
            // waits.
            if(currentTask==null){
                DownloadLog.info("加入下载队列++++++++");
                currentTask = task;
                new Thread(currentTask).start();
            }else {
                DownloadLog.info("加入排队队列++++++++");
                synchronized (waitingTasks){
                    waitingTasks.add(task);
                }
            }
        }else {
            DownloadLog.info("已经在下载队列+++++++++"+info.fileName);
        }
        DownloadLog.info("当前下载队列数为+++++++++ "+downloadQueue.size());

    }

    /**
     * Called by a finishing task. It takes the oldest waiting task, or clears currentTask so the
     * next enqueue starts immediately. It holds the same lock as enqueue, so a task enqueued while
     * the last one finishes either waits and is taken here or finds currentTask cleared.
     */
    public synchronized void startNext(){
        if(waitingTasks.size()<=0){
            currentTask = null;
        }else {
            synchronized (waitingTasks){
                currentTask = waitingTasks.remove(0);
            }
            new Thread(currentTask).start();
        }
    }

     public static interface Callback{
         public void  onSuccess(DownloadInfo info);
         public void  onError(DownloadInfo info,Exception e);
         public int getBlockIndex(DownloadInfo info);
         public boolean shouldResume(DownloadInfo info, int index);

     }

}
