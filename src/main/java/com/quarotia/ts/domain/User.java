package com.quarotia.ts.domain;

/**
 * Mutable record of the logged-in user's profile, IM credentials, session id and guide flag;
 * photoList is a single string here.
 */
public class User {
	public int id;
	public String nickname;
	public String phone;
	public int sex;
	public String signature;
	public String ageGroup;
	public String region;
	public String introduce;
	public String logo;
	public String imid;
	public String impwd;
	public String photoList;
	public int score;
	public String creditLevel;
	public String jiguangid;
	public String jsessionid;
	public int isGuide;
}
