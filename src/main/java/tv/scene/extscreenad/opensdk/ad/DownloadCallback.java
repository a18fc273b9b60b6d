package tv.scene.extscreenad.opensdk.ad;

/**
 * How a power-on ad's file download ends: the file is ready at its path, or it failed; onFinish
 * follows either.
 */
public interface DownloadCallback {
    void onFileReady(String path);

    void onFinish();

    void onFailure();
}
