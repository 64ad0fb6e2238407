/*
 * Shows a full-screen, undecorated launch window with a centred logo and a glowing progress bar.
 * The caller passes the total number of steps to the constructor, which makes the window visible
 * at once, and then reports progress through setProgress. The inner ProgressPanel repaints from
 * the shared count and totalCount fields and reads the window's width and height. A transparent
 * desktop pane registered with FrameManager under "launch" sits above the panel, so internal
 * frames can appear over the splash.
 */
package com.dordenia.framework.launch.view;

import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class StartupDialog extends JFrame{
	private int width;
	private int height;
	private ProgressPanel progressPanel;
	private int count;
	private int totalCount;
	private int scale;
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	private JDesktopPane desktopPane ;
	
	public StartupDialog(int totalCount){
		Toolkit tool = Toolkit.getDefaultToolkit(); 
        // Width and height must be set before initComponents, because the ProgressPanel
        // constructor sizes itself from them.
        Dimension size = tool.getScreenSize();
        this.width = size.width; 
        this.height = size.height;
    
		setBounds(0, 0, width, height);
		setUndecorated(true);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setIconImage(adapter.getGlobalImage("/basic/logo/defaultAppIcon.png"));
		setTitle(adapter.getGlobalString("Launch_Title"));
		this.totalCount = totalCount;
		initComponents();
		
		setVisible(true);
	}
	
	private void initComponents(){
		
		progressPanel = new ProgressPanel();
		getContentPane().add(progressPanel);
		desktopPane = new JDesktopPane();
		desktopPane.setSize(width, height);
		desktopPane.setOpaque(false);
		FrameManager.getInstance().addDesktopPane("launch", desktopPane);
		// POPUP_LAYER keeps the desktop pane above the content pane that holds the progress panel.
		getLayeredPane().add(desktopPane,JLayeredPane.POPUP_LAYER);
	}
	
	@Override
	public void dispose() {
		// Also hides the desktop pane registered with FrameManager, which outlives this frame.
		super.dispose();
		desktopPane.setVisible(false);
	}



	/**
	 * Only stores the count and repaints; paint reads it. A count at or above totalCount draws a
	 * full bar.
	 */
	public void setProgress(int count){
		this.count = count;
		progressPanel.repaint();
	}
	
	class ProgressPanel extends JPanel{
		private BufferedImage image;
		private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
		private Rectangle pLeftBottomRect;
		
		public ProgressPanel(){
			setSize(width, height);
			image = (BufferedImage)adapterUtil.getGlobalImage("/basic/logo/launch_special.png");
			pLeftBottomRect = adapterUtil.getGlobalBlockParams("LOGIN.LOGIN_ALIGN");
		}
		
		@Override
		public void paint(Graphics g) {
			Rectangle r = new Rectangle(0,0,getWidth(),getHeight());
			Area area = new Area(r);
			OriPainter.fillAreaWithSingleColor(g, area,UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
			r = null;area = null;

			// Centres the logo vertically in the space above the block's y, plus an offset; for
			// example, y 600 and an image 200 tall give (600-200)/2 = 200 before the offset.
			int top = (int)((pLeftBottomRect.getY() - image.getHeight())/2) +  adapterUtil.getGlobalBaseSize("LAUNCH_LOGO_TOP_ADD");
			Rectangle logoRect = new Rectangle((getWidth() - image.getWidth())/2, top  ,image.getWidth(),image.getHeight());
			Area logoArea = new Area(logoRect);
			OriPainter.drawFitImageEx(g, image, logoArea);
			logoArea = null;logoRect = null;
			
			// The track starts at the bottom edge a logo would have if centred in the whole panel;
			// for example, height 1080 and image height 200 give 640.
			int yslider = (getHeight() + image.getHeight())/2;
			
			// The bar spans the middle half of the width; for example, width 1920 gives x 480 and
			// bgWidth 960.
			int xslider = getWidth()/4;
			
			int bgWidth = getWidth()-2*xslider,bgHeight = 6;
			
			RoundRectangle2D r2dAll = new RoundRectangle2D.Double(xslider,yslider,
					bgWidth,bgHeight,5,5);
			Area allArea = new Area(r2dAll);
			OriPainter.fillAreaWithSingleColor(g, allArea, new Color(156,203,229));
			r2dAll = null;  allArea = null;
			
			RoundRectangle2D r2d = null;
			if(count < totalCount){
				// For example, count 3 of 10 on a 960 track gives a fill length of 288.
				double drawLength = (double)count/totalCount*bgWidth;
				r2d = new RoundRectangle2D.Double(xslider,yslider-12,
						drawLength,30,5,5);
			}else{
				r2d = new RoundRectangle2D.Double(xslider,yslider-12,
						getWidth()-2*xslider,30,5,5);
			}
			Area fillArea = new Area(r2d);
			// The faint base layer is 30 px high and starts 12 px above the track.
			OriPainter.fillAreaWithSingleColor(g, fillArea, new Color(255, 255, 255,2));
			
			//逐层收窄并加深透明度，形成发光效果
			for(int i = 1; i < 100 ; i++){
				double drawLength = (double)count/totalCount*bgWidth;
				// Each pass moves the rectangle 1 px right and down, shrinks it by 2 px and raises
				// alpha by 2. At i=12 its height is 6 and its top is yslider, matching the track,
				// so that layer is painted opaque white and the loop stops long before reaching
				// 100.
				if(count < totalCount){
					r2d.setRoundRect(xslider+i-10, yslider-12+i , 
							drawLength, 30-i*2, 5, 5);
				}else{
					r2d.setRoundRect(xslider+i-10, yslider-12+i , 
							getWidth()-2*xslider, 30-i*2, 5, 5);
				}
				fillArea =new Area(r2d);
				OriPainter.fillAreaWithSingleColor(g, fillArea, new Color(255, 255, 255,2 + i*2));
				if(30-i*2 == 6){
					OriPainter.fillAreaWithSingleColor(g, fillArea, new Color(255, 255, 255,255 ));
					break;
				}
			}
			r2d = null;
			fillArea = null;
		}
	}
}
