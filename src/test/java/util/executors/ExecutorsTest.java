/*
 * Tests two executors. A serial executor wrapped around a four-thread pool must run its tasks one
 * at a time and in the order they were given. The main-thread executor must run its task on the
 * main looper once that looper is idled.
 */
package util.executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExecutorsTest {

    @Test
    public void serialExecutorRunsOneAtATimeInOrder() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(4);
        Executor serial = SerialExecutors.newSerialExecutor(pool);
        List<Integer> order = Collections.synchronizedList(new ArrayList<>());
        AtomicInteger running = new AtomicInteger();
        AtomicInteger overlap = new AtomicInteger();
        // 40 tasks on 4 pool threads; `overlap` counts each task that found another one still
        // running.
        CountDownLatch done = new CountDownLatch(40);
        for (int i = 0; i < 40; i++) {
            int n = i;
            serial.execute(() -> {
                if (running.incrementAndGet() > 1) overlap.incrementAndGet();
                order.add(n);
                // Yielding widens the window in which a second task could start if the executor
                // let tasks overlap.
                Thread.yield();
                running.decrementAndGet();
                done.countDown();
            });
        }
        // Waits up to 10 seconds for all 40 tasks; a timeout fails the test here.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        pool.shutdown();
        assertEquals(0, overlap.get());
        // The recorded order must match the order of submission exactly.
        for (int i = 0; i < 40; i++) assertEquals(i, (int) order.get(i));
    }

    @Test
    public void mainThreadExecutorRunsOnTheMainLooper() {
        List<Looper> ran = new ArrayList<>();
        // The task records the looper of the thread it runs on; idle() then runs what was posted
        // to the main looper.
        MainThreadExecutor.INSTANCE.execute(() -> ran.add(Looper.myLooper()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ran.size());
        assertSame(Looper.getMainLooper(), ran.get(0));
    }
}
