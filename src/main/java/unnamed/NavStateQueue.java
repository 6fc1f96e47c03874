package unnamed;

import java.util.ArrayList;

import com.dorvofen.location.IndoorPosition;
import com.dorvofen.location.SlLocationStatus;

/**
 * Synchronized queue of accepted PositionSamples. add produces samples, and consumers read them
 * with awaitFirst or takeBatch.
 */
public final class NavStateQueue {
	
	/**
	 * Minimum milliseconds between accepted samples, before intervalMultiplier is applied.
	 */
	int minInterval = 2000;
	
	private long lastTime = MathUtils.utcTimeMillis();
	private int intervalMultiplier = 1;
	private int stepCount = 0;
	
	ArrayList states;
	private PositioningSettings settings = PositioningSettings.getInstance();
	
	public NavStateQueue() {
		this.states = new ArrayList();	
	}
	
	/**
	 * Returns the oldest sample without removing it, waiting for add while the queue is empty. An
	 * interrupt does not end the wait; the thread's flag is set again before returning.
	 */
	public synchronized PositionSample awaitFirst() {
		
		boolean interrupted = false;
		while (this.states.isEmpty()) {
			
			try {
				wait();
			}
			catch (InterruptedException ie) {
				interrupted = true;
			}
			
		}
		if (interrupted) Thread.currentThread().interrupt();
		
		return (PositionSample) this.states.get(0);
	}
	
	public synchronized ArrayList takeBatch() {
		
		// Copies the first 25 samples without removing them, or returns null if fewer than 25 are
		// queued. removeBatch removes the same 25.
		if (this.states.size() < 25) return null;
		
		ArrayList batch = new ArrayList();
		batch.ensureCapacity(25);
		
		for (int i=0; i<25; i++)
			batch.add(this.states.get(i));
		
		return batch;
	}
	
	public synchronized void removeFirst() {
		this.states.remove(0);
	}
	
	private synchronized void mergeStates() {
		
		// From 4000 entries this removes the odd indices 3999, 3997 down to 1, which leaves 2000
		// entries.
		int pointer = this.states.size()-1;
		
		// drop every second state from the newest backwards, carrying the
		// steps of each dropped state over to the next newer one
		stepCount += ((PositionSample) this.states.get(pointer)).steps;
		for (int i=pointer; i>=0; i-=2) {
			
			if (i < pointer) {
				((PositionSample) this.states.get(i+1)).steps += ((PositionSample) this.states.get(i)).steps;
			}
			
			this.states.remove(i);
			
		}
		
	}
	
	public synchronized void removeBatch() {
		
		if (this.states.size() < 25) return;
		
		for (int i=0; i<25; i++)
			this.states.remove(0);
		
	}
	
	public synchronized void add(long dataTime,
					IndoorPosition position,
					double uncertaintyRadius,
					double heading,
					SlLocationStatus status,
					LocationSource source) {
		
		// The multiplier drops back to 1 once the queue has drained to 25 or fewer entries.
		if (size() <= 25) {
			this.intervalMultiplier = 1;
		}
		
		// Steps are counted before the filters below, so steps from rejected samples carry over to
		// the next accepted one.
		if (source.equals(LocationSource.STEP))
			this.stepCount++;
		
		long elapsed = dataTime - lastTime;
		
		// throw away low-confidence measurements
		if (!status.equals(SlLocationStatus.CONFIRMED))
			return;
		
		// throw away measurements that occur too often
		if (elapsed < (this.minInterval * this.intervalMultiplier))
			return;
		
		// When the queue is full, half the states are dropped and the interval doubles, for
		// example from 2000 ms to 4000 ms and then to 8000 ms.
		if (this.size() >= 4000) {
			mergeStates();
			this.intervalMultiplier <<= 1;
		}
		
			PositionSample ps = new PositionSample(dataTime, position, uncertaintyRadius, heading, stepCount);
			states.add(ps);
			
			lastTime = dataTime;
			
			stepCount = 0;
			
			// Wakes a thread waiting in awaitFirst.
			notify();
	}
	
	public synchronized int size() {
		return states.size();
	}
}
