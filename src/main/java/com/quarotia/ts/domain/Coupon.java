/*
 * One page of coupons, with paging counters and an initially empty list.
 */
package com.quarotia.ts.domain;

import java.util.ArrayList;
import java.util.List;

public class Coupon {
	public int totalPage;
	public int currentPage;
	public int pageSize;
	public List<CouponList> couponList = new ArrayList<CouponList>();
}
