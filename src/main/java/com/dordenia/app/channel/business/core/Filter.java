/*
 * Read access to query criteria: one field/value pair, sort field, and criteria and info maps.
 */
package com.dordenia.app.channel.business.core;

import java.util.HashMap;

public interface Filter {
	public String getField();
	
	public Object getValue();

    public String getOrderField();

    public HashMap<String,Object> getFilter();

    public HashMap<String,Object> getInfo();
}
