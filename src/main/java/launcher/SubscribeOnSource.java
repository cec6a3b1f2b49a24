/*
 * Single operator that defers subscribing to its source: subscribeActual only schedules a task on
 * the Scheduler after the given delay, and that task subscribes the source, so the source's work
 * starts on the scheduler's thread. Signals from the source pass through a ForwardingObserver to
 * the downstream observer unchanged, on whichever thread the source emits them.
 */
package launcher;

public class SubscribeOnSource<T> extends Single<T> {
    private final Single<T> source;
    private final Scheduler scheduler;
    private final long delay;

    SubscribeOnSource(Single<T> source, Scheduler scheduler, long delay) {
        this.source = source;
        this.scheduler = scheduler;
        this.delay = delay;
    }

    @Override
    protected void subscribeActual(SingleObserver<? super T> observer) {
        SubscribeOnSource.ForwardingObserver<T> forwarder = new SubscribeOnSource.ForwardingObserver(observer);
        // Returns at once; the downstream observer hears nothing until the scheduled task runs.
        this.scheduler.executeDelayed(new SubscribeOnSource.SubscribeTask(forwarder), this.delay);
    }

    private class SubscribeTask implements Runnable {
        private final SubscribeOnSource.ForwardingObserver<? super T> observer;

        private SubscribeTask(SubscribeOnSource.ForwardingObserver<? super T> observer) {
            this.observer = observer;
        }

        @Override
        public void run() {
            SubscribeOnSource.this.source.subscribe(this.observer);
        }
    }

    private static class ForwardingObserver<T> implements SingleObserver<T> {
        final SingleObserver<? super T> downstream;

        private ForwardingObserver(SingleObserver<? super T> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onResult(T result) {
            this.downstream.onResult(result);
        }

        @Override
        public void onError(Throwable error) {
            this.downstream.onError(error);
        }
    }

}
