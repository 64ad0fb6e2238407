/*
 * A panel that keeps its own property-change listeners and notifies them only through its public
 * firePropertyChange. It also has a static check that allows setting a node only when the number
 * of open frames equals a given level.
 */
package com.dordenia.app.explorer.percept.comp;

import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.widget.basic.OPanel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SetNodePane extends OPanel {

    private List<PropertyChangeListener> propertyChangeListeners = new ArrayList();

    /**
     * True only when the frame list is non-null and its size equals level exactly, e.g. three open
     * frames and level 3; a null list gives false.
     */
    public static boolean checkCanSetNode(int level) {
        List<OBaseFrame> frames = FrameManager.getInstance().getAllFrames();
        boolean canSetNode = false;
        if (frames != null) {

            if (frames.size() == level) {
                canSetNode = true;
            } else {
                canSetNode = false;
            }
        }

        return canSetNode;
    }

    /**
     * Listeners are called in registration order on the caller's thread; one added twice is called
     * twice.
     */
    public void firePropertyChange(PropertyChangeEvent e){
        if(propertyChangeListeners != null && !propertyChangeListeners.isEmpty()){
            PropertyChangeListener listener;
            for(Iterator<PropertyChangeListener> iterator = propertyChangeListeners.iterator(); iterator.hasNext();) {
                listener = iterator.next();
                listener.propertyChange(e);
            }
        }
    }

    /**
     * Null and duplicate listeners are both stored, in this list rather than the inherited
     * registry. The null check matters if a superclass constructor calls this override before the
     * field initializer runs.
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener){
        if(propertyChangeListeners != null){
            propertyChangeListeners.add(listener);
        }
    }
    /**
     * List.remove drops only the first matching entry, so a duplicate stays registered.
     */
    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener){
        if(propertyChangeListeners != null && !propertyChangeListeners.isEmpty()){
            propertyChangeListeners.remove(listener);
        }
    }

    public  List<LifeDomainItem> getAllItems(){
        return null;
    }
}
