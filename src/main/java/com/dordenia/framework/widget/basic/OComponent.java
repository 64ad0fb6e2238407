/*
 * A JPanel carrying two flags, resizable (default true) and hasResized (default false), which it
 * only stores and returns for other code to read.
 */
package com.dordenia.framework.widget.basic;

import javax.swing.JPanel;

public class OComponent extends JPanel {

    private boolean resizable = true;
    private boolean hasResized = false;

    public OComponent() {

    }

    public boolean hasResized() {
        return hasResized;
    }

    public void setResized(boolean hasResized) {
        this.hasResized = hasResized;
    }

    public boolean isResizable() {
        return resizable;
    }

    public void setResizable(boolean resizable) {
        this.resizable = resizable;
    }

}
