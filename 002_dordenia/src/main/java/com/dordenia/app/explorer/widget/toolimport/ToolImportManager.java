/*
 * Keeps one lazily created tool-import main frame, along with its settings frame, suspend frame
 * and tray icon, and announces start and exit to the message center. A non-null mainframe field
 * means the tool is running. On the first call, startToolImport builds the main frame, hosts it in
 * a JFrame and adds the tray icon. It then may show the suspend frame, sets the
 * "istoolimportstarted" property to true and broadcasts the start command. Later calls either host
 * the frame in a new window again, or restore or activate the existing window. Exiting closes the
 * main frame and then calls closeAllFrames, which undoes each start step and sets mainframe to
 * null, so the next start builds everything afresh.
 */
package com.dordenia.app.explorer.widget.toolimport;

import com.dordenia.app.explorer.data.overtp.ToolImportSetting;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.internalframe.WindowFrameManager;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.core.Message;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.platform.util.log.UserLogger;

import java.awt.Image;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.beans.PropertyVetoException;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

/**
 * This class is a manager of tool import, it provides the functions below:
 * <li> start tool import with or without main frame</li>
 * <li> exit tool import with or without confirm asking</li>
 * <li> get main frame of tool import</li>
 */
public class ToolImportManager {

    /**
     * Per-instance logger for lifecycle and error messages.
     */
    private Logger logger = OriLog.getLogger(getClass());
    protected static UserLogger userLogger = OriLog.getUserLogger("OriExplorer");

    /**
     * The one instance handed out by getInstance, created on its first call.
     */
    private static ToolImportManager ince;

    /**
     * the frame of main panel of tool import
     */
    private ToolImportMainFrame mainframe;

    /**
     * Only stored and returned through the accessors below; no code in this class reads it.
     */
    private OAlertFrame alertMainFrame;

    /**
     * tool import frame settings
     */
    private ToolImportSettingFrame setFrame;

    /**
     * tool import dialog
     */
    private ToolImportSuspendFrame suspendFrame;

    /**
     * tool import start msg
     */
    public static final String CMD_START_TOOLIMPORT = "start_toolimport";

    /**
     * tool import exit msg
     */
    public static final String CMD_EXIT_TOOLIMPORT = "exit_toolimport";

    /**
     * private constructor method
     */
    private ToolImportManager() {
    }

    /**
     * the only instance of this class
     *
     * @return this class
     */
    public static ToolImportManager getInstance() {
        if (ince == null) {
            ince = new ToolImportManager();
        }
        return ince;
    }

    public void autoStartToolImport() {
        // Starts the tool (or brings it forward) first, so mainframe is non-null before it is
        // minimized; if setIcon is vetoed, the error is logged and the frame stays as it is.
        this.startToolImport();
        try {
            mainframe.setIcon(true);
        } catch (PropertyVetoException ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * start tool import
     */
    public void startToolImport() {
        if (mainframe == null) {
            logger.info("Starting ExplorerImportTool.");
            // The main frame must exist before createToolMainFrameWindow, which reads its size and
            // hosts it.
            mainframe = new ToolImportMainFrame();
            createToolMainFrameWindow();
            ToolImportTrayIconManager.getInstance().addToolImportTrayIcon();
            ToolImportSetting toolImportSetting = OISEditorProcessor.getToolImportSetting();
            // The suspend frame is shown only when a setting exists and its swautostart flag is
            // true.
            if (toolImportSetting != null && toolImportSetting.isSwautostart()) {
                showToolImportSuspendFrame();
            }
            // Other code can read this flag to see that the tool is running; closeAllFrames sets
            // it back to false.
            DordeniaSystem.getInstance().putProperty("istoolimportstarted", true);
            notifyMessageCenter(CMD_START_TOOLIMPORT);
            logger.info("Started ExplorerImportTool.");
        } else {
            logger.info("Active ExplorerImportTool.");
            // The frame exists but has no host window, so its list is refreshed and it is hosted
            // in a new window.
            if (mainframe.getOwnerWindow() == null) {
                mainframe.refreshPercnodeList();
                this.createToolMainFrameWindow();
            } else {
                // if main frame is  minisize, normalize it,otherwise active it.
                JFrame frame = (JFrame) mainframe.getOwnerWindow();
                if (frame.getState() == JFrame.ICONIFIED) {
                    // No explicit refresh is needed here, because the state listener added in
                    // createToolMainFrameWindow refreshes the list when the window returns to
                    // NORMAL.
                    frame.setState(JFrame.NORMAL);
                } else {
                    mainframe.refreshPercnodeList();
                    mainframe.active();
                }
            }
        }
    }

    private JFrame createToolMainFrameWindow() {
        // Builds the host JFrame, hooks a list refresh to restores, then opens the main frame
        // inside it near the right edge.
        JFrame dialog = WindowFrameManager.getInstance().createFrameWindow();

        dialog.addWindowStateListener(new WindowStateListener() {
            @Override
            public void windowStateChanged(WindowEvent e) {
                if (e.getNewState() == JFrame.NORMAL) {
                    mainframe.refreshPercnodeList();
                }
            }
        });
        dialog.setAlwaysOnTop(false);
        // Hiding rather than disposing keeps the owner window set, so a later startToolImport
        // takes the restore or activate branch instead of rebuilding.
        dialog.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        dialog.setTitle(UIAdapterUtil.getInstance().getLocalString("ToolImportMainFrame_Title"));
        //置顶图标
        dialog.setIconImage(UIAdapterUtil.getInstance().getLocalImage("/explorer/toolimport/titleicon.png"));

        mainframe.setShowInWindow(true);
        mainframe.setOwnerWindow(dialog);
        // Places the frame 100 px from the right edge and centres it vertically; for example, a
        // 1920x1080 screen and a 400x600 frame give x=1420 and y=240.
        int x = UIAdapterUtil.getInstance().screenWidth
                - mainframe.getWidth()
                - 100;
        int y = (UIAdapterUtil.getInstance().screenHeight - mainframe.getHeight()) / 2;
        mainframe.open(new Point(x, y));
        return dialog;
    }

    /**
     * exit tool import with confirm asking
     */
    public void exitToolImport() {
        // Leaves shutdown to the main frame's closeTool; this method itself does not call
        // closeAllFrames.
        logger.info("Exiting ExplorerImportTool.");
        //notify the user to save the resource when close tool import
        mainframe.closeTool();
        logger.info("Exited ExplorerImportTool.");
    }

    /**
     * exit tool import without notice
     */
    public void exitToolImportNoAsk() {
        logger.info("Exiting ExplorerImportToolNoAsk.");
        // Nothing has been started, so there is nothing to close.
        if (mainframe == null) {
            return;
        }
        mainframe.doClose();
        // Runs after the main frame has closed, so the shared teardown comes last.
        closeAllFrames();
        logger.info("Exited ExplorerImportToolNoAsk.");
    }

    /**
     * Undoes the start steps: it closes a visible settings frame and the suspend frame, removes
     * the tray icon, clears the started flag and broadcasts the exit command.
     */
    public void closeAllFrames() {
        // close setFrame and Dialog
        if (setFrame != null && setFrame.isVisible()) {
            setFrame.close();
        }
        closeToolImportSuspendFrame();
        ToolImportTrayIconManager.getInstance().removeToolImportTrayIcon();
        DordeniaSystem.getInstance().putProperty("istoolimportstarted", false);
        //send exit_toolimport message
        getInstance().notifyMessageCenter(CMD_EXIT_TOOLIMPORT);
        // Cleared last, so the next startToolImport takes the full-start branch.
        mainframe = null;
    }

    /**
     * get the main frame of tool import
     *
     * @return the main frame
     */
    public ToolImportMainFrame getMainframe() {
        return mainframe;
    }

    public void setMainframe(ToolImportMainFrame mainframe) {
        this.mainframe = mainframe;
    }

    /**
     * show tool import dialog
     */
    public void showToolImportSuspendFrame() {
        // The suspend frame is created and positioned once; later calls only show it again.
        if (suspendFrame == null) {
            suspendFrame = new ToolImportSuspendFrame();
            UIAdapterUtil adapter = UIAdapterUtil.getInstance();
            Image imageBg = adapter.getGlobalImage("/desktop/guide/update/background.png");
            // rx and ry are the ratios of screen size to background image size; a 1920-wide screen
            // over a 960-wide image gives rx=2.0.
            double rx = (double) adapter.getScreenWidth() / imageBg.getWidth(null);
            double ry = (double) adapter.getScreenHeight() / imageBg.getHeight(null);
            // With rx=2.0, a suspend width of 200 and an X offset base of 50, offsetx is
            // 2.0*150=300, so the frame's left edge lands at 1920-300=1620.
            int offsetx = getIntValue(rx * (suspendFrame.getWidth() - adapter.getLocalBaseSize("DIALOG_SUSPEND_TOOLIMPORT_OFFSETX")));
            int offsety = getIntValue(ry * adapter.getLocalBaseSize("DIALOG_SUSPEND_TOOLIMPORT_OFFSETY"));
            suspendFrame.setLocation(adapter.getScreenWidth() - offsetx, offsety);
        }
        suspendFrame.showSuspendFrame();
    }

    private int getIntValue(double val) {
        // Truncates toward zero, so 2.9 becomes 2 and -2.9 becomes -2.
        return Double.valueOf(val).intValue();
    }

    /**
     * close tool import dialog
     */
    public void closeToolImportSuspendFrame() {
        if (suspendFrame != null) {
            // The instance is kept after closing, so showToolImportSuspendFrame reuses it.
            suspendFrame.close();
        }
    }

    public boolean isSuspendFrameShow() {
        if (suspendFrame == null) {
            return false;
        }
        // Counts as shown when either the frame itself or its dialog icon is visible.
        return suspendFrame.isVisible() || suspendFrame.getDialogIcon().isVisible();
    }

    /**
     * show tool import settings frame
     */
    public void showToolImportSettingFrame() {
        if (setFrame == null) {
            // Created once; later calls only reopen the same settings frame.
            setFrame = new ToolImportSettingFrame();
            setFrame.setShowInWindow(true);
        }
        setFrame.open();
    }

    public ToolImportSuspendFrame getSuspendFrame() {
        return suspendFrame;
    }

    public ToolImportSettingFrame getSetFrame() {
        return setFrame;
    }

    /**
     * the method for sending message to messageCenter
     *
     * @param msgType
     */
    public void notifyMessageCenter(String msgType) {
        try {
            // Builds a broadcast from "ToolImport" to "System" whose command carries msgType, with
            // types set to 0 and storage off.
            Message message = new Message();
            message.setSource("ToolImport");
            message.setTitle("");
            message.setContent("");
            message.setDestination("System");
            message.setType(0);
            message.getBroadcastPolicy().setType(0);
            message.getNotifyUserPolicy().setType(0);
            message.setCommand(msgType);
            message.setStorage(false);
            MessageCenter.getInstance().sendMessage(message);
        } catch (Exception ex) {
            logger.error("notify messagecenter throws exception");
            logger.error(OriLog.logStack(ex));
        }
    }


    /**
     * Plain accessor pair for the stored alert frame.
     */
    public OAlertFrame getAlertMainFrame() {
        return alertMainFrame;
    }

    public void setAlertMainFrame(OAlertFrame alertMainFrame) {
        this.alertMainFrame = alertMainFrame;
    }


}
