/*
 * Checked error that adapter start calls raise; ApkLoader propagates it.
 */
package tv.huan.plugin.loader;

public class StartAppException extends Exception {
    public StartAppException(String msg){
        super(msg);
    }
}
