/*
 * Popup menu with no border or opaque fill. After showing, it makes its enclosing window fully
 * transparent, so only what the UI delegate paints appears.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.widget.iseditor.view.plaf.OPathSwitchPopupMenuUI;

import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JWindow;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.PopupMenuUI;

/**
 * 弹出窗口.
 *
 */
public class OPathSwitchPopupMenu extends JPopupMenu {
    private static final String uiClassID = "OPathSwitchPopupMenuUI";

    public OPathSwitchPopupMenu() {
        setOpaque(false);
        setBorder(new EmptyBorder(0, 0, 0, 0));
    }

    public void show(JComponent invoker, int x, int y) {
        super.show(invoker, x, y);

        // A JWindow ancestor exists only when Swing shows the popup in its own window. A popup
        // drawn inside the invoker's window finds none, and nothing changes. The colour has alpha
        // zero.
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

    public void setUI(final OPathSwitchPopupMenuUI ui) {
        super.setUI(ui);
    }

    @Override
    public PopupMenuUI getUI() {
        // Declared as PopupMenuUI but cast, so a delegate of another type fails with
        // ClassCastException.
        return (OPathSwitchPopupMenuUI) ui;
    }

    @Override
    public String getUIClassID() {
        return uiClassID;
    }
}
