/*
 * Paints an OActionMenu as a rounded popup with a small arrow toward the model's arrow point, and
 * maps clicks back to its action items. update reads the model from the component and fills an
 * outer shape and an inset inner shape with shadows and gradients. drawItems then lays the item
 * icons in a row, with separator images between them. On the first paint with items, drawItems
 * stores one hit area per item in mouseinfos. procMouseClicked looks up the clicked area and asks
 * the component to fire that item.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OActionMenu;
import com.dordenia.framework.widget.basic.model.OActionMenuModel;
import com.dordenia.framework.widget.basic.model.OActionMenuModel.OActionItem;
import com.dordenia.sysplat.common.paint.GeomOperator;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPopupMenuUI;

public class OActionMenuUI extends BasicPopupMenuUI {
	
	private OActionMenu comp;
	
	private OActionMenuModel model;
	
	private BufferedImage sep;
	
	/**
	 * Set once a paint has recorded item areas; later paints reuse those areas, so they do not
	 * follow later changes to size or item count.
	 */
	boolean recordRectLocation;
	private List<MouseTrackInfo> mouseinfos;
	
	/**
	 * Hit-test record that pairs a clickable area with the item's drawing index, which
	 * guessClickItem passes to getItemByIndex.
	 */
	class MouseTrackInfo {
		Area area;
		int type;
		int id;

		boolean mouseOver;
		boolean mousePressed;

		boolean checked;

		public MouseTrackInfo(Area area, int type, int id) {
			this.area = area;
			this.type = type;
			this.id = id;
			mouseOver = false;
			mousePressed = false;
			checked = false;
		}

		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}

		public boolean isMouseOver() {
			return mouseOver;
		}

		public void setMouseOver(boolean mouseOver) {
			this.mouseOver = mouseOver;
		}

		public boolean isMousePressed() {
			return mousePressed;
		}

		public void setMousePressed(boolean mousePressed) {
			this.mousePressed = mousePressed;
		}

		public Area getArea() {
			return area;
		}

		public void setArea(Area area) {
			this.area = area;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

	}
	
	public static ComponentUI createUI(JComponent c) {
		return new OActionMenuUI(c);
	}

	public OActionMenuUI(JComponent component){
		this.comp = (OActionMenu)component;
		sep = null;
		
		recordRectLocation = false;
		mouseinfos = new ArrayList<MouseTrackInfo>();
	}
	
	public void update(Graphics g, JComponent c){
		// model is taken here on each paint, and drawItems relies on it, so drawItems must not run
		// before update.
		model = comp.getModel();
		
		int width = comp.getWidth();
		int height = comp.getHeight();
		
		int lx = model.getLx();
		
		Point arrow = model.getPtArrow();
		int loc = arrow.x - lx;
		
		
		GeneralPath path = new GeneralPath();
		
		// The arrow sits on the top edge at x = arrow.x - lx unless its right tip would pass
		// width-12; then it points right from the right edge. With width 200 and lx 50, arrow.x
		// 120 gives loc 70 and a top triangle spanning 65..75. arrow.x 245 gives loc 195, and
		// since 200 > 188 the right-side arrow is used.
		if(loc + 5 > (width-12)) {
			path.moveTo(width-12, 12);
			path.lineTo(width-7, 17);
			path.lineTo(width-12, 22);
		}else {
			path.moveTo(loc - 5, 10);
			path.lineTo(loc, 5);
			path.lineTo(loc + 5, 10);
		}
		
		
		path.closePath();
		
		Area area = new Area(path);
		// The body is inset 10 pixels on every side, leaving room for the shadow and the arrow.
		RoundRectangle2D r2d = new RoundRectangle2D.Double(10, 10, width -20, height - 20, 10, 10);
		Area full = new Area(r2d);
		full.add(area);
		
		OriPainter.drawBackDropShadow(g, full, model.getShadowBackGroundColor(), 10, 2, Math.PI/2, 0.5f);
		OriPainter.gradientFillArea(g, full, model.getSecondTopColor(), model.getSecondBottomColor(), true);
		
		// The inner panel is built from the rectangle alone, without the arrow.
		full = new Area(r2d);
		
		Area inner = GeomOperator.centerFixShrinkCopy(full, 4);
		
		OriPainter.drawBackDropShadow(g, inner, model.getShadowBackGroundColor(), 3, 1, Math.PI/2, 0.5f);
		
		
		OriPainter.gradientFillArea(g, inner, model.getFirstTopColor(), model.getFirstBottomColor(), true);
		
		this.drawItems(g, inner);
		
		super.update(g, c);
	}
	
	protected void drawItems(Graphics g, Area inner){
		Rectangle r = inner.getBounds();
		boolean sucAdded = false;
		
		// Each item takes 38 pixels, plus 2 for a separator after every item but the last. With
		// r.x 14 the first hit area starts at x 17 and the second item at offsetx 56.
		int offsetx = 2 + r.x;
		int offsety = 9 + r.y;
		
		Iterator<OActionItem> iter = model.iterItem();
		
		// The separator image is fetched once, from the path given by getClrStr, and cast to
		// BufferedImage.
		if(sep == null)
			sep = (BufferedImage) UIAdapterUtil.getInstance().getGlobalImage(model.getClrStr());
		
		int ind = 0;
		
		int count = model.getItemSize();
		
		while(iter.hasNext()) {
			OActionItem item = iter.next();
			
			OriPainter.drawImage(g, item.getIcon(), offsetx+3, offsety-3);
			if(!recordRectLocation) {
				Area area = new Area(new RoundRectangle2D.Double(offsetx+1, offsety-6, 34, 34, 4, 4));
				mouseinfos.add(new MouseTrackInfo(area, 0, ind));
				
				sucAdded = true;
			}
			offsetx+=38;
			
			if(ind < count - 1) {
				OriPainter.drawImage(g, sep, offsetx, r.y+1);
				
				offsetx += 2;
			}
			ind ++;
			
		}
		
		if(sucAdded) {
			this.recordRectLocation = true;
		}
	}
	
	
	
	public void procMouseClicked(MouseEvent e) {
		OActionItem fireItem = guessClickItem(e);
		if(fireItem != null)
			comp.fireClickItem(fireItem);
	}
	
	/**
	 * Returns the item for the first recorded area containing the point. Returns null when no area
	 * contains it or no paint has recorded areas yet.
	 */
	private OActionItem guessClickItem(MouseEvent e) {
		OActionItem ret = null;
		
		Iterator<MouseTrackInfo> iter = mouseinfos.iterator();
		while(iter.hasNext()) {
			MouseTrackInfo track = iter.next();
			if(track.getArea().contains(e.getPoint())) {
				ret = comp.getModel().getItemByIndex(track.getId());
				break;
			}
		}
		
		return ret;
	}
	
}
