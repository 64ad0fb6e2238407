/*
 * Orders IsView records by time, using the archivedtime value when set and the createdtime value
 * otherwise, and compares the two values as Date objects.
 */
package com.dordenia.app.explorer.widget.iseditor.comparator;

import com.dordenia.app.explorer.data.entity.IsView;

import java.util.Comparator;
import java.util.Date;

public class IsViewCreatedtimeComparator implements Comparator {

	@Override
	public int compare(Object o1, Object o2) {
		int result = 0;
		
		if(o1 != null && o2 != null) {
			IsView iv1 = (IsView) o1;
			IsView iv2 = (IsView) o2;
			
			Object objCreate1 = iv1.get("archivedtime");
			if( objCreate1 == null ) {
				objCreate1 = iv1.get("createdtime");
			}
			Object objCreate2 = iv2.get("archivedtime");
			if( objCreate2 == null ) {
				objCreate2 = iv2.get("createdtime");
			}
			// If either record has neither time, the pair compares as equal (0).
			if (objCreate1==null || objCreate2==null) return 0;
			
			Date date1 = (Date) objCreate1;
			Date date2 = (Date) objCreate2;
			
			result = date1.compareTo(date2);
		}
		
		return result;
	}

}
