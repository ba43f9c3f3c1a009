/*
 * One page of orders; its list holds TaskList elements, with paging counters.
 */
package com.quarotia.ts.domain;

import java.util.ArrayList;
import java.util.List;

public class OrderList {
	public int totalPage;
	public int currentPage;
	public int pageSize;
	public List<TaskList> orderList = new ArrayList<TaskList>();
}
