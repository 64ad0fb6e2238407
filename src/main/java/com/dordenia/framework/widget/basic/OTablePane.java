/*
 * Panel that holds an OTable inside an OTableScrollPane and paints a coloured strip behind the
 * table header. The scroll pane's paintComponent is replaced so that it first fills a band as wide
 * as this panel and as tall as the header with headerBgColor, then paints its children. Its
 * vertical bar is an OScrollBar whose width comes from the global "SCROLLBARWIDTH" size.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Area;

import javax.swing.JPanel;
import javax.swing.JScrollBar;

/**
 * 功能描述：表格容器。
 */
public class OTablePane extends JPanel {
    private OTableScrollPane scrollPane;

    private UIAdapterUtil uIAdapterUtil;

    protected OTable table;

    private Color headerBgColor;

    public OTablePane() {
        setOpaque(false);
        this.setLayout(new BorderLayout());
        uIAdapterUtil = UIAdapterUtil.getInstance();
        // Starts as the global "TABLE_HEADER_BLUE" colour.
        headerBgColor = uIAdapterUtil.getGlobalColor("TABLE_HEADER_BLUE");
        scrollPane = new OTableScrollPane() {
            @Override
            protected void paintComponent(Graphics g) {
                OTablePane.this.paintOffset(g);
                // super.paintComponent is not called, so only the header band and the children are
                // drawn, not the scroll pane's own background.
                super.paintChildren(g);
            }
        };
        OScrollBar osb = new OScrollBar(JScrollBar.VERTICAL, Color.black,
                uIAdapterUtil.getGlobalBaseSize("SCROLLBARWIDTH"));
        scrollPane.setVerticalScrollBar(osb);
        table = new OTable();
        this.add(scrollPane, BorderLayout.CENTER);
        scrollPane.getViewport().setView(table);
    }

    public OTableScrollPane getScrollPane() {
        return scrollPane;
    }

    public void setScrollPane(OTableScrollPane scrollPane) {
        this.scrollPane = scrollPane;
    }

    public OTable getTable() {
        return table;
    }

    /**
     * The viewport shows the new table, and paintOffset uses its header height.
     */
    public void setTable(OTable table) {
        this.table = table;
        scrollPane.getViewport().setView(table);
    }

    public void paintOffset(Graphics g) {
        // The band height follows the header's current height, so the band is empty until the
        // header has been laid out.
        Rectangle rect = new Rectangle(0, 0, getWidth(), table.getTableHeader().getHeight());
        Area bgArea = new Area(rect);
        OriPainter.fillAreaWithSingleColor(g, bgArea, headerBgColor);

        rect = null;
        bgArea = null;
    }

    public Color getHeaderBgColor() {
        return headerBgColor;
    }

    public void setHeaderBgColor(Color headerBgColor) {
        // This does not repaint; the new colour shows on the next paint of the scroll pane.
        this.headerBgColor = headerBgColor;
    }

}
