/*
 * Models a rounded text button that is drawn onto a host component rather than being one. Its
 * width comes from the text and font, its height is given, and an optional background image is
 * rescaled whenever setText or setArea changes the size. drawBtn paints the image or a flat fill,
 * a hover outline, white text and a translucent pressed overlay, reading hover and pressed state
 * from BaseItem.
 */
package com.dordenia.app.contacts.view.list;

import com.dordenia.app.contacts.util.ContactsComUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.element.BaseItem;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

public class ContactsPageBtnItem extends BaseItem {

    private String text;
    private Font font;
    private int corner;
    private BufferedImage image;
    private Color bgColor;
    private Color hoverColor;
    private Color pressedColor;
    private boolean showBg;

    public ContactsPageBtnItem(String text, Font font, int h, int corner, BufferedImage buff) {
        super();
        this.text = text;
        this.font = font;
        this.corner = corner;
        this.image = buff;

        // Width is the text width scaled by (length + 2) / length, about one average character
        // extra on each side: 40 px for four characters gives 40 * 6 / 4 = 60. Multiplying first
        // keeps integer precision, and the empty check rules out dividing by zero.
        if (text != null && !text.isEmpty() && font != null) {
            this.getArea()
              .setSize(
                       UIAdapterUtil.getInstance().getStringW(font, text)
                       * (text.length() + 2) / text.length(), h);
            if (buff != null) {
                // Scaled to the final size so drawBtn can paint it unscaled at the area's origin.
                image = ContactsComUtil.resizeBuff(buff, (int) this.getArea().getWidth(), h);
            }
        }
        showBg = true;
        bgColor = UIAdapterUtil.getInstance().getLocalColor("CONTACTS_PAGEBTN_BGCOLOR");
        hoverColor = UIAdapterUtil.getInstance().getLocalColor("CONTACTS_PAGEBTN_HOVERCOLOR");
        pressedColor = UIAdapterUtil.getInstance().getLocalColor("CONTACTS_PAGEBTN_PRESSCOLOR");
    }

    public String getText() {
        return text;
    }

    public Font getFont() {
        return font;
    }

    public void setBgColor(Color color) {
        bgColor = color;
    }

    public void setText(String text) {
        // Same width formula, keeping the current height; null or empty text leaves the area as it
        // was, yet the text is still stored.
        if (text != null && !text.isEmpty() && font != null) {
            this.getArea()
              .setSize(
                       UIAdapterUtil.getInstance().getStringW(font, text)
                       * (text.length() + 2) / text.length(), (int) this.getArea().getHeight());
            if (image != null) {
                image = ContactsComUtil.resizeBuff(image, (int) this.getArea().getWidth(),
                                                   (int) this.getArea().getHeight());
            }
        }
        this.text = text;
    }

    public void setShowBg(boolean showbg) {
        showBg = showbg;
    }

    @Override
    public void setArea(int x, int y, int w, int h) {
        super.setArea(x, y, w, h);
        // Rescaling keeps the image matching the new area size.
        if (image != null) {
            image = ContactsComUtil.resizeBuff(image, w, h);
        }
    }

    public void drawBtn(Graphics2D g2d, Component comp) {
        Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        //画按钮边界
        RoundRectangle2D rrd = new RoundRectangle2D.Double(getArea().x, getArea().y, getArea().width, getArea().height, corner, corner);
        // An image replaces the bgColor fill; the hover outline and pressed overlay use the
        // rounded rectangle either way.
        if (image != null) {
            g2d.drawImage(image, getArea().x, getArea().y, comp);
        } else {
            g2d.setColor(bgColor);
            g2d.fill(rrd);
        }
        if (this.getHover()) {
            g2d.setColor(hoverColor);
            g2d.draw(rrd);
        }

        //画文字
        if (text != null && !text.isEmpty()) {
            OriPainter.drawStringInArea(g2d, font, new Area(getArea()), text,
                                        UIAdapterUtil.getInstance().getGlobalColor("WHITE"));
        }

        //按钮点击效果
        if (this.getPressed()) {
            g2d.setColor(pressedColor);
            g2d.fill(rrd);
        }

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
    }
}
