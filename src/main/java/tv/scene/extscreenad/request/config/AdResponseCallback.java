package tv.scene.extscreenad.request.config;

/**
 * The answer of one request, delivered on the main thread.
 */
public interface AdResponseCallback<T> {
    void onSuccess(T response);

    void onError(int code, String msg);
}
