/*
 * One page of GuideList entries, with paging counters and an initially empty list.
 */
package com.quarotia.ts.domain;

import java.util.ArrayList;
import java.util.List;

public class ScenicDetail {
	public int totalPage;
	public int currentPage;
	public int pageSize;
	public List<GuideList> guideList = new ArrayList<GuideList>();
}
