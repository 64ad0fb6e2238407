/*
 * A Swing panel with no layout manager that shows an item list, painted by its pluggable UI from
 * an ODragItemListPaneModel, and lets the user hover, press, drag and arrow-key through the items.
 * Mouse handlers pass each pointer position to the model's probeItemMouseStatus with a detect
 * type, repaint, and tell registered ItemChangeListeners through fireItemChanged with a numeric
 * type: 3 on press, 1 on each drag step, 2 on a release that ends a drag. While dragging, a child
 * DragPanel follows the pointer showing the selected item's icon and name, and it is hidden again
 * on release. The draging flag and ptPressed are shared by press, drag, release and resetDragged.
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

/**
 * @Description 列表
 */
public class ODragItemListPane extends JPanel implements ChangeListener, KeyListener, MouseListener, MouseMotionListener {

    /**
     * Returned by getUIClassID, so UIManager looks up the UI delegate registered under this key.
     */
    public static final String uiClassID = "ODragItemListPaneUI";

    /**
     * Created in the constructor; the panel registers as its change listener, and every model
     * change triggers a repaint.
     */
    private ODragItemListPaneModel model;

    private List<ItemChangeListener> itemChangeListeners;

    /**
     * Set true by each drag event and cleared on press and release; it decides whether a release
     * fires type 2 and whether resetDragged does anything.
     */
    private boolean draging;

    private DragPanel labelDraging;

    /**
     * Point of the last press; its x is subtracted from the drag x so the floating panel keeps the
     * grab offset, e.g. press at x 40 and drag to x 100 puts the panel at x 60.
     */
    private Point ptPressed;

    /**
     * Only read by DragPanel.paint, where true takes 10 pixels off the width the text may use.
     */
    private boolean hasScrollBar;

    public ODragItemListPane() {
        // No layout manager, because the drag panel is placed only by explicit setBounds calls.
        setLayout(null);
        setOpaque(false);

        model = new ODragItemListPaneModel();
        model.addChangeListener(this);
        addMouseListener(this);
        addMouseMotionListener(this);
        addKeyListener(this);

        itemChangeListeners = new ArrayList<>();
        draging = false;
        hasScrollBar = false;
        UIAdapterUtil.getInstance();

        // DragPanel reads its colors from the model in its constructor, so it has to be created
        // after the model.
        labelDraging = new DragPanel();
        labelDraging.setBounds(0, 0, 200, 30);
        labelDraging.setVisible(false);
        add(labelDraging);
    }

    public void setUI(ODragItemListPaneUI ui) {
        super.setUI(ui);
    }

    public ODragItemListPaneUI getUI() {
        return (ODragItemListPaneUI) ui;
    }

    @Override
    public String getUIClassID() {
        return uiClassID;
    }

    /**
     * A zero width or height still resizes the panel but is not passed to the model, which keeps
     * its last nonzero width for item layout.
     */
    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        if (w == 0 || h == 0) {
            return;
        }
        model.setWidth(w);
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

    /**
     * 添加导航选择监听事件
     * @param listener
     */
    public synchronized void addItemChangeListener(ItemChangeListener listener) {
        itemChangeListeners.add(listener);
    }

    /**
     * 移除导航选择监听事件
     * @param listener
     */
    public synchronized void removeItemChangeListener(ItemChangeListener listener) {
        itemChangeListeners.remove(listener);
    }

    /**
     * 通知所有的监听者
     */
    public void fireItemChanged(Object obj, int type) {
        // Each listener gets its own new ItemChangeEvent carrying this panel, the type and the
        // point; null entries are skipped.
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
        // A new press starts with no drag in progress, and the press point is stored before any
        // drag event can read it.
        draging = false;
        ptPressed = e.getPoint();
        model.probeItemMouseStatus(ptPressed, OItemPaneModel.MouseDetectType.PRESSED);
        repaint();
        fireItemChanged(e.getPoint(), 3);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // Type 2 is fired only if at least one drag event arrived since the press; a plain click
        // just releases.
        if (draging) {
            labelDraging.setVisible(false);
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
        draging = true;
        model.probeItemMouseStatus(e.getPoint(), OItemPaneModel.MouseDetectType.DRAGGED);
        repaint();
        ODragItemListPaneModel.ItemData item = model.getSelectedItem();
        if (item != null) {
            labelDraging.setImage(item.getIcon());
            labelDraging.setText(item.getName());
            // Example with space 4, model width 200 and item height 30: pointer at (100, 120)
            // after a press at x 40 gives bounds (60, 100, 192, 30), so the panel sits 20 pixels
            // above the pointer.
            labelDraging.setBounds(e.getPoint().x - ptPressed.x, e.getPoint().y - model.getSpace() * 5, model.getWidth() - model.getSpace() * 2, model.getItemHeight());
            labelDraging.setVisible(true);
            repaint();
        }
        // Type 1 is fired on every drag step, even when the model reports no selected item.
        fireItemChanged(e.getPoint(), 1);
    }

    /**
     * Repeats the drag placement for a given point without a mouse event, only while a drag is in
     * progress; unlike mouseDragged it keeps the current icon and fires no listener.
     */
    public void resetDragged(Point e) {
        if (draging) {
            model.probeItemMouseStatus(e, OItemPaneModel.MouseDetectType.DRAGGED);
            repaint();
            ODragItemListPaneModel.ItemData item = model.getSelectedItem();
            if (item != null) {
                labelDraging.setVisible(true);
                labelDraging.setText(item.getName());
                labelDraging.setBounds(e.x - ptPressed.x, e.y - model.getSpace() * 5, model.getWidth() - model.getSpace() * 2, model.getItemHeight());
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

    /**
     * 键盘更改选项
     * @param e
     */
    private void keyChange(KeyEvent e) {
        // Only the down and up arrow keys move the selection; it runs on key release, so each
        // release steps once.
        if (e.getKeyCode() == KeyEvent.VK_DOWN) {
            model.setSelectedItem(true);
        } else if (e.getKeyCode() == KeyEvent.VK_UP) {
            model.setSelectedItem(false);
        }
    }

    /**
     * 选择项向下或向上点选
     * @param isDown
     */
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
     * 拖动的构件
     */
    class DragPanel extends JPanel {

        private String text;

        private Image image;

        private Color bgColor;

        private Color textColor;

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

        /**
         * Fills and outlines a rounded rectangle with 4-pixel corners in the press color at 10%
         * opacity, then draws the icon and text at 70% opacity.
         */
        public void paint(Graphics g) {
            Graphics2D g2d = (Graphics2D) g;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

            g2d.setColor(bgColor);
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.1f));
            Rectangle rect = new Rectangle(0, 0, getWidth(), getHeight());
            RoundRectangle2D r2dMark = new RoundRectangle2D.Double(rect.x, rect.y, rect.width, rect.height, 4, 4);
            Area areaMark = new Area(r2dMark);
            OriPainter.fillAreaWithSingleColor(g2d, areaMark, bgColor);
            OriPainter.drawAreaBorderWithSingleColor(g2d, areaMark, bgColor, 1.0f);
            areaMark = null;
            r2dMark = null;
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f));

            //图标
            int offsety = rect.y + (rect.height - image.getHeight(null)) / 2;
            // offsety centers the icon vertically: a 16-pixel icon in a 30-pixel panel lands at y
            // 7, and offsetx puts the text one space to the right of the icon.
            g2d.drawImage(image, rect.x + model.getSpace(), offsety, null);
            int offsetx = rect.x + model.getSpace() + image.getWidth(null) + model.getSpace();

            //文本icon
            g2d.setColor(textColor);
            g2d.setFont(model.getItemFont());
            // Baseline is the top gap plus 0.8 of the font height: panel height 30 and font height
            // 15 give 7.5 + 12 = 19.5, drawn at y 19.
            Double height = (rect.height - g.getFontMetrics().getHeight()) / 2.0 + g.getFontMetrics().getHeight() * 0.8;
            // Despite its name, textY is the width left for the text right of the icon;
            // cutTextForWidth shortens the name to fit it.
            int textY = rect.width - offsetx;
            if (hasScrollBar) {
                textY -= 10;
            }
            String showtext = OPaintTool.cutTextForWidth(text, textY, g2d.getFontMetrics());
            OriPainter.drawString(g2d, showtext, offsetx, rect.y + height.intValue());
        }

    }
}
