/*
 * Tests the injection helpers and the event bus. DoubleCheck must keep its delegate's first value.
 * SetFactory must merge its providers' values with contributions added later, and make a
 * concurrent reader wait for the full set. EventBus must hold posts until flushPending, then route
 * each by type to subscribers on the executor each one chose.
 */
package app.di;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Provider;

import org.junit.Test;

import events.Event;

public class DiTest {

    @Test
    public void doubleCheckAsksItsDelegateOnce() {
        AtomicInteger calls = new AtomicInteger();
        // The delegate returns a new array on each call, so assertSame passes only if the second
        // get reuses the first result.
        DoubleCheck check = new DoubleCheck(() -> new Object[] {calls.incrementAndGet()});
        Object first = check.get();
        assertSame(first, check.get());
        assertEquals(1, calls.get());
    }

    @Test
    public void setFactoryGivesWhatItsProvidersGiveAndLaterContributions() {
        Provider a = () -> "a";
        Provider b = () -> "b";
        SetFactory factory = SetFactory.of(new HashSet<>(Arrays.asList(a, b)));
        factory.addContribution(() -> "c");
        assertEquals(new HashSet<>(Arrays.asList("a", "b", "c")), factory.get());
        factory.addContribution(() -> "d");
        assertEquals(new HashSet<>(Arrays.asList("a", "b", "c", "d")), factory.get());
    }

    @Test
    public void aThreadAskingWhileTheSetIsBeingFilledWaitsForAllOfIt() throws Exception {
        AtomicReference<Set<?>> seen = new AtomicReference<>();
        // A one-slot array lets the thread's lambda reach a factory that is assigned only after
        // the lambda exists.
        SetFactory[] factory = new SetFactory[1];
        Thread other = new Thread(() -> seen.set(new HashSet<>(factory[0].get())));
        // The provider starts the other thread from inside the factory's first get and waits at
        // most 200 ms, so the second get arrives mid-fill. The timeout stops a deadlock if that
        // get blocks until this provider returns.
        Provider slow = () -> {
            other.start();
            try {
                other.join(200);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return "a";
        };
        factory[0] = SetFactory.of(Collections.singleton(slow));
        assertEquals(Collections.singleton("a"), factory[0].get());
        other.join();
        assertEquals(Collections.singleton("a"), seen.get());
    }

    @Test
    public void eventBusHoldsEventsUntilFlushAndDeliversByTypeOnTheSubscribersExecutor() {
        List<Runnable> queued = new ArrayList<>();
        Executor executor = queued::add;
        EventBus bus = new EventBus(Runnable::run);
        List<Object> strings = new ArrayList<>();
        List<Object> numbers = new ArrayList<>();
        bus.subscribeOn(String.class, executor, event -> strings.add(event.getPayload()));
        bus.subscribe(Integer.class, event -> numbers.add(event.getPayload()));

        bus.post(new Event(String.class, "held"));
        assertTrue(queued.isEmpty());

        bus.flushPending();
        // The Integer subscriber must reach numbers without anything in queued being run, while
        // the Long event matches no subscriber at all.
        bus.post(new Event(Integer.class, 7));
        bus.post(new Event(Long.class, 8L));
        assertTrue(strings.isEmpty());
        assertEquals(1, queued.size());
        queued.get(0).run();
        assertEquals(Arrays.asList("held"), strings);
        assertEquals(Arrays.asList(7), numbers);
    }
}
