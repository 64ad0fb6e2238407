/*
 * Wraps an OTable in an OTableScrollPane that fills the panel through BorderLayout, with a black
 * vertical OScrollBar whose width comes from the global SCROLLBARWIDTH size. Callers and
 * subclasses reach the table through the protected field or its accessors.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.OTable;
import com.dordenia.framework.widget.basic.OTableScrollPane;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class OIsTablePane extends JPanel {
    private OTableScrollPane scrollPane;
    private UIAdapterUtil uIAdapterUtil;
    protected OTable table;

    public OIsTablePane() {
        setLayout(new BorderLayout());
        uIAdapterUtil = UIAdapterUtil.getInstance();
        scrollPane = new OTableScrollPane();
        // The themed scroll bar is installed before the table becomes the viewport view, so the
        // table scrolls with it from the start.
        OScrollBar osb = new OScrollBar(SwingConstants.VERTICAL, Color.black, uIAdapterUtil.getGlobalBaseSize("SCROLLBARWIDTH"));
        scrollPane.setVerticalScrollBar(osb);
        table = new OTable();
        add(scrollPane, BorderLayout.CENTER);
        scrollPane.getViewport().setView(table);
    }

    public OTableScrollPane getScrollPane() {
        return scrollPane;
    }

    public void setScrollPane(OTableScrollPane scrollPane) {
        // Replaces only the stored reference; the pane added in the constructor stays in the
        // panel.
        this.scrollPane = scrollPane;
    }

    public OTable getTable() {
        return table;
    }

    public void setTable(OTable table) {
        this.table = table;
    }

}
