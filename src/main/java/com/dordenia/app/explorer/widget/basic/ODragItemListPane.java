/*
 * Shows a list of items held by an ODragItemListPaneModel and lets the user press, hover over,
 * drag and keyboard-select them. Each mouse event is passed to the model as a probe with a detect
 * type (PRESSED, RELEASED, HOVER, DRAGGED, CLEAR) and then followed by a repaint, and any model
 * change also triggers a repaint through stateChanged. While a drag is in progress, a translucent
 * DragPanel follows the cursor showing the selected item's icon and name. Registered listeners
 * receive the mouse point with code 3 on press, 1 on each drag step and 2 on a release that ends a
 * drag. The up and down arrow keys move the model's selection.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.app.explorer.widget.basic.event.ItemChangeEvent;
import com.dordenia.app.explorer.widget.basic.event.ItemChangeListener;
import com.dordenia.app.explorer.widget.basic.model.ODragItemListPaneModel;
import com.dordenia.app.explorer.widget.basic.model.OItemPaneModel;
import com.dordenia.app.explorer.widget.basic.plaf.ODragItemListPaneUI;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ODragItemListPane extends JPanel implements ChangeListener, KeyListener, MouseListener, MouseMotionListener {
    /**
     * Returned by getUIClassID, and Swing uses this key to look up the look-and-feel delegate for
     * the component.
     */
    public static final String uiClassID = "ODragItemListPaneUI";

    private ODragItemListPaneModel model;
    private List<ItemChangeListener> itemChangeListeners;

    private boolean draging;            //是否出于拖拽状态
    private DragPanel labelDraging;      //用于拖动的图标
    /**
     * Records where the last press happened; its x is used as the horizontal offset of the drag
     * label.
     */
    private Point ptPressed;
    private boolean hasScrollBar;               //缺省不显示ScrollBar

    public ODragItemListPane() {
        // With a null layout, the drag label keeps exactly the bounds that mouseDragged and
        // resetDragged give it.
        setLayout(null);
        setOpaque(false);

        model = new ODragItemListPaneModel();
        model.addChangeListener(this);

        this.addMouseListener(this);
        this.addMouseMotionListener(this);
        this.addKeyListener(this);
        itemChangeListeners = new ArrayList<>();

        draging = false;
        hasScrollBar = false;
        UIAdapterUtil.getInstance();

        // One drag label is created here, kept hidden, and reused for every drag.
        labelDraging = new DragPanel();
        labelDraging.setBounds(0, 0, 200, 30);
        labelDraging.setVisible(false);
        add(labelDraging);
    }


    public void setUI(ODragItemListPaneUI ui)  {
        super.setUI(ui);
    }

    @Override
    public ODragItemListPaneUI getUI() {
        return (ODragItemListPaneUI)ui;
    }

    @Override
    public String getUIClassID() {
        return uiClassID;
    }

    @Override
    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        // Only a non-zero size is passed on, so a zero-size bounds call does not set the model
        // width to 0.
        if (w != 0 && h != 0) {
            model.setWidth(w);
        }
    }

    public ODragItemListPaneModel getModel() {
        return model;
    }

    public void setText(String text) {
        model.setText(text);
    }


    public Dimension getRecomdSize() {
        return model.getRecomdsize();
    }

    public synchronized void addItemChangeListener(ItemChangeListener listener) {
        itemChangeListeners.add(listener);
    }

    public synchronized void removeItemChangeListener(ItemChangeListener listener) {
        itemChangeListeners.remove(listener);
    }

    public void fireItemChanged(Object obj, int type) {
        // Each listener gets its own ItemChangeEvent, with the given object (a Point in this
        // class) as payload, and null entries are skipped.
        for (ItemChangeListener lis : itemChangeListeners) {
            if (lis != null) {
                lis.itemChanged(new ItemChangeEvent(this, type, obj));
            }
        }
    }


    @Override
    public void stateChanged(ChangeEvent e) {
        repaint();
    }


    @Override
    public void mouseClicked(MouseEvent e) {
    }


    @Override
    public void mousePressed(MouseEvent e) {
        // The flag is cleared on press so that a press followed by a release without any motion is
        // not reported as the end of a drag.
        draging = false;

        ptPressed = e.getPoint();
        model.probeItemMouseStatus(ptPressed, OItemPaneModel.MouseDetectType.PRESSED);
        repaint();
        // 3: pressed
        fireItemChanged(e.getPoint(), 3);
    }


    @Override
    public void mouseReleased(MouseEvent e) {
        // Code 2 is fired only when a drag actually happened, and it is fired before the flag is
        // cleared.
        if (draging) {
            labelDraging.setVisible(false);
            // 2: released after dragging
            fireItemChanged(e.getPoint(), 2);
        }

        draging = false;
        model.probeItemMouseStatus(e.getPoint(), OItemPaneModel.MouseDetectType.RELEASED);
        repaint();
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
        model.probeItemMouseStatus(e.getPoint(), OItemPaneModel.MouseDetectType.CLEAR);
        repaint();
    }

    @Override
    public void mouseDragged(MouseEvent e) {

        // The first drag event sets the flag, which mouseReleased and resetDragged then check.
        draging = true;
        model.probeItemMouseStatus(e.getPoint(), OItemPaneModel.MouseDetectType.DRAGGED);
        repaint();
        ODragItemListPaneModel.ItemData selectedItem = model.getSelectedItem();
        if (selectedItem != null) {
            labelDraging.setImage(selectedItem.getIcon());
            labelDraging.setText(selectedItem.getName());
            // Example: a press at x=40 and a drag to (100, 80), with space 4, width 200 and item
            // height 30, give bounds (60, 60, 192, 30). The label is shifted by the press x and
            // sits five spaces above the cursor.
            labelDraging.setBounds(e.getPoint().x - ptPressed.x,
                    e.getPoint().y - model.getSpace() * 5,
                    model.getWidth() - model.getSpace() * 2,
                    model.getItemHeight());
            labelDraging.setVisible(true);
            repaint();
        }
        // 1: dragging
        fireItemChanged(e.getPoint(), 1);
    }

    /**
     * Repositions the drag label for a point supplied by the caller, but only during a drag.
     * Unlike mouseDragged, it keeps the current image and fires no event.
     */
    public void resetDragged(Point p) {
        if (draging) {
            model.probeItemMouseStatus(p, OItemPaneModel.MouseDetectType.DRAGGED);
            repaint();
            ODragItemListPaneModel.ItemData selectedItem = model.getSelectedItem();
            if (selectedItem != null) {
                labelDraging.setVisible(true);
                labelDraging.setText(selectedItem.getName());
                labelDraging.setBounds(p.x - ptPressed.x,
                        p.y - model.getSpace()*5,
                        model.getWidth() - model.getSpace()*2,
                        model.getItemHeight());
                repaint();
            }
        }

    }


    @Override
    public void mouseMoved(MouseEvent e) {
        model.probeItemMouseStatus(e.getPoint(), OItemPaneModel.MouseDetectType.HOVER);
        repaint();
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
        keyChange(e);
    }

    private void keyChange(KeyEvent e) {
        // Only the down arrow (selection moves forward, true) and the up arrow (false) are
        // handled; all other keys are ignored.
        if (e.getKeyCode() == KeyEvent.VK_DOWN) {
            model.setSelectedItem(true);
        } else if (e.getKeyCode() == KeyEvent.VK_UP) {
            model.setSelectedItem(false);
        }
    }

    public void setSelectedItem(boolean isDown) {
        model.setSelectedItem(isDown);
    }


    public boolean isDraging() {
        return draging;
    }

    public void setDraging(boolean draging) {
        this.draging = draging;
    }

    public boolean hasScrollBar() {
        return hasScrollBar;
    }

    public void setHasScrollBar(boolean hasScrollBar) {
        this.hasScrollBar = hasScrollBar;
    }


    /**
     * A floating label drawn with a faint rounded background, the icon, and the item name fitted
     * to the remaining width.
     */
    class DragPanel extends JPanel {

        private String text;
        private Image image;
        private Color bgColor;
        private Color textColor;

        /**
         * The colors are read from the model once, when the panel is built, so later color changes
         * in the model do not reach this panel.
         */
        public DragPanel() {
            bgColor = model.getItemPressBkColor();
            textColor = model.getItemColor();
        }


        public Image getImage() {
            return image;
        }

        public void setImage(Image image) {
            this.image = image;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        @Override
        public void paint(Graphics g) {
            Graphics2D g2d = (Graphics2D) g;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2d.setColor(bgColor);
            // 透明度
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.1F));

            Rectangle rect = new Rectangle(0, 0, this.getWidth(), this.getHeight());

            //draw the backgournd color
            RoundRectangle2D r2dMark = new RoundRectangle2D.Double(rect.x, rect.y, rect.width, rect.height, 4, 4);
            Area areaMark = new Area(r2dMark);
            OriPainter.fillAreaWithSingleColor(g2d, areaMark, bgColor);
            OriPainter.drawAreaBorderWithSingleColor(g2d, areaMark, bgColor, 1f);
            areaMark = null;
            r2dMark = null;

            // The icon is drawn at 70% opacity, and this composite also stays in force for the
            // text.
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7F));
            // The icon is centred vertically, which requires image to be non-null when the panel
            // is painted.
            int offsety = rect.y + (rect.height - image.getHeight(null)) / 2;
            g2d.drawImage(image, rect.x + model.getSpace(), offsety, null);

            // 文字型
            int offsetx = rect.x + model.getSpace() + image.getWidth(null);
            offsetx += model.getSpace();

            // 文字颜色
            g2d.setColor(textColor);
            g2d.setFont(model.getItemFont());
            //计算垂直对齐位置
            Double height = (rect.height - g.getFontMetrics().getHeight()) / 2.0 + g.getFontMetrics().getHeight() * 0.8D;
            //计算显示文件名的区域
            int textY = rect.width - offsetx;
            if (hasScrollBar) {
                textY -= 10;
            }
            // The text, the available width and the font metrics go to OPaintTool, which returns
            // the string that is actually drawn.
            String showtext = OPaintTool.fetchReadStringInArea(text, textY, g2d.getFontMetrics());
            OriPainter.drawString(g2d, showtext, offsetx, rect.y + height.intValue());
        }

    }


}
