/*
 * Maps field names to record values; getFieldNames copies the keys, in no fixed order.
 */
package com.dordenia.app.explorer.data.istpl;

import java.util.HashMap;

public class Travelrecordtpl extends HashMap<String, RecordtplVal> {

	public String[] getFieldNames() {
		return this.keySet().toArray(new String[0]);
	}

}
