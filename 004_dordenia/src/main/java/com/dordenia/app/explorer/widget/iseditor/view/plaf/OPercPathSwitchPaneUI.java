/*
 * Paints an OPercPathSwitchPane: a shadowed panel with a solid top band that fades to white below,
 * carrying rows of labelled nodes on lines or rounded outlines. paint fetches the data model and
 * UI model lazily, draws shadows and background, then calls paintPathes. paintPathes walks the
 * sort order from last to first, so the first sorted row is drawn last and highest. For each row,
 * drawLine draws the connector and stores its hover Area in model.getRects() under the row index;
 * node images, clipped labels and, on the top row, a title node follow. Semantic rows cut
 * spread-node areas out of that stored line area, so drawLine must run for a row before its nodes.
 */
package com.dordenia.app.explorer.widget.iseditor.view.plaf;

import com.dordenia.app.explorer.widget.iseditor.view.comp.OPercPathSwitchPane;
import com.dordenia.app.explorer.widget.iseditor.view.model.OPercPathSwitchButtonModel;
import com.dordenia.app.explorer.widget.iseditor.view.model.OPercPathSwitchPaneModel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class OPercPathSwitchPaneUI extends BasicPanelUI{
	private OPercPathSwitchPane comp; 
	private OPercPathSwitchPaneModel uimodel;//ui模型
	/**
	 * Holds the image, font, sort order, row names and hover areas; fetched from the component on
	 * first paint and cached, like uimodel.
	 */
	private OPercPathSwitchButtonModel model;
	 public static ComponentUI createUI(JComponent c) {
	        return new OPercPathSwitchPaneUI(c);
	    }
	 
	 public OPercPathSwitchPaneUI(JComponent c){
		 this.comp = (OPercPathSwitchPane)c;
	 }

	@Override
	public void paint(Graphics g, JComponent c) {
		if(model==null){
			model = comp.getDataModel();
		}
		if(uimodel == null){
			uimodel = comp.getUIModel();
		}
		Graphics2D g2d = (Graphics2D)g;
		
		// The body starts at the image's centre, so half the image overhangs it; with a 40-pixel
		// image x is 20 and the body ends 2 pixels short of the right edge.
		int x = model.getImage().getWidth(null)/2;
		int y = 4;
		int width = comp.getWidth()-x-2;
		//一层阴影
		Rectangle clipRect = new Rectangle(x-2, 10, width+4, 30 );
		Area clipArea = new Area(clipRect);
		// Shadows come first so the background fills below lie over them.
		OriPainter.drawBackDropShadow(g, clipArea, Color.gray, 3, 1, Math.PI/2, 0.1f);
		//二级阴影
		RoundRectangle2D roundRect = new RoundRectangle2D.Double(x-2, 10, width+4, comp.getHeight()-10, 30, 30);
		Area roundArea = new Area(roundRect);
		OriPainter.drawBackDropShadow(g, roundArea, Color.gray, 3, 1, Math.PI/2, 0.2f);
		//绘制渐变到白色的背景区域
		RoundRectangle2D switchRect = new RoundRectangle2D.Double(x,model.getCompHeight()-5,width,
				comp.getHeight()-model.getCompHeight()+3,30,30);
		Area switchArea = new Area(switchRect);
		// The gradient starts 5 pixels above compHeight, so the solid band filled next overlaps
		// its rounded top.
		OriPainter.gradientFillArea(g, switchArea, UIAdapterUtil.getInstance().getLocalColor("SWITCH_TOP_COLOR"), 
				UIAdapterUtil.getInstance().getGlobalColor("WHITE"), true);
		//绘制上半个区域的路径展示区域
		g2d.setColor(UIAdapterUtil.getInstance().getLocalColor("SWITCH_TOP_COLOR"));
		g2d.fillRect(x, y, width, model.getCompHeight());
		//绘制路径与节点
		this.paintPathes(g2d);
	}

	private void paintPathes(Graphics2D g2d){
		// space starts from uimodel.space but is replaced by a sixth of the line length, then per
		// row; uimodel.space itself still spaces the rows vertically.
		int space = uimodel.space;

		int leftSpace = 0;//左边空间
		int lineLe = comp.getWidth()-this.model.getImage().getWidth(null) - leftSpace;//线条长度
		space = lineLe/6;
		// With a 640-wide component and a 40-pixel image, lineLe is 600, space 100, space*25/6 is
		// 416, so rightSpace is (600-416)/2 = 92, reused as leftSpace.
		int rightSpace = (comp.getWidth()-this.model.getImage().getWidth(null)-space*25/6)/2;//右边空间,用来给提示信息展示用
		leftSpace = rightSpace;
		
		int imageHeight = this.model.getImage().getHeight(null);
		
		g2d.setFont(this.model.getFont());
		HashMap<Integer,ArrayList<String>> map = this.model.getShowName();
		
		// The sort order is rebuilt only when the name map has exactly three keys.
		if(map.keySet().size() == 3){//所有项目都选定的情况
			//设置排序
			this.model.resetSort(this.model.getCurrent());	
		}
		ArrayList<Integer> sort = this.model.getSort();
		
		// Row i ends at drawLine's lineY plus (i-1)*uimodel.space: three rows start two spacings
		// down, two rows one, and each pass moves up one, so row 1 lands on lineY.
		int y = (int)((imageHeight-this.model.getLineWidth())/2f)+2+2*uimodel.space-3;
		if(sort.size() == 2){
			y = (int)((imageHeight-this.model.getLineWidth())/2f)+2+uimodel.space-3;
		}
		// Only the row at sort position 0, reached when i is 1, gets the title node.
		for(int i=sort.size();i>0;i--){
			int index = sort.get(i-1);
			ArrayList<String> strs = map.get(index);
			// A row splits the line into its name count plus two slots, starting two thirds of a
			// slot past the image; with lineLe 600, four names and a 40-pixel image, nodes sit at
			// 106, 206, 306 and 406.
			space = lineLe/(strs.size()+2);//圆圈部分平分几个区域
			int x = space*2/3+this.model.getImage().getWidth(null);//每个部分的起始位置,加入本身图标宽度
			int imageX = 0;
			int imageY = 0;
			int strX = 0;
			int strY = 0;
			
			if(index == OPercPathSwitchButtonModel.LIFE){//根据不同类型进行绘图显示
				//绘制线
				if(strs != null){
					// drawLine gets the same count+2 divisor, so its line and hover area match
					// these slots.
					drawLine(g2d,uimodel.infoColor,i,index,strs.size()+2);
					g2d.setColor(uimodel.infoColor);
					//绘制圆推和名称
					for(int j=0;j<strs.size();j++){
						Image circleImage = UIAdapterUtil.getInstance()
								.getLocalImage("/isEditor/INFORMATION.png");
						int circleImageWidth = circleImage.getWidth(null) ;
						int circleImageHeight = circleImage.getHeight(null) ;
						
						 imageX = x - circleImageWidth/2;
						 imageY = y - circleImageHeight/2;
						g2d.drawImage(circleImage, imageX, imageY, null);
						//字符串
						String showStr = strs.get(j);
						FontMetrics metrics = g2d.getFontMetrics(this.model.getFont());
						// Labels are cut to one slot's width and centred under the node, one font
						// height below the row line.
						showStr = OPercPathSwitchButtonModel.genSuitablePrintStr(showStr, metrics, space);
						int strWidth = metrics.stringWidth(showStr);
						strX = x - strWidth/2;
						 strY = y + metrics.getHeight();
						 OriPainter.drawString(g2d, showStr, strX, strY);
						 // x stays on the last node so the title node is placed from it.
						 if(j == strs.size()-1){//最后一个字符依然不用自增
						 }else{
							x += space;
						 }
					}
					if(i == 1){//最后一个，绘制的信息列
						// The title node sits half a slot plus leftSpace past the last node, and
						// its label may use 2*leftSpace-20 pixels: 164 when leftSpace is 92.
						x += space/2 + leftSpace;
						Image circleImage = UIAdapterUtil.getInstance()
								.getLocalImage("/isEditor/INFORMATION.png");
						int circleImageWidth = circleImage.getWidth(null) ;
						int circleImageHeight = circleImage.getHeight(null) ;
						
						 imageX = x - circleImageWidth/2;
						 imageY = y - circleImageHeight/2;
						g2d.drawImage(circleImage, imageX, imageY, null);
						
						//字符串
						String showStr = this.model.getTitle();
						FontMetrics metrics = g2d.getFontMetrics(this.model.getFont());
						showStr = OPercPathSwitchButtonModel.genSuitablePrintStr(showStr, metrics, 2*leftSpace-20);
						int strWidth = metrics.stringWidth(showStr);
						strX = x - strWidth/2;
						 strY = y + metrics.getHeight();
						 OriPainter.drawString(g2d, showStr, strX, strY);
					}
				}
			}else if(index == OPercPathSwitchButtonModel.INFORMATION){
				if(strs != null){
					drawLine(g2d,uimodel.lifeColor,i,index,strs.size()+2);
					g2d.setColor(uimodel.lifeColor);
					//绘制圆推和名称
					for(int j=0;j<strs.size();j++){
						Image circleImage = UIAdapterUtil.getInstance()
								.getLocalImage("/isEditor/LIFE.png");
						int circleImageWidth = circleImage.getWidth(null) ;
						int circleImageHeight = circleImage.getHeight(null) ;
						
						 imageX = x - circleImageWidth/2;
						 imageY = y - circleImageHeight/2;
						g2d.drawImage(circleImage, imageX, imageY, null);
						//字符串
						String showStr = strs.get(j);
						FontMetrics metrics = g2d.getFontMetrics(this.model.getFont());
						showStr = OPercPathSwitchButtonModel.genSuitablePrintStr(showStr, metrics, space);
						int strWidth = metrics.stringWidth(showStr);
						strX = x - strWidth/2;
						 strY = y + metrics.getHeight();
						 OriPainter.drawString(g2d, showStr, strX, strY);
						 if(j == strs.size()-1){//最后一个字符依然不用自增
						 }else{
							x += space;
						 }
					}
					
					if(i == 1){//最后一个，绘制的信息列
						x += space/2 + leftSpace;
						Image circleImage = UIAdapterUtil.getInstance()
								.getLocalImage("/isEditor/LIFE.png");
						int circleImageWidth = circleImage.getWidth(null) ;
						int circleImageHeight = circleImage.getHeight(null) ;
						
						 imageX = x - circleImageWidth/2;
						 imageY = y - circleImageHeight/2;
						g2d.drawImage(circleImage, imageX, imageY, null);
						
						//字符串
						String showStr = this.model.getTitle();
						FontMetrics metrics = g2d.getFontMetrics(this.model.getFont());
						showStr = OPercPathSwitchButtonModel.genSuitablePrintStr(showStr, metrics,2*leftSpace-20);
						int strWidth = metrics.stringWidth(showStr);
						strX = x - strWidth/2;
						 strY = y + metrics.getHeight();
						 OriPainter.drawString(g2d, showStr, strX, strY);
					}
				}
			}else if(index == OPercPathSwitchButtonModel.SEMANTIC){
				if(strs != null){
					drawLine(g2d,uimodel.sematicColor,i,index,strs.size()+2);
					g2d.setColor(uimodel.sematicColor);
					//绘制圆推和名称
					for(int j=0;j<strs.size();j++){
						String showStr = strs.get(j);
						Image circleImage = UIAdapterUtil.getInstance()
								.getLocalImage("/isEditor/SEMANTIC.png");
						// From the second node on, if the previous name has children the node uses
						// the spread image, its bounds are stored under index-(j+1) and removed
						// from the row's line area.
						if(j>0){//第一个不存在可展示状态 第二个之后，
							//获取上一个
							String parentStr = strs.get(j-1);
							String parentparentStr = null;
							if(j>=2){//存在第三个才会有第一个节点
								parentparentStr = strs.get(j-2);
							}
							boolean hasChildren = this.model.isHasChildren(parentStr);
							if(hasChildren){
								//禁止掉父节点区域
								circleImage = UIAdapterUtil.getInstance()
										.getLocalImage("/isEditor/SEMANTIC-spread.png");
								//获取图片区域，并且挖去父节点区域
								int circleImageWidth = circleImage.getWidth(null) ;
								int circleImageHeight = circleImage.getHeight(null) ;
								
								 imageX = x - circleImageWidth/2;
								 imageY = y - circleImageHeight/2;
								Rectangle circleRect = new Rectangle(imageX, imageY, circleImageWidth, circleImageHeight);
								Area circleArea = new Area(circleRect);
								this.model.getRects().put(index+"-"+(j+1),circleArea);
								//当前直线背景
								Area lineArea = this.model.getRects().get(index+"");
								lineArea.subtract(circleArea);//除去父节点，剩余没有父节点区域
								this.model.getRects().put(index+"", lineArea);
							}
						}
						//绘制语义或则命令节点
						int circleImageWidth = circleImage.getWidth(null) ;
						int circleImageHeight = circleImage.getHeight(null) ;
						
						 imageX = x - circleImageWidth/2;
						 imageY = y - circleImageHeight/2;
						g2d.drawImage(circleImage, imageX, imageY, null);
						//字符串
						FontMetrics metrics = g2d.getFontMetrics(this.model.getFont());
						showStr = OPercPathSwitchButtonModel.genSuitablePrintStr(showStr, metrics, space);
						int strWidth = metrics.stringWidth(showStr);
						strX = x - strWidth/2;
						 strY = y + metrics.getHeight();
						 OriPainter.drawString(g2d, showStr, strX, strY);
						 if(j == strs.size()-1){//最后一个字符依然不用自增
						 }else{
							x += space;
						 }
					}
					if(i == 1){//最后一个，绘制的信息列
						x += space/2 + leftSpace;
						Image circleImage = UIAdapterUtil.getInstance()
								.getLocalImage("/isEditor/SEMANTIC.png");
						int circleImageWidth = circleImage.getWidth(null) ;
						int circleImageHeight = circleImage.getHeight(null) ;
						
						 imageX = x - circleImageWidth/2;
						 imageY = y - circleImageHeight/2;
						g2d.drawImage(circleImage, imageX, imageY, null);
						
						//字符串
						String showStr = this.model.getTitle();
						FontMetrics metrics = g2d.getFontMetrics(this.model.getFont());
						showStr = OPercPathSwitchButtonModel.genSuitablePrintStr(showStr, metrics,2*leftSpace-20);
						int strWidth = metrics.stringWidth(showStr);
						strX = x - strWidth/2;
						 strY = y + metrics.getHeight();
						 OriPainter.drawString(g2d, showStr, strX, strY);
					}
				}
			}
			// Moves up one row spacing for the next row.
			y -= uimodel.space;
		}
	}
	
	/**
	 * 根据数据绘制一条线出来
	 * @param g2d
	 * @param color
	 * @param level
	 * @param index 存储区域用到的。每一条线的id
	 * @param size
	 */
	public void drawLine(Graphics2D g2d,Color color,Integer level,Integer index,Integer size){
		  // Antialiasing and the stroke set below stay on g2d after this returns.
		  g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,  
			        RenderingHints.VALUE_ANTIALIAS_ON);  
		  
			int leftSpace = 0;//左边空间
			int lineLe = comp.getWidth()-this.model.getImage().getWidth(null) - leftSpace;//线条长度
			// Same formula as paintPathes, from this row's size: lineLe 600 and size 6 give space
			// 100 and leftSpace 92.
			int space = lineLe/size;
			leftSpace = (comp.getWidth()-this.model.getImage().getWidth(null)-space*25/6)/2;//右边空间
			
			int compWidth = comp.getWidth();
			int imageWidth = model.getImage().getWidth(null);
			int imageHeight = model.getImage().getHeight(null);
			Stroke stroke = new BasicStroke(this.model.getLineWidth());
			g2d.setStroke(stroke);
			g2d.setColor(color);
			int lineY = (int)((imageHeight-this.model.getLineWidth())/2f)+2-3;
			int strH = g2d.getFontMetrics(this.model.getFont()).getHeight();
			// Row 1 is a straight line from the image's right edge with the image drawn over its
			// start; its hover rectangle starts 5 pixels above the line and is a text height plus
			// 10 plus the line width tall.
			if(level == 1){//1级,hover区域为文字底部直到上部位置(字符高+上下间隔 + gap)
				g2d.drawLine(imageWidth, lineY, compWidth-leftSpace, lineY);
				g2d.drawImage(model.getImage(), 1, 1, imageWidth, imageHeight, null);
				
				Rectangle rect = new Rectangle(imageWidth, lineY - 5, compWidth-leftSpace, (int)(strH+10+this.model.getLineWidth()));
				Area area = new Area(rect);
				this.model.getRects().put(index.toString(), area);
			}else if(level == 2 || level == 3){
				int lineX = imageWidth + space/6;//底线规定空出 
				int lineW = compWidth-imageWidth-2*leftSpace - space/6;//底线加空间结束
				// Levels 2 and 3 draw an outline from lineY-7 down to
				// lineY+(level-1)*uimodel.space, where paintPathes puts that row's nodes; level 3
				// sits 3 pixels per side outside level 2.
				g2d.drawRoundRect(lineX-level*3//底线长度按照空间向两边扩展点
						, lineY-7, lineW+level*6, 
						(level-1)*uimodel.space+7,
						10, 10);
				
				// Like row 1, the hover rectangle begins 5 pixels above this row's line.
				Rectangle rect = new Rectangle(lineX, lineY+(level-1)*uimodel.space-5, lineW, (int)(strH+10+this.model.getLineWidth()));
				Area area = new Area(rect);
				this.model.getRects().put(index.toString(), area);
				//清空区域
				g2d.setColor(UIAdapterUtil.getInstance().getLocalColor("SWITCH_TOP_COLOR"));
				// Repaints the top colour from y=4 to half the image height, wider than the
				// outline, over the outline's upper part; deeper rows are drawn first, and row 1's
				// line comes after this.
				g2d.fillRect(lineX-level*4, 4, lineW+level*8,imageHeight/2-4 );
			}
	}
	
	/**
	 * 根据数据绘制一条节点路径
	 * @param g2d
	 * @param color
	 * @param level
	 */
	public void drawPathes(Graphics2D g2d,Color color,Integer level){
		if(level == 1){
			
		}else if(level == 2){
			
		}else if(level == 3){
			
		}
	}
}
