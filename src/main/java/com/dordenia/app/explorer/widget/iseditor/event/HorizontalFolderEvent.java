/*
 * A mutable event holding a source object and a right flag, delivered to HorizontalFolderListener.
 */
package com.dordenia.app.explorer.widget.iseditor.event;

public class HorizontalFolderEvent {
    private Object source;
    private boolean right;
    
    public HorizontalFolderEvent(Object source, boolean right) {
        this.source = source;
        this.right = right;
    }

    public Object getSource() {
        return source;
    }

    public void setSource(Object source) {
        this.source = source;
    }

    public boolean isRight() {
        return right;
    }

    public void setRight(boolean right) {
        this.right = right;
    }
}
