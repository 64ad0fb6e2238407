/*
 * Builds a settings page with three sections: backup, recover and find. Each section has a heading
 * label, a wrapped description and a button, and the buttons' action commands go to the page's
 * controller. The constructor links the model, the page and the controller before it builds the
 * components, and reLayout places every component by hand because the page uses no layout manager.
 * The backup flow runs from chooseBackupPath through checkBackupPath and backupConfirm to
 * model.startBackup. The recover flow runs from chooseRecoverFile through
 * BackupAndRestoreUtil.checkRecoverPath and recoverConfirm to model.startRecover, and every dialog
 * is locked to the cached setting frame.
 */
package com.dordenia.app.setting.view.page;

import com.dordenia.app.setting.SettingFrame;
import com.dordenia.app.setting.controller.PipsOperationPageController;
import com.dordenia.app.setting.event.ModelChangeEvent;
import com.dordenia.app.setting.event.ModelChangeListener;
import com.dordenia.app.setting.model.PipsOperationPageModel;
import com.dordenia.app.setting.util.LayoutUtil;
import com.dordenia.app.setting.util.SettingCache;
import com.dordenia.framework.setting.base.view.OSettingBasePane;
import com.dordenia.framework.sysmanage.util.BackupAndRestoreUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OLocalSelectFilesWindow;
import com.dordenia.framework.widget.basic.OTitleLine;
import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowEvent;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowListener;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTextArea;

import org.apache.log4j.Logger;

/**
 * @Comments 备份与恢复
 **/


public class PipsOperationSettingPage extends OSettingBasePane implements ModelChangeListener {
    private Logger logger = OriLog.getLogger(getClass());
    /** 国际化适配 **/

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    /**
     * Created as a field initializer, so it already exists when the constructor registers the
     * listener and hands the model to the controller.
     */
    private PipsOperationPageModel model = new PipsOperationPageModel();
    private PipsOperationPageController controller;

    /** 标题 **/
    private OTitleLine title;

    /** 控件 **/
    private JLabel labelBackup;
    private JTextArea labelBackupDesc;
    private OButtonEx btnBackup;

    private JLabel labelRecover;
    private JTextArea labelRecoverDesc;
    private OButtonEx btnRecover;

    private Font bodyFont;
    private Font descFont;


    private JLabel labelFind;
    private JTextArea labelFindDetail;
    private OButtonEx btnFind;


    public PipsOperationSettingPage() {
        model.addModelChangeListener(this);
        // The controller must be set up before init(), because initComponent registers it as the
        // action listener on all three buttons.
        controller = new PipsOperationPageController();
        controller.setPage(this);
        controller.setModel(model);
        init();
    }

    private void init() {
        initComponent();
        addComponents();
        // Must run after initComponent, because it touches the buttons that initComponent creates.
        setPageEditable(model.canEdit());
    }

    public void initComponent() {
        // With a null layout, components keep zero-size bounds until reLayout sets them.
        setLayout(null);
        setOpaque(false);

        //字体
        bodyFont = UIAdapterUtil.getInstance().getGlobalFont("BODY_FONT");
        descFont = UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT");

        //标题线
        title = new OTitleLine();
        title.setPreferredSize(new Dimension(200, 200));
        title.setNameText(adapter.getLocalString("Setting_SettingModel_Database_Backup_And_Recovery"));
        title.setLineColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
        title.setTextColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));


        //备份
        labelBackup = new JLabel(adapter.getLocalString("Setting_PipsOperationSettingPage_Database_Backup"));
        labelBackup.setFont(bodyFont);
        labelBackup.setHorizontalAlignment(JLabel.LEFT);

        labelBackupDesc = new JTextArea(adapter.getLocalString("Setting_PipsOperationSettingPage_Backup_All_To_Location"));
        labelBackupDesc.setFont(descFont);
        labelBackupDesc.setForeground(adapter.getGlobalColor("TEXT_LIGHT_GRAY"));
        labelBackupDesc.setLineWrap(true);

        btnBackup = new OButtonEx(adapter.getLocalString("Setting_PipsOperationSettingPage_Start_Backup"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnBackup.addActionListener(controller);
        // The controller tells the buttons apart by these command strings, so "startBackup",
        // "startRecover" and "startFind" must match what it expects.
        btnBackup.setActionCommand("startBackup");

        //恢复
        labelRecover = new JLabel(adapter.getLocalString("Setting_PipsOperationSettingPage_Database_Recover"));
        labelRecover.setFont(bodyFont);
        labelRecover.setHorizontalAlignment(JLabel.LEFT);

        labelRecoverDesc = new JTextArea(adapter.getLocalString("Setting_PipsOperationSettingPage_Recover_Database_From_Backup"));
        labelRecoverDesc.setFont(descFont);
        labelRecoverDesc.setForeground(adapter.getGlobalColor("TEXT_LIGHT_GRAY"));
        labelRecoverDesc.setLineWrap(true);

        btnRecover = new OButtonEx(adapter.getLocalString("Setting_PipsOperationSettingPage_Start_Recover"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnRecover.addActionListener(controller);
        btnRecover.setActionCommand("startRecover");

        //查找
        labelFind = new JLabel(adapter.getLocalString("Setting_PipsOperationPageController_Find_Title"));
        labelFind.setFont(bodyFont);
        labelFind.setHorizontalAlignment(JLabel.LEFT);

        labelFindDetail = new JTextArea(adapter.getLocalString("Setting_PipsOperationPageController_Find_Description"));
        labelFindDetail.setFont(descFont);
        labelFindDetail.setForeground(adapter.getGlobalColor("TEXT_LIGHT_GRAY"));
        labelFindDetail.setLineWrap(true);

        btnFind = new OButtonEx(adapter.getLocalString("Setting_PipsOperationPageController_Find"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnFind.addActionListener(controller);
        btnFind.setActionCommand("startFind");


    }

    public void addComponents() {
        add(title);
        add(labelBackup);
        add(labelBackupDesc);
        add(btnBackup);

        add(labelRecover);
        add(labelRecoverDesc);
        add(btnRecover);

        add(labelFind);
        add(labelFindDetail);
        add(btnFind);
    }

    /**
     * Moves a vertical cursor (offsety) down the page. Each section takes one compH row for its
     * label, one space, the estimated description height, two spaces for the button row, and then
     * two compH plus one space before the next section. Section contents are indented four spaces
     * more than the title.
     */
    protected void reLayout() {
        int offsetx = model.getSpace() * 6, offsety = model.getSpace() * 4;
        int width = getWidth(), height = getHeight();

        // Returns before any bounds are set while the page has no size yet, for example before it
        // is first shown.
        if (width <= 0 || height <= 0) {
            return;
        }

        int titleLineH = adapter.getStringH(title.getNameTextFont());
        // The title gets twice the height of one line of its font, and the cursor moves down by
        // that much plus one space.
        title.setBounds(offsetx, offsety, width - offsetx * 2, titleLineH * 2);
        offsety += titleLineH * 2;
        offsety += model.getSpace();

        // Indents everything below the title by four more spaces. Later sections reuse this x
        // through labelBackup's bounds.
        offsetx += model.getSpace() * 4;

        //剩余显示区域
        int pageHeight;

        pageHeight = height - titleLineH * 2 - offsety;
        int pageContentWidth = LayoutUtil.getPageContentWidth();

        labelBackup.setBounds(offsetx, offsety, UIAdapterUtil.getInstance().getStringW(bodyFont, labelBackup.getText()), model.getCompH());
        offsety += model.getCompH();
        offsety += model.getSpace();

        //计算位置
        //备份说明
        int textW = adapter.getStringW(descFont, labelBackupDesc.getText());

        int textDescH = adapter.getStringH(descFont);
        // Estimates the number of wrapped lines with integer division plus one. A text 900 pixels
        // wide in a 400-pixel content width gives 900/400 = 2, then 3 lines. A text exactly 800
        // pixels wide also gets 3 lines, which leaves one spare.
        int lineCount = textW / pageContentWidth;
        lineCount++;
        labelBackupDesc.setBounds(offsetx, offsety, pageContentWidth, textDescH * lineCount);
        offsety += labelBackupDesc.getBounds().height;

        offsety += model.getSpace() * 2;
        // Centres a button's default height inside a compH row. For example, with compH 30 and a
        // button 24 high, the offset is 3. The value is computed once from btnBackup and reused
        // for the other two buttons.
        int btnOffsety = (model.getCompH() - btnBackup.getDefaultSize().height) / 2;

        // Buttons start at the same x as the section labels, not at the description's x.
        btnBackup.setBounds(labelBackup.getBounds().x, offsety + btnOffsety, btnBackup.getDefaultSize().width, btnBackup.getDefaultSize().height);
        // Moves down two component rows after the button, which leaves a gap before the next
        // section.
        offsety += model.getCompH() * 2;

        offsety += model.getSpace();
        offsetx = labelBackup.getBounds().x;

        labelRecover.setBounds(offsetx, offsety, UIAdapterUtil.getInstance().getStringW(bodyFont, labelRecover.getText()), model.getCompH());
        offsety += model.getCompH();

        offsety += model.getSpace();

        //恢复说明
        textW = adapter.getStringW(descFont, labelRecoverDesc.getText());
        lineCount = textW / pageContentWidth;
        lineCount++;
        labelRecoverDesc.setBounds(offsetx, offsety, pageContentWidth, textDescH * lineCount);
        offsety += labelRecoverDesc.getBounds().height;
        offsety += model.getSpace() * 2;

        btnRecover.setBounds(labelBackup.getBounds().x, offsety + btnOffsety, btnRecover.getDefaultSize().width, btnRecover.getDefaultSize().height);

        offsety += model.getCompH() * 2;
        offsety += model.getSpace();

        offsetx = labelBackup.getBounds().x;

        labelFind.setBounds(offsetx, offsety, UIAdapterUtil.getInstance().getStringW(bodyFont, labelFind.getText()), model.getCompH());
        offsety += model.getCompH();

        offsety += model.getSpace();

        //查找说明
        textW = adapter.getStringW(descFont, labelFindDetail.getText());
        lineCount = textW / pageContentWidth;
        lineCount++;
        labelFindDetail.setBounds(offsetx, offsety, pageContentWidth, textDescH * lineCount);
        offsety += labelFindDetail.getBounds().height;
        offsety += model.getSpace() * 2;

        // The find button is the last component placed, so the cursor is not moved any further.
        btnFind.setBounds(labelBackup.getBounds().x, offsety + btnOffsety, btnFind.getDefaultSize().width, btnFind.getDefaultSize().height);
    }

    @Override
    public void modelChanged(ModelChangeEvent e) {
    }

    /**
     * @param can 是否可编辑
     */
    private void setPageEditable(boolean can) {
        btnBackup.setEnabled(can);
        btnRecover.setEnabled(can);
        btnFind.setEnabled(can);
    }

    /**
     * Opens a directory chooser with its label and file field hidden. When the choice completes,
     * the path is checked: a valid path is stored in the model and the backup confirmation opens,
     * and an invalid one shows the check's message. The window is opened first and then locked to
     * the setting frame.
     */
    public void chooseBackupPath() {
        //选择备份目录
        OLocalSelectFilesWindow chooseFrame = new OLocalSelectFilesWindow(adapter.getLocalString("Setting_PipsOperationSettingPage_Choose_Backup_Path"));
        chooseFrame.setFrameClass("OriSetting");
        chooseFrame.setChooseDataType(OLocalSelectFilesWindow.ChooseDataType.PATH);
        chooseFrame.getLabel().setVisible(false);
        chooseFrame.getFileTextField().setVisible(false);
        chooseFrame.addWindowListener(new OLocalSelectFilesWindowListener() {
            @Override
            public void actionCompleted(OLocalSelectFilesWindowEvent e) {
                String path = e.getPath();
                String ret = checkBackupPath(path);

                if (ret == null) {
                    model.setBackupPath(path);
                    backupConfirm();
                } else {
                    showAlertFrame(ret);
                }
            }
        });
        chooseFrame.setFrameIcon(SettingCache.getSettingFrame().getFrameIcon());
        SettingFrame settingFrame = SettingCache.getSettingFrame();

        chooseFrame.open();
        chooseFrame.lockFrame(settingFrame);
    }


    /**
     * Returns null when the destination is acceptable, otherwise a localized reason. For example,
     * with user.dir /opt/app the source "data" resolves to /opt/app/data. Choosing /opt/app/data
     * gives the duplicate message, /opt/app/logs gives the running-directory message, and
     * /home/u/bk is accepted.
     */
    private String checkBackupPath(String path) {
        String ret = null;
        if (path == null || path.isEmpty()) {
            ret = adapter.getLocalString("Setting_PipsOperationPageModel_Choose_Backup_Path_Please");
        } else {
            File backupSrcPathFile = new File("data");
            File backupDestPathFile = new File(path);

            String srcPath = backupSrcPathFile.getAbsolutePath();
            String destPath = backupDestPathFile.getAbsolutePath();
            String curPath = System.getProperty("user.dir");

            logger.info("srcpath : " + srcPath + ";destpath : " + destPath + ";curPath : " + curPath);

            // This check has to come first, because the source directory also lies under the
            // working directory and would otherwise get the less specific running-directory
            // message.
            if (srcPath.equals(destPath)) {
                //备份文件重复
                ret = adapter.getLocalString("Setting_PipsOperationPageModel_Choose_Backup_Path_Duplicate");
            } else if (backupDestPathFile.getAbsoluteFile().toPath().startsWith(new File(curPath).toPath())) {
                //选中运行目录中的目录
                ret = adapter.getLocalString("Setting_PipsOperationPageModel_Choose_Backup_Path_Running");
            }
        }
        return ret;
    }

    private void showAlertFrame(String msg) {
        // Uses the INFORMATION confirm type. Unlike alert(), it sets no frame icon before opening.
        OAlertFrame alertdialog = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), "OriSetting", msg, OConfirmFrame.ConfirmType.INFORMATION) {

        };
        alertdialog.open();
        SettingFrame settingFrame = SettingCache.getSettingFrame();
        alertdialog.lockFrame(settingFrame);

    }


    /**
     * Opens a single-choice folder chooser at its default path, with a tip shown. When the choice
     * completes, the chosen directory plus the separator plus the first selected item's name
     * becomes the recover path. A null or empty selection does nothing.
     */
    public void chooseRecoverFile() {
        //选择指定的还原文件
        OLocalSelectFilesWindow chooseFrame = new OLocalSelectFilesWindow(adapter.getLocalString("Setting_PipsOperationSettingPage_Choose_Recover_File"));
        chooseFrame.setFrameClass("OriSetting");
        chooseFrame.setChooseDataType(OLocalSelectFilesWindow.ChooseDataType.FOLDER);
        chooseFrame.setMultipleChoice(false);
        chooseFrame.setIshasTip(true);
        chooseFrame.setTipText(adapter.getGlobalString("BackupAndRestore_Choose_Recover_File_Tip"), false);

        chooseFrame.naviToDefaultPath();

        chooseFrame.addWindowListener(new OLocalSelectFilesWindowListener() {
            @Override
            public void actionCompleted(OLocalSelectFilesWindowEvent e) {
                String path = e.getPath();
                List<FileItem> files = e.getFiles();
                if (files != null && !files.isEmpty()) {
                    String fullRecoverPath = path + Utils.FILE_SEPARATOR + files.get(0).getName();

                    String checkRecoverPath = BackupAndRestoreUtil.checkRecoverPath(fullRecoverPath);
                    // An empty string from checkRecoverPath means the path passed. Any other value
                    // is the message shown through alert().
                    if (checkRecoverPath.isEmpty()) {
                        // The path is stored before confirmation, so if the user cancels, the
                        // model still holds this recover path.
                        model.setRecoverPath(fullRecoverPath);
                        recoverConfirm();
                    } else {
                        alert(checkRecoverPath);
                    }

                }
            }
        });
        chooseFrame.setFrameIcon(SettingCache.getSettingFrame().getFrameIcon());
        SettingFrame settingFrame = SettingCache.getSettingFrame();

        chooseFrame.open();
        chooseFrame.lockFrame(settingFrame);
    }

    /**
     * The dialog is closed before model.startBackup runs, so the backup starts only after the user
     * presses the relabeled yes button. Cancelling leaves the backup path set in the model but
     * starts nothing.
     */
    public void backupConfirm() {
        OConfirmFrame confirm = new OConfirmFrame(adapter.getGlobalString("Global_Title_Alert"),
                "OriSetting", adapter.getLocalString("Setting_PipsOperationPageController_StartBackup_Confirm"), OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true, true, false}, false, true) {
            @Override
            public void btnOkClick() {
                close();
                model.startBackup();
            }
        };
        confirm.setFrameIcon(SettingCache.getSettingFrame().getFrameIcon());
        // Relabels the yes button so it names the backup action rather than a generic
        // confirmation.
        confirm.getBtnYes().setText(adapter.getLocalString("Setting_PipsOperationSettingPage_Button_Backup"));

        confirm.setBottomTipMsg("<html>" + adapter.getLocalString("Setting_PipsOperationPageController_StartBackupRecover_Confirm_Tip") + "</html>");
        SettingFrame settingFrame = SettingCache.getSettingFrame();

        confirm.open();
        confirm.lockFrame(settingFrame);
    }

    /**
     * Mirrors backupConfirm, but the confirmed action calls model.startRecover with the recover
     * path stored by chooseRecoverFile.
     */
    public void recoverConfirm() {
        OConfirmFrame confirm = new OConfirmFrame(adapter.getGlobalString("Global_Title_Alert"),
                "OriSetting", adapter.getLocalString("Setting_PipsOperationPageController_StartRecover_Confirm"), OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true, true, false}, false, true) {
            @Override
            public void btnOkClick() {
                close();
                model.startRecover();
            }
        };
        confirm.setFrameIcon(SettingCache.getSettingFrame().getFrameIcon());
        confirm.getBtnYes().setText(adapter.getLocalString("Setting_PipsOperationSettingPage_Button_Recover"));

        confirm.setBottomTipMsg("<html>" + adapter.getLocalString("Setting_PipsOperationPageController_StartBackupRecover_Confirm_Tip") + "</html>");
        SettingFrame settingFrame = SettingCache.getSettingFrame();

        confirm.open();
        confirm.lockFrame(settingFrame);
    }

    /**
     * Shows a plain alert with the setting frame's icon, locked to that frame. The recover flow
     * uses it to report failed path checks.
     */
    public void alert(String msg) {
        OAlertFrame alert = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"),
                "OriSetting", msg);
        alert.setFrameIcon(SettingCache.getSettingFrame().getFrameIcon());
        SettingFrame settingFrame = SettingCache.getSettingFrame();
        alert.open();
        alert.lockFrame(settingFrame);
    }
}
