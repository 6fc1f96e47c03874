package unnamed;

/**
 * Receives each heading with its accuracy; getValue reports a heading.
 */
public interface HeadingListener {
	void update(double heading, int accuracy);

	double getValue();
}
