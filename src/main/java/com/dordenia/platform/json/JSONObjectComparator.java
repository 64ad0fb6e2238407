/*
 * Orders JSONObjects by the value each one holds under a single key.
 */
package com.dordenia.platform.json;

import java.util.Comparator;
import java.util.Date;

public class JSONObjectComparator implements Comparator{
	String key="id";
	public JSONObjectComparator(String key) {
		super();
		this.key = key;
	}
	@Override
	public int compare(Object arg0, Object arg1) {
		// Values are compared only when both are non-null and of the same type, one of String,
		// Integer, Double, Long or Date. Mixed types such as Integer against Long, missing keys,
		// or non-JSONObject arguments all yield 0, meaning equal.
		if(arg0 instanceof JSONObject&&arg1 instanceof JSONObject){
			  Object val0=((JSONObject)arg0).opt(key);
			  Object val1 =((JSONObject)arg1).opt(key);
			  if(val0!=null&&val1!=null){
				  // Nested objects recurse with the same key, so {"id":{"id":3}} against
				  // {"id":{"id":5}} compares 3 with 5 and returns a negative number.
				  if(val0 instanceof JSONObject&&val1 instanceof JSONObject){
					  return compare(val0,val1);
				  }
				  if(val0 instanceof String&&val1 instanceof String){
					  return ((String)val0).compareTo((String)val1);
				  }
				  if(val0 instanceof Integer&&val1 instanceof Integer){
					  return ((Integer)val0).compareTo((Integer)val1);
				  }
				  if(val0 instanceof Double&&val1 instanceof Double){
					  return ((Double)val0).compareTo((Double)val1);
				  }
				  if(val0 instanceof Long&&val1 instanceof Long){
					  return ((Long)val0).compareTo((Long)val1);
				  }
				  if(val0 instanceof Date&&val1 instanceof Date){
					  return ((Date)val0).compareTo((Date)val1);
				  } 
			  }  
		}
		return 0;
	}

}
