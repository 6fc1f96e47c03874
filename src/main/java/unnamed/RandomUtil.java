/*
 * Wraps one shared java.util.Random for bounded integers, uniform doubles and scaled zero-mean
 * Gaussian samples.
 */
package unnamed;

import java.util.Random;

public final class RandomUtil {
	private static Random random = new Random();

	public static int nextInt(int upper) { return random.nextInt(upper); }

	public static double nextDouble() { return random.nextDouble(); }

	/**
	 * Zero-mean Gaussian sample via the Box-Muller transform.
	 */
	public static double nextGaussian(double stdDev) {
		double x1, x2, w, Z;
		x1 = RandomUtil.nextDouble();
		x2 = RandomUtil.nextDouble();
		w = -2 * Math.log(x1);
		// Only the cosine branch is used, so each call draws two uniforms for one normal value;
		// for example, w=1 and x2=0 give Z=1, so the result equals stdDev.
		Z = Math.sqrt(w) * Math.cos(2 * Math.PI * x2);
		return stdDev * Z;
	}
}
