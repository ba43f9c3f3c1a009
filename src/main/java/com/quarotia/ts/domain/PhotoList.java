/*
 * Mutable record of one photo, like GuidePicList but with an extra position field.
 */
package com.quarotia.ts.domain;

public class PhotoList {
	public String picId;
	public String photo;
	public int type;
	public int position;
	public int praiseCount;
	public String creatAt;
	public int sequence;
}
