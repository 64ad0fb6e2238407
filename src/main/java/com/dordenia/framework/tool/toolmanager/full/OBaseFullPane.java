/*
 * Abstract Swing panel contract for content shown full screen: values are pushed in by a type
 * string, paging support is toggled by a flag, and ToolActionListener instances are registered,
 * removed or cleared.
 */
package com.dordenia.framework.tool.toolmanager.full;

import javax.swing.JPanel;

public abstract class OBaseFullPane extends JPanel {
	
	public abstract int setValue(String type, Object value);
	
	public abstract int setValue(String type,Object value, boolean isCopy, int direction);
	
	public abstract void setValueNot(String type);
	
	public abstract void exitFull();
	
	public abstract Object getId();
	
	public abstract void clear();
	
	public abstract void setSupportPage(boolean supportState);

	public abstract boolean isSupportPange();
	
	public abstract void addToolActionListener(ToolActionListener listener);
	
	public abstract void removeToolActionListener(ToolActionListener listener);
	
	public abstract void clearToolActionListener();
}
