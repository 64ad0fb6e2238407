/*
 * Turns mouse input on an icon-cropping component into edits of the model's clip rectangle. A
 * press runs guessUserIntention to choose a new cut, a resize, a move or nothing, and stores an
 * anchor in startPoint. Each drag then either rebuilds the rectangle from that anchor at the
 * model's ratio (new cut and resize both use procNewCut) or shifts it inside the operation area
 * (procClipMove), and hands the model's cut image to the component's group. Hover uses the same
 * hit test to pick a cursor, and release tells the owner whether a non-empty clip exists. setComp
 * must be called before hover, drag or release events arrive.
 */
package com.dordenia.framework.widget.basic.controller;

import com.dordenia.framework.widget.basic.OUploadIcon;
import com.dordenia.framework.widget.basic.model.OUploadIconModel;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class OUploadIconController implements MouseListener, MouseMotionListener {

    private OUploadIconModel model;
    private OUploadIcon comp;
    private Point startPoint;//截取动作的起点坐标，动作可能是缩放，也可能是拖动
    /**
     * Set on each press and read by every drag until the next press; NONE makes a drag change
     * nothing except the image refresh.
     */
    private OUploadIconModel.CutOperType cutType;
    /**
     * Starts at -1 and is written only by guessUserIntention on a handle hit, so it holds the last
     * hit handle's index; both readers run the hit test just before reading it.
     */
    private int resizeFlag;//0,1,2,3分别表示left-top(LT),right-top(RT),left-bottom(LB),right-bottom(RB)

    public OUploadIconController(OUploadIconModel m) {
        model = m;
        resizeFlag = -1;
    }

    public void setComp(OUploadIcon component) {
        comp = component;
    }

    /**
     * Invoked when the mouse button has been clicked (pressed and released) on a component.
     */
    public void mouseClicked(MouseEvent e) {
    }

    /**
     * Invoked when a mouse button has been pressed on a component.
     */
    public void mousePressed(MouseEvent e) {
        cutType = guessUserIntention(e.getPoint());
        if (cutType.equals(OUploadIconModel.CutOperType.MOVE)) {
            startPoint = e.getPoint();
        } else if (cutType.equals(OUploadIconModel.CutOperType.NEWCUT)) {
            startPoint = e.getPoint();
        } else if (cutType.equals(OUploadIconModel.CutOperType.RESIZE)) {
            Rectangle lrect = model.getClipArea();
            Rectangle rect = model.getLocalRectangle(lrect);
            // For a resize the anchor is the corner opposite the grabbed handle, e.g. left-top
            // handle (0) on local rect (20,30,100,50) anchors at (120,80); the existing startPoint
            // object is moved in place and is created only when none exists yet.
            if (startPoint == null)
                startPoint = new Point(rect.x, rect.y);
            switch (resizeFlag) {
                case 0: //left-top
                    startPoint.setLocation(rect.x + rect.width, rect.y + rect.height);
                    break;
                case 1://right-top
                    startPoint.setLocation(rect.x, rect.y + rect.height);
                    break;
                case 2://left-bottom
                    startPoint.setLocation(rect.x + rect.width, rect.y);
                    break;
                case 3://right-bottom
                    startPoint.setLocation(rect.x, rect.y);
                    break;
            }
        }
    }

    /**
     * Invoked when a mouse button has been released on a component.
     */
    public void mouseReleased(MouseEvent e) {
        // The owner flag becomes TRUE only when a non-empty clip remains; a null clip counts as no
        // clip.
        if (model.getClipArea() == null || model.getClipArea().isEmpty())
            comp.getOwner().setFlag(Boolean.FALSE);
        else
            comp.getOwner().setFlag(Boolean.TRUE);
    }

    /**
     * Invoked when the mouse enters a component.
     */
    public void mouseEntered(MouseEvent e) {
    }

    /**
     * Invoked when the mouse exits a component.
     */
    public void mouseExited(MouseEvent e) {
    }

    /**
     * Invoked when a mouse button is pressed on a component and then
     * dragged.  <code>MOUSE_DRAGGED</code> events will continue to be
     * delivered to the component where the drag originated until the
     * mouse button is released (regardless of whether the mouse position
     * is within the bounds of the component).
     * <p/>
     * Due to platform-dependent Drag&Drop implementations,
     * <code>MOUSE_DRAGGED</code> events may not be delivered during a native
     * Drag&Drop operation.
     */
    public void mouseDragged(MouseEvent e) {
        // New cut and resize share procNewCut because both grow the rectangle from a fixed anchor;
        // a move works from incremental offsets instead.
        if (cutType.equals(OUploadIconModel.CutOperType.NEWCUT)) {
            procNewCut(e.getPoint());
        } else if (cutType.equals(OUploadIconModel.CutOperType.RESIZE)) {
            procNewCut(e.getPoint());
        } else if (cutType.equals(OUploadIconModel.CutOperType.MOVE)) {
            procClipMove(e.getPoint());
        }
        this.comp.getoUploadIconGroup().setBufferImageHead(this.model.getCutImage());
    }

    /**
     * Shifts the clip by the pointer's movement since the last event, clamping the offset so the
     * rectangle stays inside the whole operation area. With area (0,0,200,200), clip
     * (10,10,50,50), startPoint (30,30) and pointer (10,20), the offset (-20,-10) would put the
     * left edge at -10 and the top at 0, so both offsets become -10 and the clip lands at
     * (0,0,50,50).
     */
    protected void procClipMove(Point pt) {
        Point end = pt;
        int offsetx = end.x - startPoint.x;
        int offsety = end.y - startPoint.y;
        Rectangle lrect = model.getClipArea();
        Rectangle rect = model.getLocalRectangle(lrect);
        Rectangle operRect = model.getWholeOperArea();

        int leftLimit = operRect.x;
        int topLimit = operRect.y;

        int left = rect.x + offsetx;//截取矩形的左边x坐标
        if (left <= leftLimit)
            offsetx = leftLimit - rect.x;//调整偏移量
        int top = rect.y + offsety;//矩形的上边y坐标
        if (top <= topLimit)
            offsety = topLimit - rect.y;

        int right = rect.x + offsetx + rect.width;//矩形的右边x坐标
        int bottom = rect.y + offsety + rect.height;//矩形的下边y坐标

        int rightLimit = operRect.x + operRect.width;
        int bottomLimit = operRect.y + operRect.height;


        if (right >= rightLimit)
            offsetx = rightLimit - rect.x - rect.width;
        if (bottom >= bottomLimit)
            offsety = bottomLimit - rect.y - rect.height;

        // startPoint moves to the pointer even when clamping dropped part of the motion, so the
        // overshoot past an edge is not replayed when the pointer comes back.
        model.setClipArea(rect.x + offsetx, rect.y + offsety, rect.width, rect.height);
        //重新设置下一个点为起点
        startPoint = end;
    }

    /**
     * Builds the clip as the largest rectangle with height/width ratio getRatio that fits in the
     * box from the anchor to the pointer, in the pointer's quadrant; a pointer outside the whole
     * operation area leaves the clip unchanged. Example: anchor (10,10), pointer (110,60), ratio
     * 1.0 gives direction 3 and a 100x50 box; fheight 100 exceeds 50, so width drops to 50 and the
     * clip is (10,10,50,50).
     */
    protected void procNewCut(Point pt) {
        Point end = pt;
        //拖动的范围不能超过整个操作区域
        if (!model.getWholeOperArea().contains(end))
            return;
        //确定新动作的方向
        int direction = -1;
        // Direction uses the same numbering as resizeFlag: 0 up-left, 1 up-right, 2 down-left, 3
        // down-right of the anchor; an equal x or y falls into the left or upper case.
        if (end.x > startPoint.x) {
            if (end.y > startPoint.y)
                direction = 3;
            else
                direction = 1;
        } else {
            if (end.y > startPoint.y)
                direction = 2;
            else
                direction = 0;
        }
        //计算象限方向和宽高比例
        int width = Math.abs(end.x - startPoint.x);//宽度
        int height = Math.abs(end.y - startPoint.y);//高度

        //计算一个新的高度(前提是保持宽度不变)，就是根据宽高比例和宽度
        int fheight = (int) (width * model.getRatio());
        if (fheight > height)
            width = (int) (height / model.getRatio());//则调整width
        else
            height = fheight;//否则调整高度

        //根据方向确定左上角为(x,y)
        int x = -1;
        int y = -1;
        switch (direction) {
            case 0:
                x = startPoint.x - width;
                y = startPoint.y - height;
                break;
            case 1:
                x = startPoint.x;
                y = startPoint.y - height;
                break;
            case 2:
                x = startPoint.x - width;
                y = startPoint.y;
                break;
            case 3:
                x = startPoint.x;
                y = startPoint.y;
                break;
        }
        //x、y 是选取矩形的左上角
        model.setClipArea(x, y, width, height);
    }

    /**
     * Invoked when the mouse button has been moved on a component
     * (with no buttons no down).
     */
    public void mouseMoved(MouseEvent e) {
        // Because the hit test also updates resizeFlag, the cursor matches what a press at this
        // point would start.
        OUploadIconModel.CutOperType type = guessUserIntention(e.getPoint());

        if (type.equals(OUploadIconModel.CutOperType.MOVE)) {
            //设置MOVE光标
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        } else if (type.equals(OUploadIconModel.CutOperType.RESIZE)) {
            //判断调整大小的的方向
            switch (resizeFlag) {
                case 0:
                    comp.setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
                    break;
                case 1:
                    comp.setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
                    break;
                case 2:
                    comp.setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
                    break;
                case 3:
                    comp.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
                    break;
            }
        } else {
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * The order of checks sets the priority: corner handles from getRectsA beat the clip interior,
     * which beats a fresh cut, and the first matching handle's index becomes resizeFlag. Handles
     * and clip are converted with getLocalRectangle before testing pt. With an empty clip only
     * NEWCUT or NONE can result.
     */
    private OUploadIconModel.CutOperType guessUserIntention(Point pt) {
        if (model.getClipArea().isEmpty()) {
            //没有截取窗口则直接拖动
            if (model.getWholeOperArea().contains(pt)) {
                return OUploadIconModel.CutOperType.NEWCUT;
            }
        } else {
            Rectangle rect = model.getClipArea(); //原始区域的坐标
            Rectangle lrect = model.getLocalRectangle(rect);//原始区域的坐标，转换到固定位置组件的坐标
            Rectangle[] rectAS = model.getRectsA();
            for (int i = 0; i < rectAS.length; i++) {
                Rectangle lrectA = model.getLocalRectangle(rectAS[i]);
                if (lrectA.contains(pt)) {
                    resizeFlag = i;
                    return OUploadIconModel.CutOperType.RESIZE;
                }
            }
            //在已有的截取图像内
            if (lrect.contains(pt))
                return OUploadIconModel.CutOperType.MOVE;

            lrect = null;

            //和已有的截取窗口无重合区域则直接拖动
            if (model.getWholeOperArea().contains(pt)) {
                return OUploadIconModel.CutOperType.NEWCUT;
            }
        }
        return OUploadIconModel.CutOperType.NONE;
    }

}
