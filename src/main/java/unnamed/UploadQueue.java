package unnamed;

import com.dorvofen.location.SlLocationStatus;

import java.util.ArrayList;

/**
 * Holds at most 100 wifi batches. When it is full, the oldest batch is dropped to make room.
 */
public final class UploadQueue {
	private long lastEnqueueTime;
	private ArrayList batches;
	int minInterval;
	private PositioningSettings settings;

	public UploadQueue() {
		// minInterval is the minimum gap in ms between accepted batches. With 2000, at most one batch
		// is accepted every 2 s.
		minInterval = 2000;
		lastEnqueueTime = MathUtils.utcTimeMillis();
		settings = PositioningSettings.getInstance();
		batches = new ArrayList();
	}

	/**
	 * Waits for offer while the queue is empty. An interrupt does not end the wait; the thread's
	 * flag is set again before returning.
	 */
	public synchronized WifiBatch peek() {
		boolean interrupted = false;
		while (batches.isEmpty()) {
			try {
				wait();
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if (interrupted) Thread.currentThread().interrupt();
		return (WifiBatch) batches.get(0);
	}

	public synchronized void remove() {
		batches.remove(0);
	}

	public synchronized void offer(WifiBatch p, SlLocationStatus status) {
		long t = MathUtils.utcTimeMillis();
		long diff = t - lastEnqueueTime;
		// Only CONFIRMED positions are queued. Any other status drops the batch and leaves
		// lastEnqueueTime unchanged.
		if (!status.equals(SlLocationStatus.CONFIRMED))
			return;
		// Example: last accepted at 10 000 ms and offered at 11 500 ms gives diff 1500 < 2000, so
		// the batch is dropped.
		if (diff >= minInterval) {
			if (size() >= 100)
				remove();
			batches.add(p);
			lastEnqueueTime = t;
			// Wakes a peek that is waiting on an empty queue.
			notify();
		}
	}

	public synchronized int size() {
		return batches.size();
	}

	public synchronized void clear() {
		batches.clear();
	}
}
