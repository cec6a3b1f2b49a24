/*
 * Single operator that moves result delivery onto a Scheduler. It subscribes to the source on the
 * current thread; when the source signals, the signal is stored and a task is scheduled after the
 * given delay that replays the stored value or error to the downstream observer.
 */
package launcher;

public class ObserveOnSource<T> extends Single<T> {
    private final Single<T> source;
    private final Scheduler scheduler;
    private final long delay;

    ObserveOnSource(Single<T> source, Scheduler scheduler, long delay) {
        this.source = source;
        this.scheduler = scheduler;
        this.delay = delay;
    }

    @Override
    protected void subscribeActual(SingleObserver<? super T> observer) {
        this.source.subscribe(new ScheduledObserver(this.scheduler, observer, this.delay));
    }

    /**
     * Serves as both the upstream observer and the scheduled task, so the stored field is what
     * carries the signal across threads.
     */
    private static class ScheduledObserver<T> implements Runnable, SingleObserver<T> {
        private T value;
        private Throwable error;
        private final Scheduler scheduler;
        private final SingleObserver<? super T> downstream;
        private final long delay;

        private ScheduledObserver(Scheduler scheduler, SingleObserver<? super T> downstream, long delay) {
            this.scheduler = scheduler;
            this.downstream = downstream;
            this.delay = delay;
        }

        @Override
        public void onResult(T value) {
            this.value = value;
            this.scheduler.executeDelayed(this, this.delay);
        }

        @Override
        public void onError(Throwable error) {
            this.error = error;
            this.scheduler.executeDelayed(this, this.delay);
        }

        @Override
        public void run() {
            // The error is checked first, so a stored error wins; a null value with no error is
            // passed on as a result.
            if (this.error != null) {
                this.downstream.onError(this.error);
            } else {
                this.downstream.onResult(this.value);
            }
        }
    }

}
