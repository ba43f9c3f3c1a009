/*
 * One page of ShowList entries, with paging counters and an initially empty list.
 */
package com.quarotia.ts.domain;

import java.util.ArrayList;
import java.util.List;

public class GuideShow {
	public int totalPage;
	public int currentPage;
	public int pageSize;
	public List<ShowList> showList = new ArrayList<ShowList>();
}
