/*
 * Table header that disables column drag reordering and is non-opaque.
 */
package com.dordenia.framework.widget.basic.listView;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class DetailTablelHeader extends JTableHeader {
	public DetailTablelHeader(TableColumnModel columnModel) {
		super(columnModel);
		//禁用列拖拽
		setReorderingAllowed(false);
		setOpaque(false);
		
	}
	
}
