/* Stand-in for the eskit host's IEsInfo: a module that reports its version to the front end. */
package eskit.sdk.support;

public interface IEsInfo {

    void getEsInfo(EsPromise promise);
}
