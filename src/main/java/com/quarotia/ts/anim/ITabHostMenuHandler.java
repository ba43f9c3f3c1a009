/*
 * Serializable callback contract that lets a UI part ask its host to rotate a chosen layout
 * between two angles; the nested SUB_NAME class holds the tag strings.
 */
package com.quarotia.ts.anim;

import java.io.Serializable;

/**
 * UI重用扩展接口
 * 
 */
public interface ITabHostMenuHandler extends Serializable {

	/**
	 * 子类name编码
	 */
	final class SUB_NAME {
		public static final String TAG_ONE = "one";
		public static final String TAG_TWO = "two";
	}

	/**
	 * 旋转指定布局
	 * 
	 * @param which
	 *            要旋转的布局
	 * @param menuFromDegrees
	 *            起始角度
	 * @param menuToDegrees
	 *            结束角度
	 */
	void applyRotation(int which, float menuFromDegrees, float menuToDegrees);
}
