/*
 * Mutable record of one coupon, with its amount and dates kept as strings.
 */
package com.quarotia.ts.domain;

public class CouponList {
	public String effectDate;
	public String couponName;
	public int userId;
	public int couponId;
	public String amount;
	public String useTime;
}
