/*
 * Shows a spreadsheet inside a tool pane by loading it into an OOfficeExplorer and picking what to
 * display from the numeric load result. The pane can show the editor itself or one of several tip
 * panes, whose buttons open the settings app, open a browser page, retry the load or force-open
 * the file. It also listens to the native interface and swaps in a crash tip pane when that
 * interface closes. closeTool closes and drops the editor and unregisters the listener, so later
 * calls to openTool only report an initialization failure.
 */
package com.dordenia.tool.office;

import chrriis.dj.nativeswing.swtimpl.NativeInterface;
import chrriis.dj.nativeswing.swtimpl.NativeInterfaceListener;

import com.dordenia.framework.common.nativekit.ONativeFunctions;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.tool.toolmanager.OBaseToolPane;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.tool.office.util.DsoDocObjHelper;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 * 功能描述: 电子表格
 */

public class OExcelToolPane extends OBaseToolPane implements
        NativeInterfaceListener {

    // Excel编辑组件
    private OOfficeExplorer editor = new OOfficeExplorer();
    /**
     * Last code returned by loadDocument; the tip panes also read it to pick their message text.
     */
    private int loadResult;

    /**
     * A waiting pane is shown until openTool runs and replaces the content.
     */
    public OExcelToolPane() {
        setLayout(new BorderLayout());
        showWaitingPane();
        NativeInterface.addNativeInterfaceListener(this);
    }

    /**
     * 打开表格文件
     *
     * @param path 文件路径
     */

    public void openTool(final String path) {
        // An empty or null path is only logged, so the waiting pane stays visible.
        if (path == null || path.equals("")) {
            logger.error(adapter.getLocalString("FilePath_NULL"));
            return;
        }
        // The editor is null only after closeTool, so opening again on a closed pane shows the
        // init-failure message.
        if (editor == null) {
            logger.error(adapter.getLocalString("Tool_Init_Fail"));
            showErrorMsgPane(adapter.getLocalString("Tool_Init_Fail"));
            return;
        }
        this.filePath = path;

        // The swap of content and the load both run on the event thread, because loadDocument and
        // the pane changes touch Swing and native UI.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                removeAll();
                task();
            }
        });
    }

    private void task() {
        // Codes 1, 8, 10, 6 and 9 each get their own pane; any other code shows the helper's
        // message for that code and is logged as a failure.
        loadResult = editor.loadDocument(filePath);

        if (loadResult == 1) { // 操作成功 1
            showToolPane(editor);
            editor.refresh();
            // Run only after a successful load, to warn when the same file appears to be open in a
            // desktop Excel window.
            checkExcelOpenInDesktop();
        } else if (loadResult == 8) {  // 第一次提示
            showFirstNotifiedPane();
        } else if (loadResult == 10) {  // 需要更改设置
            showChangeSetPane();
        } else if (loadResult == 6) {  // 加载出错，可选择继续打开
            showErrorMsgPane();
        } else if (loadResult == 9) {  // 系统中未安装Office和WPS的情况
            showNoInstallAll();
        } else { //除去上面可能出现的情况外，其余情况调用help函数获取
            showErrorMsgPane(DsoDocObjHelper.getInstance()
                    .getMessage(loadResult, "Excel"));
            logger.error("OfficeExcelEditor Load Failed:"
                    + DsoDocObjHelper.getInstance().getMessage(loadResult, "Excel"));
        }
    }


    private void checkExcelOpenInDesktop() {
        SwingUtilities.invokeLater(() -> {
            ONativeFunctions nat = new ONativeFunctions();
            // Only the file name, without its directory, is passed to the native window check.
            File file = new File(this.filePath);
            String winname = file.getName();
            boolean openInDesktop = nat.isExcelInDesktopWindow(winname);
            logger.info(winname + " isInDesktopWindow " + openInDesktop);
            if (openInDesktop) {
                showOpenHelpPane();
            }
        });
    }

    /**
     * 展示打开提示框
     */

    public void showOpenHelpPane() {
        // Message code 11 is the helper's text for a file already open on the desktop.
        String alertMsg = DsoDocObjHelper.getInstance().getMessage(11, "Excel");
        DsoDocObjHelper.getInstance().showOfficeOpenErrorTip(alertMsg, FrameUtil
                .getParentFrame(OExcelToolPane.this));
    }


    /**
     * 显示窗口崩溃界面
     */

    public void showNativeInterfaceClosedPane() {
        // Code 12 selects the crash message; the help button opens the helper's help frame for the
        // parent frame.
        OfficeTipPane pane = new OfficeTipPane(
                new ImageIcon(adapter.getGlobalImage("/basic/dialog/warning.png")),
                DsoDocObjHelper.getInstance().getMessage(12, "Excel"),
                adapter.getLocalString("Common_Button_Help"));

        pane.getbYes().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                DsoDocObjHelper.getInstance().showOfficeOpenHelpFrame(FrameUtil
                        .getParentFrame(OExcelToolPane.this));
            }
        });

        removeAll();
        add(pane, BorderLayout.CENTER);
        revalidate();
        repaint();
    }


    public void showErrorMsgPane() {
        OfficeTipPane pane = new OfficeTipPane(
                new ImageIcon(adapter.getGlobalImage("/basic/dialog/warning.png")),
                DsoDocObjHelper.getInstance().getMessage(loadResult, "Excel"),
                adapter.getLocalString("Office_Btn_Continue"));

        pane.getbYes().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Continue forces the open through load, which returns no status code, then shows
                // the editor and clears the tool manager's Excel flag if it was set.
                editor.load(filePath);
                OExcelToolPane.this.removeAll();
                showToolPane(editor);
                if (ToolManager.getToolManager().isExcelFlag()) {
                    ToolManager.getToolManager().setExcelFlag(false);
                }

                editor.refresh();
                checkExcelOpenInDesktop();
            }
        });

        removeAll();
        add(pane, BorderLayout.CENTER);
        revalidate();
        repaint();
    }


    public void showFirstNotifiedPane() {
        OfficeTipPane pane = new OfficeTipPane(
                new ImageIcon(adapter.getGlobalImage("/basic/dialog/information.png")),
                DsoDocObjHelper.getInstance().getMessage(loadResult, "Excel"),
                adapter.getGlobalString("Global_Topic_Setting"),
                adapter.getGlobalString("Global_Button_Know"));

        pane.getbYes().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                openSettingApp();
            }
        });

        // The "know" button just runs task again, which calls loadDocument anew and may land on a
        // different pane.
        pane.getbNo().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                removeAll();
                task();
            }
        });

        removeAll();
        add(pane, BorderLayout.CENTER);
        revalidate();
        repaint();
    }


    public void showChangeSetPane() {
        OfficeTipPane pane = new OfficeTipPane(
                new ImageIcon(adapter.getGlobalImage("/basic/dialog/information.png")),
                DsoDocObjHelper.getInstance().getMessage(loadResult, "Excel"),
                adapter.getGlobalString("Global_Topic_Setting"));

        pane.getbYes().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                openSettingApp();
            }
        });

        removeAll();
        add(pane, BorderLayout.CENTER);
        revalidate();
        repaint();
    }


    public void showNoInstallAll() {
        OfficeTipPane pane = new OfficeTipPane(
                new ImageIcon(adapter.getGlobalImage("/basic/dialog/information.png")),
                DsoDocObjHelper.getInstance().getMessage(loadResult, "Excel"),
                adapter.getGlobalString("ToolManager_Download_WPS"));

        pane.getbYes().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                openBrowserApp();
            }
        });

        removeAll();
        add(pane, BorderLayout.CENTER);
        revalidate();
        repaint();
    }


    private void openSettingApp() {
        HashMap<String, Object> msg = new HashMap<>();
        // Opens the settings app with its left menu set to the Office tool settings item.
        msg.put("itemid", "OriOffice.ToolSettingPage");
        OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem", new Object[]{msg}, true);
    }


    private void openBrowserApp() {
        // Starts the browser app first so the visitPage action that follows has a target.
        OAppManager.getInstance().execApplication("OriWebBrowser", new Object[]{false});
        String webSite = adapter.getGlobalString("ToolManager_Wps_Official_Website");
        OAppManager.getInstance().execAction("OriWebBrowser", "visitPage", new Object[]{webSite}, true);
    }

    /**
     * 保存工具
     */

    public void saveTool() {
        editor.save();
    }

    /**
     * 判断是否需要保存
     */

    public boolean isModify() {
        return editor.isDirty();
    }

    /**
     * 关闭工具
     */

    public void closeTool() {
        editor.close();
        // Setting the editor to null makes a later openTool report Tool_Init_Fail instead of
        // reusing the closed control.
        editor = null;
        NativeInterface.removeNativeInterfaceListener(this);
    }


    @Override
    public void nativeInterfaceInitialized() {
    }


    @Override
    public void nativeInterfaceOpened() {
    }


    @Override
    public void nativeInterfaceClosed() {
        // When the native interface goes down, the pane content is replaced by the crash tip pane.
        showNativeInterfaceClosedPane();
    }
}
