/*
 * Swing detail pane for one contact group that swaps between two views in its BorderLayout center:
 * a group view (toolbar plus an icon list of the group's contacts) and a member view (a return
 * button above a ContactDetailPane). loadData chooses the view and stores the GroupItem. Clicking
 * a list item switches to the member view, and the return button rebuilds the group view. Toolbar
 * visibility depends on three things: whether the group is automatic, whether it has a parent id,
 * and whether remove-selection mode is on (switchCheck). Adding members, removing members and
 * extracting automatic groups run on FixedThreadPool. Most action handlers dereference groupItem,
 * so loadData must have supplied a group before any button is used.
 */
package com.dordenia.app.contacts.contact;

import com.dordenia.app.contacts.common.ContactsComUtil;
import com.dordenia.app.contacts.common.VipUtil;
import com.dordenia.app.contacts.common.alert.ContactsAlertFactoty;
import com.dordenia.app.contacts.common.comp.BaseDetailPane;
import com.dordenia.app.contacts.contact.comp.GroupContactsRenderer;
import com.dordenia.app.contacts.contact.entity.GroupItem;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.view.list.ContactsListPane;
import com.dordenia.app.contacts.view.list.comp.ContactsIconView;
import com.dordenia.app.contacts.view.list.model.ContactsListPaneModel;
import com.dordenia.app.contacts.main.edit.ContactsEditorFactory;
import com.dordenia.app.contacts.main.model.ContactsAppModel;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.app.contacts.main.model.ContactsItem;
import com.dordenia.app.contacts.main.model.ContactsProcessor;
import com.dordenia.app.contacts.selector.ContactsSelector;
import com.dordenia.app.explorer.widget.basic.OContactEditorUtil;
import com.dordenia.app.explorer.widget.basic.contact.SelectorCallBack;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.basic.model.OContactType;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.task.service.TaskService;
import com.dordenia.framework.task.util.TaskConstants;
import com.dordenia.framework.utils.DordeniaUtil;
import com.dordenia.framework.widget.basic.OToolBar;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.event.IsListViewEvent;
import com.dordenia.framework.widget.basic.event.IsListViewListener;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.listView.IListView;
import com.dordenia.framework.widget.basic.listView.IconView;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.paint.OPaintTool;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;

/**
 * 联系人组 详情面板
 */
public class GroupDetailPane extends BaseDetailPane implements IsListViewListener {

    /**
     * 表格主容器， 用于包含工具栏和表格
     */
    private JPanel tableContainer;

    /**
     * 联系人成员的详情面板容器
     */
    private JPanel memberContainer;

    /**
     * 联系人组合
     */
    private GroupItem groupItem;

    /**
     * 联系人成员
     */
    private ContactsContact member;

    /**
     * 工具栏
     */
    private OToolBar toolBar;

    /**
     * 名称标签
     */
    private JLabel nameLabel;
    /**
     * 编辑按钮
     */
    private OToolBarButton editButton;
    /**
     * 添加成员按钮
     */
    private OToolBarButton addMemberButton;
    /**
     * 移除成员按钮
     */
    private OToolBarButton removeMemberButton;
    /**
     * 生成事项按钮
     */
    private OToolBarButton createGroupTodoButton;

    /**
     * 创建子分组按钮
     */
    private OToolBarButton createChildGroupButton;

    /**
     * 取消移除模式
     */
    private OToolBarButton cancelButton;
    /**
     * 确认移除
     */
    private OToolBarButton removeButton;

    /**
     * 全选
     */
    private OToolBarButton checkAllButton;

    /**
     * 自动分组, 刷新自动分组按钮
     */
    private OToolBarButton extractAutoGroupButton;

    /**
     * 联系人列表表格
     */
    private ContactsListPane contactTable;
    /**
     * Return button of the member view; it stays null until createMemberContainer runs on the
     * first member click, so refreshMemberContainer must not be called before that.
     */
    private OToolBarButton returnBtn;

    /**
     * 构造函数
     */
    public GroupDetailPane() {
        setLayout(new BorderLayout());
        // Only the group view is built eagerly; the member view is created lazily in
        // isListViewClicked, so a pane that never opens a member never allocates it.
        createTableContainer();
        this.add(tableContainer, BorderLayout.CENTER);
    }

    /**
     * 构造表格主容器
     */
    private void createTableContainer() {
        tableContainer = new JPanel();
        tableContainer.setOpaque(false);
        // One column at full width; row 0 holds the toolbar, and row 1 grows and aligns the list
        // to the top so a short list does not float in the middle.
        MigLayout migLayout = new MigLayout("insets 0", "[100%]", "[][grow,top]");
        tableContainer.setLayout(migLayout);

        toolBar = new OToolBar(20, 80); // 工具栏
        toolBar.setOpaque(false);
        // Each three-image array below is filled fresh per button; the first two slots reuse the
        // same normal image and the third uses the matching _disabled file.
        Image[] images = new Image[3];

        //联系人组名称标签
        nameLabel = new JLabel();
        nameLabel.setVerticalAlignment(JLabel.CENTER);
        nameLabel.setFont(adapterUtil.getLocalFont("CONTACT_FONT_NORMAL"));
        // Caps the label width at space * 60 so a long group name cannot push the toolbar buttons
        // out of view.
        nameLabel.setMaximumSize(new Dimension(space * 60, 100));
        toolBar.addItem(nameLabel, 2, space * 1);

        editButton = ContactsComUtil.createToolBarButton("",
                adapterUtil.getLocalImage("contacts/detail/edit.png"));
        editButton.setActionCommand("edit");
        editButton.addActionListener(this);
        toolBar.addItem(editButton, 2, space * 1);

        images = new Image[3];
        images[0] = adapterUtil.getLocalImage("contacts/detail/addmember.png");
        images[1] = adapterUtil.getLocalImage("contacts/detail/addmember.png");
        images[2] = adapterUtil.getLocalImage("contacts/detail/addmember_disabled.png");
        addMemberButton = ContactsComUtil.createToolBarButton(adapterUtil.getLocalString("Contacts_Group_ToolBar_AddMember"), images);
        addMemberButton.setActionCommand("addmember");
        addMemberButton.addActionListener(this);
        toolBar.addItem(addMemberButton, 4, space * 1);


        images = new Image[3];
        images[0] = adapterUtil.getLocalImage("contacts/detail/removemember.png");
        images[1] = adapterUtil.getLocalImage("contacts/detail/removemember.png");
        images[2] = adapterUtil.getLocalImage("contacts/detail/removemember_disabled.png");
        removeMemberButton = ContactsComUtil.createToolBarButton(adapterUtil.getLocalString("Contacts_Group_ToolBar_RemoveMember"), images);
        removeMemberButton.setActionCommand("removemember");
        removeMemberButton.addActionListener(this);
        toolBar.addItem(removeMemberButton, 4, space * 1);

        images = new Image[3];
        images[0] = adapterUtil.getLocalImage("contacts/detail/createchildgroup.png");
        images[1] = adapterUtil.getLocalImage("contacts/detail/createchildgroup.png");
        images[2] = adapterUtil.getLocalImage("contacts/detail/createchildgroup_disabled.png");
        createChildGroupButton = ContactsComUtil.createToolBarButton(adapterUtil.getLocalString("Contacts_Group_ToolBar_CreateChildGroup"), images);
        createChildGroupButton.setActionCommand("createchildgroup");
        createChildGroupButton.addActionListener(this);
        toolBar.addItem(createChildGroupButton, 4, space * 1);

        cancelButton = ContactsComUtil.createToolBarButton(adapterUtil.getLocalString("Contacts_Group_ToolBar_Cancel"),
                adapterUtil.getLocalImage("contacts/detail/cancel.png"));
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(this);
        toolBar.addItem(cancelButton, 4, space * 1);
        // The cancel, remove and check-all buttons exist only for selection mode; they start
        // hidden and only switchCheck(true) shows them.
        cancelButton.setVisible(false);

        removeButton = ContactsComUtil.createToolBarButton(adapterUtil.getLocalString("Contacts_Group_ToolBar_Remove"),
                adapterUtil.getLocalImage("contacts/detail/removemember.png"));
        removeButton.setActionCommand("remove");
        removeButton.addActionListener(this);
        toolBar.addItem(removeButton, 4, space * 1);
        removeButton.setVisible(false);

        checkAllButton = ContactsComUtil.createToolBarButton(adapterUtil.getLocalString("Contacts_Group_ToolBar_CheckAll"));
        checkAllButton.setActionCommand("checkall");
        checkAllButton.addActionListener(this);
        toolBar.addItem(checkAllButton, 4, space * 1);
        checkAllButton.setVisible(false);

        extractAutoGroupButton = ContactsComUtil.createToolBarButton(adapterUtil.getLocalString("Contacts_Group_ToolBar_ExtractAutoGroup"),
                adapterUtil.getLocalImage("contacts/detail/refreshautogroup.png"));
        extractAutoGroupButton.setActionCommand("extractautogroup");
        extractAutoGroupButton.addActionListener(this);
        toolBar.addItem(extractAutoGroupButton, 4, space * 1);

        images = new Image[3];
        images[0] = adapterUtil.getLocalImage("contacts/detail/creategrouptodo.png");
        images[1] = adapterUtil.getLocalImage("contacts/detail/creategrouptodo.png");
        images[2] = adapterUtil.getLocalImage("contacts/detail/creategrouptodo_disabled.png");
        createGroupTodoButton = ContactsComUtil.createToolBarButton(adapterUtil.getLocalString("Contacts_Group_ToolBar_CreateGroupTodo"), images);
        createGroupTodoButton.setActionCommand("creategrouptodo");
        createGroupTodoButton.addActionListener(this);
        toolBar.addItem(createGroupTodoButton, 4, space * 1);

        // Hidden until refreshTableContainer or switchCheck decides, based on whether the group is
        // automatic and has a parent.
        extractAutoGroupButton.setVisible(false);

        contactTable = createTable();

        // 按容器宽度调整图标视图的单元宽度
        JPanel tablePane = new JPanel(new BorderLayout() {
            @Override
            public void layoutContainer(Container target) {
                int width = target.getWidth();
                IconView iconViewMiddle = (IconView) contactTable.getViewList().get(0);
                iconViewMiddle.getViewModel().getIconCellWidthMap().put(12,
                        width / 2 - space * 4);
                super.layoutContainer(target);
            }
        });
        tablePane.setOpaque(false);
        tablePane.add(contactTable);

        // Both rows use 5 * space side gaps; the toolbar height is fixed by the trailing "!", so
        // only the list row takes the extra height.
        tableContainer.add(toolBar, "cell 0 0,growx,gapleft " + space * 5 + ",gapright " + space * 5 + ",gaptop " + 2 * space + ",h " + toolbarHeight + "!");
        tableContainer.add(tablePane, "cell 0 1,grow,gapleft " + space * 5 + ",gapright " + space * 5 + ",gapbottom " + 2 * space);
    }


    /**
     * 刷新联系人组主界面
     */
    private void refreshTableContainer() {
        nameLabel.setText(groupItem.getName());
        if (groupItem.isAuto()) { // 自动分组不显示编辑 / 添加 / 移除成员 / 创建子分组
            editButton.setVisible(false);
            addMemberButton.setVisible(false);
            removeMemberButton.setVisible(false);

            if (!StringUtils.isEmpty(groupItem.getParentId())) {
                createGroupTodoButton.setVisible(true);
            } else {
                createGroupTodoButton.setVisible(false);
            }
            createChildGroupButton.setVisible(false);

            if (!StringUtils.isEmpty(groupItem.getParentId())) { // 有父节点的自动分组
                extractAutoGroupButton.setVisible(true);
            } else { // 顶级自动分组, 不显示
                extractAutoGroupButton.setVisible(false);
            }
        } else {
            extractAutoGroupButton.setVisible(false);
            if (!StringUtils.isEmpty(groupItem.getParentId())) { // 有父节点, 不能再建子联系人组
                createChildGroupButton.setVisible(false);
            } else {
                createChildGroupButton.setVisible(true);
            }
        }
        // Order matters: refreshTable installs a new renderer under key 12, and switchCheck(false)
        // then turns off that renderer's checkboxes and recomputes the same button visibility for
        // the non-selection state.
        refreshTable();
        refreshVip();
        switchCheck(false); // 切换成非选择模式, 清除表格所有选择
        toolBar.revalidate();
        toolBar.repaint();
    }

    /**
     * 创建联系人成员详情面板容器
     */
    private void createMemberContainer() {
        // Uses the same column, row and gap layout as the group view, so switching views does not
        // shift the content position.
        memberContainer = new JPanel();
        memberContainer.setOpaque(false);
        MigLayout migLayout = new MigLayout("insets 0", "[100%]", "[][grow,top]");
        memberContainer.setLayout(migLayout);

        // All three button states use the same return icon, so the button looks the same whatever
        // its state.
        Image[] images = new Image[3];
        images[0] = adapterUtil.getLocalImage("contacts/widget/return.png");
        images[1] = adapterUtil.getLocalImage("contacts/widget/return.png");
        images[2] = adapterUtil.getLocalImage("contacts/widget/return.png");
        returnBtn = ContactsComUtil.createToolBarButton(
                "  " + adapterUtil.getLocalString("Contacts_Btn_Return"), images);
        returnBtn.setActionCommand("returngroup");
        returnBtn.addActionListener(GroupDetailPane.this);

        // Created once and reused; refreshMemberContainer only calls loadData on it with the
        // current member.
        contactDetailPane = new ContactDetailPane();
        memberContainer.add(returnBtn, "cell 0 0,growx,gapleft " + space * 5 + ",gapright " + space * 5 + ",gaptop " + 2 * space + ",h " + toolbarHeight + "!");
        memberContainer.add(contactDetailPane, "cell 0 1,grow,gapleft " + space * 5 + ",gapright " + space * 5 + ",gapbottom " + 2 * space);
    }

    /**
     * Member detail component; null until createMemberContainer runs.
     */
    private ContactDetailPane contactDetailPane;

    /**
     * 刷新成员详情界面
     */
    private void refreshMemberContainer() {
        // The group name is cut to space * 100 pixels, measured with the return button's metrics
        // for the normal contact font, and appended after the localized Return text. Clearing
        // hover removes the highlight that a previous click could leave on the reused button.
        Font textFont = adapterUtil.getLocalFont("CONTACT_FONT_NORMAL");
        int maxLength = space * 100;
        String groupName = OPaintTool.cutTextForWidth(groupItem.getName(), maxLength, returnBtn.getFontMetrics(textFont), true);
        returnBtn.setText("  " + adapterUtil.getLocalString("Contacts_Btn_Return") + " " + groupName);
        returnBtn.getModel().setHover(false);

        contactDetailPane.loadData(member);
        returnBtn.revalidate();
        returnBtn.repaint();
    }

    /**
     * 构造表格
     *
     * @return 联系人列表界面
     */
    private ContactsListPane createTable() {
        // View type 12 and group type 100 match the values that refreshTable reapplies. The
        // renderer is stored under key 12, the same key that the layout override, switchCheck and
        // isListViewClicked read back.
        ContactsListPaneModel model = new ContactsListPaneModel();
        model.setCurrentViewType(12);
        model.setViewGroupType(100);

        GroupContactsRenderer contactIconRenderer = new GroupContactsRenderer();
        contactIconRenderer.setType(2);
        contactIconRenderer.setBackgroundImage(adapterUtil.getLocalImage("/contacts/list/contact.png"));
        contactIconRenderer.setShowCheckBox(false);
        ((Map) model.getCellRendererMap()).put(12, contactIconRenderer);
        ContactsListPane listPane = new ContactsListPane(model);
        // Registers this pane so that item clicks reach isListViewClicked.
        listPane.addIsListViewListener(this);
        return listPane;
    }

    /**
     * 刷新联系人表格
     */
    private void refreshTable() {
        adapterUtil.getGlobalBaseSize("COMP_HEIGHT");
        // Re-reads the spacing size on each refresh, so later layout math, such as the cell width
        // in the layout override, uses the current value.
        space = adapterUtil.getGlobalBaseSize("SPACING");
        // The list is closed while its model and items are replaced and reopened after addItems,
        // so the view rebuilds from the new data.
        contactTable.closeListPane();
        contactTable.setOpaque(false);
        contactTable.setShowFunctionIcon(false);
        ContactsListPaneModel model = contactTable.getModel();
        model.setCurrentViewType(12);
        model.setViewGroupType(100);
        // Each refresh starts in single-choice mode; switchCheck later sets the mode again to
        // match the requested state.
        model.setMultiChoose(false);
        // A new renderer replaces the one from createTable with search state off. Its checkbox
        // flag is left to the switchCheck call that follows in refreshTableContainer.
        GroupContactsRenderer contactIconRenderer = new GroupContactsRenderer();
        contactIconRenderer.setType(2);
        contactIconRenderer.setBackgroundImage(adapterUtil.getLocalImage("/contacts/list/contact.png"));
        contactIconRenderer.setSearchState(false);
        ((Map) model.getCellRendererMap()).put(12, contactIconRenderer);
        List<ContactsItem> items = new ArrayList<ContactsItem>();
        // A null group or a null contact list is treated like an empty group: no items are added.
        if (groupItem != null && groupItem.getContactList() != null) {
            for (ContactsContact contact : groupItem.getContactList()) {
                ContactsItem item = new ContactsItem(contact);
                items.add(item);
            }
        }
        if (items.isEmpty()) {
            removeMemberButton.setEnabled(false);
            createGroupTodoButton.setEnabled(false);
        } else {
            removeMemberButton.setEnabled(true);
            createGroupTodoButton.setEnabled(true);
        }

        contactTable.addItems(items);
        contactTable.openListPane();
        contactTable.revalidate();
        // Scrolls back to the top so a new group does not open at the previous group's scroll
        // offset.
        contactTable.setVScrollBarValue(0);
        contactTable.setVisible(true);
        revalidate();
    }

    public synchronized void refreshVip() {
        if (groupItem != null && !groupItem.isAuto() && !VipUtil.isVip()) {
            if (!StringUtils.isEmpty(groupItem.getParentId())) { // 有父节点, 子分组
                editButton.setShowVip(true);
                addMemberButton.setShowVip(true);
                removeMemberButton.setShowVip(true);
            } else {
                createChildGroupButton.setShowVip(true);
                createGroupTodoButton.setShowVip(true);
            }
        } else {
            editButton.setShowVip(false);
            addMemberButton.setShowVip(false);
            removeMemberButton.setShowVip(false);
            createGroupTodoButton.setShowVip(false);
            createChildGroupButton.setShowVip(false);
        }

        if (groupItem != null && groupItem.isAuto() && !VipUtil.isVip() && !StringUtils.isEmpty(groupItem.getParentId())) {
            createGroupTodoButton.setShowVip(true);
        }
        toolBar.revalidate();
        toolBar.repaint();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        e.getSource();

        // Dispatches on the command strings assigned to the buttons in createTableContainer and
        // createMemberContainer; every button sets one, so cmd is not null here.
        String cmd = e.getActionCommand();
        if (cmd.equals("returngroup")) {
            // Return from the member view: the group view is refreshed before it is shown again,
            // so edits made while a member was open appear.
            removeAll();
            refreshTableContainer();
            this.add(tableContainer, BorderLayout.CENTER);

        } else if (cmd.equals("addmember")) { // 添加成员
            // The function-access check applies only to child groups (non-empty parent id);
            // top-level groups go straight to the login check and then to the selector.
            if (!StringUtils.isEmpty(groupItem.getParentId()) && !VipUtil.hasFuncAccess("005002004")) { // vip权限
                VipUtil.lookVipRights("005002004");
            } else {
                if (!DordeniaUtil.isLogin()) {
                    DordeniaUtil.showLoginFrame(FrameUtil.getParentFrame(this));
                } else {
                    OBaseFrame parentFrame = ContactsCacheManager.getAppFrame();
                    // The selector is built with mode 2 and the current group, and it is locked to
                    // the application frame after opening.
                    final ContactsSelector contactsSelector = new ContactsSelector(2,
                            groupItem);
                    contactsSelector.setSelectorCallBack(new SelectorCallBack() {

                        public void getSelectedData(OBaseFrame obf, Object o) {
                            // A null or empty selection only raises alert 37;
                            // setCloseAfterCallBack(false) below keeps the selector open so the
                            // user can choose again.
                            if (o == null || (o instanceof List<?> && ((List<?>) o).isEmpty())) { // 未选择联系人
                                ContactsAlertFactoty.alert(37, null);
                            } else {
                                if (o instanceof List<?>) {
                                    // 获取选择的传来的ids 添加成员
                                    final List<String> contactIdList = (List<String>) o;
                                    // The waiting indicator is turned on here on the calling
                                    // thread. It is turned off through invokeLater once
                                    // addGroupMembers returns, so the Swing call happens on the
                                    // event thread.
                                    if (ContactsCacheManager.getAppFrame() != null) {
                                        ContactsCacheManager.getAppFrame().showWaiting(true);
                                    }
                                    FixedThreadPool.getInstance().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The persistent group is looked up by id in the app
                                            // model, and that object, rather than the GroupItem,
                                            // is passed to addGroupMembers.
                                            ContactsGroup contactsGroup = ContactsCacheManager.getAppModel()
                                                    .getGroupById(groupItem.getId());
                                            ContactsCacheManager.getAppModel().addGroupMembers(contactsGroup, contactIdList);
                                            SwingUtilities.invokeLater(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (ContactsCacheManager.getAppFrame() != null) {
                                                        ContactsCacheManager.getAppFrame().showWaiting(false);
                                                    }
                                                }
                                            });
                                        }
                                    });
                                }
                                // The selector is closed for any non-empty result right after the
                                // background job is queued, without waiting for it to finish.
                                if (contactsSelector != null && !contactsSelector.isClosed()) {
                                    contactsSelector.close();
                                }
                            }
                        }

                    });
                    // Must be false so the empty-selection branch above can leave the selector
                    // open; closing is done by the callback itself.
                    contactsSelector.setCloseAfterCallBack(false);
                    contactsSelector.open();
                    contactsSelector.lockFrame(parentFrame);
                }
            }

        } else if (cmd.equals("edit")) { // 编辑联系人组
            // Same pattern as addmember: child groups check access first, then login, and then the
            // group fetched from ContactsProcessor by id is passed to the editor.
            if (!StringUtils.isEmpty(groupItem.getParentId()) && !VipUtil.hasFuncAccess("005002003")) {
                VipUtil.lookVipRights("005002003");
            } else {
                if (!DordeniaUtil.isLogin()) {
                    DordeniaUtil.showLoginFrame(FrameUtil.getParentFrame(this));
                } else {
                    ContactsGroup group = ContactsProcessor.getGroupById(groupItem.getId());
                    ContactsEditorFactory.getGroupEditor(group);
                }
            }

        } else if (cmd.equals("removemember")) { // 移除成员
            // 判断是否是vip
            if (!StringUtils.isEmpty(groupItem.getParentId()) && !VipUtil.hasFuncAccess("005002005")) { // vip权限
                VipUtil.lookVipRights("005002005");
            } else {
                if (!DordeniaUtil.isLogin()) {
                    DordeniaUtil.showLoginFrame(FrameUtil.getParentFrame(this));
                } else {
                    // Only enters selection mode; nothing is removed until the user confirms with
                    // the "remove" button.
                    switchCheck(true);
                }
            }

        } else if (cmd.equals("creategrouptodo")) {// 生成事项
            if (!VipUtil.hasFuncAccess("005002006")) { // vip权限
                VipUtil.lookVipRights("005002006");
            } else {
                createGroupTodo();
            }

        } else if (cmd.equals("createchildgroup")) {// 创建子分组
            if (!VipUtil.hasFuncAccess("005002005")) {
                VipUtil.lookVipRights("005002005");
            } else {
                createChildGroup();
            }
        } else if (cmd.equals("cancel")) { // 取消
            switchCheck(false);
        } else if (cmd.equals("remove")) { // 移除
            // Only login is checked here; the access check was already passed when selection mode
            // was entered.
            if (!DordeniaUtil.isLogin()) {
                DordeniaUtil.showLoginFrame(FrameUtil.getParentFrame(this));
            } else {
                // removeContacts reads the current selection, so it must run before anything
                // leaves selection mode.
                removeContacts();
            }
        } else if (cmd.equals("checkall")) { // 全选/取消全选
            // Toggles between selecting and clearing all items; see selectAll.
            selectAll();
        } else if (cmd.equals("extractautogroup")) { //抽取自动分组
            extractAutoGroup();
        }
    }

    /**
     * 生成联系人组对应事项
     */
    private void createGroupTodo() {
        // Each contact becomes a SINGLE contact item with its name, id, contact object and all
        // channel accounts, and the whole list is sent to createTodo with 0. A null or empty
        // contact list creates nothing, which matches refreshTable disabling the button for empty
        // groups.
        List<ContactsContact> contacts = groupItem.getContactList();
        //判空操作
        if (contacts != null && !contacts.isEmpty()) {
            List<OContactItem> contactItems = new ArrayList<OContactItem>();
            for (ContactsContact contact : contacts) {
                OContactItem contactItem = new OContactItem();
                contactItem.setName(contact.getShowName());
                contactItem.setContactId(contact.getId());
                contactItem.setContact(contact);
                contactItem.setContactType(OContactType.SINGLE);
                contactItem.setAccounts(OContactEditorUtil.getAllChannelAccounts(contact));
                contactItems.add(contactItem);
            }
            ContactsProcessor.createTodo(contactItems, 0);
        }
    }

    /**
     * 创建子分组
     */
    private void createChildGroup() {
        // The new group only gets its parent id set to this group's id; naming and saving are left
        // to the group editor.
        ContactsGroup childGroup = new ContactsGroup();
        childGroup.setParentId(groupItem.getId());
        ContactsEditorFactory.getGroupEditor(childGroup);
    }

    /**
     * 切换是否点击多选按钮的状态时 的联系人列表以及工具栏状态
     *
     * @param check true:为多选， false为单选
     */
    private void switchCheck(boolean check) {

        contactTable.getModel().setMultiChoose(check);
        if (groupItem.isAuto()) {
            editButton.setVisible(false);
            addMemberButton.setVisible(false);
            removeMemberButton.setVisible(false);
            cancelButton.setVisible(false);
            removeButton.setVisible(false);
            checkAllButton.setVisible(false);
            if (!StringUtils.isEmpty(groupItem.getParentId())) {//有父节点的自动分组
                extractAutoGroupButton.setVisible(true);
                createGroupTodoButton.setVisible(true);
            } else { //顶级自动分组, 不显示
                extractAutoGroupButton.setVisible(false);
                createGroupTodoButton.setVisible(false);
            }

        } else {
            extractAutoGroupButton.setVisible(false);
            editButton.setVisible(!check);
            addMemberButton.setVisible(!check);
            removeMemberButton.setVisible(!check);
            if (!StringUtils.isEmpty(groupItem.getParentId())) { // 有父节点, 不能再创建子分组
                createChildGroupButton.setVisible(false);
            } else {
                createChildGroupButton.setVisible(!check);
            }
            createGroupTodoButton.setVisible(!check);
            cancelButton.setVisible(check);
            removeButton.setVisible(check);
            checkAllButton.setVisible(check);
        }

        // The renderer read here is whichever one refreshTable last stored under key 12, so its
        // checkbox flag applies to the list as currently built. Every view is assumed to be a
        // ContactsIconView.
        GroupContactsRenderer render = (GroupContactsRenderer) contactTable.getModel().getCellRendererMap()
                .get(12);
        render.setShowCheckBox(check);
        List<IListView> viewList = contactTable.getViewList();
        for (IListView iListView : viewList) {
            ((ContactsIconView) iListView).clearSelection();
        }

        // Selections were just cleared, so the check-all label is reset to its "check all" text.
        setSelectAllState(false);

        toolBar.revalidate();
        revalidate();
        repaint();

    }

    /**
     * 全选/全不选
     */
    private void selectAll() {

        // If every data item is already selected the action clears the selection, otherwise it
        // selects all. With 5 items, 3 selected gives select; 5 selected gives clear. An empty
        // list gives 0 == 0, so it clears.
        boolean select = true;
        if (contactTable.getModel().getDataList().size() == contactTable.getSelectedItems().size()) {
            select = false;
        }
        List<IListView> viewList = contactTable.getViewList();
        for (IListView iListView : viewList) {
            if (select) {
                ((ContactsIconView) iListView).selectAll();
            } else {
                ((ContactsIconView) iListView).clearSelection();
            }
        }
        // Updates the label to match the new state: "cancel check all" after selecting, "check
        // all" after clearing.
        setSelectAllState(select);
    }

    /**
     * 设置全选按钮的状态
     *
     * @param selectAll 是否已全选
     */
    private void setSelectAllState(boolean selectAll) {
        // The cancel text is shown only while the button is visible and everything is selected;
        // otherwise the label falls back to "check all".
        if (checkAllButton.isVisible() && selectAll) {
            checkAllButton.setText(adapterUtil.getLocalString("Contacts_Group_ToolBar_CancelCheckAll"));
        } else {
            checkAllButton.setText(adapterUtil.getLocalString("Contacts_Group_ToolBar_CheckAll"));
        }
        checkAllButton.revalidate();
        toolBar.revalidate();
        toolBar.repaint();
    }

    /**
     * 移除联系人成员
     */
    private void removeContacts() {
        // Ids are collected before any mode change, so the switchCheck call below, which clears
        // the selection, cannot change what gets removed.
        List<String> list = new ArrayList<String>();
        for (ContactsItem item : contactTable.getSelectedItems()) {
            list.add(item.getId());
        }
        // With nothing selected, alert 17 is shown and selection mode stays on.
        if (list.isEmpty()) {
            ContactsAlertFactoty.alert(17, null);
        } else {
            final OConfirmFrame confirmFrame = ContactsAlertFactoty.alert(
                    36, null);
            // Removal runs only when the user presses Yes on the confirmation frame. Closing the
            // frame any other way leaves the members and the selection mode as they are.
            confirmFrame.getBtnYes().addActionListener(e -> {

                confirmFrame.close();
                FixedThreadPool.getInstance().execute(() -> {
                        // Selection mode is left before removeGroupMembers is called with the
                        // group id and the captured ids.
                        switchCheck(false);
                        ContactsCacheManager.getAppController().removeGroupMembers(groupItem.getId(), list);
                });
            });
        }
    }


    /**
     * 抽取 自动群组
     */
    private void extractAutoGroup() {
        // The extract indicator and a batch task are started before extraction, and the finally
        // block always finishes the task and hides the indicator, whether extraction succeeded,
        // threw (the error is logged) or was skipped because the app model was null.
        FixedThreadPool.getInstance().execute(() -> {
            try {
                ContactsCacheManager.getAppFrame().showExtractAutoGroup(true);
                TaskService.getInstance().startTask(TaskConstants.TYPE_BATCH);
                ContactsAppModel appModel = ContactsCacheManager.getAppModel();
                if (appModel != null) {
                    appModel.extractAutoGroup();
                }
            } catch (Exception ex) {
                OriLog.getLogger(GroupDetailPane.class).error(OriLog.logStack(ex));
            } finally {
                TaskService.getInstance().finishTask(TaskConstants.TYPE_BATCH);
                ContactsCacheManager.getAppFrame().showExtractAutoGroup(false);
            }
        });
    }


    @Override
    public void loadData(Object data) {
        // Anything other than a non-null GroupItem is ignored, so the pane keeps its current group
        // and view.
        if (data != null && data instanceof GroupItem) {
            GroupItem newGroupItem = (GroupItem) data;
            // Stays in the member view only if all of these hold: the same group is reloaded, the
            // member view is currently attached to this pane, and a member is open. The open
            // member is then looked up by id in the new contact list; e.g. after the member is
            // removed from the group the lookup fails and the pane falls back to the group view.
            if (groupItem != null && groupItem.getId().equals(newGroupItem.getId()) && memberContainer != null
                    && memberContainer.getParent() != null && memberContainer.getParent().equals(this)
                    && newGroupItem.getContactList() != null && member != null) { //原群组中存在成员
                ContactsContact newMember = null;
                for (ContactsContact contact : newGroupItem.getContactList()) {
                    if (contact.getId().equals(member.getId())) { //存在该成员
                        newMember = contact;
                        break;
                    }
                }
                if (newMember != null) { //存在该成员
                    // Both the group and the member are replaced with the reloaded objects, so the
                    // member view shows the fresh contact data.
                    groupItem = newGroupItem;
                    member = newMember;
                    removeAll();
                    refreshMemberContainer();
                    this.add(memberContainer, BorderLayout.CENTER);
                    return;
                }
            }
            // In every other case the new group is stored and the group view is rebuilt, which
            // also ends selection mode through refreshTableContainer.
            groupItem = newGroupItem;
            removeAll();
            refreshTableContainer();
            this.add(tableContainer, BorderLayout.CENTER);
        }
    }

    public void isListViewClicked(IsListViewEvent event) {
        // Keeps the check-all label in step with the selection after each click: the cancel text
        // appears only when the list is non-empty and every item is selected.
        if (contactTable.getModel().getDataList().size() > 0) {
            setSelectAllState(contactTable.getModel().getDataList().size() == contactTable.getSelectedItems().size());
        } else {
            setSelectAllState(false);
        }
        GroupContactsRenderer render = (GroupContactsRenderer) contactTable.getModel().getCellRendererMap()
                .get(12);
        // Only events with ID 3 open a member. The clicked item's contact becomes the member, and
        // the member view is created on first use and then refreshed before it is attached.
        if (event.getEventID() == 3) {
            ContactsItem item = (ContactsItem) event.getViewData().getBusinessData();
            if (item.getContact() != null) {
                this.member = item.getContact();
                removeAll();
                if (memberContainer == null) {
                    createMemberContainer();
                }
                refreshMemberContainer();
                this.add(memberContainer, BorderLayout.CENTER);
            }
        }
    }
}
