/*
 * Rounds money amounts to two decimal places.
 */
package com.quarotia.ts.tool;

import java.math.BigDecimal;

/**
 * 金额工具.
 */
public class DoubleTool {

	private DoubleTool() {
	}

	/** 四舍五入保留两位小数 */
	public static double DoubleFormat(double d) {
		// BigDecimal.valueOf uses the double's shortest decimal form, so 2.675 rounds up to 2.68
		// rather than down to 2.67.
		return BigDecimal.valueOf(d).setScale(2, BigDecimal.ROUND_HALF_UP)
				.doubleValue();
	}
}
