/*
 * Paints a search text field with custom shapes, then lets the standard text field painting draw
 * on top. Each paint fills and outlines a rounded background and draws a search button, plus a
 * settings button in the two-button layout. It shows the model's tip while the text is empty and
 * draws a clear cross once there is text. All sizes, colours and areas come from
 * OSearchFieldModel. The shape fields are cleared after each use so they are rebuilt from the
 * current size on every paint, while the icons and the cross stroke are built once and kept. A
 * change event only triggers a repaint.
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

/**
 * OSearchField的UI实现类
 */
public class OSearchFieldUI extends BasicTextFieldUI implements ChangeListener {
    /** ui所代理的组件 */
    private OSearchField comp;
    /** 模型 */
    private OSearchFieldModel model;

    /** 绘制用的图形区域 */
    Area area;
    /**
     * Box for the tip text, rebuilt on each paint that shows the tip.
     */
    Area contentArea;
    /** 绘制清除按钮需要用到的路经 */
    GeneralPath clrpath;
    /**
     * Stroke for the clear cross, created on the first cross paint from the model's border size
     * and reused after that.
     */
    BasicStroke stroke;
    Point pointTop;
    Point pointBottom;
    /**
     * Search icon taken from the model on first use and kept for later paints.
     */
    BufferedImage imageSearch;
    /**
     * Settings icon looked up through UIAdapterUtil with the model's key on first use; the result
     * is cast to BufferedImage.
     */
    BufferedImage imageSet;

    /**
     * 创建ui方法
     *
     * @param c
     * @return
     */
    public static ComponentUI createUI(JComponent c) {
        return new OSearchFieldUI(c);
    }

    /**
     * 构造方法
     *
     * @param component
     */
    public OSearchFieldUI(JComponent component) {
        // The cast throws ClassCastException if the component is not an OSearchField.
        comp = (OSearchField) component;
        model = comp.getModel();
        area = null;
        contentArea = null;
        clrpath = null;
        stroke = null;
    }

    /*
     * (non-Javadoc)
     *
     * @see javax.swing.plaf.basic.BasicTextFieldUI#update(java.awt.Graphics, javax.swing.JComponent)
     */
    @Override
    public void update(Graphics g, JComponent c) {
        // The size is read once per paint; the background shape below spans 0..width-1 and
        // 0..height-1, so its right and bottom edges lie on the last pixel row and column.
        int width = comp.getWidth();
        int height = comp.getHeight();

        // Falls back to asking the component again when no model was available at construction.
        if (model == null) {
            model = comp.getModel();
        }
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        // Each block below sets area back to null after using it, so it is always null here and
        // the outer shape follows the current size.
        if (area == null) {
            RoundRectangle2D r2d = new RoundRectangle2D.Double(0, 0, width - 1, height - 1,
                    model.getRoundCornerSize(),
                    model.getRoundCornerSize());
            area = new Area(r2d);
            r2d = null;
        }

        if (area != null) {
            // 绘制底色及边线
            OriPainter.fillAreaWithSingleColor(g2d, area, model.getBackGroundColor());
            OriPainter.drawAreaBorderWithSingleColor(g2d, area, model.getBorderColor(), model.getBorderSize());
            area = null;
        }

        // 绘制搜索与设置按钮
        if (model.getSearchBtnArea().width <= 0 || model.getSearchBtnArea().height <= 0) {
            // If the search button area has no width or height, painting stops after the
            // background, border and text. The tip and the clear button are skipped.
            super.update(g2d, c);
            return;
        }
        // Two-button layout: a square-cornered search button and a rounded settings button, both
        // filled with the button colour and with icons fitted to their areas.
        if (model.isSearchAndSet()) {
            // 画搜索按钮
            if (area == null) {
                RoundRectangle2D r2dSearch = new RoundRectangle2D.Double(model.getSearchBtnArea().x, model
                        .getSearchBtnArea().y, model.getSearchBtnArea().width, model.getSearchBtnArea().height, 0,
                        0);
                area = new Area(r2dSearch);
                r2dSearch = null;
            }
            if (area != null) {
                // 填充颜色
                OriPainter.fillAreaWithSingleColor(g2d, area, model.getBtnColor());
                // 绘制图标
                if (imageSearch == null) {
                    imageSearch = model.getBaseSearchIconSmall();
                }
                OriPainter.drawFitImage(g2d, imageSearch, area);
                area = null;
            }
            // 画设置按钮
            if (area == null) {
                RoundRectangle2D r2dSet = new RoundRectangle2D.Double(model.getSetBtnArea().x, model.getSetBtnArea()
                        .y, model.getSetBtnArea().width, model.getSetBtnArea().height,
                        model.getRoundCornerSize(), model
                                .getRoundCornerSize());
                area = new Area(r2dSet);
                r2dSet = null;
            }
            if (area != null) {
                // 填充颜色
                OriPainter.fillAreaWithSingleColor(g2d, area, model.getBtnColor());
                // 绘制图标
                if (imageSet == null) {
                    imageSet = (BufferedImage)
                            UIAdapterUtil.getInstance().getGlobalImage(model.getBaseSettingIconSmall());
                }
                OriPainter.drawFitImage(g2d, imageSet, area);
                // After the settings icon is drawn, a 2-pixel-wide strip along the left edge of
                // the settings area is filled with the button colour, on top of whatever was
                // painted there.
                RoundRectangle2D r2dSet = new RoundRectangle2D.Double(model.getSetBtnArea().x, model.getSetBtnArea()
                        .y, 2, model.getSetBtnArea().height, 0, 0);
                area = new Area(r2dSet);
                // 填充颜色
                OriPainter.fillAreaWithSingleColor(g2d, area, model.getBtnColor());
                area = null;
            }
        } else {
            // Search-only layout: the rounded shape is used only for its bounds, and nothing is
            // filled.
            if (area == null) {
                RoundRectangle2D r2dSearch = new RoundRectangle2D.Double(model.getSearchBtnArea().x, model
                        .getSearchBtnArea().y, model.getSearchBtnArea().width, model.getSearchBtnArea().height, model
                        .getRoundCornerSize(), model.getRoundCornerSize());
                area = new Area(r2dSearch);
                r2dSearch = null;
            }
            if (area != null) {
                // 绘制图标
                if (imageSearch == null) {
                    imageSearch = model.getBaseSearchIconSmall();
                }
                // The icon is placed at the top-left of the search area's bounds instead of being
                // fitted as in the two-button layout.
                OriPainter.drawImage(g2d, imageSearch, area.getBounds().x, area.getBounds().y);
                area = null;
            }
        }
        // 绘制提示文本
        String tip = model.getTip();
        String val = comp.getText();
        // The tip appears only when it is non-empty and the field holds no text; null text counts
        // as empty.
        if (tip != null && (!tip.isEmpty()) && (val == null || val.isEmpty())) {
            // 绘制提示
            if (contentArea == null) {
                // 计算文本区域的高宽
                Insets bound = comp.getInsets();
                // The tip area is inset by the component insets plus 4 pixels and centred
                // vertically. For example, on a 200x30 field with 3-pixel insets, w=190, h=20, x=3
                // and y=5. It is recomputed on each tip paint from the current size.
                int w = comp.getWidth() - bound.left - bound.right - 4;
                int h = comp.getHeight() - bound.top - bound.bottom - 4;
                int x = bound.left;
                int y = (comp.getHeight() - h) / 2;
                contentArea = new Area(new Rectangle(x, y, w, h));
            }

            OriPainter.drawString(g2d, model.getTipFont(), contentArea, tip, model.getTipColor());
            // Cleared so that the next tip paint measures the field again.
            contentArea = null;
        }

        // 绘制清空按钮，只有在文本中有内容时才绘制
        if (val != null && (!val.isEmpty())) {
            drawClearButton(g2d);
        }

        // Called last so the text field's own painting is laid over the shapes drawn above.
        super.update(g2d, c);
    }

    /**
     * 画清除按钮
     *
     * @param g
     */
    private void drawClearButton(Graphics g) {
        // clrpath is reset at the end of each call, so the cross always follows the model's
        // current clear-button area.
        if (clrpath == null) {
            Rectangle rect = model.getClrButtonArea();
            int offset = 2;
            int radius = model.getClrButtonSize();
            // The cross is two diagonals inside a square of side radius, inset by offset; for an
            // area at (100,8) with size 14, the lines run (102,10)-(112,20) and (112,10)-(102,20).
            int x = rect.x;
            int y = rect.y;

            clrpath = new GeneralPath();
            clrpath.moveTo(x + offset, y + offset);
            clrpath.lineTo(x + radius - offset, y + radius - offset);

            clrpath.moveTo(x + radius - offset, y + offset);
            clrpath.lineTo(x + offset, y + radius - offset);
        }
        Graphics2D g2d = (Graphics2D) g;
        // Pressed takes priority over hover; the model's global colour array must hold at least
        // three entries: index 2 for pressed, 1 for hover, 0 otherwise.
        if (model.isPressClrButton()) {
            g2d.setPaint(model.getGlobalColor()[2]);
        } else if (model.isHoverOnClrButton()) {
            g2d.setPaint(model.getGlobalColor()[1]);
        } else {
            g2d.setPaint(model.getGlobalColor()[0]);
        }

        if (stroke == null) {
            // 设置路径线条大小及风格
            stroke = new BasicStroke(model.getClrButtonBorderSize(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
        }
        g2d.setStroke(stroke);
        g2d.draw(clrpath);
        clrpath = null;
    }

    /*
     * (non-Javadoc)
     *
     * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        // Any change event reported to this listener causes a full repaint of the field.
        comp.repaint();
    }
}
