/*
 * Label styled to look like a text field: opaque white background, description font, deep-gray
 * text and a rounded deep-blue border. Colors, font and sizes are read from the global UI adapter
 * once, at construction. The padding copies a fresh OTextField's insets so that text lines up with
 * real input fields, and paintComponent draws the border after normal painting, inset by one pixel
 * while the label owns focus.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.BorderFactory;

/**
 *
 * @ocean.desc 带圆角边框的输入框样式标签
 *
 */
public class TextFieldLabelEditor extends LabelEditor{
    
    private UIAdapterUtil adapter;

    private int roundCornerSize;
    private int borderSize;
    private Color borderColor;
    private Color backGroundColor;
    private Font contentFont;
    private Color contentColor;
    
    public TextFieldLabelEditor(){
        init();
    }
    
    private void init(){
        adapter = UIAdapterUtil.getInstance();

        roundCornerSize = adapter.getGlobalBaseSize("ROUND_CORNER_SIZE");
        borderSize = adapter.getGlobalBaseSize("COMP_BORDER_SIZE");

        borderColor = adapter.getGlobalColor("DEEP_BLUE");
        backGroundColor = adapter.getGlobalColor("WHITE");

        contentFont = adapter.getGlobalFont("DESCRIPTION_FONT");
        contentColor = adapter.getGlobalColor("TEXT_DEEP_GRAY");
        
        setOpaque(true);

        setFont(contentFont);
        setForeground(contentColor);
        setBackground(backGroundColor);

        // Created only to read its insets for the empty border below.
        OTextField field = new OTextField();

        setBorder(BorderFactory.createEmptyBorder(field.getInsets().top,field.getInsets().left,field.getInsets().bottom,field.getInsets().right));
    }
    
    @Override
    public void paintComponent(Graphics g){
        super.paintComponent(g);
        int width = getWidth();
        int height = getHeight();
        // Only the position changes with focus: a 100x30 label gets a 97x27 outline at (1,1) when
        // focused and a 99x29 outline at (0,0) otherwise, with the same color and stroke size.
        if (this.isFocusOwner()) {
            RoundRectangle2D r2d = new RoundRectangle2D.Double(1, 1, width-3, height-3, roundCornerSize, roundCornerSize);
            Area area = new Area(r2d);
            r2d = null;
            if (area != null) {
                OriPainter.drawAreaBorderWithSingleColor(g, area, borderColor, borderSize);
            }
        } else{
            RoundRectangle2D r2d = new RoundRectangle2D.Double(0, 0, width-1, height-1, roundCornerSize, roundCornerSize);
            Area area = new Area(r2d);
            r2d = null;
            if (area != null) {
                OriPainter.drawAreaBorderWithSingleColor(g, area, borderColor, borderSize);
            }
        }
    }
    
}
