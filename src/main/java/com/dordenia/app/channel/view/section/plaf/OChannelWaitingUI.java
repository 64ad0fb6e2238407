/*
 * Paints a waiting indicator: a bordered background, an animation frame and a tip string, centred
 * together as one group. A daemon thread started by the constructor polls every 5 ms, copying the
 * model's current image and requesting a repaint, but only once update has set the model.
 * uninstallUI interrupts and drops the thread, and installUI starts a new one if none is running.
 */
package com.dordenia.app.channel.view.section.plaf;

import com.dordenia.app.channel.view.section.OChannelWaiting;
import com.dordenia.app.channel.view.section.model.OChannelWaitingModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class OChannelWaitingUI extends BasicPanelUI implements Runnable{
	private OChannelWaiting comp;
	private OChannelWaitingModel model;
	private Thread thread;

	private BufferedImage animationImage;
	
	public static ComponentUI createUI(JComponent c) {
		return new OChannelWaitingUI(c);
	}
	
	public OChannelWaitingUI(JComponent c) {
		this.comp = (OChannelWaiting)c;
		// Started here, so the null check in installUI avoids a second thread on the first
		// install.
		this.startInnerThread();
	}
	
	private void startInnerThread() {
		this.thread = new Thread(this);
		this.thread.setDaemon(true);
		this.thread.setName("Examplesoft OWaitting");
		this.thread.start();
	}
	@Override
	public void installUI(JComponent c) {
		super.installUI(c);
		// Only true after uninstallUI, so reinstalling resumes the animation.
		if(this.thread==null) {
			this.startInnerThread();
		}
	}
	@Override
	public void uninstallUI(JComponent c) {
		if(this.thread!=null) {
			this.thread.interrupt();
			this.thread=null;
		}
		super.uninstallUI(c);
	}
	@Override
	public void run() {
		// The loop runs until the thread is interrupted when this UI is uninstalled.
		while(true){
			try {
				Thread.sleep(5);

				// The model is assigned only by update, so no repaints are requested before the
				// first paint.
				if(model!=null) {
					this.animationImage = this.model.getImage();
					this.comp.repaint();
				}
				
			}catch (InterruptedException ex) {
				// stop animating after an interrupt
				return;
			}catch(Throwable e) {
				// Any other error is rethrown, which ends the loop and the thread.
				throw e;
			}
		}			
	}
	@Override
	public void update(Graphics g, JComponent c) {
		this.model = this.comp.getModel();
		this.drawBackground(g);
		
		int offsetx=0,offsety=0;
		
		String tips = this.model.getTips();
		FontMetrics metrics =c.getFontMetrics(this.model.getFontTip());
		int tipW = metrics.stringWidth(tips);
		
		Graphics2D g2d=(Graphics2D)g;
		
		this.animationImage = this.model.getImage();
		if(this.animationImage!=null) {
			offsety=(this.comp.getHeight() - this.animationImage.getHeight())/2;
			// Centres the image and tip together: width 300, image 32 and tip 100 give x=84, and
			// the tip then starts at 84+32+5=121.
			offsetx=(this.comp.getWidth() - this.animationImage.getWidth() - tipW)/2;
			g2d.drawImage(this.animationImage, offsetx, offsety, null);
			offsetx+=this.animationImage.getWidth()+5;
		}
		
		Font ft=g2d.getFont();
		g2d.setFont(this.model.getFontTip());
		Color clr=g2d.getColor();
		g2d.setColor(this.model.getColorTip());
		FontMetrics fmt=g2d.getFontMetrics();
		// Centres the text box vertically and adds the ascent to get the baseline.
		offsety=(this.comp.getHeight() - fmt.getHeight())/2+ fmt.getAscent();
		OriPainter.drawString(g2d, this.model.getTips(), offsetx, (float)offsety);
		g2d.setColor(clr);
		g2d.setFont(ft);
	}

	protected void drawBackground(Graphics g) {
		Graphics2D g2d=(Graphics2D)g;
		Color clr=g2d.getColor();
		
		g2d.setColor(this.model.getColorBackground());
		g2d.fillRect(0, 0, this.comp.getWidth(),this.comp.getHeight());
		g2d.setColor(this.model.getColorBackgroundBorder());
		// The border uses width-1 and height-1 so its right and bottom edges stay inside the
		// component.
		g2d.drawRect(0, 0, this.comp.getWidth()-1,this.comp.getHeight()-1);
		
		g2d.setColor(clr);
	}
}
