package tv.scene.extscreenad.loader.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

import tv.scene.extscreenad.request.config.AdRequester;
import tv.scene.extscreenad.request.config.AdResponseCallback;

/**
 * Downloads ad files (images, GIFs, videos) into a directory under a given name, through
 * AdRequester.downloadFile. Its listeners are called on the main thread.
 */
public class DownloadManager {
    private static final DownloadManager instance = new DownloadManager();

    public static DownloadManager getInstance(Context context) {
        return instance;
    }

    public void download(String url, String dir, String fileName, final DownloadListener listener) {
        try {
            AdRequester.getInstance().downloadFile(url, dir, fileName, new AdResponseCallback<String>() {
                @Override
                public void onSuccess(String filePath) {
                    listener.onSuccess(filePath);
                }

                @Override
                public void onError(int code, String msg) {
                    listener.onFailure(new IOException(code + ": " + msg));
                }
            });
        } catch (Exception e) {
            // a malformed url is refused before any request goes out
            listener.onFailure(e);
        }
    }

    /**
     * Downloads an image to dir/md5 and decodes it with the given config.
     */
    public void downloadImage(String url, String dir, String md5, final Bitmap.Config config, final ImageDownloadListener listener) {
        download(url, dir, md5, new DownloadListener() {
            @Override
            public void onSuccess(String filePath) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = config;
                Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
                if (bitmap != null) {
                    listener.onSuccess(bitmap);
                } else {
                    listener.onFailure(new IOException("not an image: " + filePath));
                }
            }

            @Override
            public void onFailure(Exception e) {
                listener.onFailure(e);
            }
        });
    }
}
