package com.dordenia.app.explorer.widget.iseditor.comparator;

import com.dordenia.app.explorer.data.entity.IsView;

import java.util.Comparator;

/**
 * Orders IsView rows by sortnum as a number, so 9 sorts before 10.
 */
public class IsViewSortnumComparator implements Comparator {

	@Override
	public int compare(Object o1, Object o2) {
		int result = 0;
		
		if(o1 != null && o2 != null) {
			IsView iv1 = (IsView) o1;
			IsView iv2 = (IsView) o2;
			
			Object obj1 = iv1.get("sortnum");
			Object obj2 = iv2.get("sortnum");
			
			if(obj1 != null && obj2 != null) {
				// toString is parsed, so text or numeric values both work; text that is not an
				// integer throws NumberFormatException.
				Integer i1 = Integer.valueOf(obj1.toString());
				Integer i2 = Integer.valueOf(obj2.toString());
				
				result = i1.compareTo(i2);
				
			} else if(obj1 != obj2) {
				result = (obj1 == null) ? 1 : -1;
			}
		}
		return result;
	}

}
