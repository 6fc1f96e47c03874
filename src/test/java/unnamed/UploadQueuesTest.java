/*
 * Checks that a consumer blocked in UploadQueue.peek or NavStateQueue.awaitFirst, when
 * interrupted, does not give up: it still returns the next item put in afterwards and leaves its
 * thread's interrupt flag set. The helper starts the consumer on its own thread and waits until
 * that thread blocks. It then interrupts it, pauses, feeds the queue and joins. It returns
 * whatever the consumer produced, or the exception it threw.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.dorvofen.location.IndoorPosition;
import com.dorvofen.location.SlLocationStatus;

import org.junit.Test;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/** The queues the upload threads wait on. */
public class UploadQueuesTest {

    /** Runs a consumer, interrupts it while it waits, then feeds it; returns what it took. */
    private static Object interruptedThenFed(Callable<Object> consumer, Runnable feed) throws Exception {
        AtomicReference<Object> taken = new AtomicReference<>();
        AtomicReference<Boolean> flag = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                taken.set(consumer.call());
                flag.set(Thread.currentThread().isInterrupted());
            } catch (Exception e) {
                taken.set(e);
            }
        });
        thread.start();
        // Polling until WAITING makes the interrupt land while the consumer is blocked inside the
        // call, not before it has started waiting.
        while (thread.getState() != Thread.State.WAITING) {
            Thread.sleep(5);
        }
        thread.interrupt();
        // The pause gives the interrupted consumer time to return early if it would, while nothing
        // is queued yet; an early return or exception would make the assertSame or cast fail.
        Thread.sleep(100);
        feed.run();
        thread.join(5000);
        // The flag is set only after a normal return, so a consumer that threw leaves it null and
        // fails here, as does one that cleared the interrupt.
        assertEquals(Boolean.TRUE, flag.get());
        return taken.get();
    }

    @Test
    public void consumersInterruptedWhileWaitingTakeTheNextItemAndKeepTheInterrupt() throws Exception {
        UploadQueue wifi = new UploadQueue();
        wifi.minInterval = 0;
        WifiBatch batch = new WifiBatch(new ArrayList(), new IndoorPosition(52.5, 13.4, 0), null);
        assertSame(batch, interruptedThenFed(wifi::peek, () -> wifi.offer(batch, SlLocationStatus.CONFIRMED)));

        NavStateQueue states = new NavStateQueue();
        states.minInterval = 0;
        PositionSample sample = (PositionSample) interruptedThenFed(states::awaitFirst, () -> states.add(
                System.currentTimeMillis(), new IndoorPosition(52.5, 13.4, 1), 2.0, 0.5,
                SlLocationStatus.CONFIRMED, LocationSource.WIFI));
        assertEquals(1, sample.floorNr);
    }
}
