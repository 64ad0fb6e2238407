/*
 * Lets the user resolve a name clash when a received TransMessage is saved locally, either keeping
 * the message subject as the name or typing a new name that is checked for duplicates. The
 * constructor takes the node id from the "type" field of the body's "data" object to pick the
 * title and hint texts, and createComps then builds the radio buttons, rename field and hint
 * label. On Yes, actionPerformed saves through updCurMsgToLocal when a TimeCard was given and
 * through saveCurMsgToLocal otherwise. It then closes the dialog and, if a non-empty id came back
 * and the data holds both "origin" and "presrc", opens a communication room and offers to send a
 * receipt. Both save methods share the version check, the copy of the body data and the image
 * attachment download.
 */
package com.dordenia.app.timeflow.cloud.cloudinfo;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.cloud.share.ShareVersionHandler;
import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.framework.commu.entity.CommuMessage;
import com.dordenia.framework.commu.entity.CommuMessageContent;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.transmit.entity.TransMessageAttachment;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.ORadioButton;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

import net.miginfocom.swing.MigLayout;

/**
 * 冲突处理对话框
 *
 */
public class ConflictResolveDialog extends ONormalFrame implements
        ActionListener {

    /**
     * Title label whose text, strTitle, is built in the constructor from a localized format string
     * and the node's display name.
     */
    private JLabel lbTitle;
    private String strTitle;
    private ORadioButton btnSave;
    private ORadioButton btnRename;
    private ButtonGroup btnGroup;
    private OTextField textfieldRename;
    private JLabel lbRename;
    /**
     * Component height and spacing are read from the adapter in createComps, not in the
     * constructor.
     */
    private int heightComp;
    private int space;
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    /**
     * The received message being resolved; it is set to null once a Yes save has run.
     */
    private TransMessage message;
    /**
     * Starts as the message subject; in rename mode it is replaced by the text the user typed.
     */
    private String name;
    /**
     * Existing card to update in place; null means a new entry is created instead.
     */
    private TimeCard localPips;

    public ConflictResolveDialog(TransMessage message,TimeCard timeCard) {
        super(null, "TimeFlowFrame", true, new boolean[] { true, true, false });
        setTitle(adapter.
                getGlobalString("Global_Title_Alert"));
        // The height is six sevenths of the configured dialog height, using integer division: a
        // configured 350 gives 350 * 6 / 7 = 300.
        setSize(adapter.getGlobalBaseSize("DIALOG_ADDCONFLICT_WIDTH"),
                adapter.getGlobalBaseSize("DIALOG_ADDCONFLICT_HEIGHT")  * 6 / 7);
        setFrameIconShowed(false);
        setIconifiable(false);
        setMaximizable(false);

        this.localPips = timeCard;
        this.message = message;
        String nodeId = message.getBody().optJSONObject("data").
                optString("type");
        Percnode pro = OISEditorProcessor.getPercNode("", nodeId, false, false);
        boolean blnToDo = CloudUtils.isTodo(nodeId);
        // When no node exists for the message's type, one of two fixed default node ids is used,
        // chosen by CloudUtils.isTodo; the following getDispName call needs this fallback lookup
        // to succeed.
        if (pro == null) {
            // 获取默认图章的节点
            nodeId = blnToDo ? "1138" : "1045";
            pro = OISEditorProcessor.getPercNode("", nodeId, false, false);
        }
        String tipType = pro.getDispName();
        String tip = null;
        lbRename = new JLabel();
        // 获取节点名称全称
        String fullName = pro.getFullPathList().get(1);
        if (fullName.contains("2003")) {
            lbRename.setText(adapter.getLocalString("ConflictResolveDialog_Commemorate_Tip_Remark"));
            tip = adapter.getLocalString("ConflictResolveDialog_Commemorate_Tip_Name");
        } else {
            lbRename.setText(adapter.getLocalString("ConflictResolveDialog_ToDo_Tip_Remark"));
            tip = adapter.getLocalString("ConflictResolveDialog_ToDo_Tip_Name");
        }
        name = message.getSubject();
        // The tip is a format string whose placeholder receives the node's display name.
        strTitle = String.format(tip, tipType);
        // Must run last, because createComps reads strTitle, name and lbRename, which are all set
        // above.
        createComps();
    }


    private void createComps() {
        heightComp = adapter.getGlobalBaseSize("COMP_HEIGHT");
        space = adapter.getGlobalBaseSize("SPACING");
        JPanel workpane = getWorkpane();
        // Five rows in one growing column, with 4 * space insets and 2 * space gaps; the last row
        // grows and aligns to the bottom. With space 5 this gives insets 20 and rows
        // "[]10[]10[]10[]10[grow, bottom]5".
        workpane.setLayout(new MigLayout("insets " + space * 4, "grow",
                "[]" + space * 2 + "[]" + space * 2 + "[]" + space * 2
                        + "[]" + space * 2 + "[grow, bottom]" + space));

        lbTitle = new JLabel(strTitle);
        lbTitle.setFont(adapter.getGlobalFont("BODY_FONT"));

        workpane.add(lbTitle, "span");

        btnSave = new ORadioButton(
                adapter.getLocalString("ConflictResolveDialog_Checkbox_Save"));
        btnSave.addActionListener(this);
        btnSave.setSelected(true);
        workpane.add(btnSave, "span");

        btnRename = new ORadioButton();
        btnRename.setText(adapter
                .getLocalString("ConflictResolveDialog_Checkbox_ReName"));
        btnRename.addActionListener(this);
        workpane.add(btnRename, "span");

        btnGroup = new ButtonGroup();
        btnGroup.add(btnSave);
        btnGroup.add(btnRename);

        textfieldRename = new OTextField();
        // The field is prefilled with the subject plus an underscore, so a subject "Plan" shows
        // "Plan_".
        textfieldRename.setText(name + "_");
        // The radio icon's width plus spacing is used as the left and right gap, so the field
        // lines up with the radio text (icon 16, space 5 gives gaps of 21). btnRename must have an
        // icon here.
        int iconWidth = btnRename.getIcon().getIconWidth();
        workpane.add(
                textfieldRename,
                "span, h " + heightComp + "!, growx, gapleft "
                        + (iconWidth + space) + ", gapright " + (iconWidth + space));

        lbRename.setFont(adapter.getGlobalFont("SMALL_FONT"));
        lbRename.setForeground(UIAdapterUtil.getInstance().getGlobalColor(
                "TEXT_TIP_COLOR"));
        workpane.add(lbRename, "span");

        this.getBtnYes().addActionListener(this);
        this.getBtnNo().addActionListener(this);

        // Save stays the default choice and the rename field starts hidden; the hint label is not
        // affected by setRenameCpmsVisible.
        btnRename.setSelected(false);
        setRenameCpmsVisible(false);

        // Focus for the rename field is requested from a Swing timer with a 100 ms delay. A
        // javax.swing.Timer repeats unless setRepeats(false) is called, so repeating is turned
        // off here.
        Timer t = new Timer(100, new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                textfieldRename.requestFocus();
            }
        });
        t.setRepeats(false);
        t.start();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The radio buttons only show or hide the rename field, Yes performs the save for
        // whichever option is selected, and No closes without saving.
        if (e.getSource().equals(btnSave)) {
            setRenameCpmsVisible(false);
        } else if (e.getSource().equals(btnRename)) {
            setRenameCpmsVisible(true);
            textfieldRename.requestFocusInWindow();
        } else if (e.getSource().equals(getBtnYes())) {
            if (btnSave.isSelected()) {
                // The event source is cast to OButtonEx; it shows a wait cursor while saving and
                // is reset afterwards.
                OButtonEx btn = (OButtonEx) e.getSource();
                btn.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // Resetting name to the subject means any text typed into the rename field is
                // ignored in Save mode.
                name = message.getSubject();
                // 将message保存到本地
                String isid = null;
                if (localPips != null) {
                    isid = updCurMsgToLocal(message, name, localPips);
                } else {
                    isid = saveCurMsgToLocal(message, name);
                }
                // The dialog is closed before the receipt prompt, which is locked to the
                // application frame instead of this dialog.
                this.close();
                // 根据回执机制，判断是否发送回执消息
                if (isid != null && !isid.isEmpty()) {
                    JSONObject data = message.getBody().optJSONObject("data");
                    JSONObject origin = data.optJSONObject("origin");
                    JSONObject presrc = data.optJSONObject("presrc");
                    if (origin != null && presrc != null) {
                        // 尝试与原件来源建立沟通
                        CloudUtils.tryCreateCommuRoom(message, origin,presrc,name);
                        // 提示用户是否进行回执
                        showReturnReceiptConfirm(TimeFlowCacheManager.
                                getAppFrame(), message, localPips);
                    }
                }
                message = null;
                btn.setCursor(null);
            }
            if (btnRename.isSelected()) {
                // Rename path: the typed name must be non-blank and must not clash before anything
                // is saved.
                name = textfieldRename.getText();
                // 校验名称不能为空
                if (name == null || name.trim().isEmpty()) {
                    showAlertFrame(adapter.getLocalString("TimeFlow_Cloud_CloudInfo_Tip_Conflict_Null"));
                    return;
                }
                String nodeId = message.getBody().optJSONObject("data").
                        optString("type");
                boolean conflict = false;
                // 校验名称是否重名
                if (localPips != null) {
                    InfoSnippet share = OISEditorProcessor.getInfoSnippet(localPips.getIsid(),
                            localPips.getTpid(), false);
                    Percnode pcnode = OISEditorProcessor.getPercNode("",
                            share.getNodeid(), false, false);
                    List<String> idList = pcnode.getParentIdList();
                    String type = idList.get(0);
                    conflict = CloudUtils.detectConflict(name, type,
                            localPips.getIsid());
                } else {
                    conflict = CloudUtils.detectConflict(name, nodeId);
                }
                // On a clash the dialog stays open after the alert, so the user can enter another
                // name.
                if (conflict) {
                    showAlertFrame(adapter.getLocalString("TimeFlow_Cloud_NewMsg_ConflictFrame_Tip_Exist"));
                    return;
                }
                OButtonEx btn = (OButtonEx) e.getSource();
                btn.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                String isid = null;
                if (localPips != null) {
                    isid = updCurMsgToLocal(message, name, localPips);
                } else {
                    isid = saveCurMsgToLocal(message, name);
                }
                this.close();
                if (isid != null && !isid.isEmpty()) {
                    JSONObject data = message.getBody().optJSONObject("data");
                    JSONObject origin = data.optJSONObject("origin");
                    JSONObject presrc = data.optJSONObject("presrc");
                    if (origin != null && presrc != null) {
                        // 尝试与原件来源建立沟通
                        CloudUtils.tryCreateCommuRoom(message, origin, presrc,name);
                        // 提示用户是否进行回执
                        showReturnReceiptConfirm(TimeFlowCacheManager.
                                getAppFrame(), message, localPips);
                    }
                } else {
                    // Only the rename path logs a failed save.
                    OriLog.getLogger(ConflictResolveDialog.class).error("newMsg do save to local fail!");
                }
                message = null;
                btn.setCursor(null);
            }
        } else if (e.getSource().equals(getBtnNo())) {
            this.close();
        }
    }

    /**
     * 接收到消息后，用户选择保存到已有对象上时，处理本地保存的方法
     */
    public String updCurMsgToLocal(TransMessage curMessage, String localTitle,
            TimeCard localIs) {
        // A message that declares a "min" version not supported by ShareVersionHandler is not
        // saved, and the method returns null.
        JSONObject version = curMessage.getBody().optJSONObject("version");
        // 如果消息中定义了其最低版本，而该版本不支持当前的消息接受，则直接返回
        if (version != null
                && !ShareVersionHandler.checkMinSupport(version.optInt("min"))) {
            OriLog.getLogger(ConflictResolveDialog.class).error("the version is too low to deal width!");
            return null;
        }
        JSONObject bodyData = curMessage.getBody().optJSONObject("data");
        JSONObject bodyDataTmp = null;
        try {
            // The data is copied by serializing and reparsing it before handleReceiveData runs. If
            // parsing fails, the copy stays null and that null is passed on.
            bodyDataTmp = new JSONObject(bodyData.toString());
        } catch (JSONException ex) {
            OriLog.getLogger(ConflictResolveDialog.class).error(OriLog.logStack(ex));
        }
        bodyData = ShareVersionHandler.handleReceiveData(bodyDataTmp);
        int dataStructureState = curMessage.getBody().optInt("datastructurestate");
        // Only a datastructurestate of 2 triggers the attachment download below.
        boolean attachImage = dataStructureState == 2;
        String attachmentPath = null;
        try {
            String fileName = message.
                    getAttachments().get(0).getFileName();
            String format = null;
            // The format is the text after the last dot: "photo.jpg" gives "jpg" and "a.b.png"
            // gives "png". A name without a dot gives null.
            if (fileName.contains(".")) {
                format = fileName.substring(fileName.lastIndexOf(".") + 1);
            }
            // 如果消息是图片，先要下载附件到本地
            if (attachImage) {
                attachmentPath = CloudUtils.loadTransMessageAttachment(message.
                        getMsgid(),
                        message.getAttachments().get(0).
                        getAttachId(),
                        format, null);
            }
        } catch (Exception e) {
            // Exceptions here, for example from a message with no attachments, are ignored unless
            // an image was expected. In that case the error is logged and null is returned, so
            // nothing is saved.
            if (attachImage) {
                OriLog.getLogger(ConflictResolveDialog.class).error(OriLog.logStack(e));
                return null;
            }
        }
        // The id returned by CloudUtils.updIS becomes the result; the caller treats null or empty
        // as a failed save.
        return CloudUtils.updIS(localTitle, bodyData, localIs, attachImage,attachmentPath);
    }

    /**
     * 接收消息后，消息处理的本地保存功能
     */
    public String saveCurMsgToLocal(TransMessage curMessage, String localTitle) {
        // Runs the same version check, data copy and attachment handling as updCurMsgToLocal, but
        // creates a new entry through CloudUtils.addIS instead of updating a card.
        JSONObject version = curMessage.getBody().optJSONObject("version");
        // 如果消息中定义了其最低版本，而该版本不支持当前的消息接受，则直接返回
        if (version != null
                && !ShareVersionHandler.checkMinSupport(version.optInt("min"))) {
            OriLog.getLogger(ConflictResolveDialog.class).error("the version is too low to deal width!");
            return null;
        }
        JSONObject bodyData = curMessage.getBody().optJSONObject("data");
        JSONObject bodyDataTmp = null;
        try {
            bodyDataTmp = new JSONObject(bodyData.toString());
        } catch (JSONException ex) {
            OriLog.getLogger(ConflictResolveDialog.class).error(OriLog.logStack(ex));
        }
        bodyData = ShareVersionHandler.handleReceiveData(bodyDataTmp);
        int dataStructureState = curMessage.getBody().
                optInt("datastructurestate");
        boolean attachImage = dataStructureState == 2;
        String attachmentPath = null;
        try {
            String fileName = message.
                    getAttachments().get(0).getFileName();
            String format = null;
            if (fileName.contains(".")) {
                format = fileName.substring(fileName.lastIndexOf(".") + 1);
            }
            // 如果消息是图片，先要下载附件到本地
            if (attachImage) {
                attachmentPath = CloudUtils.loadTransMessageAttachment(message.
                        getMsgid(),
                        message.getAttachments().get(0).
                        getAttachId(),
                        format, null);
            }
        } catch (Exception e) {
            if (attachImage) {
                OriLog.getLogger(ConflictResolveDialog.class).error(OriLog.logStack(e));
                return null;
            }
        }
        return CloudUtils.addIS(localTitle, bodyData, attachImage,
                attachmentPath);
    }

    /**
     * 是否发送回执
     */
    private void showReturnReceiptConfirm(OBaseFrame frame,
            final TransMessage message, final TimeCard localPips) {
        String alertMsg = adapter.getLocalString(
                "TimeFlow_ReturnReceipt_Confirm");
        final OConfirmFrame confirmFrame = new OConfirmFrame(adapter.
                getGlobalString("Global_Title_Alert"), "TimeFlowFrame", alertMsg,
                OConfirmFrame.ConfirmType.OK, new boolean[]{true, true, false});
        confirmFrame.getBtnYes().setText(adapter.getLocalString(
                "TimeFlow_ReturnReceipt_BtnYes"));
        confirmFrame.getBtnNo().setText(adapter.getLocalString(
                "TimeFlow_ReturnReceipt_BtnNo"));
        // The confirm frame is opened and locked to the given frame before the Yes listener is
        // attached.
        confirmFrame.open();
        confirmFrame.lockFrame(frame);
        confirmFrame.getBtnYes().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Yes builds a text/plain receipt whose content holds the localized receipt text
                // under "data" and is addressed to the original sender.
                JSONObject data = message.getBody().optJSONObject("data");
                JSONObject origin = data.optJSONObject("origin");
                CommuMessage receiptMessage = new CommuMessage();
                receiptMessage.setBsnType(4);// 类型为回执
                receiptMessage.setDataType("text/plain");
                CommuMessageContent content = new CommuMessageContent();
                JSONObject data1 = new JSONObject();
                try {
                    data1.put("data", adapter.getLocalString(
                            "TimeFlow_ReturnReceipt_Content"));
                } catch (JSONException ex) {
                    log.error(OriLog.logStack(ex));
                }
                content.setBody(data1);
                receiptMessage.setContent(content);
                receiptMessage.setReceivers(message.getSenderId());
                receiptMessage.setVisitType(2);
                String userId = origin.optString("userid");
                String dataId = message.getBody().optJSONObject("data").
                        optString("id");
                if (dataId != null && userId != null) {
                    // The subject id joins the origin user id and the data id with an underscore,
                    // so "u1" and "42" give "u1_42".
                    receiptMessage.setSubjectId(userId + "_" + dataId);
                    CommuService.getInstance().sendMessage(receiptMessage);
                }
                // The confirm frame closes after the receipt is handed to CommuService.
                confirmFrame.close();
            }
        });
    }

    /**
     * 弹出提示
     */
    private void showAlertFrame(final String msg) {

        final OAlertFrame alertdialog = new OAlertFrame(adapter.getGlobalString(
                "Global_Title_Alert"), "TimeFlowFrame",
                msg, OConfirmFrame.ConfirmType.WARN) {
        };
        alertdialog.open();
        // The alert is locked to this dialog, not to the application frame.
        alertdialog.lockFrame(this);
    }

    /**
     * Only the text field is toggled; the hint label stays visible.
     */
    private void setRenameCpmsVisible(boolean aFlag) {
        textfieldRename.setVisible(aFlag);
    }
}
