/*
 * Draws a bubble component in one of two modes chosen by the model. In icon mode it draws a single
 * prepared image at the model's ball location and size. Before drawing, it briefly waits on a
 * class-wide lock flag of the model. In element mode it draws three layers in order: a shadow
 * centred under the outer ball shape, then every element in list order, then an optional title on
 * a filled background. The UI keeps the component and its model, and fetches the model again at
 * paint time if it was null when the UI was built.
 */
package com.dordenia.app.explorer.widget.ball.plaf;

import com.dordenia.app.explorer.widget.ball.PerceptBall;
import com.dordenia.app.explorer.widget.ball.element.AbstractBallElement;
import com.dordenia.app.explorer.widget.ball.model.PerceptBallModel;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

/**
 * 
 * Description：气泡的UI类，负责绘制
 */
@SuppressWarnings("restriction")
public class PerceptBallUI extends BasicPanelUI {
    public static ComponentUI createUI(JComponent c) {
        return new PerceptBallUI(c);
    }

    public PerceptBallUI(JComponent componet) {
        comp = (PerceptBall) componet;
        model = comp.getModel();
    }

    private PerceptBall comp;
    private PerceptBallModel model;
    private int lockTime;

    @Override
    public void paint(Graphics g, JComponent c) {
        super.paint(g, c);
        if (model == null) {
            model = comp.getModel();
        }
        // A true icon flag selects the single-image path, and nothing else is painted in that
        // mode.
        if (model.getIcon()) {
            if (model.getBallIcon() == null) {
                return;
            }

            // 等待锁释放，最多等待一定次数；锁仍未释放则不绘制
            lockTime = 0;
            // Polls the shared flag at most 20 times with 5 ms sleeps, so the wait is about 100 ms
            // at most. An interrupted sleep is logged and is not counted toward the 20.
            while (PerceptBallModel.lock && lockTime < 20) {
                try {
                    Thread.sleep(5);
                    lockTime++;
                } catch (InterruptedException e) {
                    OriLog.getLogger(getClass()).error(OriLog.logStack(e));
                }
            }

            // If the flag is still set after the wait, the image is not drawn in this pass.
            if (!PerceptBallModel.lock) {
                g.drawImage(model.getBallIcon(), model.getBallLocation().x, model.getBallLocation().y,
                        model.getWidth(), model.getHeight(), null);
            }
        } else {
            /*************** 绘制球阴影 ****************/
            Image shaw = model.getShadowImg();
            Rectangle rect = model.getOutBallShape().getBounds();
            // Centres the shadow on the outer shape's bounds, offset by the ball location. For
            // example, with rect.x 10, rect.width 60 and a shadow 40 wide, x is location.x + 10 +
            // 10.
            int x = model.getBallLocation().x + rect.x + (rect.width - shaw.getWidth(c)) / 2;
            // Places the shadow so its bottom edge meets the bottom of the model's height.
            int y = model.getBallLocation().y + model.getHeight() - shaw.getHeight(c);
            g.drawImage(shaw, x, y, c);
            /*************** 绘制球元素 ****************/
            for (AbstractBallElement element : model.getElements()) {
                // Elements are painted after the shadow and in list order, so later elements cover
                // earlier ones.
                element.paint((Graphics2D) g);
            }

            /*************** 绘制球文字 ****************/
            if (model.showTitle() && model.getTitle() != null) {
                paintTitle((Graphics2D) g);
            }
        }

    }

    /**
     * 绘制气泡名字
     * 
     * */
    private void paintTitle(Graphics2D gtd) {

        // title
        gtd.setFont(model.getFont());
        gtd.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        FontMetrics fontMetrics = gtd.getFontMetrics();
        int titleW = fontMetrics.stringWidth(model.getTitle());
        int titleH = fontMetrics.getHeight();
        // Centres the title across the component's width. The baseline sits above the bottom edge
        // by the font descent plus the model's text offset.
        int titleX = (comp.getWidth() - titleW) / 2;
        int titleY = comp.getHeight() - fontMetrics.getDescent() - model.getSpaceTextOffsety();

        // Widens the background by three spacings on each side and half a spacing above the text.
        // With spacing 4 and text width 50, it starts at titleX - 12 and is 74 wide. The model's
        // shared rectangle is updated in place, not replaced.
        model.getRectName().setFrame(titleX - model.getSpace() * 3, titleY - fontMetrics.getAscent() - model.getSpace()
                / 2, titleW + model.getSpace() * 6, titleH + model.getSpace());
        Area area = new Area(model.getRectName());

        // The background is filled before the text is drawn so that the title stays visible on top
        // of it.
        OriPainter.fillAreaWithSingleColor(gtd, area, model.getTitleBgColor());

        gtd.setColor(model.getForeColor());
        OriPainter.drawString(gtd, comp.getModel().getTitle(), titleX, titleY);

    }
}
