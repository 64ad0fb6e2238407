/*
 * Paints three previews of a head image with captions on a rounded background: the big one at the
 * top left, the mid one to its right and the small one below the mid one. paint fills the
 * background and then calls drawBigHead, drawMidHead and drawSmallHead in that order. They share a
 * map of position and size values, and each later step reads keys written by an earlier one, so
 * the order must not change. One RoundRectangle2D is reshaped by every step, and a change event
 * only triggers a repaint.
 */
package com.dordenia.framework.widget.basic.plaf;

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

public class OUploadIconGroupUI extends BasicPanelUI implements ChangeListener {

	/**
	 * 组件
	 */
	private OUploadIconGroup comp;

	/**
	 * 组件数据模版
	 */
	private OUploadIconGroupModel model;

	/**
	 * Swing factory hook; each component gets its own delegate bound to it.
	 */
	public static ComponentUI createUI(JComponent c){
		return new OUploadIconGroupUI(c);
	}
	
	public OUploadIconGroupUI(JComponent component){
		// The cast requires an OUploadIconGroup; any other component throws ClassCastException
		// here.
		this.comp = (OUploadIconGroup)component;
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		super.paint(g, c);
		// The model is fetched again on each paint, so a model replaced on the component is picked
		// up at the next repaint.
		model = comp.getModel();
		int width = comp.getWidth();
		int height = comp.getHeight();
		RoundRectangle2D r2d = new RoundRectangle2D.Double(0, 0, width, height, model.getRoundCornerSize(), model.getRoundCornerSize());
		// The Area copies the outline when it is built, so the draw steps can later reshape r2d
		// without changing this background.
		Area area = new Area(r2d);
		OriPainter.fillAreaWithSingleColor(g, area, model.getBackGroundColor());
		
		// Holds bigX/bigY/bigWidth/bigHeight, midX/midY/midWidth/midHeight and the small
		// equivalents, written in drawing order.
		Map<String, Integer> mapContext = new HashMap<String, Integer>();
		
		mapContext = drawBigHead(g,r2d,mapContext);
		
		mapContext = drawMidHead(g,r2d,mapContext);
		
		mapContext = drawSmallHead(g,r2d,mapContext);
	}
	
	/**
	 * 绘制head头像
	 * @param g
	 * @param r2d
	 * @param mapContext
	 */
	protected Map<String ,Integer> drawBigHead(Graphics g,RoundRectangle2D r2d,Map<String, Integer> mapContext){
		// The big head is fixed at (1,1). Its width and height go into the map because drawMidHead
		// places itself from bigWidth.
		int bigX = 1;
		mapContext.put("bigX",bigX);
		int bigY = 1;
		mapContext.put("bigY",bigY);
		mapContext.put("bigWidth", model.getBigSize());
		mapContext.put("bigHeight", model.getBigSize());
		r2d.setRoundRect(bigX, bigY, model.getBigSize(), model.getBigSize(), 0, 0);
		// Built before r2d is reshaped for the border, so the image area keeps the full size while
		// the border outline is one pixel narrower and shorter.
		Area bigHeadArea = new Area(r2d);
		r2d.setRoundRect(bigX, bigY, model.getBigSize()-1, model.getBigSize()-1, 0, 0);
		Area bigHeadBorderArea = new Area(r2d);
		OriPainter.drawAreaBorderWithSingleColor(g, bigHeadBorderArea, model.getBorderColor(), model.getBorderSize());
		// A single shared head image, when present, fills all three slots; only without it are the
		// size-specific images used.
		if(model.getBufferImageHead()==null){
			OriPainter.drawFitImage(g, model.getBufferImageBigHead(), bigHeadArea);
		}else{
			OriPainter.drawFitImage(g, model.getBufferImageHead(), bigHeadArea);
		}
		//绘制描述文字
		drawWordDescript(g,model.getBigWord(),bigX,model.getBigSize(),model.getBigSize());
		return mapContext;
	}
	
	/**
	 * 绘制中等头像
	 */
	protected Map<String,Integer> drawMidHead(Graphics g,RoundRectangle2D r2d, Map<String, Integer> mapContext){
		// The mid head starts 20 pixels after the big head's width; with bigSize 100, midX is 120.
		int midX = mapContext.get("bigWidth")+20;
		mapContext.put("midX", midX);
		int midY = 1;
		mapContext.put("midY", midY);
		mapContext.put("midWidth", model.getMidSize());
		mapContext.put("midHeight", model.getMidSize());
		r2d.setRoundRect(midX, midY, model.getMidSize(), model.getMidSize(), 0, 0);
		Area midHeadArea = new Area(r2d);
		r2d.setRoundRect(midX, midY, model.getMidSize()-1, model.getMidSize()-1, 0, 0);
		Area midHeadBorderArea = new Area(r2d);
		OriPainter.drawAreaBorderWithSingleColor(g, midHeadBorderArea, model.getBorderColor(), model.getBorderSize());
		if(model.getBufferImageHead()==null){
			OriPainter.drawFitImage(g, model.getBufferImageMidHead(), midHeadArea);
		}else{
			OriPainter.drawFitImage(g, model.getBufferImageHead(), midHeadArea);
		}
		//绘制描述文字
		drawWordDescript(g,model.getMidWord(),midX,model.getMidSize(),model.getMidSize());
		return mapContext;
	}
	
	protected Map<String, Integer> drawSmallHead(Graphics g,RoundRectangle2D r2d, Map<String,Integer> mapContext){
		// Needs midX and midHeight from drawMidHead. With midX 120 and midSize 60, the small head
		// sits at (144, 110).
		int smallX = mapContext.get("midX")+24;
		mapContext.put("smallX", smallX);
		int smallY = mapContext.get("midHeight")+50;
		mapContext.put("smallY", smallY);
		mapContext.put("smallWidth", model.getSmallSize());
		mapContext.put("smallHeight", model.getSmallSize());
		r2d.setRoundRect(smallX, smallY, model.getSmallSize(),model.getSmallSize(), 0, 0);
		Area smallHeadArea = new Area(r2d);
		r2d.setRoundRect(smallX, smallY, model.getSmallSize()-1, model.getSmallSize()-1, 0, 0);
		Area smallHeadBorderArea = new Area(r2d);
		OriPainter.drawAreaBorderWithSingleColor(g, smallHeadBorderArea, model.getBorderColor(), model.getBorderSize());
		if(model.getBufferImageHead()==null){
			OriPainter.drawFitImage(g, model.getBufferImageSmallHead(), smallHeadArea);
		}else{
			OriPainter.drawFitImage(g, model.getBufferImageHead(), smallHeadArea);
		}
		//绘制描述文字
		drawWordDescript(g,model.getSmallWrod(),smallX,model.getSmallSize(),smallY+model.getSmallSize());
		return mapContext;
	}
	
	/**
	 * 绘制头像文字
	 */
	protected void drawWordDescript(Graphics g,String word,int headX,int headWidth,int headHeight){
		//反锯齿
		Graphics2D g2d = (Graphics2D)g;
		// The previous antialias hint is saved and put back at the end. Font and colour set below
		// stay on the Graphics.
		Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		g2d.setFont(model.getTextFont());
		g2d.setColor(model.getTextColor());
		FontMetrics localFontMetrics = g2d.getFontMetrics();
		int wordWidth = localFontMetrics.stringWidth(word);
		// Centres the text under the head: headX 1, headWidth 100 and a 40-pixel word give wordX
		// 31. Text wider than the head gives a smaller offset, which can be negative.
		int wordX = headX + (headWidth-wordWidth)/2;
		int wordY = headHeight + 20;
		OriPainter.drawString(g2d, word, wordX, wordY);
		
		//取消反锯齿
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
	}
	
	@Override
	public void stateChanged(ChangeEvent e) {
		// Any model change just schedules a full repaint.
		this.comp.repaint();
	}

}
