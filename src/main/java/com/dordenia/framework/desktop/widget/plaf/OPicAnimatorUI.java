/*
 * Paints an OPicAnimator. It first fills the component with the model's comp color, then draws the
 * frame at the current picture index centered, then each background image centered on top. Last,
 * it draws the title twice at the bottom edge: once shifted one pixel in the back color as a
 * shadow, then in the fore color. Frames are decoded lazily with ImageIO and kept in the model's
 * image cache per index.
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

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

import org.apache.log4j.Logger;

public class OPicAnimatorUI extends BasicPanelUI{
	
	private Logger logger = OriLog.getLogger(OPicAnimatorUI.class); 
    private OPicAnimator comp;
    private OPicAnimatorModel model;
    public OPicAnimatorUI(JComponent c) {
        // Only usable with an OPicAnimator; any other component fails the cast.
        comp = (OPicAnimator) c;
    }

    public static ComponentUI createUI(JComponent c) {
        return new OPicAnimatorUI(c);
    }

    @Override
    public void update(Graphics g, JComponent component) {
    	if(model==null){
    		// Fetched once on the first paint and reused afterwards.
    		model = comp.getModel();
    	}
    	Graphics2D gtd = (Graphics2D)g;

		gtd.setColor(model.getCompColor());
		gtd.fillRect(0, 0, comp.getWidth(), comp.getHeight());
    	BufferedImage curImage = genSlideImage((int)comp.getValue());
    	if(curImage == null){
    		// With no frame and no default image, the backgrounds and title are skipped too.
    		return;
    	}
    	gtd.drawImage(curImage, (comp.getWidth()-curImage.getWidth())/2, (comp.getHeight()-curImage.getHeight())/2, null);
    	if(comp.getModel().getBgPic()!=null){
	    	for(BufferedImage img:comp.getModel().getBgPic()){
	    		gtd.drawImage(img, (comp.getWidth()-img.getWidth())/2, (comp.getHeight()-img.getHeight())/2, null);
	    	}
    	}
		gtd.setColor(model.getBackColor());	
		gtd.setFont(comp.getFont());
		FontMetrics fontMetrics = gtd.getFontMetrics();
		gtd.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// x centers the title; y = height - descent, so descenders end at the bottom edge. The +1
		// offsets the shadow one pixel right and down.
		OriPainter.drawString(gtd,comp.getModel().getTitle(),(comp.getWidth()-fontMetrics.stringWidth(comp.getModel().getTitle()))/2+1,comp.getHeight()-fontMetrics.getDescent()+1);
		gtd.setColor(model.getForeColor());
		gtd.setFont(comp.getFont());
		gtd.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		OriPainter.drawString(gtd,comp.getModel().getTitle(),(comp.getWidth()-fontMetrics.stringWidth(comp.getModel().getTitle()))/2,comp.getHeight()-fontMetrics.getDescent());

    }
    
    /**
     * index must be a valid position in getAllPic(); a cache hit skips decoding entirely.
     */
    private BufferedImage genSlideImage(int index){
		BufferedImage retImage = null;
		//先从缓存找，有则直接返回
		if(model.getImageCache().containsKey(index)){
			return model.getImageCache().get(index);
		}
		byte [] data = model.getAllPic()[index];
		if(data!=null && data.length!=0){
			try {
				ByteArrayInputStream bin = new ByteArrayInputStream(data);
				// ImageIO.read returns null when no reader accepts the data. That null is cached,
				// so later calls return null without retrying.
				retImage= ImageIO.read(bin);
				//加入缓存
				model.getImageCache().put(index, retImage);
			} catch (Exception ex) {
				logger.error("genslideimage meet exception :index "+index, ex);
				// On a decode error the default image is returned and cached, so the frame is not
				// decoded again on every paint.
				retImage = model.getDefaultImage();
				model.getImageCache().put(index, retImage);
			}
		}else{
			// Missing or empty data returns the default image without caching it, so this is
			// logged again on every paint.
			logger.error("genslideimage failed :index "+index+" data is null");
			retImage = model.getDefaultImage();
		}
		return retImage;
	}
    
}
