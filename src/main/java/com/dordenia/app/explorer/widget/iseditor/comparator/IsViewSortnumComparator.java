/*
 * Orders IsView records ascending by sortnum, reading each value's string form as an Integer; a
 * null record on either side makes the pair compare equal.
 */
package com.dordenia.app.explorer.widget.iseditor.comparator;

import com.dordenia.app.explorer.data.entity.IsView;

import java.util.Comparator;

public class IsViewSortnumComparator implements Comparator {

	@Override
	public int compare(Object o1, Object o2) {
		int result = 0;
		
		if(o1 != null && o2 != null) {
			IsView iv1 = (IsView) o1;
			IsView iv2 = (IsView) o2;
			
			Object sortnumValue1 = iv1.get("sortnum");
			Object sortnumValue2 = iv2.get("sortnum");
			
			if(sortnumValue1 != null && sortnumValue2 != null) {
				Integer sortnum1 = Integer.valueOf(sortnumValue1.toString());
				Integer sortnum2 = Integer.valueOf(sortnumValue2.toString());
				
				result = sortnum1.compareTo(sortnum2);
				
			} else if(sortnumValue1 != sortnumValue2) {
				// Exactly one value is null here, and that record sorts after the numbered one:
				// null against 3 gives 1, and 3 against null gives -1.
				result = (sortnumValue1 == null) ? 1 : -1;
			}
		}
		return result;
	}

}
