/*
 * Hosts a PdfPane inside a tool pane and drives the opening of a PDF, including a password prompt
 * for encrypted files. openTool checks the path, stores it in the inherited filePath field and
 * loads it later on the event queue. The load status then selects the editor view, a password
 * prompt or an error pane. Status 5 is the one treated as needing a password: it opens
 * PasswordInputFrame, whose Yes button retries the load with the typed password. Another 5 leads
 * to a wrong-password alert and a fresh prompt.
 */
package com.dordenia.tool.pdf;

import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.tool.toolmanager.OBaseToolPane;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

public class OPdfToolPane extends OBaseToolPane {

    private PdfPane editor = new PdfPane();

    public OPdfToolPane(){
        setLayout(new BorderLayout());
    }

    public void openTool(String path) {
        if (path == null || path.equals("")) {
            logger.error(adapter.getLocalString("FilePath_NULL"));
            showErrorMsgPane(adapter.getLocalString("File_Null"));
            return;
        }
        if (editor == null) {
            logger.error(adapter.getLocalString("Tool_Init_Fail"));
            showErrorMsgPane(adapter.getLocalString("Tool_Init_Fail"));
            return;
        }
        filePath = path;
        // 延迟到事件队列中加载文档
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The Runnable reads the filePath field when it runs, so if openTool is called
                // again before then, the later path is used.
                int loadStatus = editor.loadPdf(filePath);
                if (loadStatus == 0) {
                    showToolPane(editor);
                } else if (loadStatus == 5) {
                    handleFileEncrypted(filePath, true);
                    showWarnMsgPane(adapter.getLocalString("File_Encrypted"));
                } else {
                    // Any status other than 0 or 5 gets an error pane, worded differently when the
                    // editor reports the file as encrypted.
                    if (editor.isEncrypt()) {
                        showErrorMsgPane(adapter.getLocalString("File_Open_Fail_Encrypt"));
                    } else {
                        showErrorMsgPane(adapter.getLocalString("File_Open_Fail2"));
                    }
                    logger.error("PdfEditor Load Failed:not a PDF file or file is corrupt！");
                }
            }
        });
    }

    public void closeTool() {
        editor.close();
    }

    /**
     * With firstPwd false the last password was rejected. When there is a parent frame an alert is
     * shown first, and the prompt reopens after Yes is pressed; otherwise the prompt reopens directly.
     */
    private void handleFileEncrypted(String filePath, boolean firstPwd) {
        if (firstPwd) {
            showPasswordPane(filePath);
        } else {
            OBaseFrame parentFrame = FrameUtil.getParentFrame(this);
            if (parentFrame == null) {
                showPasswordPane(filePath);
                return;
            }
            OAlertFrame alertframe = showAlertDialog(adapter.getLocalString("Password_Error"), parentFrame);
            alertframe.getBtnYes().addActionListener(e -> {
                SwingUtilities.invokeLater(() -> {
                    alertframe.close();
                    showPasswordPane(filePath);
                });
            });
        }
    }

    /**
     * Opens an alert titled from the global strings and locks it to pane via lockFrame; callers
     * attach their own handlers to the buttons of the returned frame.
     */
    public static OAlertFrame showAlertDialog(String content, OBaseFrame pane) {
        OAlertFrame alertframe = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), pane.getFrameClass(), content);
        alertframe.open(2);
        alertframe.lockFrame(pane);
        return alertframe;
    }

    private void showPasswordPane(String filePath) {
        PasswordInputFrame frame = new PasswordInputFrame();
        frame.getBtnYes().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The password is read before the frame closes, and the load is then retried with
                // the three-argument loadPdf instead of the single-argument form used in openTool.
                String password = frame.getPassword();
                frame.close();

                int result = editor.loadPdf(filePath, password, false);
                if (result == 0) {
                    showToolPane(editor);
                } else if (result == 5) {
                    // A repeated status 5 means the password was not accepted, so the flow loops
                    // back through handleFileEncrypted with false.
                    handleFileEncrypted(filePath, false);
                    showWarnMsgPane(adapter.getLocalString("File_Encrypted"));
                } else {
                    showErrorMsgPane(adapter.getLocalString("File_Open_Fail"));
                    logger.error("PdfEditor Load Failed:not a PDF file or file is corrupt！");
                }
            }
        });
        frame.getBtnNo().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                frame.close();
            }
        });
        // The prompt takes the parent frame's class and icon when there is one, and it is locked
        // to that frame only after open.
        OBaseFrame parentFrame = FrameUtil.getParentFrame(this);
        if (parentFrame != null) {
            frame.setFrameClass(parentFrame.getFrameClass());
            frame.setFrameIcon(parentFrame.getFrameIcon());
        }
        frame.open();
        if (parentFrame != null) {
            frame.lockFrame(parentFrame);
        }
    }
}
