/*
 * A transparent Swing panel for a desktop shortcut that repaints whenever its model fires an
 * action event, passes shortcut click events to registered listeners, and shows a tip popup one
 * second after startShowPopupThread is called. That method puts the text into the single
 * OTipPanel, registers this panel with the OTipPanelManager singleton, and starts a
 * ShowPopupThread that sleeps and then queues popup.show on the event dispatch thread.
 * stopShowPopupThread stops whichever thread is held in the thread field and clears it. The
 * popup's show override gives any JWindow that hosts it a fully transparent background, so only
 * the tip panel is visible.
 */
package com.dordenia.framework.desktop.widget.view;

import com.dordenia.framework.desktop.widget.event.ODesktopShortcutEvent;
import com.dordenia.framework.desktop.widget.event.ODesktopShortcutListener;
import com.dordenia.framework.desktop.widget.model.ODesktopShortcutModel;
import com.dordenia.framework.desktop.widget.plaf.ODesktopShortcutUI;
import com.dordenia.framework.widget.basic.OTipPanel;
import com.dordenia.framework.widget.basic.event.ComplexTipListener;
import com.dordenia.framework.widget.util.OTipPanelManager;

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
     * Returned by getUIClassID so look-and-feel defaults can map this component to its delegate;
     * getUI casts whatever delegate is installed to ODesktopShortcutUI.
     */
    private static final String uiClassID = "ODesktopShortcutUI";
    //start 弹窗
    private JPopupMenu popup;
    private OTipPanel tipPane;
    /**
     * The delay thread most recently started by startShowPopupThread, or null after
     * stopShowPopupThread.
     */
    private ShowPopupThread thread;
    //end 弹窗
    private ODesktopShortcutModel model;
    /**
     * Listeners are called in the order they were added; adding the same listener twice makes it
     * run twice per event.
     */
    private List<ODesktopShortcutListener> shortListeners;

    public ODesktopShortcut() {
        setOpaque(false);
        this.model = new ODesktopShortcutModel();
        // Without this listener, changes to the model would not show until something else
        // repainted the panel.
        model.addActionListener(new Update());//更新时，则实现重绘
        shortListeners = new ArrayList<ODesktopShortcutListener>();
        // The initial size comes from the model's defaults, so a model swapped in later through
        // setModel does not resize the panel.
        super.setSize(model.getWidth(), model.getHeight());
        initTipMenu();
    }

    private void initTipMenu() {
        // After the normal show, the window is hidden, given a background with alpha 0, and shown
        // again; when getPWindow finds no JWindow ancestor, this step is skipped.
        popup = new JPopupMenu() {
            @Override
            public void show(Component invoker, int x, int y) {
                super.show(invoker, x, y);
                //start 透明
                JWindow window = getPWindow(ODesktopShortcut.this.popup);
                if (window != null) {
                    window.setVisible(false);
                    window.setBackground(new java.awt.Color(0, 0, 0, 0));
                    window.setVisible(true);
                }
                //end 透明
            }
        };
        // With no border and no opaque background, only the OTipPanel added below is painted
        // inside the popup.
        popup.setBorder(null);
        popup.setOpaque(false);
        popup.setBorderPainted(false);
        tipPane = new OTipPanel();
        popup.add(tipPane);
    }

    /**
     * Walks up the parent chain and returns the first JWindow found; returns null at once for a
     * component with no parent.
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

    //延迟显示  提示面板，延迟一秒
    public void startShowPopupThread(boolean hover, int x, int y, String tip) {
        //显示提示
        tipPane.setText(tip);
        // Registering this panel lets the manager reach this tip and popup through getTipPanel and
        // getPopupMenu.
        OTipPanelManager.getInstance().setListener(this);
        //显示提示 end
        ShowPopupThread showPopupThread = new ShowPopupThread(popup, x, y);
        setThread(showPopupThread);
        getThread().start();
    }

    public void stopShowPopupThread() {
        if (getThread() != null) {
            try {
                // Stopping during the one-second sleep prevents the popup; once run has queued the
                // show task, stopping the thread no longer cancels it.
                getThread().stop();
                setThread(null);
            } catch (Exception ex) {
                Logger.getLogger(ODesktopShortcut.class.getName()).log(Level.SEVERE, null, ex);
            }

        }
    }

    /**
     * Keeps the popup and coordinates given at creation, so later calls do not change where this
     * thread shows the popup.
     */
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
                // If the sleep is interrupted, the exception is only logged and the popup is still
                // shown, just earlier.
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                Logger.getLogger(ODesktopShortcut.class.getName()).log(Level.SEVERE, null, ex);
            }
            //在事件分发线程中显示弹窗
            Runnable runnable = new Runnable() {
                public void run()
                {
                    popup.show(ODesktopShortcut.this, x, y);
                }
            };
            // Swing components must be changed on the event dispatch thread, so the show is queued
            // there rather than run on this worker thread.
            SwingUtilities.invokeLater(runnable);
        }
    }

    public void addShortListener(ODesktopShortcutListener listener) {
        shortListeners.add(listener);
    }

    public ODesktopShortcutUI getUI() {
        return (ODesktopShortcutUI) ui;
    }

    public String getUIClassID() {
        return uiClassID;
    }

    public ODesktopShortcutModel getModel() {
        return model;
    }

    public void setModel(ODesktopShortcutModel model) {
        this.model = model;
    }

    /**
     * Runs synchronously on the caller's thread; an exception from one listener skips the
     * listeners after it.
     */
    public void fireODesktopShortcutListeners(ODesktopShortcutEvent e) {
        for (ODesktopShortcutListener l : shortListeners) {
            //这里抛出具体的桌面图标事件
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

    @Override
    public OTipPanel getTipPanel() {
        return tipPane;
    }

    @Override
    public JPopupMenu getPopupMenu() {
        return popup;
    }

    public ShowPopupThread getThread() {
        return thread;
    }

    public void setThread(ShowPopupThread thread) {
        this.thread = thread;
    }

    /**
     * Registered on the model in the constructor; it repaints the panel on every model action
     * event.
     */
    class Update implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            repaint();
        }
    }
}
