package unnamed;

public class SLPoint2D {

	protected double x;

	protected double y;

	public SLPoint2D(double x, double y) {
		super();

		this.x = x;

		this.y = y;
	}

	public double getX() {
		return this.x;
	}

	public double getY() {
		return this.y;
	}

	/**
	 * Changes this point in place and returns it for chaining; no new point is made.
	 */
	public final SLPoint2D scale(double s) {
		this.x *= s;
		this.y *= s;
		return this;
	}

	/**
	 * Calculate a rotation by radians theta (positive direction = anti-clockwise)
	 * @param theta The angle to rotate the point by
	 * @return This point after it has been rotated
	 */
	public final SLPoint2D rotate(double theta) {
		// rx holds the new x because y must still use the old x. (1,0) turned by pi/2 becomes
		// (0,1).
		double rx = Math.cos(theta) * this.x - Math.sin(theta) * this.y;
		this.y = Math.sin(theta) * this.x + Math.cos(theta) * this.y;
		this.x = rx;
		return this;
	}


	@Override
	public String toString() { return "SLPoint2D [x=" + this.x + ", y="
		+ this.y + "]"; }
	}
