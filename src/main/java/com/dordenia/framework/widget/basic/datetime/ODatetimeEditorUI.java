/*
 * Paints an ODatetimeEditor. Each update fills and outlines a rounded field from the model's
 * simpArea and writes the date formatted by style. It then draws the clear cross when allowed,
 * followed by the calendar icon. The rendering hints it changes are saved first and put back at
 * the end. The model is read from the component on every update, stateChanged just repaints, and
 * the shapes built during a paint are cleared afterwards so the next paint rebuilds them from
 * current bounds.
 */
package com.dordenia.framework.widget.basic.datetime;

import com.dordenia.framework.widget.basic.ODatetimeEditor;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.RoundRectangle2D;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class ODatetimeEditorUI extends BasicPanelUI implements ChangeListener
{
    protected ODatetimeEditor comp;
    protected ODatetimeEditorModel model;
    /**
     * Holds the rounded outline and then the text box within one update, and is set to null at its
     * end.
     */
    protected Area textFieldArea;
    protected GeneralPath clrpath;
    protected BasicStroke stroke;

    /**
     * Swing's factory hook; each component gets its own instance, since the fields hold
     * per-component state.
     */
    public static ComponentUI createUI(JComponent c)
    {
        return new ODatetimeEditorUI(c);
    }

    /**
     * constructor
     * 
     * @param component
     *            component
     */
    public ODatetimeEditorUI(JComponent component)
    {
        super();
        // The component must be an ODatetimeEditor, or construction throws ClassCastException.
        this.comp = (ODatetimeEditor) component;
        textFieldArea = null;
    }

    /**
     * re-paint component
     * 
     * @param g
     *            graphic object
     * @param c
     *            the component need to draw
     */
    @Override
    public void update(Graphics g, JComponent c)
    {
        Graphics2D g2d = (Graphics2D) g;

        // Nothing is drawn while the component has no size.
        if (comp.getWidth() <= 0 || comp.getHeight() <= 0)
        {
            return;
        }

        // save graphics setting
        Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        Object hintTxtAntiAlia = g2d.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
        Object hintTxtLCDCont = g2d.getRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST);

        // setting graphics
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST, 160);
        model = comp.getModel();
        if (textFieldArea == null)
        {
            // The corner radius serves as both arc width and arc height.
            RoundRectangle2D rect = new RoundRectangle2D.Double(model.getSimpArea().x,
                    model.getSimpArea().y, model.getSimpArea().width, model.getSimpArea().height,
                    model.getCornerradius(), model.getCornerradius());
            textFieldArea = new Area(rect);
            rect = null;
        }
        // A disabled field is filled and outlined in the same disable color.
        if (!comp.isEnabled())
        {
            drawEditorShape(g2d, textFieldArea, model.getDisableColor(), model.getDisableColor());
        }
        else
        {
            drawEditorShape(g2d, textFieldArea, model.getBackgroundColor(), model.getBorderColor());
        }

        // 绘制文本
        Rectangle lsrect = new Rectangle(model.getSimpArea().x + model.getLeftPart(),
                model.getSimpArea().y, model.getSimpArea().width, model.getSimpArea().height);
        // The text box is simpArea moved right by leftPart, keeping the same width.
        textFieldArea = new Area(lsrect);
        lsrect = null;
        // processShowText lets a subclass alter the formatted text before it is drawn.
        OriPainter.drawString(g2d, model.getTextFont(), textFieldArea,
                processShowText(genShowText(model)),
                model.getTxtColor());

        // 绘制清除按钮
        if (!comp.dateIsEmpty(model.getDate()) && model.getIsDelete() && model.getIsEdit())
        {
            drawClearButton(g2d, model.getClrButtonArea());
        }

        // 绘制日期选择图标
        drawIcon(g2d);

        // restore the graphics setting
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST, hintTxtLCDCont);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, hintTxtAntiAlia);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
        // Cleared so the next paint builds the outline from the current simpArea.
        textFieldArea = null;
    }

    /**
     * Use to draw background and the outline border of the editor area
     * 
     * @param g
     * @param area
     * @param bgColor
     * @param borderColor
     */
    private void drawEditorShape(Graphics g, Area area, Color bgColor, Color borderColor)
    {
        OriPainter.fillAreaWithSingleColor(g, area, bgColor);
        OriPainter.drawAreaBorderWithSingleColor(g, area, borderColor, model.getBorderSize());
    }

    /**
     * An empty date gives "" so nothing shows. DATE uses formatYMD, TIME uses formatHM, and any
     * other style uses formatYMDHM; a null style throws on equals.
     */
    private String genShowText(ODatetimeEditorModel model)
    {
        if (comp.dateIsEmpty(model.getDate()))
        {
            return "";
        }
        String sFormat = null;
        if (model.getStyle().equals(ODatetimePickerModel.DateTimePickerStyle.DATE))
        {
            sFormat = model.getFormatYMD();
        }
        else if (model.getStyle().equals(ODatetimePickerModel.DateTimePickerStyle.TIME))
        {
            sFormat = model.getFormatHM();
        }
        else
        {
            sFormat = model.getFormatYMDHM();
        }

        // A new formatter is created on each call, using the default locale.
        SimpleDateFormat fm = new SimpleDateFormat(sFormat);
        String title = "";
        if (model.getDate() != null)
        {
            title = fm.format(model.getDate());
        }
        else
        {
            title = fm.format(new Date());
        }
        return title;
    }

    /**
     * <n> 绘制清除按钮
     * 
     * @param g2d
     * @param rect
     */
    private void drawClearButton(Graphics2D g2d, Rectangle rect)
    {
        // Checks the model's area rather than the rect argument, which the caller passes from the
        // same model.
        if (model.getClrButtonArea().isEmpty())
        {
            return;
        }

        if (clrpath == null)
        {
            // The cross is two diagonals inset 2 px within a square of side clrButtonSize at the
            // rectangle's origin. With x 100, y 10 and size 12, the lines run from (102,12) to
            // (110,20) and from (110,12) to (102,20).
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

        // Pressed wins over hover and hover over normal, picking color entries 2, 1 and 0.
        if (model.isPressClrButton())
        {
            g2d.setPaint(model.getColor()[2]);
        }
        else if (model.isHoverOnClrButton())
        {
            g2d.setPaint(model.getColor()[1]);
        }
        else
        {
            g2d.setPaint(model.getColor()[0]);
        }
        if (stroke == null)
        {
            // Round caps and joins, with the width taken from clrButtonBorderSize.
            stroke = new BasicStroke(model.getClrButtonBorderSize(), BasicStroke.CAP_ROUND,
                    BasicStroke.JOIN_ROUND);
        }
        g2d.setStroke(stroke);
        g2d.draw(clrpath);
        // Both are dropped so the next draw uses the current area and sizes.
        clrpath = null;
        stroke = null;
    }

    /**
     * <n> 绘制日期选择图标
     * 
     * @param g2d
     */
    private void drawIcon(Graphics2D g2d)
    {
        if (model.getIconArea().isEmpty())
        {
            return;
        }
        Rectangle iconArea = model.getIconArea();
        // Drawn at its natural size from the area's top-left corner; the area's width and height
        // do not scale it.
        g2d.drawImage(model.getImage(), iconArea.x, iconArea.y, null);
    }

    @Override
    public void stateChanged(ChangeEvent e)
    {
        // Any model change repaints the whole component.
        comp.repaint();
    }

    /** Lets a subclass change the shown text (the contacts' custom date editor). */
    protected String processShowText(String text)
    {
        return text;
    }
}
