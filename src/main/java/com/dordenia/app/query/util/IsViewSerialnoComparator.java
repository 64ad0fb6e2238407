package com.dordenia.app.query.util;

import com.dordenia.app.explorer.data.entity.IsView;

import java.util.Comparator;

public class IsViewSerialnoComparator implements Comparator<IsView> {

	/**
	 * Orders rows by ascending serialno, with missing values first. Values must be Integer. Equal
	 * numbers give 0.
	 */
	@Override
	public int compare(IsView o1, IsView o2) {
		// 如果没卷号,排在第一列
		int result = 0;
		if (o1 == null) {
			result = -1;
		} else if (o2 == null) {
			result = 1;
		} else {
			Object value1 = o1.get("serialno");
			Object value2 = o2.get("serialno");
			if (value1 == null) {
				result = (value2 == null) ? 0 : -1;
			} else if (value2 == null) {
				result = 1;
			} else {
				Integer serialno1 = (Integer) value1;
				Integer serialno2 = (Integer) value2;
				if (serialno1 < serialno2) {
					result = -1;
				} else if (serialno1 > serialno2) {
					result = 1;
				}
			}
		}
		return result;
	}

}
