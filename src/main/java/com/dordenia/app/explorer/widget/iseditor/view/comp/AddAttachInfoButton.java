/*
 * A custom-painted clickable panel that draws a leading image and a text label, either joined to a
 * trailing image by two horizontal lines or enclosed in a rounded outline, and notifies registered
 * ActionListeners on a left click. The mouse callbacks set the normal, hover and press flags, swap
 * the inner fill color, and then repaint. paintComponent reads those flags to add a rounded
 * backdrop over the content. setEnabled switches between the normal and disabled image and
 * text-color sets, and the input handlers ignore events while the panel is disabled. getMinWidth
 * sums the same image, text and spacing widths so a container can size the panel.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OPopupMenu;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class AddAttachInfoButton extends JPanel implements MouseListener,MouseMotionListener {
    /**
     * Fixed at construction, this picks between the two-image layout joined by lines and the
     * single-image layout inside an outline; when false the after images are never loaded and stay
     * null.
     */
    private boolean          needAfterImage;

    /**
     * These are the images paintComponent reads, and setEnabled points them at the normal or
     * disabled variant, so an image changed through its setter shows only after the next
     * setEnabled call.
     */
    private Image            imageBefore;
    private Image            imageAfter;

    private Image            imageBeforeNormal;
    private Image            imageAfterNormal;
    private Image            imageBeforeDisable;
    private Image            imageAfterDisable;

    private String           text;
    private Color            colorText;
    private Color            colorTextNormal;
    private Color            colorTextDisabled;

    private Font             fontText;
    private OPopupMenu       popmenu;

    private UIAdapterUtil    adapter;

    private int              space;
    private int              roundCornerSize;
    /**
     * Distance by which the connecting lines or the rounded outline are pulled in from the top and
     * bottom edges of the before image.
     */
    private int              verticalOffset;
    private Color            backgroundOutColor;
    private Color            backgroundInnerColor;
    private Color            inBorderColor;

    /**
     * 当前状态 normal一般状态 hover鼠标悬浮 press鼠标按下
     */
    private boolean          normal;
    /**
     * normal is false exactly while hover is true, since only mouseEntered and mouseExited change
     * either flag and they always set both.
     */
    private boolean          hover;
    private boolean          press;

    private String           actionCommand;
    /**
     * Created on the first addActionListener call; duplicates are kept, so a listener added twice
     * is notified twice per click.
     */
    private List<ActionListener> actionListeners;

    /**
     * Images, colors, font and sizes are looked up from the UI adapter by key, and the panel
     * registers itself as its own mouse listener; it is non-opaque so the parent shows through
     * around the painted content.
     */
    public AddAttachInfoButton(boolean needAfterImage, String text) {
        this.needAfterImage = needAfterImage;
        this.text = text;
        adapter = UIAdapterUtil.getInstance();
        imageBeforeNormal = adapter.getLocalImage("/isEditor/before.png");
        imageBeforeDisable = adapter.getLocalImage("/isEditor/before_disabled.png");
        imageBefore = imageBeforeNormal;
        if (needAfterImage) {
            imageAfterNormal = adapter.getLocalImage("/isEditor/after.png");
            imageAfterDisable = adapter.getLocalImage("/isEditor/after_disabled.png");
            imageAfter = imageAfterNormal;
        }
        colorTextNormal = adapter.getGlobalColor("DEEP_BLUE");
        colorText = colorTextNormal;
        colorTextDisabled = adapter.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY");
        fontText = adapter.getGlobalFont("DESCRIPTION_FONT");
        normal = true;
        hover = false;
        press = false;
        space = adapter.getGlobalBaseSize("SPACING");
        roundCornerSize = adapter.getGlobalBaseSize("ROUND_CORNER_SIZE");
        verticalOffset = adapter.getLocalBaseSize("ISEDITOR_ADDATTACH_OFFSET");
        backgroundOutColor = adapter.getGlobalColor("BLACK_PER1");
        backgroundInnerColor = adapter.getGlobalColor("WHITE_PER1");
        inBorderColor = adapter.getGlobalColor("WHITE_PER2");
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
        this.setOpaque(false);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        int width = this.getWidth();
        int height = this.getHeight();

        Graphics2D g2d = (Graphics2D) g;
        // The caller's antialiasing hint is saved so the hover and press path can put it back at
        // the end.
        Object renderingHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
            RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2d.setFont(fontText);
        FontMetrics fontMetrics = g2d.getFontMetrics();
        int offsetx = space;
        // Centers the before image vertically: a 30-pixel-high panel with a 20-pixel image gives
        // offsety 5.
        int offsety = (height - imageBefore.getHeight(null)) / 2;

        // Centers the text line within the image height; a 20-pixel image and a 16-pixel font line
        // give 2, so the baseline sits at offsety + 2 + ascent.
        int textOffset = (imageBefore.getHeight(null) - fontMetrics.getHeight()) / 2;
        g2d.setColor(colorText);
        if(needAfterImage){
            //绘制线
            g2d.setStroke(new BasicStroke(2));
            // Each line runs from the center of the before image to the center of the after image,
            // whose left edge is at 3·space + image width + text width. The lines are drawn before
            // the images so the images cover their ends. The first line lies verticalOffset below
            // the image top and the second lies verticalOffset above its bottom.
            g2d.drawLine(space + imageBefore.getWidth(null) / 2, offsety + verticalOffset,
                space * 3 + fontMetrics.stringWidth(text) + imageBefore.getWidth(null)
                            + imageBefore.getWidth(null) / 2, offsety + verticalOffset);
            // offsety moves to the image bottom only for the second line and is restored before
            // the images are drawn.
            offsety += imageBefore.getHeight(null);
            g2d.drawLine(space + imageBefore.getWidth(null) / 2, offsety - verticalOffset,
                space * 3 + fontMetrics.stringWidth(text) + imageBefore.getWidth(null)
                            + imageBefore.getWidth(null) / 2, offsety - verticalOffset);
            offsety -= imageBefore.getHeight(null);
            //绘制初始图像 文本和最终图像 图片之间空隙
            g2d.drawImage(imageBefore, offsetx, offsety, null);
            offsetx += space;
            offsetx += imageBefore.getWidth(null);
            //绘制文本 文本和图片之间空隙
            g2d.drawString(text, offsetx, offsety + textOffset + fontMetrics.getAscent());
            offsetx += fontMetrics.stringWidth(text);
            offsetx += space;
            g2d.drawImage(imageAfter, offsetx, offsety, null);
        }else{
            g2d.setStroke(new BasicStroke(2));
            // The outline starts at 2·space, inside the before image drawn at space, and extends
            // one space past the text. With space 5, a 20-pixel image and 60-pixel text, it spans
            // x 10 to 95 while the text ends at 90. Its arc is a fixed 25 rather than
            // roundCornerSize.
            g2d.drawRoundRect(offsetx + space,
                offsety + verticalOffset,
                imageBefore.getWidth(null) + fontMetrics.stringWidth(text) + space,
                imageBefore.getHeight(null) - verticalOffset * 2,25,25);
            g2d.setStroke(new BasicStroke(1));
            g2d.drawImage(imageBefore, offsetx, offsety, null);
            offsetx += space;
            offsetx += imageBefore.getWidth(null);
            //绘制文本 文本和图片之间空隙
            g2d.drawString(text, offsetx, offsety + textOffset + fontMetrics.getAscent());
        }

        if (normal) {
            return;
        }
        //悬浮的RoundRect绘制
        g2d.setStroke(new BasicStroke(1));
        // The outer rectangle is one pixel larger than the inner ones so its outline lands on the
        // panel edge, and the Area only supplies bounds for the fill. The backdrop is painted
        // after the images and text, so it lies over them.
        RoundRectangle2D r2dIn = new RoundRectangle2D.Double(1, 1, width - 2, height - 2,
            roundCornerSize, roundCornerSize);
        RoundRectangle2D r2dInBorder = new RoundRectangle2D.Double(1, 1, width - 3, height - 3,
            roundCornerSize, roundCornerSize);
        RoundRectangle2D r2dOutBorder = new RoundRectangle2D.Double(0, 0, width - 1, height - 1,
            roundCornerSize, roundCornerSize);
        Area areain = new Area(r2dIn);
        // Hover is tested first, and hover stays true during a press while the pointer is over the
        // button. The pressed look therefore comes from mousePressed swapping
        // backgroundInnerColor, not from the press branch.
        if (hover) {
            g.setColor(backgroundInnerColor);
            g.fillRoundRect(areain.getBounds().x, areain.getBounds().y, areain.getBounds().width,
                areain.getBounds().height, roundCornerSize, roundCornerSize);
            g.setColor(inBorderColor);
            g.drawRoundRect(r2dInBorder.getBounds().x, r2dInBorder.getBounds().y,
                r2dInBorder.getBounds().width, r2dInBorder.getBounds().height, roundCornerSize,
                roundCornerSize);
            g.setColor(backgroundOutColor);
            g.drawRoundRect(r2dOutBorder.getBounds().x, r2dOutBorder.getBounds().y,
                r2dOutBorder.getBounds().width, r2dOutBorder.getBounds().height, roundCornerSize,
                roundCornerSize);
        } else if (press) {
            g.setColor(backgroundInnerColor);
            g.fillRoundRect(areain.getBounds().x, areain.getBounds().y, areain.getBounds().width,
                areain.getBounds().height, roundCornerSize, roundCornerSize);
            g.setColor(backgroundOutColor);
            g.drawRoundRect(r2dOutBorder.getBounds().x, r2dOutBorder.getBounds().y,
                r2dOutBorder.getBounds().width, r2dOutBorder.getBounds().height, roundCornerSize,
                roundCornerSize);
        }
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, renderingHint);
    }

    /**
     * Adds the image widths, the text width and four spacings. With space 5, a 20-pixel image and
     * 60-pixel text, this gives 120 with the after image and 100 without. The text width comes
     * from the adapter, not from the Graphics font metrics used while painting.
     */
    public int getMinWidth() {
        int width = 0 ;
        if(needAfterImage){
            width = imageBefore.getWidth(null) * 2 + space * 4
                + adapter.getStringW(fontText, text) ;
        }else{
            width =  imageBefore.getWidth(null)  + space * 4
                    + adapter.getStringW(fontText, text) ;
        }
        return width;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (isEnabled()) {
            colorText = colorTextNormal;
            imageBefore = imageBeforeNormal;
            if(needAfterImage)
                imageAfter = imageAfterNormal;
        } else {
            colorText = colorTextDisabled;
            imageBefore = imageBeforeDisable;
            if(needAfterImage)
                imageAfter = imageAfterDisable;
        }
        repaint();
    }

    public String getActionCommand() {
        return actionCommand;
    }

    public void setActionCommand(String actionCommand) {
        this.actionCommand = actionCommand;
    }

    /**
     * A null command falls back to actionCommand, which may itself be null. Listeners are called
     * in registration order, each with its own ActionEvent whose id is 0.
     */
    private void fireActionListeners(String command) {
        if (command == null) {
            command = actionCommand;
        }
        if (actionListeners == null || actionListeners.isEmpty()) {
            return;
        }
        for (ActionListener al : actionListeners) {
            al.actionPerformed(new ActionEvent(this, 0, command));
        }
    }

    public void addActionListener(ActionListener listener) {
        if (actionListeners == null) {
            actionListeners = new ArrayList<ActionListener>();
        }
        actionListeners.add(listener);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (!isEnabled()) {
            return;
        }
        // Darkens the inner fill so the hover backdrop shows as pressed; mouseReleased restores
        // the same color key the constructor used.
        backgroundInnerColor = adapter.getGlobalColor("BLACK_PER2");
        press = true;
        repaint();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (!isEnabled()) {
            return;
        }
        backgroundInnerColor = adapter.getGlobalColor("WHITE_PER1");
        press = false;
        repaint();
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        if (!isEnabled()) {
            return;
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        hover = true;
        normal = false;
        repaint();
    }

    @Override
    public void mouseExited(MouseEvent e) {
        // Unlike the other handlers this one runs even while disabled, so leaving the panel always
        // clears hover and the hand cursor.
        normal = true;
        hover = false;
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        repaint();
    }

    @Override
    public void mouseDragged(MouseEvent e) {

    }

    @Override
    public void mouseMoved(MouseEvent e) {
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (!isEnabled()) {
            return;
        } else {
            // 右键点击不触发动作
            if (e.isMetaDown()) {
                return;
            }
            fireActionListeners(null);
        }
    }

    public Color getColorTextDisabled() {
        return colorTextDisabled;
    }

    public void setColorTextDisabled(Color colorTextDisabled) {
        this.colorTextDisabled = colorTextDisabled;
    }

    public Color getColorTextNormal() {
        return colorTextNormal;
    }

    public void setColorTextNormal(Color colorTextNormal) {
        this.colorTextNormal = colorTextNormal;
    }

    public Font getFontText() {
        return fontText;
    }

    public void setFontText(Font fontText) {
        this.fontText = fontText;
    }

    public Image getImageAfterDisable() {
        return imageAfterDisable;
    }

    public void setImageAfterDisable(Image imageAfterDisable) {
        this.imageAfterDisable = imageAfterDisable;
    }

    public Image getImageAfterNormal() {
        return imageAfterNormal;
    }

    public void setImageAfterNormal(Image imageAfterNormal) {
        this.imageAfterNormal = imageAfterNormal;
    }

    public Image getImageBeforeDisable() {
        return imageBeforeDisable;
    }

    public void setImageBeforeDisable(Image imageBeforeDisable) {
        this.imageBeforeDisable = imageBeforeDisable;
    }

    public Image getImageBeforeNormal() {
        return imageBeforeNormal;
    }

    public void setImageBeforeNormal(Image imageBeforeNormal) {
        this.imageBeforeNormal = imageBeforeNormal;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // Only repaints, so containers that size the panel from getMinWidth must query it again to
        // fit the new text.
        this.text = text;
        repaint();
    }
}
