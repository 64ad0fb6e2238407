/*
 * Draws one row of styled text segments inside margins, with an optional rounded background in the
 * box colour. setValue must run before painting: it stores the segments and the width limit, then
 * calculateSize picks the tallest font metrics, works out how much width is left for the segment
 * at scaleIndex, and sizes the component. paint either centres every segment at full length or
 * left-aligns them and cuts only the scaleIndex segment down to the width it was given.
 */
package com.dordenia.app.explorer.widget.commu.comp;

import com.dordenia.app.explorer.widget.commu.view.SegmentView;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.util.List;

import javax.swing.JComponent;

public class TextFieldBox extends JComponent{

	private List<SegmentView> segments;

	/**
	 * Maximum text width in pixels, not counting the margins.
	 */
	private int showWidth;
	/**
	 * 边缘间隔空白
	 */
	private Insets margin;
	/**
	 * 文本高度
	 */
	private FontMetrics fontMetrics;
	
	/**
	 * Index of the one segment that is shortened to fit; if the index matches no segment, nothing
	 * is cut.
	 */
	private int scaleIndex;
	
	/**
	 * showWidth minus the widths of all the other segments.
	 */
	private int scaleWidth;
	
	private int space;
	
	/**
	 * 框体的区域背景颜色
	 */
	private Color boxBgColor;
	
	private TextAlignType textAlignType;
	
	public static enum TextAlignType  {
		Text,//文本样式
		Center;//居中样式
	}
	
	public TextFieldBox(){
		// While not opaque, paint skips the rounded background; call setOpaque(true) to get it.
		this.setOpaque(false);
		margin = new Insets(6,10,6,10);
		space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
		this.boxBgColor = Color.WHITE;
		this.textAlignType = TextAlignType.Text;
	}
	
	public void setValue(List<SegmentView> segments,int scaleIndex,final int showWidth){
		this.segments = segments;
		this.showWidth = showWidth;
		this.scaleIndex = scaleIndex;
		calculateSize();
	}
	
	/**
	 * Example: segment widths 40, 120 and 30, scaleIndex 1, showWidth 100 give textWidth 190,
	 * needWidth 70 and scaleWidth 30. The width is capped at 100, plus margins, for 120; the
	 * height is the tallest font's height plus 12.
	 */
	private void calculateSize(){
		int textWidth = 0,needWidth = 0;
		for(int i = 0;i < segments.size();i ++){
			SegmentView segment = segments.get(i);
			FontMetrics metrics = getFontMetrics(segment.getFont());
			
			textWidth += metrics.stringWidth(segment.getString());
			
			if(i != scaleIndex) needWidth += metrics.stringWidth(segment.getString());
			
			// Keeps the metrics of the tallest font, which set both the height and the baseline
			// used in paint.
			if(i == 0) fontMetrics = metrics;
			else 
				fontMetrics = (metrics.getHeight() > fontMetrics.getHeight()) ? metrics : fontMetrics;
		}
		
		scaleWidth = showWidth - needWidth;
		
		int width = textWidth > showWidth ? showWidth : textWidth;
		width += margin.left + margin.right;
		
		int height = fontMetrics.getHeight() + margin.top + margin.bottom;
		
		setSize(width, height);
	}
	
	@Override
	public void paint(Graphics g) {
		Graphics2D g2d = (Graphics2D)g;
		Font font = g2d.getFont();
		Color color = g2d.getColor();
		
		if(isOpaque()){
			RoundRectangle2D roundRect = new RoundRectangle2D.Double(0, 0, getWidth(), getHeight(), 10, 10);
			OriPainter.fillAreaWithSingleColor(g2d, new Area(roundRect), this.boxBgColor);
		}
		
		// Measures the total width and the tallest height with each segment's own font, then
		// centres the text horizontally between the margins and vertically in the full height;
		// nothing is cut here.
		if(this.textAlignType == TextAlignType.Center){//文本居中样式
			int x = 0,y =0;
			
			int width = getWidth() - margin.left - margin.right;
			int height = getHeight();
			
			int needWidth = 0,needHeight = 0;
			for(int i = 0;i < segments.size();i ++){
				 SegmentView view = segments.get(i);
				 
				 g2d.setFont(view.getFont());
				 g2d.setColor(view.getColor());
				 
				 needWidth += g2d.getFontMetrics().stringWidth(view.getString());
				 
				 if(needHeight < g2d.getFontMetrics().getHeight())
					 needHeight = g2d.getFontMetrics().getHeight();
			}
			
			x = margin.left + (width - needWidth) / 2;
			y = ((height - needHeight) / 2) + fontMetrics.getAscent();
			
			for(int i = 0;i < segments.size();i ++){
				 SegmentView view = segments.get(i);
				 
				 g2d.setFont(view.getFont());
				 g2d.setColor(view.getColor());
				 
				 OriPainter.drawString(g2d, view.getString(), x, y);
				 
				 x+=g2d.getFontMetrics().stringWidth(view.getString());
			}
			
		}else{//文本居左样式
			int x = margin.left;
			int y = margin.top + fontMetrics.getAscent();
			
			for(int i = 0;i < segments.size();i ++){
				 SegmentView view = segments.get(i);
				 
				 g2d.setFont(view.getFont());
				 g2d.setColor(view.getColor());
				 
				 // x advances by the width of the cut string, so later segments follow straight
				 // after the shortened text.
				 if(i == scaleIndex){
					 String str = OPaintTool.cutTextForWidth(view.getString(),scaleWidth,g2d.getFontMetrics());
					 OriPainter.drawString(g2d, str, x, y);
					 x+=g2d.getFontMetrics().stringWidth(str);
				 }else{
					 OriPainter.drawString(g2d, view.getString(), x, y);
					 x+=g2d.getFontMetrics().stringWidth(view.getString());
				 }
				 
			}
		}
			

		// Restores the caller's font and colour changed by the per-segment setFont and setColor
		// calls.
		g2d.setFont(font);
		g2d.setColor(color);
	}

	public Insets getMargin() {
		return margin;
	}

	public void setMargin(Insets margin) {
		this.margin = margin;
	}

	public Color getBoxBgColor() {
		return boxBgColor;
	}

	public void setBoxBgColor(Color boxBgColor) {
		this.boxBgColor = boxBgColor;
	}

	public TextAlignType getTextAlignType() {
		return textAlignType;
	}

	public void setTextAlignType(TextAlignType textAlignType) {
		this.textAlignType = textAlignType;
	}
	
	
}
