package com.quarotia.ts.domain;

/**
 * Mutable record of one order's fund entry, with its amount kept as a string.
 */
public class FundList {
	public String orderFund;
	public int orderId;
	public String createAt;
	public int fundStatus;
}
