/*
 * Estimates compass heading by fusing three sensor streams: accelerometer samples build a low-pass
 * reference vector and flag motion disturbances, magnetometer samples are projected against that
 * vector to give a target heading, and gyroscope samples propagate the heading between magnetic
 * fixes. The three handlers share the heading, its uncertainty and the gyro accumulators, so a
 * magnetometer fix sees the rotation gathered by gyro calls since the previous fix. Magnetic
 * corrections are blended in by a scalar gain, and with a gyro they are gated by a sliding-window
 * sum of normalized residuals. updateDeclination sets the offset added to every target heading,
 * and notifyIfChanged pushes rate-limited results to the listener.
 */
package unnamed;

import com.dorvofen.location.SLCoordinate2D;

public final class HeadingTracker implements SensorListener {
	private PositioningSettings settings = PositioningSettings.getInstance();
	/**
	 * heading is in radians; -100 is a start marker, since needsInit overwrites it on the first
	 * usable magnetometer fix, and uncertainty acts as a variance that 1000 marks as fully
	 * unknown.
	 */
	private double heading, uncertainty;
	/**
	 * Sum of projected gyro rates and their count since the last gyro-aided magnetometer fix; both
	 * are cleared at every such fix.
	 */
	private double sumDelta;
	private int sampleCount;
	private double smoothedHeading;
	/**
	 * gravityX == -100 marks the reference vector as unseeded, so the next accelerometer sample is
	 * copied in unfiltered.
	 */
	private double gravityX, gravityY, gravityZ; 
	private double gyroInterval, lastGyroTime;
	private boolean hasGyro = false;
	private double horizontalX, horizontalY, horizontalZ;
	private boolean hasGravity, needsInit;
	/**
	 * lastEventTime is set only by onMagnetometer, so reports triggered from the gyro path are
	 * timed against the last magnetometer event.
	 */
	private long lastEventTime = 0, lastReportTime = 0;
	private double lastReportedHeading = 0;
	private boolean disturbed = false;
	private int disturbanceCount = 0;
	/**
	 * Negative values count warm-up samples still to skip; once calibration ends it holds the
	 * measured accelerometer rate in Hz.
	 */
	private int calibrationSamples;
	private double sampleStartTime;
	private boolean calibrating;
	/**
	 * Despite its name, stableTime holds the windowed sum of normalized residuals, which is
	 * compared against thresholdFactor*maxBufferTime.
	 */
	private double stableTime;
	private double targetHeading;
	private double declination;
	private SlidingWindow slidingWindow;
	private GeomagneticModel declinationModel;
	public HeadingListener listener = null;

	public HeadingTracker() {
		heading=-100;
		uncertainty=1000;
		smoothedHeading=-100;
		sumDelta=0;
		sampleCount=0;
		gravityX=-100;
		gravityY=-100;
		gravityZ=-100;
		lastGyroTime=-1;
		gyroInterval=0.01;
		calibrationSamples=-10;
		sampleStartTime = 0;
		calibrating = true;
		stableTime=0;
		declination = 0;
		hasGravity = false;
		needsInit = true;
		slidingWindow = new SlidingWindow();
		declinationModel = new GeomagneticModel();
	}

	private void updateFilter() {
		heading = unwrapHeading(heading);
		if (!hasGyro || !settings.useGyro)
			uncertainty += 10;
		// Scalar Kalman-style step with measurement variance 250, e.g. uncertainty 1000 gives gain
		// 0.8, moves heading 80% toward the target and leaves uncertainty at 200.
		double blendFactor = uncertainty/(uncertainty + 250);
		heading += blendFactor * (targetHeading-heading);
		uncertainty -= uncertainty/(uncertainty + 250)*uncertainty;
	}

	/**
	 * Turns a magnetometer sample into targetHeading and corrects the fused heading, either always
	 * (no gyro) or only when the residual window shows agreement.
	 */
	public final void onMagnetometer(MagnetometerMeasurement evt) {
		lastEventTime = evt.timeNanos;
		// With both logging and gyro enabled, only the timestamp is recorded and no estimate or
		// report happens.
		if (settings.logApp && settings.useGyro)
			return;

		// During motion disturbance all correction state is dropped, so corrections restart at
		// full uncertainty once the disturbance clears.
		if (disturbed) {
			slidingWindow.reset();
			uncertainty = 1000;
			sumDelta=0;
			sampleCount = 0;
			stableTime = 0;
		}
		else {
						// Removes the component along the smoothed reference vector from
						// onAccelerometer, then turns Y and Z by that vector's normalized components.
						if (hasGravity) {
							double orthoX = gravityX;
							double orthoY = gravityY;
							double orthoZ = gravityZ;
							double dot = evt.x*orthoX+evt.y*orthoY+evt.z*orthoZ;
							double orthoNorm = orthoX*orthoX+orthoY*orthoY+orthoZ*orthoZ;
							horizontalX = evt.x - dot/orthoNorm*orthoX;
							horizontalY = evt.y - dot/orthoNorm*orthoY;
							horizontalZ = evt.z - dot/orthoNorm*orthoZ;
							double oldY = horizontalY;
							double oldZ = horizontalZ;
							double orthoLength = Math.sqrt(orthoNorm);
							horizontalY = (orthoZ*oldY-orthoY*oldZ)/orthoLength;
							horizontalZ = (orthoY*oldY+orthoZ*oldZ)/orthoLength;
						} else {
							horizontalX = evt.x;
							horizontalY = evt.y;
						}
						// The declination from updateDeclination shifts the magnetic bearing to a
						// true one; it stays 0 until that method runs.
						targetHeading = -Math.atan2(horizontalX,horizontalY) + declination;

						// The first fix is adopted directly instead of blended, since heading
						// still holds its -100 marker.
						if (needsInit) {
							heading = targetHeading;
							uncertainty = 1000;
							smoothedHeading = heading;
							needsInit = false;
						} else if (!hasGyro || !settings.useGyro)
							updateFilter();
						else {
							double timeStep = evt.timeNanos;
							smoothedHeading = unwrapHeading(smoothedHeading);
							// Squared gap between the magnetic target and the gyro-propagated
							// heading, scaled by its expected variance. gyroInterval is the time
							// between gyro samples in seconds (see onGyroscope), so
							// sumDelta*gyroInterval is the rotation since the last sample. With
							// sampleCount=0 the denominator is 0.02.
							double sigmaSq = Math.pow(targetHeading-smoothedHeading-sumDelta*gyroInterval,2)/(sampleCount*Math.pow((0.005 * 0.5), 2)*Math.pow(gyroInterval,2)+2*Math.pow(0.1, 2));
							// push the sample and drop those older than the buffer time
							SlidingWindow window = slidingWindow;
							window.tail++;
							window.values[window.tail] = sigmaSq;
							window.times[window.tail] = timeStep * 1e-9;
							// Entries older than maxBufferTime seconds relative to the newest are
							// popped from the head, their values gathered in expiredSum so the
							// running sum can be updated once.
							while (window.times[window.tail] - window.times[window.head] > window.settings.maxBufferTime) {
								window.expiredSum += window.values[window.head];
								window.head++;
							}
							// When the arrays fill, the live entries are shifted to index 0; if
							// nothing had expired, one head entry is dropped so a free slot
							// exists.
							if (window.tail == window.capacity - 1) {
								if (window.head == 0) {
									window.expiredSum += window.values[window.head];
									window.head = 1;
								}
								for (int idx = window.head; idx < window.capacity; idx++) {
									window.values[idx - window.head] = window.values[idx];
									window.times[idx - window.head] = window.times[idx];
								}
								window.tail -= window.head;
								window.head = 0;
							}
							window.sum = window.sum + sigmaSq - window.expiredSum;
							window.expiredSum = 0;
							stableTime = window.sum;
							// Gyro accumulators restart here, so the next residual measures only
							// rotation after this fix.
							sampleCount = 0;
							sumDelta = 0;
							smoothedHeading = targetHeading;
							double maxStableTime = settings.thresholdFactor*settings.maxBufferTime;
							// Corrections apply when recent residuals are small, or
							// unconditionally while uncertainty is still above 100 so the filter
							// can converge after a reset.
							if (stableTime < maxStableTime || uncertainty > 100)
								updateFilter();
						}
		}

		// Reports are skipped only when logging is on together with gyro use.
		if (!settings.logApp)
			notifyIfChanged();
		else if (settings.logApp && !settings.useGyro)
			notifyIfChanged();
	}

	/**
	 * Calibrates the sensor rate, detects disturbances as off-axis acceleration, and low-pass
	 * filters the reference vector used by the other two handlers.
	 */
	public final void onAccelerometer(AccelerometerMeasurement evt) {
		if (calibrating) {
			double sampleTime = evt.timeNanos;
			// The first ten samples only record their timestamp, so the rate is taken from the gap
			// between the last warm-up sample and the next one.
			if (calibrationSamples < 0) {
				calibrationSamples++;
				sampleStartTime = sampleTime;
			} else if (calibrationSamples == 0) {
				// A computed rate above 1000 Hz (a tiny or zero gap) restarts the warm-up with two
				// more samples instead of trusting it.
				if ((1.0/(1e-9*(sampleTime-sampleStartTime))) > 1000)
					calibrationSamples = -2;
				else {
					calibrationSamples = (int)(1.0/(1e-9*(sampleTime-sampleStartTime)));
					calibrating = false;
				}
			}
		}
		if (gravityX == -100) {
			gravityX = evt.x;
			gravityY = evt.y;
			gravityZ = evt.z;
			hasGravity = true;
		} else {
			double dot = evt.x*gravityX+evt.y*gravityY+evt.z*gravityZ;
			double normSquared = gravityX*gravityX+gravityY*gravityY+gravityZ*gravityZ;
			double orthoX = evt.x - dot/normSquared*gravityX;
			double orthoY = evt.y - dot/normSquared*gravityY;
			double orthoZ = evt.z - dot/normSquared*gravityZ;
			double orthoNorm = Math.sqrt(orthoX*orthoX+orthoY*orthoY+orthoZ*orthoZ);
			// A component orthogonal to the reference longer than 1.0 means the device is being
			// shaken; disturbed then holds for 25 samples during calibration, or for the rate in
			// Hz (about one second) after it.
			if (orthoNorm > 1.0) {
				if (calibrating)
					disturbanceCount = 25;
				else
					disturbanceCount = calibrationSamples;
				disturbed = true;
			} else if (disturbanceCount > 0)
				disturbanceCount--;
			else
				disturbed = false;
			// After calibration the smoothing adapts to rate, e.g. 50 Hz gives keepRate 1-1.5/50 =
			// 0.97.
			double keepRate = 0.98;
			if (!calibrating)
				keepRate = 1.0 - 1.5 / calibrationSamples;
			gravityX = keepRate*gravityX + (1-keepRate)*evt.x;
			gravityY = keepRate*gravityY + (1-keepRate)*evt.y;
			gravityZ = keepRate*gravityZ + (1-keepRate)*evt.z;
		}
	}

	/**
	 * Integrates the yaw rate into heading, nudges heading toward the listener's value at a fixed
	 * rate, and accumulates the rotation that the next magnetometer fix compares against.
	 */
	public final void onGyroscope(GyroMeasurement evt) {
		if (!settings.useGyro)
			return;
		hasGyro = true;
		if (disturbed) {
			slidingWindow.reset();
			uncertainty = 1000;
			smoothedHeading = -100;
			sumDelta=0;
			sampleCount = 0;
			stableTime = 0;
		}
		else {
			// Negated rate component along the unit reference vector, i.e. rotation about the
			// vertical in radians per second.
			double gyroProjection = -(evt.x*gravityX+evt.y*gravityY+evt.z*gravityZ);
			gyroProjection /= Math.sqrt(gravityX*gravityX+gravityY*gravityY+gravityZ*gravityZ);
			// The first sample after construction keeps the default 0.01 s interval.
			if (lastGyroTime != -1)
				gyroInterval = (evt.timeNanos-lastGyroTime)*1e-9;
			// A gap over two seconds makes integration unreliable, so correction state is reset
			// and this sample is not integrated.
			if (gyroInterval > 2)
				resetFilter();
			else {
				heading += gyroInterval*gyroProjection;
				uncertainty += 0.02;
				{
					double rate = 0.04363323129985824;
					double headingCalib = 0;
					// Reads the listener's current value, so a listener must be attached before
					// gyro samples are processed.
					double lastHeadingCalib = listener.getValue();
					// The value is wrapped to [-π, π), and shifted by a half turn first when it
					// points more than 90° away from heading.
					if (Math.cos(heading-lastHeadingCalib) > 0)
						headingCalib = (lastHeadingCalib + Math.PI) % (2*Math.PI) - Math.PI;
					else
						headingCalib = (lastHeadingCalib + Math.PI + Math.PI) % (2*Math.PI) - Math.PI;
					double jump = Math.PI/4;
					// Shifts heading by a full turn when the two angles straddle ±π, so the
					// difference below stays small.
					if (heading > jump && headingCalib < -jump)
						heading -= 2*Math.PI;
					if (heading < -jump && headingCalib > jump)
						heading += 2*Math.PI;
					// smallest signed difference between the two angles
					double diff = ((headingCalib-heading+Math.PI) % (2*Math.PI) + 2*Math.PI) % (2*Math.PI) - Math.PI;

					// Fixed-rate step toward the listener value, scaled by the interval, e.g. a
					// 0.02 s interval moves heading by 0.02*rate radians.
					double headingAdj = 0;
					if (diff < 0)
						headingAdj = -rate;
					else
						headingAdj = rate;
					heading += headingAdj*gyroInterval;
					uncertainty += 0.02;
				}
				sumDelta += gyroProjection;
				sampleCount++;
			}
			lastGyroTime = evt.timeNanos;
		}

		if (settings.useGyro)
			notifyIfChanged();
	}

	public final void onPressure(PressureMeasurement evt) {}

	public final void onReset() {
		resetFilter();
	}

	/**
	 * gravityX=-100 re-seeds the reference, and needsInit makes the next target the heading.
	 * heading itself is left unchanged.
	 */
	private void resetFilter() {
		uncertainty = 1000;
		smoothedHeading = -100;
		sumDelta = 0;
		sampleCount = 0;
		gravityX = -100;
		stableTime = 0;
		hasGravity = false;
		needsInit = true;
	}

	private void notifyIfChanged() {
		// Java % keeps the sign, so the reported value lies in (-2π, 2π) rather than [0, 2π).
		double reportedHeading = (settings.useSLHeading ? heading : targetHeading) % (2*Math.PI);
		double timeDiff = 1e-9*(lastEventTime-lastReportTime);
		double headingDiff = Math.abs(reportedHeading-lastReportedHeading);
		// Either enough time or a large enough heading change triggers a report; the stored
		// reference updates only when a report passes this test.
		if (timeDiff >= settings.minTimeDiffForHeadingReport
				|| headingDiff >= settings.minHeadingDiffForHeadingReport) {
			if (listener != null)
				listener.update(reportedHeading, 2);
			lastReportTime = lastEventTime;
			lastReportedHeading = reportedHeading;
		}
	}

	/**
	 * Moves hdg by a full turn when it and targetHeading sit on opposite sides of ±π/4, e.g. hdg
	 * 3.0 with target -3.0 becomes about -3.28, 0.28 from the target.
	 */
	private double unwrapHeading(double hdg) {
		if (hdg > Math.PI/4 && targetHeading < -Math.PI/4)
			hdg -= 2 * Math.PI;
		if (hdg < -Math.PI/4 && targetHeading > Math.PI/4)
			hdg += 2 * Math.PI;
		return hdg;
	}
	
	/**
	 * Evaluates the model's spherical-harmonic field at the coordinate at zero altitude and stores
	 * the resulting declination in radians; cached terms are refreshed only when altitude,
	 * latitude, longitude or time differ from the previous call.
	 */
	public final void updateDeclination(SLCoordinate2D coord) {
		GeomagneticModel model = declinationModel;
		double latitude = coord.getLatitude();
		double longitude = coord.getLongitude();
		model.latitude = latitude;
		model.longitude = longitude;
		model.altitude = 0;
		model.decimalYear = 2011;
		model.timeDelta = model.decimalYear - model.epoch;
		model.pi = 3.14159265359;
		model.degToRad = model.pi / 180.0;
		model.lonRad = model.longitude * model.degToRad;
		model.latRad = model.latitude * model.degToRad;
		model.sinLon = Math.sin(model.lonRad);
		model.sinLat = Math.sin(model.latRad);
		model.cosLon = Math.cos(model.lonRad);
		model.cosLat = Math.cos(model.latRad);
		model.sinLatSq = model.sinLat * model.sinLat;
		model.cosLatSq = model.cosLat * model.cosLat;
		model.sinMultiples[1] = model.sinLon;
		model.cosMultiples[1] = model.cosLon;
		// Geodetic-to-spherical conversion terms depend only on latitude and altitude, so they are
		// reused across calls at the same latitude.
		if (model.altitude != model.prevAltitude || model.latitude != model.prevLatitude) {
			model.sqrtA = Math.sqrt(model.ellipseASq - model.eccSq * model.sinLatSq);
			model.altScaled = model.altitude * model.sqrtA;
			model.nTerm = (model.altScaled + model.ellipseASq) / (model.altScaled + model.ellipseBSq);
			model.nTerm = model.nTerm * model.nTerm;
			model.sinQ = model.sinLat / Math.sqrt(model.nTerm * model.cosLatSq + model.sinLatSq);
			model.cosQ = Math.sqrt(1.0 - model.sinQ * model.sinQ);
			model.qTerm = (model.altitude*model.altitude + 2*model.altScaled + (model.constA - model.constB*model.sinLatSq)/(model.sqrtA * model.sqrtA));
			model.rootQ = Math.sqrt(model.qTerm);
			model.sTerm = Math.sqrt(model.ellipseASq*model.cosLatSq + model.ellipseBSq*model.sinLatSq);
			model.tTerm = (model.altitude + model.sTerm)/model.rootQ;
			model.uTerm = (model.eccSq * model.cosLat * model.sinLat)/(model.rootQ * model.sTerm);
		}
		// Builds sin(mλ) and cos(mλ) from the angle-addition formulas, starting from the order-1
		// values set above.
		if (model.longitude != model.prevLongitude) {
			model.order = 2;
			while (model.order <= model.maxDegree) {
				model.sinMultiples[model.order] = (model.sinMultiples[1]*model.cosMultiples[model.order-1] + model.cosMultiples[1]*model.sinMultiples[model.order-1]);
				model.cosMultiples[model.order] = (model.cosMultiples[1]*model.cosMultiples[model.order-1] - model.sinMultiples[1]*model.sinMultiples[model.order-1]);
				model.order++;
			}
		}
		// reference radius divided by the sqrt of the q-term
		model.ratio = model.refRadius/model.rootQ;
		model.ratioPow = model.ratio*model.ratio;
		// accumulators
		model.sumPolar = 0;
		model.sumZ = 0;
		model.sumX = 0;
		model.sumY = 0;
		model.degree = 1;
		while (model.degree <= model.maxDegree) {
			model.ratioPow *= model.ratio;
			model.order = 0;
			model.stepIdx = 1;
			// With stepIdx 1 this runs order from 0 through degree inclusive.
			model.loopCount = (model.degree + model.order + model.stepIdx)/model.stepIdx;
			while (model.loopCount > 0) {
				// Associated Legendre values and their derivatives are recomputed by recursion
				// only when latitude or altitude changed; pnmFlat is indexed degree + order*13.
				if (model.altitude != model.prevAltitude || model.latitude != model.prevLatitude) {
					if (model.degree == model.order) {
						model.pnmFlat[model.degree + model.order*13] = model.cosQ * model.pnmFlat[model.degree-1+(model.order-1)*13];
						model.pnmGrid[model.order][model.degree] = model.cosQ * model.pnmGrid[model.order-1][model.degree-1] + model.sinQ*model.pnmFlat[model.degree-1+(model.order-1)*13];
					}
					if (model.degree == 1 && model.order == 0) {
						model.pnmFlat[model.degree + model.order*13] = model.sinQ * model.pnmFlat[model.degree-1+model.order*13];
						model.pnmGrid[model.order][model.degree] = model.sinQ*model.pnmGrid[model.order][model.degree-1] - model.cosQ* model.pnmFlat[model.degree-1+model.order*13];
					}
					if (model.degree > 1 && model.degree != model.order) {
						if (model.order > model.degree-2)
							model.pnmFlat[model.degree-2+model.order*13] = 0.0;
						if (model.order > model.degree-2)
							model.pnmGrid[model.order][model.degree-2] = 0.0;
						model.pnmFlat[model.degree + model.order*13] = model.sinQ * model.pnmFlat[model.degree-1+model.order*13] - model.recur[model.order][model.degree] * model.pnmFlat[model.degree-2+model.order*13];
						model.pnmGrid[model.order][model.degree] = model.sinQ*model.pnmGrid[model.order][model.degree-1] - model.cosQ * model.pnmFlat[model.degree-1+model.order*13] - model.recur[model.order][model.degree] * model.pnmGrid[model.order][model.degree-2];
					}
				}
				// Coefficients are moved to the model time by their secular rate only when the
				// time differs from the cached one.
				if (model.decimalYear != model.prevTime) {
					model.dCoeff[model.order][model.degree] = model.gCoeff[model.order][model.degree] + model.timeDelta * model.hCoeff[model.order][model.degree];
					if (model.order != 0) {
						model.dCoeff[model.degree][model.order-1] = model.gCoeff[model.degree][model.order-1] + model.timeDelta * model.hCoeff[model.degree][model.order-1];
					}
				}
				model.scaledPnm = model.ratioPow*model.pnmFlat[model.degree+model.order*13];
				if (model.order == 0) {
					model.termCos = model.dCoeff[model.order][model.degree]*model.cosMultiples[model.order];
					model.termSin = model.dCoeff[model.order][model.degree]*model.sinMultiples[model.order];
				}
				else {
					model.termCos = model.dCoeff[model.order][model.degree]*model.cosMultiples[model.order] + model.dCoeff[model.degree][model.order-1] * model.sinMultiples[model.order];
					model.termSin = model.dCoeff[model.order][model.degree]*model.sinMultiples[model.order] - model.dCoeff[model.degree][model.order-1] * model.cosMultiples[model.order];
				}
				model.sumX -= model.ratioPow*model.termCos*model.pnmGrid[model.order][model.degree];
				model.sumZ += model.mArr[model.order]*model.termSin * model.scaledPnm;
				model.sumY += model.sArr[model.degree] * model.termCos*model.scaledPnm;
				// At the pole cosQ is 0, so the east component is built from the separate tArr
				// recursion instead of dividing by cosQ.
				if (model.cosQ == 0.0 && model.order == 1) {
					if (model.degree == 1) {
						model.tArr[model.degree] = model.tArr[model.degree - 1];
					} else {
						model.tArr[model.degree] = model.sinQ * model.tArr[model.degree - 1] - model.recur[model.order][model.degree] * model.tArr[model.degree - 2];
					}
					model.scaledPolar = model.ratioPow * model.tArr[model.degree];
					model.sumPolar += model.mArr[model.order]*model.termSin*model.scaledPolar;
				}
				model.loopCount--;
				model.order = model.order + model.stepIdx;
			}
			model.degree = model.degree + 1;
		}
		if (model.cosQ == 0.0) {
			model.sumZ = model.sumPolar;
		} else {
			model.sumZ = model.sumZ/model.cosQ;
		}
		model.bx = -model.sumX*model.tTerm - model.sumY*model.uTerm;
		model.by = model.sumZ;
		model.bz = model.sumX*model.uTerm - model.sumY*model.tTerm;
		model.horizontal = Math.sqrt(model.bx*model.bx + model.by * model.by);
		// Declination is the angle of the horizontal field from north, in degrees here and
		// converted to radians on the last line.
		model.declinationDeg = Math.atan2(model.by,model.bx)/model.degToRad;
		model.prevTime = model.decimalYear;
		model.prevAltitude = model.altitude;
		model.prevLatitude = model.latitude;
		model.prevLongitude = model.longitude;
		declination = model.declinationDeg/180.0*Math.PI;
	}
}
