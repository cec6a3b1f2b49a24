/*
 * Called on a pool thread when the request was asynchronous, and on the caller's thread otherwise.
 */
package launcher;

/**
 * Result of an {@link HttpClient} request: the response body, or the error with the HTTP code (-1 when none).
 */
public interface HttpCallback {
    void onSuccess(String body);

    void onFailure(Throwable throwable, int code, String message);
}
