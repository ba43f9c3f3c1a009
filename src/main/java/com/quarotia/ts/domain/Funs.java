/*
 * One page of FunsList entries, with paging counters and an initially empty list.
 */
package com.quarotia.ts.domain;

import java.util.ArrayList;
import java.util.List;

public class Funs {
	public int totalPage;
	public int currentPage;
	public int pageSize;
	public List<FunsList> funsList = new ArrayList<FunsList>();
}
