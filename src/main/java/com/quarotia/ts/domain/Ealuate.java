/*
 * One page of evaluations, with paging counters and an initially empty list.
 */
package com.quarotia.ts.domain;

import java.util.ArrayList;
import java.util.List;

public class Ealuate {
	public int totalPage;
	public int currentPage;
	public int pageSize;
	public List<EvaluateList> evaluateList = new ArrayList<EvaluateList>();
}
