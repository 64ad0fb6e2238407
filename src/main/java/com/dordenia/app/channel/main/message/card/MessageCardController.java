/*
 * Turns mouse and focus events on one message card into message actions, and opens the card's
 * attachments. A click is resolved to an action through the card model; a double click outside any
 * action toggles expansion. Slow work such as marking seen, deleting, restoring and editing runs
 * on FixedThreadPool, and later Swing updates go back to the event thread through invokeLater.
 * openInfoSnippet tries the attachment's saved snippets and otherwise offers openAttachByTool,
 * which fetches and checks the file, finds a tool pane and shows it in a frame from createFrame.
 * Hover and pressed flags in the model follow mouse and focus events, and each change repaints the
 * card.
 */
package com.dordenia.app.channel.main.message.card;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.constant.ChannelAppConstant;
import com.dordenia.app.channel.data.entity.MessageAttachment;
import com.dordenia.app.channel.main.message.MessagesController;
import com.dordenia.app.channel.main.message.card.MessageCardModel.MessageAction;
import com.dordenia.app.channel.main.message.save.MessageSaveController;
import com.dordenia.app.channel.model.ChannelAppModel;
import com.dordenia.app.channel.model.ChannelProcessor;
import com.dordenia.app.channel.util.ChannelAppFileUtil;
import com.dordenia.app.channel.util.ChannelShowUtil;
import com.dordenia.app.channel.util.MessageHelper;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory.OISEditorType;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.tool.toolmanager.OBaseToolPane;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame.ConfirmType;
import com.dordenia.framework.widget.util.FileHelper;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.SwingUtilities;

public class MessageCardController implements MouseListener,
        MouseMotionListener, FocusListener {

    private UIAdapterUtil adapterUtil;
    private MessageCard messageCard;
    private MessageCardModel model;
    private ChannelAppModel appModel;
    /**
     * Pane found for the last attachment opened through openAttachByTool; each call overwrites it,
     * and it is null when no tool handles the file.
     */
    private OBaseToolPane toolPane;
    /**
     * Rebuilt by createFrame on each successful open, so each opened attachment gets its own
     * frame.
     */
    private ONormalFrame frame;
    /**
     * Holds the dialog currently on screen, either the delete confirmation or the no-snippet
     * prompt; the button handlers close it through this field.
     */
    private ONormalFrame tempFrame; // 弹框

    /**
     * Registers itself for mouse, motion and focus events on the card, and reads the card model
     * and the shared ChannelAppModel once, so both must be ready when the card is built.
     */
    public MessageCardController(MessageCard messageCard) {
        this.messageCard = messageCard;
        this.adapterUtil = UIAdapterUtil.getInstance();
        this.messageCard.addMouseListener(this);
        this.messageCard.addMouseMotionListener(this);
        this.messageCard.addFocusListener(this);
        this.model = messageCard.getModel();
        appModel = ChannelCache.getClassSingle(ChannelAppModel.class);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // A null action means the click fell outside every action area of the card.
        MessageAction action = model.getActionByPoint(e.getPoint());
        if (action == null) {
            // Only a left double click changes anything here, and not while the card is enlarged;
            // single clicks outside actions are ignored.
            if (!model.isEnlarge() && SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
                // Marks the message seen only when a collapsed card is being opened; collapsing a
                // card never changes its read state.
                if (!model.isExpanded() && !MessageHelper.isSeen(model.getMessage())) {
                    // 点击后未读状态传递
                    FixedThreadPool.getInstance().execute(new Runnable() {
                        public void run() {
                            appModel.seenMessage(model.getMessage(), true);
                        }
                    });
                }
                // Flips the flag and relays out the card, so a collapsed card opens and an open
                // card collapses.
                model.setExpanded(!model.isExpanded());
                this.messageCard.expand();
            }
            return;
        }

        // 动作响应
        messageCard.setCursor(Cursor
                .getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        // The cursor has already been reset to default, because mouseMoved may have left the hand
        // cursor showing over this action area.
        if (action.equals(MessageAction.ENLARGSHOW)) {
            // 全屏显示
            ChannelCache.getClassSingle(MessagesController.class).openMaxShow(messageCard);
            return;
        } else if (action.equals(MessageAction.NORMALSHOW)) {
            ChannelCache.getClassSingle(MessagesController.class).closeMaxShow(model.getMessage());
            return;
        } else if (action.equals(MessageAction.EXPAND) || action.equals(MessageAction.ATTACH)) {
            // 阅读
            if (!MessageHelper.isSeen(model.getMessage())) {
                // 点击后未读状态传递
                FixedThreadPool.getInstance().execute(new Runnable() {
                    public void run() {
                        appModel.seenMessage(model.getMessage(), true);
                    }
                });
            }
            // EXPAND and ATTACH always expand rather than toggle, and mark an unseen message as
            // seen in the background first.
            model.setExpanded(true);
            this.messageCard.expand();
        } else if (action.equals(MessageAction.SHRINK)) {
            // 收起
            if (model.isEnlarge()) {
                // An enlarged card is shrunk by MessagesController; the expanded flag is changed
                // only for a card shown at normal size.
                ChannelCache.getClassSingle(MessagesController.class).shrinkFromMax(messageCard);
            } else {
                model.setExpanded(false);
                this.messageCard.expand();
            }
            return;
        } else if (action.equals(MessageAction.DELETE)) {
            // 删除
            String alertStr = adapterUtil.getLocalString("Channel_Msg_Del_Confirm");
            // A message already in the trash gets the permanent-delete wording; delMessage is
            // called the same way in both cases.
            if (MessageHelper.isTrashed(model.getMessage())) {
                // 彻底删除
                alertStr = adapterUtil.getLocalString("Channel_Msg_RealDel_Confirm");
            }
            this.tempFrame = new OConfirmFrame(
                    adapterUtil.getLocalString("Channel_Msg_OPER_DELETE"),
                    "ChannelIFrame", alertStr,
                    ConfirmType.CONFIRM, new boolean[]{true, true, false});
            tempFrame.getBtnYes().addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The wait cursor is set on the event thread before the pool thread starts
                    // delMessage, and it stays until the invokeLater block below resets it.
                    messageCard.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    tempFrame.close();
                    FixedThreadPool.getInstance().execute(new Runnable() {
                        public void run() {
                            appModel.delMessage(model.getMessage());
                            // The card and the enlarged view are Swing components, so they are
                            // updated on the event thread once the deletion returns.
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    // 如果在解读状态，则关闭解读
                                    ChannelCache.getClassSingle(MessagesController.class)
                                            .closeMaxShow(model.getMessage());
                                    messageCard.setCursor(Cursor
                                            .getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                                }
                            });
                        }
                    });
                }
            });
            tempFrame.getBtnNo().addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    tempFrame.close();
                }
            });
            ChannelShowUtil.showFrameInApp(tempFrame);
            return;
        } else if (action.equals(MessageAction.RESTORE)) {
            // 还原
            messageCard.setCursor(Cursor
                    .getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Same pattern as delete, without a confirmation: wait cursor, restoreMessage on the
            // pool, then default cursor on the event thread.
            FixedThreadPool.getInstance().execute(new Runnable() {
                public void run() {
                    appModel.restoreMessage(model.getMessage());
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            messageCard.setCursor(Cursor
                                    .getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        }
                    });
                }
            });
            return;
        } else if (action.equals(MessageAction.EDIT)) {
            // 二编
            FixedThreadPool.getInstance().execute(new Runnable() {
                public void run() {
                    // EDIT, REPLY, REPLYALL and FORWARD differ only in the MsgEditType passed to
                    // editMessage, and each runs off the event thread.
                    appModel.editMessage(model.getMessage(),
                            ChannelAppConstant.MsgEditType.EDIT);
                }
            });
            return;
        } else if (action.equals(MessageAction.REPLY)) {
            // 回复
            FixedThreadPool.getInstance().execute(new Runnable() {
                public void run() {
                    appModel.editMessage(model.getMessage(),
                            ChannelAppConstant.MsgEditType.REPLY);
                }
            });
            return;
        } else if (action.equals(MessageAction.REPLYALL)) {
            // 回复全部
            FixedThreadPool.getInstance().execute(new Runnable() {
                public void run() {
                    appModel.editMessage(model.getMessage(),
                            ChannelAppConstant.MsgEditType.REPLYALL);
                }
            });
            return;
        } else if (action.equals(MessageAction.FORWARD)) {
            // 转发
            FixedThreadPool.getInstance().execute(new Runnable() {
                public void run() {
                    appModel.editMessage(model.getMessage(),
                            ChannelAppConstant.MsgEditType.FORWARD);
                }
            });
            return;
        } else if (action.equals(MessageAction.MARK)) {
            // 标记
            MessageCardMarker.showMarkMenu(model.getMessage(), e);
            return;
        } else if (action.equals(MessageAction.SAVE)) {
            // 添加到
            ChannelCache.getClassSingle(MessageSaveController.class).showMsgSaveMenu(model.getMessage());
            return;
        } else if (action.equals(MessageAction.ALARM)) {
            // 闹铃
            MessageCardMarker.showTodo(model.getMessage());
            return;
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Taking focus here lets focusLost clear the pressed and hover state when focus later
        // moves elsewhere.
        model.setPressed(true);
        this.messageCard.repaint();
        this.messageCard.requestFocus();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        model.setPressed(false);
        this.messageCard.repaint();
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        model.setHover(true);
        this.messageCard.repaint();
    }

    @Override
    public void mouseExited(MouseEvent e) {
        model.setHover(false);
        this.messageCard.repaint();
    }

    @Override
    public void mouseDragged(MouseEvent e) {
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        // Switches to the hand cursor only from the default cursor, and back to default only when
        // the pointer leaves every action area; when the cursor already matches, it is not set
        // again.
        if (model.getActionByPoint(e.getPoint()) != null
                && this.messageCard.getCursor().equals(
                Cursor.getDefaultCursor())) {
            this.messageCard.setCursor(Cursor
                    .getPredefinedCursor(Cursor.HAND_CURSOR));
        } else if (model.getActionByPoint(e.getPoint()) == null
                && !this.messageCard.getCursor().equals(
                Cursor.getDefaultCursor())) {
            this.messageCard.setCursor(Cursor.getDefaultCursor());
        }
    }


    // 初始化frame
    private void createFrame() {
        // Each call builds a new 1000 by 600 frame; openAttachByTool may resize it later for "is"
        // attachments.
        frame = new ONormalFrame("", "ChannelIFrame",
                false, new boolean[3]);
        frame.setSize(1000, 600);
        frame.setIconifiable(false);
        frame.setFrameIcon(ChannelAppConstant.FRAMEICON_CHANNEL);
        // Captures the current toolPane, so createFrame must run after openAttachByTool has stored
        // the pane it is about to show.
        final OBaseToolPane framePane = toolPane;
        frame.setFrameExecuter(new OBaseFrameExecuter() {
            public void doBeforeClose() {
            }

            // Closes the pane that the toolPane field held when this frame was built. Later opens
            // overwrite that field, so the pane is kept per frame.
            public void doAfterClose() {
                if (framePane != null) {
                    ToolManager.getToolManager().closeToolPane(framePane);
                }
            }
        });
    }

    /**
     * 工具打开文档
     */
    public void openAttachByTool(MessageAttachment attach) {
        // Steps: check the name, fetch the file if absent, check the file, find a tool pane, then
        // build, title and show the frame; each failed check shows a warning and returns.
        try {
            // 有的标题为空，无论是否有内容都不打开
            if (attach == null || attach.getFileName() == null
                    || attach.getFileName().trim().isEmpty()) {
                // A null attachment, or one whose name is null or blank, is refused before any
                // file work is done.
                OAlertFrame oAlertFrame = new OAlertFrame(
                        adapterUtil.getLocalString("Channel_Alert_Title"), null,
                        adapterUtil
                                .getLocalString("Channel_AttachFile_Error"),
                        OConfirmFrame.ConfirmType.WARN);
                ChannelShowUtil.showFrameInApp(oAlertFrame);
                return;
            }
            // The file is looked up at the open path; if it is missing, loadAttachmentFile is
            // asked to write it there, and the next check reads the disk again.
            File openFile = new File(ChannelAppFileUtil.getOpenPath(attach));
            if (!openFile.exists()) {
                ChannelProcessor.loadAttachmentFile(attach,
                        openFile.getAbsolutePath());
            }
            // 有的正确文件，文件长度是0，不需要做校验
            if (!openFile.exists()
                    || (attach.getFileSize().intValue() != 0 && openFile
                    .length() == 0)) {
                // Reached when no file exists after loading, or when the recorded size is non-zero
                // but the file is empty. For example, size 2048 with length 0 fails, and size 0
                // with length 0 passes.
                OAlertFrame oAlertFrame = new OAlertFrame(
                        adapterUtil.getLocalString("Channel_Alert_Title"), null,
                        adapterUtil
                                .getLocalString("Channel_AttachFile_Error"),
                        OConfirmFrame.ConfirmType.WARN);
                ChannelShowUtil.showFrameInApp(oAlertFrame);
                return;
            }
            ToolManager tool = ToolManager.getToolManager();
            // The tool pane is chosen by the file path; null means no tool can open this file,
            // which yields the warning below.
            toolPane = tool.getToolPane(openFile.getAbsolutePath());
            if (toolPane == null) {
                String ext = OFileTool.getExtensionName(openFile
                        .getAbsolutePath());
                // The message names the extension, except when the extension string equals the
                // whole path, in which case the localized "this" wording is used instead.
                OAlertFrame oAlertFrame = new OAlertFrame(
                        adapterUtil.getLocalString("Channel_Alert_Title"),
                        null,
                        String.format(
                                adapterUtil
                                        .getLocalString("Channel_Attachment_CantOpenType"),
                                ext.equals(openFile.getAbsolutePath()) ? adapterUtil
                                        .getLocalString("Channel_Attach_This")
                                        : ext), OConfirmFrame.ConfirmType.WARN);
                ChannelShowUtil.showFrameInApp(oAlertFrame);
                return;
            }
            // toolPane is now non-null, so the frame's close handler will close this exact pane.
            createFrame();
            frame.setWorkPane(toolPane);
            // 打开是否为只读消息，
            List<String> readOnlyType = new ArrayList<String>();
            // These names are matched against the type that FileHelper derives from the extension;
            // a match appends the read-only suffix to the title.
            readOnlyType.add("html");
            readOnlyType.add("txt");
            readOnlyType.add("word");
            readOnlyType.add("ppt");
            readOnlyType.add("excel");
            readOnlyType.add("is");
            String title = attach.getFileName();
            String type = FileHelper.getFileTypeByName(OFileTool
                    .getExtensionName(openFile.getAbsolutePath()));
            if (readOnlyType.contains(type)) {
                title += "  ("
                        + adapterUtil.getGlobalString("ToolManager_ReadOnly")
                        + ")";
            }
            // Attachments of type "is" get the configured dialog size, and the read-only suffix is
            // added here only if the type check above did not add it, so it is never appended
            // twice.
            if (attach.getFileType().equalsIgnoreCase("is")) {
                frame.setSize(
                        adapterUtil
                                .getGlobalBaseSize("TOOLMANAGER_DIALOG_IS_WIDTH"),
                        adapterUtil
                                .getGlobalBaseSize("TOOLMANAGER_DIALOG_IS_HEIGHT"));
                if (!readOnlyType.contains(type)) {
                    title += "  ("
                            + adapterUtil.getGlobalString("ToolManager_ReadOnly")
                            + ")";
                }
            }
            frame.setTitle(title);
            // The tool loads the file before the frame is shown.
            toolPane.openTool(openFile.getAbsolutePath());
            ChannelShowUtil.showFrameInApp(frame);
        } catch (Exception e1) {
            // Any exception in the steps above, including from a null size or type, is only
            // logged, and no alert is shown to the user.
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(e1));
        }
    }

    /**
     * 打开InfoSnippet文档
     */
    public void openInfoSnippet(final MessageAttachment attach) {
        // A null or empty id list skips the loop and goes straight to the prompt below.
        if (attach.getSavedInfoIds() == null
                || attach.getSavedInfoIds().isEmpty()) {
        } else {
            // Walks the ids from the last to the first and opens the first snippet that exists and
            // is not deleted. For ids [a, b, c] with c deleted, b is opened.
            for (int i = attach.getSavedInfoIds().size() - 1; i >= 0; i--) {
                final String infoId = attach.getSavedInfoIds().get(i);
                InfoSnippet infoSnippet = OISEditorProcessor.getInfoSnippet(
                        infoId, "", false);
                if (infoSnippet != null && !infoSnippet.isDelete()) {
                    OISEditorFactory factory = new OISEditorFactory();
                    HashMap<String, Object> initdata = new HashMap<String, Object>();
                    initdata.put("isid", infoId);
                    ONormalFrame editor = factory.createOISEditor(
                            OISEditorType.OPEN, initdata);
                    // If the factory returns no editor, the method returns without showing the
                    // fallback prompt.
                    if (editor == null) {
                        return;
                    }
                    editor.open();
                    return;
                }
            }
        }
        // 没有可用的文档，提示打开附件
        tempFrame = new OConfirmFrame(
                adapterUtil.getGlobalString("Global_Title_Alert"),
                "ChannelIFrame",
                adapterUtil.getLocalString("Channel_AttachOpen_NoInfo"),
                ConfirmType.INFORMATION, new boolean[]{true, true, false});
        // The Yes button is relabeled as open; it closes the prompt and then opens the same
        // attachment through openAttachByTool.
        tempFrame.getBtnYes().setText(
                adapterUtil.getLocalString("Channel_AttachOpen_Open"));
        tempFrame.getBtnYes().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                tempFrame.close();
                openAttachByTool(attach);
            }
        });
        tempFrame.getBtnNo().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                tempFrame.close();
            }
        });
        ChannelShowUtil.showFrameInApp(tempFrame);
    }

    @Override
    public void focusGained(FocusEvent e) {
    }

    @Override
    public void focusLost(FocusEvent e) {
        // Clears the highlight when focus leaves the card, so it does not stay drawn as hovered or
        // pressed; the card is repainted only if a flag was set.
        if (model.getHover() || model.getPressed()) {
            model.setHover(false);
            model.setPressed(false);
            this.messageCard.repaint();
        }
    }
}
