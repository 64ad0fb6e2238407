/*
 * Paints each element of the shortcut component's model as a translucent icon with a centred white
 * caption. Mouse input becomes element states: hovering sets HOVER, shows a hand cursor and
 * schedules the component's tip popup. Pressing sets PRESS and fires a shortcut event, and release
 * or exit clears the states. Disabled elements are painted but ignored by the handlers.
 */
package com.dordenia.framework.desktop.widget.plaf;

import com.dordenia.framework.desktop.widget.element.ShortcutEle;
import com.dordenia.framework.desktop.widget.event.ODesktopShortcutEvent;
import com.dordenia.framework.desktop.widget.model.ODesktopShortcutModel;
import com.dordenia.framework.desktop.widget.view.ODesktopShortcut;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.PanelUI;

public class ODesktopShortcutUI extends PanelUI implements MouseListener,MouseMotionListener{
	private ODesktopShortcut comp;
	private ODesktopShortcutModel model;
	private UIAdapterUtil adapter;
	
	
	public static ComponentUI createUI(JComponent c){
		return new ODesktopShortcutUI(c);
	}

	/**
	 * Each UI instance listens to the one component it was created for. The model may still be
	 * null here, so paint and mouseEntered fetch it again.
	 */
	public ODesktopShortcutUI(JComponent component){
		this.comp=(ODesktopShortcut) component;
		this.comp.addMouseListener(this);
		this.comp.addMouseMotionListener(this);
		model=comp.getModel();
		adapter=UIAdapterUtil.getInstance();
	}
	

	
	
	@Override
	public void paint(Graphics g, JComponent c) {
		if(model==null){
			model=comp.getModel();
		}
		// The model gets the current component size on every paint, before its elements are read.
		model.setSize(c.getWidth(), c.getHeight());
		
		Graphics2D g2d=(Graphics2D) g;
		//渲染图标
		List<ShortcutEle> elements=model.getElements();
		// The composite is saved so each element's own alpha applies only during its iteration and
		// is undone before the next element or later painting.
		Composite coms=g2d.getComposite();
		for(ShortcutEle ele:elements){
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, ele.getAlph()));
			Rectangle rect=ele.getRect();
			g.drawImage((BufferedImage)ele.getImage(), rect.x, rect.y, 
					rect.width, rect.height, 
					c);
			// 绘制文字
			int textW=adapter.getStringW(model.getFont(), ele.getText());
			int textH=adapter.getStringH(model.getFont());
			// The caption is centred under the icon and placed below its bottom edge plus the
			// model's spacing: with rect.x 10, width 48 and text width 30, textX is 10 + 9 = 19.
			int textX=rect.x+(rect.width-textW)/2;
			int textY=rect.y+rect.height+model.getSpace();
			Rectangle textR=new Rectangle(textX,textY,textW,textH);
			OriPainter.drawString(g2d,model.getFont(),new Area(textR), ele.getText(), Color.WHITE);
			g2d.setComposite(coms);
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		
	}

	@Override
	public void mousePressed(MouseEvent e) {
		//按下时关闭悬浮提示
		if(model.isHaveTip()){
			// The tip is hidden and its pending display stopped before the hit test, so this
			// happens even when the press lands on a disabled element or empty space.
			if(comp.getPopupMenu()!=null && comp.getPopupMenu().isVisible()){
				comp.getPopupMenu().setVisible(false);
			}
			comp.stopShowPopupThread();
		}
		
		Point p=e.getPoint();
		ShortcutEle ele=model.getSelectEle(p);
		//如果状态不可用,则不触发事件
		if(ele!=null&&!ele.isEnabled()){
			return;
		}
		// Only an enabled element is marked pressed and reported. The event carries the element as
		// source and its attached object as shortcut info.
		if(ele!=null){
			this.model.changeMouseState(ele,ShortcutEle.PRESS);
			//触发事件
			ODesktopShortcutEvent event=new ODesktopShortcutEvent(ele);
			event.setShortcutInfo(ele.getObj());
			comp.fireODesktopShortcutListeners(event);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		model.clearMouseState();
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		if(model==null){
			model=comp.getModel();
		}
		Point p=e.getPoint();
		ShortcutEle ele=model.getSelectEle(p);
		//如果状态不可用,则不触发事件
		if(ele!=null&&!ele.isEnabled()){
			return;
		}
		if(model.isHaveTip()){
			if(ele!=null){
				model.setEle(ele);
				// The tip anchor is the element rectangle offset by the element's x/y values,
				// lowered by the icon image height so the popup appears under the icon.
				comp.startShowPopupThread(true,
						ele.getRect().x+ele.getX().intValue(),
						ele.getRect().y+ele.getY().intValue()+ele.getImage().getHeight(comp), 
						ele.getTip());
				
				this.model.changeMouseState(ele,ShortcutEle.HOVER);
			}else{
				model.clearMouseState();
			}
		}
	}


	@Override
	public void mouseExited(MouseEvent e) {
		//popupTip消失
		if(comp.getPopupMenu()!=null && comp.getPopupMenu().isVisible())
			comp.getPopupMenu().setVisible(false);
		// Leaving the panel restores the default cursor, stops any pending tip and forgets the tip
		// element, so re-entering a shortcut starts a fresh tip.
		comp.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		comp.stopShowPopupThread();
		if(model!=null){
			model.setEle(null);
			model.clearMouseState();
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		Point p=e.getPoint();
		ShortcutEle ele=model.getSelectEle(p);
		
		//如果状态不可用,则不触发事件
		if(ele!=null&&!ele.isEnabled()){
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			return;
		}
		if(ele!=null){
			
			this.comp.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			//是否处理悬浮tip
			if(model.isHaveTip()){	
				// The tip is restarted only when the pointer moves onto a different element;
				// moving within the same icon leaves the pending or shown tip untouched.
				if(!ele.equals(model.getEle())){
					comp.stopShowPopupThread();
					if(comp.getPopupMenu()!=null && comp.getPopupMenu().isVisible()){
						comp.getPopupMenu().setVisible(false);
					}
					model.setEle(ele);
					comp.startShowPopupThread(true,
							ele.getRect().x+ele.getX().intValue(),
							ele.getRect().y+ele.getY().intValue()+ele.getImage().getHeight(comp), 
							ele.getTip());
				}
			}
			this.model.changeMouseState(ele,ShortcutEle.HOVER);
		}else{
			// Over empty space, the cursor, tip and hover state are all reset.
			comp.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			if(comp.getPopupMenu()!=null && comp.getPopupMenu().isVisible())
				comp.getPopupMenu().setVisible(false);
			model.setEle(null);
			comp.stopShowPopupThread();
			model.clearMouseState();
		}
	}
	
}
