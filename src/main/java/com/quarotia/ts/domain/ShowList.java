/*
 * Serializable record of one show post; its picture fields are single strings, not lists.
 */
package com.quarotia.ts.domain;

import java.io.Serializable;

/**
 * Implements Serializable, so every field must stay serializable; all current ones are primitives
 * or strings.
 */
public class ShowList implements Serializable {
	public int Id;
	public int userId;
	public String nickname;
	public String imid;
	public String logo;
	public String signature;
	public String showContent;
	public String showPicList;
	public String guidePicList;
	public int age;
	public String publishTime;
	public String height;
	public String weight;
}
