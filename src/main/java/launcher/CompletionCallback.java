/*
 * Folds the two observer outcomes into one onComplete call: on success the error argument is null,
 * and on failure the result is null.
 */
package launcher;

public abstract class CompletionCallback<T> implements SingleObserver<T> {
    @Override
    public final void onResult(T result) {
        onComplete(result, null);
    }

    @Override
    public final void onError(Throwable t) {
        onComplete(null, t);
    }

    protected abstract void onComplete(T result, Throwable error);
}
