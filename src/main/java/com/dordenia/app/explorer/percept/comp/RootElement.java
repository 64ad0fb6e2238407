/*
 * Adds the root element's own caption drawing and its need-read-init sign on top of
 * PerceptElement. The caption is centred below the image in a font scaled to the element's current
 * size. The sign is a red dot placed on the element's outline, drawn with the element's alpha.
 */
package com.dordenia.app.explorer.percept.comp;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

public class RootElement extends PerceptElement {
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    @Override
    protected void drawString( Graphics2D gtd ) {

        float scoal = 1;
        // 当使用图标时候，文字大小固定为当前圆点的0.8的系数，保证字可以完整显示出来
        if ( isIcon() ) {
            gtd.setFont(getFont(0.8f));
        } else {
            // Otherwise the font follows the element's size, so normalSize must be set. Width 60
            // against a normal width of 120 gives factor 0.5, so a 12-point standard font becomes
            // 6 + 3 = 9 point.
            scoal = (getWidth() * 1.0f) / getNormalSize().width;
            gtd.setFont(getFont(scoal));
        }
        String text = getTopic();
        FontMetrics fmt = gtd.getFontMetrics();
        int fontWidth = fmt.stringWidth(text);
        int fontHeight = fmt.getHeight();
        float printx = getX().floatValue() - fontWidth / 2;
        // The baseline lies one line height below the image's bottom edge. The black pass and the
        // white pass, offset by one pixel, give the text a shadowed look.
        float printy = getY().floatValue() + fontHeight + getHeight() / 2;
        gtd.setColor(Color.BLACK);
        OriPainter.drawString(gtd, getTopic(), printx, printy);
        gtd.setColor(Color.WHITE);
        OriPainter.drawString(gtd, getTopic(), printx + 1, printy + 1);
    }

    @Override
    protected void drawNeedReadInitSign( Graphics2D g ) {

        Composite coms = g.getComposite();
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getAlph()));

        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); // 开启抗锯齿，影响效率,时间成本

        int x = (int) (getX() - getWidth() / 2f);
        int y = (int) (getY() - getHeight() / 2f);
        // The diameter scales with width: 115 pixels give 20. The dot's corner sits on the outline
        // at 60 degrees, about 0.75 of the width right of the top-left corner and 0.07 of it down.
        int r = (int) (getWidth() / 115f * 20);
        int signX = (int) (x + getWidth() / 2 * (1 + Math.cos(Math.PI / 3.0)));
        int signY = (int) (y + getWidth() / 2 * (1 - Math.sin(Math.PI / 3.0)));

        g.setColor(Color.red);
        g.fillOval(signX, signY, r, r);
        g.setColor(Color.BLACK);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF); // 关闭抗锯齿，影响效率,时间成本
        g.setComposite(coms);

    }

}
