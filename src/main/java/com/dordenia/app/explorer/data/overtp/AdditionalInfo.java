/*
 * Loose key-value map; getFieldNames needs every key to be a String.
 */
package com.dordenia.app.explorer.data.overtp;

import java.util.HashMap;

public class AdditionalInfo extends HashMap<Object,Object>{
	
	public String[] getFieldNames(){
		return keySet().toArray(new String[0]);
	}

}
