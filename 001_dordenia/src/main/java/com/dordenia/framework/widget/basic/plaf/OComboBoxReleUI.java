/*
 * Paints a borderless combo box: a white rounded background, the selected value when the box is
 * not editable, and an outline only when the visual model reports hover or a border. It inherits
 * layout, the shared area fields and the value-painting helpers from OComboBoxUI, but keeps its
 * own component, model and button references. The model is read again at the start of every paint,
 * and paintCurrentValue uses that model, so it has to run after paint has set it. The arrow button
 * takes its colour and size from global UIAdapterUtil settings, not from the model.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OComboBoxNoBorder;
import com.dordenia.framework.widget.basic.OComboPopup;
import com.dordenia.framework.widget.basic.model.OCustomComboBoxModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.plaf.basic.ComboPopup;

/**
 * 没有边框的标准下拉菜单组件
 * 
 */
public class OComboBoxReleUI extends OComboBoxUI {
    
    private OComboBoxNoBorder comp;
    private OCustomComboBoxModel model;
    private UIAdapterUtil adapter;
    private JButton innerButton;
    
    public static OComboBoxReleUI createUI(JComponent c) {
        return new OComboBoxReleUI(c);
    }
    
    public OComboBoxReleUI(JComponent c) {
        super(c);
        // c must pass both this cast and the OComboBox cast in the superclass constructor,
        // otherwise construction fails with a ClassCastException.
        comp = (OComboBoxNoBorder) c;
        adapter = UIAdapterUtil.getInstance();
    }
    
    @Override
    public void paint(Graphics g, JComponent c) {
        model = comp.getVizModel();
        int width = comp.getWidth();
        int height = comp.getHeight();
        
        // The shape starts at the model offset and is one pixel smaller than the component, so
        // with offset 0 a 100x24 box gives a shape spanning x 0..99 and y 0..23.
        RoundRectangle2D r2d = new RoundRectangle2D.Double(model.getOffset(), model.getOffset(), width - 1,
                height - 1, model.getRoundCornerSize(), model.getRoundCornerSize());
        // fillArea is the inherited field, filled here and reused below as the outline shape.
        fillArea = new Area(r2d);
        OriPainter.fillAreaWithSingleColor(g, fillArea, Color.WHITE);
        
        hasFocus = comp.hasFocus();
        // An editable box shows its editor component, so the value is painted by hand only when it
        // is not editable.
        if (!comp.isEditable()) {
            Rectangle r = rectangleForCurrentValue();
            paintCurrentValue(g, r, hasFocus, comp);
        }
        
        if(model.isHover()){
            OriPainter.drawAreaBorderWithSingleColor(g, fillArea, model.getBorderColor(),
                    model.getBorderSize());
        }
        
        if (model.isHasBorder()) {
            OriPainter.drawAreaBorderWithSingleColor(g, fillArea, model.getBorderColor(),
                    model.getBorderSize());
        }
    }
    
    public void paintCurrentValue(Graphics g, Rectangle bounds, boolean hasFocus,
            OComboBoxNoBorder comp) {
        ListCellRenderer renderer = comp.getRenderer();
        Component c;
        // Index -1 asks the renderer for the combo's display cell rather than a list row; it is
        // drawn as selected only while focused with the popup closed.
        if (hasFocus && !isPopupVisible(comp)) {
            c = renderer.getListCellRendererComponent(listBox, comp.getSelectedItem(), -1, true,
                    false);
        } else {
            c = renderer.getListCellRendererComponent(listBox, comp.getSelectedItem(), -1, false,
                    false);
        }
        c.setFont(comp.getFont());
        c.setForeground(model.getTxtColor());
        // A fully transparent background lets the white fill painted above show through the
        // renderer.
        c.setBackground(new Color(0, 0, 0, 0));
        boolean shouldValidate = false;
        // Container renderers such as JPanel must be validated so their children are laid out
        // before CellRendererPane paints them.
        if (c instanceof JPanel) {
            shouldValidate = true;
        }
        // The value is drawn one pixel lower and narrower; bounds (2,2,60,20) become x 2, y 3,
        // width 58, height 19.
        currentValuePane.paintComponent(g, c, comp, bounds.x, bounds.y + 1, bounds.width - 2,
                bounds.height - 1, shouldValidate);
    }
    
    @Override
    protected ComboPopup createPopup() {
        return new OComboPopup(comboBox);
    }
    
    @Override
    protected JButton createArrowButton() {
        // Kept in a field so getInnerButton returns the same button that BasicComboBoxUI
        // installed; it stays null until then.
        innerButton = new OInnerButton();
        return innerButton;
    }
    
    @Override
    public JButton getInnerButton() {
        return innerButton;
    }
    
    /**
     * Transparent and without margin or border, so only the down arrow is visible; the default
     * JButton look is never painted.
     */
    class OInnerButton extends JButton {
        
        public OInnerButton() {
            setOpaque(false);
            setMargin(new Insets(0, 0, 0, 0));
            setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        }
        
        @Override
        public void paintComponent(Graphics g) {
            // 下方向标
            OriPainter.drawDownArrow(g, getBounds(),
                    adapter.getGlobalColor("DEEP_BLUE"),
                    adapter.getGlobalBaseSize("INNER_COMP_BORDER_SIZE"));
        }
    }
}
