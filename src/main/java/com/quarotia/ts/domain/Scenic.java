/*
 * One page of ScenicListVO entries, with paging counters and an initially empty list.
 */
package com.quarotia.ts.domain;

import java.util.ArrayList;
import java.util.List;

public class Scenic {
	public int totalPage;
	public int currentPage;
	public int pageSize;
	public List<ScenicListVO> scenicListVO = new ArrayList<ScenicListVO>();
}
