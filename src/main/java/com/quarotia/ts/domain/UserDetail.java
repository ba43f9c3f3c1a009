/*
 * Mutable profile of a user as seen by others: counters, favourite and guide flags, and a list of
 * PhotoList entries.
 */
package com.quarotia.ts.domain;

import java.util.ArrayList;
import java.util.List;

public class UserDetail {
	public int userId;
	public String nickname;
	public String guideLogo;
	public String imid;
	public String ageGroup;
	public int sex;
	public int favCount;
	public int praiseCount;
	public String region;
	public int guideCreditLevel;
	public String signature;
	public String introduce;
	public int isGuide;
	public int isFavorite;
	public int doneTaskTimes;
	/**
	 * Starts empty rather than null, so adapters can read its size before the data is filled in.
	 */
	public List<PhotoList> photoList = new ArrayList<PhotoList>();
}
