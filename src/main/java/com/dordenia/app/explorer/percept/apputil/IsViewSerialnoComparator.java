package com.dordenia.app.explorer.percept.apputil;

import com.dordenia.app.explorer.data.entity.IsView;

import java.util.Comparator;

/**
 * 按照serialno比较
 */
public class IsViewSerialnoComparator implements Comparator<IsView>{
	
	public int compare(IsView o1, IsView o2) {
		int result=0;
		if(o1==null){
			result=-1;
		}else if(o2==null){
			result=1;
		}else{
			// Ascending by serialno, with missing values first. Values must be Integer or the cast
			// throws ClassCastException.
			Object str1=o1.get("serialno");
			Object str2=o2.get("serialno");
			if(str1==null){
				result=str2==null?0:-1;
			}else if(str2==null){
				result=1;
			}else{
				Integer s1=(Integer)str1;
				Integer s2=(Integer)str2;
				if(s1<s2){
					result=-1;
				}else if(s1>s2){
					result=1;
				}
			}
		}
		return result;
	}
}
