/*
 * Stand-in for the eskit host's promise (eskit.sdk.support.EsPromise): a module settles the
 * JavaScript call that reached it by resolving it with a value.
 */
package eskit.sdk.support;

public interface EsPromise {

    void resolve(Object value);
}
