/*
 * Runs a feedback message editor window. createFeedback builds the ONormalFrame once and later
 * reopens or re-activates it, but refuses while ChannelProcessor has no default account. The
 * FeedbackEditorPane reports its buttons through actionPerformed and attachment removals through
 * fileAttachChange. Sending fills the model from the pane, hands its message to ChannelProcessor
 * on a pool thread and closes the frame right away. Adding attachments first copies each chosen
 * file into the channel save path, then adds it to the model.
 */
package com.dordenia.app.channel.feedback;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.constant.ChannelAppConstant;
import com.dordenia.app.channel.main.message.editor.FileAttachURIItem;
import com.dordenia.app.channel.main.message.editor.FileAttachmentEvent;
import com.dordenia.app.channel.main.message.editor.FileAttachmentListener;
import com.dordenia.app.channel.model.ChannelProcessor;
import com.dordenia.app.channel.util.ChannelAppFileUtil;
import com.dordenia.app.channel.util.ChannelShowUtil;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OLocalSelectFilesWindow;
import com.dordenia.framework.widget.basic.data.DataSource;
import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.framework.widget.basic.data.FileItemManager;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowEvent;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowListener;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FeedbackController implements ActionListener, FileAttachmentListener {

    /**
     * Replaced with a fresh model each time a closed frame is reopened; a send in progress keeps
     * its own reference.
     */
    private FeedbackEditorModel model;

    private FeedbackEditorPane editorPane;

    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    /**
     * Null until the first createFeedback, then reused for the whole life of the controller;
     * alerts shown before then get a null parent frame.
     */
    private ONormalFrame editorFrame;

    public FeedbackController() {
        ChannelCache.setClassSingle(this);
    }

    public void createFeedback() {
        // Three cases: the first call builds the frame, a closed frame is reopened with a fresh
        // model, and an open frame is just brought forward.
        if (editorFrame == null) {
            if (ChannelProcessor.getDufaultAccount() == null) {
                showNoAccount();
                return;
            }
            int width = adapterUtil.getLocalBaseSize("CHANNEL_FEEDBACK_DIALOG_WIDTH");
            int height = adapterUtil.getLocalBaseSize("CHANNEL_FEEDBACK_DIALOG_HEIGHT");
            // A new boolean[3] holds three false values.
            editorFrame = new ONormalFrame(UIAdapterUtil.getInstance().getLocalString("Channel_FeedBack"), ChannelAppConstant.ChnlAppFrameClass,false, new boolean[3]);
            editorFrame.setSize(width, height);
            editorFrame.setMaximizable(false);
            editorFrame.setFrameIcon(ChannelAppConstant.FRAMEICON_CHANNEL);
            model = new FeedbackEditorModel();
            editorPane = new FeedbackEditorPane(model, this);
            editorFrame.setWorkPane(editorPane);
            editorFrame.open();
        } else if (editorFrame.isClosed()) {
            if (ChannelProcessor.getDufaultAccount() == null) {
                showNoAccount();
                return;
            }
            model = new FeedbackEditorModel();
            // The existing pane is pointed at the new model, so input from the earlier session is
            // dropped.
            editorPane.refreshTo(model);
            editorFrame.open();
        } else {
            editorFrame.active();
        }
    }

    private void showNoAccount() {
        OAlertFrame alertFrame = new OAlertFrame(adapterUtil.getLocalString("Channel_Alert_Title"), null, adapterUtil.getLocalString("Channel_Feedback_NoDefaultMail"), OConfirmFrame.ConfirmType.WARN);
        ChannelShowUtil.showFrameInFrame(alertFrame, editorFrame);
    }

    //响应编辑器组件点击事件
    public void actionPerformed(ActionEvent e) {
        // Each command is compared separately; an unknown command does nothing.
        if (e.getActionCommand().equals("addLocal")) {
            addAttachment();
        }
        if (e.getActionCommand().equals("cancelEdit")) {
            editorFrame.close();
        }
        if (e.getActionCommand().equals("sendMail")) {
            // The default account is checked again at send time, since it may have been removed
            // while the editor was open.
            if (ChannelProcessor.getDufaultAccount() == null) {
                showNoAccount();
                return;
            }
            // Both calls run on the event thread before the background task, so the message sent
            // reflects the pane as it is at this moment.
            editorPane.getInputValue();
            model.requireMessageData();
            // Captured in a final local, so a reopen that replaces model cannot change what this
            // task sends.
            final FeedbackEditorModel sendModel = model;
            FixedThreadPool.getInstance().execute(new Runnable() {
                public void run() {
                    // backOutMessage and sendMessage run in this order on the same pool thread.
                    ChannelProcessor.backOutMessage(sendModel.getMessage());
                    ChannelProcessor.sendMessage(sendModel.getMessage(), true);
                }
            });
            // The frame closes without waiting for the send; nothing here reports its outcome.
            editorFrame.close();

        }
    }

    //从本地添加附件
    private void addAttachment() {
        //选择文件弹出框
        OLocalSelectFilesWindow fileChose = new OLocalSelectFilesWindow(UIAdapterUtil.getInstance().getLocalString("Channel_EditMsg_SelectAtt"));
        // Several files may be chosen at once, from a searchable list without checkboxes, and only
        // files can be selected.
        fileChose.setIsHasCheckBox(false);
        fileChose.setMultipleChoice(true);//设置多选
        fileChose.setIsHasSearchBox(true);//设置有搜索框
        fileChose.setChooseDataType(OLocalSelectFilesWindow.ChooseDataType.FILE);
        fileChose.naviToDefaultPath();//导航到默认页
        fileChose.addWindowListener(new OLocalSelectFilesWindowListener() {
            // Runs once the user confirms a selection in the chooser.
            public void actionCompleted(OLocalSelectFilesWindowEvent event) {
                List<FileItem> fileItems = event.getFiles();//数据封装FileItem
                List<String> filePathes = new ArrayList<String>();//处理过后新保存的文件路径filePathes
                List<FileAttachURIItem> attachURIItems = new ArrayList<FileAttachURIItem>();//处理过后新的附件信息列表attachURIItems
                boolean sizeAllow = true;
                boolean fileGet = true;
                long fileSizeSum = 0;
                for (FileItem fileItem : fileItems) {
                    // The sizes are summed and checked as one total. For example, files of 3 MB
                    // and 4 MB give 7 MB, and if checkAttachSize refuses that, no file is copied.
                    fileSizeSum += fileItem.getSize().longValue();
                }
                if (!model.checkAttachSize(fileSizeSum)) {
                    sizeAllow = false;
                }
                //文件容量足够，继续执行；超过附件总大小，不再处理文件加入，弹框告知用户。
                if (sizeAllow) {
                    // All or nothing: the first file that fails stops the loop, shows an alert,
                    // and leaves the model without any of the selected files.
                    for (FileItem fileItem : fileItems) {
                        File file = fileItem.getFile();
                        //当选择的文件来源是Phone时
                        if (fileItem.getSource().equals(DataSource.Phone)) {
                            try {
                                //将文件复制到本地
                                FileItemManager manager = new FileItemManager();
                                List<FileItem> items = new ArrayList<FileItem>();
                                items.add(fileItem);
                                String tempDir = ChannelAppFileUtil.getSavePath();
                                filePathes = manager.copyFilesFromDevice(items, tempDir);
                                file = new File(filePathes.get(0));
                                if (filePathes == null || !file.exists()) {
                                    fileGet = false;
                                    break;
                                }
                            } catch (Exception e) {
                                OriLog.getLogger(this.getClass()).error(e);
                                fileGet = false;
                                break;
                            }
                        } else {
                            try {
                                //将我的电脑中的文件复制到保存目录
                                File saveFile = ChannelAppFileUtil.uniqueSaveFile(file.getName());
                                OFileTool.copyFile(file, saveFile);
                                file = saveFile;
                            } catch (Exception e) {
                                OriLog.getLogger(this.getClass()).error(e);
                                fileGet = false;
                                break;
                            }
                        }
                        // The final check covers both branches: the copied path must exist and be
                        // a regular file.
                        if (!file.isFile() || !file.exists()) {
                            fileGet = false;
                            break;
                        }
                        // Each attachment records the copy's file URI, name and byte length.
                        attachURIItems.add(new FileAttachURIItem(file.toURI().toString(), file.getName(), file.length(), false, "", ""));
                    }
                    // One alert covers every failure case, whether copying threw or the copy is
                    // missing.
                    if (!fileGet) {
                        OAlertFrame oAlertFrame = new OAlertFrame(adapterUtil.getLocalString("Channel_Alert_Title"), null, adapterUtil.getLocalString("Channel_EditMsg_AddAttach_Load_Fail"), OConfirmFrame.ConfirmType.WARN);
                        ChannelShowUtil.showFrameInFrame(oAlertFrame, editorFrame);
                        return;
                    }
                    // Attachments are added only after every selected file has been copied
                    // successfully.
                    model.addAttachItems(attachURIItems);
                    editorPane.refreshAttachments();
                } else {
                    //文件超过限制大小，弹框提示
                    OAlertFrame oAlertFrame = new OAlertFrame(adapterUtil.getLocalString("Channel_Alert_Title"), null, adapterUtil.getLocalString("Channel_EditMsg_AddAttach_Size_Error"), OConfirmFrame.ConfirmType.WARN);
                    ChannelShowUtil.showFrameInFrame(oAlertFrame, editorFrame);
                }
            }
        });
        // The chooser opens over the editor frame; its listener runs later, when the selection
        // completes.
        ChannelShowUtil.showFrameInFrame(fileChose, editorFrame);
    }

    public void fileAttachChange(FileAttachmentEvent event) {
        // Only delete and empty operations with an item attached remove it from the model; all
        // other operations are ignored.
        if ((event.getOperType().equals(FileAttachmentEvent.FILEATTACH_OPER.ATTCAH_DELETE) || event.getOperType().equals(FileAttachmentEvent.FILEATTACH_OPER.ATTACH_EMPTY)) && event.getOperItem() != null) {
            model.removeAttachItem(event.getOperItem());
            editorPane.refreshAttachments();
        }
    }
}
