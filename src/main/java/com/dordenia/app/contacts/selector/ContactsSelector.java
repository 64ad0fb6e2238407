/*
 * Builds a contact or group picker frame with four modes, chosen by the constructor's selectMode,
 * each with a different layout and a different result. Mode 1 picks contacts and groups on two
 * tabs, mode 2 picks contacts and can create a new one, mode 3 picks groups, and mode 4 picks a
 * single contact with one click. The constructor builds the panes, registers with the shared
 * ContactsAppModel and starts initData, which loads the cache on a pool thread and then fills the
 * panes on the event thread. The inner Handler receives every pane and button action. It mirrors
 * checked items into the result pane and hands the final selection to the SelectorCallBack. Model
 * events reload the panes until doBeforeClose unregisters the listener.
 */
package com.dordenia.app.contacts.selector;

import com.dordenia.app.contacts.common.comp.fold.FoldListItem;
import com.dordenia.app.contacts.contact.entity.GroupItem;
import com.dordenia.app.contacts.contact.fold.ContactListItem;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.main.edit.ContactsEditor;
import com.dordenia.app.contacts.main.edit.ContactsEditorFactory;
import com.dordenia.app.contacts.main.model.ContactsAppModel;
import com.dordenia.app.contacts.main.model.ContactsAppModelEvent;
import com.dordenia.app.contacts.main.model.ContactsAppModelListener;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.app.explorer.widget.basic.contact.SelectorCallBack;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OTabbedList;
import com.dordenia.framework.widget.basic.OToolBar;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.event.ItemSelectionEvent;
import com.dordenia.framework.widget.basic.event.ItemSelectionListener;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.framework.widget.basic.model.OTabbedListModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class ContactsSelector extends ONormalFrame implements ContactsAppModelListener {
    private UIAdapterUtil uiAdapter;
    /**
     * Base spacing unit from the global UI sizes; gaps and widths below are multiples of it.
     */
    private int space;
    private int toolBarHeight;
    private int compHeight;
    private Color bgColorTop, bgColorBottom;

    /** 事件Handler. */
    private Handler handler;

    private OTabbedList tabbedList;
    private OWaiting waiting;
    private ContactSelectPane contactSelectPane;
    private GroupSelectPane groupSelectPane;
    private SelectResultPane selectResultPane;
    private String contactTabName, groupTabName;
    // 选择模式：1=从联系人中选择；2=添加成员；3=设置分组；4=单选联系人
    private int selectorMode;
    /**
     * Initial selection, read only when loadData runs with isInit true: a List of ContactsContact
     * in mode 1, a GroupItem in mode 2, a List of group id strings in mode 3, and ignored in mode
     * 4.
     */
    private Object paramData;
    private ContactsAppModel appModel;
    private SelectorCallBack selectorCallBack;
    /**
     * Defaults to true in the constructor; when false, getResult and a mode 4 click run the
     * callback but leave the frame open, while cancel still closes it.
     */
    private boolean closeAfterCallBack;
    /**
     * The list item last clicked in mode 4, kept so the previous item can be unselected when
     * another is clicked.
     */
    private FoldListItem selectedListItem;

    /**
     * The constant names, via toString, are the keys of the two tabs; loadData uses them to rename
     * the tabs with their counts.
     */
    enum TabbedListItem {
        CONTACT, GROUP
    }

    public ContactsSelector(int selectMode, Object param) {
        // The boolean passed to the parent is true for every mode except 4.
        super("", "ContactsIFrame", (selectMode != 4 ? true : false), new boolean[] {false, false, false});
        this.setIconifiable(false);
        this.setMaximizable(false);
        this.selectorMode = selectMode;
        this.paramData = param;
        uiAdapter = UIAdapterUtil.getInstance();
        space = uiAdapter.getGlobalBaseSize("SPACING");
        compHeight = uiAdapter.getGlobalBaseSize("COMP_HEIGHT");
        toolBarHeight = uiAdapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT");
        bgColorTop = uiAdapter.getLocalColor("CONTACTS_CONTENT_BG_TOP");
        bgColorBottom = uiAdapter.getLocalColor("CONTACTS_CONTENT_BG_BOTTOM");
        if (selectMode == 1) {
            setTitle(uiAdapter.getLocalString("Contacts_Selector_Title_Select"));
        } else if (selectMode == 2) {
            setTitle(uiAdapter.getLocalString("Contacts_Selector_Title_AddMember"));
        } else if (selectMode == 3) {
            setTitle(uiAdapter.getLocalString("Contacts_Selector_Title_SetGroup"));
        }else if (selectMode == 4) {
            setTitle(uiAdapter.getLocalString("Contacts_Selector_Title_Simple_Select"));
        }
        setFrameIcon(new ImageIcon(uiAdapter.getLocalImage("/contacts/logo/contacts.png")));

        int frameWidth = uiAdapter.getLocalBaseSize("CONTACTS_SELECTOR_FRAME_WIDTH");
        int frameHeight = uiAdapter.getLocalBaseSize("CONTACTS_SELECTOR_FRAME_HEIGHT");
        // Mode 4 shows only the list, so it uses half the width plus four spacing units; for
        // example frameWidth 800 and space 5 give 800/2 + 20 = 420, with integer division.
        if (selectMode != 4) {
            this.setSize(frameWidth, frameHeight);
        }else{
            this.setSize(frameWidth/2 + 4*space, frameHeight);
        }
        contactTabName = uiAdapter.getLocalString("Contacts_Contact_TabbedItem_Contact");
        groupTabName = uiAdapter.getLocalString("Contacts_Contact_TabbedItem_Group");
        handler = new Handler();
        this.closeAfterCallBack = true;
        setFrameExecuter(handler);
        // Mode 4 has no toolbar, so it can only finish through a click on an item or by closing
        // the frame.
        if (selectMode != 4) {
            int buttonh = uiAdapter.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT");
            OToolBar toolBar = new OToolBar(40, 60);
            toolBar.setOpaque(false);
            // Only mode 2 gets the create button; its "create" command opens a contact editor.
            if (selectMode == 2) {
                OButtonEx btnCreate = new OButtonEx(uiAdapter.getLocalString("Contacts_Toolbar_NewContact"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
                btnCreate.setActionCommand("create");
                btnCreate.addActionListener(handler);
                int btnCreateW = uiAdapter.getButtonW("FUNCTION", btnCreate.getBtnFont(), btnCreate.getText());
                btnCreate.setMinimumSize(new Dimension(btnCreateW, buttonh));
                toolBar.addItem(btnCreate, 2);
            }

            OButtonEx btnYes = new OButtonEx(uiAdapter.getGlobalString("Global_Button_Ok"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
            // The action commands set here are the strings Handler.actionPerformed switches on.
            btnYes.setActionCommand("getResult");
            btnYes.addActionListener(handler);
            int btnYesW = uiAdapter.getButtonW("FUNCTION", btnYes.getBtnFont(), btnYes.getText());
            btnYes.setMinimumSize(new Dimension(btnYesW, buttonh));
            toolBar.addItem(btnYes, 4, 2 * space);

            OButtonEx btnNo = new OButtonEx(uiAdapter.getGlobalString("Global_Button_Cancel"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
            btnNo.setActionCommand("cancel");
            btnNo.addActionListener(handler);
            int btnNoW = uiAdapter.getButtonW("FUNCTION", btnNo.getBtnFont(), btnNo.getText());
            btnNo.setMinimumSize(new Dimension(btnNoW, buttonh));
            toolBar.addItem(btnNo, 4, 2 * space);

            this.getFuncpane().setLayout(new BorderLayout());
            this.getFuncpane().add(toolBar);
        }

        waiting = new OWaiting(uiAdapter.getLocalString("Contacts_Waiting_Tip_Load"));
        waiting.setVisible(false);

        // The glass pane hosts the waiting indicator centred in a 30/40/30 grid and is shown only
        // while data loads.
        JPanel glassPane = new JPanel();
        glassPane.setOpaque(false);
        glassPane.setLayout(new MigLayout("", "[30%][40%,center][30%]", "[30%][40%,center][30%]"));
        waiting.setPreferredSize(waiting.getMinimumSize());
        glassPane.add(waiting, "cell 1 1");
        // The empty adapters are still needed: in Swing a component with mouse listeners receives
        // the mouse events, so the visible glass pane stops clicks from reaching the panes beneath
        // while loading.
        glassPane.addMouseListener(new MouseAdapter() {

        });
        glassPane.addMouseMotionListener(new MouseMotionAdapter() {

        });
        glassPane.addKeyListener(new KeyAdapter() {

        });
        // Turns off focus traversal keys so Tab is delivered to the glass pane instead of moving
        // focus past it.
        glassPane.setFocusTraversalKeysEnabled(false);
        glassPane.addComponentListener(new ComponentAdapter() {

            // Takes focus when shown so key events go to the glass pane and the empty key listener
            // swallows them.
            @Override
            public void componentShown(final ComponentEvent evt) {
                evt.getComponent().requestFocusInWindow();
            }

        });
        setGlassPane(glassPane);

        JPanel workPane = new JPanel() {
            @Override
            protected void paintComponent(final Graphics g) {
                super.paintComponent(g);
                OriPainter.fillGradientRoundRectangle(g, 0, 0, this.getWidth(), this.getHeight(), 0, 0, bgColorTop, bgColorBottom, true);
            }
        };
        // Two equal columns hold the list and the result pane; mode 4 has no result pane and uses
        // one growing column.
        if (selectMode != 4) {
            workPane.setLayout(new MigLayout("insets 0", "[50%][50%]", "[grow]"));
        }else{
            workPane.setLayout(new MigLayout("insets 0", "[grow]", "[grow]"));
        }
        JPanel listPane = new JPanel();
        listPane.setOpaque(false);
        listPane.setLayout(new MigLayout("insets 0", "[grow,center]", "[][grow]"));
        // In mode 1 both panes share cell 0 1; hidemode 3 makes the hidden one take no space, and
        // the tab selection decides which one shows.
        if (selectMode == 1) {
            createTabbedList();
            // The trailing "!" fixes the tab list height at toolBarHeight.
            listPane.add(tabbedList, "cell 0 0,w 50%,h " + toolBarHeight + "!,hidemode 3,gapleft " + 10 * space);
            contactSelectPane = new ContactSelectPane(selectMode);
            contactSelectPane.addActionListener(handler);
            groupSelectPane = new GroupSelectPane(selectMode);
            groupSelectPane.addActionListener(handler);
            listPane.add(contactSelectPane, "cell 0 1, grow,hidemode 3");
            listPane.add(groupSelectPane, "cell 0 1, grow,hidemode 3");
            contactSelectPane.setVisible(true);
            groupSelectPane.setVisible(false);
            tabbedList.setSelectedIndex(0);
        } else if (selectMode == 2|| selectMode == 4) {
            contactSelectPane = new ContactSelectPane(selectMode);
            contactSelectPane.addActionListener(handler);
            listPane.add(contactSelectPane, "cell 0 1, grow");
        } else if (selectMode == 3) {
            groupSelectPane = new GroupSelectPane(selectMode);
            groupSelectPane.addActionListener(handler);
            listPane.add(groupSelectPane, "cell 0 1, grow");
        }

        // The result pane is created in every mode but added to the layout only when the mode is
        // not 4; its view's "deselect" actions come back to the handler.
        selectResultPane = new SelectResultPane(selectMode);
        selectResultPane.getSelectResultView().addActionListener(handler);

        int gap = 3 * space;
        // The MigLayout gap values are left, right, top and bottom: three spacing units on three
        // sides and none at the bottom.
        workPane.add(listPane, "cell 0 0,grow,gap " + gap + " " + gap + " " + gap + " " + 0);
        if (selectMode != 4) {
            workPane.add(selectResultPane, "cell 1 0,grow,gap " + gap + " " + gap + " " + gap + " " + 0);
        }

        setWorkPane(workPane);

        // The listener added here is removed in Handler.doBeforeClose.
        appModel = ContactsCacheManager.getAppModel();
        appModel.addContactsAppModelListener(this);

        // 读取数据
        initData();
    }

    /**
     * Only mode 1 calls this, so tabbedList stays null in the other modes and loadData touches it
     * only in mode 1.
     */
    private void createTabbedList() {
        tabbedList = new OTabbedList();
        tabbedList.setOpaque(false);
        tabbedList.setPreferredSize(new Dimension(100, toolBarHeight));
        OTabbedListModel tabModel = tabbedList.getModel();
        tabModel.setItemType(OTabbedListModel.TabbedItemType.COMPLETE_DISPLAY);
        Color black = uiAdapter.getGlobalColor("BLACK");
        // The same transparent colour is used for every item background state, so only the text
        // font and the selected line mark the active tab.
        Color bgColor = uiAdapter.getGlobalColor("TRANSPARENT");

        tabModel.setBackGroundColor(bgColor);
        tabModel.setItemNoSelectedBackColor(bgColor);
        tabModel.setItemHoverBackColor(bgColor);
        tabModel.setItemHoverTxtColor(black);
        tabModel.setItemPressedBackColor(bgColor);
        tabModel.setItemSelectedBackColor(bgColor);
        tabModel.setItemSelectedTxtColor(black);

        tabModel.setTxtFont(uiAdapter.getLocalFont("CONTACT_FONT_NORMAL"));
        // The selected tab uses the bold version of the normal font.
        tabModel.setSelectedFont(tabModel.getTxtFont().deriveFont(Font.BOLD));
        tabModel.setTxtColor(black);
        tabModel.setSelectedLineColor(black);
        tabModel.setBorderColor(bgColor);
        tabModel.setNoSelectBorderColor(bgColor);
        tabModel.setRoundSize(0);
        tabModel.setHeaderSpace(0);
        tabModel.setBottomSpace(0);
        tabModel.setHasAddBtn(false);
        tabModel.setLeftSpace(0);
        tabModel.setNeedShowMoveBtn(false);

        // Each label is formatted with a count of 0 at first; loadData formats it again with the
        // real counts.
        tabbedList.addTabItem(String.format(contactTabName, 0), TabbedListItem.CONTACT.toString());
        tabbedList.addTabItem(String.format(groupTabName, 0), TabbedListItem.GROUP.toString());

        // Tab changes reach itemValueChanged, which swaps the visible pane.
        tabbedList.addItemSelectionListener(handler);
    }

    /**
     * Single handler for the toolbar buttons, the select panes, the result view and the tab list.
     * It also acts as the frame executer, so the close hooks run here.
     */
    class Handler extends OBaseFrameExecuter implements ActionListener, ItemSelectionListener {
        /** {@inheritDoc} */
        @Override
        public void actionPerformed(final ActionEvent e) {
            Object source = e.getSource();
            String cmd = e.getActionCommand();
            // "checkchanged" rebuilds the result pane from the current checks. The keys "contact"
            // and "group" are added only when their lists are non-empty, so with nothing checked
            // the pane receives an empty map.
            if (cmd.equals("checkchanged")) {
                if (selectorMode == 1) {
                    Map<String, List> checkedMap = new HashMap<String, List>();
                    List<ContactsContact> checkedContactList = contactSelectPane.getCheckedContacts();
                    if (checkedContactList != null && !checkedContactList.isEmpty()) {
                        checkedMap.put("contact", checkedContactList);
                    }
                    List<GroupItem> checkedGroupList = groupSelectPane.getCheckedGroups();
                    if (checkedGroupList != null && !checkedGroupList.isEmpty()) {
                        checkedMap.put("group", checkedGroupList);
                    }
                    selectResultPane.loadData(checkedMap);
                } else if (selectorMode == 2) {
                    List<ContactsContact> checkedContactList = contactSelectPane.getCheckedContacts();
                    Map<String, List> checkedMap = new HashMap<String, List>();
                    if (checkedContactList != null && !checkedContactList.isEmpty()) {
                        checkedMap.put("contact", checkedContactList);
                    }
                    selectResultPane.loadData(checkedMap);
                } else if (selectorMode == 3) {
                    List<GroupItem> checkedGroupList = groupSelectPane.getCheckedGroups();
                    Map<String, List> checkedMap = new HashMap<String, List>();
                    if (checkedGroupList != null && !checkedGroupList.isEmpty()) {
                        checkedMap.put("group", checkedGroupList);
                    }
                    selectResultPane.loadData(checkedMap);
                }
            } else if (cmd.equals("deselect")) {
                if (source instanceof ContactsContact) {
                    contactSelectPane.unCheckItem((ContactsContact) source);
                } else if (source instanceof GroupItem) {
                    groupSelectPane.unCheckItem((GroupItem) source);
                }
            } else if (cmd.equals("getResult")) {
                if (selectorMode == 1) {
                    selectContactOrGroup();
                } else if (selectorMode == 2) {
                    addGroupMembers();
                } else if (selectorMode == 3) {
                    if (selectorCallBack != null) {
                        // The id list is sent even when empty, so the callback learns that no
                        // group was chosen.
                        List<String> groupIdList = new ArrayList<String>();
                        List<GroupItem> checkedGroupList = groupSelectPane.getCheckedGroups();
                        if (checkedGroupList != null && !checkedGroupList.isEmpty()) {
                            checkedGroupList.forEach(groupItem -> {
                                groupIdList.add(groupItem.getId());
                            });
                        }
                        selectorCallBack.getSelectedData(ContactsSelector.this, groupIdList);
                    }
                }

                if(closeAfterCallBack){
                    ContactsSelector.this.close();
                }
            } else if (cmd.equals("cancel")) {
                ContactsSelector.this.close();
            } else if (cmd.equals("clickitem")) {
                if (selectorMode == 4 && source instanceof ContactListItem) {
                    handleSingleSelectedListItem(e);
                    ContactListItem contactListItem = (ContactListItem) source;
                    ContactsContact contact  = contactListItem.getContactItem().getContact();
                    if (selectorCallBack != null) {
                        selectorCallBack.getSelectedData(ContactsSelector.this, contact);
                    }

                    if (closeAfterCallBack) {
                        ContactsSelector.this.close();
                    }
                }
            } else if(cmd.equals("create")){
                // The editor is given a new, empty contact. Its completion callback wraps its work
                // in invokeLater so the pane is changed on the event thread, and it checks the
                // saved contact only if the returned value is a ContactsContact.
                ContactsContact newContact = new ContactsContact();
                ContactsEditor editor = ContactsEditorFactory.getContactEditor(newContact, ContactsEditorFactory.FROM_APP, true, true, param -> {

                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            if(param != null && param instanceof ContactsContact){
                                ContactsContact contact = (ContactsContact) param;
                                contactSelectPane.checkItem(contact);
                            }
                        }
                    });
                });
                editor.lockFrame(ContactsSelector.this);
            }
        }

        /** {@inheritDoc} */
        @Override
        public void itemValueChanged(final ItemSelectionEvent e) {
            // Tab index 0 shows the contact pane and any other index shows the group pane.
            boolean isContactPane = e.getIndex() == 0;
            contactSelectPane.setVisible(isContactPane);
            groupSelectPane.setVisible(!isContactPane);
        }

        /** {@inheritDoc} */
        @Override
        public void doBeforeClose() {
            appModel.removeContactsAppModelListener(ContactsSelector.this);
        }

        /** {@inheritDoc} */
        @Override
        public void doAfterClose() {
        }
    }

    @Override
    public void appModelChanged(final ContactsAppModelEvent event) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (event.getEventID() == 1 || event.getEventID() == 5
                        || event.getEventID() == 3 || event.getEventID() == 10
                        || event.getEventID() == 12 || event.getEventID() == 11
                        || event.getEventID() == 20) {
                    loadData(false);
                    ContactsSelector.this.revalidate();
                    ContactsSelector.this.repaint();
                }
            }
        });
    }

    /**
     * Shows the waiting overlay, then runs checkAndLoadDefaultData on a pool thread so the UI
     * stays responsive. The panes are filled afterwards on the event thread. Because showWaiting
     * also uses invokeLater, hiding the overlay is queued only after loadData has finished.
     */
    public void initData() {
        showWaiting(true);
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ContactsCacheManager.getAppModel().checkAndLoadDefaultData();
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        loadData(true);
                        showWaiting(false);
                    }
                });
            }
        });
    }

    /**
     * 加载数据.
     *
     * @param isInit
     */
    private void loadData(boolean isInit) {
        // Mode 1 loads both panes and sets each tab name from its total count. Pre-checking from
        // paramData happens only on the first load, and the result pane then gets whatever is
        // checked.
        if (selectorMode == 1) {
            Map<String, List> checkedMap = new HashMap<String, List>();
            // 联系人
            contactSelectPane.loadData();
            int contactCount = contactSelectPane.getAllContacCount();
            tabbedList.setTabItemName(TabbedListItem.CONTACT.toString(), String.format(contactTabName, contactCount));
            if (isInit && paramData != null && paramData instanceof List) {
                // The cast is unchecked; a list with elements of another type only fails later,
                // with a ClassCastException where an element is used as a contact.
                List<ContactsContact> contactList = (List<ContactsContact>) paramData;
                if (contactList != null && !contactList.isEmpty()) {
                    contactSelectPane.handleCheckedContacts(contactList);
                }
            }

            List<ContactsContact> checkedContactList = contactSelectPane.getCheckedContacts();
            if (checkedContactList != null && !checkedContactList.isEmpty()) {
                checkedMap.put("contact", checkedContactList);
            }

            // 群组
            groupSelectPane.setShowAutoGroup(true);
            groupSelectPane.loadData();
            int groupCount = groupSelectPane.getAllGroupCount();
            tabbedList.setTabItemName(TabbedListItem.GROUP.toString(), String.format(groupTabName, groupCount));

            List<GroupItem> checkedGroupList = groupSelectPane.getCheckedGroups();
            if (checkedGroupList != null && !checkedGroupList.isEmpty()) {
                checkedMap.put("group", checkedGroupList);
            }

            selectResultPane.loadData(checkedMap);
        } else if (selectorMode == 2) {
            contactSelectPane.loadData();
            // In mode 2 paramData is a group, and its current members start out checked.
            if (isInit && paramData != null && paramData instanceof GroupItem) {
                GroupItem group = (GroupItem) paramData;
                List<ContactsContact> contactList = group.getContactList();
                if (contactList != null && !contactList.isEmpty()) {
                    contactSelectPane.handleCheckedContacts(contactList);
                }
            }
            Map<String, List> checkedMap = new HashMap<String, List>();
            List<ContactsContact> checkedContactList = contactSelectPane.getCheckedContacts();
            if (checkedContactList != null && !checkedContactList.isEmpty()) {
                checkedMap.put("contact", checkedContactList);
            }
            selectResultPane.loadData(checkedMap);
        } else if (selectorMode == 3) {
            groupSelectPane.setShowAutoGroup(false);
            groupSelectPane.loadData();

            if (isInit && paramData != null && paramData instanceof List) {
                // In mode 3 paramData holds group ids, which the pane matches to check its groups.
                List<String> groupIdList = (List<String>) paramData;
                if (groupIdList != null && !groupIdList.isEmpty()) {
                    groupSelectPane.handleCheckedGroups(groupIdList);
                }
            }
            Map<String, List> checkedMap = new HashMap<String, List>();
            List<GroupItem> checkedGroupList = groupSelectPane.getCheckedGroups();
            if (checkedGroupList != null && !checkedGroupList.isEmpty()) {
                checkedMap.put("group", checkedGroupList);
            }
            selectResultPane.loadData(checkedMap);
        }else if (selectorMode == 4) {
            contactSelectPane.loadData();
        }
    }

    /**
     * Always queued with invokeLater, so it is safe to call from the pool thread; the glass pane
     * and the indicator are toggled together.
     */
    public void showWaiting(final boolean show) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                ContactsSelector.this.getGlassPane().setVisible(show);
                waiting.setVisible(show);
            }
        });
    }

    @Override
    public void open() {
        if (isSelected) {
            return;
        }
        if (isIcon) {
            active();
        } else {
            super.open();
        }
    }

    /**
     * Merges checked contacts with the members of checked groups, keeping first-seen order and
     * removing duplicates by equals. For example, checked contacts A and B plus a group holding B
     * and C give A, B, C. With nothing checked, the callback receives an empty list.
     */
    private void selectContactOrGroup() {
        List<ContactsContact> contactList = new ArrayList<ContactsContact>();
        List<ContactsContact> checkedContactList = contactSelectPane.getCheckedContacts();
        if (checkedContactList != null && !checkedContactList.isEmpty()) {
            contactList.addAll(checkedContactList);
        }
        List<GroupItem> checkedGroupList = groupSelectPane.getCheckedGroups();
        if (checkedGroupList != null && !checkedGroupList.isEmpty()) {
            checkedGroupList.forEach(group -> {
                List<ContactsContact> groupContactList = group.getContactList();
                if (groupContactList != null && !groupContactList.isEmpty()) {
                    groupContactList.forEach(contactInGroup -> {
                        if (!contactList.contains(contactInGroup)) {
                            contactList.add(contactInGroup);
                        }
                    });
                }
            });
        }

        if (selectorCallBack != null) {
            selectorCallBack.getSelectedData(this, contactList);
        }
    }

    /**
     * Mode 2 result: the ids of the checked contacts in the pane's order, or an empty list when
     * none are checked.
     */
    private void addGroupMembers() {
        List<String> contactIdList = new ArrayList<String>();
        List<ContactsContact> checkedContactList = contactSelectPane.getCheckedContacts();
        if (checkedContactList != null && !checkedContactList.isEmpty()) {
            checkedContactList.forEach(contact -> {
                contactIdList.add(contact.getId());
            });
        }

        if (selectorCallBack != null) {
            selectorCallBack.getSelectedData(this, contactIdList);
        }
    }

    /**
     * 处理单选模式下列表项的选中态
     * @param e
     */
    private void handleSingleSelectedListItem(ActionEvent e) {
        // The first click only stores the item, and clicking the same item again changes nothing.
        // A click on a different item unselects the stored one and stores the new one, but this
        // method never sets the new item as selected.
        FoldListItem toBeSelectedListItem = (FoldListItem) e.getSource();
        if (selectedListItem == null) {
            selectedListItem = toBeSelectedListItem;
        } else {
            if (selectedListItem == toBeSelectedListItem) {
                return;
            } else {
                // 取消原有选中态
                selectedListItem.setSelected(false);

                // 设置待选中态
                selectedListItem = (FoldListItem) e.getSource();
            }
        }
    }

    /**
     * Must be set before the user confirms or clicks; with no callback, the result is built but
     * nothing receives it.
     */
    public void setSelectorCallBack(SelectorCallBack selectorCallBack) {
        this.selectorCallBack = selectorCallBack;
    }

    public boolean isCloseAfterCallBack() {
        return closeAfterCallBack;
    }

    public void setCloseAfterCallBack(boolean closeAfterCallBack) {
        this.closeAfterCallBack = closeAfterCallBack;
    }

}
