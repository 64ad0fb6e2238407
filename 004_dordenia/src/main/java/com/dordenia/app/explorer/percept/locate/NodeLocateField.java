/*
 * Search field whose constructor creates a NodeLocateController around itself, so all the locate
 * behaviour is wired in before the constructor returns. It asks for keyboard focus when it becomes
 * visible, and when the main percept frame fires a property change while selected and this field
 * is showing without focus. Input-method text changes are forwarded to the controller here,
 * because the controller's document listener ignores edits that come from composition.
 */
package com.dordenia.app.explorer.percept.locate;

import com.dordenia.app.explorer.percept.PerceptFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OSearchField;

import java.awt.event.InputMethodEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

public class NodeLocateField extends OSearchField {

    private NodeLocateController controller;

    public NodeLocateField(){
        setIsSearchAndSet(false);
        setIsSmall(true);
        setCaption(UIAdapterUtil.getInstance().getLocalString("Pips_Locate_Input_Caption"));
        controller = new NodeLocateController(this);
        // Focus requests go through invokeLater so they run after the event that caused them has
        // finished.
        PerceptFrame.getPerceptFrame().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if(PerceptFrame.getPerceptFrame()!=null && PerceptFrame.getPerceptFrame().isSelected() && isVisible() && !isFocusOwner()){
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            requestFocusInWindow();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void setVisible(boolean aFlag) {
    	super.setVisible(aFlag);
    	
        if(aFlag){
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    requestFocusInWindow();
                }
            });
        }
    }

    @Override
    protected void processInputMethodEvent(InputMethodEvent e) {
        super.processInputMethodEvent(e);
        if(!isEditable()){
            return;
        }
        int commitdFlag = InputMethodEvent.INPUT_METHOD_TEXT_CHANGED;
        // Every INPUT_METHOD_TEXT_CHANGED event, whether composed or committed, reaches showMenu,
        // which itself holds off matching until the text is committed. Non-editable fields skip
        // this step.
        if(e.getID()==commitdFlag){
            controller.showMenu();
        }
    }
}
