/*
 * Makes sure each video in an AdSourceDescription is in the slot's local video cache and points
 * each such video's URL at the local file. loadAds walks the list one item at a time: loadVideoAt
 * handles one index and moves on to the next, either directly or from the download callback.
 * Downloads therefore run one after another, and finishCallback fires once after the last item. A
 * failed or md5-mismatched download keeps its remote URL and does not stop the walk. Before each
 * download, clearCache trims the directory on a background thread.
 */
package tv.scene.extscreenad.opensdk.ad;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.scene.extscreenad.loader.download.DownloadListener;
import tv.scene.extscreenad.loader.download.DownloadManager;
import tv.scene.extscreenad.net.bean.AdInfo;
import tv.scene.extscreenad.net.bean.AdSourceDescription;
import tv.scene.extscreenad.opensdk.AdSlot;
import tv.scene.extscreenad.opensdk.image.AdLog;
import tv.scene.extscreenad.opensdk.image.CacheFileUtil;

/**
 * 视频预加载（仅缓存处理）
 */
public class VideoPreloader {

    private Context context;
    private AdSlot adSlot;
    private AdSourceDescription sourceDescription;

    public VideoPreloader(Context context, AdSlot adSlot, AdSourceDescription sourceDescription) {
        this.context = context;
        this.adSlot = adSlot;
        this.sourceDescription = sourceDescription;
    }

    public void loadAds(final FinishCallback finishCallback) {
        final List<AdInfo> adInfos = sourceDescription.getAdInfos();
        // A null list finishes at once; an empty list finishes on the first step because index 0
        // equals size 0.
        if (adInfos == null) {
            finishCallback.onFinish();
            return;
        }
        loadVideoAt(adInfos, 0, finishCallback);
    }

    private void loadVideoAt(final List<AdInfo> adInfos, final int index, final FinishCallback finishCallback) {
        if (adInfos == null) {
            return;
        }
        if (index == adInfos.size()) {
            if (finishCallback != null) {
                finishCallback.onFinish();
            }
            return;
        }

        final AdInfo adInfo = adInfos.get(index);
        // Items without a video are skipped.
        if (adInfo.getVideo() == null) {
            loadVideoAt(adInfos, index + 1, finishCallback);
            return;
        }

        // The lookup is keyed by the video md5 and the slot's code id; a non-empty path is taken
        // as a usable cached file.
        String cachePath = CacheFileUtil.getCachedVideoPath(context, adInfo.getVideo().getMd5(), adSlot.getCodeId());
        if (!TextUtils.isEmpty(cachePath)) {
            // 已经下载好了
            AdLog.d("file video load success : " + cachePath);
            adInfo.getVideo().setUrl(cachePath);
            loadVideoAt(adInfos, index + 1, finishCallback);
            return;
        }

        // 删除缓存
        clearCache(CacheFileUtil.getVideoCacheDir(context, adSlot.getCodeId()));
        // 重新下载
        DownloadManager.getInstance(context).download(adInfo.getVideo().getUrl(),
                CacheFileUtil.getVideoCacheDir(context, adSlot.getCodeId()),
                adInfo.getVideo().getMd5(), new DownloadListener() {
                    @Override
                    public void onSuccess(String filePath) {
                        AdLog.d("download video success : " + filePath);
                        // 为了防止某些原因下载了文件的时候依然md5不一致
                        String realMd5 = CacheFileUtil.getFileMd5(new File(filePath));
                        // On a mismatch the URL stays remote, so the player does not get a file
                        // that fails the md5 check.
                        if (realMd5 != null && realMd5.equals(adInfo.getVideo().getMd5())) {
                            adInfo.getVideo().setUrl(filePath);
                        }
                        loadVideoAt(adInfos, index + 1, finishCallback);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        AdLog.d("download video error: " + adInfo.getVideo().getUrl());
                        loadVideoAt(adInfos, index + 1, finishCallback);
                    }
                });
    }

    /**
     * Runs on its own thread and the caller does not wait. The files of this preloader's ads are
     * kept: earlier ads already point to them, and the download started right after it writes one.
     */
    public void clearCache(final String path) {
        // The kept names are collected on the calling thread before the thread starts, so the
        // thread reads only its own list.
        final List<String> kept = new ArrayList<>();
        for (AdInfo adInfo : sourceDescription.getAdInfos()) {
            if (adInfo.getVideo() != null) {
                kept.add(adInfo.getVideo().getMd5());
            }
        }
        // Example: with 7 files in the directory, 2 of them named after this preloader's md5s, the
        // other 5 are deleted; with 5 files nothing is deleted.
        Thread thread = new Thread() {
            @Override
            public void run() {
                File cacheDir = new File(path);
                File[] cacheFiles = cacheDir.listFiles();
                // Nothing is deleted until the directory holds more than 5 files. Past that, every
                // file in it but the kept ones is deleted.
                if (cacheFiles != null && cacheFiles.length > 5) {
                    for (File cacheFile : cacheFiles) {
                        if (!kept.contains(cacheFile.getName())) {
                            cacheFile.delete();
                        }
                    }
                }
            }
        };
        thread.start();
    }

    public interface FinishCallback {
        void onFinish();
    }
}
