/*
 * Paints an OBaseFrameButton only from its own images at the origin. A disabled button, or a
 * button whose frame is not selected, shows the unselect image. Otherwise the pressed, rollover
 * and normal images are used in that priority. A state change repaints the button.
 */
package com.dordenia.framework.internalframe.plaf;

import com.dordenia.framework.internalframe.OBaseFrameButton;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * 这是对主题框中按钮的绘制
 *
 */
public class OBaseFrameButtonUI extends BasicButtonUI 
	implements ChangeListener{
    private OBaseFrameButton comp;

    public static ComponentUI createUI(JComponent c) {
        return new OBaseFrameButtonUI(c);
    }
    public OBaseFrameButtonUI(JComponent component) {
    	this.comp = (OBaseFrameButton) component;
    }
    @Override
    public void paint(Graphics g, JComponent c) {
        // With no button, nothing is painted.
        if(comp!=null){
        	Graphics2D	 g2d = (Graphics2D) g;
        	if(!comp.isEnabled()) {
        		// 如果该按钮不可用，不需要处理鼠标事件，只是显示灰色的即可
        		g2d.drawImage(comp.getUnselect(), 0, 0, comp);
        	}else{
        		// 只有主题框被选中的时候才进行处理
        		if(comp.getFrame().isSelected()){
		        	// Pressed is tested before rollover, so the press image wins while the pointer
		        	// is over the button.
		        	if(comp.getModel().isPressed()){
		        		g2d.drawImage(comp.getPress(), 0, 0, comp);
		        	}else if(comp.getModel().isRollover()){//不管按钮是否已经处于被选中的状态
		        		g2d.drawImage(comp.getHover(), 0, 0, comp);
		        	}else{
		        		g2d.drawImage(comp.getNormal(), 0, 0, comp);
		        	}
        		}else{//主题框不处于被选中的状态
        			g2d.drawImage(comp.getUnselect(), 0, 0, comp);
        		}
        	}
        }
    }
    
    /* 如果模型的状态改变，那么设置按钮重新绘制图标 */
	@Override
    public void stateChanged(ChangeEvent e) {
        comp.repaint();
    }
}
