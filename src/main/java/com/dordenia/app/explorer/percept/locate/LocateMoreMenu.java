/*
 * Shows menu items in a popup whose height is capped at two thirds of the frame height, and
 * scrolls them with a vertical scroll bar once they no longer fit. As each item is added, the
 * custom layout adds its preferred height to a running total. On overflow it shows the scroll bar
 * with an extent equal to the visible share in percent. Wheel turns and selection changes move the
 * scroll bar value, and its adjustment listener revalidates so the layout shifts every item up in
 * proportion to that value. Child painting is clipped to the area inside the insets.
 */
package com.dordenia.app.explorer.percept.locate;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OScrollBar;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LocateMoreMenu extends OPopupMenu{

    /**
     * Sum of the preferred heights of every child other than the scroll bar added so far;
     * removeLayoutComponent does nothing, so it never shrinks.
     */
    private int countHeight; //菜单高度
    /**
     * Read once when the menu is built, from the frame height at that moment; for example, a 900
     * pixel frame gives 600.
     */
    private int maxHeight = UIAdapterUtil.getInstance().getFrameHeight() * 2 /3; //最大高度

    private OScrollBar scrollBar;
    
    private ChangeListener selectionListener;
    
    public LocateMoreMenu(){
        // The layout must be installed before the scroll bar is added, so that each later add
        // passes through the counting addLayoutComponent.
        createLayout();
        createScrollBar();
    }

    @Override
    public boolean isFocusTraversable() {
        return false;
    }

    private void createLayout(){
        this.setLayout(new LayoutManager2() {
            @Override
            public void addLayoutComponent(Component comp, Object constraints) {
                // The scroll bar is assigned before it is added, so this test keeps it out of the
                // total.
                if(scrollBar != null && !comp.equals(scrollBar)){
                    countHeight = countHeight + comp.getPreferredSize().height;
                    // Overflow is measured against the space inside the insets, and the extent is
                    // a percentage; for example, maxHeight 600 and countHeight 1000 give 60.
                    if(countHeight>maxHeight-getInsets().top-getInsets().bottom){
                        scrollBar.setVisible(true);
                        scrollBar.getModel().setExtent(maxHeight*100/countHeight);
                        // A total just over the limit can round to 100, as 600*100/598 does;
                        // capping it at 99 keeps 100 - extent above zero for the divisions in
                        // layoutContainer and the selection listener.
                        if(scrollBar.getModel().getExtent() == 100){
                            scrollBar.getModel().setExtent(99);
                        }
                    }
                }

            }

            @Override
            public void addLayoutComponent(String name, Component comp) {

            }

            @Override
            public void removeLayoutComponent(Component comp) {

            }

            @Override
            public Dimension preferredLayoutSize(Container parent) {
                return new Dimension(0,0);
            }

            @Override
            public Dimension minimumLayoutSize(Container parent) {
                return new Dimension(0,0);
            }

            @Override
            public Dimension maximumLayoutSize(Container target) {
                return new Dimension(0,0);
            }

            @Override
            public float getLayoutAlignmentX(Container target) {
                return 0;
            }

            @Override
            public float getLayoutAlignmentY(Container target) {
                return 0;
            }

            @Override
            public void invalidateLayout(Container target) {

            }

            @Override
            public void layoutContainer(Container parent) {
                Dimension alloc = parent.getSize();
                Insets in = parent.getInsets();
                alloc.width -= in.left + in.right;
                alloc.height -= in.top + in.bottom;
                // Maps the scroll value onto the overflow in pixels. With countHeight 1000, a 400
                // pixel view, extent 40 and value 30, items start 600*30/60 = 300 pixels above the
                // top inset, and at value 60 the last item's bottom meets the bottom inset.
                int offsetY = in.top - (countHeight - alloc.height)*(scrollBar.getValue())/(100-scrollBar.getModel().getExtent());

                // The scroll bar takes a strip on the right at full inner height, and the items
                // get only the remaining width.
                if(scrollBar.isVisible()){
                    int width = scrollBar.getModel().getWidth();
                    scrollBar.setBounds(in.left + alloc.width - width, in.top, width, alloc.height);
                    alloc.width -= width;
                }

                for(int i=0;i< parent.getComponentCount();i++){
                    Component c = parent.getComponent(i);
                    // Only menu items are stacked, so the offset never moves the scroll bar.
                    if(c instanceof JMenuItem){
                        c.setBounds(in.left, offsetY, alloc.width, c.getPreferredSize().height);
                        offsetY = offsetY + c.getPreferredSize().height;
                    }
                }
            }
        });
    }

    private void createScrollBar(){
        scrollBar = new OScrollBar(1);
        scrollBar.addAdjustmentListener(new AdjustmentListener() {
            @Override
            public void adjustmentValueChanged(AdjustmentEvent e) {
                // Each value change re-runs layoutContainer, which derives the item offsets from
                // the new value.
                revalidate();
            }
        });
        // Stays hidden until the added items overflow the maximum height.
        scrollBar.setVisible(false);
        this.add(scrollBar);

        //选中项变化时滚动，使选中的菜单项保持在可见区域内
        selectionListener = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // The listener is on the default manager while this menu is displayable, so
                // changes while this menu is hidden are ignored.
                if(!isShowing())return;
                for(int i=0;i<getComponentCount();i++){
                    Component component = getComponent(i);
                    MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
                    // Only the child that is the fourth element of the current selection path is
                    // considered.
                    if(path.length>=4 && path[3].equals(component)){
                        int changeValue = 0;
                        int viewHeight = getHeight() - getInsets().top - getInsets().bottom;
                        // Turns the pixels the item sticks out into scroll units with the inverse
                        // of the layout formula, pushing one extra unit outward. For example, an
                        // item 30 pixels above the top, with extent 40, countHeight 1000 and a 400
                        // pixel view, gives -30*60/600 - 1 = -4.
                        if(component.getY()<getInsets().top){
                            changeValue = changeValue + (int)((component.getY()-getInsets().top)*(100-scrollBar.getModel().getExtent())/
                                    (float)(countHeight-viewHeight) - 1);
                        }else if((component.getY()+component.getHeight())> getHeight()-getInsets().bottom){
                            changeValue = changeValue + (int)((component.getY()+component.getHeight()-
                                    (getHeight()-getInsets().bottom))*(100-scrollBar.getModel().getExtent())/
                                    (float)(countHeight-viewHeight) + 1);
                        }
                        if(changeValue != 0){
                            // Setting the value fires the adjustment listener, which re-lays out
                            // the items; the loop then stops after this first adjustment.
                            scrollBar.setValue(scrollBar.getValue() + changeValue);
                            return;
                        }
                    }
                }
            }
        };

        this.addMouseWheelListener(new MouseWheelListener() {
            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                e.consume();
                if(scrollBar.isVisible()){
                    // The value moves one unit per notch of rotation and is then forced back into
                    // 0..100.
                    scrollBar.setValue(scrollBar.getValue()+e.getWheelRotation());
                    if(scrollBar.getValue()>100){
                        scrollBar.setValue(100);
                    }else if(scrollBar.getValue()<0){
                        scrollBar.setValue(0);
                    }
                }
            }
        });
    }

    @Override
    public void addNotify(){
        super.addNotify();
        // Paired with removeNotify, so the shared default manager holds this listener only while
        // the menu is displayable.
        MenuSelectionManager.defaultManager().addChangeListener(selectionListener);
    }

    @Override
    public void removeNotify(){
        MenuSelectionManager.defaultManager().removeChangeListener(selectionListener);
        super.removeNotify();
    }

    @Override
    protected void paintChildren(Graphics g){
        Dimension size = getSize();
        Insets in = getInsets();
        // Items shifted above or below the view would otherwise paint over the border area.
        g.setClip(new Rectangle(in.left,in.top,size.width-in.left-in.right,size.height-in.top-in.bottom));
        super.paintChildren(g);
        g.setClip(null);
    }
    
    public int getNeedHeight(){
        // Height a caller should give the popup: item heights plus insets, capped at maxHeight.
        // For example, 150 + 4 + 4 gives 158, while a 1000 pixel total gives 600 when maxHeight is
        // 600.
        return Math.min(maxHeight, getInsets().top + countHeight + getInsets().bottom);
    }
}
