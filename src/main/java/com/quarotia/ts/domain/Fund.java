/*
 * Total fund amount together with an initially empty list of per-order fund entries.
 */
package com.quarotia.ts.domain;

import java.util.ArrayList;
import java.util.List;

public class Fund {
	public double totalFund;
	public List<FundList> fundList = new ArrayList<FundList>();
}
