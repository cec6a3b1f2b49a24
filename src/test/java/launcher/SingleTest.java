/*
 * Builds a Single that computes 20 on the serial scheduler, maps it to 21, and delivers it through
 * the main scheduler. It then checks the value, that the observer ran on the main looper's thread,
 * and that the callable did not. The result is posted to Robolectric's main looper from a worker
 * thread, so the test has to drain that looper itself until the value shows up.
 */
package launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SingleTest {

    @Test
    public void valueComputedOnSerialSchedulerArrivesOnMainLooper() throws Exception {
        ExecutorSet executors = ExecutorHolder.getInstance();
        AtomicReference<Thread> worker = new AtomicReference<>();
        AtomicReference<Thread> receiver = new AtomicReference<>();
        AtomicReference<Integer> value = new AtomicReference<>();
        Single.fromCallable(() -> {
            worker.set(Thread.currentThread());
            return 20;
        }).map(v -> v + 1)
                .subscribeOn(executors.getSerialScheduler())
                .observeOn(executors.getMainScheduler())
                .subscribe(new SingleObserver<Integer>() {
                    @Override
                    public void onResult(Integer v) {
                        receiver.set(Thread.currentThread());
                        value.set(v);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error signal fails the test, rather than leaving value null and
                        // failing later on a less telling assert.
                        throw new AssertionError(e);
                    }
                });
        // The loop runs up to 100 rounds of 20 ms, about two seconds. Each round idles the main
        // looper so that a result posted from the worker gets delivered. If nothing arrives, value
        // stays null and the first assert fails.
        for (int i = 0; i < 100 && value.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Integer.valueOf(21), value.get());
        assertSame(Looper.getMainLooper().getThread(), receiver.get());
        assertNotSame(Looper.getMainLooper().getThread(), worker.get());
    }
}
