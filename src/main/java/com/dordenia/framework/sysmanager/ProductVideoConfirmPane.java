/*
 * Draws a stretched background image with a translucent dark band holding four centered text
 * lines; the last two lines act as clickable "yes" and "no" buttons. paint recomputes the button
 * rectangles from the fonts and panel size on each repaint. The mouse handlers hit-test against
 * those rectangles, swap the fill and text colors for pressed or hovered state, and call repaint.
 * Releasing the mouse inside a rectangle sends an ActionEvent with command "yes" or "no" to every
 * registered listener. Both rectangles are empty until the first paint, so no event can fire
 * before then.
 */
package com.dordenia.framework.sysmanager;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.event.MouseInputListener;

/**
 * 是否观看产品介绍视频确认页面。<br>
 * 
 */
public class ProductVideoConfirmPane extends JPanel implements MouseInputListener {
    /**
     * 背景图片。
     */
    private Image imageBg;

    /**
     * 视频按钮矩形。
     */
    private Rectangle rectYes;

    /**
     * 跳过按钮矩形。
     */
    private Rectangle rectNo;

    /**
     * UI 适配工具。
     */
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    /**
     * 第一行文字。
     */
    private String lineFirst;

    /**
     * 第二行文字。
     */
    private String lineTwenty;

    /**
     * 第三行文字。
     */
    private String lineThird;

    /**
     * 第四行文字。
     */
    private String lineFourth;

    /**
     * 白色。
     */
    private Color colorWhite;

    /**
     * #FF5%。
     */
    private Color colorWhite2;

    /**
     * 文字颜色。
     */
    private Color colorTextYesNormal, colorTextNoNormal;

    /**
     * 文字颜色。
     */
    private Color colorTextHover;

    /**
     * 文字颜色。
     */
    private Color colorTextYes, colorTextNo;

    /**
     * 黑色。
     */
    private Color colorBlack;

    /**
     * 主字体。
     */
    private Font fontAppBold;

    /**
     * 子标题字体。
     */
    private Font fontSujBold;

    /**
     * 页面内容字体。
     */
    private Font fontBody;

    /**
     * 页面内容加粗体。
     */
    private Font fontBodyBold;

    /**
     * 常用尺寸。
     */
    private int space = adapter.getGlobalBaseSize("SPACING");

    /**
     * 事件监听！
     */
    private List<ActionListener> listeners;

    public ProductVideoConfirmPane() {

        imageBg = adapter.getGlobalImage("/basic/logo/productvideo.png");

        lineFirst = adapter.getGlobalString("Desktop_ProductVideo_LineFirst");
        lineTwenty = adapter.getGlobalString("Desktop_ProductVideo_LineTwenty");
        lineThird = adapter.getGlobalString("Desktop_ProductVideo_LineThird");
        lineFourth = adapter.getGlobalString("Desktop_ProductVideo_LineFourth");

        /** 字体颜色 */
        colorWhite = adapter.getGlobalColor("WHITE");
        colorWhite2 = adapter.getGlobalColor("WHITE_PER5");
        colorBlack = adapter.getGlobalColor("BLACK");
        // Each button starts with the WHITE_PER5 fill and black text; the hover and pressed state
        // uses a DEEP_BLUE fill with white text.
        colorTextYesNormal = adapter.getGlobalColor("WHITE_PER5");
        colorTextHover = adapter.getGlobalColor("DEEP_BLUE");
        colorTextNoNormal = adapter.getGlobalColor("WHITE_PER5");
        colorTextYes = colorBlack;
        colorTextNo = colorBlack;

        fontAppBold = adapter.getGlobalFont("APPLICATIOIN_FONT_BOLD");
        fontSujBold = adapter.getGlobalFont("SUBJECT_FONT_BOLD");
        fontBody = adapter.getGlobalFont("BODY_FONT");
        fontBodyBold = adapter.getGlobalFont("BODY_FONT_BOLD");

        rectYes = new Rectangle(0, 0, 0, 0);
        rectNo = new Rectangle(0, 0, 0, 0);

        listeners = new ArrayList<ActionListener>();

        // The panel listens to its own mouse events, which is how presses, releases and movement
        // reach the handlers below.
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    /**
     * Overrides paint without calling super, so everything visible, including the background, is
     * drawn here.
     */
    public void paint(Graphics g) {

        int offsetx, offsety, lineW, lineH, widthInner, heightInner, fontH;

        Graphics2D g2d = (Graphics2D) g;
        int width = getWidth();
        // A zero width, as before layout, skips painting, and the button rectangles keep their
        // previous bounds.
        if (width <= 0) {
            return;
        }

        int height = getHeight();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        offsetx = 0;
        offsety = 0;
        widthInner = 540;
        heightInner = 220;

        g2d.drawImage(imageBg, offsetx, offsety, width, height, this);

        Composite composite = g2d.getComposite();

        // Black at 40% opacity darkens the band. The saved composite is restored afterwards so the
        // text is drawn fully opaque.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) 0.4));

        g2d.setColor(colorBlack);
        // The band is 220 pixels high and centered vertically; with a height of 600 it spans 190
        // to 410.
        offsety = (height - heightInner) / 2;
        g2d.fillRect(offsetx, offsety, width, heightInner);

        g2d.setComposite(composite);

        g2d.setColor(colorWhite);

        /** 逐行绘画 */
        offsetx += 20;
        offsety += 20;

        // 展示文本第一行。
        g2d.setFont(fontAppBold);
        g2d.setColor(colorWhite);
        lineW = adapter.getStringW(fontAppBold, lineFirst);
        lineH = g2d.getFontMetrics().getDescent();
        // The first baseline sits 45 pixels below the band top. Each later baseline moves down by
        // the previous font's descent plus a gap of 35 or 45. Lines are centered horizontally: a
        // width of 800 and a 300-pixel string give x = 250.
        offsety = (height - heightInner) / 2 + 45;
        g2d.drawString(lineFirst, (width - lineW) / 2, offsety);

        // 展示文本第二行。
        offsety += lineH;
        offsety += 35;
        g2d.setFont(fontSujBold);
        lineW = adapter.getStringW(fontSujBold, lineTwenty);
        lineH = g2d.getFontMetrics().getDescent();
        g2d.drawString(lineTwenty, (width - lineW) / 2, offsety);

        // 展示第三行。
        offsety += lineH;
        offsety += 45;
        g2d.setFont(fontBody);
        lineW = adapter.getStringW(fontBody, lineTwenty);
        lineH = g2d.getFontMetrics().getDescent();
        lineW = adapter.getStringW(fontBody, lineThird);
        fontH = g2d.getFontMetrics().getHeight();
        // The button area extends 20 pixels left and right of the text and 3 pixels above its
        // ascent, with a height of the font height plus 6. The mouse hit tests use exactly this
        // area.
        rectYes.setBounds((width - lineW) / 2 - 20, offsety - 3 - g2d.getFontMetrics().getAscent(), lineW + 40, fontH + 6);
        g2d.setColor(colorTextYesNormal);
        g2d.fillRect(rectYes.x, rectYes.y, rectYes.width, rectYes.height);
        g2d.setColor(colorTextYes);
        g2d.drawString(lineThird, (width - lineW) / 2, offsety);

        // 展示第四行。
        offsety += lineH;
        offsety += 45;
        lineW = adapter.getStringW(fontBody, lineFourth);
        rectNo.setBounds((width - lineW) / 2 - 20, offsety - 3 - g2d.getFontMetrics().getAscent(), lineW + 40, fontH + 6);
        g2d.setColor(colorTextNoNormal);
        g2d.fillRect(rectNo.x, rectNo.y, rectNo.width, rectNo.height);
        g2d.setColor(colorTextNo);
        g2d.drawString(lineFourth, (width - lineW) / 2, offsety);

    }

    /**
     * 增加按钮点击事件的监听器对象。
     * 
     * @param listener
     *            监听器对象。
     */
    public void addActionListener(ActionListener listener) {
        // ArrayList keeps duplicates, so a listener added twice is notified twice.
        listeners.add(listener);
    }

    /**
     * 删除按钮点击事件的监听器对象。
     * 
     * @param listener
     *            监听器对象。
     */
    public void removeActionListener(ActionListener listener) {
        // Removes only the first matching occurrence.
        listeners.remove(listener);
    }

    /**
     * 激活按钮点击事件。
     * 
     * @param e
     *            按钮点击事件对象。
     */
    public void fireActionPerformed(ActionEvent e) {
        // Listeners run in registration order on the calling thread, which for the mouse handlers
        // is the event dispatch thread.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).actionPerformed(e);
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {

        // Each button is tested independently, so a press highlights only the button under the
        // pointer and resets the other.
        if (rectYes.contains(e.getPoint())) {
            colorTextYesNormal = colorTextHover;
            colorTextYes = colorWhite;
            repaint();
        } else {
            colorTextYesNormal = colorWhite2;
            colorTextYes = colorBlack;
            repaint();
        }

        if (rectNo.contains(e.getPoint())) {
            colorTextNoNormal = colorTextHover;
            colorTextNo = colorWhite;
            repaint();
        } else {
            colorTextNoNormal = colorWhite2;
            colorTextNo = colorBlack;
            repaint();
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {

        // Colors are reset first, so the pressed look clears even when the release lands outside
        // both buttons.
        colorTextYesNormal = colorWhite2;
        colorTextNoNormal = colorWhite2;
        colorTextYes = colorBlack;
        colorTextNo = colorBlack;
        repaint();

        // Only the release position is tested, so pressing elsewhere and releasing on a button
        // still fires. "yes" is checked first.
        if (rectYes.contains(e.getPoint())) {
            fireActionPerformed(new ActionEvent(this, 0, "yes"));
        } else if (rectNo.contains(e.getPoint())) {
            fireActionPerformed(new ActionEvent(this, 0, "no"));
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mouseDragged(MouseEvent e) {
    }

    @Override
    public void mouseMoved(MouseEvent e) {

        // Over a button, the hand cursor and highlight are shown. Outside both, setCursor(null)
        // makes the panel inherit its parent's cursor and both buttons are reset.
        if (rectYes.contains(e.getPoint())) {
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            colorTextYesNormal = colorTextHover;
            colorTextYes = colorWhite;
            repaint();
        } else if (rectNo.contains(e.getPoint())) {
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            colorTextNoNormal = colorTextHover;
            colorTextNo = colorWhite;
            repaint();
        } else {
            setCursor(null);
            colorTextYesNormal = colorWhite2;
            colorTextNoNormal = colorWhite2;
            colorTextYes = colorBlack;
            colorTextNo = colorBlack;
            repaint();
        }
    }
}
