/*
 * Orders IsView items by the integer value of one named view field; null items and items lacking
 * that value sort first.
 */
package com.dordenia.app.explorer.percept.apputil;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.platform.util.log.OriLog;

import java.util.Comparator;

import org.apache.log4j.Logger;

/**
 * 按照指定字段的数值比较
 */
public class IsViewComparator implements Comparator<IsView>{
	private String field;
	protected static Logger log = OriLog.getLogger(IsViewComparator.class);
	public IsViewComparator(String field){
		this.field=field;
	}
	public IsViewComparator(){}
	public int compare(IsView o1, IsView o2) {
		int result=0;
		if(o1==null){
			result=(o2==null)?0:-1;
		}else if(o2==null){
			result=1;
		}else{
			String str1=getProperty(o1);
			String str2=getProperty(o2);
			if(str1==null){
				result=(str2==null)?0:-1;
			}else if(str2==null){
				result=1;
			}else{
				// Parsing is numeric, so "9" sorts before "10". A non-integer value throws
				// NumberFormatException out of compare, because only getProperty catches
				// exceptions.
				int s1=Integer.parseInt(str1);
				int s2=Integer.parseInt(str2);
				if(s1>s2){
					result=1;
				}else if(s1<s2){
					result=-1;
				}
			}
		}
		return result;
	}
	public void setField(String field) {
		this.field = field;
	}

	/**
	 * 获取field对应的值
	 * @param item
	 * @return
	 */
	private String getProperty(IsView item){
		String property=null;
		// With no field set, every non-null pair compares as equal.
		if(field==null||field.equals("")){
			return property;
		}
		try{
			// toString lets field values of any type be compared, as long as their text is an
			// integer.
			Object object=item.getViewfields().get(field);
			if(object==null) 
				return null;
			return object.toString();
		}catch(Exception e){
			log.error(OriLog.logStack(e));
		}
		return null;
	}
}
