/*
 * Builds the recycle bin's desktop shortcut, an ODesktopShortcut placed by the
 * "DESKTOP.OTHERSHORTCUT" bounds, and paints a VIP badge over it. ShortCutController, its mouse
 * listener, turns the badge on and off through setShowVipSign.
 */
package com.dordenia.app.recyclebin.shortcut;

import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.widget.element.ShortcutEle;
import com.dordenia.framework.desktop.widget.view.ODesktopShortcut;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.SwingUtilities;

public class RecycleBinShortCut extends OAppShortCutBasePane {

	private ODesktopShortcut shortcut;
	private Image vipSign;
	/**
	 * Starts true, so the badge shows until a refresh reports a VIP user.
	 */
	private boolean showVipSign = true;
	
	public RecycleBinShortCut() {
		shortcut = new ODesktopShortcut();
		
		ShortcutEle element = new ShortcutEle();
		element.setX(0);
		element.setY(0);
		element.setText(uIAdapterUtil.getGlobalString("Global_Topic_RecycleBin"));
		element.setNormalImage(uIAdapterUtil.getLocalImage("/shortcut1.png"));
		element.setHoverImage(uIAdapterUtil.getLocalImage("/shortcut2.png"));
		element.setClickImage(uIAdapterUtil.getLocalImage("/shortcut1.png"));

		shortcut.getModel().setAlphSpace(0);
		shortcut.getModel().setHaveTip(false);
		shortcut.getModel().setElement(element);
		shortcut.addMouseListener(new ShortCutController(this));

		Rectangle bounds = uIAdapterUtil.getGlobalBlockParams("DESKTOP.OTHERSHORTCUT");
		setCompParams(shortcut, bounds);
		addComponents();
		vipSign = uIAdapterUtil.getGlobalImage("/vip/vip_func_big.png");
		uIAdapterUtil.getGlobalBaseSize("SPACING");
	}

	public ODesktopShortcut getShortcut() {
		return shortcut;
	}
	
	/**
	 * Repaints only when the flag really changes, and through invokeLater, so calls from
	 * ShortCutController's pool thread do not repaint off the event thread.
	 */
	public void setShowVipSign(boolean showVipSign) {
		if(this.showVipSign != showVipSign){
			this.showVipSign = showVipSign;
			SwingUtilities.invokeLater(()->{
				repaint();
			});
		}
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		// Drawn after super.paint so it sits on top; at 100 by 80 pixels it lands at x 47, y 6.
		if(showVipSign){
			//绘制Vip角标
			g.drawImage(vipSign, (int)(getWidth() * 0.476), (int)(getHeight() * 0.075), this);
		}
	}
}
