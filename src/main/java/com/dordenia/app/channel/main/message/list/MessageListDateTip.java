/*
 * Popup showing a date as two-digit month, two-digit day and the short weekday name of the default
 * locale in brackets, painted as a dark box with a triangle image on its right. Each call to show
 * starts or restarts one 2-second timer, so the popup hides 2 seconds after the most recent show.
 * The text is set only by setDate, so setDate has to run before getNeedWidth or painting.
 */
package com.dordenia.app.channel.main.message.list;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class MessageListDateTip extends JPopupMenu{
    
    private UIAdapterUtil adapterUtil;
    private int space;
    private Image triangleImage;
    
    private String text;
    private SimpleDateFormat dateFormat;
    
    private Timer timer;
    
    public MessageListDateTip(){
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder());
        adapterUtil = UIAdapterUtil.getInstance();
        space = adapterUtil.getGlobalBaseSize("SPACING");
        triangleImage = adapterUtil.getLocalImage("channel/list/datetips.png");
        
        dateFormat = new SimpleDateFormat("MM/dd(E)");
        
        setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
    }
    
    @Override
    public void show(Component invoker, int x, int y) {
        super.show(invoker, x, y);
        // The timer is created once and does not repeat; later shows restart it, so fast scrolling
        // keeps the popup open.
        if (timer == null) {
            timer = new Timer(2 * 1000, new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Hiding is posted to the Swing event queue.
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            setVisible(false);
                        }
                    });
                }
            });

            timer.setRepeats(false);
            timer.start();
        } else {
            timer.restart();
        }
    }
    
    public void setDate(Date date){
        text = dateFormat.format(date);
        // Width follows the text, and height is the global component height.
        setPopupSize(getNeedWidth(), adapterUtil.getGlobalBaseSize("COMP_HEIGHT"));
    }
    
    public int getNeedWidth(){
        // Text width plus four spaces plus the triangle width; text 60 wide, space 4 and a
        // triangle 8 wide give 84.
        return getFontMetrics(getFont()).stringWidth(text) + space*4 + triangleImage.getWidth(this);
    }
    
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D)g;
        // The old antialiasing hint is kept and put back at the end, so the caller's Graphics is
        // left as it was.
        Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        // The box leaves room on the right for the triangle plus half a space.
        Rectangle rect =  new Rectangle(0,0,this.getWidth() - triangleImage.getWidth(this) - space/2, this.getHeight());
        OriPainter.fillAreaWithSingleColor(g2d, rect, adapterUtil.getGlobalColor("BLACK_PER5"));
        
        Color strCol = adapterUtil.getGlobalColor("WHITE");
        g2d.setColor(strCol);
        g2d.setFont(getFont());
        FontMetrics fmt = g2d.getFontMetrics();
        // Centres the font height in the box and adds 0.85 of that height to reach the baseline;
        // box 28 and font 16 give 6 + 13.6, so 19.
        double offsety = rect.y + (rect.height - fmt.getHeight())/2 + fmt.getHeight()*0.85;
        int offsetx = rect.x + (rect.width - fmt.stringWidth(text))/2;
        OriPainter.drawString(g2d, text, offsetx, (int)offsety);
        
        offsety = rect.y + (rect.height - triangleImage.getHeight(this))/2.0;
        // rect.x is 0, so the triangle starts exactly at the box's right edge.
        offsetx = rect.x + this.getWidth() - triangleImage.getWidth(this) - space/2;
        g2d.drawImage(triangleImage, offsetx, (int)offsety, this);
        
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
    }
    

}
