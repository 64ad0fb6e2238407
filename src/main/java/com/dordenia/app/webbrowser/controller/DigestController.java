/*
 * Turns mouse and key events over a screenshot overlay into edits of one selection rectangle,
 * clipArea, and pushes each result into a DigestModel. The CallBack hears the final OK or cancel.
 * mouseMoved and mousePressed sort the pointer into a DigestAction on the model: over a button, a
 * resize handle, the selection body or free space. mouseDragged then reads that action with
 * startPoint to draw, move or resize clipArea and hands it back through setCutArea. setModel must
 * come before any event, and a press must come before drags, since mousePressed sets startPoint
 * and creates clipArea on the first press.
 */
package com.dordenia.app.webbrowser.controller;

import com.dordenia.app.webbrowser.model.DigestAction;
import com.dordenia.app.webbrowser.model.DigestModel;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class DigestController implements MouseListener,MouseMotionListener,KeyListener{
    
    /**
     * The selection, null until the first press inside the operation area; drags change this one
     * instance in place, and the model is handed the same object after each accepted step.
     */
    Rectangle clipArea = null;
    
    /**
     * Drag anchor: the press point, or the fixed corner chosen by resetStartPoint for a resize, or
     * the previous drag point during a move.
     */
    Point startPoint;

    Rectangle moveArea = new Rectangle(0, 0, 0, 0);
    
    DigestModel model;
    /**
     * Gets the same model as this controller in setModel, so both work on one state.
     */
    DigestValidator validator = new DigestValidator();
    
    public DigestModel getModel() {
        return model;
    }

    public void setModel(DigestModel model) {
        this.model = model;
        validator.setModel(model);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
     */
    public void mouseClicked(MouseEvent e) {
        int ret=-1;
        // Any non-left click blocks drags until the next left press or release sets the flag back.
        if (e.getButton() != MouseEvent.BUTTON1) {
            isValidPressed = false;
        }
        if(callback==null){
            return;
        }
        // ret becomes the index of the first button containing the point, or stays -1.
        Point pt = e.getPoint();
        Rectangle[] rects = model.getButtons();
        
        for(int i=0;i<rects.length;i++){
            if(rects[i].contains(pt)){
                ret=i;
                break;
            }
        }
   
        // Only a left click on button 0 confirms with the cut image and only a left click on
        // button 1 cancels; other buttons fall through to the area check below.
        if(ret==0&&e.getButton()==MouseEvent.BUTTON1){
            callback.afterDigest(model.getCutImage(), CallBack.OperType.OK);
            return ;
        }else if(ret==1&&e.getButton()==MouseEvent.BUTTON1){
            callback.afterDigest(null, CallBack.OperType.CANCEL);
            return ;
        }
        
        // A click of any mouse button outside the operation area cancels; a click inside that hits
        // no button does nothing here.
        if(!model.getOperationArea().contains(pt)){
            callback.afterDigest(null, CallBack.OperType.CANCEL);
        }
        return ;
        
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
     */
    public void mousePressed(MouseEvent e) {
        Point pt = e.getPoint();
        startPoint = pt;
    
        if (e.getButton() != MouseEvent.BUTTON1) {
            isValidPressed = false;
        } else {
            isValidPressed = true;
        }
        // flag becomes the index of the first button under the press, or stays -1.
        int flag = -1;
        Rectangle[] rects = model.getButtons();

        for (int i = 0; i < rects.length; i++) {
            if (rects[i].contains(pt)) {
                flag = i;
                break;
            }
        }

        // A press on a button marks it pressed and sets NOTHING, so the following drag changes no
        // selection.
        if (flag != -1) {
            model.setPress(flag);
            model.setAction(DigestAction.NOTHING);
            return;
        }

        if (!model.getOperationArea().contains(pt)) {
            model.setAction(DigestAction.NOTHING);
            return;
        }
        // The first press in the area starts a new selection of size zero; the drag then spans it
        // from this press point, e.g. press (10,10) and drag to (40,30) give bounds (10,10,30,20).
        if (clipArea == null || clipArea.isEmpty()) {
            clipArea = new Rectangle(0, 0, 0, 0);
            model.setAction(DigestAction.CUT);

        } else {
            // With a selection present the press is classified and, for a resize, the anchor is
            // moved before the action is stored.
            DigestAction action = guessActionType(pt);
            resetStartPoint(action);
            model.setAction(action);
            if (action.equals(DigestAction.NOTHING)
                    || action.equals(DigestAction.CONTROL)) {
                model.setCutAreaChanging(false);
            }
        }

    }
    
    /**
     * Anchors a resize at the corner opposite the grabbed handle, e.g. for clip (10,20,100,50) SE
     * and S anchor at (10,20) and NW and N at (110,70). Edge handles share a corner with a
     * neighbour, and resize pins their other axis; any other action keeps the press point.
     */
    private void resetStartPoint(DigestAction action) {
        Rectangle r = clipArea;
        switch (action) {
        case N_RESIZE:
        case NW_RESIZE:
            startPoint = new Point(r.x + r.width, r.y + r.height);
            break;
        case E_RESIZE:
        case NE_RESIZE:
            startPoint = new Point(r.x, r.y + r.height);
            break;
        case S_RESIZE:
        case SE_RESIZE:
            startPoint = new Point(r.x, r.y);
            break;
        case W_RESIZE:
        case SW_RESIZE:
            startPoint = new Point(r.x + r.width, r.y);
            break;
        }
    }


    /*
     * (non-Javadoc)
     * 
     * @see
     * java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
     */
    public void mouseReleased(MouseEvent e) {
        // Ends the changing state only when a non-empty selection exists; any button release
        // re-enables drags.
        if (clipArea != null && !clipArea.isEmpty()) {
            model.setCutAreaChanging(false);
        }
        isValidPressed = true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
     */
    public void mouseEntered(MouseEvent e) {

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
     */
    public void mouseExited(MouseEvent e) {

    }

    /**
     * False from a non-left press or click until the next left press or any release; mouseDragged
     * ignores events while it is false.
     */
    private boolean isValidPressed = true;

    public void mouseDragged(MouseEvent e) {
        Point start = startPoint;
        Point end = e.getPoint();

        // Also skips events that have not left the anchor point.
        if (!isValidPressed || start.equals(end)) {
            return;
        }
        
        if (model.getAction().equals(DigestAction.NOTHING)) {
            return;
        } else if(model.getAction().equals(DigestAction.CUT)){
            // During CUT a pointer outside the operation area leaves the last rectangle as it was.
            if (!model.getOperationArea().contains(end)) {
                return ;
            }
            model.setCutAreaChanging(true);
            // Min and abs keep width and height non-negative whichever way the drag goes.
            clipArea.setBounds(Math.min(start.x, end.x), Math.min(start.y, end.y), Math.abs(start.x - end.x), Math.abs(start.y - end.y));
        }
        else if (model.getAction().equals(DigestAction.MOVE)) {
            
            // The validator applies the move from start to end; startPoint then advances, so each
            // later drag event moves only by its own step.
            validator.validateMove(start, end, clipArea);
            startPoint =end;

        } else {
            
            // Every action other than NOTHING, CUT and MOVE reaches resize, and only while the
            // pointer stays in the area.
            if (!model.getOperationArea().contains(end)) {
                return ;
            }
            
            resize(start, end, model.getAction());
        }
        model.setCutArea(clipArea);
    }

    /**
     * Spans clipArea from the anchor to the pointer; for an edge resize the free axis is replaced
     * by the opposite side, so one dimension follows the mouse. E.g. clip (10,20,100,50), N_RESIZE
     * anchor (110,70), drag to (60,40): rend (10,40), bounds (10,40,100,30).
     */
    public void resize(Point start, Point end, DigestAction action) {
        // Copy, so the event's point is not changed by setLocation.
        Point rend = end.getLocation();
        Rectangle r = clipArea;
        switch (action) {
        case N_RESIZE:
            rend.setLocation(start.x - r.width, end.y);
            break;
        case E_RESIZE:
            rend.setLocation(end.x, start.y - r.height);
            break;
        case S_RESIZE:
            rend.setLocation(start.x + r.width, end.y);
            break;
        case W_RESIZE:
            rend.setLocation(end.x, start.y + r.height);
            break;
        }
        clipArea.setBounds(Math.min(start.x, rend.x), Math.min(start.y, rend.y),
                Math.abs(start.x - rend.x), Math.abs(start.y - rend.y));

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
     */
    public void mouseMoved(MouseEvent e) {

        Point pt = e.getPoint();
        Rectangle[] rects = model.getButtons();
        int flag = -1;
        // Hover is cleared first, so leaving a button drops its highlight; it is set again below
        // if a button is hit.
        model.setHover(flag);
        for (int i = 0; i < rects.length; i++) {
            if (rects[i].contains(pt)) {
                flag = i;
                break;
            }
        }
        if (flag != -1) {
            model.setHover(flag);
            model.setAction(DigestAction.NOTHING);

            return;
        }

        // Inside the area the action is the same one a press here would choose: CUT with no
        // selection, else guessActionType.
        if (model.getOperationArea().contains(e.getPoint())) {
            if (clipArea == null || clipArea.isEmpty()) {
                model.setAction(DigestAction.CUT);
            } else {
                DigestAction action = guessActionType(pt);
                model.setAction(action);
            }
        } else {
            model.setAction(DigestAction.NOTHING);
        }
    }

    /**
     * Builds one code: handle index 0-7, 8 for the selection body, 9 plus index for buttons, which
     * are checked after the body and win where they overlap it. -1, meaning outside the selection,
     * and codes of 11 or more fall to CUT.
     */
    private DigestAction guessActionType(Point pt) {
        DigestAction action = DigestAction.NOTHING;
        int ret = -1;

        // The switch below reads handle indexes clockwise from NW: 0 NW, 1 N through 7 W.
        Rectangle[] rects = model.getHandlers();
        for (int i = 0; i < rects.length; i++) {
            if (rects[i].contains(pt)) {
                ret = i;
                break;
            }
        }
        if(ret == -1){
            if(clipArea.contains(pt)){
                ret = 8;
            }
            rects = model.getButtons();
            for (int i = 0; i < rects.length; i++) {
                if (rects[i].contains(pt)) {
                    ret = i + 8 + 1;
                    break;
                }
            }
        }

        switch (ret) {
        case 0:
            action = DigestAction.NW_RESIZE;
            break;
        case 1:
            action = DigestAction.N_RESIZE;
            break;
        case 2:
            action = DigestAction.NE_RESIZE;
            break;
        case 3:
            action = DigestAction.E_RESIZE;
            break;
        case 4:
            action = DigestAction.SE_RESIZE;
            break;
        case 5:
            action = DigestAction.S_RESIZE;
            break;
        case 6:
            action = DigestAction.SW_RESIZE;
            break;
        case 7:
            action = DigestAction.W_RESIZE;
            break;
        case 8:
            action = DigestAction.MOVE;
            break;
        case 9:
        case 10:
            action = DigestAction.CONTROL;
            break;
        default:
            action = DigestAction.CUT;
        }
        return action;
    }
    
    /**
     * May be null; mouseClicked then only updates the drag flag.
     */
    CallBack callback;
    public void setCallBack(CallBack instance) {
        this.callback = instance;
    }
    

    public void keyTyped(KeyEvent e) {
        // Escape cancels whatever state the selection is in.
        if(e.getKeyChar()==KeyEvent.VK_ESCAPE){
            callback.afterDigest(null, CallBack.OperType.CANCEL);
        }
    }

    public void keyPressed(KeyEvent e) {
        
    }

    public void keyReleased(KeyEvent e) {
        
    }


}
