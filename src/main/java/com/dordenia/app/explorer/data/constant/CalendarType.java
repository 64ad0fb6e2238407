/*
 * Pairs each calendar with its stored code text; getValue writes the code and getCalendarType
 * reads it back into a constant.
 */
package com.dordenia.app.explorer.data.constant;

/**
 * 日期字段的历法（主结构中的 calendartype）："0" 公历，"1" 农历
 */
public enum CalendarType {
	SOLAR("0"),
	LUNAR("1");

	private String value;

	private CalendarType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/** 未知或空值按公历处理 */
	public static CalendarType getCalendarType(String value) {
		for (CalendarType type : values()) {
			// Matching is exact, so text like " 1" falls through to SOLAR.
			if (type.value.equals(value)) {
				return type;
			}
		}
		return SOLAR;
	}
}
