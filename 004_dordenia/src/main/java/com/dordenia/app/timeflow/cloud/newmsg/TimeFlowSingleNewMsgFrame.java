/*
 * Shows one incoming shared time-flow message in a frame and lets the user save it into the local
 * card store or give it up. showMessage stores the TransMessage and its notice id in fields, and
 * the button handler actionPerformed reads them. For a non-INFO message, saving runs on a thread
 * pool and ends in one of three ways: a new card is added through saveCurMsgToLocal, an existing
 * card is updated after showUpdateConfirm through updCurMsgToLocal, or a conflict dialog opens. A
 * successful save marks the message handled, removes its notice from the message center and may
 * offer to send a text receipt to the sender. A glass pane with a waiting indicator blocks input
 * while background work runs, and an inner layout places the two buttons from the right edge.
 */
package com.dordenia.app.timeflow.cloud.newmsg;

import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.cloud.share.ShareVersionHandler;
import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.commu.entity.CommuMessage;
import com.dordenia.framework.commu.entity.CommuMessageContent;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.transmit.entity.TransMessageAttachment;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

/**
 * showMessage must run before the user presses a button, because every handler reads the message
 * and noticeId fields that it sets.
 */
public class TimeFlowSingleNewMsgFrame extends ONormalFrame implements ActionListener {

    private Logger logger = OriLog.getLogger(TimeFlowSingleNewMsgFrame.class);
    private UIAdapterUtil adapterUtil;
    private TimeFlowSingleNewMsgPane msgPane;
    private JScrollPane scrollPane;
    private OButtonEx saveToLocalBtn;
    private OButtonEx giveUpBtn;

    private JPanel buttonPane;
    private int space;

    /**
     * The message last passed to showMessage. Both save methods read the first attachment from
     * this field, whichever message they are given as a parameter.
     */
    private TransMessage message;
    private String noticeId;  //由云消息获得的未处理消息ID，若从消息中心获得则为消息ID

    private OWaiting waiting;
    private Container messageContentPane;

    private JLabel tipPane;

    public TimeFlowSingleNewMsgFrame() {
        // The three false flags and the later setMaximizable and setIconifiable calls leave only
        // closing as a window action. Sizes, title and icon come from localized resources through
        // UIAdapterUtil.
        super("", "TimeFlowFrame", true, new boolean[]{false, false, false});
        adapterUtil = UIAdapterUtil.getInstance();
        setFrameIcon(new ImageIcon(adapterUtil.getLocalImage("/timeflow/app/timeflow.png")));
        setTitle(adapterUtil.getLocalString("TimeFlow_Cloud_NewMsg_NewMsgFrame_Title"));
        setSize(adapterUtil.getLocalBaseSize("TF_MSG_FRAME_WIDTH"),
                adapterUtil.getLocalBaseSize("TF_MSG_FRAME_HEIGHT"));

        msgPane = new TimeFlowSingleNewMsgPane();
        scrollPane = new JScrollPane(msgPane);
        scrollPane.setOpaque(true);
        scrollPane.setBorder(null);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        OScrollBar scrollBar = new OScrollBar(OScrollBar.VERTICAL);
        scrollPane.setVerticalScrollBar(scrollBar);
        setWorkPane(scrollPane);
        setMaximizable(false);
        setIconifiable(false);

        space = adapterUtil.getGlobalBaseSize("SPACING");
        // The frame's function pane is emptied and given ButtonPaneLayout, so the buttons get
        // absolute bounds from layoutContainer rather than from the pane's previous layout.
        buttonPane = getFuncpane();
        buttonPane.removeAll();
        buttonPane.setLayout(new ButtonPaneLayout());

        saveToLocalBtn = new OButtonEx(adapterUtil.getLocalString("TimeFlow_Cloud_NewMsg_NewMsgFrame_Btn_SaveToLocal"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        saveToLocalBtn.setActionCommand("SaveToLocal");
        saveToLocalBtn.addActionListener(this);

        giveUpBtn = new OButtonEx(adapterUtil.getLocalString("TimeFlow_Cloud_NewMsg_NewMsgFrame_Btn_Giveup"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        giveUpBtn.setActionCommand("Giveup");
        giveUpBtn.addActionListener(this);

        buttonPane.add(saveToLocalBtn);
        buttonPane.add(giveUpBtn);

        // The only work on closing is in doAfterClose. It clears the cached frame reference so the
        // cache no longer points at this closed frame.
        setFrameExecuter(new OBaseFrameExecuter() {
            @Override
            public void doBeforeClose() {
            }

            @Override
            public void doAfterClose() {
                TimeFlowCacheManager.setNewMessageFrame(null);
            }
        });

        waiting = new OWaiting(adapterUtil.getLocalString("TimeFlow_Cloud_NewMsg_Waiting"));
        waiting.setVisible(false);
        JPanel glassPane = new JPanel();
        glassPane.setOpaque(false);
        // Three rows and three columns of 30%, 40% and 30% put the waiting indicator in the
        // centred middle cell, "cell 1 1".
        glassPane.setLayout(new MigLayout("", "[30%][40%,center][30%]", "[30%][40%,center][30%]"));
        waiting.setPreferredSize(waiting.getMinimumSize());
        glassPane.add(waiting, "cell 1 1");
        // Empty mouse and motion listeners make the glass pane take the mouse events itself, so
        // clicks do not reach the buttons beneath while waiting is shown.
        glassPane.addMouseListener(new MouseAdapter() {
        });
        glassPane.addMouseMotionListener(new MouseMotionAdapter() {
        });
        glassPane.addKeyListener(new KeyAdapter() {
        });
        // Turning off focus traversal keys keeps Tab on the glass pane. Asking for focus when it
        // is shown means key presses go to its empty key listener instead of the work pane.
        glassPane.setFocusTraversalKeysEnabled(false);
        glassPane.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent evt) {
                evt.getComponent().requestFocusInWindow();
            }
        });
        setGlassPane(glassPane);

        // Kept so that showMessage can put the normal content back after the "not supported" label
        // has replaced it.
        messageContentPane = getContentPane();
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // The wait cursor is set on the pressed button. Each branch resets it on its own path, and
        // some background paths that end early leave it unchanged.
        final OButtonEx btn = (OButtonEx) e.getSource();
        btn.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if (e.getActionCommand().equals("SaveToLocal")) {
            CloudUtils.ShareMessageType smt = CloudUtils.getShareMessageType(message);

            // INFO messages are saved at once on the event thread by TimeFlowNewMsgSaver, without
            // the waiting overlay or the card lookup below.
            if (smt == CloudUtils.ShareMessageType.INFO) {
                new TimeFlowNewMsgSaver(message, this, noticeId, true).saveInfo();
                btn.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                return;
            }

            // Other types show the overlay first. Its removal happens in showConflictDialog, in
            // showUpdateConfirm, or in close(), which hides it if it is still visible.
            showWaiting(true);

            FixedThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    JSONObject body = message.getBody();
                    JSONObject data = body.optJSONObject("data");
                    String localTitle = message.getSubject();
                    String nodeId = data.optString("type");

                    String dataId = data.optString("id");
                    // The order of checks matters. A card that already has the message's data id
                    // goes to the update prompt; otherwise the title and type are checked for a
                    // conflict; only when both checks pass is a new card added.
                    TimeCard timeFlowIS = TimeFlowServiceUtils.getTimeCardById(dataId);
                    if (timeFlowIS != null) {
                        showUpdateConfirm(TimeFlowSingleNewMsgFrame.this, msgPane.getCurMessage(), localTitle, timeFlowIS);
                        btn.setCursor(null);
                        return;
                    }
                    boolean conflict = CloudUtils.detectConflict(localTitle, nodeId);
                    if (conflict) {
                        showConflictDialog(timeFlowIS);
                        btn.setCursor(null);
                        return;
                    }
                    // The frame closes whatever the result. The receipt prompt appears only when a
                    // card id came back and the message data has both origin and presrc objects.
                    String isid = saveCurMsgToLocal(message, localTitle);
                    close();
                    if (isid != null && !isid.isEmpty()) {
                        JSONObject origin = msgPane.getCurMessage().getBody().optJSONObject("data").optJSONObject("origin");
                        JSONObject presrc = msgPane.getCurMessage().getBody().optJSONObject("data").optJSONObject("presrc");
                        if (origin != null && presrc != null) {
                            CloudUtils.tryCreateCommuRoom(msgPane.getCurMessage(), origin, presrc, localTitle);
                            showReturnReceiptConfirm(msgPane.getCurMessage(), localTitle, timeFlowIS);
                            btn.setCursor(null);
                        }
                    }
                }
            });
            return;
        } else if (e.getActionCommand().equals("SaveToCloud")) {
            // saveCurMsgToCloud always returns true, so this branch goes on to close() below.
            boolean connect = NetWorkManager.isInternetReachable();
            if (!connect) {
                btn.setCursor(null);
                showAlertFrame(adapterUtil.getLocalString("TimeFlow_Cloud_NetWork_Failed"), OConfirmFrame.ConfirmType.WARN);
                btn.setCursor(null);
            }
            boolean saveRet = saveCurMsgToCloud(msgPane.getCurMessage());
            if (!saveRet) {
                btn.setCursor(null);
                showAlertFrame(adapterUtil.getLocalString("TimeFlow_Cloud_NewMsg_Tip_SaveToCloudFailed"), OConfirmFrame.ConfirmType.WARN);
                btn.setCursor(null);
                return;
            }
        } else if (e.getActionCommand().equals("Giveup")) {
            // Giving up marks the message handled and deletes its notice, then the shared close()
            // below shuts the frame.
            giveupCurMsg(msgPane.getCurMessage());
        }
        close();
        btn.setCursor(null);
    }

    /**
     * localPips is the local card found for the message's data id, and localTitle is the message
     * subject. The frame passed in is the one closed after a successful restore.
     */
    private void showUpdateConfirm(final ONormalFrame parentFrame, final TransMessage message, final String localTitle, final TimeCard localPips) {
        // A null deleted flag counts as not deleted. A deleted card is restored and updated
        // without asking; if the restore fails, only the waiting indicator is hidden.
        if (localPips.getInfoDeleted() != null && localPips.getInfoDeleted()) {
            boolean result = OISEditorProcessor.restoreInfoSnippet(localPips.getIsid());
            if (result) {
                localPips.setInfoDeleted(false);
                String isid = updCurMsgToLocal(message, localTitle, localPips);
                parentFrame.close();
                if (isid != null && !isid.isEmpty()) {
                    JSONObject origin = message.getBody().optJSONObject("data").optJSONObject("origin");
                    JSONObject presrc = message.getBody().optJSONObject("data").optJSONObject("presrc");
                    if (origin != null && presrc != null) {
                        CloudUtils.tryCreateCommuRoom(message, origin, presrc, localTitle);
                        showReturnReceiptConfirm(message, localTitle, localPips);
                    }
                }
            } else {
                showWaiting(false);
            }
        } else {
            //询问是否覆盖的提示
            String alertMsg = localPips.getInfocat().contains("2005") ?
                    adapterUtil.getLocalString("TimeFlow_ToDoShare_Confirm") : adapterUtil.getLocalString("TimeFlow_MemorailShare_Confirm");
            final OConfirmFrame confirmFrame = new OConfirmFrame(adapterUtil.getGlobalString("Global_Title_Alert"), "TimeFlowFrame", alertMsg, OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true, true, false});
            confirmFrame.open();
            // The confirmation is locked to this frame and the overlay is hidden so the user can
            // answer. Only Yes has a listener here.
            confirmFrame.lockFrame(this);
            showWaiting(false);
            confirmFrame.getBtnYes().addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    confirmFrame.close();
                    showWaiting(true);

                    // On Yes the update runs on the pool with the pane's current message. Then the
                    // frame closes, and on a non-empty card id with origin and presrc present, the
                    // commu room and receipt steps follow, as in a fresh save.
                    FixedThreadPool.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            String isid = updCurMsgToLocal(msgPane.getCurMessage(), localTitle, localPips);
                            close();
                            if (isid != null && !isid.isEmpty()) {
                                JSONObject data = msgPane.getCurMessage().getBody().optJSONObject("data");
                                JSONObject origin = data.optJSONObject("origin");
                                JSONObject presrc = data.optJSONObject("presrc");
                                if (origin != null && presrc != null) {
                                    CloudUtils.tryCreateCommuRoom(msgPane.getCurMessage(), origin, presrc, localTitle);
                                    showReturnReceiptConfirm(msgPane.getCurMessage(), localTitle, localPips);
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Hands the message and card to the single-item conflict dialog, locks it to this frame and
     * hides the overlay so the dialog can be used.
     */
    private void showConflictDialog(TimeCard localPips) {
        ConflictResolveDialogForSingle conflictFrame = new ConflictResolveDialogForSingle(this, msgPane.getCurMessage(), localPips);
        conflictFrame.open();
        conflictFrame.lockFrame(this);
        showWaiting(false);
    }

    /**
     * Callers have already closed this frame, so the prompt is locked to the application frame. No
     * closes the prompt only, and Yes builds and sends the receipt.
     */
    private void showReturnReceiptConfirm(final TransMessage message, String localTitle, TimeCard localPips) {
        String alertMsg = adapterUtil.getLocalString("TimeFlow_ReturnReceipt_Confirm");
        final OConfirmFrame confirmFrame = new OConfirmFrame(adapterUtil.getGlobalString("Global_Title_Alert"), "TimeFlowFrame", alertMsg, OConfirmFrame.ConfirmType.OK, new boolean[]{true, true, false});
        confirmFrame.getBtnYes().setText(adapterUtil.getLocalString("TimeFlow_ReturnReceipt_BtnYes"));
        confirmFrame.getBtnNo().setText(adapterUtil.getLocalString("TimeFlow_ReturnReceipt_BtnNo"));
        confirmFrame.open();
        confirmFrame.lockFrame(TimeFlowCacheManager.getAppFrame());
        confirmFrame.getBtnNo().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                confirmFrame.close();
            }
        });
        confirmFrame.getBtnYes().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JSONObject origin = message.getBody().optJSONObject("data").optJSONObject("origin");

                //组装回执消息
                CommuMessage receiptMessage = new CommuMessage();
                receiptMessage.setBsnType(4);
                receiptMessage.setDataType("text/plain");
                CommuMessageContent content = new CommuMessageContent();
                JSONObject data = new JSONObject();
                try {
                    data.put("data", adapterUtil.getLocalString("TimeFlow_ReturnReceipt_Content"));
                } catch (JSONException ex) {
                    log.error(OriLog.logStack(ex));
                }
                content.setBody(data);
                receiptMessage.setContent(content);
                // The receipt goes to the original sender. Its subject id joins the origin user id
                // and the data id with an underscore: user "u1" and data "42" give "u1_42".
                receiptMessage.setReceivers(message.getSenderId());
                receiptMessage.setVisitType(2);
                String dataId = message.getBody().optJSONObject("data").optString("id");
                String userId = origin.optString("userid");
                // The message is sent only when both parts are non-null. The prompt closes either
                // way.
                if (dataId != null && userId != null) {
                    receiptMessage.setSubjectId(userId + "_" + dataId);
                    CommuService.getInstance().sendMessage(receiptMessage);
                }
                confirmFrame.close();
            }
        });
    }

    /**
     * Opens an alert with the global alert title over this frame and locks it to this frame.
     */
    private void showAlertFrame(String msg, OConfirmFrame.ConfirmType type) {
        OAlertFrame alertdialog = new OAlertFrame(adapterUtil.getGlobalString("Global_Title_Alert"), "TimeFlowFrame", msg, type);
        alertdialog.open();
        alertdialog.lockFrame(this);
    }

    /**
     * Returns the updated card id, or null when the message's minimum version is not supported or
     * an image attachment could not be fetched. A non-empty id marks the message handled and
     * deletes the notice stored by showMessage.
     */
    public String updCurMsgToLocal(TransMessage curMessage, String localTitle, TimeCard localIs) {
        //处理数据结构版本号
        JSONObject version = curMessage.getBody().optJSONObject("version");
        if (version != null) {
            if (!ShareVersionHandler.checkMinSupport(version.optInt("min"))) {
                logger.error("the version is too low to deal width!");
                return null;
            }
        }

        JSONObject bodyData = curMessage.getBody().optJSONObject("data");
        JSONObject bodyDataTmp = null;
        try {
            // A string round trip makes a separate copy of the data object, and handleReceiveData
            // works on that copy. If parsing fails, the copy stays null.
            bodyDataTmp = new JSONObject(bodyData.toString());
        } catch (JSONException ex) {
            logger.error(OriLog.logStack(ex));
        }
        int dataStructureState = curMessage.getBody().optInt("datastructurestate");
        // Only a datastructurestate of 2 sets attachImage. Then the first attachment is
        // downloaded, and the path returned is passed to updIS.
        boolean attachImage = dataStructureState == 2 ? true : false;
        String attachmentPath = null;
        try {
            // Any failure here, such as no attachment or no file name, leaves attachmentPath null;
            // for an image it is logged and the update stops. The format is the text after the last dot: "a.b.png" gives
            // "png"; a name without a dot gives null.
            String fileName = ((TransMessageAttachment) message.getAttachments().get(0)).getFileName();
            String format = null;
            if (fileName.contains("."))
                format = fileName.substring(fileName.lastIndexOf(".") + 1);

            if (attachImage)
                attachmentPath = CloudUtils.loadTransMessageAttachment(message.getMsgid(), ((TransMessageAttachment) message.getAttachments().get(0)).getAttachId(), format, null);
        } catch (Exception e) {
            if (attachImage)
                logger.error(OriLog.logStack(e));
        }
        if (attachImage && attachmentPath == null) {
            logger.error("the image attachment could not be loaded!");
            return null;
        }
        // Version handling runs only after both early exits, so a refused message leaves its data
        // untouched and the message is not marked handled.
        bodyData = ShareVersionHandler.handleReceiveData(bodyDataTmp);

        String isid = CloudUtils.updIS(localTitle, bodyData, localIs, attachImage, attachmentPath);
        if (isid != null && !isid.isEmpty()) {
            CloudUtils.setTransMessageHandled(curMessage.getMsgid());
            MessageCenter.getInstance().deleteMessageById(noticeId, true);
        }
        return isid;
    }

    /**
     * False when no message has been shown yet. Otherwise the result compares the given id with
     * the id of the message held in the field.
     */
    public boolean isShowingMsg(String msgId) {
        return message != null && message.getMsgid().equals(msgId);
    }

    /**
     * A message whose share type is null gets a centred label in place of the content pane. The
     * label is created once and reused.
     */
    public void showMessage(TransMessage transMessage, String noticeId) {
        this.message = transMessage;
        this.noticeId = noticeId;
        CloudUtils.ShareMessageType shareMessageType = CloudUtils.getShareMessageType(message);
        if (shareMessageType != null) {
            setContentPane(messageContentPane);
            // Scrolling back to the top keeps a reused frame from opening a new message at the old
            // scroll position.
            scrollPane.getViewport().setViewPosition(new Point(0, 0));
            msgPane.showNewMessage(message, shareMessageType);
            showWaiting(false);
            revalidate();
        } else {
            if (tipPane == null) {
                tipPane = new JLabel(adapterUtil.getLocalString("TimeFlow_CommuMessage_NotSupport"));
                tipPane.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
                tipPane.setHorizontalAlignment(SwingConstants.CENTER);
            }
            setContentPane(tipPane);
            showWaiting(false);
        }
    }

    /**
     * Adds the message as a new card and returns its id, or null when the minimum version is not
     * supported. Unlike updCurMsgToLocal, a failed attachment fetch is not logged and the add goes
     * on with a null path.
     */
    public String saveCurMsgToLocal(TransMessage curMessage, String localTitle) {
        JSONObject version = curMessage.getBody().optJSONObject("version");
        if (version != null) {
            if (!ShareVersionHandler.checkMinSupport(version.optInt("min"))) {
                logger.error("the version is too low to deal with!");
                return null;
            }
        }
        JSONObject data = curMessage.getBody();
        JSONObject bodyData = data.optJSONObject("data");
        int dataStructureState = data.optInt("datastructurestate");
        boolean attachImage = dataStructureState == 2 ? true : false;
        String attachmentPath = null;
        try {
            String fileName = ((TransMessageAttachment) message.getAttachments().get(0)).getFileName();
            String format = null;
            if (fileName.contains("."))
                format = fileName.substring(fileName.lastIndexOf(".") + 1);

            if (attachImage)
                attachmentPath = CloudUtils.loadTransMessageAttachment(message.getMsgid(), ((TransMessageAttachment) message.getAttachments().get(0)).getAttachId(), format, null);
        } catch (Exception e) {

        }
        JSONObject bodyDataTmp = null;
        try {
            bodyDataTmp = new JSONObject(bodyData.toString());
        } catch (JSONException ex) {
            logger.error(OriLog.logStack(ex));
        }
        bodyData = ShareVersionHandler.handleReceiveData(bodyDataTmp);
        // As in the update path, a non-empty id marks the message handled and removes its notice
        // from the message center.
        String isid = CloudUtils.addIS(localTitle, bodyData, attachImage, attachmentPath);
        if (isid != null && !isid.isEmpty()) {
            CloudUtils.setTransMessageHandled(curMessage.getMsgid());
            MessageCenter.getInstance().deleteMessageById(noticeId, true);
        }
        return isid;
    }

    /**
     * Does nothing with the message and always reports success.
     */
    @Deprecated
    public boolean saveCurMsgToCloud(TransMessage curMessage) {
        return true;
    }

    /**
     * Only marks the message handled and deletes its notice. The frame is closed by the caller.
     */
    public void giveupCurMsg(TransMessage curMessage) {
        CloudUtils.setTransMessageHandled(curMessage.getMsgid());
        MessageCenter.getInstance().deleteMessageById(noticeId, true);
    }

    /**
     * Hides the overlay after the base close, so the frame does not open later with its input
     * still blocked.
     */
    @Override
    public void close() {
        super.close();
        if (waiting.isVisible())
            showWaiting(false);
    }

    /**
     * The glass pane and the indicator always change together. Revalidate and repaint make the
     * change show at once.
     */
    public void showWaiting(boolean show) {
        getGlassPane().setVisible(show);
        waiting.setVisible(show);
        revalidate();
        repaint();
    }

    /**
     * Places the visible buttons right to left on one row, 2*space below the top of the pane, with
     * a width measured from each button's font and text.
     */
    public class ButtonPaneLayout implements LayoutManager {

        @Override
        public void addLayoutComponent(String name, Component comp) {
        }

        @Override
        public void removeLayoutComponent(Component comp) {
        }

        /**
         * Both size queries return zero, so this layout asks for no size of its own. Only
         * layoutContainer does any work.
         */
        @Override
        public Dimension preferredLayoutSize(Container parent) {
            return new Dimension(0, 0);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return new Dimension(0, 0);
        }

        @Override
        public void layoutContainer(Container parent) {
            int width = parent.getWidth();
            int btnSaveToLocalW = 0;
            int btnSaveToCloudW = 0;
            int btnGiveupW = 0;
            // index counts the placed buttons and sets the gap. Each button is set back
            // 2*space*index from the right edge plus the widths of the buttons to its right.
            int index = 1;
            int btnoffsety = space * 2;

            //放弃按钮
            if (giveUpBtn != null && giveUpBtn.isVisible()) {
                btnGiveupW = adapterUtil.getButtonW("FUNCTION", giveUpBtn.getFont(), giveUpBtn.getText());
                giveUpBtn.setBounds(width - 2 * space * index - btnGiveupW, btnoffsety, btnGiveupW, getButtonh());
                index++;
            }

            // For a width of 400, space 5, a Give up width of 80 and a Save width of 100, Give up
            // sits at x=310 and Save at 400-20-100-80=200. That leaves a gap of 10 between the two
            // buttons, and a gap of 10 after Give up.
            if (saveToLocalBtn != null && saveToLocalBtn.isVisible()) {
                btnSaveToLocalW = adapterUtil.getButtonW("FUNCTION", saveToLocalBtn.getFont(), saveToLocalBtn.getText());
                saveToLocalBtn.setBounds(width - 2 * space * index - btnSaveToLocalW - btnSaveToCloudW - btnGiveupW, btnoffsety, btnSaveToLocalW, getButtonh());
            }


        }
    }

}
