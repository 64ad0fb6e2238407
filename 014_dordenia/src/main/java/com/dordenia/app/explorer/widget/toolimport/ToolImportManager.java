/*
 * Keeps one lazily created coordinator that opens, reactivates and shuts down the import tool's
 * main frame along with its settings frame, suspend frame and tray icon. The first startToolImport
 * builds the main frame inside a frame window from WindowFrameManager, adds the tray icon, and
 * shows the suspend frame if the stored setting asks for it. It then sets a started flag in
 * DordeniaSystem and broadcasts a start command through MessageCenter. Later calls only restore or
 * refresh the existing window. closeAllFrames reverses these steps and clears mainframe so the
 * next start rebuilds it, while the settings and suspend frames, once created, are kept and
 * reused.
 */
package com.dordenia.app.explorer.widget.toolimport;

import com.dordenia.app.explorer.data.overtp.ToolImportSetting;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.internalframe.WindowFrameManager;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.platform.util.log.UserLogger;

import java.awt.Point;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.beans.PropertyVetoException;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

public class ToolImportManager
{
    /**
     * Sent as the message command by startToolImport on the first start.
     */
    public final static String CMD_START_TOOLIMPORT = "start_toolimport";

    /**
     * Sent as the message command by closeAllFrames when the tool shuts down.
     */
    public final static String CMD_EXIT_TOOLIMPORT = "exit_toolimport";

    private Logger logger = OriLog.getLogger(getClass());

    protected static UserLogger userLogger = OriLog.getUserLogger("OriExplorer");

    /**
     * Created on the first getInstance call and never replaced afterwards.
     */
    private static ToolImportManager instance;

    /**
     * Null means the tool is not running: startToolImport sets it and closeAllFrames clears it.
     */
    private ToolImportMainFrame mainframe;

    // mainframe的alert框
    private OAlertFrame alertMainFrame;

    private ToolImportSettingFrame setFrame;

    private ToolImportSuspendFrame suspendFrame;

    private ToolImportManager()
    {

    }

    public static ToolImportManager getInstance()
    {
        if (instance == null)
        {
            instance = new ToolImportManager();
        }
        return instance;
    }

    /**
     * Runs the normal start and then iconifies the main frame, even if it was already open; a veto
     * of the iconify is logged and the frame stays as it was.
     */
    public void autoStartToolImport()
    {
        startToolImport();
        try
        {
            this.mainframe.setIcon(true);
        }
        catch (PropertyVetoException ex)
        {
            logger.error(OriLog.logStack(ex));
        }
    }

    public void startToolImport()
    {
        if (mainframe == null)
        {
            logger.info("Starting ExplorerImportTool.");
            // The main frame must exist before createToolMainFrameWindow, which attaches it to the
            // new window and opens it.
            mainframe = new ToolImportMainFrame();
            createToolMainFrameWindow();
            ToolImportTrayIconManager.getInstance().addToolImportTrayIcon();
            ToolImportSetting toolImportSetting = OISEditorProcessor.getToolImportSetting();
            // A null setting counts as "no autostart", so the suspend frame is not shown.
            if (toolImportSetting != null && toolImportSetting.isSwautostart())
            {
                showToolImportSuspendFrame();
            }

            DordeniaSystem.getInstance().putProperty("istoolimportstarted", true);
            notifyMessageCenter(CMD_START_TOOLIMPORT);
            logger.info("Started ExplorerImportTool.");
        }
        else
        {
            logger.info("Active ExplorerImportTool.");
            // No owner window means the frame is not attached to a window, so a fresh window is
            // built around the existing frame.
            if (mainframe.getOwnerWindow() == null)
            {
                mainframe.refreshPercnodeList();
                createToolMainFrameWindow();
            }
            else
            {
                JFrame frame = (JFrame)mainframe.getOwnerWindow();
                // Restoring from ICONIFIED fires the state listener added in
                // createToolMainFrameWindow, which refreshes the list, so this branch does not
                // refresh it itself.
                if (frame.getState() == JFrame.ICONIFIED)
                {
                    frame.setState(JFrame.NORMAL);
                }
                else
                {
                    mainframe.refreshPercnodeList();
                    mainframe.active();
                }
            }
        }
    }

    private JFrame createToolMainFrameWindow()
    {
        JFrame dialog = WindowFrameManager.getInstance().createFrameWindow();

        // Refreshes the main frame's list each time the window returns to NORMAL, for example
        // after being restored from the taskbar.
        dialog.addWindowStateListener(new WindowStateListener()
        {
            public void windowStateChanged(WindowEvent e)
            {
                int newState = e.getNewState();
                if (newState == JFrame.NORMAL)
                {//changed to Normal
                    mainframe.refreshPercnodeList();
                }
            }
        });
        dialog.setAlwaysOnTop(false);
        // Closing hides the window rather than disposing it, so it stays the main frame's owner
        // window and the next start takes the reactivate path.
        dialog.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        dialog.setTitle(UIAdapterUtil.getInstance().getLocalString(
            "ToolImportMainFrame_Title"));
        dialog.setIconImage(UIAdapterUtil.getInstance().getLocalImage(
            "/explorer/toolimport/titleicon.png"));

        mainframe.setShowInWindow(true);
        mainframe.setOwnerWindow(dialog);

        // Puts the right edge 100 px from the right of the screen and centres vertically; for
        // example, a 1920x1080 screen and a 400x600 frame give x = 1420 and y = 240.
        int x = UIAdapterUtil.getInstance().screenWidth - mainframe.getWidth() - 100;
        int y = (UIAdapterUtil.getInstance().screenHeight - mainframe.getHeight()) / 2;
        mainframe.open(new Point(x, y));

        return dialog;
    }

    /**
     * Requires a started tool: with mainframe null the call throws NullPointerException; the
     * confirmation and shutdown steps are left to the main frame's closeTool.
     */
    public void exitToolImport()
    {
        logger.info("Exiting ExplorerImportTool.");
        mainframe.closeTool();
        logger.info("Exited ExplorerImportTool.");
    }

    /**
     * Returns quietly if the tool was never started; otherwise it closes the main frame directly
     * and then tears down everything else.
     */
    public void exitToolImportNoAsk()
    {
        logger.info("Exiting ExplorerImportToolNoAsk.");
        if (mainframe == null)
        {
            return;
        }
        mainframe.doClose();

        closeAllFrames();

        logger.info("Exited ExplorerImportToolNoAsk.");
    }

    /**
     * The settings frame is closed only when visible. The suspend frame is closed whenever it
     * exists. mainframe is cleared last so a later startToolImport goes through the full
     * first-start path again.
     */
    public void closeAllFrames()
    {
        if (setFrame != null && setFrame.isVisible())
        {
            setFrame.close();
        }
        closeToolImportSuspendFrame();

        ToolImportTrayIconManager.getInstance().removeToolImportTrayIcon();

        DordeniaSystem.getInstance().putProperty("istoolimportstarted", false);
        ToolImportManager.getInstance().notifyMessageCenter(CMD_EXIT_TOOLIMPORT);

        mainframe = null;
    }



    public ToolImportMainFrame getMainframe()
    {
        return mainframe;
    }

    public void setMainframe(ToolImportMainFrame mainframe)
    {
        this.mainframe = mainframe;
    }

    /**
     * The suspend frame is created and positioned only once; later calls just show it again at its
     * stored location.
     */
    public void showToolImportSuspendFrame()
    {
        if (suspendFrame == null)
        {
            suspendFrame = new ToolImportSuspendFrame();

            UIAdapterUtil adapter = UIAdapterUtil.getInstance();
            int offsetx = getIntValue(((suspendFrame.getWidth() - adapter
                    .getLocalBaseSize("DIALOG_SUSPEND_TOOLIMPORT_OFFSETX")) * 1));
            int offsety = getIntValue(1 * adapter
                    .getLocalBaseSize("DIALOG_SUSPEND_TOOLIMPORT_OFFSETY"));

            // x = screen width − (frame width − OFFSETX); for example, a 1920 px screen, a 300 px
            // frame and an offset of 60 give 1920 − 240 = 1680.
            offsetx = adapter.getScreenWidth() - offsetx;

            suspendFrame.setLocation(offsetx, offsety);
        }

        suspendFrame.showSuspendFrame();
    }

    /**
     * Truncates toward zero, so 12.9 becomes 12 and −12.9 becomes −12.
     */
    private int getIntValue(double val)
    {
        return Double.valueOf(val).intValue();
    }

    public void closeToolImportSuspendFrame()
    {
        if (suspendFrame != null)
        {
            suspendFrame.close();
        }
    }

    /**
     * Also reports shown when only the suspend frame's dialog icon is visible, even if the frame
     * itself is hidden.
     */
    public boolean isSuspendFrameShow()
    {
        if (suspendFrame == null)
        {
            return false;
        }
        else
        {
            return suspendFrame.isVisible()
                    || suspendFrame.getDialogIcon().isVisible();
        }
    }

    public void showToolImportSettingFrame()
    {
        if (setFrame == null)
        {
            setFrame = new ToolImportSettingFrame();
            setFrame.setShowInWindow(true);
        }
        setFrame.open();
    }

    public ToolImportSuspendFrame getSuspendFrame()
    {
        return suspendFrame;
    }

    public ToolImportSettingFrame getSetFrame()
    {
        return setFrame;
    }

    /**
     * Builds a non-stored message from "ToolImport" to "System" with empty title and content and
     * all type fields at 0. Any exception is logged and swallowed, so start and exit go on even if
     * broadcasting fails.
     */
    public void notifyMessageCenter(String msgType)
    {
        try
        {
            Message message = new Message();
            message.setSource("ToolImport");
            message.setTitle("");
            message.setContent("");
            message.setDestination("System");
            message.setDataType(0);
            message.getBroadcastPolicy().setType(0);
            message.getNotifyUserPolicy().setType(0);

            message.setCommand(msgType);
            message.setStorage(false);
            MessageCenter.getInstance().sendMessage(message);
        }
        catch (Exception ex)
        {
            this.logger.error("notify messagecenter throws exception");
            this.logger.error(OriLog.logStack(ex));
        }
    }

    public OAlertFrame getAlertMainFrame()
    {
        return alertMainFrame;
    }

    public void setAlertMainFrame(OAlertFrame alertMainFrame)
    {
        this.alertMainFrame = alertMainFrame;
    }

}
