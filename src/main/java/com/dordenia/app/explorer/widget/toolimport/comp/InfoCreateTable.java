/*
 * Table that holds its InfoCreateModel and forwards selection, position and drag queries to it.
 * setPanelModel must run before any getter, as InfoCreatePanel.init does right after creating the
 * table.
 */
package com.dordenia.app.explorer.widget.toolimport.comp;

import com.dordenia.app.explorer.widget.toolimport.model.InfoCreateModel;
import com.dordenia.framework.widget.basic.OTable;

/**
 * 继承OTable
 */
public class InfoCreateTable extends OTable {

	private InfoCreateModel model;

	public void setPanelModel(InfoCreateModel model) {
		this.model = model;
	}

	public InfoCreateModel getModelPanel() {
		return model;
	}

	public int getSelectColumnIndex() {
		return model.getSelectColumnIndex();
	}
	
	public int getSelectRowIndex(){
		return model.getSelectRowIndex();
	}
	
	public int getColumn() {
		return model.getColumn();
	}

	public boolean isDraging() {
		return model.isDraging();
	}

	public int getRow() {
		return model.getRow();
	}
}
