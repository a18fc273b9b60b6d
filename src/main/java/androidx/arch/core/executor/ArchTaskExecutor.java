package androidx.arch.core.executor;

import java.util.concurrent.Executor;

/**
 * Provides Executors for Architecture Components.
 */
public class ArchTaskExecutor extends TaskExecutor {

    /**
     * These executors look up the singleton on every call, so they always follow the current
     * delegate.
     */
    private final static Executor mainThreadExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            ArchTaskExecutor.getInstance().postToMainThread(command);
        }
    };

    private final static Executor ioExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            ArchTaskExecutor.getInstance().executeOnDiskIO(command);
        }
    };

    private TaskExecutor defaultTaskExecutor = new DefaultTaskExecutor();

    private static volatile ArchTaskExecutor sInstance;

    /**
     * Every call is forwarded to delegate, which starts as a DefaultTaskExecutor.
     */
    private TaskExecutor delegate = defaultTaskExecutor;

    private ArchTaskExecutor() {
    }

    /**
     * Returns the singleton ArchTaskExecutor instance.
     *
     * @return singleton ArchTaskExecutor instance.
     */
    public static ArchTaskExecutor getInstance() {
        // Double-checked locking. The volatile field makes the unlocked read see a fully built
        // instance, and the lock stops a second one from being created.
        if (sInstance != null) {
            return sInstance;
        }
        synchronized (ArchTaskExecutor.class) {
            if (sInstance == null) {
                sInstance = new ArchTaskExecutor();
            }
        }
        return sInstance;
    }

    /**
     * Returns an {@link java.util.concurrent.Executor} that can be used as an IO task executor.
     *
     * @return An {@link java.util.concurrent.Executor} that can be used for IO tasks.
     */
    public static Executor getIOThreadExecutor() {
        return ioExecutor;
    }

    @Override
    public void executeOnDiskIO(Runnable runnable) {
        delegate.executeOnDiskIO(runnable);
    }

    @Override
    public void postToMainThread(Runnable runnable) {
        delegate.postToMainThread(runnable);
    }

    @Override
    public boolean isMainThread() {
        return delegate.isMainThread();
    }
}
