/*
 * Mouse handling for an image-crop area kept in an OUploadIconModel. A press decides from the
 * pointer position whether to move the clip rectangle, resize it from one of its handle
 * rectangles, or draw a new one, and dragging then applies that choice. New cuts and resizes both
 * go through procNewCut, which builds a rectangle with the model's ratio from startPoint to the
 * pointer; moves go through procClipMove, which keeps the rectangle inside the model's whole
 * operation area. startPoint, cutType and resizeFlag carry state from press and move events into
 * drag events, so mousePressed must come before mouseDragged.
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

/**
 * 鼠标处理类
 * 
 */
public class OUploadIconController implements MouseListener, MouseMotionListener {

    private OUploadIconModel model;// 对应的Model对象

    private OUploadIcon comp;// 对应的组件对象

    /**
     * Anchor for the drag: the press point for a move or new cut, advanced on every move step; for
     * a resize, the corner opposite the grabbed handle.
     */
    private Point startPoint;

    /**
     * Operation chosen at press time; mouseDragged dispatches on it and does nothing for NONE.
     */
    private OUploadIconModel.CutOperType cutType;

    /**
     * Index into model.getRectsA() of the handle last found under the pointer by
     * guessUserIntention, or -1 until one is found; mousePressed and mouseMoved act on 0 to 3.
     */
    private int resizeFlag;

    public OUploadIconController(OUploadIconModel model) {
        this.model = model;
        resizeFlag = -1;
    }

    /**
     * Must be called before mouse events arrive, since the release, drag and move handlers
     * dereference comp without a check.
     */
    public void setComp(OUploadIcon comp) {
        this.comp = comp;
    }

    public void mouseClicked(MouseEvent e) {
    }

    /**
     * Chooses the operation for the coming drag; for NONE, startPoint keeps whatever value it had.
     */
    public void mousePressed(MouseEvent e) {
        cutType = guessUserIntention(e.getPoint());
        if (cutType.equals(OUploadIconModel.CutOperType.MOVE)) {
            startPoint = e.getPoint();
        } else if (cutType.equals(OUploadIconModel.CutOperType.NEWCUT)) {
            startPoint = e.getPoint();
        } else if (cutType.equals(OUploadIconModel.CutOperType.RESIZE)) {
            // A resize is replayed as a new cut from the fixed opposite corner, so procNewCut can
            // rebuild the whole rectangle from one point and the pointer.
            Rectangle lrect = model.getClipArea();
            Rectangle rect = model.getLocalRectangle(lrect);
            if (startPoint == null)
                startPoint = new Point(rect.x, rect.y);
            // Handle 0 (shown with the NW cursor) anchors the bottom-right corner, 1 (NE) the
            // bottom-left, 2 (SW) the top-right and 3 (SE) the top-left; any other index leaves
            // the anchor at the top-left.
            switch (resizeFlag) {
            case 0:
                startPoint.setLocation(rect.x + rect.width, rect.y
                        + rect.height);
                break;
            case 1:
                startPoint.setLocation(rect.x, rect.y + rect.height);
                break;
            case 2:
                startPoint.setLocation(rect.x + rect.width, rect.y);
                break;
            case 3:
                startPoint.setLocation(rect.x, rect.y);
                break;
            default:
                ;
            }
        }
    }

    /**
     * Tells the component's owner whether a usable crop now exists: TRUE only for a non-null,
     * non-empty clip area.
     */
    public void mouseReleased(MouseEvent e) {
    	
    	if(model.getClipArea()!=null && !model.getClipArea().isEmpty())
    		comp.getOwner().setFlag(Boolean.TRUE);
    	else
    		comp.getOwner().setFlag(Boolean.FALSE);

    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    /**
     * Uses the cutType fixed by mousePressed rather than re-guessing, so the pointer may leave the
     * handle or clip mid-drag and keep the same operation.
     */
    public void mouseDragged(MouseEvent e) {
        if (cutType.equals(OUploadIconModel.CutOperType.NEWCUT)) {
            procNewCut(e.getPoint());
        } else if (cutType.equals(OUploadIconModel.CutOperType.RESIZE)) {
            procNewCut(e.getPoint());
        } else if (cutType.equals(OUploadIconModel.CutOperType.MOVE)) {
            procClipMove(e.getPoint());
        }
        // Runs after every drag step, NONE included, so the group's buffered head image follows
        // the current cut.
        comp.getoUploadIconGroup().setBufferImageHead(model.getCutImage());

    }

    /**
     * Shifts the clip by the pointer movement since the last step, clamped so the rectangle stays
     * inside the whole operation area.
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
        // Clamping adjusts the offset, not the position. With an area at x=0, width 100 and a clip
        // at x=10, width 50, an offset of -15 gives left=-5, so the offset becomes -10 and x lands
        // at 0.
        int left = rect.x + offsetx;
        if (left <= leftLimit)
            offsetx = leftLimit - rect.x;
        int top = rect.y + offsety;
        if (top <= topLimit)
            offsety = topLimit - rect.y;
        int right = rect.x + offsetx + rect.width;
        int bottom = rect.y + offsety + rect.height;
        int rightLimit = operRect.x + operRect.width;
        int bottomLimit = operRect.y + operRect.height;
        // Same area and clip: an offset of +45 gives right=105 >= 100, so the offset becomes
        // 100-10-50=40 and the clip ends flush at x=50..100.
        if (right >= rightLimit)
            offsetx = rightLimit - rect.x - rect.width;
        if (bottom >= bottomLimit)
            offsety = bottomLimit - rect.y - rect.height;
        model.setClipArea(rect.x + offsetx, rect.y + offsety, rect.width,
                rect.height);
        // Moving the anchor makes the next step's offset relative to this point, not to the press
        // point.
        startPoint = end;
    }

    /**
     * Builds a rectangle with the model's ratio between startPoint and the pointer, taking the
     * largest one that fits inside the dragged box.
     */
    protected void procNewCut(Point pt) {
        Point end = pt;
        // Points outside the whole area are ignored, so the clip keeps its last valid shape
        // instead of following the pointer out.
        if (!model.getWholeOperArea().contains(end))
            return;
        // Direction names which side of the anchor the box lies on. An equal x counts as the left
        // side and an equal y as the upper side.
        int direction = -1;
        if (end.x > startPoint.x) { // 右两象限
            if (end.y > startPoint.y) { // 第三象限
                direction = 3;
            } else { // 第一象限
                direction = 1;
            }
        } else {
            if (end.y > startPoint.y) { // 第二象限
                direction = 2;
            } else { // 第四象限
                direction = 0;
            }
        }
        int width = Math.abs(end.x - startPoint.x);
        int height = Math.abs(end.y - startPoint.y);
        // calculate Y
        int fheight = (int) (width * model.getRatio());
        if (fheight > height) {
            // 以较小的高作为基准，调整宽
            width = (int) (height / model.getRatio());
        } else { // 以宽为基准，重新计算高
            height = fheight;
        }
        // caculate x and y according derection
        int x = -1;
        int y = -1;
        // Places the box so startPoint stays the fixed corner: for direction 0 the box lies up and
        // left of it, for 3 down and right.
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
        default:
            ;
        }
        model.setClipArea(x, y, width, height);
    }

    /**
     * Only updates the cursor, but guessUserIntention also refreshes resizeFlag, which a following
     * mousePressed relies on.
     */
    public void mouseMoved(MouseEvent e) {
        OUploadIconModel.CutOperType type = guessUserIntention(e.getPoint());
        if (type.equals(OUploadIconModel.CutOperType.MOVE)) {
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        } else if (type.equals(OUploadIconModel.CutOperType.RESIZE)) {
            switch (resizeFlag) {
            case 0:
                comp.setCursor(Cursor
                        .getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
                break;
            case 1:
                comp.setCursor(Cursor
                        .getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
                break;
            case 2:
                comp.setCursor(Cursor
                        .getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
                break;
            case 3:
                comp.setCursor(Cursor
                        .getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
                break;
            default:
                ;
            }
        } else {
            comp.setCursor(Cursor
                    .getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

    }

    /**
     * 根据鼠标位置判断用户的操作意图：调整大小、移动、新建裁剪区域或无操作。
     */
    private OUploadIconModel.CutOperType guessUserIntention(Point pt) {
        // With no clip yet, any point inside the whole area starts a new cut.
        if (model.getClipArea().isEmpty()) {
            if (model.getWholeOperArea().contains(pt))
                return OUploadIconModel.CutOperType.NEWCUT;
        } else {
            Rectangle rect = model.getClipArea();
            Rectangle lrect = model.getLocalRectangle(rect);
            Rectangle[] rectAS = model.getRectsA();
            // Handles are tested before the clip body, so a handle that overlaps the clip wins
            // over MOVE; the first matching index is kept.
            for (int i = 0; i < rectAS.length; i++) { // check Resize
                Rectangle lrectA = model.getLocalRectangle(rectAS[i]);
                if (lrectA.contains(pt)) {
                    resizeFlag = i;
                    return OUploadIconModel.CutOperType.RESIZE;
                }
            }
            if (lrect.contains(pt))
                return OUploadIconModel.CutOperType.MOVE;
            else {
                // Outside the current clip but inside the whole area, a press starts a fresh cut
                // that replaces the old one.
                lrect = null;
                // 识别对于老cut区域也可以在新的上重新cut
                if (model.getWholeOperArea().contains(pt))
                    return OUploadIconModel.CutOperType.NEWCUT;
            }
        }
        // Outside the whole area, or with an empty clip and the point outside it, no operation
        // applies.
        return OUploadIconModel.CutOperType.NONE;
    }

}
