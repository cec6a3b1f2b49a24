/*
 * Single that hands a fixed value to each subscriber synchronously.
 */
package launcher;

public final class ValueSource<T> extends Single<T> {
    private final T value;

    ValueSource(T value) {
        this.value = value;
    }

    @Override
    protected void subscribeActual(SingleObserver<? super T> observer) {
        T v;
        try {
            // A null value is reported and delivered as a NullPointerException to onError on each
            // subscription.
            v = Single.requireNonNull(this.value);
        } catch (Throwable error) {
            ErrorReporter.report(error);
            observer.onError(error);
            return;
        }
        observer.onResult(v);
    }

}
