/*
 * All the work happens once in the constructor, in a fixed order. First come the ellipsoid
 * constants; then readCoefficients fills gCoeff and hCoeff; only then does the loop rescale those
 * raw values by factors it builds in pnmFlat. The remaining package-private fields start at zero
 * for the declination code to fill.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * State of the World Magnetic Model computation (NOAA's public-domain geomag) that
 * HeadingTracker.updateDeclination runs. The constructor reads the spherical harmonic
 * coefficients from WMM.COF beside this class and converts them from Schmidt normalised to
 * unnormalised form; the fields below keep the terms that updateDeclination caches between calls.
 */
public final class GeomagneticModel {

	int maxDegree = 12;
	int order, degree, stepIdx, loopCount;

	double[] sinMultiples = new double[13];
	double[] cosMultiples = new double[13];
	double[] mArr = new double[13];
	double[] sArr = new double[13];
	double[] tArr = new double[13];
	double[] pnmFlat = new double[169];
	double[][] pnmGrid = new double[13][13];
	double[][] recur = new double[13][13];
	double[][] gCoeff = new double[13][13];
	double[][] hCoeff = new double[13][13];
	double[][] dCoeff = new double[13][13];

	double epoch;
	double ellipseASq, ellipseBSq, eccSq, constA, constB, refRadius;
	double latitude, longitude, altitude, decimalYear, timeDelta;
	double pi, degToRad, lonRad, latRad, sinLon, sinLat, cosLon, cosLat, sinLatSq, cosLatSq;
	double sqrtA, altScaled, nTerm, sinQ, cosQ, qTerm, rootQ, sTerm, tTerm, uTerm;
	double ratio, ratioPow, sumPolar, sumX, sumY, sumZ, scaledPnm, scaledPolar, termCos, termSin;
	double bx, by, bz, horizontal, declinationDeg;
	double prevTime, prevAltitude, prevLatitude, prevLongitude;

	public GeomagneticModel() {
		// WGS-84 ellipsoid and the geomagnetic reference radius, in km
		double a = 6378.137;
		double b = 6356.7523142;
		refRadius = 6371.2;
		ellipseASq = a * a;
		ellipseBSq = b * b;
		// eccSq is a*a - b*b, about 2.72e5 km squared; constA is a to the fourth power, and constB
		// is that minus b to the fourth.
		eccSq = ellipseASq - ellipseBSq;
		constA = ellipseASq * ellipseASq;
		constB = constA - ellipseBSq * ellipseBSq;

		tArr[0] = 1.0;
		cosMultiples[0] = 1.0;
		pnmFlat[0] = 1.0;

		readCoefficients();

		// convert Schmidt normalised Gauss coefficients to unnormalised
		pnmFlat[0] = 1.0;
		for (int n = 1; n <= maxDegree; n++) {
			// The factor for (n, m) sits at pnmFlat[n + m*13]; column m = 0 follows
			// pnmFlat[n-1]*(2n-1)/n, giving 1, 1.5 and 2.5 for n = 1, 2 and 3.
			pnmFlat[n] = pnmFlat[n - 1] * (2 * n - 1) / n;
			int j = 2;
			for (int m = 0; m <= n; m++) {
				recur[m][n] = (double) ((n - 1) * (n - 1) - m * m) / ((2 * n - 1) * (2 * n - 3));
				if (m > 0) {
					// j is 2 only at m = 1 and 1 after that. For n = 2, m = 1 gives sqrt(4/3) and
					// pnmFlat[15] ≈ 1.732; m = 2 gives sqrt(1/4) and pnmFlat[28] ≈ 0.866.
					double flnmj = (double) ((n - m + 1) * j) / (n + m);
					pnmFlat[n + m * 13] = pnmFlat[n + (m - 1) * 13] * Math.sqrt(flnmj);
					j = 1;
					// The [n][m-1] slots, which hold h and its rate, get the same factor as the g
					// entry at [m][n].
					gCoeff[n][m - 1] = pnmFlat[n + m * 13] * gCoeff[n][m - 1];
					hCoeff[n][m - 1] = pnmFlat[n + m * 13] * hCoeff[n][m - 1];
				}
				gCoeff[m][n] = pnmFlat[n + m * 13] * gCoeff[m][n];
				hCoeff[m][n] = pnmFlat[n + m * 13] * hCoeff[m][n];
			}
			sArr[n] = n + 1;
			mArr[n] = n;
		}
		// The formula gives (0 - 1)/(1 * -1) = 1 here, so this entry is reset to 0.
		recur[1][1] = 0.0;

		// -1000.0 lies outside any latitude or longitude, so the first position cannot match these
		// stored values.
		prevTime = prevAltitude = prevLatitude = prevLongitude = -1000.0;
	}

	/**
	 * Reads the epoch from the header line and each "n m g h dg dh" record into gCoeff (g in
	 * [m][n], h in [n][m-1]) and hCoeff (their secular variation), up to the line of nines.
	 */
	private void readCoefficients() {
		InputStream in = GeomagneticModel.class.getResourceAsStream("WMM.COF");
		if (in == null) {
			throw new IllegalStateException("WMM.COF is missing");
		}
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.US_ASCII))) {
			epoch = Double.parseDouble(reader.readLine().trim().split("\\s+")[0]);
			String line;
			// Stops at end of file, at a line starting "9999", or at the first record with n above
			// 12.
			while ((line = reader.readLine()) != null && !line.startsWith("9999")) {
				String[] f = line.trim().split("\\s+");
				int n = Integer.parseInt(f[0]);
				int m = Integer.parseInt(f[1]);
				if (n > maxDegree) {
					break;
				}
				gCoeff[m][n] = Double.parseDouble(f[2]);
				// For example, "1 1 g h dg dh" fills gCoeff[1][1]=g, hCoeff[1][1]=dg,
				// gCoeff[1][0]=h and hCoeff[1][0]=dh; for m = 0 the h fields are skipped.
				hCoeff[m][n] = Double.parseDouble(f[4]);
				if (m != 0) {
					gCoeff[n][m - 1] = Double.parseDouble(f[3]);
					hCoeff[n][m - 1] = Double.parseDouble(f[5]);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("WMM.COF cannot be read", e);
		}
	}
}
