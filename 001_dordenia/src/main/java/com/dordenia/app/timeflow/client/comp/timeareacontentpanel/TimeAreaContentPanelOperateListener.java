/*
 * A single mouse listener for the content panel that creates drag-drop, scroll and copy-node
 * helpers against the same panel and passes each event on to them and to the panel. The order of
 * forwarding differs per event. Any non-left press blocks drag handling until the next left press.
 */
package com.dordenia.app.timeflow.client.comp.timeareacontentpanel;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Cal-Panel的操作管制器,管制鼠标操作。<br>
 * 而它本质上是一个鼠标监听器。
 *
 */
public class TimeAreaContentPanelOperateListener implements MouseListener, MouseMotionListener {
    
	/**
	 * 这个鼠标管制器的头面板。
	 */
	private OTimeAreaContentPanel panel;

    // 内置的拖拽模块对象
    private DragdropModule dragdrop;
    // 内置的滚动模块
    private ScrollModule scroll;
    //内置的拷贝按钮
    private OTimeFlowCopyNode copyNode;

    /**
     * Set by any non-left press and cleared only by a left press, so drags after a right or middle
     * press are ignored.
     */
    private boolean isRightPress;

    /**
     * 唯一的构造函数,必须指定一个面板。
     *
     * @param panel 绑定到的面板
     */
    public TimeAreaContentPanelOperateListener(OTimeAreaContentPanel panel) {
        dragdrop = new DragdropModule(panel);
        scroll = new ScrollModule(panel);
        // The copy node adds itself to the panel as a child during construction.
        copyNode= new OTimeFlowCopyNode(panel);
        
        this.panel = panel;
        isRightPress = false;
    }
// 处理鼠标按下的事件并解析右键

    public void mousePressed(MouseEvent e) {
        // The copy node sees the press before the panel, so the node's pressed state is already
        // set when the panel handles it.
        copyNode.procMousePressed(e);
        panel.procMousePressed(e);
        scroll.procMousePress(e);
        // Only a left press starts drag-drop tracking.
        if (e.getButton() == MouseEvent.BUTTON1) {
            dragdrop.procMousePress(e);
            isRightPress = false;
        } else {
            isRightPress = true;
        }
       
    }

    //  滚动的方法，右键按下时不处理拖拽

    public void mouseDragged(MouseEvent e) {
        if (isRightPress) {
            return;
        }
        scroll.procMouseDrag(e);
        dragdrop.procMouseDrag(e);
        copyNode.procMouseDrag(e);
        
    }

    public void mouseReleased(MouseEvent e) {
        panel.procMouseReleased(e);
        copyNode.procMouseReleased(e);
        dragdrop.procMouseRelease(e);
    }

    public void mouseEntered(MouseEvent e) {
        // 什么事件都没有。
    }

    /**
     * Leaving the panel ends drag handling and hides the copy overlay.
     */
    public void mouseExited(MouseEvent e) {
        dragdrop.procMouseExit(e);
        copyNode.procMouseExit(e);
        
    }

    /**
     * A plain mouse move is what positions the copy overlay, through procMouseEnter.
     */
    public void mouseMoved(MouseEvent e) {
        panel.procMouseMoved(e);
        copyNode.procMouseEnter(e);
       
    }

    /**
     * The panel handles the click before the copy node, which may change the node's display type
     * or hide the overlay.
     */
    public void mouseClicked(MouseEvent e) {
        panel.procMouseClicked(e);
        copyNode.procMouseClicked(e);
    }
}
