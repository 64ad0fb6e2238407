/*
 * A Swing button that paints its icon centred with the localized introduction title drawn over it,
 * and shows a hand cursor while hovered or pressed. Clicking it opens one shared IntroduceFrame:
 * the frame is created on the first click, reopened if it has been closed, and brought forward if
 * it is iconified or not selected.
 */
package com.dordenia.app.explorer.percept.introduce;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.util.LocalResCache;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Area;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolTip;

public class IntroduceAppEnter extends JButton implements ActionListener{
	private UIAdapterUtil adapterUtil;
	
	private IntroduceFrame introduceFrame;
	
	public IntroduceAppEnter() {
		this.setOpaque(false);
		this.setBorder(null);
		this.adapterUtil = UIAdapterUtil.getInstance();
		this.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		this.setIcon(new ImageIcon(adapterUtil.getLocalImage("explorer/introduce/shortcut.png")));
		this.addActionListener(this);
	}
	
	@Override
    protected void fireStateChanged() {
        super.fireStateChanged();
        // The cursor follows the button model, so it reverts to the default as soon as the mouse
        // leaves and nothing is pressed.
        if (getModel().isArmed() ||  
                getModel().isPressed() ||  
                getModel().isRollover()) {  
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));  
    } else {  
        setCursor(Cursor.getDefaultCursor());  
    }  
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		// super.paintComponent is not called, so only the icon and the title are drawn. getIcon
		// must be non-null, which the constructor ensures.
		Icon icon = this.getIcon();
		icon.paintIcon(this, g, (this.getWidth()- icon.getIconWidth())/2
				, (this.getHeight()-icon.getIconHeight())/2);
		
		// The text area starts at one eighth of the width and spans the remaining seven eighths.
		// For a width of 80, that is x=10 with width 70, ending at 80.
		Rectangle rect = new Rectangle(this.getWidth()/8,0
				,this.getWidth()*7/8,this.getHeight());
		OriPainter.drawStringInAreaCenter(g, new Area(rect)
				, adapterUtil.getLocalString("Pips_Introduce_Title")
				, this.getFont(), adapterUtil.getGlobalColor("WHITE"));
	}
	
	@Override
    public JToolTip createToolTip() {
       return LocalResCache.getInstance().getTip(); 
    } 

	@Override
	public void actionPerformed(ActionEvent e) {
		// Locking on the button keeps the check-then-create sequence atomic, so at most one frame
		// is built.
		synchronized(this) {
			if(introduceFrame == null) {
				introduceFrame = new IntroduceFrame();
				introduceFrame.open();
			} else {
				if(introduceFrame.isClosed()) {
					introduceFrame.open();
				} else if(introduceFrame.isIcon() || !introduceFrame.isSelected()) {
					introduceFrame.active();
				}
			}
		}
		
	}

}
