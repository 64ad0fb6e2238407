/*
 * An undecorated frame that ignores close requests, sized and placed from UIAdapterUtil, showing a
 * logo and a progress bar painted by the inner ProgressPanel. The constructor stores totalCount
 * and builds the panel. It also adds a transparent JDesktopPane, registered with FrameManager
 * under "launch", on the popup layer, and then shows the frame. Callers such as UserHandler move
 * the bar forward through setProgress, which stores the step and repaints. The filled share is
 * count/totalCount, full once count reaches totalCount.
 */
package com.dordenia.framework.launch.view;

import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

public class StartupDialog extends JFrame {

    private int width;
    private int height;
    private ProgressPanel pp;
    /**
     * The last step passed to setProgress; it is 0 until then, so the bar starts empty.
     */
    private int count;
    private int totalCount;
    private int scale;

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    private JDesktopPane desktopPane;

    /**
     * The frame is visible when the constructor returns, so setProgress can be called right away.
     */
    public StartupDialog(int totalCount){
        width = adapter.getFrameWidth();
        height = adapter.getFrameHeight();
        setBounds(adapter.getFrameCenterX(), adapter.getFrameCenterY(), width, height);
        setUndecorated(true);
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        setIconImage(adapter.getGlobalImage("/basic/logo/defaultAppIcon.png"));
        setTitle(adapter.getGlobalString("Launch_Title"));
        
        this.totalCount = totalCount;
        
        initComponents();
        setVisible(true);
    }

    /**
     * The desktop pane sits above the painted panel on the popup layer, so internal frames added
     * through FrameManager's "launch" pane appear over the progress bar.
     */
    private void initComponents(){
        pp = new ProgressPanel();
        getContentPane().add(pp);

        desktopPane = new JDesktopPane();
        desktopPane.setSize(width, height);
        desktopPane.setOpaque(false);

        FrameManager.getInstance().addDesktopPane("launch", desktopPane);

        getLayeredPane().add(desktopPane, JLayeredPane.POPUP_LAYER);
    }

    /**
     * Also hides the desktop pane registered with FrameManager.
     */
    public void dispose(){
        super.dispose();
        desktopPane.setVisible(false);
    }
    
    class ProgressPanel extends JPanel {
        private BufferedImage image;
        private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
        private Rectangle pLeftBottomRect;

        public ProgressPanel() {
            setSize(width,height);
            image = (BufferedImage) adapterUtil.getGlobalImage("/basic/logo/launch.png");
            // Only the y of this block is used, as the lower bound of the space that the logo is
            // centred in.
            pLeftBottomRect = adapterUtil.getGlobalBlockParams("LOGIN.LOGIN_ALIGN");
        }

        public void paint(Graphics g) {
            Rectangle r = new Rectangle(0,0,getWidth(), getHeight());
            Area area = new Area(r);
            OriPainter.fillAreaWithSingleColor(g, area, UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
            r = null;
            area = null;

            // Centres the logo in the space above that y and adds an offset. For example, y 400
            // and image height 200 give (400-200)/2 = 100 plus the offset.
            int top = (int)((pLeftBottomRect.getY() - image.getHeight()) / 2.0) + adapterUtil.getGlobalBaseSize("LAUNCH_LOGO_TOP_ADD");
            
            Rectangle logoRect = new Rectangle((getWidth() - image.getWidth()) / 2, top, image.getWidth(), image.getHeight());
            Area logoArea = new Area(logoRect);
            OriPainter.drawFitImageEx(g, image, logoArea);
            logoArea = null;
            logoRect = null;

            // The track starts at half of the panel height plus the image height, and a quarter of
            // the width in. For example, an 800x1200 panel with a 200-high image gives y 500, x
            // 300 and track width 600.
            int yslider = (getHeight()+image.getHeight())/2;
            int xslider = (getWidth())/4;
            int bgWidth = getWidth() - 2*xslider;
            int bgHeight = 6;
            RoundRectangle2D r2dAll = new RoundRectangle2D.Double(xslider, yslider , bgWidth, bgHeight, 5, 5 );
            Area allArea = new Area(r2dAll);
            OriPainter.fillAreaWithSingleColor(g, allArea, new Color(156,203,229));
            r2dAll = null;
            allArea = null;


            RoundRectangle2D r2d = null;
            // The division is done in double to avoid integer truncation. For example, count 2 of
            // 4 with a 600 track gives 300. At or past totalCount, the full track width is used.
            if (count < totalCount){
                double drawLength = (double)(count) / totalCount * bgWidth;
                r2d = new RoundRectangle2D.Double( xslider, yslider -12, drawLength, 30, 5, 5 );
            } else {
                r2d = new RoundRectangle2D.Double( xslider, yslider -12, getWidth() - 2*xslider, 30, 5, 5 );
            }
            Area fillArea = new Area(r2d);
            // A first, almost clear layer, 30 high, starting 12 above the track.
            OriPainter.fillAreaWithSingleColor(g, fillArea, new Color(255,255,255, 2));

            // Glow layers: each pass moves the rectangle 1 right and 1 down, shrinks it by 2 in
            // height and raises alpha by 2. At i=12 the height is 30-24 = 6 and the top is
            // yslider, matching the track. That layer is filled solid white and the loop stops, so
            // it never passes 12.
            for(int i=1;i<100;i++){
                double drawLength = (double)(count) / totalCount * bgWidth;
                if (count < totalCount){
                    r2d.setRoundRect( xslider+i-10, yslider -12+i, drawLength, 30-i*2, 5, 5 );
                } else {
                    r2d.setRoundRect( xslider+i-10, yslider -12+i, getWidth() - 2*xslider, 30-i*2, 5, 5 );
                }
                fillArea = new Area(r2d);
                OriPainter.fillAreaWithSingleColor(g, fillArea, new Color(255,255,255, 2+2*i));
                if (30-i*2 == 6){
                    OriPainter.fillAreaWithSingleColor(g, fillArea, new Color(255,255,255,255));
                    break;
                }
            }

            r2d = null;
            fillArea = null;
        }
    }

    /**
     * Only records the step and asks for a repaint. Values above totalCount draw a full bar.
     */
    public void setProgress(int count){
        this.count = count;
        pp.repaint();
    }
}
