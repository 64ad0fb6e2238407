/*
 * Paints the rows of an ODrawerItemList. Each row has a check image, a subject line with a clock
 * time on the right, and a "shared from" line that names the sender. update lets the base UI paint
 * first, then fetches the model from the component and draws every item with antialiasing on.
 * Drawing clears the model's item-position and check-area lists and refills them, so they hold
 * only the rows of the latest paint. Rows are drawn in list coordinates, with the graphics shifted
 * up by the model's scroll position.
 */
package com.dordenia.app.timeflow.cloud.cloudinfo.ui;

import com.dordenia.app.timeflow.cloud.cloudinfo.ODrawerItemList;
import com.dordenia.app.timeflow.cloud.cloudinfo.model.ODrawerItemListModel;
import com.dordenia.app.timeflow.cloud.cloudinfo.model.OItem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class OItemListUI extends BasicPanelUI {
    private ODrawerItemList comp;
    private ODrawerItemListModel model;
    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    /**
     * Read once at construction from the global SPACING size. It differs from model.getSpace(),
     * which sets the horizontal offsets; this value only lifts the text baselines.
     */
    private int space = adapterUtil.getGlobalBaseSize("SPACING");

    public static ComponentUI createUI(
        JComponent c) {
        // Swing's UI factory hook. The component must be an ODrawerItemList, or the constructor's
        // cast throws ClassCastException.
        return new OItemListUI(c);
    }

    public OItemListUI(JComponent component) {
        this.comp = (ODrawerItemList) component;
    }

    public void update(Graphics g, JComponent c) {
        super.update(g, c);

        if (model == null) {
            // The model is fetched on the first paint and cached, and later paints reuse this
            // reference.
            model = comp.getModel();
        }

        Graphics2D g2d = (Graphics2D) g;
        // Saves the caller's antialiasing hint so it can be restored after drawing, because the
        // Graphics is shared with the rest of the paint chain.
        Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);
        drawItems(g2d);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
    }

    private void drawBackground(Graphics2D g2d) {
        int w = comp.getWidth();
        int h = comp.getHeight();
        Color clr = g2d.getColor();
        Font font = g2d.getFont();

        Rectangle rect = new Rectangle(0, 0, w, h);
        g2d.setColor(Color.WHITE);
        g2d.fill(rect);
        g2d.setColor(clr);
        g2d.setFont(font);
    }

    private void drawItems(Graphics2D g2d) {
        Font font = g2d.getFont();
        Color clr = g2d.getColor();
        Shape clip = g2d.getClip();

        g2d.setFont(model.getDescFont());
        FontMetrics fmt = g2d.getFontMetrics();

        // Shifts drawing up by the scroll position so that item areas, kept in list coordinates,
        // land at their on-screen place. For example, with scroll 40 an item at y 100 is drawn at
        // 60. The reverse translate near the end undoes this.
        g2d.translate(0, -model.getScrollPos());
        // Cleared on each paint so that entries from earlier paints do not pile up.
        model.getItemPosList().clear();
        model.getCheckAreas().clear();

        for (OItem item : model.getItems()) {
            Rectangle rect = item.getArea();

            Color bgColor = Color.WHITE;

            // Pressed takes priority over hover when both are set; otherwise the row stays white.
            if (item.getPressed()) {
                bgColor = new Color(172, 230, 255);
            } else if (item.getHover()) {
                bgColor = new Color(230, 250, 249);
            }

            if (bgColor != null) {
                OriPainter.fillAreaWithSingleColor(g2d, rect, bgColor);
            }

            //记录背景的信息
            model.addItemPosInfo(item, rect);

            // The vertical cursor for the row. It starts at the row top and moves down as elements
            // are placed. It is a Double so the half-height centring keeps its fraction until it
            // is drawn.
            Double offsety = rect.y * 1.0;

            Image check = null;

            if (item.isCheck()) {
                check = UIAdapterUtil.getInstance()
                    .getLocalImage("timeflow/toolbar/checked.png");
            } else {
                check = UIAdapterUtil.getInstance()
                    .getLocalImage("timeflow/toolbar/unchecked.png");
            }

            int offsetx = model.getSpace() * 2;
            // Centres the check image vertically. A 40-high row at y 100 with a 16-high image
            // gives 100 + 12 = 112. The text lines below are then placed relative to the image
            // top, not the row top.
            offsety += (rect.getHeight() - check.getHeight(comp)) / 2;
            g2d.drawImage(check, offsetx, offsety.intValue(), comp);

            // Records the image bounds for this item in list coordinates, the same space as the
            // item areas.
            model.addCheckArea(item,
                new Rectangle(offsetx, offsety.intValue(),
                    check.getWidth(comp), check.getHeight(comp)));

            g2d.setColor(Color.BLACK);
            // Text starts after the image plus four spacing units. With spacing 5 and a 16-wide
            // image, the text x is 36.
            offsetx = model.getSpace() * 4 + check.getWidth(comp);
            //descLine1
             g2d.setFont(model.getBordyFont());
             fmt = g2d.getFontMetrics();

             String time = OriDate.formatDate(item.getDate(), "HH:mm");
             int timelength = adapterUtil.getStringW(g2d.getFont(), time);
             // The time's reserved width includes eight spacing units of padding, and the subject
             // gets what remains. For example, width 300, x 36, time 30 + 40 = 70 and two more
             // units of 5 leave 300 - 36 - 70 - 10 = 184 pixels.
             timelength += model.getSpace() * 8;
             
             int  length = comp.getWidth() - offsetx - timelength - model.getSpace() * 2;
             
             String subject = OPaintTool.cutTextForWidth(item.getSubject(), length, fmt);

            OriPainter.drawString(g2d, subject, offsetx,
                offsety.intValue() - space * 2 + fmt.getAscent());

            // Moves the cursor down by one body-font line for the second line.
            offsety += fmt.getHeight();
            //descLine2
            String sender = OPaintTool.cutTextForWidth(item.getSender(), 200, fmt);
            String strbegin = adapterUtil.getLocalString("TimeFlow_Cloud_CloudInfo_Tip_ShareFromBegin");
            OriPainter.drawString(g2d, strbegin, offsetx,
                offsety.intValue() - space * 2 + fmt.getAscent());
            // Each segment's width is measured with the current font, so the sender and the
            // closing text follow directly on the same baseline.
            int beginlength = adapterUtil.getStringW(g2d.getFont(), strbegin);
            
            // Keeps the current black so the closing text goes back to it after the blue sender
            // name.
            Color tmp = g2d.getColor();
            g2d.setColor(Color.BLUE);
            
            OriPainter.drawString(g2d, sender, offsetx + beginlength,
                offsety.intValue() - space * 2 + fmt.getAscent());
            int senderlength = adapterUtil.getStringW(g2d.getFont(), sender);
            
            g2d.setColor(tmp);
            String strend = adapterUtil.getLocalString("TimeFlow_Cloud_CloudInfo_Tip_ShareFromEnd");
            OriPainter.drawString(g2d, strend, offsetx + beginlength + senderlength,
                offsety.intValue() - space * 2 + fmt.getAscent());

            // Right-aligns the time on the second line. Its x is the item width minus the padded
            // width, so the eight padding units sit to the right of the text.
            OriPainter.drawString(g2d, time,
            		(int) (item.getArea().getWidth() - timelength),
                    offsety.intValue() - space * 2 + fmt.getAscent());

            // A thin grey separator on the row's bottom pixel.
            OriPainter.drawLine(g2d, new Point(rect.x, rect.y + rect.height - 1),
                new Point(rect.x + rect.width, rect.y + rect.height - 1),
                new Color(152, 152, 152), 0.3f);
        }

        // Undoes the scroll translate before restoring clip, colour and font. The antialias hint
        // is restored separately by update.
        g2d.translate(0, model.getScrollPos());

        g2d.setClip(clip);
        g2d.setColor(clr);
        g2d.setFont(font);
    }
}
