/*
 * Prepares a power-on ad by making sure its video file is on disk at the path the AdSlot names.
 * The constructor does all the work: it splits that path into directory and file name, checks the
 * first AdInfo and reads its exit time. It then downloads the video unless a file with the
 * expected md5 is already there. Once the file is ready it reports tracking and monitor data, then
 * calls onLoadAd and onComplete; failures go to onError with code 17 or 18. Apart from
 * getCanExitTime, the INormAd methods return fixed values or do nothing.
 */
package tv.scene.extscreenad.opensdk.ad;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

import tv.scene.extscreenad.loader.download.DownloadListener;
import tv.scene.extscreenad.loader.download.DownloadManager;
import tv.scene.extscreenad.net.bean.AdInfo;
import tv.scene.extscreenad.net.bean.AdSourceDescription;
import tv.scene.extscreenad.opensdk.AdSlot;
import tv.scene.extscreenad.opensdk.INormAd;
import tv.scene.extscreenad.opensdk.basecallback.IAdListener;
import tv.scene.extscreenad.opensdk.exposure.ListExposureManager;
import tv.scene.extscreenad.opensdk.image.AdLog;
import tv.scene.extscreenad.opensdk.image.CacheFileUtil;

/**
 * 开机广告
 */
public class PowerOnAd implements INormAd {
    private Context context;
    private IAdListener listener;
    private String fileName;
    private String fileDir;
    private AdSlot adSlot;
    private ListExposureManager exposureTracker;
    private int canExitTime;

    public PowerOnAd(Context context, AdSourceDescription adSourceDescription, AdSlot adSlot, IAdListener listener) {
        try {
            //开始下载视频
            this.context = context;
            this.listener = listener;
            this.adSlot = adSlot;
            // Example: "/sdcard/ad/boot.mp4" gives fileName "boot.mp4" and fileDir "/sdcard/ad/".
            // A null path throws here and is reported by the catch below as error 17.
            String[] mPathList = adSlot.getPowerOnAdPath().split("/");
            fileName = mPathList[mPathList.length - 1];
            fileDir = adSlot.getPowerOnAdPath()
                    .substring(0, adSlot.getPowerOnAdPath().indexOf(fileName));
            AdLog.d("mFileName:" + fileName);
            AdLog.d("mFileDir:" + fileDir);
            // A name without a dot, such as a path ending in "boot", is rejected with code 18
            // before any ad data is read.
            if (TextUtils.isEmpty(fileName) || !fileName.contains(".")) {
                AdLog.d("download ad path is error");
                listener.onError(18, "download ad path is error");
                return;
            }
            this.exposureTracker = new ListExposureManager(adSourceDescription.getAdInfos(), true);
            // An empty ad list throws IndexOutOfBoundsException here, which becomes error 17
            // through the catch.
            final AdInfo adInfo = adSourceDescription.getAdInfos().get(0);
            if (adInfo == null || adInfo.getVideo() == null) {
                listener.onError(17, "e: adInfo is null");
                CacheFileUtil.clearCache(adSlot);
                return;
            }
            if (adSourceDescription.getAdControlBean() != null) {
                adSourceDescription.getAdControlBean().getExit_time();
            }
            // A null adcontrol throws here and becomes error 17, and canExitTime stays 0.
            canExitTime = adInfo.getAdcontrol().getExit_time();

            // Only the first AdInfo's video is fetched; the exposure tracker reports for that same
            // AdInfo once the file is ready.
            downloadAdFile(adInfo.getVideo().getUrl(), adInfo.getVideo().getMd5(), adInfo.getVideo().getMimes(), new DownloadCallback() {
                @Override
                public void onFileReady(String adPath) {
                    exposureTracker.reportTracking(adInfo.getExt());
                    exposureTracker.reportMonitors(adInfo.getExt());
                    listener.onLoadAd(PowerOnAd.this);
                }

                @Override
                public void onFinish() {
                    //下载完成后 把下载完成的消息发出去
                    listener.onComplete(null);
                }

                @Override
                public void onFailure() {
                    listener.onError(17, "download ad file failure");
                }
            });
        } catch (Exception e) {
            listener.onError(17, "e:" + e);
        }
    }

    @Override
    public int getCanExitTime() {
        // Exit time from the first ad's adcontrol, or 0 if the constructor stopped before reading
        // it.
        return canExitTime;
    }

    /**
     * An empty URL or md5 reports error 17 and clears the slot cache without calling any callback
     * method. A file already on disk is reused only when it exists and its md5 matches; otherwise
     * the slot cache is cleared and the video is downloaded to the fixed name.
     */
    private void downloadAdFile(String url, String md5, String mimeType, DownloadCallback callback) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(md5)) {
            AdLog.d("ad info url or md5 is empty");
            listener.onError(17, "ad info url or md5 is empty");
            CacheFileUtil.clearCache(adSlot);
            return;
        }
        //下载文件 固定文件名
        String fileName = this.fileName;
        //下载目录
        File dir = new File(this.fileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(this.fileDir, fileName);
        CacheFileUtil.clearFile(file.getAbsolutePath());
        boolean exists = file.exists();
        String localMd5 = CacheFileUtil.getFileMd5(file);
        if (localMd5 != null && exists && localMd5.equals(md5)) {
            AdLog.d("local file exist not download");
            // Ready comes before finish, so the listener gets onLoadAd before onComplete(null).
            callback.onFileReady(file.getAbsolutePath());
            callback.onFinish();
            return;
        }
        //下载前清除缓存
        CacheFileUtil.clearCache(adSlot);
        AdLog.d("start download ad file");
        DownloadManager.getInstance(context).download(url, fileDir, fileName, new DownloadListener() {
            @Override
            public void onSuccess(String filePath) {
                AdLog.d("download success filePath:" + filePath);
                callback.onFileReady(filePath);
                callback.onFinish();
            }

            @Override
            public void onFailure(Exception e) {
                AdLog.d("download error :" + e);
                // On failure the listener gets onError(17) and then still gets onComplete(null)
                // from onFinish.
                callback.onFailure();
                callback.onFinish();
            }
        });
    }

    /**
     * This ad only supplies a file, so it has no click, key, view, size or playback handling.
     */
    @Override
    public void clickView() {

    }

    @Override
    public boolean hasClick() {
        return false;
    }

    @Override
    public void dispatchKeyEvent(KeyEvent event) {

    }

    @Override
    public View getAdView() {
        return null;
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public int getMediaWidth() {
        return 0;
    }

    @Override
    public int getMediaHeight() {
        return 0;
    }

    @Override
    public void onSizeChanged(float sx, float sy) {

    }

    @Override
    public int getInteractionType() {
        return 0;
    }

    @Override
    public void startPlay(ViewGroup container) {

    }

    @Override
    public void resumeAdPlay() {

    }

    @Override
    public void pauseAdPlay() {

    }

    @Override
    public void release() {

    }

}
