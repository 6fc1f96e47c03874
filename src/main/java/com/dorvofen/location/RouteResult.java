/*
 * The fields are final, but the lists are kept as passed, not copied, and handed out as raw Lists.
 */
package com.dorvofen.location;

import java.util.List;

/**
 * A route along the map's network: the positions passed, the total length and the length of each
 * segment between two consecutive positions (in metres).
 */
public final class RouteResult {
	private final List positions;
	private final double totalLength;
	private final List segmentLengths;

	/**
	 * No check links the three values; the caller keeps them consistent, e.g. segments 2.0 and 3.5
	 * for three positions, with a total of 5.5.
	 */
	public RouteResult(List positions, double totalLength, List segmentLengths) {
		this.positions = positions;
		this.totalLength = totalLength;
		this.segmentLengths = segmentLengths;
	}

	/**
	 * The IndoorPosition items of the route, from start to end.
	 */
	public List getPositions() {
		return positions;
	}

	public double getTotalLength() {
		return totalLength;
	}

	/**
	 * The Double lengths of the segments, one fewer than the positions.
	 */
	public List getSegmentLengths() {
		return segmentLengths;
	}
}
