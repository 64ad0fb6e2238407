/*
 * Paints the background of a TextAreaBox as a rounded rectangle in the box colour, optionally with
 * a triangular pointer on one side chosen by the component's orientation. The constructor copies
 * spacing, margin, the lines of segments and the per-line font metrics from the component once, so
 * paint code works from those captured values. paintBackground shrinks the rectangle by the
 * spacing on the pointer side and puts the pointer's centre level with the middle of the first
 * text line; drawBgArrow then fills a triangle built by createTriangle. drawSegments lays the
 * segment lines out top to bottom.
 */
package com.dordenia.app.explorer.widget.commu.comp;

import com.dordenia.app.explorer.widget.commu.view.SegmentView;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.plaf.basic.BasicTextAreaUI;

public class TextAreaBoxUI extends BasicTextAreaUI{

	private TextAreaBox comp;
	
	protected ArrayList<ArrayList<SegmentView>> segmentsList;
	
	protected Insets margin;
	
	/**
	 * Pointer depth in pixels, also the length of the triangle's base on the box edge.
	 */
	private int space;
	
	/**
	 * Parallel to segmentsList: entry i supplies the ascent and height of line i.
	 */
	private List<FontMetrics> metricsList;
	
	public TextAreaBoxUI(TextAreaBox comp){
		this.comp = comp;
		this.space = comp.getSpace();
		this.margin = comp.getMargin();
		this.segmentsList = comp.getSegmentsList();
		this.metricsList = comp.getMetricsList();

		
	}
	
	private int getWidth(){
		return this.comp.getWidth();
	}
	
	private int getHeight(){
		return this.comp.getHeight();
	}
	
	@Override
	protected void paintBackground(Graphics g) {
		Graphics2D g2d = (Graphics2D)g;
		
		// The caller's colour is saved here and restored at the end of the method.
		Color color = g2d.getColor();
	
		Point center = new Point();
		
		int orientation = this.comp.getOrientation();
		
		Color boxBgColor = this.comp.getBoxBgColor();
		
		// Orientation 0 is a plain box with no pointer; values 1 to 4 leave a strip space pixels
		// wide on the named side for the triangle, and any other value paints nothing.
		if(orientation == 0){
			RoundRectangle2D roundRect = new RoundRectangle2D.Double(0, 0, getWidth(), getHeight(), 10, 10);
			OriPainter.fillAreaWithSingleColor(g2d, new Area(roundRect), boxBgColor);
		} else if(orientation == 1/*LEFT*/){
			RoundRectangle2D roundRect = new RoundRectangle2D.Double(space, 0, getWidth() - space, getHeight(), 10, 10);
			OriPainter.fillAreaWithSingleColor(g2d, new Area(roundRect), boxBgColor);
			// Example: margin.top 6 and a first-line height of 16 put the pointer centre at y = 6
			// + 8 = 14, on the rectangle's left edge at x = space.
			center.setLocation(space, margin.top + metricsList.get(0).getHeight() / 2);
			drawBgArrow(g2d, center);
		}else if(orientation == 2/*RIGHT*/){
			RoundRectangle2D roundRect = new RoundRectangle2D.Double(0, 0, getWidth() - space, getHeight(), 10, 10);
			OriPainter.fillAreaWithSingleColor(g2d, new Area(roundRect), boxBgColor);
			center.setLocation(getWidth() - space, margin.top + metricsList.get(0).getHeight() / 2);
			drawBgArrow(g2d, center);
		}else if(orientation == 3/*TOP*/){
			RoundRectangle2D roundRect = new RoundRectangle2D.Double(0, space, getWidth(), getHeight() - space, 10, 10);
			OriPainter.fillAreaWithSingleColor(g2d, new Area(roundRect), boxBgColor);
			center.setLocation(margin.left + metricsList.get(0).getHeight() / 2, space);
			drawBgArrow(g2d, center);
		}else if(orientation == 4/*BOTTOM*/){
			RoundRectangle2D roundRect = new RoundRectangle2D.Double(0, 0, getWidth(), getHeight() - space, 10, 10);
			OriPainter.fillAreaWithSingleColor(g2d, new Area(roundRect), boxBgColor);
			center.setLocation(margin.left + metricsList.get(0).getHeight() / 2, getHeight() - space);
			drawBgArrow(g2d, center);
		}

		g2d.setColor(color);
	}
	
	/**
	 * Starting with (x, y) as the top-left corner, each line's baseline is y plus that line's
	 * ascent, and the next line starts that line's height lower.
	 */
	private void drawSegments(Graphics2D g2d,int x,int y){
		for(int i = 0;i < segmentsList.size();i ++){
			List<SegmentView> list = segmentsList.get(i);
			int tmpX = x;
			int tmpY = y + metricsList.get(i).getAscent();
			for(SegmentView view : list){
				g2d.setFont(view.getFont());
				g2d.setColor(view.getColor());
				
				if(view.getString() != null && !view.getString().isEmpty())
					OriPainter.drawString(g2d, view.getString(), tmpX, tmpY);
				// The width is measured after setFont, so each segment advances x by its own
				// font's width.
				tmpX += g2d.getFontMetrics().stringWidth(view.getString());
			}
			y += metricsList.get(i).getHeight();
		}
	
	}

	private void drawBgArrow(Graphics2D g2d,Point center){
		int orientation = this.comp.getOrientation();
		Color boxBgColor = this.comp.getBoxBgColor();
		Polygon bottomArrow = createTriangle(center,orientation);
		OriPainter.fillAreaWithSingleColor(g2d, new Area(bottomArrow), boxBgColor);
	}
	
	/**
	 * The triangle's base is centred on the given point (space / 2 to each side), and its apex
	 * lies space pixels outward. Example: LEFT, centre (10,14), space 10 gives (10,9), (10,19),
	 * (0,14). Orientations outside 1 to 4 return null.
	 */
	private Polygon createTriangle(Point center,int orien){
		if(orien == 1/*LEFT*/){
			int[] pointX = new int[3];
			int[] pointY = new int[3];
			
			pointX[0] = center.x; pointY[0] = center.y - space / 2;
			pointX[1] = center.x; pointY[1] = center.y + space / 2;
			pointX[2] = center.x - space;  pointY[2] = center.y;
			
			return new Polygon(pointX, pointY, pointX.length);
		}else if(orien == 2/*RIGHT*/){
			int[] pointX = new int[3];
			int[] pointY = new int[3];
			
			pointX[0] = center.x; pointY[0] = center.y - space / 2;
			pointX[1] = center.x; pointY[1] = center.y + space / 2;
			pointX[2] = center.x + space;  pointY[2] = center.y;
			
			return new Polygon(pointX, pointY, pointX.length);
		}if(orien == 3/*TOP*/){
			int[] pointX = new int[3];
			int[] pointY = new int[3];
			
			pointX[0] = center.x - space / 2; pointY[0] = center.y;
			pointX[1] = center.x + space / 2; pointY[1] = center.y;
			pointX[2] = center.x; pointY[2] = center.y - space;
			
			return new Polygon(pointX, pointY, pointX.length);
		}if(orien == 4/*BOTTOM*/){
			int[] pointX = new int[3];
			int[] pointY = new int[3];
			
			pointX[0] = center.x - space / 2; pointY[0] = center.y;
			pointX[1] = center.x + space / 2; pointY[1] = center.y;
			pointX[2] = center.x;  pointY[2] = center.y + space;
			
			return new Polygon(pointX, pointY, pointX.length);
		}
		return null;
	}
}
