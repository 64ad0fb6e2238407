/*
 * Orders IsView records ascending by serialno, reading each value's string form as an Integer.
 */
package com.dordenia.app.explorer.widget.iseditor.comparator;

import com.dordenia.app.explorer.data.entity.IsView;

import java.util.Comparator;

public class IsViewSerialnoComparator implements Comparator {

	@Override
	public int compare(Object o1, Object o2) {
		int result = 0;
		
		if(o1 != null && o2 != null) {
			IsView iv1 = (IsView) o1;
			IsView iv2 = (IsView) o2;
			
			Object serialnoValue1 = iv1.get("serialno");
			Object serialnoValue2 = iv2.get("serialno");
			
			if(serialnoValue1 != null && serialnoValue2 != null) {
				// A value whose text is not an integer makes Integer.valueOf throw
				// NumberFormatException.
				Integer serialno1 = Integer.valueOf(serialnoValue1.toString());
				Integer serialno2 = Integer.valueOf(serialnoValue2.toString());
				
				result = serialno1.compareTo(serialno2);
				
			} else {
				// When only one value is missing, that record sorts after the other (2 or -2); two
				// missing values compare equal.
				result = serialnoValue1 == serialnoValue2 ? 0 : (serialnoValue1 == null ? 2 : -2);
			}
		}
		return result;
	}

}
