/*
 * Order totals for each state: all, awaiting payment, paid, finished, evaluated and cancelled.
 */
package com.quarotia.ts.domain;

public class OrderInfo {
	public int allCount;
	public int waitPayCount;
	public int donePayCount;
	public int finishCount;
	public int evaluateCount;
	public int cancelCount;
}
