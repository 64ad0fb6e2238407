/*
 * Paints a two-layer switch from images held by the component's model. The background image is
 * drawn first and the switch image over it, each centered at its natural size. The model is
 * fetched on the first paint and cached, so a model later replaced on the component is not picked
 * up. The background rectangle from the latest paint is kept for getBgArea.
 */
package com.dordenia.app.explorer.widget.basic.plaf;

import com.dordenia.app.explorer.widget.basic.DiarySwitchButton;
import com.dordenia.app.explorer.widget.basic.model.DiarySwitchButtonModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.PanelUI;

public class DiarySwitchButtonUI extends PanelUI {
    public static ComponentUI createUI(JComponent c) {
        return new DiarySwitchButtonUI(c);
    }

    private DiarySwitchButton comp;
    private DiarySwitchButtonModel model;
    private Area bgArea;

    public DiarySwitchButtonUI(JComponent c) {
        this.comp = (DiarySwitchButton) c;
    }

    /**
     * Both images must be BufferedImage instances with known sizes; the casts fail otherwise, and
     * getWidth(null) or getHeight(null) returns -1 while a size is unknown.
     */
    public void update(Graphics g, JComponent c) {
        if (model == null) {
            model = comp.getModel();
        }
        //draw bgimage
        final int width = comp.getWidth();
        final int height = comp.getHeight();
        Image bgImage = model.getBgImage();
        int bgImageWidth = bgImage.getWidth(null);
        int bgImageHeight = bgImage.getHeight(null);
        // For a 40x20 component and a 30x10 image, x = 5 and y = 5; an image larger than the
        // component gets negative offsets and overhangs evenly on both sides.
        int x = (width - bgImageWidth) / 2;
        int y = (height - bgImageHeight) / 2;
        Rectangle bgrect = new Rectangle(x, y, bgImageWidth, bgImageHeight);
        bgArea = new Area(bgrect);
        OriPainter.drawFitImageEx(g, (BufferedImage) bgImage, bgArea);
        //draw swimage
        Image swImage = model.getSwImage();
        int swImageWidth = swImage.getWidth(null);
        int swImageHeight = swImage.getHeight(null);
        int swx = (width - swImageWidth) / 2;
        int swy = (height - swImageHeight) / 2;
        Rectangle swrect = new Rectangle(swx, swy, swImageWidth, swImageHeight);
        Area swArea = new Area(swrect);
        OriPainter.drawFitImageEx(g, (BufferedImage) swImage, swArea);
    }

    /**
     * Null until the first update call; afterwards it holds the area from the most recent paint.
     */
    public Area getBgArea() {
        return bgArea;
    }

}
