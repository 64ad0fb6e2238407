/*
 * Contract for a scanner that takes a list of AnnoTag and later returns its result list.
 */
package com.dordenia.app.explorer.widget.basic.model;

import java.util.List;

public interface AnnoScanner {
	
	public void scan(List<AnnoTag> lstDefaultPipsAnno);
	public List<AnnoTag> getScanResult();

}
