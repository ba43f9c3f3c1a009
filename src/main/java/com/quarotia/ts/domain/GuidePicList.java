/*
 * Mutable record of one guide picture: its photo, praise count and sort sequence.
 */
package com.quarotia.ts.domain;

public class GuidePicList {
	public String picId;
	public String photo;
	public int type;
	public int praiseCount;
	public String creatAt;
	public int sequence;
}
