/*
 * Mutable record of one scenic entry: city, photo, comment, guide count, area and sequence.
 */
package com.quarotia.ts.domain;

public class ScenicListVO {
	public int id;
	public String city;
	public String photo;
	public String comment;
	public int guideCount;
	public int areaId;
	public String areaLogo;
	public int sequence;
}
