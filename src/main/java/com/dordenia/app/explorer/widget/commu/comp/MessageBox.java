/*
 * Base class for one entry in a message list. It keeps a single listener and passes events to it;
 * setMessageView does nothing and getMessageView returns null unless a subclass overrides them.
 */
package com.dordenia.app.explorer.widget.commu.comp;

import com.dordenia.app.explorer.widget.commu.event.TFCommuEvent;
import com.dordenia.app.explorer.widget.commu.event.TFCommuListener;
import com.dordenia.app.explorer.widget.commu.view.MessageView;

import javax.swing.JComponent;

public class MessageBox extends JComponent {

    protected TFCommuListener listener;

    public void setMessageView(MessageView view, int width) {
    }

    public MessageView getMessageView() {
        return null;
    }

    /**
     * Holds one listener only; adding another replaces the first.
     */
    public void addCommuListener(TFCommuListener l) {
        this.listener = l;
    }

    public void removeCommuListener() {
        this.listener = null;
    }

    protected void fireCommuEvent(TFCommuEvent event) {
        if (listener != null) {
            listener.executeAction(event);
        }
    }

}
