package unnamed;

public final class SlidingWindow
{
	int size;
	int count;
	int lastIndex;

	double[] xValues;
	double[] yValues;

	double accumulatedLength;
	double lastHeading;

	PositioningSettings config;

	public SlidingWindow()
	{
		config = PositioningSettings.getInstance();

		// Capacity is maxBufferTime times 100, truncated, e.g. 2.5 gives 250 slots.
		size = (int)(config.maxBufferTime * 100.0d);

		xValues = new double[size];
		yValues = new double[size];

		lastHeading = 0;
		accumulatedLength = 0;
		lastIndex = -1;
		count = 0;
	}

     /**
     * Resets the buffer.
     */

	public final void reset()
	{
		// Only slots up to lastIndex are cleared; lastIndex -1 marks the window empty.
		for(int i = 0; i < lastIndex + 1; i++)
		{
			xValues[i] = 0;
			yValues[i] = 0;
		}

		lastIndex = -1;
		count = 0;
		accumulatedLength = 0.0d;
	}
}
