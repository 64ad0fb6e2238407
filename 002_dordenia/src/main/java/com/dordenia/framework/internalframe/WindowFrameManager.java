/*
 * Builds undecorated top-level windows and places OBaseFrame instances inside them, through one
 * shared instance created on first use. addFrame sizes the window to the frame and either puts it
 * at the given point or centers it on the adapter's screen size. It then attaches a
 * WindowFrameMoveHandler, so dragging the frame moves the window, and makes the window non-opaque
 * before showing it and selecting the frame. activeFrame shows a frame and its owner window again
 * and selects the frame. closeFrame closes the linked anti-select frame before the frame itself.
 */
package com.dordenia.framework.internalframe;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;
import com.sun.awt.AWTUtilities;

import java.awt.Point;
import java.awt.Window;
import java.beans.PropertyVetoException;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.apache.log4j.Logger;

/**
 * <p/>
 * 窗体管理
 * <p/>
 *
 */
public class WindowFrameManager {
    /**
     * Created lazily by getInstance; the method is synchronized so two threads calling it first
     * cannot each create an instance.
     */
    private static WindowFrameManager inst = null;
    private UIAdapterUtil adapter = null;

    protected static Logger log = OriLog.getLogger(WindowFrameManager.class);

    public static synchronized WindowFrameManager getInstance() {
        if (inst == null) {
            inst = new WindowFrameManager();
        }

        return inst;
    }

    private WindowFrameManager() {
        // The adapter supplies the screenWidth and screenHeight that addFrame uses for centering.
        adapter = UIAdapterUtil.getInstance();
    }

    public JFrame createFrameWindow() {
        JFrame frame = new JFrame();
        // Undecorated, so there is no native title bar; the window is moved by dragging the
        // frame's north pane through WindowFrameMoveHandler.
        frame.setUndecorated(true);
        frame.setIconImage(UIAdapterUtil.getInstance().getGlobalImage(
                "/basic/logo/defaultAppIcon.png"));
        return frame;
    }

    public JDialog createDialogWindow() {
        JDialog dialog = new JDialog();
        dialog.setUndecorated(true);
        dialog.setIconImage(UIAdapterUtil.getInstance().getGlobalImage(
                "/basic/logo/defaultAppIcon.png"));
        return dialog;
    }

    public void addFrame(final Window window, final OBaseFrame frame, final Point location) {
        window.add(frame);
        // The window takes the frame's size before centering, so the offsets below use the frame's
        // dimensions.
        window.setSize(frame.getSize().width,frame.getSize().height);
        if (location != null) {
            window.setLocation(location);
        } else {
            // Centering example: a 1920x1080 screen and an 800x600 window give x = (1920-800)/2 =
            // 560 and y = (1080-600)/2 = 240.
            int x = (adapter.screenWidth - window.getWidth()) / 2;
            int y = (adapter.screenHeight - window.getHeight()) / 2;
            window.setLocation(new Point(x, y));
        }
        // The handler's constructor registers itself on the frame's north pane, so it needs no
        // further wiring here.
        WindowFrameMoveHandler windowFrameMoveHandler = new WindowFrameMoveHandler(window, frame);
        frame.setWindowFrameMoveHandler(windowFrameMoveHandler);
        frame.setVisible(true);
        // Makes the window background non-opaque, so areas the frame does not paint show what lies
        // behind the window.
        AWTUtilities.setWindowOpaque(window, false);
        window.setVisible(true);
        window.toFront();
        // A failure to bring the frame forward or select it is ignored; the window stays visible
        // and the frame may simply be unselected.
        try {
            frame.toFront();
            frame.setSelected(true);
        } catch (Exception ex) {
        }
    }

    public void activeFrame(OBaseFrame frame) {
        // Shows the frame, then the window that owns it, and brings that window forward.
        if (!frame.isVisible()) {
            frame.setVisible(true);
        }
        frame.setVisible(true);
        Window ownerWindow = frame.getOwnerWindow();
        if (ownerWindow != null) {
            ownerWindow.setVisible(true);
            ownerWindow.toFront();
        }
        if (!frame.isSelected()) {
            try {
                frame.setSelected(true);
            } catch (PropertyVetoException e1) {
                // A vetoed selection is only logged and leaves the frame unselected.
                log.error(e1);
            }
        }

    }

    public void closeFrame(OBaseFrame frame) {
        // A linked anti-select frame, if there is one, is closed through its own default close
        // action before this frame.
        if (frame.getAntiSelectFrame() != null) {
            frame.getAntiSelectFrame().doDefaultCloseAction();
        }
        frame.doDefaultCloseAction();
    }

}
