/*
 * Callback pair for a file download: the saved file's path, or the failure.
 */
package tv.scene.extscreenad.loader.download;

public interface DownloadListener {
    void onSuccess(String filePath);

    void onFailure(Exception e);
}
