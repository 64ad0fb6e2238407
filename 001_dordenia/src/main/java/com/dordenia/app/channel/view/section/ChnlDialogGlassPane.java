/*
 * A translucent overlay that blocks the chat module's internal frame while a dialog is up. The
 * constructor puts it on the drag layer of the layered pane from ChannelNativeCache, sizes it to
 * the screen minus the taskbar, and leaves it hidden. Empty mouse, motion and key listeners make
 * input land here instead of on the components beneath it. Focus moves to the overlay each time it
 * is shown. One panel and one component can be placed on it, each centered. setVisibleOnly shows
 * or hides the overlay, and also the hosted component when that component is an OBaseFrame.
 */
package com.dordenia.app.channel.view.section;

import com.dordenia.app.channel.cache.ChannelNativeCache;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * 聊天模块弹出框
 */
public class ChnlDialogGlassPane  extends JComponent{
	/**
	 * Holds the window ancestor of the constructor argument. That argument must sit inside a
	 * JFrame, or the cast throws.
	 */
	private JFrame parentFrame;
	private JPanel panel;
	/**
	 * Holds the component hosted on the overlay. setVisibleOnly toggles only this one, and only
	 * when it is an OBaseFrame.
	 */
	private JComponent comp;
	private int taskBarHeight;
	private UIAdapterUtil adapter=UIAdapterUtil.getInstance();
	
	public ChnlDialogGlassPane(Component c) {
		taskBarHeight=adapter.getGlobalBaseSize("TASKBAR_HEIGHT");
		parentFrame= (JFrame) SwingUtilities.getWindowAncestor(c);
		// DRAG_LAYER is the highest of JLayeredPane's standard layers. Adding the overlay there
		// and then moving it to the front keeps it above the frame's other content.
		ChannelNativeCache.getChannelIFrame().getLayeredPane().add(this, JLayeredPane.DRAG_LAYER);
		ChannelNativeCache.getChannelIFrame().getLayeredPane().moveToFront(this);
		// The layout is null so that the manual setLocation calls in setPanel and setComponent are
		// not overridden.
		setLayout(null);
        setOpaque(false);
        // For example, a 1920x1080 screen with a 40-pixel taskbar gives 1920x1040.
        setBounds(0, 0, adapter.screenWidth, adapter.screenHeight-taskBarHeight);
        setVisible(false);
        
      // 拦截鼠标和键盘事件，使下层组件无法操作
       addMouseListener(new MouseAdapter() {});
   		addMouseMotionListener(new MouseMotionAdapter() {});
   		addKeyListener(new KeyAdapter() {});
   		// With traversal keys disabled, Tab arrives as a key event for this component instead of
   		// moving focus out from under the overlay.
   		setFocusTraversalKeysEnabled(false);
   		        
   		addComponentListener(new ComponentAdapter() {
   			@Override
   			public void componentShown(ComponentEvent evt) {
   				// Takes focus on every show so that keystrokes stop reaching the field behind the
   				// overlay.
   				requestFocusInWindow();
   			}
   		});
	}

	/**
	 * Paints the background colour at 35% alpha on a copy of the Graphics, then restores the
	 * composite and disposes the copy. Children are then painted on the original Graphics, so they
	 * stay fully opaque.
	 */
	protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);    
        // 拿到当前Composite对象即AlphaComposite对象, 决定透明度.  
        AlphaComposite alpha = AlphaComposite.SrcOver.derive(0.35f); 
        Composite composite = g2.getComposite(); 
        g2.setComposite(alpha); 
        g2.setColor(getBackground()); 
        g2.fillRect(getX(), getY(), getWidth(), getHeight()); 
        g2.setComposite(composite); 
        g2.dispose();
        super.paintChildren(g);
	}
	/**
	 * Changes only the visibility of the overlay and the hosted frame. It does not add or remove
	 * anything.
	 */
	public void setVisibleOnly(boolean b) {
		super.setVisible(b);
		if(comp!=null&&comp instanceof OBaseFrame){
			OBaseFrame frame=(OBaseFrame)comp;
			frame.setVisible(b);
		}
	}
	public JPanel getPanel() {
		return panel;
	}

	/**
	 * Replaces any earlier panel. The new panel must be non-null and already sized, because its
	 * width and height are read for centering. For example, a 400x300 panel on a 1920x1040 overlay
	 * is placed at (760,370).
	 */
	public void setPanel(JPanel panel) {
		if(this.panel!=null){
			remove(this.panel);
			this.panel=null;
		}
		this.panel = panel;
		int x=(getWidth()-this.panel.getWidth())/2;
		int y=(getHeight()-this.panel.getHeight())/2;
		this.panel.setLocation(x, y);//居中
		add(this.panel);
	}
	/**
	 * Works like setPanel but uses a separate slot, so a panel and a component can both be on the
	 * overlay. The argument must be non-null and already sized.
	 */
	public void setComponent(JComponent comp) {
		if(this.comp!=null){
			remove(this.comp);
			this.comp=null;
		}
		this.comp = comp;
		int x=(getWidth()-this.comp.getWidth())/2;
		int y=(getHeight()-this.comp.getHeight())/2;
		this.comp.setLocation(x, y);//居中
		add(comp);
	}
	
}
