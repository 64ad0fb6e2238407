/*
 * Table header that only passes the given column model to JTableHeader, adding no behavior.
 */
package com.dordenia.framework.widget.basic.listView;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * @Description: JTable的头部
 * @ClassName: IconTablelHeader
 */
public class IconTablelHeader extends JTableHeader {

	public IconTablelHeader(TableColumnModel cm) {
		super(cm);
	}

}
