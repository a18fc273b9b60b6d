/*
 * Stand-in for the eskit host's module registry (eskit.sdk.core.f in the host SDK). The host
 * creates each module by its class name, calls init with the application context and keeps it,
 * so that the JavaScript front end can call its public methods by name. Registering a name again
 * destroys its module and replaces it with a new one.
 */
package eskit.sdk.core;

import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import eskit.sdk.core.internal.EsRuntime;
import eskit.sdk.support.module.IEsModule;

public class f {

    private static final f INSTANCE = new f();

    private final Map<String, IEsModule> modules = new LinkedHashMap<>();

    public static f a() {
        return INSTANCE;
    }

    public synchronized void registerModule(String className) {
        try {
            IEsModule module = (IEsModule) Class.forName(className).getConstructor().newInstance();
            IEsModule replaced = modules.put(className, module);
            if (replaced != null) {
                try {
                    replaced.destroy();
                } catch (RuntimeException e) {
                    // the replaced module's context may be gone (a new app in one process)
                    Log.w("EsHost", "destroy " + className, e);
                }
            }
            module.init(EsRuntime.get().getContext());
        } catch (ReflectiveOperationException | ClassCastException e) {
            Log.e("EsHost", "registerModule " + className, e);
        }
    }

    /** The registered modules by class name, in the order they were registered. */
    public synchronized Map<String, IEsModule> getModules() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(modules));
    }
}
