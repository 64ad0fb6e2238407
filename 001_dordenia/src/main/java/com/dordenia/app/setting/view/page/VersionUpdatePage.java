/*
 * Builds the version and update page of the settings window: a title line, the logo with the
 * current version beside it, and two links. The constructor creates the components, adds them, and
 * hands positioning to reLayout, which sets absolute bounds once a width is known. The check link
 * shows a waiting dialog and starts a background thread that tests connectivity and the server,
 * prefers a full version over a patch, and asks whether to download or install. A finished
 * download comes back as a change event that offers to install. The history link opens a frame
 * with the update explanation panel; every dialog is opened on and locked to the settings frame.
 */
package com.dordenia.app.setting.view.page;

import com.dordenia.app.setting.SettingFrame;
import com.dordenia.app.setting.model.VersionUpdatePageModel;
import com.dordenia.app.setting.util.LayoutUtil;
import com.dordenia.app.setting.util.SettingCache;
import com.dordenia.app.setting.view.comp.DordeniaUpdateExplainPanel;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.sysupd.UpdCheck;
import com.dordenia.framework.sysupd.UpdDownload;
import com.dordenia.framework.sysupd.UpdInstall;
import com.dordenia.framework.sysupd.event.SysUpdChangeEvent;
import com.dordenia.framework.sysupd.event.SysUpdChangeListener;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.version.VersionManager;
import com.dordenia.framework.widget.basic.OHref;
import com.dordenia.framework.widget.basic.OTitleLine;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Listens to both links itself and tells them apart by action command.
 */
public class VersionUpdatePage extends BaseSettingPage implements ActionListener {
    /**
     * Single source of fonts, sizes, colours, images and localized strings for the whole page.
     */
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    /**
     * Passed to the base page constructor as the page identifier.
     */
    public static final String ID = "OriSetting.VersionUpdatePage";
    private VersionUpdatePageModel model; //模型
    private OTitleLine title; //标题行
    private JLabel logo;//徽标
    private JLabel version;
    private OHref hrefUpdate; //升级
    private OHref hrefUpdateHistory;
    /**
     * Line height of the body font, measured in initComponents.
     */
    private int compHeight; //组件的基本大小
    /**
     * Base spacing unit; every offset in reLayout is a multiple of it.
     */
    private int space;
    /**
     * Logo size is taken from the loaded image and used unchanged as the logo's bounds.
     */
    private int logoHeight;
    private int logoWidth;
    /**
     * Replaced by each check, so closeWaitingDialog always acts on the most recent waiting dialog.
     */
    private ONormalFrame waitingFrame; //正在等待的对话框
    /**
     * A new thread is created for every click on the check link.
     */
    private CheckSysUpdateThread checkSysUpd; //检查系统升级的进程

    public VersionUpdatePage() {
        super(ID);
        init();
    }

    /**
     * Order matters: components must exist before calParameters adds them to the page.
     */
    private void init() {
        initComponents();
        calParameters();
        addComponents();
    }

    /**
     * Creates and styles every child component, registering this page as listener on both links.
     */
    @Override
    public void initComponents() {
        Font bodyFont = adapter.getGlobalFont("BODY_FONT");
        adapter.getGlobalFont("DESCRIPTION_FONT");
        compHeight = adapter.getStringH(bodyFont);
        space = adapter.getGlobalBaseSize("SPACING");
        model = new VersionUpdatePageModel();
        title = new OTitleLine(); //标题线的设定
        title.setPreferredSize(new Dimension(200, 200));
        title.setNameText(adapter.getLocalString("Setting_SettingModel_Version_Update"));
        title.setTextColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
        title.setLineColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
        // The cast requires the adapter to return a BufferedImage, whose width and height later
        // size the logo.
        BufferedImage logoimg = (BufferedImage) adapter
            .getGlobalImage("/basic/logo/logo.png");
        logo = new JLabel(new ImageIcon(logoimg));
        logoHeight = logoimg.getHeight();
        logoWidth = logoimg.getWidth();
        version = new JLabel("", JLabel.LEFT);
        version.setFont(bodyFont);
        version.setOpaque(false);
        // The version text is wrapped in HTML around the version string from VersionManager.
        version.setText("<html><left>Dordenia "
            + VersionManager.getInstance().getVersion() + "</left></html>");

        hrefUpdate = new OHref(adapter.getLocalString("Setting_VersionUpdatePage_Check_New_Version"));
        // These command strings must match the ones compared in actionPerformed, or the click does
        // nothing.
        hrefUpdate.setActionCommand("checkVersion");
        hrefUpdate.addActionListener(this);

        hrefUpdateHistory = new OHref(adapter.getLocalString("Setting_AboutPage_History_Update_Description"));
        hrefUpdateHistory.setActionCommand("showVersionContennt");
        hrefUpdateHistory.addActionListener(this);

    }

    /**
     * With the null layout, the bounds set in reLayout are the only positioning the children get.
     */
    @Override
    public void calParameters() {
        setLayout(null);
        add(title);
        add(logo);
        add(version);
        add(hrefUpdate);
        add(hrefUpdateHistory);
    }

    /**
     * Stacks the children top to bottom. With space 5, width 600, title text height 20, a 64x64
     * logo and version text height 15: the title gets (30,20,540,40); x moves to 50; the logo gets
     * (50,65,64,64); the version gets (134,109,w,20) so its bottom meets the logo's; the check
     * link gets (50,149,w,20) and the history link (50,174,w,20).
     */
    @Override
    protected void reLayout() {
        int offsetx = space * 6; //屏幕左侧起始点的横坐标
        int offsety = space * 4;
        int height = 0;
        int width = getWidth();
        // Before the page has been sized there is nothing to lay out against, so it returns early.
        if (width <= 0) return;

        int titleLineH = adapter.getStringH(title.getNameTextFont());
        title.setBounds(offsetx, offsety, width - offsetx * 2, titleLineH * 2);
        offsety += titleLineH * 2;
        offsety += space;


        // Everything below the title is indented a further four spacing units.
        offsetx += (space * 4);

        logo.setBounds(offsetx, offsety, logoWidth, logoHeight);
        offsety += logoHeight;
        height = adapter.getStringH(version.getFont()) + space;
        int strWidth = adapter.getStringW(version.getFont(), version.getText()) + space;
        // The y position is the logo's bottom minus the label height, which aligns the label with
        // the logo's lower edge.
        version.setBounds(offsetx + logoWidth + (space * 4), offsety - height, strWidth, height);
        offsety += (space * 4);
        // Link widths are their measured text widths, while the height is reused from the version
        // label.
        strWidth = adapter.getStringW(hrefUpdate.getFont(), hrefUpdate.getText());
        hrefUpdate.setBounds(offsetx, offsety, strWidth, height);
        offsety += height;
        offsety += space;
        strWidth = adapter.getStringW(hrefUpdateHistory.getFont(), hrefUpdateHistory.getText());
        hrefUpdateHistory.setBounds(offsetx, offsety, strWidth, height);

    }

   /**
    * The waiting dialog is opened before the thread starts, so the thread can close it from any of
    * its outcomes.
    */
   public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("checkVersion")) {
            showWaitingDialog();
            checkSysUpd = new CheckSysUpdateThread();
            checkSysUpd.setName("CheckSysUpdateThread");
            checkSysUpd.start();
        } else if (e.getActionCommand().equals("showVersionContennt")) {
            showDordeniaUpdateExplainDialog();
        }
    }

    /**
     * Opens an 800x600 history frame that cannot be iconified or maximized, using the settings
     * frame's icon.
     */
    private void showDordeniaUpdateExplainDialog() {
        ONormalFrame frame = new ONormalFrame(adapter
            .getLocalString("Setting_AboutPage_History_Update_Description"),
            "OriSetting", false, null);
        frame.setSize(800,600);
        frame.setIconifiable(false);
        frame.setMaximizable(false);
        frame.setFrameIcon(SettingCache.getSettingFrame().getFrameIcon());
        frame.setTitle(adapter.getLocalString("Setting_AboutPage_History_Update_Description"));
        DordeniaUpdateExplainPanel panel = new DordeniaUpdateExplainPanel();
        frame.setWorkPane(panel);
        frame.open();
        // Locked to the settings frame only after opening, the same order addToSettingFrame
        // follows.
        frame.lockFrame(SettingCache.getSettingFrame());

    }




    //显示等待窗口
    private void showWaitingDialog() {
        // The button flags are {true, false, false}; the button returned by getBtnYes is then
        // relabelled and wired to close.
        waitingFrame = new ONormalFrame(adapter.getGlobalString("Global_Title_Alert"), "OriSetting", true, new boolean[]{true, false, false});
        waitingFrame.setSize(700, 300);
        waitingFrame.setIconifiable(false);
        waitingFrame.setMaximizable(false);
        waitingFrame.getBtnYes().setText(adapter.getGlobalString("Global_Button_Cancel"));
        // This listener only closes the dialog; the check thread keeps running and may still show
        // its result.
        waitingFrame.getBtnYes().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                waitingFrame.close();
            }
        });
        OWaiting waiting = new OWaiting(adapter.getLocalString("Setting_VersionUpdatePage_Checking_And_Wait"));
        waitingFrame.setWorkPane(waiting);
        addToSettingFrame(waitingFrame);
    }

    //关闭等待框
    private void closeWaitingDialog() {
        // Null until the first check, so the guard allows a call before any waiting dialog exists.
        if (waitingFrame != null) {
            waitingFrame.close();
        }
    }

    //把框架加到设置的窗口中去
    private void addToSettingFrame(OBaseFrame alert) {

        // Gives the dialog the settings frame's class and icon, hides its own icon, opens it and
        // locks it to the settings frame.
        SettingFrame settingFrame = SettingCache.getSettingFrame();
        alert.setFrameIconShowed(false);
        alert.setFrameClass(settingFrame.getFrameClass());
        alert.setFrameIcon(settingFrame.getFrameIcon());
        alert.open();
        alert.lockFrame(settingFrame);
    }

    //检查系统升级
    class CheckSysUpdateThread extends Thread implements SysUpdChangeListener {
        /**
         * Checker, loader and installer are created in run and shared with the prompts and the
         * event handler below.
         */
        private UpdCheck checker; //检查升级信息
        private UpdDownload loader; //下载升级文件
        private UpdInstall installer; //安装升级



        /**
         * Runs off the event thread; each early exit closes the waiting dialog before showing a
         * message.
         */
        public void run() {
            checker = new UpdCheck();
            // Connectivity is tested before the server, and either failure shows the checker's own
            // return message.
            if (!checker.checkInternet()) {
                closeWaitingDialog();
                LayoutUtil.alert(adapter.getGlobalString("Global_Title_Alert"), checker.getReturnMsg(), null);
                return;
            }
            if (!checker.checkServer()) {
                closeWaitingDialog();
                LayoutUtil.alert(adapter.getGlobalString("Global_Title_Alert"), checker.getReturnMsg(), null);
                return;
            }

            // The loader is built from the checker and the installer from the loader; registering
            // this thread on both supports routes their change events to sysUpdChanged.
            loader = new UpdDownload(checker);
            loader.setParentFrame(SettingCache.getSettingFrame());
            loader.getDownloadSupport().addSysUpdChangeListener(this);
            installer = new UpdInstall(loader);
            installer.getSupport().addSysUpdChangeListener(this);

            // A full version takes precedence; patches are considered only when no version install
            // is needed.
            if (checker.needInstallVersion()) {
                if (loader.needDownloadVersion()) {
                    closeWaitingDialog();
                    askDownloadVersion(adapter.getGlobalString("Launch_Check_New_Version_And_Install_Or_Not"));
                } else {
                    // A loader return code of -1 means no download is needed but the loader
                    // failed, so its message is shown instead of the install prompt.
                    if (loader.getReturnCode() == -1) {
                        closeWaitingDialog();
                        LayoutUtil.alert(adapter.getGlobalString("Global_Title_Alert"),loader.getReturnMsg(), null);
                        return;
                     }
                    closeWaitingDialog();
                    askInstall(adapter.getGlobalString("Launch_Check_New_Version_And_Install_Or_Not"));
                }
            } else {
                checkPatch();
            }
        }




        /**
         * Only a successful download leads anywhere, to the install prompt; error and stop events
         * return with no further action.
         */
        public void sysUpdChanged(SysUpdChangeEvent e) {
        String changeType = e.getChangeType();
        if (changeType.equals("download_success")) {
          completeDownload(adapter
              .getLocalString("Setting_VersionUpdatePage_Install_And_Unsave_Is_Confirm"));
        } else if (changeType.equals("download_error")) {
          return;
        } else if (changeType.equals("download_stop")) {
          return;
        }

      }

        /**
         * Mirrors the version branch for patches, ending in an OK-only message when neither a
         * version nor a patch is needed.
         */
        private void checkPatch() {
            if (checker.needInstallPatch()) {
                if (loader.needDownloadPatch()) {
                    closeWaitingDialog();
                    askDownloadPatch(adapter.getGlobalString("Launch_SysUpd_Tip_DownloadAndInstallPatch_Setting"));
                } else {
                    if (loader.getReturnCode() == -1) {
                        closeWaitingDialog();
                        LayoutUtil.alert(adapter.getGlobalString("Global_Title_Alert"),loader.getReturnMsg(), null);
                        return;
                    }
                    closeWaitingDialog();
                    askInstall(adapter.getGlobalString("Launch_SysUpd_Tip_AskInstallPatch"));
                }
            } else {
                closeWaitingDialog();
                LayoutUtil.alert(adapter.getGlobalString("Global_Title_Alert"), adapter.getLocalString("Setting_VersionUpdatePage_Current_Is_New_Version"), OConfirmFrame.ConfirmType.OK);
            }
        }

        /**
         * After the dialog closes, the executer checks whether OK was clicked and only then starts
         * the version download, whose completion arrives through sysUpdChanged.
         */
        private void askDownloadVersion(String msg) {
            OConfirmFrame confirm = new OConfirmFrame(adapter.getGlobalString("Global_Title_Alert"), "", "", OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true, true, false});
            OBaseFrameExecuter confirmExecuter = new OBaseFrameExecuter() {
                public void doBeforeClose() {
                }

                public void doAfterClose() {
                    OConfirmFrame frame = (OConfirmFrame) getFrame();
                    //确定安装
                    if (frame.isOkClicked()) {
                        loader.downloadVersion();
                    }
                }
            };

            confirm.setFrameExecuter(confirmExecuter);
            confirm.setCloseEnabled(true);
            confirm.getBtnYes().setText(adapter.getGlobalString("Launch_Yes_Load_And_Install"));
            confirm.getBtnNo().setText(adapter.getGlobalString("Launch_No_Continual_Use"));
            confirm.setSize(adapter.getGlobalBaseSize("SYSUPD_DIALOG_DOWNLOADTIP_WIDTH"), adapter.getGlobalBaseSize("SYSUPD_DIALOG_DOWNLOADTIP_HEIGHT"));
            confirm.setSupportHTML(true);
            int size = adapter.getGlobalFont("MIN_FONT").getSize();
            // Any format specifiers in the localized text are filled with the MIN_FONT point size,
            // passed three times for up to three placeholders.
            msg = String.format(msg, size, size, size);
            confirm.setAlertMsg(msg);
            addToSettingFrame(confirm);
        }

        /**
         * Same prompt as for a version, except the message goes to the constructor and OK starts
         * the patch download.
         */
        private void askDownloadPatch(String msg) {
            OConfirmFrame confirm = new OConfirmFrame(adapter.getGlobalString("Global_Title_Alert"), "", msg, OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true, true, false});
            OBaseFrameExecuter confirmExecuter = new OBaseFrameExecuter() {
                public void doBeforeClose() {
                }

                public void doAfterClose() {
                    OConfirmFrame frame = (OConfirmFrame) getFrame();
                    //确定安装
                    if (frame.isOkClicked()) {
                        loader.downloadPatch();
                    }
                }
            };
            confirm.setFrameExecuter(confirmExecuter);
            confirm.setCloseEnabled(true);
            confirm.getBtnYes().setText(adapter.getGlobalString("Launch_Yes_Load_And_Install"));
            confirm.getBtnNo().setText(adapter.getGlobalString("Launch_No_Continual_Use"));
            confirm.setSize(adapter.getGlobalBaseSize("SYSUPD_DIALOG_DOWNLOADTIP_WIDTH"), adapter.getGlobalBaseSize("SYSUPD_DIALOG_DOWNLOADTIP_HEIGHT"));
            confirm.setSupportHTML(true);
            int size = adapter.getGlobalFont("MIN_FONT").getSize();
            msg = String.format(msg, size, size, size);
            confirm.setAlertMsg(msg);
            addToSettingFrame(confirm);
        }

        /**
         * Used when the files are already present; confirming calls DordeniaSystem exit with code
         * 2206, while declining leaves the application running.
         */
        private void askInstall(String msg) {
            OConfirmFrame confirm = new OConfirmFrame(adapter.getGlobalString("Global_Title_Alert"), "", msg, OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true, true, false});
            OBaseFrameExecuter confirmExecuter = new OBaseFrameExecuter() {
                public void doBeforeClose() {
                }

                public void doAfterClose() {
                    OConfirmFrame frame = (OConfirmFrame) getFrame();
                    //确定安装
                    if (frame.isOkClicked()) {
                        DordeniaSystem.getInstance().exit(2206);
                    }
                }
            };

            confirm.setFrameExecuter(confirmExecuter);
            confirm.setCloseEnabled(true);
            confirm.getBtnYes().setText(adapter.getGlobalString("Launch_Yes_Install"));
            confirm.getBtnNo().setText(adapter.getGlobalString("Launch_No_Continual_Use"));
            // Sized and formatted as the download prompts are.
            confirm.setSize(adapter.getGlobalBaseSize("SYSUPD_DIALOG_DOWNLOADTIP_WIDTH"), adapter.getGlobalBaseSize("SYSUPD_DIALOG_DOWNLOADTIP_HEIGHT"));
            confirm.setSupportHTML(true);
            int size = adapter.getGlobalFont("MIN_FONT").getSize();
            msg = String.format(msg, size, size, size);
            confirm.setAlertMsg(msg);
            addToSettingFrame(confirm);
        }

        /**
         * Overrides the button handlers instead of using a frame executer: OK closes the dialog,
         * then exits with code 2206; No only closes it.
         */
        private void completeDownload(String msg) {
            OConfirmFrame alert = new OConfirmFrame(adapter.getGlobalString("Global_Title_Alert"), "OriSetting", msg, OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true, true, false}) {
                public void btnOkClick() {
                    close();
                    DordeniaSystem.getInstance().exit(2206);
                }

                public void btnNoClick() {
                    close();
                }
            };
            // Runs on a download event, so it closes any waiting dialog that is still open before
            // the prompt is shown.
            closeWaitingDialog();
            alert.getBtnYes().setText(adapter.getGlobalString("Global_Button_Ok"));
            alert.getBtnNo().setText(adapter.getGlobalString("Global_Button_Cancel"));
            addToSettingFrame(alert);
        }
    }


}
