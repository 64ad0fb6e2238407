/*
 * Base component for message renderers and editors. setMessageView and getMessageView do nothing
 * here. It keeps a single listener, and adding one replaces the previous one.
 */
package com.dordenia.app.timeflow.client.comp.commu;

import javax.swing.JComponent;

public class MessageBox extends JComponent {
    protected TFCommuListener listener;

    public void setMessageView(MessageView view, int width) {
    }

    public MessageView getMessageView() {
        return null;
    }

    public void addCommuListener(TFCommuListener l) {
        listener = l;
    }

    public void removeCommuListener() {
        listener = null;
    }

    protected void fireCommuEvent(TFCommuEvent event) {
        if (listener != null) {
            listener.executeAction(event);
        }
    }

}
