package xposed.dummy;

import android.content.res.Resources;

public class DummyResources extends Resources {
    // Not meant to be instantiated; always throws.
    protected DummyResources() {
        // Java requires a superclass constructor call before the throw.
        super(null, null, null);
        throw new UnsupportedOperationException();
    }
}
