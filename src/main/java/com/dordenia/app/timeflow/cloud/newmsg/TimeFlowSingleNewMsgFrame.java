/*
 * Shows one incoming shared message in a frame and lets the user save it as a local time card,
 * discard it, or open the card it was already saved to. showMessage stores the message and its
 * notice id in fields and chooses the buttons: save and give up when the message has no biz data,
 * look detail when it has some. actionPerformed then dispatches on the button's action command.
 * Non-info saves run on a FixedThreadPool worker that loads any image attachment, checks for an
 * existing card or a title conflict, and then adds or updates the card, handing UI steps back
 * through SwingUtilities.invokeLater. A glass pane with a waiting indicator blocks input during
 * those steps, and closing the frame clears it from TimeFlowCacheManager.
 */
package com.dordenia.app.timeflow.cloud.newmsg;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.explorer.data.constant.SocialRecordEventType;
import com.dordenia.app.explorer.widget.basic.OContactEditor;
import com.dordenia.app.explorer.widget.basic.model.OContactChannelType;
import com.dordenia.app.explorer.widget.basic.model.OContactInnerBlock;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.basic.model.OContactType;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.SocialRecordManager;
import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.client.view.TimeFlowView;
import com.dordenia.app.timeflow.cloud.share.ShareVersionHandler;
import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.social.entity.SocialUser;
import com.dordenia.framework.social.service.SocialNetService;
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
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

/**
 * The frame is its own ActionListener for all three footer buttons, so actionPerformed tells them
 * apart by action command rather than by source.
 */
public class TimeFlowSingleNewMsgFrame extends ONormalFrame implements ActionListener {
    private Logger logger = OriLog.getLogger(TimeFlowSingleNewMsgFrame.class);
    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    private TimeFlowSingleNewMsgPane msgPane;
    private JScrollPane scrollPane;
    private OButtonEx saveToLocalBtn;
    private OButtonEx giveUpBtn;
    private OButtonEx lookDetailBtn;
    private JPanel buttonPane;
    /**
     * Global spacing unit read once in the constructor; ButtonPaneLayout uses it for the buttons'
     * top offset and for the gaps between buttons and the right edge.
     */
    private int space;
    /**
     * The message currently shown, set only by showMessage and null until then; the save, look
     * detail and give up paths all read it.
     */
    private TransMessage message;
    /**
     * Message-center notice id stored with the message; giveupCurMsg deletes this notice.
     */
    private String noticeId;
    private OWaiting waiting;
    /**
     * The content pane as it is at construction, kept so showMessage can put it back after an
     * unsupported message has replaced it with tipPane.
     */
    private Container messageContentPane;
    /**
     * Created lazily on the first unsupported message and reused after that.
     */
    private JLabel tipPane;

    public TimeFlowSingleNewMsgFrame() {
        super("", "TimeFlowFrame", true, new boolean[]{false, false, false});
        this.setFrameIcon(new ImageIcon(adapterUtil.getLocalImage("/timeflow/app/timeflow.png")));
        this.setTitle(adapterUtil.getLocalString("TimeFlow_Cloud_NewMsg_NewMsgFrame_Title"));
        this.setSize(adapterUtil.getLocalBaseSize("TF_MSG_FRAME_WIDTH"), adapterUtil.getLocalBaseSize("TF_MSG_FRAME_HEIGHT"));
        msgPane = new TimeFlowSingleNewMsgPane();
        scrollPane = new JScrollPane(msgPane);
        scrollPane.setOpaque(true);
        scrollPane.setBorder(null);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        OScrollBar scrollBar = new OScrollBar(JScrollBar.VERTICAL);
        scrollPane.setVerticalScrollBar(scrollBar);
        this.setWorkPane(scrollPane);

        this.setMaximizable(false);
        this.setIconifiable(false);
        space = adapterUtil.getGlobalBaseSize("SPACING");
        // The frame's function pane is emptied and given ButtonPaneLayout, which positions the
        // buttons with absolute bounds instead of a stock layout.
        buttonPane = this.getFuncpane();
        buttonPane.removeAll();
        buttonPane.setLayout(new ButtonPaneLayout());
        saveToLocalBtn = new OButtonEx(adapterUtil.getLocalString("TimeFlow_Cloud_NewMsg_NewMsgFrame_Btn_SaveToLocal"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        saveToLocalBtn.setActionCommand("SaveToLocal");
        saveToLocalBtn.addActionListener(this);

        lookDetailBtn = new OButtonEx(adapterUtil.getLocalString("TimeFlow_Cloud_NewMsg_NewMsgFrame_Btn_LookDetail"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        lookDetailBtn.setActionCommand("LookDetail");
        lookDetailBtn.addActionListener(this);

        giveUpBtn = new OButtonEx(adapterUtil.getLocalString("TimeFlow_Cloud_NewMsg_NewMsgFrame_Btn_Giveup"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        giveUpBtn.setActionCommand("Giveup");
        giveUpBtn.addActionListener(this);
        buttonPane.add(saveToLocalBtn);
        buttonPane.add(lookDetailBtn);
        buttonPane.add(giveUpBtn);

        this.setFrameExecuter(new OBaseFrameExecuter() {
            @Override
            public void doBeforeClose() {

            }

            @Override
            public void doAfterClose() {
                // Clears the frame registered in TimeFlowCacheManager once this frame has closed.
                TimeFlowCacheManager.setNewMessageFrame(null);
            }
        });

        waiting = new OWaiting(adapterUtil.getLocalString("TimeFlow_Cloud_NewMsg_Waiting"));
        waiting.setVisible(false);
        JPanel glassPane = new JPanel();
        glassPane.setOpaque(false);
        // Columns and rows split 30/40/30, so cell 1 1 below is the centred middle cell that holds
        // the waiting indicator.
        LayoutManager grayWaitingPaneLayout = new MigLayout("", "[30%][40%,center][30%]","[30%][40%,center][30%]");
        glassPane.setLayout(grayWaitingPaneLayout);
        waiting.setPreferredSize(waiting.getMinimumSize());
        glassPane.add(waiting, "cell 1 1");
        // empty listeners make the glass pane swallow input while waiting
        glassPane.addMouseListener(new MouseAdapter() {
        });
        glassPane.addMouseMotionListener(new MouseMotionAdapter() {

        });
        glassPane.addKeyListener(new KeyAdapter() {

        });
        // With focus traversal keys disabled, Tab and Shift+Tab reach the empty key listener as
        // ordinary key events instead of moving focus past the glass pane.
        glassPane.setFocusTraversalKeysEnabled(false);
        this.setGlassPane(glassPane);
        // Captured after the work pane is set, so this is the pane that showMessage restores for
        // supported messages.
        messageContentPane = this.getContentPane();

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        OButtonEx btn = (OButtonEx)e.getSource();
        // The wait cursor stays on the clicked button until the chosen path resets it; each early
        // return below resets it first.
        btn.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if (e.getActionCommand().equals("SaveToLocal")) {
            // Info-type messages are saved synchronously by TimeFlowNewMsgSaver, which gets this
            // frame and the notice id. Every other type goes through the background path.
            CloudUtils.ShareMessageType smt = CloudUtils.getShareMessageType(message);
            if(smt == CloudUtils.ShareMessageType.INFO) {
                TimeFlowNewMsgSaver saver = new TimeFlowNewMsgSaver(message, this, noticeId, true);
                saver.saveInfo();
                btn.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                // Returning here skips the shared close and cursor reset at the end of the method.
                return;
            } else {
                // The waiting glass pane is shown on the event thread before the worker starts, so
                // the user cannot click again while the save runs.
                showWaiting(true);
                FixedThreadPool.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // A fresh global ID is given only when the sender put no data id in
                            // the message, so dataId below can find a card saved earlier.
                            if (message.getBody().optJSONObject("data").optString("id").isEmpty()) {
                                message.getBody().optJSONObject("data").put("id", DataStoreUtil.createGlobalID());
                            }
                        } catch (JSONException ex) {
                            logger.error(OriLog.logStack(ex));
                        }
                        JSONObject body = message.getBody();
                        JSONObject data = body.optJSONObject("data");
                        String localTitle = message.getSubject();
                        String nodeId = data.optString("type");
                        String dataId = data.optString("id");
                        // Only a datastructurestate of exactly 2 makes the save load an image; any
                        // other value, or a missing key (optInt gives 0), saves without one.
                        int dataStructureState = body.optInt("datastructurestate");
                        boolean attachImage = dataStructureState == 2;
                        String attachmentPath = null;
                        try {
                            // A message sent without its image carries no attachment to read.
                            if (attachImage) {
                                // Only the first attachment is read. The format is the text after
                                // the last dot, so "photo.v1.png" gives "png", and a name with no
                                // dot leaves format null.
                                String fileName = message.getAttachments().get(0).getFileName();
                                String format = null;
                                if(fileName.contains(".")) {
                                    format = fileName.substring(fileName.lastIndexOf(".") + 1);
                                }
                                attachmentPath = CloudUtils.loadTransMessageAttachment(message.getMsgid(), message.getAttachments().get(0).getAttachId(), format, null);
                            }
                        } catch (Exception ex) {
                            logger.error(OriLog.logStack(ex));
                        }
                        // A failed image load stops the save. The waiting pane is hidden and the
                        // cursor reset, but the frame stays open so the user can try again.
                        if (attachImage && attachmentPath == null) {
                            SwingUtilities.invokeLater(() -> {
                                showWaiting(false);
                                btn.setCursor(null);
                            });
                            return;
                        }
                        final String imagePath = attachmentPath;
                        // A card already stored under the same data id leads to the update
                        // confirmation instead of a new card.
                        TimeCard timeFlowIS = TimeFlowServiceUtils.getTimeCardById(dataId);
                        if (timeFlowIS != null) {
                            SwingUtilities.invokeLater(() -> {
                                showUpdateConfirm(TimeFlowSingleNewMsgFrame.this, msgPane.getCurMessage(), localTitle, timeFlowIS, attachImage, imagePath);
                                btn.setCursor(null);
                            });
                            return;
                        }
                        // Conflict detection uses the message subject as title and the data's
                        // "type" value as node id.
                        boolean conflict = CloudUtils.detectConflict(localTitle, nodeId);
                        if(conflict) {
                            SwingUtilities.invokeLater(() -> {
                                // timeFlowIS is always null here, because a non-null card returned
                                // in the branch above.
                                showConflictDialog(timeFlowIS, attachImage, imagePath);
                                btn.setCursor(null);
                            });
                            return;
                        }
                        // A plain add runs on the worker thread; the frame closes afterwards on
                        // the event thread, and the add-contacts prompt appears only when an id
                        // came back.
                        String isid = saveCurMsgToLocal(message, localTitle, attachImage, imagePath);
                        SwingUtilities.invokeLater(() -> {
                            close();
                            if(isid != null && !isid.isEmpty()) {
                                showAddContactsConfirm(TimeFlowSingleNewMsgFrame.this, message);
                            }
                        });
                    }

                });

            }

            // Both save branches close the frame themselves, or keep it open on failure, so this
            // return skips the shared close below.
            return;
        } else if (e.getActionCommand().equals("LookDetail")) {
            try {
                JSONObject bizData = message.getBizData();
                // The card is found through the "infoid" that a save writes into the message's biz
                // data. Any exception here is logged, and the method then falls through to the
                // shared close.
                String infoId = bizData.getString("infoid");
                TimeCard timeCard;
                boolean exist = true;
                timeCard = TimeFlowServiceUtils.getTimeCardByInfoId(infoId);
                // A missing card shows a warning and returns before the shared close, so the frame
                // stays open behind the alert.
                if(timeCard == null) {
                    exist = false;
                }
                if (!exist) {
                    String alertMessage = adapterUtil.getLocalString("TimeFlow_Info_SharedInfo_Deleted");
                    OConfirmFrame.ConfirmType confirmType = OConfirmFrame.ConfirmType.WARN;
                    showAlertFrame(alertMessage, confirmType, false);
                    btn.setCursor(null);
                    return;
                }
                // Runs after the close at the end of this method. It takes the first OAppFrame
                // whose title matches the TimeFlow topic and asks its controller to show the card;
                // nothing happens if none is open.
                SwingUtilities.invokeLater(() -> {
                    List<OBaseFrame> list = FrameManager.getInstance().queryFrameByTitle(adapterUtil.getGlobalString("Global_Topic_TimeFlow"));
                    TimeFlowView mainFrame = null;
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i) instanceof OAppFrame) {
                            mainFrame = (TimeFlowView) list.get(i);
                            break;
                        }
                    }
                    if (mainFrame != null) {
                        mainFrame.getMainController().showTimeFlowIS(timeCard);
                    }
                });
            } catch (Exception ex) {
                logger.error(OriLog.logStack(ex));
            }
        } else if (e.getActionCommand().equals("Giveup")) {
            // Marks the message handled and deletes its notice, then falls through to the shared
            // close.
            giveupCurMsg(msgPane.getCurMessage());
        }
        // Shared end for the look detail and give up paths; the info save path and the background
        // save path return before reaching it.
        close();
        btn.setCursor(null);
    }

    /**
     * Runs on the event thread. The message parameter shadows the field: the yes handler below
     * updates msgPane.getCurMessage() but prompts for contacts with this parameter.
     */
    private void showUpdateConfirm(ONormalFrame parentFrame, TransMessage message, String localTitle, TimeCard localIs, boolean attachImage, String attachmentPath) {
        // A card flagged as deleted is restored and updated without asking. If the restore fails,
        // nothing is updated and the waiting indicator is hidden.
        if(localIs.getInfoDeleted() != null && localIs.getInfoDeleted()) {
            // Restore and update run on the event thread here, unlike the confirmed update below,
            // which runs on a worker.
            boolean result = OISEditorProcessor.restoreInfoSnippet(localIs.getIsid());
            if(result) {
                localIs.setInfoDeleted(false);
                String isid = updCurMsgToLocal(message, localTitle, localIs, attachImage, attachmentPath);
                parentFrame.close();
                if(isid != null && !isid.isEmpty()) {
                    showAddContactsConfirm(TimeFlowSingleNewMsgFrame.this, message);
                }
            } else {
                this.showWaiting(false);
            }
            return;
        }
        // An infocat containing "2005" selects the to-do wording for the prompt; any other value
        // selects the memorial wording.
        String alertMsg = localIs.getInfocat().contains("2005") ? adapterUtil.getLocalString("TimeFlow_ToDoShare_Confirm") : adapterUtil.getLocalString("TimeFlow_MemorailShare_Confirm");
        OConfirmFrame confirmFrame = new OConfirmFrame(adapterUtil.getGlobalString("Global_Title_Alert"), "TimeFlowFrame", alertMsg, OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true, true, false});
        confirmFrame.open();
        confirmFrame.lockFrame(TimeFlowSingleNewMsgFrame.this);
        // The waiting pane is hidden while the confirm frame is open, so the locked frame is idle
        // until the user answers.
        this.showWaiting(false);
        confirmFrame.getBtnYes().addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                confirmFrame.close();
                // The waiting pane comes back before the worker starts, and close() hides it again
                // when the update ends.
                showWaiting(true);
                FixedThreadPool.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        // The update runs off the event thread, and the frame closes on the event
                        // thread once it finishes.
                        String isid = updCurMsgToLocal(msgPane.getCurMessage(), localTitle, localIs, attachImage, attachmentPath);
                        SwingUtilities.invokeLater(() -> {
                            close();
                            if(isid != null && !isid.isEmpty()) {
                                showAddContactsConfirm(TimeFlowSingleNewMsgFrame.this, message);
                            }
                        });
                    }

                });
            }

        });
    }

    private void showConflictDialog(TimeCard localIs, boolean attachImage, String attachmentPath) {
        // The dialog takes over the rest of the save for the current message, with the image state
        // and path already worked out on the worker.
        ConflictResolveDialogForSingle conflictFrame = new ConflictResolveDialogForSingle(this, msgPane.getCurMessage(), localIs, attachImage, attachmentPath);
        conflictFrame.open();
        conflictFrame.lockFrame(TimeFlowSingleNewMsgFrame.this);
        this.showWaiting(false);
    }

    /**
     * Prompts only when TimeFlowUtils finds no existing contact for the sender. The sender name is
     * looked up in the sender JSON under the sender id, with "" as the default, and formatted into
     * the localized prompt.
     */
    private void showAddContactsConfirm(OBaseFrame frame, TransMessage message) {
        boolean hasContacts = TimeFlowUtils.isContactsExist(message.getSenderId());
        if(!hasContacts) {
            String alertMsg = adapterUtil.getLocalString("TimeFlow_AddContacts_Confirm");
            String senderName = message.getSender().optString(message.getSenderId(), "");
            String text = String.format(alertMsg, senderName);
            OConfirmFrame confirmFrame = new OConfirmFrame(adapterUtil.getGlobalString("Global_Title_Alert"), "TimeFlowFrame", text, OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true, false, true});
            confirmFrame.getBtnClose().setText(adapterUtil.getGlobalString("Global_Button_Cancel"));
            confirmFrame.open();
            confirmFrame.lockFrame(frame);
            confirmFrame.getBtnYes().addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    confirmFrame.close();
                    // saveAndClose is true, so the contacts editor is closed once the contact is
                    // saved.
                    handleAddContacts(frame, message, true);
                }

            });
        }
    }

    /**
     * Opens the contacts editor through OAppManager's "OriContacts" actions, prefilled from the
     * sender. The callback hides the add-contacts control on the message pane when the saved
     * contact's CYDOWID properties include the sender id.
     */
    private void handleAddContacts(OBaseFrame frame, TransMessage curMessage, boolean saveAndClose) {
        OContactEditor.CallBack callback = new OContactEditor.CallBack() {
            @Override
            public void updateBlock(OContactInnerBlock block) {
                if (block.getContactId() != null) {
                    ContactsContact contact = block.getContact();
                    List<String> list = contact.getProperties(ContactsProperty.CYDOWID);
                    if(list.contains(curMessage.getSenderId())) {
                        SwingUtilities.invokeLater(new Runnable() {

                            @Override
                            public void run() {
                                if(frame instanceof TimeFlowSingleNewMsgFrame) {
                                    ((TimeFlowSingleNewMsgFrame)frame).getMsgPane().getAddContacts().setVisible(false);
                                }
                            }

                        });
                    }
                    // Closes the editor for the saved contact id only when this call asked for
                    // save-and-close.
                    if (saveAndClose) {
                        Map<String, Object> obj = new HashMap<>();
                        obj.put("id", block.getContactId());
                        OAppManager.getInstance().execAction("OriContacts", "closeContactsEditor", new Object[]{obj}, false);
                    }
                }
            }

            @Override
            public void addItems(List<OContactItem> items) {


            }
        };
        // Falls back to an empty SocialUser when the sender is not known locally. The name and
        // user id are always overwritten from the message, so only the avatar depends on the local
        // lookup.
        SocialUser socialUser = SocialNetService.getInstance().getUserFromLocalByUserId(curMessage.getSenderId());
        if(socialUser == null) {
            socialUser = new SocialUser();
        }
        socialUser.setFullName(curMessage.getSender().optString(curMessage.getSenderId(), ""));
        socialUser.setUserId(curMessage.getSenderId());
        Map<String, Object> obj = new HashMap<>();
        ContactsContact contact = new ContactsContact();
        contact.setName(socialUser.getFullName());
        contact.setHeadPortrait(socialUser.getAvatar());
        contact.getProperties().add(new ContactsProperty(null, ContactsProperty.CYDOWID, socialUser.getUserId()));
        obj.put("data", contact);
        obj.put("callback", callback);
        obj.put("lockFrame", frame);
        obj.put("showInApp", false);
        // canShare is set only on the save-and-close path; otherwise the key is left out of the
        // map.
        if(saveAndClose) {
            obj.put("canShare", false);
        }
        OAppManager.getInstance().execAction("OriContacts", "openContactsEditor", new Object[]{obj}, false);
    }

    private void showAlertFrame(String msg, OConfirmFrame.ConfirmType type, boolean closeParentFrame) {
        OAlertFrame alertdialog = new OAlertFrame(adapterUtil.getGlobalString("Global_Title_Alert"), "TimeFlowFrame", msg, type) {
            @Override
            public void btnOkClick() {
                super.btnOkClick();
                if(closeParentFrame) {
                    TimeFlowSingleNewMsgFrame.this.close();
                }
            }

        };
        alertdialog.open();
        alertdialog.lockFrame(TimeFlowSingleNewMsgFrame.this);
    }

    /**
     * Updates an existing card from the current message. It returns null without changing anything
     * when the message's minimum version is unsupported or a required image path is missing.
     */
    public String updCurMsgToLocal(TransMessage curMessage, String localTitle, TimeCard localIs, boolean attachImage, String attachmentPath) {
        JSONObject version = curMessage.getBody().optJSONObject("version");
        if (version != null && !ShareVersionHandler.checkMinSupport(version.optInt("min"))) {
            logger.error("the version is too low to deal width!");
            return null;
        }
        if (attachImage && attachmentPath == null) {
            logger.error("the image attachment could not be loaded!");
            return null;
        }
        JSONObject bodyData = curMessage.getBody().optJSONObject("data");
        JSONObject bodyDataTmp = null;
        try {
            // The data is copied through a string round trip, so handleReceiveData works on a copy
            // rather than on the message body.
            bodyDataTmp = new JSONObject(bodyData.toString());
        } catch (JSONException ex) {
            logger.error(OriLog.logStack(ex));
        }
        bodyData = ShareVersionHandler.handleReceiveData(bodyDataTmp);
        String isid = CloudUtils.updIS(localTitle, bodyData, localIs, attachImage, attachmentPath);
        // Only a non-empty id counts as success. Only then is the message marked handled, its biz
        // data set to the card id, and a receipt sent back to the sender.
        if (isid != null && !isid.isEmpty()) {
            CloudUtils.setTransMessageHandled(curMessage.getMsgid());
            try {
                JSONObject bizData = new JSONObject();
                bizData.put("infoid", isid);
                // bizData is written under curMessage's id, like the other calls.
                CloudUtils.updateMessageBizData(curMessage.getMsgid(), bizData);
            } catch (JSONException ex) {
                logger.error(OriLog.logStack(ex));
            }
            TransMessage receiptMessage = CloudUtils.createReceiptMessage(curMessage);
            if (receiptMessage != null) {
                CloudUtils.sendTransMessage(receiptMessage);
            }
        }

        return isid;
    }

    /**
     * Places the buttons right to left with absolute bounds. The preferred and minimum sizes are
     * zero, so the pane's size comes from the frame, not from this layout.
     */
    public class ButtonPaneLayout implements LayoutManager {

        @Override
        public void addLayoutComponent(String name, Component comp) {

        }

        @Override
        public void removeLayoutComponent(Component comp) {

        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            return new Dimension(0, 0);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return new Dimension(0, 0);
        }

        @SuppressWarnings("SuspiciousNameCombination")
        @Override
        public void layoutContainer(Container parent) {
            int width = parent.getWidth();
            int btnSaveToLocalW = 0;
            int lookDetailBtnW = 0;
            int btnGiveupW = 0;
            int index = 1;
            // Buttons sit two spacing units below the top of the pane.
            int btnoffsety = space * 2;
            // showMessage shows save and give up together and look detail alone, so only one
            // branch has work. For example, with width 400, space 5 and a give up width of 60,
            // give up starts at 400-10-60=330. With a save width of 80, save starts at
            // 400-20-80-60=240, ending at 320 with a 10px gap.
            if (giveUpBtn.isVisible()) {
                if (giveUpBtn != null && giveUpBtn.isVisible()) {
                    btnGiveupW = adapterUtil.getButtonW("FUNCTION", giveUpBtn.getFont(), giveUpBtn.getText());
                    giveUpBtn.setBounds(width - 2 * space * index - btnGiveupW, btnoffsety, btnGiveupW, getButtonh());
                    index++;
                }
                if (saveToLocalBtn != null && saveToLocalBtn.isVisible()) {
                    btnSaveToLocalW = adapterUtil.getButtonW("FUNCTION", saveToLocalBtn.getFont(), saveToLocalBtn.getText());
                    saveToLocalBtn.setBounds(width - 2 * space * index - btnSaveToLocalW - btnGiveupW, btnoffsety, btnSaveToLocalW, getButtonh());
                }
            } else if (lookDetailBtn.isVisible()) {
                // Look detail is widened by 1.35, so a measured width of 80 becomes 108, placed at
                // width minus 2*space minus 108 with index still 1.
                lookDetailBtnW = (int) (adapterUtil.getButtonW("FUNCTION", lookDetailBtn.getFont(), lookDetailBtn.getText()) * 1.35);
                lookDetailBtn.setBounds(width - 2 * space * index - lookDetailBtnW, btnoffsety, lookDetailBtnW, getButtonh());
            }
        }

    }

    /**
     * Returns false when no message is shown yet; otherwise compares message ids.
     */
    public boolean isShowingMsg(String msgId) {
        if(message != null && message.getMsgid().equals(msgId)) {
            return true;
        }
        return false;
    }

    public void showMessage(TransMessage transMessage, String noticeId) {
        this.message = transMessage;
        this.noticeId = noticeId;
        // Biz data is written by a successful save (the "infoid" key), so its presence switches
        // the frame from the save and give up buttons to look detail.
        boolean isBizDataNull = transMessage.getBizData() == null;
        saveToLocalBtn.setVisible(isBizDataNull);
        giveUpBtn.setVisible(isBizDataNull);
        lookDetailBtn.setVisible(!isBizDataNull);
        CloudUtils.ShareMessageType shareMessageType = CloudUtils.getShareMessageType(message);
        // A null share type means the message cannot be shown, and the tip label replaces the
        // whole content pane until a supported message arrives.
        if(shareMessageType != null) {
            this.setContentPane(messageContentPane);
            // Each new message starts scrolled to the top instead of keeping the previous scroll
            // position.
            scrollPane.getViewport().setViewPosition(new Point(0, 0));
            msgPane.showNewMessage(message, shareMessageType);
            showWaiting(false);
            revalidate();
        } else {
            if(tipPane == null) {
                tipPane = new JLabel(adapterUtil.getLocalString("TimeFlow_CommuMessage_NotSupport"));
                tipPane.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
                tipPane.setHorizontalAlignment(SwingConstants.CENTER);
            }
            this.setContentPane(tipPane);
            showWaiting(false);
        }
    }

    /**
     * Adds a new card from the current message, with the same version guard as updCurMsgToLocal.
     * It also passes the full body to addIS and, on success, records a social record linked to the
     * new card before sending the receipt.
     */
    public String saveCurMsgToLocal(TransMessage curMessage, String localTitle, boolean attachImage, String attachmentPath) {
        JSONObject version = curMessage.getBody().optJSONObject("version");
        if (version != null && !ShareVersionHandler.checkMinSupport(version.optInt("min"))) {
            logger.error("the version is too low to deal with!");
            return null;
        }
        JSONObject bodyData = curMessage.getBody().optJSONObject("data");
        JSONObject bodyDataTmp = null;
        try {
            bodyDataTmp = new JSONObject(bodyData.toString());
        } catch (JSONException ex) {
            logger.error(OriLog.logStack(ex));
        }
        bodyData = ShareVersionHandler.handleReceiveData(bodyDataTmp);
        String isid = CloudUtils.addIS(localTitle, bodyData, curMessage.getBody(), attachImage, attachmentPath);
        if (isid != null && !isid.isEmpty()) {
            CloudUtils.setTransMessageHandled(curMessage.getMsgid());
            try {
                JSONObject bizData = new JSONObject();
                bizData.put("infoid", isid);
                CloudUtils.updateMessageBizData(curMessage.getMsgid(), bizData);
            } catch (JSONException ex) {
                logger.error(OriLog.logStack(ex));
            }
            addSocialRecord(curMessage, localTitle, isid);
            TransMessage receiptMessage = CloudUtils.createReceiptMessage(curMessage);
            if (receiptMessage != null) {
                CloudUtils.sendTransMessage(receiptMessage);
            }
        }
        return isid;
    }

    private void addSocialRecord(TransMessage curMessage, String localTitle, String infoid) {
        JSONObject sender = curMessage.getSender();
        String senderid = curMessage.getSenderId();
        // The record title is the global share-info format string filled with the local title.
        StringBuilder localtitle = new StringBuilder(String.format(adapterUtil.getGlobalString("SocialRecord_Save_ShareInfo_Title"), localTitle));
        List<OContactItem> personList = new ArrayList<>();
        OContactItem contactItem = new OContactItem();
        contactItem.setName(sender.optString(senderid));
        // The sender is described only by account: the contact id is empty and no contact object
        // is attached.
        contactItem.setContactId("");
        contactItem.setContact(null);
        contactItem.setContactType(OContactType.SINGLE);
        contactItem.setContactAccount(senderid);
        contactItem.addContactAccount(OContactChannelType.CYDOWCLOUD, senderid);
        personList.add(contactItem);
        String socialRecordId = SocialRecordManager.getInstance().createSocialRecordInfo(localtitle.toString(), SocialRecordEventType.SHARE_INFO, new Date(), personList, "", "");
        // The record is linked to the saved card only when a record id came back.
        if(socialRecordId != null && !socialRecordId.isEmpty()) {
            SocialRecordManager.getInstance().addPrimarySlaveryRelation(socialRecordId, infoid);
        }
    }

    public void giveupCurMsg(TransMessage curMessage) {
        // Marking the message handled comes first; the notice deleted is the one stored by
        // showMessage, not one taken from curMessage.
        CloudUtils.setTransMessageHandled(curMessage.getMsgid());
        MessageCenter.getInstance().deleteMessageById(noticeId, true);
    }

    @Override
    public void close() {
        // Hides a visible waiting pane after closing, so the glass pane does not stay up if the
        // frame is shown again.
        super.close();
        if(waiting.isVisible()) {
            showWaiting(false);
        }
    }

    public void showWaiting(boolean show) {
        // The glass pane and the indicator are toggled together, so input is blocked exactly while
        // the indicator is visible.
        this.getGlassPane().setVisible(show);
        waiting.setVisible(show);
        revalidate();
        repaint();
    }

    public TimeFlowSingleNewMsgPane getMsgPane() {
        return this.msgPane;
    }

}
