/*
 * Holds layout metrics, the tip font, the current Percnode and the file list for the import main
 * frame. The spacing is read from UIAdapterUtil when the model is built. The left and top margins
 * are derived from it at that moment. The Percnode is set in the constructor and can be replaced
 * later.
 */
package com.dordenia.app.explorer.widget.toolimport.model;

import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Font;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ToolImportMainFrameModel {
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	/**
	 * Field initializers run in textual order, so space must stay above leftSpace and topSpace, or
	 * they would be computed from 0.
	 */
	private int space = adapter.getGlobalBaseSize("SPACING");

	/**
	 * Example: a SPACING of 4 gives leftSpace 20 and topSpace 8.
	 */
	private int leftSpace = space * 5;

	private int topSpace = space * 2;

	private Font fontTip = adapter.getGlobalFont("DESCRIPTION_FONT");

	private Percnode percnode;

	private List<File> listFile = new ArrayList<>();

	public ToolImportMainFrameModel() {
		String defaultpath = "[1][1007][1139][1417]";

		// The first Percnode comes from OISEditorProcessor with fixed arguments.
		percnode = OISEditorProcessor.getPercNode("", "1417", false, false);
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

	/**
	 * Changing space later does not recompute leftSpace or topSpace.
	 */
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

	/**
	 * @return the listFile
	 */
	public List<File> getListFile() {
		return listFile;
	}

	/**
	 * @param listFile
	 *            the listFile to set
	 */
	public void setListFile(List<File> listFile) {
		// The given list object itself is stored, not a copy.
		this.listFile = listFile;
	}

}
