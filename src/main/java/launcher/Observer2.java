package launcher;

/**
 * Callback for a Single's outcome, either a result or an error.
 */
public interface Observer2<T> {
    void onResult(T value);
    void onError(Throwable error);
}
