/*
 * Lazily created singleton that owns every window of the tool-import feature: the main frame, the
 * settings frame, the suspend frame and a stored alert frame. The first startToolImport call
 * builds the main frame, shows it in its own JFrame near the right edge of the screen, adds the
 * tray icon, shows the suspend frame when the autostart setting is on, sets the
 * "istoolimportstarted" system property and broadcasts CMD_START_TOOLIMPORT. Later calls only
 * restore or activate that window. exitToolImportNoAsk undoes those steps without asking and nulls
 * the main frame, so the next start rebuilds everything; exitToolImport leaves the decision to the
 * main frame, which asks the user first.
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
import java.beans.PropertyVetoException;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

/**
 * 工具条导入模块管理器
 */
public class ToolImportManager {
    /**
     * Command strings carried by the message that notifyMessageCenter sends, so other modules can
     * react when the tool starts or stops.
     */
    public static final String CMD_START_TOOLIMPORT = "start_toolimport";
    public static final String CMD_EXIT_TOOLIMPORT = "exit_toolimport";

    private Logger logger = OriLog.getLogger(getClass());
    protected static UserLogger userLogger = OriLog.getUserLogger("OriExplorer");
    /**
     * The one shared instance, created by the first getInstance call.
     */
    private static ToolImportManager ince;

    private ToolImportMainFrame mainframe;
    private OAlertFrame alertMainFrame;
    private ToolImportSettingFrame setFrame;
    private ToolImportSuspendFrame suspendFrame;

    private ToolImportManager() {

    }

    public static ToolImportManager getInstance() {
        if (ince == null) {
            ince = new ToolImportManager();
        }
        return ince;
    }

    /**
     * startToolImport leaves mainframe non-null, so it can be iconified straight away; if the
     * iconify is vetoed, the veto is logged and the frame stays open.
     */
    public void autoStartToolImport() {
        startToolImport();
        try {
            mainframe.setIcon(true);
        } catch (PropertyVetoException ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * 启动工具导入功能
     */
    public void startToolImport() {
        //创建功能窗口
        if (mainframe == null) {
            // mainframe is null only before the first start or after exitToolImportNoAsk, so only
            // this branch adds the tray icon and sends the start message.
            mainframe = new ToolImportMainFrame();
            //1、在独立窗口中显示工具导入主功能窗口
            createToolMainFrameWindow();
            //2、显示系统托盘图标
            ToolImportTrayIconManager.getInstance().addToolImportTrayIcon();
            ToolImportSetting toolImportSetting = OISEditorProcessor.getToolImportSetting();
            // A missing setting counts as autostart off, so the suspend frame is not shown.
            if (toolImportSetting != null && toolImportSetting.isSwautostart()) {
                //3、显示拖拽状态条
                showToolImportSuspendFrame();
            }
            DordeniaSystem.getInstance().putProperty("istoolimportstarted", true);
            notifyMessageCenter(CMD_START_TOOLIMPORT);
        } else {
            // With no owner window the standalone window is rebuilt; otherwise the owner is the
            // JFrame set by createToolMainFrameWindow, restored if minimized or else brought to
            // the front.
            if (mainframe.getOwnerWindow() == null) {
                createToolMainFrameWindow();
            } else {
                JFrame frame = (JFrame) mainframe.getOwnerWindow();
                if (frame.getState() == java.awt.Frame.ICONIFIED) {
                    frame.setState(java.awt.Frame.NORMAL);
                } else {
                    mainframe.active();
                }
            }
        }
    }

    /**
     * 创建导入工具主界面的独立显示窗口
     */
    private JFrame createToolMainFrameWindow() {
        JFrame dialog = WindowFrameManager.getInstance().createFrameWindow();
        dialog.setAlwaysOnTop(false);
        // Hiding rather than disposing keeps the window, so a later start can restore it through
        // getOwnerWindow.
        dialog.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        dialog.setTitle(UIAdapterUtil.getInstance().getLocalString("ToolImportMainFrame_Title"));
        dialog.setIconImage(UIAdapterUtil.getInstance().getLocalImage("/explorer/toolimport/titleicon.png"));
        mainframe.setShowInWindow(true);
        mainframe.setOwnerWindow(dialog);
        // Example: screen 1920x1080 and frame 500x700 give x = 1320 and y = 190, so the right edge
        // sits 100 px from the screen edge and the frame is centred vertically.
        int x = UIAdapterUtil.getInstance().screenWidth - mainframe.getWidth() - 100;
        int y = (UIAdapterUtil.getInstance().screenHeight - mainframe.getHeight()) / 2;
        mainframe.open(new Point(x, y));
        return dialog;
    }

    /**
     * 关闭工具导入功能
     */
    public void exitToolImport() {
        // Requires a started tool, because mainframe is dereferenced; the real teardown happens
        // only after the user confirms in the main frame's dialog.
        mainframe.closeTool();
    }

    /**
     * 关闭工具导入功能，不提示
     */
    public void exitToolImportNoAsk() {
        if (mainframe == null) {
            return;
        }
        mainframe.doClose();
        //关闭设置窗口
        if (setFrame != null && setFrame.isVisible()) {
            setFrame.close();
        }
        //关闭拖放窗口
        closeToolImportSuspendFrame();
        //关闭托盘图标
        ToolImportTrayIconManager.getInstance().removeToolImportTrayIcon();
        DordeniaSystem.getInstance().putProperty("istoolimportstarted", false);
        getInstance().notifyMessageCenter(ToolImportManager.CMD_EXIT_TOOLIMPORT);
        // Cleared last, after the exit message is sent, so the next startToolImport takes the full
        // creation path.
        mainframe = null;
    }

    public ToolImportMainFrame getMainframe() {
        return mainframe;
    }

    public void setMainframe(ToolImportMainFrame mainframe) {
        this.mainframe = mainframe;
    }

    /**
     * 显示悬浮球
     */
    public void showToolImportSuspendFrame() {
        // The frame is created and positioned only once; later calls show it again where it was
        // left.
        if (suspendFrame == null) {
            suspendFrame = new ToolImportSuspendFrame();

            UIAdapterUtil adapter = UIAdapterUtil.getInstance();
            Image imageBg = adapter.getGlobalImage("/desktop/guide/update/background.png");
            // The ratios scale the base offsets from the background image size to the real screen.
            // Example: screen width 1920 and image width 1280 give rx = 1.5; a 200 px frame with
            // OFFSETX 40 gives offsetx = 240, so x = 1680.
            double rx = (double) adapter.getScreenWidth() / imageBg.getWidth(null);
            double ry = (double) adapter.getScreenHeight() / imageBg.getHeight(null);

            int offsetx = getIntValue(rx * (suspendFrame.getWidth() - adapter.getLocalBaseSize("DIALOG_SUSPEND_TOOLIMPORT_OFFSETX")));
            int offsety = getIntValue(ry * adapter.getLocalBaseSize("DIALOG_SUSPEND_TOOLIMPORT_OFFSETY"));
            suspendFrame.setLocation(adapter.getScreenWidth() - offsetx, offsety);
        }
        suspendFrame.showSuspendFrame();
    }

    private int getIntValue(double val) {
        // Truncates toward zero, for example 239.9 becomes 239.
        return Double.valueOf(val).intValue();
    }

    /**
     * 关闭悬浮球
     */
    public void closeToolImportSuspendFrame() {
        // Only closes the frame; the object is kept, so showToolImportSuspendFrame reuses it and
        // its position.
        if (suspendFrame != null) {
            suspendFrame.close();
        }
    }

    /**
     * 悬浮球是否显示
     */
    public boolean isSuspendFrameShow() {
        if (suspendFrame == null) {
            return false;
        }
        // The suspend feature counts as shown when either the frame or its dialog icon is visible.
        return suspendFrame.isVisible() || suspendFrame.getDialogIcon().isVisible();
    }

    public void showToolImportSettingFrame() {
        // Created once and marked to show in a window before its first open; later calls just
        // reopen it.
        if (setFrame == null) {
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
     * 通知消息中心，提醒其他模块，工具导入状态发生变更
     */
    public void notifyMessageCenter(String msgType) {
        Message message;
        try {
            // The message goes to "System" with source "ToolImport" and is not stored; any
            // exception is logged and swallowed, so start and exit continue.
            message = new Message();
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

    public OAlertFrame getAlertMainFrame() {
        return alertMainFrame;
    }

    /**
     * Set by the main frame's close check while saving, so further close attempts activate this
     * alert instead of opening another.
     */
    public void setAlertMainFrame(OAlertFrame alertMainFrame) {
        this.alertMainFrame = alertMainFrame;
    }


}
