/*
 * Transparent strip at the top of a JFrame that moves the frame while the mouse is dragged over
 * it. mousePressed records the press point. mouseDragged shifts the frame by the pointer's offset
 * from that point and clamps only the vertical position. A double click moves the frame to the
 * screen origin without clamping.
 */
package com.dordenia.framework.desktop.widget.view;

import com.dordenia.framework.base.view.DordeniaBasePanel;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JFrame;

/**
 * 桌面窗口拖拽交互面板
 * 顶部及用于拖拽的面板
 */
public class ODesktopDragPane extends DordeniaBasePanel implements MouseListener,MouseMotionListener{
    //坐标值
    private int oldX, oldY;
    private int newX, newY;

    private JFrame dialog;//父窗口
    private int dialogW,dialogH;//窗口的宽和高

    private int maxFrameY;//窗口所处的位置可移动的最大Y值
    private int minFrameY;//窗口所处的位置可移动的最小Y值

    /**
     * 构造函数
     * @param dialog
     */
    public ODesktopDragPane(JFrame dialog){
        //父容器
        this.dialog = dialog;

        dialogW = dialog.getWidth();
        // Width is the frame's width at construction; height is the configured drag-bar size from
        // the inherited uIAdapterUtil.
        dialogH = uIAdapterUtil.getGlobalBaseSize("SYSTEM_DRAGPANE_HEIGHT");

        // Lowest allowed top edge: screen height minus the bottom inset and the task bar height.
        maxFrameY = uIAdapterUtil.getScreenHeight()-uIAdapterUtil.getScreenInsets().bottom - uIAdapterUtil.getTaskBarHeight();
        minFrameY = uIAdapterUtil.getScreenInsets().top;

        setSize(dialogW, dialogH);
        this.setOpaque(false);

        addMouseListener(this);
        addMouseMotionListener(this);

        setCompSize();
    }

    /**
     * 设置组件的位置和尺寸
     */
    private void setCompSize(){
        this.setBounds(0, 0, this.getSize().width, this.getSize().height);
    }

    public JFrame getDialog() {
        return dialog;
    }

    public void setDialog(JFrame dialog) {
        this.dialog = dialog;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if(e.getClickCount()==2) {//双击移动到(0,0)位置
            dialog.setLocation(0, 0);
            dialog.revalidate();
            dialog.repaint();
        }
    }

    /**
     * 鼠标按下时记住坐标
     */
    @Override
    public void mousePressed(MouseEvent e) {
        oldX = e.getX();
        oldY = e.getY();
    }

    @Override
    public void mouseReleased(MouseEvent e) {

    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    /**
     * 拖拽时，窗口也跟着移动
     */
    @Override
    public void mouseDragged(MouseEvent e) {
        // The pane moves with the frame, so the difference is the step since the last event.
        // Example: press at (100,10), drag at (130,15), frame at (200,50) moves to (230,55).
        newX = e.getX() - oldX;
        newY = e.getY() - oldY;

        Point locationOld = dialog.getLocation();
        int x = locationOld.x + newX;
        int y = locationOld.y + newY;
        // Only y is clamped, to [minFrameY, maxFrameY]; x is left unbounded.
        if(y<=minFrameY) {//最小位置限制
            y = minFrameY;
        }
        if(y>maxFrameY) {//最大位置限制
            y = maxFrameY;
        }
        dialog.setLocation(x, y);
        dialog.revalidate();
        dialog.repaint();
    }

    @Override
    public void mouseMoved(MouseEvent e) {

    }
}
