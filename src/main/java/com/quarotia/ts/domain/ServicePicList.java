/*
 * Sort sequence and photo string for one service picture.
 */
package com.quarotia.ts.domain;

public class ServicePicList {
	public int sequence;
	public String photo;
}
