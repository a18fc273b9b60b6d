/*
 * Stand-in for the eskit host's IEsModule: a module the host creates by class name, starts with
 * init and stops with destroy; the front end calls its other public methods by name.
 */
package eskit.sdk.support.module;

import android.content.Context;

public interface IEsModule {

    void init(Context context);

    void destroy();
}
