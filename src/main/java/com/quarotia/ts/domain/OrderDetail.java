/*
 * Full order record: service, guide contact, price as a double, coupon amount as a string, status,
 * count, unit, message and order number.
 */
package com.quarotia.ts.domain;

public class OrderDetail {
	public int orderId;
	public int userId;
	public int sercieid;
	public String serviceName;
	public String createAt;
	public int guideId;
	public double price;
	public int status;
	public String couponAmount;
	public int count;
	public String unit;
	public String logo;
	public String nickname;
	public String phone;
	public String endAt;
	public String msg;
	public String orderNo;
}
