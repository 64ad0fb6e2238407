/*
 * Orders IsView objects by the integer value of one named entry in their view fields, sorting null
 * objects and missing values before present ones.
 */
package com.dordenia.app.explorer.percept.apputil;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.platform.util.log.OriLog;

import java.util.Comparator;

import org.apache.log4j.Logger;

public class IsViewComparator implements Comparator<IsView> {
	private String field;
	protected static Logger log = OriLog.getLogger(IsViewComparator.class);

	public IsViewComparator(String field) {
		this.field = field;
	}

	public IsViewComparator() {
	}

	@Override
	public int compare(IsView o1, IsView o2) {
		int result = 0;
		if (o1 == null) {
			result = (o2 == null) ? 0 : -1;
		} else if (o2 == null) {
			result = 1;
		} else {
			String property1 = getProperty(o1);
			String property2 = getProperty(o2);
			if (property1 == null) {
				result = (property2 == null) ? 0 : -1;
			} else if (property2 == null) {
				result = 1;
			} else {
				// Values compare as numbers, so 9 sorts before 10; a value that is not an integer
				// makes parseInt throw NumberFormatException out of compare.
				int value1 = Integer.parseInt(property1);
				int value2 = Integer.parseInt(property2);
				if (value1 > value2) {
					result = 1;
				} else if (value1 < value2) {
					result = -1;
				}
			}
		}
		return result;
	}

	public void setField(String field) {
		this.field = field;
	}

	private String getProperty(IsView item) {
		// Without a field, every property is null, so all items compare equal.
		if (field == null || field.equals("")) {
			return null;
		}
		// Any exception while reading the field, such as a null view field map, is logged, and the
		// item is treated as having no value.
		try {
			Object object = item.getViewfields().get(field);
			if (object == null) {
				return null;
			}
			return object.toString();
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}
		return null;
	}

}
