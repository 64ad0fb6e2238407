/*
 * Builds a table header that shows an add-content button at its right edge and paints the first
 * column's header cell as a flat cyan strip with a bottom border line. A one-column, one-row
 * MigLayout that spans the whole header pushes the button right and centers it vertically. The
 * button carries the action command ISADD so listeners can tell its events apart. The inner
 * renderer is kept in the headerRenderer field and is installed on column 0 only.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Area;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import net.miginfocom.swing.MigLayout;

/**
 * 内容头部分，带添加按钮
 */
public class OIsConnectTableHeader extends JTableHeader {
    private OIsConnectHeaderRenderer headerRenderer = new OIsConnectHeaderRenderer();
    private OButtonEx btnAdd;
    private UIAdapterUtil uIAdapterUtil = UIAdapterUtil.getInstance();

    public OIsConnectTableHeader(TableColumnModel columnModel) {
        super(columnModel);
        setLayout(new MigLayout("insets 0", "[100%,right]", "[100%,center]"));
        int space = uIAdapterUtil.getGlobalBaseSize("SPACING");
        btnAdd = new OButtonEx(uIAdapterUtil.getLocalString("Pips_Memo_AddContent"), OButtonExModel.ButtonLevel.PAGE, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnAdd.setActionCommand("ISADD");
        // The width is the framework's PAGE button width for the localized label, shortened by 20
        // pixels. The '!' suffix fixes both width and height, so MigLayout will not stretch the
        // button.
        int width = uIAdapterUtil.getButtonW("PAGE", btnAdd.getBtnFont(), uIAdapterUtil.getLocalString("Pips_Memo_AddContent")) - 20;
        int height = btnAdd.getDefaultSize().height;
        // Before the header has been laid out, getHeight() is 0, so (0 - height) / 2 is negative
        // and max clamps the top gap to 0; vertical centering then comes from the row's center
        // alignment.
        int top = Math.max(0, (getHeight() - height) / 2);
        add(btnAdd, "w " + width + "!, h " + height + "!" + ",gapright " + space + ",gaptop " + top);
        // The column model must hold at least one column, because getColumn(0) fails on an empty
        // model.
        getColumnModel().getColumn(0).setHeaderRenderer(headerRenderer);
    }

    public OIsConnectHeaderRenderer getHeaderRenderer() {
        return headerRenderer;
    }

    public void setHeaderRenderer(OIsConnectHeaderRenderer headerRenderer) {
        this.headerRenderer = headerRenderer;
    }

    public OButtonEx getBtnAdd() {
        return btnAdd;
    }

    public void setBtnAdd(OButtonEx btnAdd) {
        this.btnAdd = btnAdd;
    }

    class OIsConnectHeaderRenderer extends JPanel implements TableCellRenderer {

        private Color bgColor;
        private Object value;
        private int space;

        private Rectangle addButtonRect;

        private boolean hover;

        private UIAdapterUtil uIAdapterUtil = UIAdapterUtil.getInstance();

        public OIsConnectHeaderRenderer() {
            bgColor = uIAdapterUtil.getLocalColor("TITLE_CYAN");
            setFont(UIAdapterUtil.getInstance().getGlobalFont("BODY_FONT"));
            space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            this.value = value;
            return this;
        }

        @Override
        protected void paintComponent(Graphics g) {
            int width = getWidth();
            int height = getHeight();
            Rectangle rect = new Rectangle(0, 0, getWidth(), getHeight());
            Area area = new Area(rect);
            OriPainter.fillAreaWithSingleColor(g, area, bgColor);

            g.setColor(uIAdapterUtil.getLocalColor("BORDER_CYAN"));
            g.drawLine(0, height - 1, width, height - 1);
            super.paintChildren(g);
        }

        public Rectangle getAddButtonRect() {
            return addButtonRect;
        }

        public boolean isHover() {
            return hover;
        }

        public void setHover(boolean hover) {
            this.hover = hover;
        }

    }
}
