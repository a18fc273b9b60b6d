/*
 * Stand-in for the BlackBox engine's method hook type (the engine is not rebuilt): the engine
 * calls hook for each intercepted call of the method that the hook's ProxyMethod names.
 */
package top.drararen.blackbox.fake.hook;

import java.lang.reflect.Method;

public abstract class MethodHook {

    protected abstract Object hook(Object who, Method method, Object[] args) throws Throwable;
}
