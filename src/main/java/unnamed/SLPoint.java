/*
 * Adds an optional floor number to a 2D point: the constructors copy coordinates from another
 * point or take them directly, and toPoint2D drops the floor.
 */
package unnamed;

public class SLPoint extends SLPoint2D {

	/**
	 * The floor number is nullable.
	 */
	public final Integer floorNr;

	public SLPoint(SLPoint l) {
		super(l.getX(), l.getY());
		this.floorNr = l.floorNr;
	}

	/**
	 * The int floorNr is boxed, so this constructor never leaves the floor null.
	 */
	public SLPoint(SLPoint2D p, int floorNr) {
		super(p.getX(), p.getY());
		this.floorNr = floorNr;
	}

	public SLPoint(double x, double y, Integer floorNr) {
		super(x, y);
		this.floorNr = floorNr;
	}

	@Override
	public final double getX() { return this.x; }

	@Override
	public final double getY() { return this.y; }

	public final SLPoint2D toPoint2D() {
		return new SLPoint2D(this.x, this.y);
	}

	@Override
	public String toString() {
		return "SLPoint: " + "x=" + this.x + ", y=" + this.y + ", floorNr="
			+ this.floorNr;
	}
}
