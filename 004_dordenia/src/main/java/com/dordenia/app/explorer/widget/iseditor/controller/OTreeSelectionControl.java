/*
 * Handles path changes from the tree in the select-files window. A path at level 4 or deeper whose
 * node exists in the current time period switches the selector and the table to that path, stores
 * it, clears the pips name, recomputes the OK state and empties the file text field. Shallower
 * paths empty the text field, or disable OK when the window returns nodes.
 */
package com.dordenia.app.explorer.widget.iseditor.controller;

import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsTreePaneEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsTreePaneListener;
import com.dordenia.app.explorer.widget.iseditor.model.PerPath;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPathSelector;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;
import com.dordenia.app.explorer.widget.islist.OIsListPane;
import com.dordenia.framework.service.manage.data.DordeniaSystem;

public class OTreeSelectionControl implements OPipsTreePaneListener {
	private OPathSelector selector;
	private OIsListPane tablePane;
	private OPipsSelectFilesWindow window;

	public OTreeSelectionControl(OPipsSelectFilesWindow window) {
		this.window = window;
		this.selector = window.getPathSelector();
		this.tablePane = window.getTablePane();
	}

	public void treeChange(OPipsTreePaneEvent e) {
		int level = PercNodeHelper.getPathLevel(e.getPerPath().getPath());
		if (level >= 4) {
			// A path whose node cannot be found leaves the window entirely unchanged.
			if(nodeIsNull(e.getPerPath().getPath())){
				return;
			}
			this.changeSelector(e.getPerPath().getPath());
			this.changeTablePane(e.getPerPath());
			window.setPath(e.getPerPath().getPath());
			window.setPerPath(e.getPerPath());
			window.setPipsName(null);
			// Runs only after the new path and PerPath have been stored on the window.
			window.btnOKIsEnable();
			if (!window.isReturnIsNode()) {
				window.getFileTextField().setText("");
				window.getFileTextField().repaint();
			}
				
		}else {
			if (!window.isReturnIsNode()) {
				window.getFileTextField().setText("");
				window.getFileTextField().repaint();
			}else {
				window.getBtnOK().setEnabled(false);
			}
		
		}
	}
	/**
	 * 判断node是否为空
	 */
	public boolean nodeIsNull(String path){
		// Looks up the node by the id taken from the path, in the current time period. It returns
		// true only when the lookup gives null.
		String tpid = DordeniaSystem.getInstance().getCurTimeperiodId();
		Percnode node = OISEditorProcessor.getPercNode(tpid, PercNodeHelper.getNodeidByPath(path), false, false);
		if (node == null)
			return true;
		
		
		return false;
	}
	public void changeSelector(String path) {
		window.changeSelector(path);
	}

	public void changeTablePane(PerPath perPath) {
		// Hands the path to the window, then repaints the table pane so the new contents are
		// drawn.
		window.changePerPath(perPath);
		tablePane.repaint();
	}

	public OPathSelector getSelector() {
		return selector;
	}

	public void setSelector(OPathSelector selector) {
		this.selector = selector;
	}
}
