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
			// archivedtime wins over createdtime, and an item with neither sorts first. Values
			// must be Date or the cast throws ClassCastException.
			Object str1=o1.get("archivedtime");
			if(str1==null) str1 = o1.get("createdtime");
			Object str2=o2.get("archivedtime");
			if (str2 == null) str2 = o2.get("createdtime");
			if(str1==null){
				result=str2==null ? 0 : -1;
			}else if(str2==null){
				result=1;
			}else{
				Date s1=(Date)str1;
				Date s2=(Date)str2;
				if (s1.after(s2)) {
					result = 1;
				} else if (s1.before(s2)) {
					result = -1;
				}
			}
		}
		return result;
	}
}
