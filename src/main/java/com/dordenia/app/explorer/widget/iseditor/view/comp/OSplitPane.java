/*
 * Split pane that toggles between two stored divider positions and notifies listeners on each
 * toggle. changeSplitSize stores leftWidth, wholeWidth and the right flag, then places the
 * divider. changeDividerLocation flips the flag and moves the divider to the other stored
 * position. It then fires a HorizontalFolderEvent carrying the new flag. Both methods ask the
 * divider to refresh its icon, which assumes the UI delegate's divider is an OSplitPaneDivider.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.widget.iseditor.event.HorizontalFolderEvent;
import com.dordenia.app.explorer.widget.iseditor.event.HorizontalFolderListener;
import com.dordenia.app.explorer.widget.iseditor.view.plaf.OSplitPaneUI;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JSplitPane;

/**
 * 分割面板
 */
@SuppressWarnings("serial")
public class OSplitPane extends JSplitPane {

    /**
     * Returned by getUIClassID, so Swing's UIManager looks up the delegate under this key instead
     * of the standard split pane key.
     */
    private static final String uiClassID = "OSplitPaneUI";

    private List<HorizontalFolderListener> listeners = new ArrayList<HorizontalFolderListener>();
    private boolean right;
    private int leftWidth;
    private int wholeWidth;

    public OSplitPane(int newOrientation, boolean newContinuousLayout, Component newLeftComponent, Component newRightComponent) {

        super(newOrientation, newContinuousLayout, newLeftComponent, newRightComponent);
    }

    public String getUIClassID() {

        return uiClassID;
    }

    public OSplitPaneUI getUI() {

        return (OSplitPaneUI) ui;
    }

    public void addHorizontalFolderListener(HorizontalFolderListener listener) {

        // Null listeners are ignored. A listener added twice sits in the list twice and is
        // notified twice.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeHorizontalFolderListener(HorizontalFolderListener listener) {

        listeners.remove(listener);
    }

    public void fireHorizontalFolded(HorizontalFolderEvent e) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).hironzontalFolded(e);
        }
    }

    public void changeSplitSize(int leftWidth, int wholeWidth, boolean right) {
        this.right = right;
        this.leftWidth = leftWidth;
        this.wholeWidth = wholeWidth;
        // When right is true the divider goes to leftWidth; when false it goes to wholeWidth.
        setDividerLocation(right ? leftWidth : wholeWidth);
        ((OSplitPaneDivider) getUI().getDivider()).refresh();
    }

    public void changeDividerLocation(Object source) {
        // The flag flips before the divider moves, so listeners and the refreshed icon both see
        // the new state.
        right = !right;
        if (right) {
            setDividerLocation(leftWidth);
        } else {
            setDividerLocation(wholeWidth);
        }
        fireHorizontalFolded(new HorizontalFolderEvent(source, right));
        ((OSplitPaneDivider) getUI().getDivider()).refresh();
    }

    public int getLeftWidth() {
        return leftWidth;
    }

    public void setLeftWidth(int leftWidth) {
        this.leftWidth = leftWidth;
    }

    public int getWholeWidth() {
        return wholeWidth;
    }

    public void setWholeWidth(int wholeWidth) {
        this.wholeWidth = wholeWidth;
    }

    public boolean isRight() {
        return right;
    }
}
