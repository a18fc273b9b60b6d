/*
 * Callback that receives one integer progress value per call.
 */
package tv.huan.cloud.inf;

public interface IProgressListener {

    public void progress(int p);

}
