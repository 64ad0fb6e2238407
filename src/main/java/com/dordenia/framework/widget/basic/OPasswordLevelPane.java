/*
 * Paints a password strength bar: a background and a border over the whole pane, then three
 * near-equal segments for weak, normal and strong. Only the current level's segment is filled with
 * selectColor, and its name is drawn in wordColor. Colors, font and border width come from
 * UIAdapterUtil at construction. The setters and setPasswordLevel each replace one value and
 * repaint. All shapes and text go through OriPainter on a copy of the Graphics, which is disposed
 * before the children are painted.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.data.PasswordLevelEnum;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.util.logging.Logger;

import javax.swing.JPanel;

/**
 * 密码强度显示面板
 **/
public class OPasswordLevelPane extends JPanel {
    private static final Logger logger = Logger.getLogger(OPasswordLevelPane.class.getName());

    /**
     * Starts at WEAK, so a new pane shows the weak segment filled before any setPasswordLevel
     * call.
     */
    private PasswordLevelEnum passLevel = PasswordLevelEnum.WEAK;

    private UIAdapterUtil adapterUtil;

    private Color backColor;                //背景色
    private Color selectColor;              //选中当前等级的颜色
    private Color wordColor;                //字体颜色
    private Font wordFont;                  //字体
    /**
     * In pixels; it is the stroke width of the outer border, and the segments are inset by twice
     * this value on every side.
     */
    private int border;                    //边框宽度

    /**
     * Resources are loaded only here, so later changes to the global colors don't reach an
     * existing pane unless a setter is called.
     */
    public OPasswordLevelPane() {
        loadRes();
    }

    private void loadRes() {
        // Colors, font and border are read once here. The setters override them afterwards and
        // repaint.
        adapterUtil = UIAdapterUtil.getInstance();
        this.backColor = adapterUtil.getGlobalColor("BACKGROUND_BLUE");
        this.selectColor = adapterUtil.getGlobalColor("LIGHT_BLUE");
        this.wordColor = adapterUtil.getGlobalColor("WHITE");
        this.wordFont = adapterUtil.getGlobalFont("DESCRIPTION_FONT");
        this.border = UIAdapterUtil.getInstance().getGlobalBaseSize("COMP_BORDER_SIZE");
    }

    public void setPasswordLevel(PasswordLevelEnum passLevel) {
        this.passLevel = passLevel;
        this.repaint();
    }

    public void setBackColor(Color backColor) {
        this.backColor = backColor;
        this.repaint();
    }

    public void setSelectColor(Color selectColor) {
        this.selectColor = selectColor;
        this.repaint();
    }

    public void setWordColor(Color wordColor) {
        this.wordColor = wordColor;
        this.repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        // Antialiasing smooths the shape edges and text, and bilinear interpolation is used for
        // any image scaling on this copy.
        RenderingHints hints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        hints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        // Shapes are drawn on a copy of the graphics, so the original passed to the children is
        // not modified.
        Graphics2D g2d = (Graphics2D) g.create();
        // Hints are set on the copy only, so they don't carry over to the caller's Graphics.
        g2d.setRenderingHints(hints);
        int width = this.getWidth();
        int height = this.getHeight();
        // Arc sizes of 0 make a plain rectangle. Wrapping it in an Area lets the same shape be
        // filled and then stroked.
        RoundRectangle2D rect = new RoundRectangle2D.Double(0, 0, width, height, 0, 0);
        Area area = new Area(rect);
        //区域背景
        OriPainter.fillAreaWithSingleColor(g2d, area, this.backColor);
        //边框
        OriPainter.drawAreaBorderWithSingleColor(g2d, area, this.selectColor, border);

        // The pane holds three equal segments inside an inset of twice the border. Example: width
        // 300 and border 1 put weak at x 2 with width 98.67. Later segments use its integer
        // bounds, width 99, so normal starts at 101 and strong at 200.
        RoundRectangle2D rectWeak = new RoundRectangle2D.Double(rect.getBounds().x + border * 2, rect.getBounds().y + border * 2, (rect.getWidth() - border * 4) / 3.0, rect.getHeight() - border * 4, 0, 0);
        RoundRectangle2D rectNormal = new RoundRectangle2D.Double(rectWeak.getBounds().x + rectWeak.getBounds().width, rectWeak.getBounds().y, rectWeak.getBounds().width, rectWeak.getBounds().height, 0, 0);
        RoundRectangle2D rectStrong = new RoundRectangle2D.Double(rectNormal.getBounds().x + rectWeak.getBounds().width, rectWeak.getBounds().y, rectWeak.getBounds().width, rectWeak.getBounds().height, 0, 0);
        // Only the current level's segment is filled. Its label is drawn in wordColor, and the
        // other labels in selectColor on the background.
        if (this.passLevel == PasswordLevelEnum.STRONG) {
            // Strong shows its own name in wordColor on the fill; the two unfilled segments show
            // their names in selectColor on the background.
            OriPainter.fillAreaWithSingleColor(g2d, rectStrong, this.selectColor);
            OriPainter.drawStringInAreaCenter(g2d, new Area(rectStrong), this.passLevel.getLevelName(), this.wordFont, this.wordColor);
            OriPainter.drawStringInAreaCenter(g2d, new Area(rectNormal), PasswordLevelEnum.NORMAL.getLevelName(), this.wordFont, this.selectColor);
            OriPainter.drawStringInAreaCenter(g2d, new Area(rectWeak), PasswordLevelEnum.WEAK.getLevelName(), this.wordFont, this.selectColor);
        } else if (this.passLevel == PasswordLevelEnum.NORMAL) {
            // Normal is the middle segment; weak and strong keep the unfilled look.
            OriPainter.fillAreaWithSingleColor(g2d, rectNormal, this.selectColor);
            OriPainter.drawStringInAreaCenter(g2d, new Area(rectNormal), this.passLevel.getLevelName(), this.wordFont, this.wordColor);
            OriPainter.drawStringInAreaCenter(g2d, new Area(rectStrong), PasswordLevelEnum.STRONG.getLevelName(), this.wordFont, this.selectColor);
            OriPainter.drawStringInAreaCenter(g2d, new Area(rectWeak), PasswordLevelEnum.WEAK.getLevelName(), this.wordFont, this.selectColor);
        } else {
            // Any level that is neither STRONG nor NORMAL lands here. It fills the weak segment
            // and writes that level's own name there.
            OriPainter.fillAreaWithSingleColor(g2d, rectWeak, this.selectColor);
            OriPainter.drawStringInAreaCenter(g2d, new Area(rectWeak), this.passLevel.getLevelName(), this.wordFont, this.wordColor);
            OriPainter.drawStringInAreaCenter(g2d, new Area(rectStrong), PasswordLevelEnum.STRONG.getLevelName(), this.wordFont, this.selectColor);
            OriPainter.drawStringInAreaCenter(g2d, new Area(rectNormal), PasswordLevelEnum.NORMAL.getLevelName(), this.wordFont, this.selectColor);
        }

        g2d.dispose();
        // Children are drawn with the original Graphics, after the copy has been disposed.
        this.paintChildren(g);
    }

}
