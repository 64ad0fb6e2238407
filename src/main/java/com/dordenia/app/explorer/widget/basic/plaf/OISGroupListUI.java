/*
 * Paints a horizontally scrollable strip of info-snippet cards, with a header row and left and
 * right navigation arrows. update() runs three passes in a fixed order: background and header,
 * then the navigation arrows, then the cards. The field num holds the 1-based position of the
 * selected card and is shared between the passes. drawItems writes num, but drawNaviItems reads it
 * earlier in the same paint. So the arrow state shows the selection found by the previous paint.
 * Each pass saves and restores the Graphics2D colour and font, and the clip and translation where
 * it changes them.
 */
package com.dordenia.app.explorer.widget.basic.plaf;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.widget.basic.OISGroupList;
import com.dordenia.app.explorer.widget.basic.model.OISGroupListModel;
import com.dordenia.framework.widget.basic.element.ISViewItem;
import com.dordenia.framework.widget.basic.element.NaviItem;
import com.dordenia.framework.widget.basic.model.OScrollBarModel;
import com.dordenia.sysplat.common.paint.GeomOperator;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class OISGroupListUI extends BasicPanelUI {

    private OISGroupList comp;
    private OISGroupListModel model;
    /**
     * 1-based index of the selected card. It starts at 1, so before any selection is seen the left
     * arrow is shown disabled.
     */
    private Integer num = 1;

    public static ComponentUI createUI(JComponent c) {
        return new OISGroupListUI(c);
    }

    public OISGroupListUI(JComponent com) {
        comp = (OISGroupList) com;
    }

    @Override
    public void update(Graphics g, JComponent c) {
        super.update(g, c);
        // The model is fetched on the first paint and then cached for all later paints.
        if (model == null) {
            model = comp.getModel();
        }
        Graphics2D g2d = (Graphics2D) g;

        Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        // The order matters: the cards are painted last so they sit above the background. The
        // arrows use num as left by the previous drawItems call.
        drawBackground(g2d);
        drawNaviItems(g2d);
        drawItems(g2d);

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
    }

    /**
     * @param g2d
     */
    private void drawBackground(Graphics2D g2d) {
        int w = comp.getWidth();
        int h = comp.getHeight();

        Color clr = g2d.getColor();
        Font font = g2d.getFont();
        Stroke stoke = g2d.getStroke();

        Rectangle rect = new Rectangle(0, 0, w, h);

        g2d.setColor(comp.getBackground());
        g2d.fill(rect);

        g2d.setFont(model.getBaseFont());

        g2d.setColor(model.getItemTextNormalColor());

        if ((model.getGroupType() != null) && (!model.getGroupType().isEmpty())) {
            OriPainter.drawString(g2d, model.getGroupType(), model.getRectGroupType().x,
                    model.getRectGroupType().y + g2d.getFontMetrics().getAscent());
        }

        // This is the width left for the title: the add button's x, less the edit button's width,
        // the end of the group-type label and 15 spacing units. The title is cut to fit this
        // width.
        int needWidth = model.getRectAddBtn().x - model.getRectEditBtn().width - model.getRectGroupType().x
                - model.getRectGroupType().width - model.getSpace() * 15;

        String showText = OPaintTool.fetchReadStringInArea(model.getTitle(), needWidth,
                g2d.getFontMetrics());

        OriPainter.drawString(g2d, showText, model.getRectTitle().x,
                model.getRectTitle().y + g2d.getFontMetrics().getAscent());

        Color borderColor = null;
        Color bgColor = null;

        // The edit button is moved in the model on every paint so that it sits two spacing units
        // after the drawn title, on the group-type row. Its position therefore depends on how long
        // the shown title is.
        model.getRectEditBtn().setLocation(
                model.getRectGroupType().x + model.getRectGroupType().width + g2d.getFontMetrics().stringWidth(showText) + model.getSpace() * 2,
                model.getRectGroupType().y);

        // Hover is checked before press, so a button that is both hovered and pressed gets the
        // hover colours. With neither set, no highlight is drawn.
        if (model.isEditBtnHover()) {
            borderColor = model.getItemHoverBorderColor();
            bgColor = model.getItemHoverBgColor();
        } else if (model.isEditBtnPress()) {
            borderColor = model.getItemPressedBorderColor();
            bgColor = model.getItemPressedBgColor();
        }

        if (borderColor != null) {
            int borderSize = model.getItemBorderSize();
            int cornersize = model.getItemBorderCornerSize();

            // The highlight extends 2 pixels past the edit icon on each side. The outer fill gives
            // the border colour, and a copy shrunk by borderSize is filled with the background
            // colour.
            RoundRectangle2D r2d = new RoundRectangle2D.Double(model.getRectEditBtn().x - 2,
                    model.getRectEditBtn().y - 2, model.getRectEditBtn().width + 4,
                    model.getRectEditBtn().height + 4, cornersize, cornersize);
            Area area = new Area(r2d);
            OriPainter.fillAreaWithSingleColor(g2d, area, borderColor);

            Area inner = GeomOperator.centerFixShrinkCopy(area, borderSize);
            OriPainter.fillAreaWithSingleColor(g2d, inner, bgColor);
        }

        OriPainter.drawImage(g2d, (BufferedImage) model.getImageEdit(),
                model.getRectEditBtn().x, model.getRectEditBtn().y);

        g2d.setColor(model.getItemTextNormalColor());

        OriPainter.drawString(g2d, model.getInfoIndex(), model.getRectInfoIndex().x,
                model.getRectInfoIndex().y + g2d.getFontMetrics().getAscent());

        g2d.setColor(clr);
        g2d.setFont(font);
        g2d.setStroke(stoke);

    }

    private void drawNaviItems(Graphics2D g2d) {

        Color clr = g2d.getColor();
        Font font = g2d.getFont();
        g2d.setFont(model.getBaseFont());

        drawNaviItem(g2d, model.getLnaviitem());
        drawNaviItem(g2d, model.getRnaviitem());

        g2d.setColor(clr);
        g2d.setFont(font);
    }

    private void drawNaviItem(Graphics2D g2d, NaviItem item) {
        Rectangle rect = item.getArea();
        Color borderColor = null;
        Color bgColor = null;
        Color fontColor = null;
        Image image = null;

        if (item.getType().equals(NaviItem.NaviType.LEFT)) {
            // The left arrow gets no highlight when the first card is selected (num == 1).
            // Otherwise the priority is selected, then pressed, then hover.
            if (num != 1) {
                if (item.getSelected()) {
                    borderColor = model.getItemSelectedBorderColor();
                    bgColor = model.getItemSelectedBgColor();
                    fontColor = model.getItemTextSelectedColor();
                } else if (item.getPressed()) {
                    borderColor = model.getItemPressedBorderColor();
                    bgColor = model.getItemPressedBgColor();
                    fontColor = model.getItemTextPressedColor();
                } else if (item.getHover()) {
                    borderColor = model.getItemHoverBorderColor();
                    bgColor = model.getItemHoverBgColor();
                    fontColor = model.getItemTextHoverColor();
                } else {
                    fontColor = model.getItemTextNormalColor();
                }
            }

        } else {
            // The right arrow gets no highlight when the last card is selected (num equals the
            // item count).
            if (num != model.getCount()) {
                if (item.getSelected()) {
                    borderColor = model.getItemSelectedBorderColor();
                    bgColor = model.getItemSelectedBgColor();
                    fontColor = model.getItemTextSelectedColor();
                } else if (item.getPressed()) {
                    borderColor = model.getItemPressedBorderColor();
                    bgColor = model.getItemPressedBgColor();
                    fontColor = model.getItemTextPressedColor();
                } else if (item.getHover()) {
                    borderColor = model.getItemHoverBorderColor();
                    bgColor = model.getItemHoverBgColor();
                    fontColor = model.getItemTextHoverColor();
                } else {
                    fontColor = model.getItemTextNormalColor();
                }
            }

        }
        // A null borderColor means either the normal state or an arrow at the end of the strip,
        // and in both cases no rounded background is drawn.
        if (borderColor != null) {
            int borderSize = model.getItemBorderSize();
            int cornersize = model.getItemBorderCornerSize();

            RoundRectangle2D r2d = new RoundRectangle2D.Double(rect.x, rect.y,
                    rect.width, rect.height, cornersize, cornersize);
            Area area = new Area(r2d);
            OriPainter.fillAreaWithSingleColor(g2d, area, borderColor);

            Area inner = GeomOperator.centerFixShrinkCopy(area, borderSize);
            OriPainter.fillAreaWithSingleColor(g2d, inner, bgColor);
        }

        // At either end of the strip the disabled arrow image is drawn in place of the normal one.
        if (item.getType().equals(NaviItem.NaviType.LEFT)) {
            if(num==1){
            image = model.getImageArrowLeftDisabled();
            }else{
            image = model.getImageArrowLeft();
            }
            // The arrow is centred vertically in its area, for example height 24 and a 16-pixel
            // image give y = rect.y + 4.
            g2d.drawImage(image, rect.x,
                    rect.y + ((rect.height - image.getHeight(null)) / 2), comp);

        } else {
            if(num==model.getCount()){
                image = model.getImageArrowRightDisabled();
            }else{
            image = model.getImageArrowRight();
            }
            g2d.drawImage(image, rect.x,
                    rect.y + ((rect.height - image.getHeight(null)) / 2), comp);
        }
    }

    private void drawItems(Graphics2D g2d) {
        Font font = g2d.getFont();
        Color clr = g2d.getColor();
        Shape clip = g2d.getClip();

        g2d.setFont(model.getBaseFont());
        FontMetrics fmt = g2d.getFontMetrics();

        Rectangle farea = new Rectangle();
        // With navigation, the cards are clipped to the space between the two arrow bars. The clip
        // starts after 2 spacing units plus one bar width, loses two bar widths and 4 spacing
        // units in width, and leaves the scroll bar's default size free at the bottom.
        if (model.getNeedNavi()) {
            farea.setBounds(model.getSpace() * 2 + model.getNaviBarWidth(), 0,
                    comp.getWidth() - (model.getNaviBarWidth() * 2) - (model.getSpace() * 4),
                    comp.getHeight() - OScrollBarModel.DEFAULT_SIZE);
        } else {
            farea.setBounds(0, 0, comp.getWidth(), comp.getHeight());
        }
        g2d.setClip(farea);

        // Shifts the origin left by the scroll position so card areas can stay in content
        // coordinates. The matching translate after the loop undoes it.
        g2d.translate(-model.getXscrollpos(), 0);

        for (ISViewItem item : model.getItems()) {
            Rectangle rect = item.getArea();

            Color borderColor = null;
            Color bgColor = null;
            Color fontColor = null;
            Color softFontColor = null;

            if (item.getSelected()) {
                // This records the selected card's 1-based position for the next paint of the
                // arrows. If no card is selected, num keeps its old value.
                num = model.getItems().indexOf(item) + 1;

                borderColor = model.getItemSelectedBorderColor();
                bgColor = model.getItemSelectedBgColor();
                fontColor = model.getItemTextSelectedColor();
                softFontColor = model.getItemTextSoftSelectedColor();
            } else if (item.getPressed()) {
                borderColor = model.getItemPressedBorderColor();
                bgColor = model.getItemPressedBgColor();
                fontColor = model.getItemTextPressedColor();
                softFontColor = model.getItemTextSoftPressedColor();
            } else if (item.getHover()) {
                borderColor = model.getItemHoverBorderColor();
                bgColor = model.getItemHoverBgColor();
                fontColor = model.getItemTextHoverColor();
                softFontColor = model.getItemTextSoftHoverColor();
            } else {
                fontColor = model.getItemTextNormalColor();
                softFontColor = model.getItemTextSoftNormalColor();
            }

            // Only selected, pressed and hovered cards get a frame; normal cards show just the
            // background image, icon and text.
            if (borderColor != null) {
                model.getItemBorderSize();
                int cornersize = model.getItemBorderCornerSize();

                RoundRectangle2D r2d = new RoundRectangle2D.Double(rect.x, rect.y,
                        rect.width, rect.height, cornersize, cornersize);
                Area area = new Area(r2d);
                OriPainter.fillAreaWithSingleColor(g2d, area, borderColor);

                // The inner fill is inset by a fixed 1 pixel, which leaves a 1-pixel frame in the
                // border colour.
                r2d = new RoundRectangle2D.Double(rect.x + 1, rect.y + 1, rect.width - 2, rect.height - 2, cornersize, cornersize);
                Area inner = new Area(r2d);
                OriPainter.fillAreaWithSingleColor(g2d, inner, bgColor);

            }

            // The card background image is drawn one spacing unit in from the card's top-left
            // corner.
            int offsety = rect.y + model.getSpace();
            int offsetx = rect.x + model.getSpace();

            /* 图标背景 */
            g2d.drawImage(model.getItemBgimage(), offsetx, offsety, comp);

            // The icon sits one more spacing unit down. It is centred across the card width minus
            // two spacing units.
            offsety += model.getSpace();
            /* Icon */
            g2d.drawImage(
                    item.getIcon(),
                    offsetx
                            + ((rect.width - (model.getSpace() * 2) - item.getIcon().getWidth(null)) / 2),
                            offsety, comp); // 居中显示

            // Text starts two spacing units in from the card edge: one was added above and one
            // more here.
            offsetx += model.getSpace();

            /* 绘入本地显标题*/
            g2d.setColor(fontColor);
            // The local title starts below the icon, after half a spacing unit of gap.
            offsety += item.getIcon().getHeight(null);
            offsety += (model.getSpace() / 2);
            // The card's object must be an InfoSnippet for this cast to succeed.
            String localtitle = InfoSnippetHelper.getLocalTitleByInfo((InfoSnippet) item.getObject());
            StringBuilder localtitleShow = new StringBuilder();
            // The local title is wrapped into at most lineTotle (2) lines, each at most textWidth
            // wide, which is the card width less 4 spacing units.
            int line = 1;
            int lineTotle = 2;
            int textWidth = rect.width - (model.getSpace() * 4);
            int stringWidth = 0;
            // The loop adds one character at a time and measures the line after each addition. An
            // empty title draws nothing.
            for (int i = 0; i < localtitle.length(); i++) {
                localtitleShow.append(localtitle.charAt(i));
                stringWidth = g2d.getFontMetrics().stringWidth(localtitleShow.toString());
                // When a character makes the line too wide, it is removed again. On the last
                // allowed line one more character is removed and "..." is added, then the line is
                // drawn.
                if (stringWidth > textWidth) {//如果字数超出显示范围，所在行为第二行则添加....，否则进行换行
                    localtitleShow.deleteCharAt(localtitleShow.length() - 1);
                    if (line == lineTotle) {
                        localtitleShow.deleteCharAt(localtitleShow.length() - 1);
                        localtitleShow.append("...");
                    }
                    OriPainter.drawString(g2d, localtitleShow.toString(), offsetx,
                            offsety + g2d.getFontMetrics().getAscent());
                    offsety += g2d.getFontMetrics().getHeight();
                    offsety += (model.getSpace() / 2);
                    // Stepping i back makes the character that overflowed the first one on the
                    // next line.
                    i--;
                    localtitleShow.delete(0, localtitleShow.length());
                    line++;
                    // Once both lines are used, the rest of the title is dropped.
                    if (line > lineTotle) {
                        break;
                    }
                } else if (i == localtitle.length() - 1) {//由于文本高度是固定的（2行文字显示高度），如果是单行文本要将其居中显示
                    // The text block is two lines tall, so a title that fits on one line is
                    // centred horizontally. A second line is left-aligned.
                    if (line == 1) {
                        OriPainter.drawString(g2d, localtitleShow.toString(), offsetx + ((textWidth - stringWidth) / 2),
                                offsety + g2d.getFontMetrics().getAscent());
                    } else {
                        OriPainter.drawString(g2d, localtitleShow.toString(), offsetx,
                                offsety + g2d.getFontMetrics().getAscent());
                    }
                    offsety += g2d.getFontMetrics().getHeight();
                    offsety += (model.getSpace() / 2);
                }

            }

            /* 绘入标题 */
            String sTitle = item.getTitle();

            // The item title is drawn just below the card, 2 pixels under its bottom edge.
            offsety = rect.y + rect.height + 2;

            int lwidth = rect.width - (model.getSpace() * 2);
            // The title is cut with this class's own helper to the card width minus two spacing
            // units.
            String sDrawTitle = fetchReadStringInArea(sTitle, lwidth, fmt);

            // Centres the title. If it fills the width, the offset is 0 or negative and the title
            // stays at the left inset.
            int offset = (lwidth - fmt.stringWidth(sDrawTitle)) / 2;

            offsetx = rect.x + model.getSpace();

            if (offset > 0) {
                offsetx += offset;
            }

            OriPainter.drawString(g2d, sDrawTitle, offsetx,
                    offsety + g2d.getFontMetrics().getAscent());
        }

        // Undoes the scroll translation before restoring the clip, so later painting uses the
        // component's own coordinates.
        g2d.translate(model.getXscrollpos(), 0);
        g2d.setClip(clip);
        g2d.setColor(clr);
        g2d.setFont(font);
    }

    /**
     * Returns the text unchanged if it is narrower than width. Otherwise it returns the longest
     * prefix that fits in width minus the width of "..." and one spacing unit, with "..."
     * appended.
     */
    private String fetchReadStringInArea(String sText, int width,
            FontMetrics fmt) {
        int needWidth = fmt.stringWidth(sText);
        if (needWidth < width) {
            return sText;
        }

        // The average character width gives a rough count of characters that fit. Halving it gives
        // a safe starting point for the scan. For example, 20 characters 200 wide with width 100
        // give avg 10, count 10, start at 5.
        int avgwidth = needWidth / sText.length();
        int scount = width / avgwidth;

        scount = scount / 2;

        int leftWidth = width - (fmt.stringWidth("...")) - model.getSpace();
        String sTmp = sText.substring(0, scount);

        // The scan grows the prefix from scount + 1. At the first prefix that reaches leftWidth it
        // steps back one character. If the starting prefix is already too wide, it is kept as it
        // is.
        if (fmt.stringWidth(sTmp) < leftWidth) {
            for (int i = scount + 1; i < sText.length(); i++) {
                sTmp = sText.substring(0, i);

                if (fmt.stringWidth(sTmp) >= leftWidth) {
                    sTmp = sText.substring(0, i - 1);
                    break;
                }
            }
        }
        sTmp = sTmp.concat("...");
        return sTmp;
    }

}
