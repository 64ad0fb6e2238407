/*
 * Shows one to-do TimeCard as labelled rows with a row of action buttons above it and a
 * quick-communication editor below. loadEntityData stores the card in the card field, redraws the
 * toolbar icons, fetches the card's InfoSnippet and type nodes, adds a row for each non-empty
 * field, then fills the editor and registers this pane with ContactsCacheManager under the card's
 * isid. All buttons share this pane as ActionListener, and actionPerformed dispatches on the
 * action command. Popup menus built by ContactsComUtil with this pane as listener send their
 * commands through the same method. The card field and presetCompleted are the state that the
 * loader, toolbar redraw and action handlers share.
 */
package com.dordenia.app.contacts.todo;

import com.dordenia.app.contacts.common.ContactsComUtil;
import com.dordenia.app.contacts.common.ContactsDataTransUtil;
import com.dordenia.app.contacts.common.comp.BaseEntityDetailPane;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.app.contacts.main.model.ContactsProcessor;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.Person;
import com.dordenia.app.explorer.data.sys.DatadictItem;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.mainstruct.comp.CommuEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.CommuPane;
import com.dordenia.app.timeflow.data.entity.CycleInfo;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.DordeniaUtil;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OToolBarButton;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Relies on the inherited adapterUtil, toolBar, contentLabel, addKeyValueData and layout sizes
 * from BaseEntityDetailPane.
 */
public class TodoEntityDetailPane extends BaseEntityDetailPane {

    /**
     * Card currently shown; null until the first TimeCard is loaded, and kept unchanged when
     * loadEntityData gets any other object.
     */
    private TimeCard card;
    private OToolBarButton completedButton;
    private OToolBarButton markedButton;
    private OToolBarButton deleteButton;
    private OToolBarButton moreButton;

    private CommuEditor commuEditor;
    /**
     * Raised by setCompleted before the completion popup opens and lowered by its callback; the
     * setter redraws the toolbar each time.
     */
    private boolean presetCompleted;


    public TodoEntityDetailPane() {
        super();

        //初始化工具栏
        OToolBarButton editButton = ContactsComUtil.createToolBarButton(adapterUtil.getLocalString("Contacts_Label_Edit"), adapterUtil.getLocalImage("contacts/detail/edit.png"));
        editButton.setActionCommand("edit");
        editButton.addActionListener(this);
        // Only the edit button gets a gap of 4 * space; the buttons after it use a single space.
        toolBar.addItem(editButton, 4, 4 * space);

        // The three icon slots start identical; updateToolBar later swaps the completed and marked
        // sets based on the card's state.
        Image[] images = new Image[3];
        images[0] = adapterUtil.getLocalImage("contacts/widget/completed.png");
        images[1] = adapterUtil.getLocalImage("contacts/widget/completed.png");
        images[2] = adapterUtil.getLocalImage("contacts/widget/completed.png");
        completedButton = ContactsComUtil.createToolBarButton("", images);
        completedButton.setActionCommand("completed");
        completedButton.addActionListener(this);
        toolBar.addItem(completedButton, 4, space);

        images = new Image[3];
        images[0] = adapterUtil.getLocalImage("contacts/detail/mark.png");
        images[1] = adapterUtil.getLocalImage("contacts/detail/mark.png");
        images[2] = adapterUtil.getLocalImage("contacts/detail/mark.png");
        markedButton = ContactsComUtil.createToolBarButton("", images);
        markedButton.setActionCommand("marked");
        markedButton.addActionListener(this);
        toolBar.addItem(markedButton, 4, space);

        images = new Image[3];
        images[0] = adapterUtil.getLocalImage("/contacts/detail/share.png");
        images[1] = adapterUtil.getLocalImage("/contacts/detail/share.png");
        // Share is the only button whose third icon slot holds a different image from the first
        // two.
        images[2] = adapterUtil.getLocalImage("/contacts/detail/share_disabled.png");
        OToolBarButton shareButton = ContactsComUtil.createToolBarButton("", images);
        shareButton.setActionCommand("share");
        shareButton.addActionListener(this);
        toolBar.addItem(shareButton, 4, space);

        // Delete and more use the single-image overload of createToolBarButton.
        deleteButton = ContactsComUtil.createToolBarButton("", adapterUtil.getLocalImage("contacts/widget/delete.png"));
        deleteButton.setActionCommand("delete");
        deleteButton.addActionListener(this);
        toolBar.addItem(deleteButton, 4, space);

        moreButton = ContactsComUtil.createToolBarButton("", adapterUtil.getLocalImage("contacts/detail/more.png"));
        moreButton.setActionCommand("more");
        moreButton.addActionListener(this);
        toolBar.addItem(moreButton, 4, space);


        //快速沟通
        commuEditor = new CommuEditor();
        commuEditor.setBorderColor(borderColor);
        commuEditor.setPreferredSize(new Dimension(10, 2 * compHeight));
        // Only clicks whose source is a CommuPane open the communication room, and they are
        // ignored until a card has been loaded.
        commuEditor.addListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent mouseevent) {
                if (mouseevent.getSource() instanceof CommuPane && card != null) {
                    InfoSnippet infoSnippet = OISEditorProcessor.getInfoSnippet(card.getIsid(), "", false);
                    // The snippet is fetched again on each click rather than reused from the last
                    // load; the empty lambda is a no-op callback.
                    ContactsDataTransUtil.showCommuRoom(infoSnippet, FrameUtil.getParentFrame(TodoEntityDetailPane.this), () -> {});
                }
            }
        });
        // Places the editor in cell 0 2 and lets it grow horizontally, with twice mapLabelGapRight
        // on each side and twice rowSpace below.
        addExtraComp(commuEditor, "cell 0 2,growx,gapleft " + (2 * mapLabelGapRight) + ",gapright " + (2 * mapLabelGapRight) + ",gapbottom " + (2 * rowSpace));
    }


    @Override
    public void loadEntityData(Object data) {
        // Rows are cleared before the type check, so a non-TimeCard argument leaves the rows empty
        // but keeps the old card and editor contents.
        contentLabel.clear();
        if (data instanceof TimeCard) {
            TimeCard card = (TimeCard) data;
            int maxKeyWidth = 0;
            boolean hasKey = false;
            // Must be assigned before updateToolBar, which reads the field rather than the local
            // variable.
            this.card = card;

            //工具栏装态更新
            updateToolBar();

            InfoSnippet infoSnippet = OISEditorProcessor.getInfoSnippet(card.getIsid(), "", false);
            // getNodeIds returns the parent type id at index 0 and the child id at index 1; both
            // nodes are resolved from them.
            String[] paths = getNodeIds(card.getInfocat());
            Percnode node = OISEditorProcessor.getPercNode("", paths[0], false, false);
            Percnode subNode = OISEditorProcessor.getPercNode("", paths[1], false, false);

            String type = node.getDispName();
            String subType = null;
            // The sub-type row is only offered when the parent type has more than one child node.
            if (node.getChildren().size() > 1) {
                subType = subNode.getDispName();
            }
            // Note and related-person text come from the snippet's mainstruct map, not from the
            // TimeCard itself.
            String note = (String)infoSnippet.getMainstruct().get("note");
            String affipersonal = (String) infoSnippet.getMainstruct().get("affipersonal");

            String title = card.getTitle();
            if (!StringUtils.isEmpty(title)) {

                String nameLabel = adapterUtil.getLocalString("Contacts_Todo_Label_EventName");
                // Every row so far passes 1 as the last argument; only the note row passes 5.
                addKeyValueData(nameLabel, title,1);
                hasKey = true;
                maxKeyWidth = Math.max(adapterUtil.getStringW(contentFont, nameLabel), maxKeyWidth);
            }

            if (!StringUtils.isEmpty(type)) {
                String typeLabel = adapterUtil.getLocalString("Contacts_Todo_Label_Type");
                addKeyValueData(typeLabel, type, 1);
                hasKey = true;
                maxKeyWidth = Math.max(adapterUtil.getStringW(contentFont, typeLabel), maxKeyWidth);

                if (!StringUtils.isEmpty(subType)) {
                    String subTypeLabel = adapterUtil.getLocalString("Contacts_Todo_Label_Type_Child");
                    addKeyValueData(subTypeLabel, subType, 1);
                    hasKey = true;
                    maxKeyWidth = Math.max(adapterUtil.getStringW(contentFont, subTypeLabel), maxKeyWidth);
                }
            }


            // getTodoTime may return the localized "not set" text, which is non-empty, so that
            // case still produces a row.
            String startTime = getTodoTime(card.getStart(), card.getStartTimeType());
            if (!StringUtils.isEmpty(startTime)) {
                String startTimeLabel = adapterUtil.getLocalString("Contacts_Todo_Label_StartTime");
                addKeyValueData(startTimeLabel, startTime, 1);
                hasKey = true;
                maxKeyWidth = Math.max(adapterUtil.getStringW(contentFont, startTimeLabel), maxKeyWidth);
            }

            String endTime = getTodoTime(card.getEnd(), card.getEndTimeType());
            if (!StringUtils.isEmpty(endTime)) {
                String endTimeLabel = adapterUtil.getLocalString("Contacts_Todo_Label_EndTime");
                addKeyValueData(endTimeLabel, endTime, 1);
                hasKey = true;
                maxKeyWidth = Math.max(adapterUtil.getStringW(contentFont, endTimeLabel), maxKeyWidth);
            }

            // getTimeLenText returns null when the value is null or has no dictionary entry, which
            // skips the row.
            String beforeTimeLen = getTimeLenText(card.getBeforeTimeLen());
            if (!StringUtils.isEmpty(beforeTimeLen)) {
                String beforeTimeLenLabel = adapterUtil.getLocalString("Contacts_Todo_Label_BeforeTimeLen");
                addKeyValueData(beforeTimeLenLabel, beforeTimeLen, 1);
                hasKey = true;
                maxKeyWidth = Math.max(adapterUtil.getStringW(contentFont, beforeTimeLenLabel), maxKeyWidth);
            }


            String afterTimeLen = getTimeLenText(card.getAfterTimeLen());
            if (!StringUtils.isEmpty(afterTimeLen)) {
                String afterTimeLenLabel = adapterUtil.getLocalString("Contacts_Todo_Label_AfterTimeLen");
                addKeyValueData(afterTimeLenLabel, afterTimeLen, 1);
                hasKey = true;
                maxKeyWidth = Math.max(adapterUtil.getStringW(contentFont, afterTimeLenLabel), maxKeyWidth);
            }


            // A card with no CycleInfo still gets a cycle text, built from the default values in
            // getTodoCycle.
            String cycle = getTodoCycle(card);
            if (!StringUtils.isEmpty(cycle)) {
                String cycleLabel = adapterUtil.getLocalString("Contacts_Todo_Label_Cycle");
                addKeyValueData(cycleLabel, cycle, 1);
                hasKey = true;
                maxKeyWidth = Math.max(adapterUtil.getStringW(contentFont, cycleLabel), maxKeyWidth);
            }

            // Contact names are joined with a full-width comma. With three contacts A, B and C the
            // value is "A，B，C" plus a count suffix formatted with 3; with one contact there is no
            // suffix.
            if (!StringUtils.isEmpty(affipersonal)) {
                Person personAffipersonal = OISEditorTool.getPersonBySceneid("affipersonal", infoSnippet.getPersons());
                String showAffipersonal = "";

                List<OContactItem> contactItems = OISEditorTool.getContactItems(personAffipersonal, affipersonal);
                // An empty contact list still adds the row with an empty value and sets hasKey.
                int size = contactItems.size();
                for (int i = 0; i < size; i++) {
                    showAffipersonal += contactItems.get(i).getName();
                    if (i != size - 1) {
                        showAffipersonal += "，";
                    }
                }
                String affipersonalLabel = adapterUtil.getLocalString("Contacts_Todo_Label_Affipersonal");
                if (size > 1) {
                    String suffix = String.format(adapterUtil.getLocalString("Contacts_Contact_Tip_PersonCountEtc"), size);
                    addKeyValueData(affipersonalLabel, showAffipersonal, 1, suffix);
                } else {
                    addKeyValueData(affipersonalLabel, showAffipersonal, 1);
                }
                hasKey = true;
                maxKeyWidth = Math.max(adapterUtil.getStringW(contentFont, affipersonalLabel), maxKeyWidth);
            }

            // Same pattern as the related-person row, using the "destpersonname" scene id and
            // mainstruct key.
            String destPersonName=(String) infoSnippet.getMainstruct().get("destpersonname");
            if (!StringUtils.isEmpty(destPersonName)) {
                Person personAffipersonal = OISEditorTool.getPersonBySceneid("destpersonname", infoSnippet.getPersons());
                String showDestPersonName = "";

                List<OContactItem> contactItems = OISEditorTool.getContactItems(personAffipersonal, destPersonName);
                int size = contactItems.size();
                for (int i = 0; i < size; i++) {
                    showDestPersonName += contactItems.get(i).getName();
                    if (i != size - 1) {
                        showDestPersonName += "，";
                    }
                }
                String destPersonNameLabel = adapterUtil.getLocalString("Contacts_Todo_Label_Destpersonname");
                if (size > 1) {
                    String suffix = String.format(adapterUtil.getLocalString("Contacts_Contact_Tip_PersonCountEtc"), size);
                    addKeyValueData(destPersonNameLabel, showDestPersonName, 1, suffix);
                } else {
                    addKeyValueData(destPersonNameLabel, showDestPersonName, 1);
                }
                hasKey = true;
                maxKeyWidth = Math.max(adapterUtil.getStringW(contentFont, destPersonNameLabel), maxKeyWidth);
            }

            String address = card.getAddress();
            if (!StringUtils.isEmpty(address)) {
                String addressLabel = adapterUtil.getLocalString("Contacts_Todo_Label_Address");
                addKeyValueData(addressLabel, address, 1);
                hasKey = true;
                maxKeyWidth = Math.max(adapterUtil.getStringW(contentFont, addressLabel), maxKeyWidth);
            }

            if (!StringUtils.isEmpty(note)) {
                String noteLabel = adapterUtil.getLocalString("Contacts_Todo_Label_Note");
                addKeyValueData(noteLabel, note,5);
                hasKey = true;
                maxKeyWidth = Math.max(adapterUtil.getStringW(contentFont, noteLabel), maxKeyWidth);
            }

            // When no row was added, one placeholder label with an empty value stands in, so the
            // pane never shows zero rows for a card.
            if (!hasKey) {
                String nullLabel = adapterUtil.getLocalString("Contacts_Detail_Key_Null");
                addKeyValueData(nullLabel, "",1);
                maxKeyWidth = Math.max(adapterUtil.getStringW(contentFont, nullLabel), maxKeyWidth);
            }


            // Editor content and cache registration only happen for TimeCard input, keyed by the
            // card's isid.
            commuEditor.setValue(ContactsDataTransUtil.getCommuEditorData(infoSnippet));
            ContactsCacheManager.setCommuEditor(card.getIsid(), this);
        }
    }


    /**
     * Reloads the snippet by isid so the editor reflects current data; skipped while the pane is
     * hidden or before any card is loaded.
     */
    public void refreshCommuEditor() {
        if (isVisible() && card != null) {
            InfoSnippet infoSnippet = OISEditorProcessor.getInfoSnippet(card.getIsid(), "", false);
            commuEditor.setValue(ContactsDataTransUtil.getCommuEditorData(infoSnippet));
            // Revalidate before repaint so a change in content size is laid out before drawing.
            commuEditor.revalidate();
            commuEditor.repaint();
        }
    }


    //更新工具栏状态
    private void updateToolBar() {
        // Does nothing before a card is loaded.
        if (card != null) {
            boolean completed = card.getCompleted();
            if (presetCompleted) {
                completed = !completed;
            }
            // The completed icon follows the card's stored state, inverted while presetCompleted
            // stays raised during the completion popup from setCompleted.
            Image[] completedImgs = new Image[3];
            // The black image set marks the completed state, and the plain set marks the open
            // state.
            if (completed) {
                completedImgs[0] = adapterUtil.getLocalImage("contacts/widget/completed_black.png");
                completedImgs[1] = adapterUtil.getLocalImage("contacts/widget/completed_black.png");
                completedImgs[2] = adapterUtil.getLocalImage("contacts/widget/completed_black.png");
            } else {
                completedImgs[0] = adapterUtil.getLocalImage("contacts/widget/completed.png");
                completedImgs[1] = adapterUtil.getLocalImage("contacts/widget/completed.png");
                completedImgs[2] = adapterUtil.getLocalImage("contacts/widget/completed.png");
            }
            completedButton.setButtonIcons(completedImgs);
            completedButton.revalidate();

            // The marked icon follows the card's anchor flag directly, with no preset inversion.
            boolean marked = card.getAnchor();
            Image[] markedImgs = new Image[3];
            if (marked) {
                markedImgs[0] = adapterUtil.getLocalImage("contacts/detail/mark_black.png");
                markedImgs[1] = adapterUtil.getLocalImage("contacts/detail/mark_black.png");
                markedImgs[2] = adapterUtil.getLocalImage("contacts/detail/mark_black.png");
            } else {
                markedImgs[0] = adapterUtil.getLocalImage("contacts/detail/mark.png");
                markedImgs[1] = adapterUtil.getLocalImage("contacts/detail/mark.png");
                markedImgs[2] = adapterUtil.getLocalImage("contacts/detail/mark.png");
            }
            markedButton.setButtonIcons(markedImgs);
            markedButton.revalidate();
            // One repaint of the toolbar covers both icon changes.
            toolBar.repaint();
        }
    }


    /**
     * Falls back to cycle id 1, empty selects, type 1, frequency 1 and no deadline when the card
     * has no CycleInfo; isCycleTodo treats id 1 as not recurring.
     */
    private String getTodoCycle(TimeCard card) {
        CycleInfo cInfo = card.getCycle();
        int cycleId = 1;
        String selects = "";
        int type = 1;
        int freq = 1;
        Date deadline = null;
        if (cInfo != null) {
            cycleId = cInfo.getCycleId();
            selects = cInfo.getSelects();
            type = cInfo.getType();
            freq = cInfo.getFrequency();
            deadline = cInfo.getDeadline();
        }
        return OISEditorTool.getCycleName(cycleId, selects, type, freq, deadline);
    }

    /**
     * Formats the date with the localized pattern, then picks by timeType: 2 gives the "not set"
     * text, 1 keeps the text before the first space, and any other value keeps the whole formatted
     * string.
     */
    private String getTodoTime(Date date, Integer timeType) {
        String ret = null;
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat(adapterUtil.getLocalString("Contacts_TimeFormat"));
        String dateStr = dateTimeFormat.format(date);
        // If the pattern gives a date part and a time part separated by a space, times[0] is the
        // date part used for type 1.
        String[] times = dateStr.split(" ");

        String unsetStr = adapterUtil.getLocalString("Contacts_Todo_Time_No");
        if (timeType == 2) {
            ret = unsetStr;
        } else if (timeType == 1) {
            ret = times[0];
        } else {
            ret = dateStr;
        }

        return ret;
    }


    /**
     * Both the before and after lengths are looked up in the "before_timelength" dictionary,
     * matched by comparing the item code with the integer's decimal string; for example 15 matches
     * code "15".
     */
    private String getTimeLenText(Integer it) {
        if (it != null) {
            List<DatadictItem> items = OISEditorProcessor.lookDatadicts("before_timelength").getDictItems();

            for (DatadictItem item : items) {
                if (item.getCode().equals(it.toString())) {
                    return item.getValue();
                }
            }
        }

        return null;
    }


    /**
     * Takes the last "[...]" before the first "}" as the child id and the bracket pair before it
     * as the parent id. For "{[p][c]}", "}" is at 7, "[" at 4 gives "c", and the earlier "[" at 1
     * gives "p". The path needs two bracketed ids before its first "}".
     */
    public String[] getNodeIds(String path) {
        String[] result = new String[2];
        int startIndex = path.lastIndexOf("[", path.indexOf("}"));
        int endIndex = path.indexOf("]", startIndex + 1);
        result[1] = path.substring(startIndex + 1, endIndex);

        startIndex = path.lastIndexOf("[", startIndex - 1);
        endIndex = path.indexOf("]", startIndex + 1);
        result[0] = path.substring(startIndex + 1, endIndex);
        return result;
    }

    /**
     * Redraws at once so the completed icon flips as soon as the flag changes.
     */
    public void setPresetCompleted(boolean presetCompleted) {
        this.presetCompleted = presetCompleted;
        updateToolBar();
    }

    /**
     * Opening is delegated to ContactsProcessor by card id.
     */
    private void openTodo() {
        ContactsProcessor.openTodo(card.getId());
    }


    /**
     * An already completed card goes straight to the processor to clear its flag. Otherwise
     * the button shows as pending until the popup's callback clears presetCompleted.
     */
    private void setCompleted() {
        if (card != null) {
            if (card.getCompleted()) {
                ContactsProcessor.setTodoCompleted(card.getId(), !card.getCompleted());
            } else {
                setPresetCompleted(true);
                // The popup is anchored at the button's bottom-left corner.
                ContactsComUtil.handleCompletedClick(completedButton, new Point(0, completedButton.getHeight()), card, new ContactsComUtil.Callback() {
                    @Override
                    public void execute(Object param) {
                        setPresetCompleted(false);
                    }
                });
            }
        }
    }


    private void setMarked() {
        // Marking requires a login; without one the login frame opens and the card stays as it is.
        if(!DordeniaUtil.isLogin()){
            DordeniaUtil.showLoginFrame(FrameUtil.getParentFrame(this));
            return;
        }
        if (card != null) {
            boolean newAnchor = !card.getAnchor();
            // The processor is updated first, then the local card, so updateToolBar can show the
            // new anchor without a reload.
            ContactsProcessor.setTodoAnchor(card.getId(), newAnchor);
            card.setAnchor(newAnchor);
            updateToolBar();
        }
    }


    /**
     * Sharing is handed to the OriTimeFlow app's shareTimeFlowInfo action with a one-element isid
     * list and the parent frame.
     */
    private void doShare() {
        if(card != null) {
            List<String> infoIds = new ArrayList<String>();
            infoIds.add(card.getIsid());

            OBaseFrame parentFrame = FrameUtil.getParentFrame(this);
            OAppManager.getInstance().execAction("OriTimeFlow", "shareTimeFlowInfo", new Object[]{infoIds, parentFrame}, false);
        }
    }


    /**
     * Passes the card, the operation type string and the parent frame to the OriTimeFlow app's
     * deleteTodo action in one map.
     */
    private void doDelete(String operateType) {
        if(card != null) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("timecard", card);
            params.put("operatetype", operateType);
            params.put("lockframe", FrameUtil.getParentFrame(this));
            OAppManager.getInstance().execAction("OriTimeFlow", "deleteTodo", new Object[]{params}, false);
        }
    }

    /**
     * Recurring to-dos get a delete menu under the delete button whose "5-..." commands come back
     * through actionPerformed; other to-dos are deleted at once with "5-delete".
     */
    private void doDelete() {
        if (card != null) {
            if (isCycleTodo(card)) {
                Boolean completed = card.getCompleted();
                // A null completed flag is passed to the menu builder as false.
                if(completed == null) {
                    completed = false;
                }
                OPopupMenu popupMenu = ContactsComUtil.createDeleteActionMenu("5", completed, this);
                popupMenu.show(deleteButton, 0, deleteButton.getHeight());
            } else {
                doDelete("5-delete");
            }
        }
    }

    /**
     * True only for a non-null card whose infocat is a to-do and whose cycle exists with an id
     * other than 1; for example cycle id 1 gives false.
     */
    public static boolean isCycleTodo(TimeCard card) {
        return card != null && TimeFlowUtil.isTodo(card.getInfocat()) && card.getCycle() != null && card.getCycle().getCycleId() != 1;
    }

    /**
     * The more menu is shown under the more button, with this pane as its listener.
     */
    private void doMore() {
        if (card != null) {
            OPopupMenu popupMenu = ContactsComUtil.createMoreActionMenu(this);
            popupMenu.show(moreButton, 0, moreButton.getHeight());
        }
    }

    /**
     * Postponing is handed to the OriTimeFlow app's postponeTodo action with the card and the
     * parent frame.
     */
    private void doPostpone() {
        if (card != null) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("timecard", card);
            params.put("lockframe", FrameUtil.getParentFrame(this));
            OAppManager.getInstance().execAction("OriTimeFlow", "postponeTodo", new Object[]{params}, false);
        }
    }

    /**
     * Recurring to-dos get a copy-choice menu under the more button; other to-dos copy at once
     * with "copyAll".
     */
    private void doCopy() {
        if (card != null) {
            if (isCycleTodo(card)) {
                OPopupMenu popupMenu = ContactsComUtil.createCopyActionMenu(this);
                popupMenu.show(moreButton, 0, moreButton.getHeight());
            } else {
                doCopy("copyAll");
            }
        }
    }

    /**
     * Same parameter map as deletion, sent to the OriTimeFlow app's copyTodo action.
     */
    private void doCopy(String operateType) {
        if (card != null) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("timecard", card);
            params.put("lockframe", FrameUtil.getParentFrame(this));
            params.put("operatetype", operateType);
            OAppManager.getInstance().execAction("OriTimeFlow", "copyTodo", new Object[]{params}, false);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("edit")) {
            openTodo();
        } else if (e.getActionCommand().equals("completed") && e.getSource() == completedButton) {
            setCompleted();
        } else if (e.getActionCommand().equals("marked") && e.getSource() == markedButton) {
            setMarked();
        } else if (e.getActionCommand().equals("share")) {
            doShare();
        } else if (e.getActionCommand().equals("delete")) {
            doDelete();
        } else if (e.getActionCommand().equals("5-deleteOne") ||
                e.getActionCommand().equals("5-deleteOneAndAfter") ||
                e.getActionCommand().equals("5-deleteCompleted")) {
            // The three partial-delete commands share one access code, while "5-deleteAll" below
            // runs without a check.
            if(TodoVipUtils.hasFuncAccess("002002004")) {
                doDelete(e.getActionCommand());
            } else {
                TodoVipUtils.lookVipRights("002002004");
            }
        } else if (e.getActionCommand().equals("5-deleteAll")) {
            doDelete(e.getActionCommand());
        } else if (e.getActionCommand().equals("more")) {
            doMore();
        } else if (e.getActionCommand().equals("postpone")) {
            if(TodoVipUtils.hasFuncAccess("002002001")) {
                doPostpone();
            } else {
                TodoVipUtils.lookVipRights("002002001");
            }
        } else if (e.getActionCommand().equals("copy")) {
            // "copy", "copyOne" and "copyAll" all check the same access code, so copying from the
            // direct path and from the choice menu is gated alike.
            if(TodoVipUtils.hasFuncAccess("002002002")) {
                doCopy();
            } else {
                TodoVipUtils.lookVipRights("002002002");
            }
        } else if (e.getActionCommand().equals("copyOne")) {
            if(TodoVipUtils.hasFuncAccess("002002002")) {
                doCopy("copyOne");
            } else {
                TodoVipUtils.lookVipRights("002002002");
            }
        } else if (e.getActionCommand().equals("copyAll")) {
            if(TodoVipUtils.hasFuncAccess("002002002")) {
                doCopy("copyAll");
            } else {
                TodoVipUtils.lookVipRights("002002002");
            }
        }
    }
}
