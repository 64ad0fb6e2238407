/*
 * Divider that cannot be dragged and draws a background plus a toggle arrow. Clicking the arrow
 * calls OSplitPane.changeDividerLocation to switch between the two stored positions. The arrow
 * image follows the split pane's right flag and the mouse, with normal, hover and pressed
 * versions. refresh restores the normal image after a toggle. setBounds rebuilds the arrow's hit
 * rectangle, which the enter, move, press, release and click handlers check.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.widget.iseditor.view.plaf.OSplitPaneUI;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * 分割面板分割线
 */
@SuppressWarnings("serial")
public class OSplitPaneDivider extends BasicSplitPaneDivider implements MouseInputListener {
    /**
     * Current arrow image. refresh and the mouse handlers swap it, and paint draws it.
     */
    private BufferedImage image;
    /**
     * Hit area of the arrow, rebuilt in setBounds from the current image's size.
     */
    private Rectangle rect;
    private UIAdapterUtil uIAdapterUtil;
    private OSplitPaneUI ui;
    /**
     * Height of last.png, used only to compute the arrow's vertical position.
     */
    private int tabIconH;

    public OSplitPaneDivider(OSplitPaneUI ui) {
        super(ui);

        this.ui = ui;
        uIAdapterUtil = UIAdapterUtil.getInstance();

        addMouseListener(this);
        addMouseMotionListener(this);
        setDividerSize(0);
        setBorder(null);

        // 1、init icon
        Image tabIcon = uIAdapterUtil.getLocalImage("/explorer/content/trimark/last.png");

        tabIconH = tabIcon.getHeight(null);

        // The cast requires getLocalImage to return a BufferedImage, here and in every later swap.
        image = (BufferedImage) uIAdapterUtil.getLocalImage("/explorer/content/trimark/right.png");

    }

    public void setBounds(int x, int y, int width, int height) {

        super.setBounds(x, y, width, height);

        // Uses the same y as paint. For a height of 400 and a 20 px icon, (400-20)/2+20 = 210, so
        // the arrow starts just below the vertical middle.
        int offsety = (height - tabIconH) / 2 + tabIconH;

        rect = new Rectangle(0, offsety, image.getWidth(), image.getHeight());
    }

    /**
     * BasicSplitPaneDivider registers its own mouseHandler here, and removing it disables dragging
     * the divider. This class's handlers become the only mouse input. The superclass constructor
     * also calls this method, before this class's fields are set.
     */
    public void setBasicSplitPaneUI(BasicSplitPaneUI newUI) {
        super.setBasicSplitPaneUI(newUI);
        removeMouseListener(mouseHandler);
        removeMouseMotionListener(mouseHandler);
    }

    @Override
    public void paint(Graphics g) {

        int height = this.getHeight();
        int width = this.getWidth();

        g.setColor(uIAdapterUtil.getLocalColor("BACKGROUND_CYAN"));
        g.fillRect(0, 0, width, height);

        // Must match the offset in setBounds so the drawn arrow lines up with rect.
        int y = (height - tabIconH) / 2 + tabIconH;
        g.drawImage(image, 0, y, this);

    }

    private boolean isRight() {

        // Assumes the owning split pane is an OSplitPane.
        return ((OSplitPane) splitPane).isRight();
    }

    public void refresh() {
        if (isRight()) {
            image = (BufferedImage) uIAdapterUtil.getLocalImage("/explorer/content/trimark/right.png");
        } else {
            image = (BufferedImage) uIAdapterUtil.getLocalImage("/explorer/content/trimark/left.png");
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // isMetaDown is also true for right-button clicks, so only other buttons toggle.
        if (e.isMetaDown()) {
            return;
        }
        // changeDividerLocation flips the state and calls refresh, so the arrow shows the new
        // direction's normal image.
        if (rect.contains(e.getPoint())) {

            ((OSplitPane) splitPane).changeDividerLocation(this);

        }

        this.repaint();
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (e.isMetaDown()) {
            return;
        }
        // Shows the pressed image while the button is held; mouseReleased swaps back to the hover
        // image.
        if (rect.contains(e.getPoint())) {

            if (isRight()) {
                image = (BufferedImage) uIAdapterUtil.getLocalImage("/explorer/content/trimark/right_press.png");
            } else {
                image = (BufferedImage) uIAdapterUtil.getLocalImage("/explorer/content/trimark/left_press.png");
            }
            this.setCursor(new Cursor(Cursor.HAND_CURSOR));

        }

        this.repaint();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (e.isMetaDown()) {
            return;
        }
        if (rect.contains(e.getPoint())) {

            if (isRight()) {
                image = (BufferedImage) uIAdapterUtil.getLocalImage("/explorer/content/trimark/right_hover.png");
            } else {
                image = (BufferedImage) uIAdapterUtil.getLocalImage("/explorer/content/trimark/left_hover.png");
            }

            this.setCursor(new Cursor(Cursor.HAND_CURSOR));

        }

        this.repaint();
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        // Unlike the button handlers, this one does not filter out the Meta modifier.
        if (rect.contains(e.getPoint())) {

            if (isRight()) {
                image = (BufferedImage) uIAdapterUtil.getLocalImage("/explorer/content/trimark/right_hover.png");
            } else {
                image = (BufferedImage) uIAdapterUtil.getLocalImage("/explorer/content/trimark/left_hover.png");
            }

            this.setCursor(new Cursor(Cursor.HAND_CURSOR));

        }

        this.repaint();
    }

    @Override
    public void mouseExited(MouseEvent e) {

        // Leaving the divider always restores the normal image and cursor, whether or not the
        // pointer was over the arrow.
        if (isRight()) {
            image = (BufferedImage) uIAdapterUtil.getLocalImage("/explorer/content/trimark/right.png");
        } else {
            image = (BufferedImage) uIAdapterUtil.getLocalImage("/explorer/content/trimark/left.png");
        }
        this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

        this.repaint();
    }

    @Override
    public void mouseDragged(MouseEvent e) {

    }

    @Override
    public void mouseMoved(MouseEvent e) {
        // Moving across the divider switches between the hover and normal images as the pointer
        // enters or leaves rect.
        if (rect.contains(e.getPoint())) {

            if (isRight()) {
                image = (BufferedImage) uIAdapterUtil.getLocalImage("/explorer/content/trimark/right_hover.png");
            } else {
                image = (BufferedImage) uIAdapterUtil.getLocalImage("/explorer/content/trimark/left_hover.png");
            }

            this.setCursor(new Cursor(Cursor.HAND_CURSOR));

        } else {
            if (isRight()) {
                image = (BufferedImage) uIAdapterUtil.getLocalImage("/explorer/content/trimark/right.png");
            } else {
                image = (BufferedImage) uIAdapterUtil.getLocalImage("/explorer/content/trimark/left.png");
            }

            this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

        }

        this.repaint();
    }

}
