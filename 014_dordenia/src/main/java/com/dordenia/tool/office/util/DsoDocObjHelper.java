/*
 * Wraps OleTool queries about office documents that are open on this machine. It keeps a shared
 * list of the paths this application opened itself, so each running document can be told to be
 * inside or outside it. OleTool reports running documents as one comma-separated string;
 * getAllRunningDocs splits that string and filters it by extension, and most of the other checks
 * build on it or on GetDocServerState. startCheck runs the server-state query on a background
 * thread and publishes the result through the static status and finish fields. The class also
 * turns the FAILURE codes into localized messages and shows a warning dialog that can lead on to
 * an HTML help frame.
 */
package com.dordenia.tool.office.util;

import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.tool.frame.HtmlViewerFrame;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.ole.OleTool;
import com.dordenia.sysplat.common.tool.registery.RegisteryTool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class DsoDocObjHelper {
    private static Logger logger = OriLog.getLogger(DsoDocObjHelper.class);
    private static DsoDocObjHelper inst = null;
    /**
     * Created only together with the singleton in getInstance and null until then, so the instance
     * methods that read it need an object obtained from getInstance.
     */
    private static List<String> runningDocPaths;
    /**
     * getMessage maps each failure code to a localized text; any other value, SUCCESS included,
     * falls to the success text.
     */
    public static final int SUCCESS = 1;//成功
    public static final int FAILURE_NOINSTALL_MSOFFICE = 2;//未安装office
    public static final int FAILURE_NOINSTALL_OFFICEACTIVEX = 3; //当前机器没有安装Office ActiveX插件
    public static final int FAILURE_INVALIDPATH = 4;//无效的文件路径
    public static final int FAILURE_REPEAT = 5;//重复操作
    public static final int FAILURE_SERVERBUSY = 6;//Server busy
    public static final int FAILURE_ACCESS = 7;//访问受阻
    public static final int FAILURE_FIRST_NOTIFIED = 8;//首次打开提示对话框
    public static final int FAILURE_NO_INSTALL_ALL = 9;//WPS和office都没安装
    public static final int FAILURE_CHANGE_SET = 10;//只有wps客户端并对wps修改了选项
    public static final int FAILURE_OPEN_IN_OUTER = 11;//文件在客户端外打开了
    public static final int FAILURE_NATIVEINTERFACE_CLOSED = 12;//native接口被禁用

    /**
     * Replaced on every startCheck call, so it refers only to the most recent check.
     */
    public Thread checkThread;

    // -2: check not started, -1: check running, otherwise the server state
    public static long status = -2;

    /**
     * Set true by the check thread only after GetDocServerState returns; if the query throws, it
     * stays false.
     */
    public static boolean finish = false;

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    /**
     * Synchronized so that concurrent first calls create exactly one instance and one path list.
     */
    public static synchronized DsoDocObjHelper getInstance() {
        if (inst == null) {
            inst = new DsoDocObjHelper();
            runningDocPaths = new ArrayList<String>();
        }
        return inst;
    }

    /**
     * Resets status and finish, then starts a thread that sets status to -1 while the query runs
     * and then to the returned state. If the query throws, the exception is logged and status
     * stays -1.
     */
    public void startCheck(final String dcocPath) {
        DsoDocObjHelper.finish = false;
        DsoDocObjHelper.status = -2;
        this.checkThread = new Thread(new Runnable() {
            public void run() {
                try {
                    DsoDocObjHelper.status = -1;
                    DsoDocObjHelper.status = OleTool.GetDocServerState(dcocPath);
                    DsoDocObjHelper.finish = true;
                } catch (Exception ex) {
                    logger.error(OriLog.logStack(ex));
                }
            }

        });
        this.checkThread.start();
        DsoDocObjHelper.finish = false;
    }

    /**
     * Returns true if any path in runningDocPaths appears followed by a comma in the running-docs
     * string, e.g. "C:\a.doc" matches in "C:\a.doc,C:\b.xls,".
     */
    public boolean isRunning(String docName) throws Exception {
        String result = OleTool.GetRunningDocs();
        boolean running = false;
        for (int i = 0; i < runningDocPaths.size(); i++) {
            if (result.contains(runningDocPaths.get(i) + ",")) {
                running = true;
            }
        }
        return running;
    }

    /**
     * Stops at the first open ppt or pptx document that is not in runningDocPaths. The comparison
     * is exact string equality, so a path must match the form stored by
     * addRunningDocInsideDordenia.
     */
    public boolean isPptRunningOutsideDordenia() throws Exception {
        boolean outside = false;
        List<String> list = getAllRunningDocs("ppt");
        for (int i = 0; i < list.size(); i++) {
            if (runningDocPaths.contains(list.get(i)) == false) {
                outside = true;
                break;
            }
        }
        return outside;
    }

    /**
     * Empty pieces, such as the one after a trailing comma, are skipped. A null or blank extName
     * keeps every name. Otherwise a name is kept if it ends in "."+ext or "."+ext+"x",
     * case-sensitively: "ppt" keeps "a.ppt" and "b.pptx" but not "c.pps" or "D.PPT".
     */
    public List<String> getAllRunningDocs(String extName) throws Exception {
        List<String> list = new ArrayList<String>();
        String result = OleTool.GetRunningDocs();
        String[] resArray = result.split(",");
        for (int i = 0; i < resArray.length; i++) {
            if (resArray[i].isEmpty()) {
                continue;
            }
            if (extName == null || extName.trim().isEmpty()) {
                list.add(resArray[i]);
            } else if (resArray[i].endsWith("." + extName) || resArray[i].endsWith("." + extName + "x")) {
                list.add(resArray[i]);
            }
        }
        return list;
    }

    /**
     * Any nonzero server state counts as busy, and only zero means free.
     */
    public boolean isOLEServerBusy(String path) throws Exception {
        boolean busy = true;
        Long result = OleTool.GetDocServerState(path);
        busy = result != 0;

        return busy;
    }

    /**
     * If the query throws, the error is logged and the empty list is used, so the result is false.
     * Paths must match exactly.
     */
    public boolean isDocRunning(String path) {
        List<String> list = new ArrayList<String>();
        try {
            list = getAllRunningDocs("");
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return list.contains(path);
    }

    public void addRunningDocInsideDordenia(String path) {
        // Skipping duplicates means the single remove call below clears the path entirely;
        // removing an absent path does nothing.
        if (!runningDocPaths.contains(path)) {
            runningDocPaths.add(path);
        }
    }

    public void removeRunningDocInsideDordenia(String path) {
        runningDocPaths.remove(path);
    }

    /**
     * Accepts only paths whose lowercased end matches "." plus one of the word, excel or ppt
     * extensions from ToolManager. For example, "Report.DOCX" passes if "docx" is listed. Null
     * returns false.
     */
    public boolean isValidFilePath(String path) {
        boolean valid = false;
        if (path == null) {
            return valid;
        }
        String tmpPath = path.toLowerCase();
        List<String> extensions = new ArrayList<String>();
        extensions.addAll(ToolManager.getToolManager().getExtension("word"));
        extensions.addAll(ToolManager.getToolManager().getExtension("excel"));
        extensions.addAll(ToolManager.getToolManager().getExtension("ppt"));
        for (String ext : extensions) {
            if (tmpPath.endsWith("." + ext.toLowerCase())) {
                valid = true;
                break;
            }
        }
        return valid;
    }

    /**
     * docType fills the %s placeholders of the localized templates; the server-busy text uses it
     * twice.
     */
    public String getMessage(int msgCode, String docType) {
        switch (msgCode) {
            case FAILURE_NOINSTALL_MSOFFICE:
                return String.format(adapter.getLocalString("Office_Not_Installed_MS"), docType);
            case FAILURE_NOINSTALL_OFFICEACTIVEX:
                return adapter.getLocalString("Office_Not_Installed_OfficeActive_Plugin");
            case FAILURE_INVALIDPATH:
                return String.format(adapter.getLocalString("Office_Document_Illegal_And_Cant_Open"), docType);
            case FAILURE_REPEAT:
                return adapter.getLocalString("Office_Document_Cant_Open_Again");
            case FAILURE_SERVERBUSY:
                return String.format(adapter.getLocalString("Office_Running_Out_Dordenia_And_Close_First"), docType, docType);
            case FAILURE_ACCESS:
                return adapter.getLocalString("Office_Visit_Fail");
            case FAILURE_FIRST_NOTIFIED:
                String openApp = null;
                String tmpApp = null;
                // When the registry check succeeds, office is named as the opening application and
                // WPS as the other; otherwise the roles swap. The order of the format arguments
                // follows that.
                if (RegisteryTool.checkOfficeOpenEx()) {
                    openApp = "office";
                    tmpApp = "WPS";
                } else {
                    openApp = "WPS";
                    tmpApp = "office";
                }
                String message = String.format(adapter.getLocalString("Office_When_Wps_Office_Install"), openApp, tmpApp, docType);
                return message;
            case FAILURE_NO_INSTALL_ALL:
                return String.format(adapter.getLocalString("Office_When_Wps_Office_No_Install"), docType);
            case FAILURE_CHANGE_SET:
                return adapter.getLocalString("Office_When_Wps_But_No_Office");
            case FAILURE_OPEN_IN_OUTER:
                return String.format(adapter.getLocalString("Office_Warn_OpenInOuter"), docType);
            case FAILURE_NATIVEINTERFACE_CLOSED:
                return String.format(adapter.getLocalString("Office_Warn_NativeInterfaceClosed"), docType);
            default:
                return adapter.getLocalString("Office_Success");
        }
    }

    /**
     * Appends msg plus the platform line separator to a fixed file, creating the file when it is
     * missing. Every IOException is swallowed, and if the writer cannot be opened nothing is
     * written.
     */
    public void writeLog(String msg) {
        File file = new File("c:\\111.txt");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
            }
        }
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(file, true));
        } catch (IOException e) {
        }
        if (writer == null) {
            return;
        }
        try {
            writer.write(msg);
            writer.newLine();
        } catch (IOException e) {
        }
        try {
            writer.close();
        } catch (IOException e) {
        }
    }

    /**
     * The confirm button is relabelled as Help. Clicking it closes the dialog first and then opens
     * the help frame for the same parent, which the listener captures, so the parameter must stay
     * effectively final.
     */
    public static void showOfficeOpenErrorTip(String alertMsg, OBaseFrame parent) {
        final UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
        //1-帮助  0-关闭
        String bottomMsg = adapterUtil.getLocalString("Common_Tip_Help");
        final OConfirmFrame confirm = new OConfirmFrame(adapterUtil.getGlobalString("Global_Title_Alert"), "",
                alertMsg, OConfirmFrame.ConfirmType.WARN, new boolean[]{true, false, false});
        confirm.setBottomTipMsg(bottomMsg);
        confirm.getBtnYes().setText(adapterUtil.getLocalString("Common_Button_Help"));
        confirm.getBtnYes().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                confirm.close();
                showOfficeOpenHelpFrame(parent);
            }
        });
        // With a parent, the dialog takes its frame class, icon and window mode. It is locked to
        // the parent only after open.
        if (parent != null) {
            confirm.setFrameClass(parent.getFrameClass());
            confirm.setFrameIcon(parent.getFrameIcon());
            confirm.setShowInWindow(parent.isShowInWindow());
        }
        confirm.open();
        if (parent != null) {
            confirm.lockFrame(parent);
        }
    }

    /**
     * The size comes from localized base sizes, and the content is the local OfficeHelp.htmlx
     * document. The frame copies a non-null parent's settings and locks to it in the same way as
     * showOfficeOpenErrorTip.
     */
    public static void showOfficeOpenHelpFrame(OBaseFrame parent) {
        UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
        int width = adapterUtil.getLocalBaseSize("DIALOG_SHOWHELP_WIDTH");
        int height = adapterUtil.getLocalBaseSize("DIALOG_SHOWHELP_HEIGHT");
        HtmlViewerFrame showHelpFrame =
                new HtmlViewerFrame(adapterUtil.getLocalString("Pips_ImportContact_ShowHelp"), width, height,
                        adapterUtil.getLocalDocument("OfficeHelp.htmlx"));
        if (parent != null) {
            showHelpFrame.setFrameClass(parent.getFrameClass());
            showHelpFrame.setFrameIcon(parent.getFrameIcon());
            showHelpFrame.setShowInWindow(parent.isShowInWindow());
        }
        showHelpFrame.open();
        if (parent != null) {
            showHelpFrame.lockFrame(parent);
        }
    }
}
