package com.dordenia.app.explorer.widget.toolimport.comp;

import com.dordenia.framework.widget.basic.OHref;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a table cell's value as a link (an operation such as "open" in a row).
 */
public class OTableCellHrefRenderer extends OHref implements TableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        setText(value == null ? "" : value.toString());
        return this;
    }
}
