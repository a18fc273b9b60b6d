/*
 * Wraps a list of AppModel in a serializable object together with a tag string. The list reference
 * passed in is stored and returned as it is. toString labels the output "AppCacheInfo".
 */
package com.jalrevio.runtime.helper.virtual;

import java.io.Serializable;
import java.util.List;

public class AppTopCacheInfo  implements Serializable {

    /**
     * This default stays unless setTag replaces it.
     */
    private String tag = "Huan-Udisk";

    private List<AppModel> apps;

    private static final long serialVersionUID = 609516137666577081L;

    public AppTopCacheInfo(List<AppModel> apps){
        this.apps = apps;
    }

    public List<AppModel> getApps() {
        return this.apps;
    }

    public String getTag() {
        return this.tag;
    }

    public void setApps(List<AppModel> apps) {
        this.apps = apps;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String toString() {
        return "AppCacheInfo{tag='" + this.tag + '\'' + ", apps=" + this.apps + '}';
    }
}
