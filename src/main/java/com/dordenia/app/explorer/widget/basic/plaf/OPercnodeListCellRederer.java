/*
 * Renders each Percnode in a list as a single line of its display name on a full-width background.
 * getListCellRendererComponent only stores the list, the value and the selection colours, and
 * returns this same panel for every cell. Swing then calls paint(), which uses those stored
 * values. So the colours and text always come from the most recent call.
 */
package com.dordenia.app.explorer.widget.basic.plaf;

import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OPaintTool;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * OPercnodeListCellRederer.<br>
 * [功能说明]:导入对话框展示JList的cellRenderer
 */
public class OPercnodeListCellRederer extends JPanel implements ListCellRenderer {

    private JList list;

    private Percnode listPercnode;

    /* 组件运行期变量 */
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    private Color bgColor;

    private Color textColor;

    /**
     * The font and spacing are read once from the global adapter settings when the renderer is
     * created.
     */
    private Font textFont = adapter.getGlobalFont("SMALL_FONT");

    private int space = adapter.getGlobalBaseSize("SPACING");

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        this.list = list;
        // The value must be a Percnode; any other object makes this cast fail.
        this.listPercnode = (Percnode) value;

        setBorder(null);
        // Selected cells get white text on deep blue, and other cells get black text on white.
        if (isSelected) {
            bgColor = adapter.getGlobalColor("DEEP_BLUE");
            textColor = adapter.getGlobalColor("WHITE");
        } else {
            bgColor = adapter.getGlobalColor("WHITE");
            textColor = adapter.getGlobalColor("BLACK");
        }
        return this;
    }

    /* 绘图 */
    @Override
    public void paint(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;

        /* 预准备 */
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        /* 计算绘图区域 */
        int cellW = getWidth();
        // The background height comes from a fixed local size setting, not from the cell's actual
        // height.
        int cellH = adapter.getLocalBaseSize("DIALOG_TOOLIMPORT_PERCPATH_LISTITEM_HEIGHT");

        /* 画背景 */
        g2d.setColor(bgColor);
        g2d.fillRect(0, 0, cellW, cellH);

        /* 画文字 */
        g2d.setColor(textColor);
        String showtext = listPercnode.getDispName();

        g2d.setFont(textFont);
        int offsetx = space;
        int offsety = space;
        g2d.getFontMetrics().stringWidth(showtext);
        int stringH = g2d.getFontMetrics().getHeight();
        // The text starts four spacing units from the left. It is cut to fit the cell width minus
        // those four units and one more unit on the right.
        offsetx = space * 4;

        String cutShowText =
                OPaintTool.fetchReadStringInArea(showtext, (cellW - offsetx - space),
                        g2d.getFontMetrics());

        // Centres the text line vertically and adds the ascent to get the baseline. For example,
        // cell height 30, line height 16 and ascent 12 give y = 7 + 12 = 19.
        offsety = ((cellH - stringH) / 2 + g2d.getFontMetrics().getAscent());

        g2d.drawString(cutShowText, offsetx, offsety);
    }
}
