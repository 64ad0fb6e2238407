/*
 * Paints a rounded breadcrumb bar for an OPathSelector and records click hotspots in its model.
 * paint takes the model from the component, then draws the background, each path segment with the
 * separator arrow after it, and finally a right-aligned history arrow. Segment x positions are
 * summed from text widths and arrow widths, while separator x positions come from rectangles
 * already held in the model's getArrowAreas, keyed by Arrow. With grouping and head hiding on,
 * segments below getHideHeadPathLevel are skipped and the segment at that level becomes a blank
 * slot followed by a back-arrow image.
 */
package com.dordenia.app.explorer.widget.iseditor.view.plaf;

import com.dordenia.app.explorer.widget.iseditor.model.OPathSelectorModel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.Arrow;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPathSelector;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class OPathSelectorUI extends BasicPanelUI{
	private OPathSelector comp;
	private OPathSelectorModel model;
	 public static ComponentUI createUI(JComponent c) {
	        return new OPathSelectorUI(c);
	    }
	 
	 public OPathSelectorUI(JComponent c){
		 this.comp = (OPathSelector)c;
	 }
	 @Override
	public void paint(Graphics g, JComponent c) {
		// The model is fetched only on the first paint and cached; later paints keep using that
		// instance.
		if(model == null){
			model = comp.getModel();
		}
		// The history arrow is painted last, so it lies over anything drawn before it.
		drawBackground(g);
		this.drawShowPathes(g);
		this.drawHistoryArrow(g);
	}
	
	
	/**
	 * 绘制背景
	 * @param g
	 */
	public void drawBackground(Graphics g){
		// One pixel comes off each size because drawRoundRect strokes a shape one pixel wider and
		// taller than its arguments; otherwise the right and bottom border would fall outside the
		// component.
		int width = comp.getWidth()-1;
		int height = comp.getHeight()-1;
		 g.setColor(model.getBackgroundcolor());
		 g.fillRoundRect(0, 0, width, height, model.getCornerRadius(), model.getCornerRadius());
		 g.setColor(model.getBorderColor());
		 g.drawRoundRect(0, 0, width, height, model.getCornerRadius(), model.getCornerRadius());
	}
	
	/**
	 * 绘制历史展开的那个箭头
	 * @param g
	 */
	public void drawHistoryArrow(Graphics g){
		// Uses the arrow stored under the key equal to the map's entry count; drawShowPathes draws
		// separators only for lower keys.
		Arrow arrow = model.getArrows().get(model.getArrows().keySet().size());
		int arrowHeight = arrow.getIcon().getHeight(comp);
		int arrowWidth = arrow.getIcon().getWidth(comp);
		int height = comp.getHeight();
		// With a height of 30 and a 16-pixel icon, arrowY is 7.
		int arrowY = (height-arrowHeight)/2;
		int arrowX = comp.getWidth()-arrowWidth - model.getMarginRight();
		Rectangle rect = new Rectangle(arrowX, arrowY, arrowWidth, arrowHeight);
		Area arrowArea = new Area(rect);
		// The icon is cast to BufferedImage, so any other Image type throws ClassCastException
		// here.
		OriPainter.drawFitImage(g, (BufferedImage)arrow.getIcon(), arrowArea);
		//设置热点区域
		Rectangle hotrect = new Rectangle(arrowX, 0, arrowWidth, height );
		model.getHotspots().put(model.getArrows().keySet().size(), hotrect);
	}
	
	/**
	 * 绘制正常显示的路径
	 * @param g
	 */
	public void drawShowPathes(Graphics g){
		FontMetrics metrics = g.getFontMetrics(model.getFont());
		Graphics2D g2d = (Graphics2D) g;
		// These hints stay set on g, so drawHistoryArrow, which runs afterwards, also paints
		// antialiased.
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,  RenderingHints.VALUE_ANTIALIAS_ON);
		  g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		List<String> pathes = model.getShowPathes();
		int arrowWidth = 0;
		int height = comp.getHeight();
		for(int i=0;i<pathes.size();i++){
			Image arrow = null;
			String pathText = pathes.get(i);
			if(model.isShowGroup()&&model.isHideHeadPath()){//当前引用了组件，并且设置了隐藏头部的路径
				//当开始绘制的时候直接跳过隐藏路径
				if(i < model.getHideHeadPathLevel()){
					continue;
				}else if(i == model.getHideHeadPathLevel()){//省略号位置的路径
					pathText = "";//省略号直接忽略
				}
			}
			
			
			int textWidth = metrics.stringWidth(pathText);
			int x = model.getMargin_x();
			// x is the margin plus each earlier visible text width plus one arrow with arrowMargin
			// on both sides per earlier path. With margin 5, arrowMargin 4, arrowWidth 8 and
			// earlier widths 30 and 40, path 2 gets 2*(8+8)+70 = 102, so x is 107.
			if(i != 0){
				int count = i;
				// Every earlier separator is measured with this path's own arrow icon width.
				arrowWidth = model.getArrows().get(i).getIcon().getWidth(comp);
					int totalWidth = 0;
					for(int k=(i-1);k>=0;k--){
						String pathStr = pathes.get(k);
						//计算字符串宽度
						int segWidth = 0;
						if(model.isShowGroup()&&model.isHideHeadPath()){//当前引用了组件，并且设置了隐藏头部的路径
							//当开始绘制的时候直接跳过隐藏路径
							if(k < model.getHideHeadPathLevel()){
								continue;
							}else if(k == model.getHideHeadPathLevel()){//省略号位置的路径
								// The blank slot counts as getHideHeadPathArrowW, not as its text
								// width.
								segWidth = model.getHideHeadPathArrowW();
							}else{
								segWidth = metrics.stringWidth(pathStr);
							}
						}else{
							segWidth = metrics.stringWidth(pathStr);
						}
						totalWidth += segWidth;
					}
					if(model.isShowGroup()&&model.isHideHeadPath()){
						count = count - model.getHideHeadPathLevel();
					}
				int offset = 0;
				// The slot itself sits at the margin; later paths count only separators after it
				// and add one arrowMargin. With hide level 1, path 3 gets count 3-1-1 = 1.
				if(model.isShowGroup()&&model.isHideHeadPath()){
					if(i == model.getHideHeadPathLevel()){//是省略号，不偏移
						offset = 0;
					}else{
						count = count - 1;
						offset = count*(2*model.getArrowMargin()+arrowWidth)+totalWidth+model.getArrowMargin();
					}
				}else{
					offset = count*(2*model.getArrowMargin()+arrowWidth)+totalWidth;
				}
				x = x + offset;
			}
			
			
			 /*不是最后一个路径 或者是最后一个但是路径长度小于组件长度 正常绘制
			 *最后一个且路径长度大于组件长度     提取最后一个可读的路径部分
			 */
			if(i == pathes.size() - 1){
				// Only the last path is trimmed, to the room left before the right edge less one
				// arrow and arrowMargin; arrowWidth is still 0 if the last path is also the first.
				if(textWidth > comp.getWidth()-arrowWidth-model.getArrowMargin() - x){
					int stringWidth = comp.getWidth()-arrowWidth-model.getArrowMargin() - x;
					pathText = OPaintTool.fetchReadStringInArea(pathText, stringWidth, metrics);
					textWidth = metrics.stringWidth(pathText);
				}

			}
			//获取下一个箭头
			int nextIndex = i + 1;
			Rectangle textRect = new Rectangle(x, 0, textWidth, height );
			Area textArea = new Area(textRect);
			//绘制文本
			Arrow arrowData = model.getArrows().get(nextIndex);
			//不是最后一个路径，并且对应箭头处于悬停或点击状态时，路径使用悬停颜色
			if(i != pathes.size() - 1 && (arrowData.isRollover() || arrowData.isClick())){
				OriPainter.drawStringInAreaCenter(g, textArea, pathText, model.getFont(), model.getTextColorHover());
			}else{
				OriPainter.drawStringInAreaCenter(g, textArea, pathText, model.getFont(), model.getTextColor());
			}
			
			//绘制箭头
			//获取箭头应该在的区域
			if(nextIndex <= model.getArrows().keySet().size() - 1 ){
				arrow = model.getArrows().get(nextIndex).getIcon();
				Rectangle arrowRect = model.getArrowAreas().get(model.getArrows().get(nextIndex));

				//开启省略号则将省略号部分的箭头换成 >>
				if(model.isShowGroup()&&model.isHideHeadPath()&&i==model.getHideHeadPathLevel()){
					if(arrowData.isClick()||arrowData.isRollover()){
						// Both back-arrow images are centred using getBackArrow's height, so they
						// need the same height.
						g2d.drawImage(model.getMouseOnBackArrow(), arrowRect.x, (height-model.getBackArrow().getHeight(null))/2, null);
					}else{
						g2d.drawImage(model.getBackArrow(), arrowRect.x, (height-model.getBackArrow().getHeight(null))/2, null);
					}
				}else{
					g2d.drawImage(arrow, arrowRect.x, (height-arrow.getHeight(null))/2, null);
				}
			}
		}
	}
}
