/*
 * A full-screen waiting overlay, covering the screen minus the taskbar. It centers an OWaiting
 * that shows the localized Channel_Loading text. While visible, it draws a 35% dark-gray wash and
 * keeps mouse and key input from reaching the components beneath.
 */
package com.dordenia.app.channel.view.section;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OWaiting;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;

/**
 * 加载数据时的等待框
 */
public class OAddWaitingGlassPane extends JComponent{
	private OWaiting waiting;
	/**
	 * The width and height are read once, when the object is built, so later changes to the screen
	 * size are not picked up.
	 */
	private int APP_WIDTH=UIAdapterUtil.getInstance().screenWidth;
    private int APP_HEIGHT=(UIAdapterUtil.getInstance().screenHeight-UIAdapterUtil.getInstance().getGlobalBaseSize("TASKBAR_HEIGHT"));
    
	public OAddWaitingGlassPane() {
		setLayout(null);
		setOpaque(false);
		setMinimumSize(new Dimension(APP_WIDTH,APP_HEIGHT));
		setBounds(0, 0, APP_WIDTH, APP_HEIGHT);
		// paintComponent uses this colour for the translucent wash.
		setBackground(Color.DARK_GRAY);
		waiting=new OWaiting(UIAdapterUtil.getInstance().getLocalString("Channel_Loading"));
		// Only the location changes after this, so the waiting widget keeps its 400x70 size.
		// Centering uses its minimum size instead. For example, a 200x60 minimum on a 1920x1040
		// overlay gives (860,490).
		waiting.setBounds( 0, 0,400, 70);
		add(waiting);
		
		Dimension size=waiting.getMinimumSize();
		int offsetx=(APP_WIDTH-size.width)/2;
		int offsety=(APP_HEIGHT-size.height)/2;
		
		
		waiting.setLocation(offsetx, offsety);
		add(waiting);	

		// The overlay stays hidden until the caller shows it.
		setVisible(false);
		addMouseListener(new MouseAdapter() {});
		addMouseMotionListener(new MouseMotionAdapter() {});
		addKeyListener(new KeyAdapter() {});
		// Disabling traversal keys delivers Tab to the empty key listener, so it cannot move focus
		// behind the overlay.
		setFocusTraversalKeysEnabled(false);
		        
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent evt) {
				// Takes focus on every show so that keystrokes do not reach components behind the
				// overlay.
				requestFocusInWindow();
			}
		});
	}

	/**
	 * Fills at 35% alpha on a Graphics copy, then paints the children opaque on the original
	 * Graphics.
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
	
}
