package com.dordenia.app.query.util;

import com.dordenia.app.explorer.data.entity.IsView;

import java.util.Comparator;
import java.util.Date;

public class IsViewCreateTimeComparator implements Comparator<IsView> {

	/**
	 * Orders rows by archived time, falling back to created time, with nulls first. Values must be
	 * Date. Equal times, or two rows without times, give 0.
	 */
	@Override
	public int compare(IsView o1, IsView o2) {
		// 如果没创建时间,创建时排在第一列
		int result = 0;
		if (o1 == null) {
			result = -1;
		} else if (o2 == null) {
			result = 1;
		} else {
			Object value1 = o1.get("archivedtime");
			if (value1 == null) {
				value1 = o1.get("createdtime");
			}
			Object value2 = o2.get("archivedtime");
			if (value2 == null) {
				value2 = o2.get("createdtime");
			}
			if (value1 == null) {
				result = value2 == null ? 0 : -1;
			} else if (value2 == null) {
				result = 1;
			} else {
				Date time1 = (Date) value1;
				Date time2 = (Date) value2;
				if (time1.after(time2)) {
					result = 1;
				} else if (time1.before(time2)) {
					result = -1;
				}
			}
		}
		return result;
	}
}
