/*
 * Renders rows of a popup list of text suggestions. getListCellRendererComponent stores a row's
 * value and selection on this one panel and returns it. paint then draws a rounded background in
 * the selected or normal colour and the item text, shortened to fit, with LayoutUtil highlighting
 * the item's keys in the key colour. The font, spacing and colours are read once from the UI
 * adapter in the constructor.
 */
package com.dordenia.app.explorer.widget.basic.plaf;

import com.dordenia.app.explorer.widget.basic.model.OTextPopupMenuItemData;
import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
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

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public class OTextTipPopupMenuCellRender extends JPanel implements ListCellRenderer<OTextPopupMenuItemData>{

    private OTextPopupMenuItemData data;
    private boolean isSelected;
    private boolean cellHasFocus;

    private Color itemNormalBorderColor;
    private Color itemNormalBkColor;
    private Color itemHoverBorderColor;
    private Color itemHoverBkColor;

    private Font itemFont;

    private Color itemColor;
    private Color keyColor;

    private int space;

    private UIAdapterUtil adapter;

    /**
     * Theme values are read here once and kept in fields for every later paint.
     */
    public OTextTipPopupMenuCellRender(){
        super();
        this.adapter=UIAdapterUtil.getInstance();
        itemFont=this.adapter.getGlobalFont("DESCRIPTION_FONT");
        space=this.adapter.getGlobalBaseSize("SPACING");
        itemHoverBkColor=this.adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY");
        itemHoverBorderColor=this.adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY");
        itemNormalBkColor=this.adapter.getGlobalColor("WHITE");
        itemNormalBorderColor=this.adapter.getGlobalColor("WHITE");
        itemColor=this.adapter.getGlobalColor("BLACK");
        keyColor=this.adapter.getGlobalColor("DEEP_BLUE");
    }

    @Override
    public Component getListCellRendererComponent(
            JList<? extends OTextPopupMenuItemData> list, OTextPopupMenuItemData value,
            int index, boolean isSelected, boolean cellHasFocus) {
        // The same panel is returned for every row, so each paint uses the values from the most
        // recent call.
        this.data=value;
        this.isSelected=isSelected;
        this.cellHasFocus=cellHasFocus;
        return this;
    }

    @Override
    public void paint(Graphics g){
        Graphics2D g2d=(Graphics2D)g;
        Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Color bkColor;
        Color borderColor;
        Color textColor;
        /*********** 绘制背景 *************/
        if(isSelected){
            bkColor=itemHoverBkColor;
            borderColor=itemHoverBorderColor;
            textColor=itemColor;
        }else{
            bkColor=itemNormalBkColor;
            borderColor=itemNormalBorderColor;
            textColor=itemColor;
        }
        Rectangle rect =getBounds();
        // The background covers the whole cell bounds with a 4 px corner arc.
        RoundRectangle2D r2dMark=new RoundRectangle2D.Double(0,0,rect.width,rect.height,4,4);
        Area areaMark=new Area(r2dMark);
        OriPainter.fillAreaWithSingleColor(g2d, areaMark, bkColor);
        /*********** 绘制文字 ***********/
        g2d.setFont(itemFont);
        g2d.setColor(textColor);
        // 文字高度缺省居中
        Double height=(rect.height-g.getFontMetrics().getHeight())/2.0+g.getFontMetrics().getHeight()*0.8;
        int offsetx=space;
        // A null text draws only the background, but data itself must be non-null.
        if(this.data.getText()!=null){
            offsetx=space;
            // The text is shortened to the row width minus one space on each side, so width 200
            // with space 8 allows 184 px. The same width is passed on to the keyword painter.
            String showtext=OPaintTool.fetchReadStringInArea(this.data.getText(),rect.width-space*2,g2d.getFontMetrics());
            LayoutUtil.paintRowsWithKeyword(this, showtext, offsetx, height.intValue(), rect.width-space*2, 1, this.data.getKeys(), g2d, false, keyColor, null);
        }
        // This restores the antialiasing hint saved at the start, so the list's own painting is
        // not left changed.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
    }

}
