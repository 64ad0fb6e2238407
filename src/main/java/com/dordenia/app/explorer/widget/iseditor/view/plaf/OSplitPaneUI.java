/*
 * Split-pane UI that picks the divider type for its pane and holds the listeners told when an
 * OSplitPaneDriver toggles direction.
 */
package com.dordenia.app.explorer.widget.iseditor.view.plaf;

import com.dordenia.app.explorer.widget.iseditor.view.comp.OSplitPane;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OSplitPaneDivider;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import com.dordenia.app.explorer.widget.iseditor.event.HorizontalFolderEvent;
import com.dordenia.app.explorer.widget.iseditor.event.HorizontalFolderListener;

import java.util.ArrayList;
import java.util.List;

import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * 分隔UI
 * 
 *
 */
public class OSplitPaneUI extends BasicSplitPaneUI {

	/**
	 * Passed only to an OSplitPaneDriver made by createDefaultDivider.
	 */
	private boolean right;
	
	private List<HorizontalFolderListener> listeners;

	public OSplitPaneUI(boolean right) {
		this.right = right;
		listeners= new ArrayList<HorizontalFolderListener>();
	}

	/**
	 * The UI an OSplitPane gets from UIManager under its class id "OSplitPaneUI".
	 */
	public static ComponentUI createUI(JComponent c) {
		// Components that aren't an OSplitPane get right = true; an OSplitPane supplies its own
		// direction.
		return new OSplitPaneUI(!(c instanceof OSplitPane) || ((OSplitPane) c).isRight());
	}

	/**
	 * An OSplitPane refreshes an OSplitPaneDivider (OSplitPane.changeSplitSize); other panes get the driver.
	 */
	public BasicSplitPaneDivider createDefaultDivider() {
		if (splitPane instanceof OSplitPane) {
			return new OSplitPaneDivider(this);
		}
		return new OSplitPaneDriver(this,right);
	}
	
	public void addHorizontalFolderListener(HorizontalFolderListener listener){
		// Null listeners are ignored; a listener added twice is called twice per event.
		if(listener!=null){
			listeners.add(listener);
		}
	}
	
	public void removeHorizontalFolderListener(HorizontalFolderListener listener){
		listeners.remove(listener);
	}
	
	public void fireHorizontalFolded(HorizontalFolderEvent e){
		// Listeners run in the order added, on the caller's thread.
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).hironzontalFolded(e);
		}
	}

}
