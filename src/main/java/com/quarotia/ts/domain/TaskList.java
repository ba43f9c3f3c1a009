/*
 * Compact order row; its price is an int, while OrderDetail keeps price as a double.
 */
package com.quarotia.ts.domain;

public class TaskList {
	public int orderId;
	public String serviceName;
	public String orderNo;
	public int guideId;
	public String createAt;
	public int price;
	public int status;
	public int count;
	public String unit;

	public TaskList() {
	}
}
