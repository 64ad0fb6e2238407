/*
 * Holds the state of the import panel: margins and font from UIAdapterUtil, the files picked for
 * import, the file extensions known to ToolManager, a Percnode fetched from OISEditorProcessor,
 * and whether the node list is shown. Of the setters, only setShowPercnodeList notifies change
 * listeners; the others just replace their field without notice.
 */
package com.dordenia.app.explorer.widget.toolimport.model;

import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Font;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class InfoImportModel {
	private UIAdapterUtil adapter;
	private int space;
	private int leftSpace;
	private int topSpace;
	private Percnode percnode;
	private Font fontTip;
	private List<File> listFile;
	private List<String> allDataTypes;
	private boolean showPercnodeList;
	private List<ChangeListener> modelChangeListeners;

	public InfoImportModel() {
		adapter = UIAdapterUtil.getInstance();
		modelChangeListeners = new ArrayList<ChangeListener>();
		space = adapter.getGlobalBaseSize("SPACING");
		// Left margin is five base spacings and top margin two, so spacing 4 gives 20 and 8.
		leftSpace = space * 5;
		topSpace = space * 2;
		fontTip = adapter.getGlobalFont("DESCRIPTION_FONT");
		listFile = new ArrayList<File>();
		String defaultpath = "[1][1007][1139][1417]";
		// The node is fetched once with fixed arguments; later it changes only through
		// setPercnode.
		percnode = OISEditorProcessor.getPercNode("", "1417", false, false);
		// The extensions are read once here. The getter and setter for this field use the
		// DataFormat name.
		allDataTypes = ToolManager.getToolManager().getAllExtensions();
		showPercnodeList = false;
	}

	public void addChangeListener(ChangeListener l) {
		modelChangeListeners.add(l);
	}

	public void removeChangeListener(ChangeListener l) {
		modelChangeListeners.remove(l);
	}

	public void fireStateChanged() {
		ChangeEvent e = new ChangeEvent(this);
		// Listeners run in the order they were added, all with one shared event.
		for (int i = 0; i < modelChangeListeners.size(); i++) {
			modelChangeListeners.get(i).stateChanged(e);
		}
	}

	public boolean isShowPercnodeList() {
		return showPercnodeList;
	}

	public void setShowPercnodeList(boolean showPercnodeList) {
		// The flag is stored before listeners run, so they read the new value.
		this.showPercnodeList = showPercnodeList;
		fireStateChanged();
	}

	public List<String> getAllDataFormat() {
		return allDataTypes;
	}

	public void setAllDataFormat(List<String> allDataTypes) {
		this.allDataTypes = allDataTypes;
	}

	public UIAdapterUtil getAdapter() {
		return adapter;
	}

	public Percnode getPercnode() {
		return percnode;
	}

	public void setPercnode(Percnode percnode) {
		this.percnode = percnode;
	}

	public int getSpace() {
		return space;
	}

	public void setSpace(int space) {
		this.space = space;
	}

	public Font getFontTip() {
		return fontTip;
	}

	public void setFontTip(Font fontTip) {
		this.fontTip = fontTip;
	}

	public int getLeftSpace() {
		return leftSpace;
	}

	public void setLeftSpace(int leftSpace) {
		this.leftSpace = leftSpace;
	}

	public int getTopSpace() {
		return topSpace;
	}

	public void setTopSpace(int topSpace) {
		this.topSpace = topSpace;
	}

	public List<File> getListFile() {
		return listFile;
	}

	public void setListFile(List<File> listFile) {
		// Stores the given reference itself, so the caller and this model share one list.
		this.listFile = listFile;
	}

}
