/*
 * Stand-in for the BlackBox engine's generated reflection wrapper of one
 * com.android.internal.net.VpnConfig (the engine and its generator are not rebuilt): reads and
 * writes the config's public fields.
 */
package black.com.android.internal.net;

import java.util.List;

public class VpnConfigContext {

    private final Object config;

    VpnConfigContext(Object config) {
        this.config = config;
    }

    public void setUser(String user) {
        try {
            config.getClass().getField("user").set(config, user);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public List<String> allowedApplications() {
        return list("allowedApplications");
    }

    public List<String> disallowedApplications() {
        return list("disallowedApplications");
    }

    @SuppressWarnings("unchecked")
    private List<String> list(String field) {
        try {
            return (List<String>) config.getClass().getField(field).get(config);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
