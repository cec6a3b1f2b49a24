/*
 * Minimal single-value asynchronous type: each operator wraps the current Single in a new source,
 * and nothing runs until subscribe calls subscribeActual on the outermost source, which subscribes
 * in turn to the one it wraps.
 */
package launcher;

import java.util.concurrent.Callable;

public abstract class Single<T> {

    public static <T> Single<T> fromCallable(Callable<T> callable) {
        return new CallableSource(callable);
    }

    public static <T> Single<T> just(T value) {
        return new ValueSource(value);
    }

    public final Single<T> subscribeOn(Scheduler scheduler) {
        return this.subscribeOn(scheduler, 0L);
    }

    /**
     * subscribeOn moves where the whole upstream subscription starts, while observeOn only moves
     * where later signals are delivered.
     */
    public final Single<T> subscribeOn(Scheduler scheduler, long delay) {
        return new SubscribeOnSource(this, scheduler, delay);
    }

    public final <R> Single<R> map(Function<? super T, ? extends R> mapper) {
        return new MappedSource<T, R>(this, mapper);
    }

    public final Single<T> observeOn(Scheduler scheduler) {
        return this.observeOn(scheduler, 0L);
    }

    public final Single<T> observeOn(Scheduler scheduler, long delay) {
        return new ObserveOnSource(this, scheduler, delay);
    }

    public final void subscribe(SingleObserver<? super T> observer) {
        this.subscribeActual(observer);
    }

    protected abstract void subscribeActual(SingleObserver<? super T> observer);

    static <T> T requireNonNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        } else {
            return value;
        }
    }

}
