/*
 * Sorts IsView items oldest first by archived time, falling back to created time when no archived
 * time is set; items with neither time, and null items, come first.
 */
package com.dordenia.app.explorer.percept.apputil;

import com.dordenia.app.explorer.data.entity.IsView;

import java.util.Comparator;
import java.util.Date;

/**
 * 按照archivedtime比较 没有archivedtime就用createdtime
 */
public class IsViewCreateTimeComparator implements Comparator<IsView>{
	
	public int compare(IsView o1, IsView o2) {
		int result=0;
		if(o1==null){
			result=-1;
		}else if(o2==null){
			result=1;
		}else{
			Object timeValue1=o1.get("archivedtime");
			if(timeValue1==null) timeValue1 = o1.get("createdtime");
			Object timeValue2=o2.get("archivedtime");
			if (timeValue2 == null) timeValue2 = o2.get("createdtime");
			if(timeValue1==null){
				result=timeValue2==null ? 0 : -1;
			}else if(timeValue2==null){
				result=1;
			}else{
				// Both values must be Date instances, or the cast throws ClassCastException.
				Date time1=(Date)timeValue1;
				Date time2=(Date)timeValue2;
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
