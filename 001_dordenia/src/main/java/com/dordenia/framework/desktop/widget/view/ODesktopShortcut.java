/*
 * Draws a transparent desktop shortcut panel through the delegate registered under its UI class
 * id, and repaints whenever its model fires an action event. Hovering can show a tip:
 * startShowPopupThread sets the tip text, makes this component the listener of the shared
 * OTipPanelManager, and starts a background thread that waits one second and then shows the popup
 * on the event thread. stopShowPopupThread halts that thread. Click listeners are kept in a list,
 * and fireODesktopShortcutListeners calls them.
 */
package com.dordenia.framework.desktop.widget.view;

import com.dordenia.framework.desktop.widget.event.ODesktopShortcutEvent;
import com.dordenia.framework.desktop.widget.event.ODesktopShortcutListener;
import com.dordenia.framework.desktop.widget.model.ODesktopShortcutModel;
import com.dordenia.framework.desktop.widget.plaf.ODesktopShortcutUI;
import com.dordenia.framework.widget.basic.OTipPanel;
import com.dordenia.framework.widget.basic.event.ComplexTipListener;
import com.dordenia.framework.widget.util.OTipPanelManager;
import com.sun.awt.AWTUtilities;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

public class ODesktopShortcut extends JPanel implements ComplexTipListener {

    /**
     * getUIClassID returns this key, and Swing's UIManager uses it to find the look-and-feel
     * delegate for this component.
     */
    private static final String uiClassID = "ODesktopShortcutUI";
    private ODesktopShortcutModel model;
    private JPopupMenu popup;
    private OTipPanel tipPane;
    /**
     * Holds the thread most recently started by startShowPopupThread, so that stopShowPopupThread
     * can reach it; it is null again after a stop that succeeds.
     */
    private ShowPopupThread thread;
    private List<ODesktopShortcutListener> shortListeners;

    public ODesktopShortcut() {
        //静态页面的属性设置
        setOpaque(false);
        //model初始化并增加更新监听
        model = new ODesktopShortcutModel();
        // Model changes only trigger a repaint through Update; the panel is not resized when the
        // model changes.
        model.addActionListener(new Update());
        shortListeners = new ArrayList<ODesktopShortcutListener>();
        //初始化大小
        super.setSize(model.getWidth(), model.getHeight());
        initTipMenu();
    }

    private void initTipMenu() {
        // Once the popup has been shown, any heavyweight JWindow holding it is hidden, made
        // non-opaque and shown again, so the transparent tip panel is not drawn on an opaque
        // window; when the popup has no JWindow ancestor, getPWindow returns null and nothing more
        // is done.
        popup = new JPopupMenu() {
            @Override
            public void show(Component invoker, int x, int y) {
                super.show(invoker, x, y);
                JWindow window = getPWindow(popup);
                if (window != null) {
                    window.setVisible(false);
                    AWTUtilities.setWindowOpaque(window, false);
                    window.setVisible(true);
                }
            }
        };
        popup.setBorder(null);
        popup.setOpaque(false);
        popup.setBorderPainted(false);
        tipPane = new OTipPanel();
        popup.add(tipPane);
    }

    /**
     * Walks up the parent chain from comp and returns the first JWindow ancestor, or null once the
     * chain ends without one.
     */
    public JWindow getPWindow(JComponent comp) {
        Container container = comp.getParent();
        while (container != null) {
            if (container instanceof JWindow) {
                return (JWindow) container;
            } else {
                container = container.getParent();
            }
        }
        return null;
    }

    /**
     * The hover flag is not read here. Each call starts a fresh thread and overwrites the stored
     * reference, so stopShowPopupThread can only reach the latest thread.
     */
    public void startShowPopupThread(boolean hover, int x, int y, String tip) {
        tipPane.setText(tip);
        OTipPanelManager.getInstance().setListener(this);
        ShowPopupThread showPopupThread = new ShowPopupThread(popup, x, y);
        setThread(showPopupThread);
        getThread().start();
    }

    public void stopShowPopupThread() {
        if (getThread() != null) {
            try {
                // Stopping a thread that is still sleeping means the popup is never queued; if the
                // show has already been posted to the event thread, the popup still appears. The
                // reference is cleared only when stop does not throw.
                getThread().stop();
                setThread(null);
            } catch (Exception ex) {
                Logger.getLogger(ODesktopShortcut.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    class ShowPopupThread extends Thread {

        private JPopupMenu popup;
        private int x;
        private int y;

        public ShowPopupThread(JPopupMenu popup, int x, int y) {
            this.popup = popup;
            this.x = x;
            this.y = y;
        }

        @Override
        public void run() {
            try {
                // The one-second sleep is the hover delay. If the thread is interrupted, the
                // interruption is logged and the popup is still shown right away.
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                Logger.getLogger(ODesktopShortcut.class.getName()).log(Level.SEVERE, null, ex);
            }
            // The show is posted to the event dispatch thread because Swing components must be
            // touched there; x and y are relative to this shortcut.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    popup.show(ODesktopShortcut.this, x, y);
                }
            });
        }
    }

    public void addShortListener(ODesktopShortcutListener listener) {
        shortListeners.add(listener);
    }

    @Override
    public ODesktopShortcutUI getUI() {
        return (ODesktopShortcutUI) this.ui;
    }

    @Override
    public String getUIClassID() {
        return uiClassID;
    }

    public ODesktopShortcutModel getModel() {
        return model;
    }

    public void setModel(ODesktopShortcutModel model) {
        // Only the reference is swapped: the new model gets no Update listener, and the panel's
        // size is left as it is.
        this.model = model;
    }

    public void fireODesktopShortcutListeners(ODesktopShortcutEvent e) {
        // Listeners are called synchronously in the order they were added. A listener added twice
        // is called twice, and an exception from one listener skips the listeners after it.
        for (ODesktopShortcutListener l : shortListeners) {
            l.clickODesktopShortcut(e);
        }
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
    }

    public int getMinHeight() {
        return model.getMinHeight();
    }

    public OTipPanel getTipPanel() {
        return tipPane;
    }

    public JPopupMenu getPopupMenu() {
        return popup;
    }

    public ShowPopupThread getThread() {
        return thread;
    }

    public void setThread(ShowPopupThread thread) {
        this.thread = thread;
    }

    class Update implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            ODesktopShortcut.this.repaint();
        }
    }
}
