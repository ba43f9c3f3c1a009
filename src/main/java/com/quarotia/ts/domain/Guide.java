/*
 * Mutable profile of a guide: identity, IM id, rating counters, region, introduction, flag fields
 * held as ints, and picture entries.
 */
package com.quarotia.ts.domain;

import java.util.ArrayList;
import java.util.List;

public class Guide {
	public String nickname;
	public int guideId;
	public String guideLogo;
	public String imid;
	public String ageGroup;
	public int sex;
	public int score;
	public int evaluateCount;
	public int doneTaskTimes;
	public int favCount;
	public int praiseCount;
	public String region;
	public String introduce;
	public int guideCreditLevel;
	public String signature;
	public int isAuth;
	public int isGuide;
	public int isFavorite;
	/**
	 * Starts empty rather than null, so it can be iterated before it is filled.
	 */
	public List<GuidePicList> guidePicList = new ArrayList<GuidePicList>();
}
