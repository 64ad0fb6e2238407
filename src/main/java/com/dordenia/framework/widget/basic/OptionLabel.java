/*
 * Implements a clickable Swing label that toggles a checked state on each click and restyles
 * itself for three states: checked, hovered and normal. Each state has its own background,
 * foreground, border flag, border colour and icon; checked wins over hover. adjustResource pushes
 * the chosen foreground and icon into the JLabel whenever a state or style setter runs.
 * paintComponent calls adjustColor to pick the background and border, then fills and outlines the
 * shape chosen by borderType before the label draws its text and icon. contains uses the same
 * shape, so the pointer only counts as inside the visible outline.
 */
package com.dordenia.framework.widget.basic;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A label drawn as a plain, fixed-arc or pill-shaped button, with checked/hover styling and action
 * listeners fired on each click.
 */
@SuppressWarnings("serial")
public class OptionLabel extends JLabel {
    /**
     * Selects the outline used for both painting and hit testing: Rectangle is square-cornered,
     * SmallRoundRectangle uses arcW/arcH, and BigRoundRectangle uses the height as its arc.
     */
    public enum BorderType {
        Rectangle, SmallRoundRectangle, BigRoundRectangle
    }

    /** 边框样式 */
    private BorderType borderType;
    /** 圆角宽 */
    private int arcW;
    /** 圆角高 */
    private int arcH;

    /** 临时背景颜色 */
    private Color tempBgColor;
    /**
     * Foreground picked by adjustResource for the current state; it is pushed into the label only
     * when it is not null.
     */
    private Color tempFgColor;
    /**
     * Image picked by adjustResource for the current state before it is wrapped in an ImageIcon.
     */
    private BufferedImage tempIcon;

    /** 临时是否绘制边框 */
    private boolean tempPaintBorder;
    /**
     * Border colour picked for the current state; nothing is outlined while this is null, even if
     * tempPaintBorder is true.
     */
    private Color tempBorderColor;

    /** 背景颜色 */
    private Color bgColor;
    /** 字体颜色 */
    private Color fgColor;
    /** 图标 */
    private BufferedImage imgIcon;

    /** 是否绘制边框 */
    private boolean paintBorder;
    /** 边框颜色 */
    private Color borderColor;

    /** 是否被选中 */
    private boolean check;
    /** 被选中的背景颜色 */
    private Color checkBgColor;
    /**
     * Text colour while checked; the ColorInitResource placeholder falls back to fgColor.
     */
    private Color checkFgColor;
    /**
     * Image shown while checked; while it is null, the icon already on the label stays.
     */
    private BufferedImage checkIcon;

    /** 被选中的是否绘制边框 */
    private boolean checkPaintBorder;
    /** 被选中边框颜色 */
    private Color checkBorderColor;

    /** 是否经过悬浮 */
    private boolean hover;
    /** 经过悬浮的背景颜色 */
    private Color hoverBgColor;
    /**
     * Text colour while hovered and not checked; the placeholder falls back to fgColor.
     */
    private Color hoverFgColor;

    /** 经过悬浮的是否绘制边框 */
    private boolean hoverPaintBorder;
    /** 经过悬浮的边框颜色 */
    private Color hoverBorderColor;

    /**
     * Registered listeners, called in the order they were added; a listener added twice is called
     * twice.
     */
    private List<ActionListener> listeners;
    /**
     * One event object, with this label as source, id 1 and command "check", reused for every
     * notification.
     */
    private ActionEvent event;

    /**
     * Defaults: no base background or border colour, so nothing is filled or outlined until they
     * are set. The check and hover colours start as ColorInitResource placeholders that mean "use
     * the base colour".
     */
    public OptionLabel(BorderType type) {
        this.borderType = type;

        this.bgColor = null;
        this.fgColor = null;
        this.borderColor = null;
        this.paintBorder = true;

        this.checkBgColor = new ColorInitResource(1, 1, 1);
        this.checkFgColor = new ColorInitResource(1, 1, 1);
        this.checkBorderColor = new ColorInitResource(1, 1, 1);
        this.checkPaintBorder = false;

        this.hoverBgColor = new ColorInitResource(1, 1, 1);
        this.hoverFgColor = new ColorInitResource(1, 1, 1);
        this.hoverBorderColor = new ColorInitResource(1, 1, 1);
        this.hoverPaintBorder = true;

        this.setHorizontalAlignment(SwingConstants.CENTER);
        // Hover and click handling come from Handler, so the label reacts to the mouse with no
        // further setup.
        this.addMouseListener(new Handler());

        this.listeners = new ArrayList<ActionListener>();
        this.event = new ActionEvent(this, 1, "check");
    }

    public void addActionListener(ActionListener l) {
        this.listeners.add(l);
    }

    public void removeActionListener(ActionListener l) {
        this.listeners.remove(l);
    }

    /**
     * Called after a click has already toggled the state, so listeners that call isCheck see the
     * new value.
     */
    protected void fireActionEvent() {
        for (ActionListener l : this.listeners) {
            l.actionPerformed(this.event);
        }
    }

    /**
     * 获取值.
     * <br>
     * 
     * @return
     */
    public String getValue() {
        return this.getText();
    }

    /**
     * 设置值.
     * <br>
     * 
     * @param text
     */
    public void setValue(String text) {
        this.setText(text);
    }

    @Override
    public boolean contains(int x, int y) {

        // The shape is one pixel smaller than the component so that a 1-pixel outline drawn on its
        // edge stays inside the bounds.
        Shape shape = new Rectangle(0, 0, this.getWidth() - 1, this.getHeight() - 1);

        if (BorderType.BigRoundRectangle == this.borderType) {

            // An arc equal to the height rounds each end into a half circle. For example, a 120x31
            // label gets arc 30, so each end is a semicircle of radius 15 and a point at (1,1)
            // falls outside.
            shape = new RoundRectangle2D.Double(0, 0, this.getWidth() - 1, this.getHeight() - 1, this.getHeight() - 1,
                    this.getHeight() - 1);
        }
        else if (BorderType.SmallRoundRectangle == this.borderType) {

            shape = new RoundRectangle2D.Double(0, 0, this.getWidth() - 1, this.getHeight() - 1, this.arcW, this.arcH);
        }

        // Swing asks contains which component is under the pointer, so points in the cut-off
        // corners produce no hover or click.
        return shape.contains(x, y);
    }

    /**
     * Recomputes only the background and border for painting. It leaves foreground and icon alone,
     * because setIcon with a new ImageIcon during paint would schedule another repaint.
     */
    private void adjustColor() {
        if (this.check) {
            this.tempBgColor = this.checkBgColor;
            // The placeholder class marks a colour that was never set; it falls back to the base
            // colour. A null set on purpose stays null, and the fill is then skipped.
            if (this.tempBgColor != null && this.tempBgColor instanceof ColorInitResource) {
                this.tempBgColor = this.bgColor;
            }
            this.tempPaintBorder = this.checkPaintBorder;
            this.tempBorderColor = this.checkBorderColor;
            if (this.tempBorderColor != null && this.tempBorderColor instanceof ColorInitResource) {
                this.tempBorderColor = this.borderColor;
            }
        }
        else {
            // Hover styling applies only while unchecked, so a checked label looks the same with
            // or without the pointer.
            if (this.hover) {
                this.tempBgColor = this.hoverBgColor;
                if (this.tempBgColor != null && this.tempBgColor instanceof ColorInitResource) {
                    this.tempBgColor = this.bgColor;
                }
                this.tempPaintBorder = this.hoverPaintBorder;
                this.tempBorderColor = this.hoverBorderColor;
                if (this.tempBorderColor != null && this.tempBorderColor instanceof ColorInitResource) {
                    this.tempBorderColor = this.borderColor;
                }
            }
            else {
                this.tempBgColor = this.bgColor;
                this.tempPaintBorder = this.paintBorder;
                this.tempBorderColor = this.borderColor;
            }
        }
    }

    /**
     * Does what adjustColor does, and also applies the state's foreground and icon to the
     * underlying JLabel. Setters call it so that text colour and image change at once.
     */
    private void adjustResource() {
        if (this.check) {
            this.tempBgColor = this.checkBgColor;
            if (this.tempBgColor != null && this.tempBgColor instanceof ColorInitResource) {
                this.tempBgColor = this.bgColor;
            }
            this.tempFgColor = this.checkFgColor;
            if (this.tempFgColor != null && this.tempFgColor instanceof ColorInitResource) {
                this.tempFgColor = this.fgColor;
            }
            // A null foreground leaves the label's current foreground as it is, so JLabel's own
            // colour stays until fgColor or a state colour is set.
            if (this.tempFgColor != null) {
                super.setForeground(this.tempFgColor);
            }
            this.tempIcon = this.checkIcon;
            if (this.tempIcon != null) {
                // A new ImageIcon wraps the image on every call. While the chosen image is null,
                // the icon already on the label is kept.
                super.setIcon(new ImageIcon(this.tempIcon));
            }
            this.tempPaintBorder = this.checkPaintBorder;
            this.tempBorderColor = this.checkBorderColor;
            if (this.tempBorderColor != null && this.tempBorderColor instanceof ColorInitResource) {
                this.tempBorderColor = this.borderColor;
            }
        }
        else {
            if (this.hover) {
                this.tempBgColor = this.hoverBgColor;
                if (this.tempBgColor != null && this.tempBgColor instanceof ColorInitResource) {
                    this.tempBgColor = this.bgColor;
                }
                this.tempFgColor = this.hoverFgColor;
                if (this.tempFgColor != null && this.tempFgColor instanceof ColorInitResource) {
                    this.tempFgColor = this.fgColor;
                }
                if (this.tempFgColor != null) {
                    super.setForeground(this.tempFgColor);
                }
                // Hover has no separate icon field, so the normal image is used.
                this.tempIcon = this.imgIcon;
                if (this.tempIcon != null) {
                    super.setIcon(new ImageIcon(this.tempIcon));
                }
                this.tempPaintBorder = this.hoverPaintBorder;
                this.tempBorderColor = this.hoverBorderColor;
                if (this.tempBorderColor != null && this.tempBorderColor instanceof ColorInitResource) {
                    this.tempBorderColor = this.borderColor;
                }
            }
            else {
                this.tempBgColor = this.bgColor;
                this.tempFgColor = this.fgColor;
                if (this.tempFgColor != null) {
                    super.setForeground(this.tempFgColor);
                }
                this.tempIcon = this.imgIcon;
                if (this.tempIcon != null) {
                    super.setIcon(new ImageIcon(this.tempIcon));
                }
                this.tempPaintBorder = this.paintBorder;
                this.tempBorderColor = this.borderColor;
            }
        }
    }

    /**
     * 设置是否被选中.
     * <br>
     * 
     * @param check
     */
    public void setCheck(boolean check) {
        // Restyling happens only on a real change, but the repaint always runs.
        if (this.check != check) {
            this.check = check;
            this.adjustResource();
        }
        this.repaint();
    }

    /**
     * 返回是否被选中.
     * <br>
     * 
     * @return
     */
    public boolean isCheck() {
        return this.check;
    }

    /**
     * 设置是否悬浮.
     * <br>
     * 
     * @param hover
     */
    public void setHover(boolean hover) {
        // Called by Handler on enter and exit, so equal repeat calls only trigger a repaint.
        if (this.hover != hover) {
            this.hover = hover;
            this.adjustResource();
        }
        this.repaint();
    }

    /**
     * 返回是否悬浮.
     * <br>
     * 
     * @return
     */
    public boolean isHover() {
        return this.hover;
    }

    /**
     * 获取字体颜色.
     * <br>
     * 
     * @return
     */
    public Color getFgColor() {
        return this.fgColor;
    }

    /**
     * 设置字体颜色.
     * <br>
     * 
     * @param fgColor
     */
    public void setFgColor(Color fgColor) {
        this.fgColor = fgColor;
        this.adjustResource();
    }

    /**
     * 返回是否绘制边框.
     * <br>
     * 
     * @return
     */
    public boolean isPaintBorder() {
        return this.paintBorder;
    }

    /**
     * 设置是否绘制边框.
     * <br>
     * 
     * @param paintBorder
     */
    public void setPaintBorder(boolean paintBorder) {
        // This setter does not call adjustResource; the new flag shows on the next paint, because
        // paintComponent recomputes the border.
        this.paintBorder = paintBorder;
    }

    /**
     * 返回边框颜色.
     * <br>
     * 
     * @return
     */
    public Color getBorderColor() {
        return this.borderColor;
    }

    /**
     * 设置边框颜色.
     * <br>
     * 
     * @param borderColor
     */
    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
        this.adjustResource();
    }

    /**
     * 返回选中时的背景色.
     * <br>
     * 
     * @return
     */
    public Color getCheckBgColor() {
        return this.checkBgColor;
    }

    /**
     * 设置选中时的背景色.
     * <br>
     * 
     * @param checkBgColor
     */
    public void setCheckBgColor(Color checkBgColor) {
        this.checkBgColor = checkBgColor;
        this.adjustResource();
    }

    public Color getCheckFgColor() {
        return this.checkFgColor;
    }

    public void setCheckFgColor(Color checkFgColor) {
        this.checkFgColor = checkFgColor;
        this.adjustResource();
    }

    /**
     * 返回选中时是否绘制边框.
     * <br>
     * 
     * @return
     */
    public boolean isCheckPaintBorder() {
        return this.checkPaintBorder;
    }

    /**
     * 设置选中时是否绘制边框.
     * <br>
     * 
     * @param checkPaintBorder
     */
    public void setCheckPaintBorder(boolean checkPaintBorder) {
        this.checkPaintBorder = checkPaintBorder;
        this.adjustResource();
    }

    /**
     * 返回选中时的边框颜色.
     * <br>
     * 
     * @return
     */
    public Color getCheckBorderColor() {
        return this.checkBorderColor;
    }

    /**
     * 设置选中时的边框颜色.
     * <br>
     * 
     * @param checkBorderColor
     */
    public void setCheckBorderColor(Color checkBorderColor) {
        this.checkBorderColor = checkBorderColor;
        this.adjustResource();
    }

    /**
     * 返回悬浮时的背景色.
     * <br>
     * 
     * @return
     */
    public Color getHoverBgColor() {
        return this.hoverBgColor;
    }

    /**
     * 设置悬浮时的背景色.
     * <br>
     * 
     * @param hoverBgColor
     */
    public void setHoverBgColor(Color hoverBgColor) {
        this.hoverBgColor = hoverBgColor;
        this.adjustResource();
    }

    public Color getHoverFgColor() {
        return this.hoverFgColor;
    }

    public void setHoverFgColor(Color hoverFgColor) {
        this.hoverFgColor = hoverFgColor;
        this.adjustResource();
    }

    /**
     * 返回悬浮时是否绘制边框.
     * <br>
     * 
     * @return
     */
    public boolean isHoverPaintBorder() {
        return this.hoverPaintBorder;
    }

    /**
     * 设置悬浮时是否绘制边框.
     * <br>
     * 
     * @param hoverPaintBorder
     */
    public void setHoverPaintBorder(boolean hoverPaintBorder) {
        this.hoverPaintBorder = hoverPaintBorder;
    }

    /**
     * 返回悬浮时的边框颜色.
     * <br>
     * 
     * @return
     */
    public Color getHoverBorderColor() {
        return this.hoverBorderColor;
    }

    /**
     * 设置悬浮时的边框颜色.
     * <br>
     * 
     * @param hoverBorderColor
     */
    public void setHoverBorderColor(Color hoverBorderColor) {
        this.hoverBorderColor = hoverBorderColor;
        this.adjustResource();
    }

    /**
     * 返回背景颜色.
     * <br>
     * 
     * @return
     */
    public Color getBgColor() {
        return this.bgColor;
    }

    /**
     * 设置背景颜色.
     * <br>
     * 
     * @param bgColor
     */
    public void setBgColor(Color bgColor) {
        this.bgColor = bgColor;
        this.adjustResource();
    }

    /**
     * 返回圆角宽.
     * <br>
     * 
     * @return
     */
    public int getArcW() {
        return this.arcW;
    }

    /**
     * 设置圆角宽.
     * <br>
     * 
     * @param arcW
     */
    public void setArcW(int arcW) {
        // Used only for SmallRoundRectangle. It is read at paint and hit-test time, so it takes
        // effect on the next repaint or mouse event.
        this.arcW = arcW;
    }

    /**
     * 返回圆角高.
     * <br>
     * 
     * @return
     */
    public int getArcH() {
        return this.arcH;
    }

    /**
     * 设置圆角高.
     * <br>
     * 
     * @param arcH
     */
    public void setArcH(int arcH) {
        this.arcH = arcH;
    }

    public BufferedImage getImgIcon() {
        return this.imgIcon;
    }

    public void setImgIcon(BufferedImage icon) {
        this.imgIcon = icon;
        this.adjustResource();
    }

    public BufferedImage getCheckIcon() {
        return this.checkIcon;
    }

    public void setCheckIcon(BufferedImage checkIcon) {
        this.checkIcon = checkIcon;
        this.adjustResource();
    }

    /**
     * Draws the state background and border under the label's own text and icon. The graphics
     * colour, antialiasing hint and stroke are saved and restored, so super.paintComponent and
     * later painters see them unchanged.
     */
    @Override
    public void paintComponent(Graphics g) {

        Graphics2D g2d = (Graphics2D) g;
        Color color = g2d.getColor();
        // Runs on every paint, so border settings that were changed without calling adjustResource
        // are still picked up here.
        this.adjustColor();

        Shape shape = new Rectangle(0, 0, this.getWidth() - 1, this.getHeight() - 1);

        if (BorderType.BigRoundRectangle == this.borderType) {

            shape = new RoundRectangle2D.Double(0, 0, this.getWidth() - 1, this.getHeight() - 1, this.getHeight() - 1,
                    this.getHeight() - 1);
        }
        else if (BorderType.SmallRoundRectangle == this.borderType) {

            shape = new RoundRectangle2D.Double(0, 0, this.getWidth() - 1, this.getHeight() - 1, this.arcW, this.arcH);
        }

        Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        // Antialiasing smooths the rounded edges; the previous hint is put back after the
        // background and border are drawn.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        if (this.tempBgColor != null) {
            g2d.setColor(this.tempBgColor);
            g2d.fill(shape);
        }

        if (this.tempPaintBorder && this.tempBorderColor != null) {
            Stroke stroke = g2d.getStroke();
            g2d.setStroke(new BasicStroke(1.0f));
            g2d.setColor(this.tempBorderColor);
            g2d.draw(shape);
            g2d.setStroke(stroke);
        }

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
        g2d.setColor(color);

        // Called last, so text and icon are drawn over the filled shape rather than under it.
        super.paintComponent(g);
    }

    class Handler extends MouseAdapter {
        @Override
        public void mouseEntered(MouseEvent e) {
            // Shows a hand cursor while the pointer is inside the shape that contains accepts.
            OptionLabel.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            OptionLabel.this.setHover(true);
        }

        @Override
        public void mouseExited(MouseEvent e) {
            OptionLabel.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            OptionLabel.this.setHover(false);
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            // Each click flips the checked state and then notifies listeners, so a second click
            // unchecks the label.
            OptionLabel.this.setCheck(!OptionLabel.this.isCheck());
            OptionLabel.this.fireActionEvent();
        }
    }

    /**
     * A marker subclass used only to tell "not set" from a colour the caller chose. Callers cannot
     * create it, so any colour passed to a setter replaces the fallback.
     */
    private class ColorInitResource extends Color {

        public ColorInitResource(int r, int g, int b) {
            // The RGB value is never drawn, because adjustColor and adjustResource swap this
            // marker for the base colour before use.
            super(r, g, b);
        }

    }

}
