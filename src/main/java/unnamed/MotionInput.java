/*
 * Immutable record of one step's length and heading; toString prints both on one line ending in a
 * newline.
 */
package unnamed;

public final class MotionInput
{
	public MotionInput(double len, double headingRad)
	{
		this.length = len;
		this.heading = headingRad;
	}

	public final double length;
	public final double heading;

	@Override
	public final String toString()
	{
		return "Step; length = " + this.length + ", heading = " + this.heading + "\n";
	}
}
