/*
 * Swing delegate that paints the waiting panel. It fills a bordered background, then centres an
 * image and the tip text side by side from the OWaitingModel values read on each paint. When a
 * dynamic image is set, the delegate does not draw it. It moves the component's icon child to
 * where it belongs, and draws the static image underneath when there is one.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.model.OWaitingModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

/**
 * 等待提示界面类
 */
@SuppressWarnings("serial")
public class OWaitingUI extends BasicPanelUI {

    /**
     * 组件对象
     */
    private OWaiting comp;
    /**
     * 数据模型
     */
    private OWaitingModel model;
    /**
     * 动画图片
     */
    private ImageIcon animationImage;
    /**
     * 静态图片
     */
    private ImageIcon staticImage;

    /**
     * 定制化UI
     *
     * @param c 组件对象
     * @return ComponentUI对象
     */
    public static ComponentUI createUI(JComponent c) {
        // Swing's UIManager calls this static factory by name when it creates the delegate for the
        // component. The constructor casts to OWaiting, so any other component type fails there.
        return new OWaitingUI(c);
    }

    /**
     * 构造方法
     *
     * @param c 组件对象
     */
    public OWaitingUI(JComponent c) {
        super();
        this.comp = (OWaiting) c;
    }
    /**
     * UI自定义绘制方法
     */
    @Override
    public void update(Graphics g, JComponent c) {
        // The model is read again on every paint, so a model swapped on the component takes effect
        // at the next repaint. drawBackground relies on this field being set first.
        model = comp.getModel();
        drawBackground(g);

        int offsetx = 0;// 动态图片和提示信息
        String tips = model.getTips();

        FontMetrics metrics = c.getFontMetrics(model.getFontTip());
        int tipW = metrics.stringWidth(tips);// 字符串长度

        int offsety = 0;
        Graphics2D g2d = (Graphics2D) g;
        animationImage = model.getDynamicImage();
        staticImage = model.getStaticImage();
        // The image and the text are centred as one block, but the 5-pixel gap is left out of the
        // centring. For example, a width of 200, an icon 32 wide and a tip 100 wide give an image
        // x of 34 and a text x of 34+32+5=71. With no images, offsetx stays 0 and the text starts
        // at the left edge.
        if (animationImage != null && staticImage != null) {
            offsety = (comp.getHeight() - animationImage.getIconHeight()) / 2;
            offsetx = (comp.getWidth() - animationImage.getIconWidth() - tipW) / 2;
            g2d.drawImage(staticImage.getImage(), offsetx, offsety, null);

            comp.getIcon().setBounds(offsetx, offsety, animationImage.getIconWidth(), animationImage.getIconHeight());

            offsetx = offsetx + animationImage.getIconWidth() + 5;
        } else if (animationImage == null && staticImage != null) {
            offsety = (comp.getHeight() - staticImage.getIconHeight()) / 2;
            offsetx = (comp.getWidth() - staticImage.getIconWidth() - tipW) / 2;
            g2d.drawImage(staticImage.getImage(), offsetx, offsety, null);

            offsetx = offsetx + staticImage.getIconWidth() + 5;
        } else if (animationImage != null && staticImage == null) {
            offsety = (comp.getHeight() - animationImage.getIconHeight()) / 2;
            offsetx = (comp.getWidth() - animationImage.getIconWidth() - tipW) / 2;
            comp.getIcon().setBounds(offsetx, offsety, animationImage.getIconWidth(), animationImage.getIconHeight());

            offsetx = offsetx + animationImage.getIconWidth() + 5;
        }

        // 绘制提示信息字符串
        Font ft = g2d.getFont();
        g2d.setFont(model.getFontTip());
        Color clr = g2d.getColor();
        g2d.setColor(model.getColorTip());
        FontMetrics fmt = g2d.getFontMetrics();
        // Centres the text line vertically, then moves down to its baseline. For example, a height
        // of 40, a font height of 16 and an ascent of 12 give (40-16)/2+12=24. The division is
        // done on ints before the conversion to float.
        float tipOffsety = (comp.getHeight() - fmt.getHeight()) / 2 + fmt.getAscent();
        OriPainter.drawString(g2d, model.getTips(), offsetx, tipOffsety);

        // The caller's colour and font are put back so later painting on the same Graphics is
        // unaffected.
        g2d.setColor(clr);
        g2d.setFont(ft);
    }

    /**
     * 绘制背景
     *
     * @param g Graphics对象
     */
    protected void drawBackground(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        Color clr = g2d.getColor();
        g2d.setColor(model.getColorBackground());
        // Filling the whole bounds stands in for a default background, since update does not call
        // super.update.
        g2d.fillRect(0, 0, comp.getWidth(), comp.getHeight());

        g2d.setColor(model.getColorBackgroundBorder());
        // Width-1 and height-1 keep the one-pixel outline inside the component's bounds.
        g2d.drawRect(0, 0, comp.getWidth() - 1, comp.getHeight() - 1);

        g2d.setColor(clr);
    }

}
