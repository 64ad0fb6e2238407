/*
 * A square tile showing an element's thumbnail with a delete icon in its top-right corner.
 * paintComponent draws both and records the icon's bounds; mouse clicks then set operate to
 * "delete" for a click on the icon or "open" for a double-click elsewhere, and notify the single
 * registered ChangeListener with the tile as event source. Hovering swaps the border between black
 * and light gray.
 */
package com.dordenia.tool.image.imagegroup;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.tool.constants.ImageHelper;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ImageGroupElementPane extends JPanel implements MouseListener, MouseMotionListener {

    private ImageGroupElement element;

    /**删除按钮所在的区域**/
    private Rectangle deleteArea;

    /**
     * Static, so all tiles share one image; each constructor loads it again and overwrites the
     * shared value.
     */
    private static Image deleteImg;

    /**变化监听器**/
    private ChangeListener listener;

    /**
     * Last operation requested by a click; the listener reads it through getOperate during
     * stateChanged.
     */
    private String operate = null;

    /**
     * One event object is reused for every notification; its source is always this tile.
     */
    private ChangeEvent event;

    /**
     * Border colours shared by all tiles: in while the mouse is over a tile, out otherwise.
     */
    private static Color in;

    private static Color out;

    private boolean hover;

    public ImageGroupElementPane(ImageGroupElement element,int size) {

        this.element = element;

        event = new ChangeEvent(this);

        setLayout(null);

        setOpaque(true);

        setBackground(Color.WHITE);

        // Only the preferred size is set; painting also measures from preferredSize rather than
        // the actual width.
        setPreferredSize(new Dimension(size, size));

        deleteImg = UIAdapterUtil.getInstance().getLocalImage("delete_red.png");

        ImageGroupElementPane.in = Color.BLACK;

        ImageGroupElementPane.out = Color.LIGHT_GRAY;

        setBorder(new LineBorder(ImageGroupElementPane.out));

        addMouseListener(this);

        addMouseMotionListener(this);

    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        //绘制缩略图
        Graphics2D g2d = (Graphics2D)g;

        // The thumbnail is drawn at the origin unscaled; a null thumbnail draws nothing.
        g2d.drawImage(element.getThumbnail(),0,0,this);

        //绘制删除按钮
        g2d.drawImage(deleteImg,getPreferredSize().width - deleteImg.getWidth(this) - 5,5,
                deleteImg.getWidth(this),deleteImg.getHeight(this),this);

        // Recomputed on every paint and null until the first paint. For size 100 and a 16-pixel
        // icon, the area is x 79, y 5, 16 by 16.
        deleteArea = new Rectangle(getPreferredSize().width -
                deleteImg.getWidth(this) - 5,5,deleteImg.getWidth(this),deleteImg.getHeight(this));

    }

    public void mouseDragged(MouseEvent e) {

    }

    /**
     * The hand cursor shows only while the pointer is over the delete icon.
     */
    public void mouseMoved(MouseEvent e) {
        Point p = e.getPoint();
        if(deleteArea == null){
            return;
        }
        if(deleteArea.contains(p)){
            this.setCursor(new Cursor(Cursor.HAND_CURSOR));
        }else{
            this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }


    /**
     * operate is cleared before any check so the listener never sees a stale value. A hit on the
     * delete icon wins over a double-click, and clicks before the first paint are ignored.
     */
    public void mouseClicked(MouseEvent e) {

        Point p = e.getPoint();

        operate = "";

        if(deleteArea == null){
            return;
        }
        if(deleteArea.contains(p)){
            operate = ImageHelper.OPERATE_DELETE;
            fireChangeListener();
            return;
        }

        // A click count above one marks a double-click.
        if (e.getClickCount() > 1) {
            operate = ImageHelper.OPERATE_OPEN;
            fireChangeListener();
            return;
        }     
    }

    public void mousePressed(MouseEvent e) {

    }

    public void mouseReleased(MouseEvent e) {

    }

    /**
     * A new border is set on each enter and exit, then the tile repaints to show it.
     */
    public void mouseEntered(MouseEvent e) {
        hover = true;
        this.setBorder(new LineBorder(ImageGroupElementPane.in));
        this.revalidate();
        this.repaint();
    }

    public void mouseExited(MouseEvent e) {
        hover = false;
        this.setBorder(new LineBorder(ImageGroupElementPane.out));
        this.revalidate();
        this.repaint();
    }

    /**
     * Notifies only the most recently added listener.
     */
    private void fireChangeListener() {
        listener.stateChanged(event);
    }

    /**
     * Replaces any previous listener instead of adding to a list.
     */
    public void addChangeListener(ChangeListener l) {
        listener = l;
    }

    public void removeChangeListener() {
        listener = null;
    }

    public String getOperate() {
        return operate;
    }

    public ImageGroupElement getElement() {
        return element;
    }
}
