/*
 * Paints a search box built on a text field. It draws a rounded background and border, then either
 * a search button alone or a search button joined to a settings button. It adds a placeholder tip
 * while the text is empty and a cross-shaped clear button once it is not. Button rectangles and
 * the clear button's hover and pressed state come from the model. The inherited text painting runs
 * last, and any change event received only triggers a repaint.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OSearchField;
import com.dordenia.framework.widget.basic.model.OSearchFieldModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextFieldUI;

public class OSearchFieldUI extends BasicTextFieldUI implements ChangeListener {

    private OSearchField comp;//UI绑定的组件对象
    private OSearchFieldModel model;
    /**
     * A scratch shape shared by each drawing step in update. Each step builds it while it is null
     * and sets it back to null after use, so every step gets its own shape.
     */
    Area area;
    Area contentArea;
    /**
     * The clear button's cross, rebuilt on each draw from the current clear-button area.
     */
    GeneralPath clrpath;
    BasicStroke stroke;

    Point pointTop;
    Point pointBottom;

    /**
     * Icons are cached after the first lookup, so later icon changes in the model do not reach
     * this UI instance.
     */
    BufferedImage imageSearch;
    BufferedImage imageSet;

    public static ComponentUI createUI(JComponent c) {
        return new OSearchFieldUI(c);
    }

    public OSearchFieldUI(JComponent c) {
        comp = (OSearchField) c;
        // The model is read here; update reads it again only if it is null.
        model = comp.getModel();
        area = null;
        contentArea = null;
        clrpath = null;
        stroke = null;

    }

    @Override
    public void update(Graphics g, JComponent c) {

        int width = comp.getWidth();
        int height = comp.getHeight();
        if (model == null) {
            model = comp.getModel();
        }
//        需要设置OSearchFieldModel searchButtonArea,他是用来设置不同状态点击搜索按钮范围
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (area == null) {
            // Using width-1 and height-1 keeps the right and bottom border inside the bounds.
            RoundRectangle2D r2d = new RoundRectangle2D.Double(0, 0, width - 1, height - 1, model.getRoundCornerSize(), model.getRoundCornerSize());
            area = new Area(r2d);
            r2d = null;
        }
        if (area != null) {
            OriPainter.fillAreaWithSingleColor(g2d, area, model.getBackGroundColor());
            OriPainter.drawAreaBorderWithSingleColor(g2d, area, model.getBorderColor(), model.getBorderSize());
            area = null;
        }
        // The buttons, the tip and the clear button below are painted only when the search button
        // area has a positive size.
        if (model.getSearchBtnArea().width > 0 && model.getSearchBtnArea().height > 0) {
            // In two-button mode, the search button has square corners and the settings button
            // rounded ones, and both icons are scaled to fit their areas.
            if (model.isSearchAndSet()) {
                if (area == null) {
                    RoundRectangle2D r2dSearch = new RoundRectangle2D.Double(model.getSearchBtnArea().x, model.getSearchBtnArea().y, model.getSearchBtnArea().width, model.getSearchBtnArea().height, 0, 0);
                    area = new Area(r2dSearch);
                    r2dSearch = null;
                }

                if (area != null) {
                    OriPainter.fillAreaWithSingleColor(g2d, area, model.getBtnColor());
                    if (imageSearch == null) {
                        imageSearch = model.getBaseSearchIconSmall();

                    }
                    OriPainter.drawFitImage(g2d, imageSearch, area);
                    area = null;
                }

                if (area == null) {
                    RoundRectangle2D r2dSet = new RoundRectangle2D.Double(model.getSetBtnArea().x, model.getSetBtnArea().y, model.getSetBtnArea().width, model.getSetBtnArea().height, model.getRoundCornerSize(), model.getRoundCornerSize());
                    area = new Area(r2dSet);
                    r2dSet = null;
                }

                if (area != null) {
                    OriPainter.fillAreaWithSingleColor(g2d, area, model.getBtnColor());
                    if (imageSet == null) {
                        // The settings icon is looked up by key among the global images, unlike
                        // the search icon, which the model returns directly. The result must be a
                        // BufferedImage.
                        imageSet = (BufferedImage) UIAdapterUtil.getInstance().getGlobalImage(model.getBaseSettingIconSmall());

                    }
                    OriPainter.drawFitImage(g2d, imageSet, area);
                    // A 2-pixel-wide strip of full height along the settings button's left edge is
                    // then filled in the button colour.
                    RoundRectangle2D r2dSet = new RoundRectangle2D.Double(model.getSetBtnArea().x, model.getSetBtnArea().y, 2,
                            model.getSetBtnArea().height, 0, 0);
                    area = new Area(r2dSet);
                    OriPainter.fillAreaWithSingleColor(g2d, area, model.getBtnColor());
                    area = null;
                }
            } else {


                if (area == null) {
                    // In search-only mode the button has rounded corners, and its icon is drawn
                    // unscaled at the area's top-left.
                    RoundRectangle2D r2dSearch = new RoundRectangle2D.Double(model.getSearchBtnArea().x, model.getSearchBtnArea().y, model.getSearchBtnArea().width, model.getSearchBtnArea().height, model.getRoundCornerSize(), model.getRoundCornerSize());
                    area = new Area(r2dSearch);
                    r2dSearch = null;
                }
                if (area != null) {
                    if (imageSearch == null) {
                        imageSearch = model.getBaseSearchIconSmall();

                    }
                    OriPainter.drawImage(g2d, imageSearch, area.getBounds().x, area.getBounds().y);
                    area = null;
                }
            }
            String tip = model.getTip();
            String val = comp.getText();
            // The tip area starts at the left inset with no extra padding; with height 30 and zero
            // insets it is 26 high and starts at y 2.
            if (tip != null && !tip.isEmpty() && (val == null || val.isEmpty())) {
                // Rebuilt on each tip paint from the current size.
                if (contentArea == null) {
                    Insets bound = comp.getInsets();
                    int w = comp.getWidth() - bound.left - bound.right - 4;
                    int h = comp.getHeight() - bound.top - bound.bottom - 4;
                    int x = bound.left;
                    int y = (comp.getHeight() - h) / 2;
                    contentArea = new Area(new Rectangle(x, y, w, h));
                }
                OriPainter.drawString(g2d, model.getTipFont(), contentArea, tip, model.getTipColor());
                contentArea = null;
            }


            // The clear button appears only when there is text to clear.
            if (val != null && !val.isEmpty()) {
                drawClearButton(g2d);
            }
        }
        // BasicTextUI.update only paints, so the field's text and caret land on top of the shapes
        // drawn above.
        super.update(g2d, c);
    }

    private void drawClearButton(Graphics g) {

        if (clrpath == null) {
            // The cross sits in a clrButtonSize square at the clear area's top-left, inset by 2.
            // An area at (100, 8) with size 14 gives (102,10) to (112,20) and (112,10) to
            // (102,20).
            Rectangle rect = model.getClrButtonArea();
            int offset = 2;
            int radius = model.getClrButtonSize();

            int x = rect.x;
            int y = rect.y;
            clrpath = new GeneralPath();
            clrpath.moveTo(x + offset, y + offset);
            clrpath.lineTo(x + radius - offset, y + radius - offset);

            clrpath.moveTo(x + radius - offset, y + offset);
            clrpath.lineTo(x + offset, y + radius - offset);
        }

        // A press takes priority over a hover; the colour array is read as normal, hover and
        // pressed at indices 0, 1 and 2.
        Graphics2D g2d = (Graphics2D) g;
        //判断按钮状态
        if (model.isPressClrButton()) {
            g2d.setPaint(model.getGlobalColor()[2]);//pressed color
        } else if (model.isHoverOnClrButton()) {
            g2d.setPaint(model.getGlobalColor()[1]);//hover color
        } else {
            g2d.setPaint(model.getGlobalColor()[0]);//normal color
        }

        // The stroke is built once on the first draw, so later changes to the border size are not
        // applied.
        if (stroke == null) {
            stroke = new BasicStroke(model.getClrButtonBorderSize(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
        }

        g2d.setStroke(stroke);

        g2d.draw(clrpath);
        clrpath = null;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // This repaints for every change event it receives and reads nothing from the event.
        comp.repaint();
    }
}
