/*
 * Paints an OPicAnimator: the frame chosen by the component's value, centred, then any background
 * overlays, then the model title along the bottom edge. Frames are decoded from the model's byte
 * arrays on first use and kept in a per-delegate cache keyed by frame index.
 */
package com.dordenia.framework.desktop.widget.plaf;

import com.dordenia.framework.desktop.widget.model.OPicAnimatorModel;
import com.dordenia.framework.desktop.widget.view.OPicAnimator;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class OPicAnimatorUI extends BasicPanelUI {
    private Map<Integer, BufferedImage> cache;
    private OPicAnimator comp;
    private OPicAnimatorModel model;

    public OPicAnimatorUI(JComponent c) {
        comp = (OPicAnimator) c;
        cache = new HashMap<>();
    }

    public static ComponentUI createUI(JComponent c) {
        return new OPicAnimatorUI(c);
    }

    /**
     * Overriding update replaces the default background fill and paint call with this drawing. The
     * value is truncated to an int index, so 2.7 shows frame 2. If the frame is null, only the
     * compColor fill is painted. The title is drawn twice: first in backColor one pixel right and
     * down as a shadow, then in foreColor on top.
     */
    @Override
    public void update(Graphics g, JComponent component) {
        if (model == null) {
            model = comp.getModel();
        }
        Graphics2D gtd = (Graphics2D) g;
        gtd.setColor(model.getCompColor());
        gtd.fillRect(0, 0, comp.getWidth(), comp.getHeight());
        BufferedImage curImage = genSlideImage((int) comp.getValue());
        if (curImage == null) {
            return;
        }
        gtd.drawImage(curImage, (comp.getWidth() - curImage.getWidth()) / 2, (comp.getHeight() - curImage.getHeight()) / 2, null);
        if (comp.getModel().getBgPic() != null) {
            for (BufferedImage img : comp.getModel().getBgPic()) {
                gtd.drawImage(img, (comp.getWidth() - img.getWidth()) / 2, (comp.getHeight() - img.getHeight()) / 2, null);
            }
        }
        gtd.setColor(model.getBackColor());
        gtd.setFont(comp.getFont());
        FontMetrics fontMetrics = gtd.getFontMetrics();
        gtd.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        OriPainter.drawString(gtd, comp.getModel().getTitle(),
                (comp.getWidth() - fontMetrics.stringWidth(comp.getModel().getTitle())) / 2 + 1,
                comp.getHeight() - fontMetrics.getDescent() + 1);

        gtd.setColor(model.getForeColor());
        gtd.setFont(comp.getFont());
        gtd.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        OriPainter.drawString(gtd, comp.getModel().getTitle(),
                (comp.getWidth() - fontMetrics.stringWidth(comp.getModel().getTitle())) / 2,
                comp.getHeight() - fontMetrics.getDescent());
    }

    /**
     * A cached entry, even a null one, is returned without touching the model, which matters
     * because clearBytePic empties the byte slot after a successful read. ImageIO.read returns
     * null when no reader accepts the data and that null is cached too; an IOException also caches
     * null, so a bad frame is read only once.
     */
    protected BufferedImage genSlideImage(int index) {
        if (cache.containsKey(index)) {
            return cache.get(index);
        }
        byte[] data = comp.getModel().getAllPic()[index];
        ByteArrayInputStream bin = new ByteArrayInputStream(data);
        BufferedImage image = null;
        try {
            image = ImageIO.read(bin);
            cache.put(index, image);
            comp.getModel().clearBytePic(index);
        } catch (IOException ex) {
            ex.printStackTrace();
            cache.put(index, null);
        }
        return image;
    }
}
