package unnamed;

/**
 * Receives a double together with an int; getValue reports a double.
 */
public interface HeadingListener {
	void update(double p0, int p1);

	double getValue();
}
