/*
 * Popup menu that holds the path switch button's pane. It has no border or opaque fill, and after
 * showing it makes its enclosing window fully transparent.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.widget.iseditor.view.plaf.OPercPathSwitchPopupMenuUI;

import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JWindow;
import javax.swing.border.EmptyBorder;

/**
 * 弹出窗口.
 *
 */
public class OPercPathSwitchPopupMenu extends JPopupMenu {
    private static final String uiClassID = "OPercPathSwitchPopupMenuUI";

    public OPercPathSwitchPopupMenu() {
        setOpaque(false);
        setBorder(new EmptyBorder(0, 0, 0, 0));
    }

    public void show(JComponent invoker, int x, int y) {
        super.show(invoker, x, y);

        // A JWindow ancestor exists only when Swing shows the popup in its own window. Otherwise
        // nothing changes. The colour has alpha zero, so only painted content shows.
        JWindow window = getPWindow();
        if (window != null) {
            window.setVisible(false);
            window.setBackground(new java.awt.Color(0, 0, 0, 0));
            window.setVisible(true);
        }
    }

    /**
     * Walks up the parent chain and returns the first JWindow, or null when there is none, for
     * example before the popup is shown.
     */
    public JWindow getPWindow() {
        Container container = getParent();
        while (container != null) {
            if (container instanceof JWindow) {
                return (JWindow) container;
            } else {
                container = container.getParent();
            }
        }
        return null;
    }

    public void setUI(final OPercPathSwitchPopupMenuUI ui) {
        super.setUI(ui);
    }

    @Override
    public OPercPathSwitchPopupMenuUI getUI() {
        // The cast fails with ClassCastException when a delegate of another type is installed.
        return (OPercPathSwitchPopupMenuUI) ui;
    }

    @Override
    public String getUIClassID() {
        return uiClassID;
    }
}
