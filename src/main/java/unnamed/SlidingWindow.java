package unnamed;

public final class SlidingWindow
{
	int capacity;
	int head;
	int tail;

	double[] values;
	double[] times;

	double sum;
	double expiredSum;

	PositioningSettings settings;

	public SlidingWindow()
	{
		settings = PositioningSettings.getInstance();

		// Capacity is maxBufferTime times 100, truncated, e.g. 2.5 gives 250 slots.
		capacity = (int)(settings.maxBufferTime * 100.0d);

		values = new double[capacity];
		times = new double[capacity];

		expiredSum = 0;
		sum = 0;
		tail = -1;
		head = 0;
	}

     /**
     * Resets the buffer.
     */

	public final void reset()
	{
		// Only slots up to tail are cleared; tail -1 marks the window empty.
		for(int i = 0; i < tail + 1; i++)
		{
			values[i] = 0;
			times[i] = 0;
		}

		tail = -1;
		head = 0;
		sum = 0.0d;
	}
}
