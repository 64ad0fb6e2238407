/*
 * Takes a single screenshot of the whole desktop when constructed and paints that fixed image at
 * the canvas origin on every repaint. The result is a backdrop showing the screen as it looked at
 * construction time.
 */
package com.dordenia.app.webbrowser.view;

import java.awt.AWTException;
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

import org.apache.log4j.Logger;

/**
 * 虚拟背景画布
 */
@SuppressWarnings("serial")
public class VirtualScreenCanvas extends Canvas {
    private static Logger logger = Logger.getLogger(VirtualScreenCanvas.class);
    
    /** 桌面尺寸 */
    public static final Dimension DIM_SCREEN = Toolkit.getDefaultToolkit().getScreenSize();
    
    /** 桌面Image */
    BufferedImage bgImage;
        
    public VirtualScreenCanvas() {
        try {
           // If the capture fails, the error is only logged and bgImage stays null.
           bgImage = new Robot().createScreenCapture(new Rectangle(DIM_SCREEN));
        } catch (AWTException ex) {
        	logger.error(ex);
        }
    }
           
    @Override
    public void paint(Graphics g) {
        this.drawContent(g);
    }

    /**
     * 渲染内容
     * @param g
     */
    private void drawContent(Graphics g) {
        // Draws on a copy of the graphics that is disposed afterwards, so no state changes leak
        // back to the caller's graphics.
        Graphics2D g2d = (Graphics2D) g.create();
       
        //背景
        g2d.drawImage(bgImage, 0, 0, this);
       
        g2d.dispose();
    }
    
}
