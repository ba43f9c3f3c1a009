/*
 * Mutable record of one guide's summary: logo, name, counters and signature.
 */
package com.quarotia.ts.domain;

public class FunsList {
	public String logo;
	public String name;
	public int guideId;
	public int favCount;
	public int praiseCount;
	public int doneTaskTimes;
	public String signature;
}
