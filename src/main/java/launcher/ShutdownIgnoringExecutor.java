/*
 * Forwards every scheduling, submission and invoke call unchanged to the wrapped service, while
 * the lifecycle methods never reach it. Callers therefore see a service that is never shut down or
 * terminated, and the pools built in ExecutorFactory keep running whatever a caller does.
 */
package launcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 装饰{@link ScheduledExecutorService}，屏蔽其中的{@link java.util.concurrent.ExecutorService#shutdown()}和{@link java.util.concurrent.ExecutorService#shutdownNow()}调用。
 */
class ShutdownIgnoringExecutor implements ScheduledExecutorService {
    /**
     * The wrapped service does all real work and is never shut down from this class.
     */
    private final ScheduledExecutorService delegate;

    ShutdownIgnoringExecutor(ScheduledExecutorService delegate) {
        this.delegate = delegate;
    }

    @Override
    public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
        return delegate.schedule(command, delay, unit);
    }

    @Override
    public <V> ScheduledFuture<V> schedule(Callable<V> callable, long delay, TimeUnit unit) {
        return delegate.schedule(callable, delay, unit);
    }

    @Override
    public ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay,
                                                  long period, TimeUnit unit) {
        return delegate.scheduleAtFixedRate(command, initialDelay, period, unit);
    }

    @Override
    public ScheduledFuture<?> scheduleWithFixedDelay(
            Runnable command, long initialDelay, long delay, TimeUnit unit) {
        return delegate.scheduleWithFixedDelay(command, initialDelay, delay, unit);
    }

    @Override
    public List<Runnable> shutdownNow() {
        // Cancels nothing and returns a new empty list, so callers never get queued tasks back;
        // already submitted tasks still run.
        return new ArrayList<Runnable>();
    }

    @Override
    public void shutdown() {
    }

    @Override
    public boolean isShutdown() {
        // Always false, whatever the delegate's own state.
        return false;
    }

    @Override
    public boolean isTerminated() {
        // Always false, independent of the delegate.
        return false;
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) {
        // Returns false at once, without waiting and ignoring timeout and unit.
        return false;
    }

    @Override
    public void execute(Runnable command) {
        // Tasks go straight to the delegate, so its exceptions, such as a rejection, pass through
        // unchanged.
        delegate.execute(command);
    }

    @Override
    public <T> Future<T> submit(Callable<T> task) {
        return delegate.submit(task);
    }

    @Override
    public <T> Future<T> submit(Runnable task, T result) {
        return delegate.submit(task, result);
    }

    @Override
    public Future<?> submit(Runnable task) {
        return delegate.submit(task);
    }

    @Override
    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks)
            throws InterruptedException {
        // Blocks the caller until the delegate has finished every task.
        return delegate.invokeAll(tasks);
    }

    @Override
    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks, long timeout,
                                         TimeUnit unit) throws InterruptedException {
        return delegate.invokeAll(tasks, timeout, unit);
    }

    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> tasks)
            throws InterruptedException, ExecutionException {
        return delegate.invokeAny(tasks);
    }

    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> tasks,
                           long timeout, TimeUnit unit) throws InterruptedException,
            ExecutionException, TimeoutException {
        return delegate.invokeAny(tasks, timeout, unit);
    }
}
