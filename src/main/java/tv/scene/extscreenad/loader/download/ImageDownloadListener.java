/*
 * Callback pair for an image download: the decoded bitmap, or the failure.
 */
package tv.scene.extscreenad.loader.download;

import android.graphics.Bitmap;

public interface ImageDownloadListener {
    void onSuccess(Bitmap bitmap);

    void onFailure(Exception e);
}
