/*
 * Stand-in for the eskit host's cover interface (eskit.sdk.support.cover.a_2 in the host SDK): a
 * view that the host shows while an ES app loads. a(data): the cover is shown for that load;
 * b(): the app has loaded; c(message), e(): further messages of the host (this stand-in sends
 * none); d(error): the load failed. See JsViewManager.
 */
package eskit.sdk.support.cover;

import java.io.Serializable;

import eskit.sdk.support.EsException;

public interface a_2 {

    void a(Serializable data);

    void b();

    void c(String data);

    void d(EsException data);

    void e();
}
