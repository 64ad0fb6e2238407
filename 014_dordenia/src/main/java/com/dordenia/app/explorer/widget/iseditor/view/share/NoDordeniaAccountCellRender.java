/*
 * Draws one contact as a table cell: getTableCellRendererComponent stores the row's OContactItem
 * and selection flag in fields and returns this panel, and paint then draws from those fields.
 * Because the state lives in fields, paint always draws whatever the last
 * getTableCellRendererComponent call stored. It paints a rounded background, then the name (if
 * any) above the account, centred vertically as a block. Font, spacing and colours are read once
 * from UIAdapterUtil in the constructor.
 */
package com.dordenia.app.explorer.widget.iseditor.view.share;

import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class NoDordeniaAccountCellRender extends JPanel implements TableCellRenderer {
    // 联系人数据
    private OContactItem data;

    // 是否处于选中状态
    private boolean isSelected;

    // 未选中边框颜色
    private Color itemNormalBorderColor;

    // 未选中背景颜色
    private Color itemNormalBkColor;

    // 选中边框颜色
    private Color itemHoverBorderColor;

    // 选中背景颜色
    private Color itemHoverBkColor;

    // 字体
    private Font itemFont;

    // 字体颜色
    private Color itemColor;

    // 关键字颜色
    private Color keyColor;

    // 留空
    private int space;

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    /**
     * All four background and border colours come from the same global key, and text uses one
     * colour, so selected and unselected cells look alike.
     */
    public NoDordeniaAccountCellRender() {
        this.itemFont = adapter.getGlobalFont("DESCRIPTION_FONT");
        this.space = adapter.getGlobalBaseSize("SPACING");
        this.itemHoverBkColor = adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY");
        this.itemHoverBorderColor = adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY");
        this.itemNormalBkColor = adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY");
        this.itemNormalBorderColor = adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY");
        this.itemColor = adapter.getGlobalColor("BLACK");
        this.keyColor = adapter.getGlobalColor("DEEP_BLUE");
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // A null value yields no component and leaves the previous cell's data in place.
        if (value ==  null) {
            return null;
        }
        // Cell values must be OContactItem; any other type throws ClassCastException here.
        data = (OContactItem) value;
        this.isSelected = isSelected;
        return this;
    }
    @Override
    public void paint(Graphics g) {
        if (data ==  null)
            return;
        Graphics2D g2d = (Graphics2D)g;
        // The current antialiasing hint is saved so the shared Graphics can be put back at the end
        // of paint.
        Object hint =  g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Color bkColor, borderColor, textColor;
        if (this.isSelected) {
            // 选中颜色
            bkColor = this.itemHoverBkColor;
            borderColor = this.itemHoverBorderColor;
            textColor = this.itemColor;
        }
        else  {
            // 非选中颜色
            bkColor = this.itemNormalBkColor;
            borderColor = this.itemNormalBorderColor;
            textColor = this.itemColor;
        }



        Rectangle rect = getBounds();
        // The rectangle starts at 0,0 because painting is in the component's own coordinates; only
        // width and height of the bounds are used, with a 4-pixel corner arc.
        RoundRectangle2D r2dMark = new RoundRectangle2D.Double(0, 0, rect.width, rect.height, 4, 4);
        Area areaMark = new Area(r2dMark);
        OriPainter.fillAreaWithSingleColor(g2d, areaMark, bkColor);

        // 字体名称
        g2d.setFont(this.itemFont);
        // 绘制颜色
        g2d.setColor(textColor);
        // 左边留空
        int offsetx = this.space * 2;
        // 上边留空
        int offsety = 0;
        if (data.getName() != null) {
            // Two lines plus a 3-pixel gap are centred as one block; e.g. height 60 and line
            // height 16 give (60 - 32 - 3) / 2 = 12, and adding the ascent gives the first
            // baseline.
            offsety = (rect.height - g.getFontMetrics().getHeight() * 2 - 3) / 2;
            offsety += g.getFontMetrics().getAscent();
            // The name is cut to the width left after padding on both sides; the account line
            // below is not cut.
            String showtext = OPaintTool.cutTextForWidth(data.getName(), rect.width - offsetx * 2, g2d.getFontMetrics());
            g2d.drawString(showtext, offsetx, offsety);
            // Moves the baseline down one line height plus the 3-pixel gap for the account line.
            offsety += g.getFontMetrics().getHeight() + 3;
        }
        else {
            // With no name, only the account is drawn, centred as a single line.
            offsety = (rect.height - g.getFontMetrics().getHeight()) / 2;
            offsety += g.getFontMetrics().getAscent();
        }
        // 账号
        g2d.drawString(data.getContactAccount(), offsetx, offsety);





        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
    }
}
