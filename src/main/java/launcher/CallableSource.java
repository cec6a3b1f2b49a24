/*
 * Adapts a Callable into a Single that calls it anew on every subscription, on whatever thread
 * subscribes.
 */
package launcher;

import java.util.concurrent.Callable;

public final class CallableSource<T> extends Single<T> {
    private final Callable<T> callable;

    CallableSource(Callable<T> callable) {
        this.callable = callable;
    }

    @Override
    protected void subscribeActual(SingleObserver<? super T> observer) {
        T value;
        try {
            // A null result becomes a NullPointerException, so it is reported and sent to onError
            // like any thrown error.
            value = Single.requireNonNull(this.callable.call());
        } catch (Throwable error) {
            ErrorReporter.report(error);
            observer.onError(error);
            return;
        }
        observer.onResult(value);
    }

}
