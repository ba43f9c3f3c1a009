/*
 * A holder that pairs a path or text with an int type; only path has a getter.
 */
package com.quarotia.ts.domain;

/**
 * 一条简单数据: 文字或图片路径, 加一个类型/序号.
 */
public class SimpleMode {
	private String path;
	private int type;

	public SimpleMode(String path, int type) {
		this.path = path;
		this.type = type;
	}

	public String getPath() {
		return path;
	}
}
