/*
 * Holds a mutable integer interval whose two bounds setRange overwrites together; hasCross tests
 * strict overlap with another interval.
 */
package com.dordenia.tool.pdf.model;

/**
 * 整数区间 [start, end]，用于判断页面与可视区域是否相交
 */
public class IntegerRange {

	private int start;
	private int end;

	public IntegerRange(int start, int end) {
		setRange(start, end);
	}

	public void setRange(int start, int end) {
		this.start = start;
		this.end = end;
	}

	/**
	 * 两区间有公共部分时为 true；只在端点相接不算相交
	 */
	public boolean hasCross(IntegerRange other) {
		// Example: [0,10] against [5,20] gives 0<20 and 5<10, so true; against [10,20] gives
		// 10<10, so false.
		return start < other.end && other.start < end;
	}
}
