/*
 * Shows one social record as label and value rows and wires toolbar actions that edit, share or
 * delete it, view its related records, or open its initial vcard. loadEntityData clears the rows,
 * reads the record's JSON detail and person list, and decides whether it is an initial record. It
 * then adds rows for the people, the event time with elapsed days, the type, title, address, note
 * and affipersonal fields, and for initial records the linked initial vcard. That call also sets
 * the fields that actionPerformed reads later (contactRelationInfo, initialRecord,
 * relationInfoList, initVcard), so every action works on the record loaded last.
 */
package com.dordenia.app.contacts.record;

import com.dordenia.app.contacts.common.ContactPersonUtil;
import com.dordenia.app.contacts.common.ContactsComUtil;
import com.dordenia.app.contacts.common.VipUtil;
import com.dordenia.app.contacts.common.alert.ContactsAlertFactoty;
import com.dordenia.app.contacts.common.comp.BaseEntityDetailPane;
import com.dordenia.app.contacts.contact.comp.InitVcardLabel;
import com.dordenia.app.contacts.data.entity.ContactsInitVcard;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.app.contacts.main.model.ContactsProcessor;
import com.dordenia.app.contacts.record.edit.RecordEditorFactory;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.person.ContactPerson;
import com.dordenia.app.explorer.data.person.ContactRelationInfo;
import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.view.share.InfoShareHandler;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.DordeniaUtil;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 社交记录详细信息界面
 */
public class RecordEntityDetailPane extends BaseEntityDetailPane {
    private Logger logger = OriLog.getLogger(this.getClass());

    /**
     * Record passed to the last successful loadEntityData; share, delete and edit all read its
     * infoid.
     */
    private ContactRelationInfo contactRelationInfo;
    private JLabel titleLabel;
    private OToolBarButton lookButton;

    /**
     * Infoids of related records, fetched again on each load; its emptiness decides whether
     * lookButton shows, and the look action hands it to RelationInfoFrame.
     */
    private List<String> relationInfoList = new ArrayList<String>();
    /**
     * Reset to false at the start of every load; it chooses between the name row and the vcard
     * row, picks the title and the elapsed-days text, and is passed to the editor.
     */
    private boolean initialRecord;

    /**
     * Created on the first share and reused afterwards by swapping in the new snippet.
     */
    private InfoShareHandler infoShareHandler;
    private InitVcardLabel initVcardLabel;
    /**
     * Looked up only while loading an initial record; the vcard action returns at once when it is
     * null.
     */
    private ContactsInitVcard initVcard;

    /**
     * Builds the toolbar from a bold title label plus edit, look, share and delete buttons; each
     * button reports to this pane's actionPerformed through its action command.
     */
    public RecordEntityDetailPane() {
        titleLabel = new JLabel();
        titleLabel.setHorizontalTextPosition(JLabel.LEFT);
        Font largeFont = adapterUtil.getLocalFont("CONTACT_FONT_LARGE");
        titleLabel.setFont(largeFont.deriveFont(Font.BOLD));
        titleLabel.setForeground(Color.BLACK);
        toolBar.addItem(titleLabel, 2, 3 * space);

        OToolBarButton btnEdit = ContactsComUtil.createToolBarButton(adapterUtil.getLocalString("Contacts_Label_Edit"), adapterUtil.getLocalImage("contacts/detail/edit.png"));
        btnEdit.setActionCommand("edit");
        btnEdit.addActionListener(this);
        toolBar.addItem(btnEdit, 4, 4 * space);

        lookButton = ContactsComUtil.createToolBarButton("", adapterUtil.getLocalImage("contacts/widget/relation.png"));
        lookButton.setActionCommand("look");
        lookButton.addActionListener(this);
        toolBar.addItem(lookButton, 4, space);

        // The share button gets three images: the same share image for the first two and a
        // separate disabled image for the third.
        Image[] images = new Image[3];
        images[0] = adapterUtil.getLocalImage("/contacts/detail/share.png");
        images[1] = adapterUtil.getLocalImage("/contacts/detail/share.png");
        images[2] = adapterUtil.getLocalImage("/contacts/detail/share_disabled.png");
        OToolBarButton btnShare = ContactsComUtil.createToolBarButton("", images);
        btnShare.setActionCommand("share");
        btnShare.addActionListener(this);
        toolBar.addItem(btnShare, 4, space);

        OToolBarButton deleteBtn = ContactsComUtil.createToolBarButton("", adapterUtil.getLocalImage("contacts/widget/delete.png"));
        deleteBtn.setActionCommand("delete");
        deleteBtn.addActionListener(this);
        toolBar.addItem(deleteBtn, 4, space);

        // The listener is registered once here; the label is only placed in a row when an initial
        // record has a vcard.
        initVcardLabel = new InitVcardLabel();
        initVcardLabel.addActionListener(this);
    }

    @Override
    public void loadEntityData(Object data) {
        // Rows are cleared and the flag reset before the type check, so rejected data leaves the
        // pane empty.
        contentLabel.clear();
        initialRecord = false;

        if (data == null || !(data instanceof ContactRelationInfo))
            return;

        // Any exception while reading the record is logged, and the rows added before it stay
        // visible.
        try {
            contactRelationInfo = (ContactRelationInfo) data;
            JSONObject recordInfo = contactRelationInfo.getInfoDetail();

            /**
             * 关联人员
             */
            List<ContactPerson> contactPersonList = null;
            // A "personListDetailShow" array in the JSON detail takes priority over the record's
            // own person list.
            if (recordInfo.get("personListDetailShow") != null)
                contactPersonList = ((JSONArray) recordInfo.get("personListDetailShow")).getList();
            else
                contactPersonList = contactRelationInfo.getPersonList();

            int size = contactPersonList.size();
            if (size > 0) {
                // Only the first person's contact id is checked, together with the record infoid,
                // to decide whether this is an initial record.
                String contactId = contactPersonList.get(0).getContactId();
                initialRecord = ContactPersonUtil.isInitialRecord(contactId, contactRelationInfo.getInfoid());
            }

            if (!initialRecord) {
                String name = "";
                // Several names are joined with full-width commas, e.g. three people A, B, C give
                // "A，B，C", and the suffix is formatted with the count 3.
                if (size > 1) {
                    for (int i = 0; i < size; i++) {
                        name += contactPersonList.get(i).getName();
                        if (i != size - 1)
                            name += "，";
                    }
                    String suffix = String.format(adapterUtil.getLocalString("Contacts_Contact_Tip_PersonCountEtc"), size);
                    addKeyValueData(adapterUtil.getLocalString("Contacts_Editor_Label_name"), name, 1, suffix);
                } else {
                    name = contactPersonList.get(0).getName();
                    addKeyValueData(adapterUtil.getLocalString("Contacts_Editor_Label_name"), name, 1);
                }
            }

            /**
             * 事件时间，已过去的天数附在后面
             */
            Date date = DataStoreUtil.getDateFromString(recordInfo.getString("eventtime"));
            // The event date is formatted with the localized pattern before any elapsed-days text
            // is appended.
            String showDate = OriDate.formatDate(date, adapterUtil.getLocalString("Contacts_TimeFormat"));
            Date now = new Date();
            // Past dates get their whole elapsed days in full-width parentheses, e.g. an event
            // three days ago gets a tip formatted with 3. A date zero days back, or one not before
            // now, gets nothing. Initial records use a different tip string.
            if (date.before(now)) {
                int days = OriDate.dateDiffByPureDay(date, now);
                if (days > 0) {
                    if (initialRecord)
                        showDate += "（" + String.format(adapterUtil.getLocalString("Contacts_Record_Tip_InitialPassedDays"), days) + "）";
                    else
                        showDate += "（" + String.format(adapterUtil.getLocalString("Contacts_Record_Tip_PassedDays"), days) + "）";
                }
            }

            addKeyValueData(adapterUtil.getLocalString("Contacts_Record_Label_Time"), showDate, 1);

            // Optional fields are added only when the key is present and its text is non-empty;
            // the note row passes 5 where the other rows pass 1.
            if (!recordInfo.isNull("eventtype") && !StringUtils.isEmpty(recordInfo.getString("eventtype")))
                addKeyValueData(adapterUtil.getLocalString("Contacts_Record_Label_EventType"), recordInfo.getString("eventtype"), 1);

            // The title row is added whether or not localtitle has a value.
            addKeyValueData(adapterUtil.getLocalString("Contacts_Record_Label_Event"), recordInfo.getString("localtitle"), 1);

            if (!recordInfo.isNull("labeladdress") && !StringUtils.isEmpty(recordInfo.getString("labeladdress")))
                addKeyValueData(adapterUtil.getLocalString("Contacts_Record_Label_Address"), recordInfo.getString("labeladdress"), 1);

            if (!recordInfo.isNull("note") && !StringUtils.isEmpty(recordInfo.getString("note")))
                addKeyValueData(adapterUtil.getLocalString("Contacts_Record_Label_Note"), recordInfo.getString("note"), 5);

            if (!recordInfo.isNull("affipersonal") && !StringUtils.isEmpty(recordInfo.getString("affipersonal")))
                addKeyValueData(adapterUtil.getLocalString("Contacts_Record_Label_Affipersonal"), recordInfo.getString("affipersonal"), 1);

            if (initialRecord) {
                // The initial vcard is found by the record infoid; its label shows the vcard name,
                // or the goods name when the name is empty.
                initVcard = ContactsProcessor.getInitVcardIdByInitRecordId(contactRelationInfo.getInfoid());
                if (initVcard != null) {
                    String name;
                    if (!StringUtils.isEmpty(initVcard.getName()))
                        name = initVcard.getName();
                    else
                        name = initVcard.getGoodsName();
                    initVcardLabel.setText(name);

                    addKeyValueData(adapterUtil.getLocalString("Contacts_Record_Label_initvcard"), initVcardLabel, 1);
                }
            }

            // Only initial records get a title text; other records clear it.
            if (initialRecord)
                titleLabel.setText(adapterUtil.getLocalString("Contacts_Record_Tip_InitialRecordDetail"));
            else
                titleLabel.setText("");

            // The look button is hidden when no related infoids come back, whether the result is
            // null or empty.
            relationInfoList = ContactPersonUtil.getRelationInfoidList(contactRelationInfo.getInfoid());
            lookButton.setVisible(relationInfoList != null && !relationInfoList.isEmpty());
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * 发送当前正在查看的卡片
     */
    private void shareCur() {
        // Does nothing until a record has been loaded.
        if (contactRelationInfo != null) {
            String infoId = contactRelationInfo.getInfoid();
            // The snippet is fetched again by infoid on every share, so the handler always gets
            // the current data.
            InfoSnippet info = OISEditorProcessor.getInfoSnippet(infoId, "", false);

            if (infoShareHandler == null)
                infoShareHandler = new InfoShareHandler(info, FrameUtil.getParentFrame(this));
            else
                infoShareHandler.setInfo(info);
            infoShareHandler.startShare();
        }
    }

    /**
     * Opens a confirmation dialog; deletion happens only if the user confirms.
     */
    private void doDelete() {
        final int alertType = 42;
        final OConfirmFrame confirmFrame = ContactsAlertFactoty.alert(alertType, FrameUtil.getParentFrame(this));

        // On confirm, the delete is submitted to the thread pool and the dialog closes at once
        // without waiting for it.
        confirmFrame.getBtnYes().addActionListener(e -> {
            FixedThreadPool.getInstance().execute(new Runnable() {
                public void run() {
                    // The infoid is read when the task runs, from whichever record is loaded at
                    // that moment.
                    String infoId = contactRelationInfo.getInfoid();
                    if (infoId != null)
                        OISEditorProcessor.deleteInfoSnippet(infoId, false);
                }
            });
            confirmFrame.close();
        });

        confirmFrame.getBtnNo().addActionListener(e -> confirmFrame.close());
        // The result of this ability check sets the bottom tip text and decides whether an extra
        // delete bottom panel is built.
        final boolean canAccessRecycleBin = CloudUserManageService.getInstance().isAccessableAbility("003001001");
        confirmFrame.setBottomTipMsg(OISEditorProcessor.getDeleteBottomTip(canAccessRecycleBin));

        if (!canAccessRecycleBin)
            LayoutUtil.createDeleteBottomPanel(confirmFrame.getPanelBottom());
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Dispatches on the action command string; an unknown command does nothing.
        if (e.getActionCommand().equals("edit")) {
            // A user who is not logged in gets the login frame instead of the editor.
            if (!DordeniaUtil.isLogin()) {
                DordeniaUtil.showLoginFrame(FrameUtil.getParentFrame(this));
                return;
            }

            // Opens the editor for the loaded record's infoid, passing the initialRecord flag
            // found on load.
            RecordEditorFactory.getOpenEditor(contactRelationInfo.getInfoid(), initialRecord, false);
        } else if (e.getActionCommand().equals("look")) {
            if (!DordeniaUtil.isLogin()) {
                DordeniaUtil.showLoginFrame(FrameUtil.getParentFrame(this));
                return;
            }

            // The relation frame shows the list fetched on the last load and is locked to the app
            // frame.
            final OBaseFrame parentFrame = ContactsCacheManager.getAppFrame();
            RelationInfoFrame frame = new RelationInfoFrame(relationInfoList);
            frame.open();
            frame.lockFrame(parentFrame);
        } else if (e.getActionCommand().equals("share"))
            shareCur();
        else if (e.getActionCommand().equals("delete"))
            doDelete();
        else if (e.getActionCommand().equals("openinitvcard")) {
            if (initVcard == null)
                return;

            // The vcard editor needs VIP status or access to this function; otherwise the rights
            // view for it is shown.
            if (!VipUtil.isVip() && !VipUtil.hasFuncAccess("005001003")) {
                VipUtil.lookVipRights("005001003");
                return;
            }

            // All options go in one map, passed as the single argument to the
            // "openInitVcardEditor" action, with this pane as the listener for its events.
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("id", initVcard.getId());
            params.put("lockframe", ContactsCacheManager.getAppFrame());
            params.put("actionlistener", this);
            OAppManager.getInstance().execAction("OriContacts", "openInitVcardEditor", new Object[]{params}, false);
        }
    }
}
