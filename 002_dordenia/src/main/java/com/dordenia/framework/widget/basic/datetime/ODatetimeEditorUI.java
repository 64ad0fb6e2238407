/*
 * Paints a date-time editor as a Swing panel look: a filled, bordered rounded box, the formatted
 * date text, then either a clear cross or a tip string, and finally an icon. Geometry, colours,
 * fonts and flags are read from the component's ODatetimeEditorModel on each paint, and
 * stateChanged repaints the component whenever it is notified. update saves the three rendering
 * hints it changes and puts them back before returning, so the caller's Graphics keeps its prior
 * hints.
 */
package com.dordenia.framework.widget.basic.datetime;

import com.dordenia.framework.common.date.DateTimeTools;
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

public class ODatetimeEditorUI extends BasicPanelUI implements ChangeListener {
    private ODatetimeEditor comp;
    private ODatetimeEditorModel model;
    private Area textFieldArea;
    /**
     * Path and stroke of the clear cross; drawClearButton builds them and sets both back to null
     * before returning, so they are rebuilt from the current model sizes on each call.
     */
    GeneralPath clrpath;
    BasicStroke stroke;

    public static ComponentUI createUI(JComponent c) {
        return new ODatetimeEditorUI(c);
    }

    public ODatetimeEditorUI(JComponent component) {
        comp = (ODatetimeEditor) component;
        textFieldArea = null;
    }

    @Override
    public void update(Graphics g, JComponent c) {
        Graphics2D gtd = (Graphics2D) g;
        // A zero or negative size leaves nothing to paint, and the return comes before any hint is
        // changed, so nothing needs restoring.
        if (comp.getWidth() <= 0 || comp.getHeight() <= 0) {
            return;
        }

        // The caller's hint values are kept so the end of update can restore them; the text hints
        // set next ask for LCD horizontal RGB subpixel text at contrast 160.
        Object hint = gtd.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        Object hintTxtAntiAlia = gtd
                .getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
        Object hintTxtLCDCont = gtd
                .getRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST);

        gtd.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        gtd.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
        gtd.setRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST, 160);

        this.model = comp.getModel();
        // textFieldArea is null on every entry because update clears it at the end, so the rounded
        // shape is built each paint from simpArea, with the model's corner radius as both arc
        // width and arc height.
        if (textFieldArea == null) {
            RoundRectangle2D rect = new RoundRectangle2D.Double(model.getSimpArea().x, model
                    .getSimpArea().y, model.getSimpArea().width, model
                    .getSimpArea().height, model.getCornerradius(), model
                    .getCornerradius());
            textFieldArea = new Area(rect);
            rect = null;
        }

        // A disabled editor uses the disable colour for both fill and border, so no separate
        // outline colour shows.
        if (!comp.isEnabled()) {
            drawEditorShape(gtd, textFieldArea, model.getDisableColor(), model
                    .getDisableColor());
        } else {
            drawEditorShape(gtd, textFieldArea, model.getBackgroundColor(), model
                    .getBorderColor());
        }

        // The area is reused as a plain rectangle shifted right by getLeftPart but keeping
        // simpArea's width, so text starts after the left part; e.g. simpArea x 0, width 120 and
        // leftPart 8 give x 8 to 128.
        Rectangle lsrect = new Rectangle(model.getSimpArea().x
                + model.getLeftPart(), model.getSimpArea().y, model
                .getSimpArea().width, model.getSimpArea().height);
        textFieldArea = new Area(lsrect);
        lsrect = null;
        OriPainter.drawString(gtd, model.getTextFont(), textFieldArea,
                processShowText(genShowText(this.model)), model.getTxtColor());

        // The cross appears only when a date is set and the model allows both deleting and
        // editing; otherwise a non-empty tip is drawn in the same text area.
        if (!comp.dateIsEmpty(model.getDate()) && model.getIsDelete()
                && model.getIsEdit()) {
            drawClearButton(gtd, model.getClrButtonArea());
        } else {
            if (model.getTip() != null && !model.getTip().isEmpty()) {
                OriPainter.drawString(g, model.getTipFont(), textFieldArea,
                        model.getTip(), model.getTipColor());
            }
        }

        drawIcon(gtd);

        // Restored in the reverse order of setting.
        gtd.setRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST, hintTxtLCDCont);
        gtd.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, hintTxtAntiAlia);
        gtd.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
        textFieldArea = null;
    }

    /**
     * Subclass hook applied to the formatted text just before it is drawn; the default returns it
     * unchanged.
     */
    protected String processShowText(String text) {
        return text;
    }

    private void drawEditorShape(Graphics g, Area area, Color bgColor,
                                 Color borderColor) {
        OriPainter.fillAreaWithSingleColor(g, area, bgColor);
        OriPainter.drawAreaBorderWithSingleColor(g, area, borderColor, model
                .getBorderSize());
    }

    /**
     * An empty date, as judged by the component's dateIsEmpty, shows as an empty string.
     */
    private String genShowText(ODatetimeEditorModel model) {
        if (comp.dateIsEmpty(model.getDate())) {
            return "";
        }
        String sFormat = null;
        String title = "";
        Date date = null;
        if (model.getDate() != null) {
            date = model.getDate();
        }
        // Without lunar display the pattern follows the style: DATE uses the year-month-day
        // pattern, TIME the hour-minute one, and any other style the combined one.
        if (!model.isShowLunar()) {
            if (model.getStyle().equals(ODatetimePickerModel.DateTimePickerStyle.DATE)) {
                sFormat = model.getFormatYMD();
            } else if (model.getStyle().equals(ODatetimePickerModel.DateTimePickerStyle.TIME)) {
                sFormat = model.getFormatHM();
            } else {
                sFormat = model.getFormatYMDHM();
            }
            SimpleDateFormat fm = new SimpleDateFormat(sFormat);
            title = fm.format(date);
        } else {
            title = DateTimeTools.getInstance().getFormatLunarString(date);
            // In lunar mode only the DATETIME style gets the time appended, after a space, in the
            // hour-minute pattern; other styles show the lunar string alone.
            if (model.getStyle().equals(ODatetimePickerModel.DateTimePickerStyle.DATETIME)) {
                sFormat = model.getFormatHM();
                SimpleDateFormat fm = new SimpleDateFormat(sFormat);
                title += " " + fm.format(date);
            }
        }

        return title;
    }

    /**
     * Draws the clear button as an X of two diagonals inside a square of side getClrButtonSize at
     * the top-left of rect, inset by 2 pixels; e.g. size 12 at (100, 5) gives lines
     * (102,7)-(110,15) and (110,7)-(102,15).
     */
    private void drawClearButton(Graphics2D g2d, Rectangle rect) {
        if (model.getClrButtonArea().isEmpty()) {
            return;
        }

        if (clrpath == null) {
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
        // Colour slots of getColor: index 2 while pressed, 1 while hovered, 0 otherwise; pressed
        // takes precedence over hover.
        if (model.isPressClrButton()) {
            g2d.setPaint(model.getColor()[2]);
        } else {
            if (model.isHoverOnClrButton()) {
                g2d.setPaint(model.getColor()[1]);
            } else {
                g2d.setPaint(model.getColor()[0]);
            }
        }
        if (stroke == null)
            stroke = new BasicStroke(model.getClrButtonBorderSize(),
                    BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
        g2d.setStroke(stroke);
        g2d.draw(clrpath);

        clrpath = null;
        stroke = null;
    }

    /**
     * Draws the model's image at its natural size with its top-left at the icon area's corner; an
     * empty icon area skips it.
     */
    private void drawIcon(Graphics2D g2d) {
        if (model.getIconArea().isEmpty()) {
            return;
        }
        Rectangle iconArea = model.getIconArea();
        g2d.drawImage(model.getImage(), iconArea.x, iconArea.y, null);
    }

    /**
     * Any change notification triggers a repaint, and update then rereads everything from the
     * model.
     */
    public void stateChanged(ChangeEvent e) {
        comp.repaint();
    }
}
