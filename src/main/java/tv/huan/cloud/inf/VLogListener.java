/*
 * Callback that receives a log level, tag and message on each call.
 */
package tv.huan.cloud.inf;

public interface VLogListener {
    void log(int level, String tag, String msg);
}
