/*
 * Summary counters for a guide: credit level, score, favourites, praise, authentication and
 * service settings, and total funds.
 */
package com.quarotia.ts.domain;

public class GuideInfo {
	public int id;
	public String nickname;
	public int creditLevel;
	public int score;
	public int favCount;
	public int praiseCount;
	public int identityAuth;
	public int serviceSet;
	public double totalFund;
	/**
	 * The constructor never sets this field, so it keeps this default literal unless it is
	 * assigned directly.
	 */
	public String serviceScope = "90001";

	public GuideInfo() {
	}

	/**
	 * Sets every field except serviceScope; the no-argument constructor leaves the numeric fields
	 * at zero.
	 */
	public GuideInfo(int id, String nickname, int creditLevel, int score, int favCount,
			int praiseCount, int identityAuth, int serviceSet, double totalFund) {
		this.id = id;
		this.nickname = nickname;
		this.creditLevel = creditLevel;
		this.score = score;
		this.favCount = favCount;
		this.praiseCount = praiseCount;
		this.identityAuth = identityAuth;
		this.serviceSet = serviceSet;
		this.totalFund = totalFund;
	}
}
