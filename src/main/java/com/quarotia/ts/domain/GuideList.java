/*
 * Mutable record of a guide list entry with coordinates and a distance kept as a string.
 */
package com.quarotia.ts.domain;

public class GuideList {
	public int guideId;
	public String guideName;
	public String guideLogo;
	public double lng;
	public double lat;
	public String distance;
	public int doneTaskTimes;
	public String signature;
	public int guideCreditLevel;
}
