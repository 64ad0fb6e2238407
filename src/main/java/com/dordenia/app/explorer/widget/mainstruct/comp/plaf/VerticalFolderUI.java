/*
 * Paints a VerticalFolder panel on top of the standard panel background, using the component's
 * model for every position, color and image. It draws a full-width line, the folder image and,
 * when the model asks for one, a maximize or minimize button. A rounded highlight behind the
 * button depends on whether the model reports hover or press. As a ChangeListener it repaints the
 * component on each change event, so model updates become visible.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp.plaf;

import com.dordenia.app.explorer.widget.mainstruct.comp.VerticalFolder;
import com.dordenia.app.explorer.widget.mainstruct.comp.model.VerticalFolderModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class VerticalFolderUI extends BasicPanelUI implements ChangeListener {
    private VerticalFolder comp;
    private VerticalFolderModel model;

    /**
     * Swing's per-component factory hook, giving each component its own UI instance bound to it.
     */
    public static ComponentUI createUI(JComponent c) {
        return new VerticalFolderUI(c);
    }

    /**
     * The cast means any component other than a VerticalFolder fails here with a
     * ClassCastException.
     */
    public VerticalFolderUI(JComponent comp) {
        this.comp = (VerticalFolder) comp;
    }

    @Override
    public void update(Graphics g, final JComponent c) {
        super.update(g, c);

        if (comp == null) {
            return;
        }

        // The model is read again on every paint, so later model replacements are picked up
        // without re-installing the UI.
        model = comp.getModel();
        Rectangle bounds = c.getBounds();
        // A zero width still passes and paints.
        if (bounds == null || bounds.width < 0) return;

        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setColor(model.getColorLine());
        // The line spans the whole width at the top edge of the image rectangle.
        g2d.drawLine(0, model.getRectImage().y, bounds.width, model.getRectImage().y);

        model.getMaxButtonH();
        model.getMaxButtonH();

        // Grows the button rectangle by 2 px on each side: a 16x16 button at (10,5) gives a 20x20
        // shape at (8,3).
        RoundRectangle2D r2dIn = new RoundRectangle2D.Double(model.getRectImageMaxButton().x-2,
                model.getRectImageMaxButton().y-2,
                model.getRectImageMaxButton().width+4,
                model.getRectImageMaxButton().height+4,
                model.getRoundCornerSize(), model.getRoundCornerSize());
        RoundRectangle2D r2dInBorder = new RoundRectangle2D.Double(model.getRectImageMaxButton().x-2,
                model.getRectImageMaxButton().y-2,
                model.getRectImageMaxButton().width+4,
                model.getRectImageMaxButton().height+4,
                model.getRoundCornerSize(), model.getRoundCornerSize());
        // One pixel wider again on each side, so the outer border rings the inner one: the same
        // button gives 22x22 at (7,2).
        RoundRectangle2D r2dOutBorder = new RoundRectangle2D.Double(model.getRectImageMaxButton().x-3,
                model.getRectImageMaxButton().y-3,
                model.getRectImageMaxButton().width+6,
                model.getRectImageMaxButton().height+6,
                model.getRoundCornerSize(), model.getRoundCornerSize());
        Area areain = new Area(r2dIn);
        //hover
        if (model.getMouseOperTypeMaxButton() == VerticalFolderModel.MouseOperType.HOVER) {
            g.setColor(model.getBackgroundInnerColor());
            g.fillRoundRect(areain.getBounds().x , areain.getBounds().y,
                    areain.getBounds().width , areain.getBounds().height,
                    model.getRoundCornerSize(), model.getRoundCornerSize());

            OriPainter.drawAreaBorderWithSingleColor(g, new Area(r2dInBorder), model.getInBorderColor(), 1);
            OriPainter.drawAreaBorderWithSingleColor(g, new Area(r2dOutBorder), model.getBackgroundOutColor(), 1);
        }

        //按下状态
        if (model.getMouseOperTypeMaxButton() == VerticalFolderModel.MouseOperType.PRESS) {
            g.setColor(model.getBackgroundInnerColor());
            g.fillRoundRect(areain.getBounds().x , areain.getBounds().y,
                    areain.getBounds().width , areain.getBounds().height,
                    model.getRoundCornerSize(), model.getRoundCornerSize());
            OriPainter.drawAreaBorderWithSingleColor(g, new Area(r2dOutBorder), model.getBackgroundOutColor(), 1);
        }
        r2dIn = null;

        // The images are drawn after the highlight so they sit on top of it.
        g2d.drawImage(model.getImage(), model.getRectImage().x, model.getRectImage().y, null);

        if (model.isNeedMaxButton()) {
            // When the folder is not maximized, the maximize image shows; otherwise the minimize
            // image shows.
            if (!model.isMax()) {
                g2d.drawImage(model.getImageMax(), model.getRectImageMaxButton().x, model.getRectImageMaxButton().y, null);
            } else {
                g2d.drawImage(model.getImageMin(), model.getRectImageMaxButton().x, model.getRectImageMaxButton().y, null);
            }
        }
    }

    /**
     * Repaints the whole component, whatever the event source.
     */
    public void stateChanged(ChangeEvent e) {
        comp.repaint();
    }
}
