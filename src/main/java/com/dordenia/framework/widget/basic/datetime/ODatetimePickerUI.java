/*
 * Paints a date picker panel into an off-screen image and copies that image to the screen until a
 * model change or a resize makes it stale. update either reuses the image or rebuilds it: it fills
 * the background, turns on antialiasing and picks a panel painter from the model's choose type,
 * and the painter draws the title band, the previous and next arrows, and each day block.
 * stateChanged clears the image, copies the model's selected year and month into the year and
 * month list components, and asks for a repaint. The arrow shapes are built on first paint and
 * kept in changeArea.
 */
package com.dordenia.framework.widget.basic.datetime;

import com.dordenia.framework.common.date.Festivals;
import com.dordenia.framework.widget.basic.ODatetimePicker;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

/**
 * createUI returns a new instance for each component, so the buffer and arrow shapes belong to one
 * picker only.
 */
public class ODatetimePickerUI extends BasicPanelUI implements ChangeListener {

    /**
     * Set by a cast in the constructor, so any component that is not an ODatetimePicker fails with
     * a ClassCastException.
     */
    private ODatetimePicker comp;
    /**
     * Null means the cached rendering is stale, and the next update rebuilds it.
     */
    private Image buffer;
    /**
     * Five slots, of which this class fills only index 1 (left arrow) and index 2 (right arrow).
     * Once set they are never rebuilt, so the arrows keep the block rectangles read on the first
     * paint.
     */
    private Area[] changeArea;

    public static ComponentUI createUI(JComponent c) {
        return new ODatetimePickerUI(c);
    }

    public ODatetimePickerUI(JComponent component) {
        comp = (ODatetimePicker) component;
        buffer = null;
        changeArea = new Area[5];
    }

    @Override
    public void update(Graphics g, JComponent c) {
        // BasicPanelUI's update fills an opaque component with its background and then paints it,
        // and the buffer is drawn over that result.
        super.update(g, c);

        ODatetimePickerModel model = comp.getModel();
        // Reuse the cached rendering until the model or the component's size changes
        if (buffer != null && buffer.getWidth(null) == comp.getWidth() && buffer.getHeight(null) == comp.getHeight()) {
            g.drawImage(buffer, 0, 0, comp);
            return;
        }

        // The image takes the component size at the moment it is made and is dropped by
        // stateChanged or redrawn when that size changes.
        buffer = comp.createImage(comp.getWidth(), comp.getHeight());
        // Component.createImage returns null unless the component is displayable, so this path
        // needs a shown component.
        Graphics gbuffer = buffer.getGraphics();
        Graphics2D g2d = (Graphics2D) gbuffer;
        // The background uses the normal item colour, so gaps between blocks match an idle block.
        g2d.setColor(model.getItemNormalBackColor());
        g2d.fillRect(0, 0, comp.getWidth(), comp.getHeight());

        // The previous antialiasing hint is saved here and restored once the panel is drawn.
        Object render = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Any style other than DATE and TIME, including a combined one, goes to
        // drawDateTimePickerPanel.
        if (model.getChooseType().equals(ODatetimePickerModel.DateTimePickerStyle.DATE)) {
            drawDatePickerPanel(g2d, model);
        } else if (model.getChooseType().equals(ODatetimePickerModel.DateTimePickerStyle.TIME)) {
            drawTimePickerPanel(g2d, model);
        } else {
            drawDateTimePickerPanel(g2d, model);
        }

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, render);
        gbuffer.dispose();

        g.drawImage(buffer, 0, 0, comp);
    }

    protected void drawTimePickerPanel(Graphics2D g2d, ODatetimePickerModel model) {
        Date date = model.getDate();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
    }

    /**
     * Uses the same month header and day grid as the date-only panel.
     */
    protected void drawDateTimePickerPanel(Graphics2D g2d, ODatetimePickerModel model) {
        drawMonthArea(g2d, model);
        drawDayArea(g2d, model);
    }

    protected void drawDatePickerPanel(Graphics2D g2d, ODatetimePickerModel model) {
        drawMonthArea(g2d, model);
        drawDayArea(g2d, model);
    }

    protected void drawDayArea(Graphics2D g2d, ODatetimePickerModel model) {
        List<ODatetimePickerModel.ItemAreaBlock> dayBlocks = model.getDayBlocks();
        for (ODatetimePickerModel.ItemAreaBlock itemBlock : dayBlocks) {
            // The font is reset for each block because the day branch below switches to the lunar
            // font.
            g2d.setFont(model.getFntSmall());
            Rectangle rect = itemBlock.getRect();
            int x = rect.x;
            int y = rect.y;

            // Background color by interaction state
            if (itemBlock.isPressed()) {
                g2d.setColor(model.getItemSelectedBackColor());
            } else if (itemBlock.isHover() && !itemBlock.isDisabled() && !itemBlock.isSelected()) {
                g2d.setColor(model.getItemHoverBackColor());
            } else if (itemBlock.isSelected()) {
                g2d.setColor(model.getItemSelectedBackColor());
            } else {
                g2d.setColor(model.getItemNormalBackColor());
            }

            g2d.fillRect(x, y, rect.width, rect.height);
            // Outline the current day
            if (!itemBlock.isDisabled() && itemBlock.isActive() && itemBlock.isIsToday()) {
                g2d.setColor(model.getItemIsTodayBackColor());
                g2d.drawRoundRect(x, y, rect.width - 2, rect.height - 2, 5, 5);
            }
            // Title color
            if (itemBlock.isDisabled()) {
                g2d.setColor(model.getItemNonActiveTitleNormalColor());
            } else if (itemBlock.isActive()) {
                if (itemBlock.isPressed()) {
                    g2d.setColor(model.getItemActiveTitleSelectedColor());
                } else if (itemBlock.isHover() && !itemBlock.isSelected() && !itemBlock.isIsToday()) {
                    g2d.setColor(model.getItemActiveTitleHoverColor());
                } else {
                    g2d.setColor(model.getItemActiveTitleNormalColor());
                }
            } else {
                if (itemBlock.isPressed()) {
                    g2d.setColor(model.getItemNonActiveTitleNormalColor());
                } else if (itemBlock.isHover()) {
                    g2d.setColor(model.getItemNonActiveTitleHoverColor());
                } else {
                    g2d.setColor(model.getItemNonActiveTitleNormalColor());
                }
            }
            // These two overrides run after the state-based choice, so header blocks always get
            // the font colour, and an enabled, active "today" block gets the today colour above
            // all else.
            if (itemBlock.getType().equals(ODatetimePickerModel.ItemBlockType.DAYHEADER)) {
                g2d.setColor(model.getFntColor());
            }
            if (!itemBlock.isDisabled() && itemBlock.isActive() && itemBlock.isIsToday()) {
                g2d.setColor(model.getItemIsTodayTitleColor());
            }
            String title = itemBlock.getTitle();
            FontMetrics fmt = g2d.getFontMetrics();
            int width = fmt.stringWidth(title);
            int height = fmt.getHeight();
            // Non-day blocks centre their title: the baseline sits (height + half the font height)
            // / 2 below the top. For a 30 px block and a 16 px font that is (30 + 8) / 2 = 19 px.
            // For a 40 px wide block and 14 px of text, x moves 13 px.
            if (!itemBlock.getType().equals(ODatetimePickerModel.ItemBlockType.DAY)) {
                y = (int) (y + (rect.height + height * 0.5f) / 2f);
                x = x + (rect.width - width) / 2;
                OriPainter.drawString(g2d, title, x, y);
            } else {
                // Day numbers sit one ascent below the top, which leaves room for the description
                // line beneath.
                y = y + fmt.getAscent();
                x = x + (rect.width - width) / 2;
                OriPainter.drawString(g2d, title, x, y);
                // Festival / lunar description below the day number
                Object attached = itemBlock.getAttached();
                Festivals festivals = null;
                String desc = "";
                boolean isSpecial = false;
                g2d.setFont(model.getLunarFont());
                // Metrics are fetched again because the font has just changed, and the description
                // is measured with the lunar font.
                fmt = g2d.getFontMetrics();
                if (attached != null) {
                    festivals = (Festivals) attached;
                    desc = festivals.getDescription();
                    // The string returned here, sized to the block width, is what gets measured
                    // and drawn below.
                    desc = OPaintTool.fetchReadStringInArea(desc, rect.width, fmt);
                    // A description counts as special when the festival has a non-empty name, or
                    // otherwise when the fitted text ends with the given single character.
                    if (!festivals.getName().equals("")) {
                        isSpecial = true;
                    } else {
                        if (desc.endsWith("\u6708")) {
                            isSpecial = true;
                        }
                    }
                }
                // Red or grey is applied only to enabled, active blocks. Any other block draws its
                // description in the title colour chosen above.
                if (!itemBlock.isDisabled() && itemBlock.isActive()) {
                    if (isSpecial) {
                        g2d.setColor(new Color(204, 0, 0));
                    } else {
                        g2d.setColor(new Color(153, 152, 157));
                    }
                }
                // The description baseline is one lunar-font ascent below the number's baseline. x
                // is worked out again from rect.x because it was shifted for the number.
                y = y + fmt.getAscent();
                width = fmt.stringWidth(desc);
                x = rect.x + (rect.width - width) / 2;
                OriPainter.drawString(g2d, desc, x, y);
            }
        }
    }

    /**
     * Paints the title band and then the two arrows. Pressed and hover share one adapter colour,
     * and a disabled arrow uses the inactive title colour.
     */
    protected void drawMonthArea(Graphics2D g2d, ODatetimePickerModel model) {
        drawTitleArea(g2d, model);
        ODatetimePickerModel.ChangeAreaBlock lblock = model.getlChangeBlock();
        ODatetimePickerModel.ChangeAreaBlock rblock = model.getrChangeBlock();
        // Left (previous) arrow
        Rectangle rect = lblock.getRect();
        int x = rect.x;
        int y = rect.y;
        if (lblock.isDisabled()) {
            g2d.setColor(model.getItemNonActiveTitleNormalColor());
        } else {
            if (lblock.isPressed()) {
                g2d.setColor(model.getAdapter().getGlobalColor("BACK_BLUE"));
            } else if (lblock.isHover()) {
                g2d.setColor(model.getAdapter().getGlobalColor("BACK_BLUE"));
            } else {
                g2d.setColor(model.getAdapter().getGlobalColor("WHITE"));
            }
        }
        // The left triangle has its tip at the left edge at mid-height and its base 4 px inside
        // the right edge, from a quarter to three quarters of the height. For a rect of (10, 5,
        // 20, 16) the points are (10, 13), (26, 9) and (26, 17).
        if (changeArea[1] == null) {
            GeneralPath path = new GeneralPath();
            path.moveTo(x, y + (rect.height / 2));
            path.lineTo(x + rect.width - 4, y + (rect.height / 4));
            path.lineTo(x + rect.width - 4, y + (3 * rect.height / 4));
            path.closePath();
            changeArea[1] = new Area(path);
        }
        g2d.fill(changeArea[1]);

        // Right (next) arrow
        rect = rblock.getRect();
        // The right arrow starts 4 px inside the left edge and its tip reaches the right edge. For
        // x = 200 and width 20, the base is at 204 and the tip at 220.
        x = rect.x + 4;
        y = rect.y;
        if (rblock.isDisabled()) {
            g2d.setColor(model.getItemNonActiveTitleNormalColor());
        } else {
            if (rblock.isPressed()) {
                g2d.setColor(model.getAdapter().getGlobalColor("BACK_BLUE"));
            } else if (rblock.isHover()) {
                g2d.setColor(model.getAdapter().getGlobalColor("BACK_BLUE"));
            } else {
                g2d.setColor(model.getAdapter().getGlobalColor("WHITE"));
            }
        }
        if (changeArea[2] == null) {
            GeneralPath path = new GeneralPath();
            path.moveTo(x, y + (rect.height / 4));
            path.lineTo(x, y + (rect.height * 3 / 4));
            path.lineTo(x + rect.width - 4, y + (rect.height / 2));
            path.closePath();
            changeArea[2] = new Area(path);
        }
        g2d.fill(changeArea[2]);
    }

    /**
     * The band spans the model's recommended width and is ten spacing units tall, with corner arcs
     * of one unit. A spacing of 4 gives a 40 px band with 4 px arcs.
     */
    protected void drawTitleArea(Graphics2D g2d, ODatetimePickerModel model) {
        g2d.setColor(model.getItemSelectedBackColor());
        g2d.fillRoundRect(0, 0, model.getRecomendSize().width, model.getSpace() * 10, model.getSpace(), model.getSpace());
    }

    private String formatDate(String pattern, Date date) {
        SimpleDateFormat formater = new SimpleDateFormat(pattern);
        return formater.format(date);
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Clearing the buffer makes the repaint at the end rebuild the image from the updated
        // model.
        buffer = null;
        // Time-only pickers skip this sync. In other styles, both the year and month selections
        // must be DateTimeItemListCell instances or the cast fails.
        if (!comp.getModel().getChooseType().equals(ODatetimePickerModel.DateTimePickerStyle.TIME)) {
            DateTimeItemListCell selectBlockTemp = (DateTimeItemListCell) comp.getModel().getSelectBlock(ODatetimePickerModel.ItemBlockType.YEAR);
            String textYear = selectBlockTemp.getShowText();
            // The second argument true makes JList scroll so the selected cell is visible, and the
            // text field then shows the same cell's text.
            comp.getYearComp().getList().setSelectedValue(
                    (DateTimeItemListCell) comp.getModel().getSelectBlock(ODatetimePickerModel.ItemBlockType.YEAR), true);
            comp.getYearComp().getTextField().setText(textYear);
            selectBlockTemp = (DateTimeItemListCell) comp.getModel().getSelectBlock(ODatetimePickerModel.ItemBlockType.MONTH);
            String textMonth = selectBlockTemp.getShowText();
            comp.getMonthComp().getList().setSelectedValue(
                    (DateTimeItemListCell) comp.getModel().getSelectBlock(ODatetimePickerModel.ItemBlockType.MONTH), true);
            comp.getMonthComp().getTextField().setText(textMonth);

            // Both lists are revalidated and repainted so the new selection and text are shown at
            // once.
            comp.getYearComp().getList().revalidate();
            comp.getYearComp().getList().repaint();

            comp.getMonthComp().getList().revalidate();
            comp.getMonthComp().getList().repaint();
        }

        if (!comp.getModel().getChooseType().equals(ODatetimePickerModel.DateTimePickerStyle.DATE)) {
            String selectBlock = (String) comp.getModel().getSelectBlock(ODatetimePickerModel.ItemBlockType.HOUR);
        }
        // The repaint reaches update, which finds the buffer null and draws the panel again.
        comp.revalidate();
        comp.repaint();
    }
}
