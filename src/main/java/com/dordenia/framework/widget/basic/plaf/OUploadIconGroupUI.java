/*
 * Paints a rounded background and then one head image at three sizes (big, middle, small), each
 * with a border and a centred caption underneath. The three draw steps must run in this order
 * because they share a map of positions: the middle step reads the big width, and the small step
 * reads the middle x and height. They also reuse one RoundRectangle2D, reshaping it each time with
 * square corners. When the model has no head image, each size falls back to its own default image.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OUploadIconGroup;
import com.dordenia.framework.widget.basic.model.OUploadIconGroupModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class OUploadIconGroupUI extends BasicPanelUI implements ChangeListener{
	private OUploadIconGroup comp;
	private OUploadIconGroupModel model;
	/**
	 * Shared adapter instance, used here only to read the global spacing size once.
	 */
	private UIAdapterUtil  uIAdapterUtil;
	/**
	 * Global "SPACING" base size read at construction; it sets the gap between the big and middle
	 * previews.
	 */
	private int space;
	
	public static ComponentUI createUI(JComponent c) {
        return new OUploadIconGroupUI(c);
    }
	
	public OUploadIconGroupUI(JComponent c) {
		comp = (OUploadIconGroup)c;
		uIAdapterUtil = UIAdapterUtil.getInstance();
		space = uIAdapterUtil.getGlobalBaseSize("SPACING");
	}
	@Override
	public void paint(Graphics g, JComponent c) {
		super.paint(g, c);
		model = comp.getModel();
		int width = comp.getWidth();
		int height = comp.getHeight();
		// Besides the background, this shape is handed to every draw step as a scratch rectangle
		// and is overwritten by each of them.
		RoundRectangle2D r2d = new RoundRectangle2D.Double(0, 0, width, height,model.getRoundCornerSize(),model.getRoundCornerSize());
		Area area = new Area(r2d);
		OriPainter.fillAreaWithSingleColor(g, area, model.getBackGroundColor());
		
		// Collects the position and size of each drawn head under keys such as "bigWidth" and
		// "midX" for the steps that follow.
		Map<String,Integer> mapContext = new HashMap<String,Integer>();
		
		mapContext = drawBigHead(g,r2d,mapContext);
		mapContext = drawMidHead(g,r2d,mapContext);
		mapContext = drawSmallHead(g,r2d,mapContext);
	}

	/**
	 * The big head is placed at (1,1) with side getBigSize and records its bounds for drawMidHead.
	 */
	protected Map<String,Integer> drawBigHead(Graphics g,RoundRectangle2D r2d,Map<String,Integer> mapContext){
		int bigX = 1;
		mapContext.put("bigX", bigX);
		int bigY = 1;
		mapContext.put("bigY", bigY);
		mapContext.put("bigWidth", model.getBigSize());
		mapContext.put("bigHeight", model.getBigSize());
		
		r2d.setRoundRect(bigX, bigY, model.getBigSize(), model.getBigSize(), 0, 0);
		Area bigHeadArea = new Area(r2d);
		// The border shape is one pixel smaller than the image area, so its right and bottom edges
		// sit on the last image pixel.
		r2d.setRoundRect(bigX,bigY,model.getBigSize()-1,model.getBigSize()-1,0,0);
		Area bigHeadBorderArea = new Area(r2d);
		OriPainter.drawAreaBorderWithSingleColor(g, bigHeadBorderArea, model.getBorderColor(), model.getBorderSize());
		if(model.getBufferImageHead() == null)
			OriPainter.drawFitImage(g, model.getBufferImageBigHead(), bigHeadArea);//设置默认头像
		else
			OriPainter.drawFitImage(g, model.getBufferImageHead(), bigHeadArea);
		// The image bottom is passed as the caption's reference height; because the head starts at
		// y 1, getBigSize is used as that bottom.
		drawWordDescript(g,model.getBigWord(),bigX,model.getBigSize(),model.getBigSize());
		return mapContext;
	}
	protected Map<String,Integer> drawMidHead(Graphics g,RoundRectangle2D r2d,Map<String,Integer> mapContext){
		// The middle head sits four spacings right of the big one; for example big size 100 and
		// spacing 5 give x 120.
		int midX = mapContext.get("bigWidth")+4*space;
		mapContext.put("midX", midX);
		int midY = 1;
		mapContext.put("midY", midY);
		mapContext.put("midWidth", model.getMidSize());
		mapContext.put("midHeight", model.getMidSize());
		
		r2d.setRoundRect(midX, midY, model.getMidSize(), model.getMidSize(), 0, 0);
		Area midHeadArea = new Area(r2d);
		r2d.setRoundRect(midX,midY,model.getMidSize()-1,model.getMidSize()-1,0,0);
		Area midHeadBorderArea = new Area(r2d);
		OriPainter.drawAreaBorderWithSingleColor(g, midHeadBorderArea, model.getBorderColor(), model.getBorderSize());
		if(model.getBufferImageHead() == null)
			OriPainter.drawFitImage(g, model.getBufferImageMidHead(), midHeadArea);//设置默认头像
		else
			OriPainter.drawFitImage(g, model.getBufferImageHead(), midHeadArea);
		drawWordDescript(g,model.getMidWord(),midX,model.getMidSize(),model.getMidSize());
		return mapContext;
	}
	protected Map<String,Integer> drawSmallHead(Graphics g,RoundRectangle2D r2d,Map<String,Integer> mapContext){
		// The small head is offset 24 pixels right of the middle head and placed below it; for
		// example middle size 60 gives y 110.
		int smallX = mapContext.get("midX")+24;
		mapContext.put("smallX", smallX);
		int smallY = mapContext.get("midHeight")+50;
		mapContext.put("smallY", smallY);
		mapContext.put("smallWidth", model.getSmallSize());
		mapContext.put("smallHeight", model.getSmallSize());
		
		r2d.setRoundRect(smallX, smallY, model.getSmallSize(), model.getSmallSize(), 0, 0);
		Area smallHeadArea = new Area(r2d);
		r2d.setRoundRect(smallX,smallY,model.getSmallSize()-1,model.getSmallSize()-1,0,0);
		Area smallHeadBorderArea = new Area(r2d);
		OriPainter.drawAreaBorderWithSingleColor(g, smallHeadBorderArea, model.getBorderColor(), model.getBorderSize());
		if(model.getBufferImageHead() == null)
			OriPainter.drawFitImage(g, model.getBufferImageSmallHead(), smallHeadArea);//设置默认头像
		else
			OriPainter.drawFitImage(g, model.getBufferImageHead(), smallHeadArea);
		// Unlike the other two heads, this one does not start at y 1, so its caption reference is
		// smallY plus its size.
		drawWordDescript(g,model.getSmallWrod(),smallX,model.getSmallSize(),smallY+model.getSmallSize());
		return mapContext;
	}
	
	/**
	 * Draws the word horizontally centred over the head width, one font line height below the
	 * given bottom edge, with antialiasing switched on only for this call.
	 */
	protected void drawWordDescript(Graphics g,String word,int headX,int headWidth,int headHeight) {
		Graphics2D g2d = (Graphics2D) g;
        Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		g2d.setFont(model.getTextFont());
		g2d.setColor(model.getTextColor());

		FontMetrics fontMetrics = g2d.getFontMetrics();
		int wordWidth = fontMetrics.stringWidth(word);
		// Centring example: head x 120, width 60, word width 40 gives x 130.
		int wordX = headX + (headWidth - wordWidth)/2;
		int wordY = headHeight + fontMetrics.getHeight();
		
		OriPainter.drawString(g2d, word, wordX, wordY);
		
		// Puts back the antialiasing hint that was read on entry, so later painting with this
		// Graphics is unaffected.
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
	}
	
	/**
	 * 状态改变触发
	 */
	public void stateChanged(ChangeEvent e) {
		comp.repaint();
	}
}
