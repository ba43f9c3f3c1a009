/*
 * Editable profile fields; photoList is a single string, not a list.
 */
package com.quarotia.ts.domain;

public class UserInfo {
	public String nickname;
	public String ageGroup;
	public String region;
	public String introduce;
	public String signature;
	public int sex;
	public String logo;
	public String photoList;
}
