/*
 * Shows the progress window for a data migration, which cannot be maximized, closed or iconified,
 * and turns its buttons and the final outcome into dialogs. The migration thread opens it, updates
 * the progress pane, and finally calls showSucFrame or showErrorFrame; each of these closes this
 * window before opening its dialog. Cancel pauses the shared migration object and asks whether to
 * go on: continuing re-enables the buttons and wakes the migration, and any other answer exits
 * with code 0. The success alert hands control back through the change listener when it closes,
 * while both branches of the error dialog end in a system exit.
 */
package com.dordenia.framework.launch.datamigrate;

import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.sysupd.execute.record.Dordenia1xto20DataMigrate;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/**
 * 数据迁移组件
 *
 */
public class DataMigrateFrame extends ONormalFrame {
    private static final Logger logger = OriLog.getLogger(DataMigrateFrame.class);

    /**
     * 显示进度的面板
     */
    private DataMigrateProcessPane processPane;
    /**
     * 数据迁移监听器
     */
    private ChangeListener changeListener;
    /**
     * 界面设置信息
     */
    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    private Dordenia1xto20DataMigrate dataMigrate;

    private JFrame launchFrame;

    /**
     * The three arguments are kept for later use: the listener is fired only after the success
     * alert closes, the migration object is paused and resumed by the cancel flow, and the launch
     * window is the one the minimize button iconifies.
     */
    public DataMigrateFrame(ChangeListener changeListener, Dordenia1xto20DataMigrate dataMigrate, JFrame launchFrame) {
        // The empty title passed to the superclass is replaced straight after with the global
        // alert title.
        super("", "", false, null);

        this.setTitle(adapterUtil.getGlobalString("Global_Title_Alert"));

        this.changeListener = changeListener;
        this.dataMigrate = dataMigrate;
        this.launchFrame = launchFrame;

        processPane = new DataMigrateProcessPane();
        setWorkPane(processPane);

        this.setMaximizable(false);
        // With the close button disabled, the cancel button is the user's way to interrupt while
        // the migration runs.
        this.setCloseButtonEnabled(false);
        this.setIconifiable(false);

        this.setSize(adapterUtil.getGlobalBaseSize("LAUNCH_DATAMIGRATE_DIALOG_Main_WIDTH"), adapterUtil.getGlobalBaseSize("LAUNCH_DATAMIGRATE_DIALOG_Main_HEIGHT"));

        processPane.getMinBtn().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Iconifies the launch window passed in, not this internal frame.
                launchFrame.setExtendedState(JFrame.ICONIFIED);
            }
        });

        processPane.getCancelBtn().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                askUserToCancel();
            }
        });
    }

    /**
     * Called on the event thread once every step has succeeded; the progress window is closed
     * before the alert is shown.
     */
    public void showSucFrame() {
        close();

        OAlertFrame alert = new OAlertFrame(adapterUtil.getGlobalString("Global_Title_Alert"),
                "",
                "",
                OConfirmFrame.ConfirmType.OK){
            // Overriding close makes dismissing the alert start the next launch step: the listener
            // receives an event whose source is Boolean.TRUE.
            @Override
            public void close() {
                super.close();

                // 手动出发事件，进行下一步操作
                changeListener.stateChanged(new ChangeEvent(Boolean.TRUE));
            }
        };
        alert.setCloseButtonEnabled(false);
        alert.setAlertMsg(adapterUtil.getGlobalString("Launch_DataMigrate_Suc_Msg"));
        alert.open();
    }

    /**
     * Called when the copy or a script failed. The dialog has no close button, and both branches
     * of its after-close hook end the process, each with a different exit code.
     */
    public void showErrorFrame() {
        close();

        OConfirmFrame confirm = new OConfirmFrame(
                adapterUtil.getGlobalString("Global_Title_Alert"),
                "",
                "",
                OConfirmFrame.ConfirmType.INFORMATION,
                new boolean[]{true, true, false});
        OBaseFrameExecuter confirmExecuter = new OBaseFrameExecuter() {
            public void doBeforeClose() {
            }

            public void doAfterClose() {
                OConfirmFrame frame = (OConfirmFrame)this.getFrame();
                if (frame.isOkClicked()) {
                    DordeniaSystem.getInstance().exit(2209);
                } else {
                    DordeniaSystem.getInstance().exit(2210);
                }
            }
        };
        confirm.setFrameExecuter(confirmExecuter);
        confirm.setCloseButtonEnabled(false);
        confirm.setSupportHTML(true);

        String alertMsg = adapterUtil.getGlobalString("Launch_DataMigrate_Error_Msg");

        // The error text is used as a format string, and all three arguments get the MIN_FONT
        // size: a size of 12 fills each placeholder with 12. Extra arguments are ignored by
        // String.format, but a fourth placeholder would throw.
        int size = adapterUtil.getGlobalFont("MIN_FONT").getSize();
        alertMsg = String.format(alertMsg, size, size, size);
        confirm.setAlertMsg(alertMsg);
        confirm.setSize(adapterUtil.getGlobalBaseSize("LAUNCH_DATAMIGRATE_DIALOG_ERROR_WIDTH"),
                adapterUtil.getGlobalBaseSize("LAUNCH_DATAMIGRATE_DIALOG_ERROR_HEIGHT"));
        //修改按钮的文字。
        confirm.getBtnYes().setText(adapterUtil.getGlobalString("Launch_DataMigrate_ErrorDialog_TryAgainBtn_Text"));
        confirm.getBtnNo().setText(adapterUtil.getGlobalString("Launch_DataMigrate_ErrorDialog_RoolbackBtn_Text"));
        confirm.lockFrame(this);
        confirm.open();
    }

    public DataMigrateProcessPane getProcessPane() {
        return processPane;
    }

    /**
     * Both buttons are disabled before the dialog opens, so no second cancel or minimize can
     * arrive while the question is pending; the migration is then asked to suspend.
     */
    private void askUserToCancel() {
        processPane.getMinBtn().setEnabled(false);
        processPane.getCancelBtn().setEnabled(false);

        // 暂停数据迁移
        dataMigrate.suspendMigrate();

        OConfirmFrame confirm = new OConfirmFrame(adapterUtil.getGlobalString("Global_Title_Alert"),
                "",
                adapterUtil.getGlobalString("Launch_DataMigrate_CancelConfirm_Msg"),
                OConfirmFrame.ConfirmType.CONFIRM,
                new boolean[]{true, true, false});
        OBaseFrameExecuter confirmExecuter = new OBaseFrameExecuter() {
            public void doBeforeClose() {
            }

            public void doAfterClose() {
                OConfirmFrame frame = (OConfirmFrame)this.getFrame();
                // Continuing undoes the two steps taken before the dialog: the buttons are
                // re-enabled first, then the migration is woken.
                if (frame.isOkClicked()) {
                    processPane.getMinBtn().setEnabled(true);
                    processPane.getCancelBtn().setEnabled(true);

                    // 恢复数据迁移进程
                    dataMigrate.awakeMigrate();
                } else {
                    // Declining ends the process with code 0 while the migration is still
                    // suspended.
                    DordeniaSystem.getInstance().exit(0);
                }
            }
        };
        confirm.setFrameExecuter(confirmExecuter);
        confirm.setCloseButtonEnabled(false);
        //修改按钮的文字。
        confirm.getBtnYes().setText(adapterUtil.getGlobalString("Launch_DataMigrate_CancelDialog_ContinueBtn_Text"));
        confirm.getBtnNo().setText(adapterUtil.getGlobalString("Launch_DataMigrate_CancelDialog_CancelBtn_Text"));
        confirm.lockFrame(this);
        confirm.open();
    }
}
