/*
 * Callback that receives a PercnodeSelectEvent for a Percnode selection.
 */
package com.dordenia.app.explorer.widget.toolimport.model;

public interface PercnodeSelectListener {

	public void percnodeSelected(PercnodeSelectEvent evt);
}
