/*
 * Callback pair through which a Single delivers its value or its error.
 */
package launcher;

public interface SingleObserver<T> {
    void onResult(T value);
    void onError(Throwable error);
}
