/*
 * Stand-in for the eskit host's EsData: describes the ES app that the host is to load (here its
 * package name alone).
 */
package eskit.sdk.core;

public class EsData {

    private String appPackage;

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public String getAppPackage() {
        return appPackage;
    }
}
