/*
 * Paints an animated picture component. Each repaint fills the component color, draws the picture
 * whose index is the component's current value, overlays every background image centered, then
 * draws the model's title twice near the bottom. Pictures live in the model as encoded byte arrays
 * and are decoded lazily by genSlideImage. It caches each decoded image by index and then asks the
 * model to clear that index's bytes, so later repaints take the image from the cache.
 */
package com.dordenia.framework.desktop.widget.plaf;

import com.dordenia.framework.desktop.widget.model.OPicAnimatorModel;
import com.dordenia.framework.desktop.widget.view.OPicAnimator;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

import org.apache.log4j.Logger;

public class OPicAnimatorUI extends BasicPanelUI {
    protected static Logger logger = OriLog.getLogger(OPicAnimatorUI.class);
    private OPicAnimator comp;
    private OPicAnimatorModel model;
    private Map<Integer, BufferedImage> cache;
    
    public OPicAnimatorUI(JComponent c) {
        this.comp = (OPicAnimator) c;
        cache = new HashMap<Integer, BufferedImage>();
    }
    
    public static ComponentUI createUI(JComponent c) {
        return new OPicAnimatorUI(c);
    }
    
    @Override
    public void update(Graphics g, JComponent component) {
        if(model == null) {
            model = comp.getModel();
        }
        Graphics2D gtd = (Graphics2D) g;
        
        gtd.setColor(model.getCompColor());
        gtd.fillRect(0, 0, comp.getWidth(), comp.getHeight());
        
        // The component value is cast to int and used as an index into the model's picture array,
        // so it must be in range; when no image is available, nothing more is painted.
        BufferedImage curImage = genSlideImage((int) comp.getValue());
        if (curImage == null) {
            return;
        }
        // Centering example: a 300-pixel-wide component and a 200-pixel image give x = (300 - 200)
        // / 2 = 50, while an image larger than the component gets a negative offset.
        gtd.drawImage(curImage, (comp.getWidth() - curImage.getWidth()) / 2,
                (comp.getHeight() - curImage.getHeight()) / 2, null);
        
        if (comp.getModel().getBgPic() != null) {
        	for (BufferedImage img : comp.getModel().getBgPic()) {
        		gtd.drawImage(img, (comp.getWidth() - img.getWidth()) / 2, 
                        (comp.getHeight() - img.getHeight()) / 2, null);
        	}
        }
        
        gtd.setColor(model.getBackColor());
        gtd.setFont(comp.getFont());
        FontMetrics fontMetrics = gtd.getFontMetrics();
        gtd.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // This back-colored copy lands one pixel right of and below the fore-colored copy drawn
        // next, and both baselines sit the font descent above the bottom edge.
        OriPainter.drawString(gtd, comp.getModel().getTitle(), (comp.getWidth() - 
                fontMetrics.stringWidth(comp.getModel().getTitle())) / 2 + 1, comp.getHeight() -
                fontMetrics.getDescent() + 1);
        
        gtd.setColor(model.getForeColor());
        gtd.setFont(comp.getFont());
        gtd.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        
        OriPainter.drawString(gtd, comp.getModel().getTitle(), (comp.getWidth() - 
                fontMetrics.stringWidth(comp.getModel().getTitle())) / 2, comp.getHeight() -
                fontMetrics.getDescent());
    }
    
    protected BufferedImage genSlideImage(int index) {
        // The check uses containsKey rather than get, so an index whose decode produced null stays
        // cached as null.
        if (cache.containsKey(index)) {
                return cache.get(index);
        }
        byte[] data = comp.getModel().getAllPic()[index];
        if (data == null || data.length == 0) {
            // Missing or empty bytes fall back to the image cached for index 0, which is null if
            // index 0 was never decoded.
            if (cache != null && !cache.isEmpty()) {
                    return cache.get(0);
            }
            return null;
        }
        BufferedImage image = null;
        try {
                ByteArrayInputStream bin = new ByteArrayInputStream(data);
                // ImageIO.read returns null when no reader accepts the data, and that null is
                // cached too; a thrown exception leaves the index uncached, so it is tried again
                // on the next paint.
                image = ImageIO.read(bin);
                cache.put(index, image);
                comp.getModel().clearBytePic(index);
        } catch (Exception ex) {
                logger.error("OPicAnimatorUI.genSlideImage index == " + index, ex);
        }
        return image;
    }
}
