/*
 * Wraps an OTable in an OTableScrollPane that has a custom vertical scroll bar, and fills the
 * panel's centre with it.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.OTable;
import com.dordenia.framework.widget.basic.OTableScrollPane;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;

public class OIsTablePane extends JPanel {

	private OTableScrollPane scrollPane;
	
	private UIAdapterUtil uIAdapterUtil;
	
	protected OTable table;
	
	public OIsTablePane() {
		this(new OTable());
	}

	public OIsTablePane(OTable table) {
		setLayout(new BorderLayout());
		uIAdapterUtil = UIAdapterUtil.getInstance();
		
		scrollPane = new OTableScrollPane();
		OScrollBar osb = new OScrollBar(OScrollBar.VERTICAL,Color.black,uIAdapterUtil.getGlobalBaseSize("SCROLLBARWIDTH"));
		scrollPane.setVerticalScrollBar(osb);
		// A null table is replaced with a fresh OTable, so the scroll pane always has a view.
		if(table == null) {
			table = new OTable();
		}
		this.table = table;
		add(scrollPane,BorderLayout.CENTER);
		scrollPane.getViewport().setView(table);
		
	}

	public OTableScrollPane getScrollPane() {
		return scrollPane;
	}

	/**
	 * Replaces only the field; the panel keeps showing the original scroll pane.
	 */
	public void setScrollPane(OTableScrollPane scrollPane) {
		this.scrollPane = scrollPane;
	}

	public OTable getTable() {
		return table;
	}

	/**
	 * Replaces only the field; the scroll pane keeps showing the original table.
	 */
	public void setTable(OTable table) {
		this.table = table;
	}
}
