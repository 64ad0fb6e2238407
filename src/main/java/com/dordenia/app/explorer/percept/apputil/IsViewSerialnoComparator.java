/*
 * Sorts IsView items by ascending serialno, read with get and cast to Integer rather than parsed
 * from text as IsViewComparator does; null items and missing serial numbers come first.
 */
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
			Object serialnoValue1=o1.get("serialno");
			Object serialnoValue2=o2.get("serialno");
			if(serialnoValue1==null){
				result=serialnoValue2==null?0:-1;
			}else if(serialnoValue2==null){
				result=1;
			}else{
				// A value that is not an Integer throws ClassCastException.
				Integer serialno1=(Integer)serialnoValue1;
				Integer serialno2=(Integer)serialnoValue2;
				if(serialno1<serialno2){
					result=-1;
				}else if(serialno1>serialno2){
					result=1;
				}
			}
		}
		return result;
	}
}
