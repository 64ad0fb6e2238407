/*
 * Paints the condition-panel combo box from its OComboBox visual model and lays out its children.
 * Each paint fills a rounded background, draws a square button area at the right end plus a patch
 * that squares off that area's left corners, and then draws the value or shows the editor. It
 * finishes with the outline and the state of the extra go button. The model is a two-way channel:
 * paint writes the down-button and go-button rectangles into it and the popup list sets its
 * clickPop flag. In turn it supplies the colours and the pressed, hover and focus flags.
 * LayoutHandler and rectForCurrentValue split the width the same way: value on the left, then the
 * go button, then the arrow, each button one height wide.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.widget.basic.OComboBox;
import com.dordenia.framework.widget.basic.OComboPopup;
import com.dordenia.framework.widget.basic.model.OCustomComboBoxModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.ComboPopup;

/**
 * 条件面板下拉菜单组件UI
 */
public class OComboBoxUI extends BasicComboBoxUI {
    
    private OComboBox comp;
    private OCustomComboBoxModel model;
    private JButton innerButton;
    
    Area btnArea;
    Area fillArea;
    Area btnTopArea;
    
    public static ComponentUI createUI(JComponent c) {
        return new OComboBoxUI(c);
    }
    
    /**
     * The component must be an OComboBox; the superclass gets its comboBox reference later, during
     * installUI.
     */
    public OComboBoxUI(JComponent c) {
        this.comp = (OComboBox) c;
        btnArea = null;
        fillArea = null;
    }
    
    @Override
    public void paint(Graphics g, JComponent c) {
        model = comp.getVizModel();
        int width = comp.getWidth();
        int height = comp.getHeight();
        
        RoundRectangle2D r2d = new RoundRectangle2D.Double(model.getOffset(), model.getOffset(), width - 1,
                height - 1, model.getRoundCornerSize(), model.getRoundCornerSize());
        // The button shape is a square of side height-1 at the right end; with width 120, height
        // 24 and offset 0 it starts at x 96 and is 23 pixels wide.
        RoundRectangle2D r2dBtnArea = new RoundRectangle2D.Double(width - height + model.getOffset(),
                model.getOffset(), height - 1, height - 1, model.getRoundCornerSize(),
                model.getRoundCornerSize());
        
        fillArea = new Area(r2d);
        // 右边按钮区域
        model.setDownButtonArea(new Rectangle(width - height + model.getOffset(), model.getOffset(),
                height - 1, height - 1));
        
        // 按钮区域左侧的圆角需要单独绘制补齐
        RoundRectangle2D r2dBtnAreaTop = new RoundRectangle2D.Double(width - height + model.getOffset(),
                model.getOffset(), (height - 1) / 2, height - model.getOffset() * 2, 0d, 0d);
        // With height 24 and offset 0 the patch is 11 wide ((24-1)/2 in integer division) and 24
        // tall, covering the left half of the button square so its left edge meets the text area
        // without rounding.
        btnTopArea = new Area(r2dBtnAreaTop);
        
        // 背景填充 绘制的是普通单色形状
        OriPainter.fillAreaWithSingleColor(g, fillArea, model.getBackGroundColor());
        // 对应按钮的形状的绘制
        btnArea = new Area(r2dBtnArea);
        // The button shape and its patch are filled after the background so they sit on top of it
        // in the same colour.
        OriPainter.fillAreaWithSingleColor(g, btnArea, model.getBtnColor());
        OriPainter.fillAreaWithSingleColor(g, btnTopArea, model.getBtnColor());
        
        hasFocus = comp.hasFocus();
        // In an editable box the editor shows the value, so it is only made visible here.
        if (!comp.isEditable()) {
            Rectangle r = rectangleForCurrentValue();
            paintCurrentValue(g, r, hasFocus, comp);
        } else {
            comp.getEditor().getEditorComponent().setVisible(true);
        }
        
        // The outline comes after all fills so none of them cover it.
        OriPainter.drawAreaBorderWithSingleColor(g, fillArea, model.getBorderColor(),
                model.getBorderSize());
        resetGoButton(g);
        
        // The go button is added lazily, the first time an editable box is painted; the parent
        // check stops it being added twice.
        if (comp.getGoBtn().getParent() == null && comp.isEditable()) {
            comp.add(comp.getGoBtn());
        }
        
        // Go button visibility follows the model's focus flag on every paint.
        if (model.isIsFocus()) {
            comp.getGoBtn().setVisible(true);
        } else {
            comp.getGoBtn().setVisible(false);
        }
        
        // 切断引用
        r2dBtnArea = null;
        // After paint returns, the area fields are null again, so they hold shapes only during a
        // paint call.
        r2dBtnAreaTop = null;
        r2d = null;
        fillArea = null;
        btnTopArea = null;
        btnArea = null;
    }
    
    /**
     * Pressed wins over hover: the image index is 2 when pressed, 1 when hovered and 0 otherwise,
     * so the model must supply at least three images.
     */
    private void resetGoButton(Graphics g) {
        Image image = null;
        if (model.isPressGoButton()) {
            image = model.getGoButtonImages()[2];
        } else if (model.isHoverOnGoButton()) {
            image = model.getGoButtonImages()[1];
        } else {
            image = model.getGoButtonImages()[0];
        }
        
        // The go-button area is computed only while its height is 0 and keeps that first value
        // afterwards; with width 120, height 24 and offset 0 it is (72, 0, 24, 24), directly left
        // of the button square at x 96.
        if (model.getGoButtonArea().getHeight() == 0) {
            int width = comp.getWidth();
            int height = comp.getHeight();
            Rectangle rect = new Rectangle(width - 2 * height + model.getOffset(), 0, height
                    + model.getOffset(), height);
            model.setGoButtonArea(rect);
        }
        
        comp.getGoBtn().getModel().setToolBarImg(image);
    }
    
    public void paintCurrentValue(Graphics g, Rectangle bounds, boolean hasFocus, OComboBox comp) {
        ListCellRenderer renderer = comp.getRenderer();
        Component c;
        if (hasFocus && !isPopupVisible(comp)) {
            c = renderer.getListCellRendererComponent(listBox, comp.getSelectedItem(), -1, true,
                    false);
        } else {
            c = renderer.getListCellRendererComponent(listBox, comp.getSelectedItem(), -1, false,
                    false);
        }
        c.setFont(comp.getFont());
        c.setForeground(model.getTxtColor());
        // Unlike the borderless variant, the renderer gets the model's background colour, matching
        // the fill behind it.
        c.setBackground(model.getBackGroundColor());
        
        boolean shouldValidate = false;
        if (c instanceof JPanel) {
            shouldValidate = true;
        }
        currentValuePane.paintComponent(g, c, comp, bounds.x, bounds.y + 1, bounds.width - 2,
                bounds.height - 1, shouldValidate);
    }
    
    @Override
    protected ComboPopup createPopup() {
        OComboPopup pop = new OComboPopup(comboBox);
        // A press in the popup list records clickPop in the model that the most recent paint read.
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
    
    public JButton getInnerButton() {
        return innerButton;
    }
    
    class OInnerButton extends JButton {
        
        public OInnerButton() {
            setOpaque(false);
            // Two pixels of margin and empty border on each side keep the arrow away from the
            // button edges.
            setMargin(new Insets(0, 2, 0, 2));
            setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        }
        
        @Override
        public void paintComponent(Graphics g) {
            // 下方向标
            OriPainter.drawDownArrow(g, getBounds(), OComboBoxUI.this.model.getArrowColor(),
                    OComboBoxUI.this.model.getArrowSize());
        }
    }
    
    /**
     * Lays out the combo box.
     */
    public class LayoutHandler implements LayoutManager {
        
        public void addLayoutComponent(String name, Component comp) {}
        
        public void removeLayoutComponent(Component comp) {}
        
        /**
         * Both size queries defer to the combo box itself instead of measuring its children.
         */
        public Dimension preferredLayoutSize(Container parent) {
            return parent.getPreferredSize();
        }
        
        public Dimension minimumLayoutSize(Container parent) {
            return parent.getMinimumSize();
        }
        
        public void layoutContainer(Container parent) {
            
            JComboBox cb = (JComboBox) parent;
            int width = cb.getWidth();
            int height = cb.getHeight();
            
            Insets insets = getInsets();
            // The arrow button is a square as tall as the inner height; with height 24 and no
            // insets it is 24x24 at x width-24 in left-to-right order, and at the left edge
            // otherwise.
            int buttonHeight = height - (insets.top + insets.bottom);
            int buttonWidth = buttonHeight;
            if (arrowButton != null) {
                arrowButton.getInsets();
                buttonWidth = buttonHeight;
            }
            
            if (arrowButton != null) {
                if (cb.getComponentOrientation().isLeftToRight()) {
                    arrowButton.setBounds(width - (insets.right + buttonWidth), insets.top, buttonWidth,
                            buttonHeight);
                } else {
                    arrowButton.setBounds(insets.left, insets.top, buttonWidth, buttonHeight);
                }
            }
            
            if (comp.getGoBtn() != null && comp.getVizModel() != null) {
                // Same formula as resetGoButton, so the go button sits left of the arrow; it is
                // laid out only when both the button and the visual model exist.
                Rectangle rect = new Rectangle(width - 2 * height + comp.getVizModel().getOffset(), 0, height
                        + comp.getVizModel().getOffset(), height);
                comp.getGoBtn().setPreferredSize(
                        new Dimension(height + comp.getVizModel().getOffset(), height));
                comp.getGoBtn().setBounds(rect);
            }
            
            if (editor != null) {
                // The editor uses rectForCurrentValue, so it leaves room for both buttons.
                Rectangle cvb = rectForCurrentValue(); // for updating Editor
                editor.setBounds(cvb);
            }
        }
    }
    
    public LayoutManager getLayoutManager() {
        // Each call returns a new handler; it keeps no state and reads sizes and insets at layout
        // time.
        return new LayoutHandler();
    }
    
    public Rectangle rectForCurrentValue() {
        int width = comp.getWidth();
        int height = comp.getHeight();
        Insets insets = getInsets();
        
        int buttonSize = height - (insets.top + insets.bottom);
        if (arrowButton != null) {
            buttonSize = arrowButton.getWidth();
        }
        
        if (comp.getComponentOrientation().isLeftToRight()) {
            // Twice the height plus the right inset a second time is reserved for the two buttons;
            // width 120, height 24 and zero insets give (0, 0, 72, 24), ending where the go button
            // starts.
            return new Rectangle(insets.left, insets.top, width
                    - (insets.left + insets.right + 2 * height + insets.right), height
                    - (insets.top + insets.bottom));
        } else {
            // In right-to-left order only the start moves, by the arrow button's actual width, or
            // by the inner height before that button exists.
            return new Rectangle(insets.left + buttonSize, insets.top, width
                    - (insets.left + insets.right + 2 * height + insets.right), height
                    - (insets.top + insets.bottom));
        }
    }
}
