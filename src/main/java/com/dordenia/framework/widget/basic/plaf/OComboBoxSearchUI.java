/*
 * Paints the toolbar search combo box with the same background, button square and corner patch as
 * OComboBoxUI. It does not record button areas in the model and does not manage a go button.
 * Instead of using the cell renderer, it always draws a formatted text line built from a global
 * string template and the selected item. Editable boxes hide their editor so that this text stays
 * visible. Like the base class, it reads the visual model at each paint, and the popup and arrow
 * button use that model.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OComboBox;
import com.dordenia.framework.widget.basic.OComboPopup;
import com.dordenia.framework.widget.basic.model.OCustomComboBoxModel;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.ComboPopup;

/**
 * 标准工具栏下拉菜单组件
 * 
 */
public class OComboBoxSearchUI extends OComboBoxUI {
    
    private OComboBox comp;
    private OCustomComboBoxModel model;
    private JButton innerButton;
    
    public static ComponentUI createUI(JComponent c) {
        return new OComboBoxSearchUI(c);
    }
    
    public OComboBoxSearchUI(JComponent c) {
        super(c);
        // The shadowing comp and model fields are separate from the base class's private ones, and
        // this class's own methods work with them.
        comp = (OComboBox) c;
    }
    
    @Override
    public void paint(Graphics g, JComponent c) {
        model = comp.getVizModel();
        int width = comp.getWidth();
        int height = comp.getHeight();
        // Marking the box non-opaque on every paint keeps Swing from filling a rectangle behind
        // the rounded corners.
        comp.setOpaque(false);
        
        RoundRectangle2D r2d = new RoundRectangle2D.Double(model.getOffset(), model.getOffset(),
                width - 1, height - 1, model.getRoundCornerSize(), model.getRoundCornerSize());
        RoundRectangle2D r2dBtnArea = new RoundRectangle2D.Double(width - height + model.getOffset(),
                model.getOffset(), height - 1, height - 1, model.getRoundCornerSize(),
                model.getRoundCornerSize());
        
        fillArea = new Area(r2d);
        
        // 按钮区域左侧的圆角需要单独绘制补齐
        RoundRectangle2D r2dBtnAreaTop = new RoundRectangle2D.Double(width - height + model.getOffset(),
                model.getOffset(), (height - 1) / 2, height - model.getOffset() * 2, 0d, 0d);
        btnTopArea = new Area(r2dBtnAreaTop);
        
        OriPainter.fillAreaWithSingleColor(g, fillArea, model.getBackGroundColor(), 50);
        btnArea = new Area(r2dBtnArea);
        OriPainter.fillAreaWithSingleColor(g, btnArea, model.getBtnColor());
        OriPainter.fillAreaWithSingleColor(g, btnTopArea, model.getBtnColor());
        
        hasFocus = comp.hasFocus();
        // Both branches paint the text; the editable one first hides the editor component so it
        // cannot cover the painted text.
        if (!comp.isEditable()) {
            Rectangle r = rectangleForCurrentValue();
            paintCurrentValue(g, r, hasFocus, comp);
        } else {
            comp.getEditor().getEditorComponent().setVisible(false);
            Rectangle r = rectangleForCurrentValue();
            paintCurrentValue(g, r, hasFocus, comp);
        }
        
        OriPainter.drawAreaBorderWithSingleColor(g, fillArea, model.getBorderColor(),
                model.getBorderSize());
        
        // 切断引用
        r2dBtnArea = null;
        r2dBtnAreaTop = null;
        r2d = null;
        fillArea = null;
        btnTopArea = null;
        btnArea = null;
    }
    
    @Override
    public void paintCurrentValue(Graphics g, Rectangle bounds, boolean hasFocus,
            OComboBox comp) {
        // Bounds (2,2,60,20) give a text rectangle of x 2, y 3, width 58, height 19, and 58 is the
        // width passed on below.
        Rectangle textRectangle = new Rectangle(bounds.x, bounds.y + 1, bounds.width - 2,
                bounds.height - 1);
        Area textArea = new Area(textRectangle);
        // The selected item is inserted into the localized template fetched from UIAdapterUtil;
        // the renderer and the hasFocus flag play no part here.
        String text = String.format(
                UIAdapterUtil.getInstance().getGlobalString("Widget_File_QueryResultTip"),
                comp.getSelectedItem());
        // The string, the area width and the current font metrics go to OPaintTool, and whatever
        // string it returns is drawn in the model's text colour.
        text = OPaintTool.fetchReadStringInArea(text, (int) textArea.getBounds().getWidth(),
                g.getFontMetrics());
        OriPainter.drawString(g, g.getFont(), textArea, text, model.getTxtColor());
        
    }
    
    @Override
    protected ComboPopup createPopup() {
        OComboPopup pop = new OComboPopup(comboBox);
        // As in the base class, a press in the popup list sets clickPop on the model that was read
        // at the last paint.
        pop.getList().addMouseListener(new MouseAdapter() {
            
            @Override
            public void mousePressed(MouseEvent e) {
                model.setClickPop(true);
            }
        });
        return pop;
    }
    
    @Override
    protected JButton createArrowButton() {
        innerButton = new OInnerButton();
        return innerButton;
    }
    
    @Override
    public JButton getInnerButton() {
        // This returns this class's own button; the base class field stays null because
        // createArrowButton is overridden here.
        return innerButton;
    }
    
    class OInnerButton extends JButton {
        
        public OInnerButton() {
            setOpaque(false);
            setMargin(new Insets(0, 2, 0, 2));
            setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        }
        
        @Override
        public void paintComponent(Graphics g) {
            // Arrow colour and size come from this class's model rather than from the base
            // class's.
            OriPainter.drawDownArrow(g, getBounds(), OComboBoxSearchUI.this.model.getArrowColor(),
                    OComboBoxSearchUI.this.model.getArrowSize());
        }
    }
}
