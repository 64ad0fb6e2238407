/*
 * Draws a combo box from the component's visual model, OCustomComboBoxModel. The field is a
 * rounded rectangle and there is a square drop-down area at its right end. The current value sits
 * on the left, and a separate go button sits between the value and the drop-down. paint re-reads
 * the model every time and records the drop-down and go-button rectangles back into it. Because
 * the inner arrow button and the popup's mouse listener use the model field that paint sets, the
 * combo must have been painted before they rely on it. LayoutHandler and rectForCurrentValue both
 * reserve two slots of about the box height at the right end.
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

public class OComboBoxUI extends BasicComboBoxUI {
    private OComboBox comp;
    private OCustomComboBoxModel model;

    private JButton innerButton;

    /**
     * These shapes are rebuilt in each paint and set to null at its end, so their values are only
     * meaningful during one paint.
     */
    Area btnArea;
    Area fillArea;
    Area btnTopArea;

    public static ComponentUI createUI(JComponent c) {
        return new OComboBoxUI(c);
    }

    public OComboBoxUI(JComponent c) {
        comp = (OComboBox) c;

        btnArea = null;
        fillArea = null;
    }

    public void paint(Graphics g, JComponent c) {
        // The model is fetched on every paint, so a model swapped on the component takes effect on
        // its next repaint.
        model = comp.getVizModel();
        int width = comp.getWidth();
        int height = comp.getHeight();

        RoundRectangle2D r2d = new RoundRectangle2D.Double(model.getOffset(), model.getOffset(), width - 1,
                height - 1, model.getRoundCornerSize(), model.getRoundCornerSize());

        // The drop-down area is a square of side height - 1 at the right end. For width 200,
        // height 30 and offset 0 it starts at x=170 and is 29 by 29.
        RoundRectangle2D r2dBtnArea = new RoundRectangle2D.Double(width - height + model.getOffset(),
                model.getOffset(), height - 1, height - 1, model.getRoundCornerSize(),
                model.getRoundCornerSize());

        // backGround
        fillArea = new Area(r2d);
        // The same square is stored in the model as a plain Rectangle, for code outside this paint
        // to read.
        model.setDownButtonArea(new Rectangle(width - height + model.getOffset(), model.getOffset(),
                height - 1, height - 1));

        // This unrounded strip covers the left half of the drop-down square, (29)/2 = 14 wide in
        // the example, and is painted the button colour. As a result the drop-down only shows
        // rounded corners on its outer side.
        RoundRectangle2D r2dBtnAreaTop = new RoundRectangle2D.Double(width - height + model.getOffset(), model.getOffset(),
                (height - 1) / 2, height - model.getOffset() * 2, 0, 0);

        btnTopArea = new Area(r2dBtnAreaTop);
        OriPainter.fillAreaWithSingleColor(g, fillArea, model.getBackGroundColor());

        // btnArea
        btnArea = new Area(r2dBtnArea);

        OriPainter.fillAreaWithSingleColor(g, btnArea, model.getBtnColor());
        OriPainter.fillAreaWithSingleColor(g, btnTopArea, model.getBtnColor());

        // text
        hasFocus = comp.hasFocus();
        // A non-editable combo paints its selected value through the renderer. An editable one
        // instead relies on the editor component, which is made visible here.
        if (!comp.isEditable()) {
            Rectangle r = rectangleForCurrentValue();
            paintCurrentValue(g, r, hasFocus, comp);
        } else {
            comp.getEditor().getEditorComponent().setVisible(true);
        }

        // Border
        OriPainter.drawAreaBorderWithSingleColor(g, fillArea, model.getBorderColor(), model.getBorderSize());

        // GoButton
        resetGoButton(g);
        // The go button is added to the combo at most once, since after the first add it has a
        // parent. It is added only for an editable combo.
        if (comp.getGoBtn().getParent() == null) {
            if (comp.isEditable()) {
                comp.add(comp.getGoBtn());
            }
        }
        // The go button's visibility follows the model's focus flag on every paint.
        if (model.isIsFocus()) {
            comp.getGoBtn().setVisible(true);
        } else {
            comp.getGoBtn().setVisible(false);
        }

        r2dBtnArea = null;
        r2dBtnAreaTop = null;
        r2d = null;
        fillArea = null;
        btnTopArea = null;
        btnArea = null;
    }

    /**
     * Chooses the go button's image from the model's image array: index 2 when pressed, 1 when
     * hovered, 0 otherwise, so the array needs at least three entries.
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

        // A height of zero means no area has been recorded yet. The slot to the left of the
        // drop-down is then used: for width 200, height 30 and offset 0 that is x=140, 30 wide and
        // 30 high.
        if (model.getGoButtonArea().getHeight() == 0) {
            int width = comp.getWidth();
            int height = comp.getHeight();
            Rectangle rect = new Rectangle(width - 2 * height + model.getOffset(), 0, height + model.getOffset(),
                    height);
            model.setGoButtonArea(rect);
        }
        comp.getGoBtn().getModel().setToolBarImg(image);
    }

    /**
     * The renderer is called with index -1, which is how Swing marks the combo's own display value
     * as opposed to a list row. It is shown as selected only while focused with the popup closed.
     */
    public void paintCurrentValue(Graphics g, Rectangle bounds, boolean hasFocus, OComboBox comp) {
        ListCellRenderer renderer = comp.getRenderer();
        Component c;

        if (hasFocus && !isPopupVisible(comp)) {
            c = renderer.getListCellRendererComponent(listBox, comp.getSelectedItem(), -1, true, false);
        } else {
            c = renderer.getListCellRendererComponent(listBox, comp.getSelectedItem(), -1, false, false);
        }
        c.setFont(comp.getFont());
        if (hasFocus && !isPopupVisible(comp)) {
            c.setForeground(model.getTxtColor());
            c.setBackground(model.getBackGroundColor());
        } else {
            c.setForeground(model.getTxtColor());
            c.setBackground(model.getBackGroundColor());
        }
        boolean shouldValidate = false;
        // Renderers that are JPanels are validated before painting so that their child components
        // are laid out.
        if (c instanceof JPanel) {
            shouldValidate = true;
        }

        // The value is painted one pixel lower and slightly narrower and shorter than the bounds,
        // which keeps it off the drawn border.
        currentValuePane.paintComponent(g, c, comp, bounds.x, bounds.y + 1, bounds.width - 2,
                bounds.height - 1, shouldValidate);
    }

    // ~ popup
    protected ComboPopup createPopup() {
        OComboPopup pop = new OComboPopup(this.comboBox);
        // Pressing in the popup list marks the click in the model as one made on the popup.
        pop.getList().addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                OComboBoxUI.this.model.setClickPop(true);
            }
        });
        return pop;
    }

    // ~ Button
    protected JButton createArrowButton() {
        // The arrow button is kept in a field so that getInnerButton can hand out the same
        // instance that the base UI installs.
        innerButton = new OInnerButton();
        return innerButton;
    }

    public JButton getInnerButton() {
        return this.innerButton;
    }

    class OInnerButton extends JButton {

        public OInnerButton() {
            setOpaque(false);
            setMargin(new Insets(0, 2, 0, 2));

            setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        }

        /**
         * The default button painting is replaced entirely with a down arrow in the model's colour
         * and size, and no background is painted, in line with setOpaque(false).
         */
        public void paintComponent(Graphics g) {
            OriPainter.drawDownArrow(g, this.getBounds(), OComboBoxUI.this.model.getArrowColor(),
                    OComboBoxUI.this.model.getArrowSize());
        }
    }

    // ~ layout
    public class LayoutHandler implements LayoutManager {

        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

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

            // The arrow button is a square the height of the area inside the insets. For height 30
            // with 1-pixel insets it is 28 by 28 at x = width - 29 in left-to-right order, and on
            // the left edge otherwise.
            Insets insets = getInsets();

            int buttonHeight = height - (insets.top + insets.bottom);
            int buttonWidth = buttonHeight;
            if (arrowButton != null) {
                Insets arrowInsets = OComboBoxUI.this.arrowButton.getInsets();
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

            // The go button gets the same slot that resetGoButton computes, so the layout and the
            // painted go-button area agree.
            if (OComboBoxUI.this.comp.getGoBtn() != null) {
                if (OComboBoxUI.this.comp.getVizModel() != null) {
                    Rectangle rect = new Rectangle(width - 2 * height + OComboBoxUI.this.comp.getVizModel().getOffset(), 0,
                            height + OComboBoxUI.this.comp.getVizModel().getOffset(), height);
                    OComboBoxUI.this.comp.getGoBtn().setPreferredSize(
                            new Dimension(height + OComboBoxUI.this.comp.getVizModel().getOffset(), height));
                    OComboBoxUI.this.comp.getGoBtn().setBounds(rect);
                }
            }
            // The editor is given exactly the value area, keeping it clear of both button slots.
            if (editor != null) {
                Rectangle cvb = rectForCurrentValue();
                editor.setBounds(cvb);
            }
        }
    }

    public LayoutManager getLayoutManager() {
        // Each call returns a new handler instance.
        return new LayoutHandler();
    }

    /**
     * The value width is the inner width minus two box heights, which reserves the go-button and
     * drop-down slots. For width 200, height 30 and zero insets it is 140. Right-to-left layouts
     * shift the area right by the arrow button's width instead.
     */
    public Rectangle rectForCurrentValue() {
        int width = comp.getWidth();
        int height = comp.getHeight();
        Insets insets = getInsets();
        int buttonSize = height - (insets.top + insets.bottom);
        if (arrowButton != null) {
            buttonSize = arrowButton.getWidth();
        }

        if (comp.getComponentOrientation().isLeftToRight()) {
            return new Rectangle(insets.left, insets.top,
                    width - (insets.left + insets.right + 2 * height),
                    height - (insets.top + insets.bottom));
        }
        return new Rectangle(insets.left + buttonSize, insets.top,
                width - (insets.left + insets.right + 2 * height),
                height - (insets.top + insets.bottom));
    }
}
