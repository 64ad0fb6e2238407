package com.dordenia.app.contacts.contact;

import com.dordenia.app.contacts.common.ContactPersonUtil;
import com.dordenia.app.contacts.common.SceneMode;
import com.dordenia.app.contacts.common.VipUtil;
import com.dordenia.app.contacts.common.comp.BaseContentPane;
import com.dordenia.app.contacts.common.comp.BlankDetailPane;
import com.dordenia.app.contacts.common.comp.fold.PersonListItem;
import com.dordenia.app.contacts.common.comp.fold.PersonMenuListItem;
import com.dordenia.app.contacts.contact.entity.GroupItem;
import com.dordenia.app.contacts.contact.fold.ContactListItem;
import com.dordenia.app.contacts.contact.fold.ContactPane;
import com.dordenia.app.contacts.contact.fold.GroupListItem;
import com.dordenia.app.contacts.contact.fold.GroupPane;
import com.dordenia.app.contacts.contact.fold.VcardListItem;
import com.dordenia.app.contacts.contact.fold.VcardPane;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.app.contacts.main.edit.ContactsEditorFactory;
import com.dordenia.app.contacts.main.filter.ContactsFilterHelper;
import com.dordenia.app.contacts.main.model.ContactsAppModel;
import com.dordenia.app.contacts.main.model.ContactsAppModelEvent;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.app.contacts.main.model.ContactsProcessor;
import com.dordenia.app.contacts.main.model.entity.ContactsTodoItem;
import com.dordenia.app.contacts.todo.TodoDetailPane;
import com.dordenia.app.contacts.todo.fold.TodoListItem;
import com.dordenia.app.contacts.todo.fold.TodoPane;
import com.dordenia.app.explorer.data.person.ContactPerson;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.DordeniaUtil;
import com.dordenia.framework.widget.basic.OTabbedList;
import com.dordenia.framework.widget.basic.event.ItemSelectionEvent;
import com.dordenia.framework.widget.basic.event.ItemSelectionListener;
import com.dordenia.framework.widget.basic.model.OTabbedListModel;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;

public class ContactContentPane extends BaseContentPane{
    public enum TabbedListItem{
        TODO, CONTACT, GROUP
    }

    /**
     * Vcard list shown above the tabs; its actions go to the shared handler.
     */
    private VcardPane vcardPane;
    /**
     * Tab strip; each tab's data is a TabbedListItem name, which itemValueChanged uses to pick the
     * card to show.
     */
    private OTabbedList tabbedList;
    private JPanel cardPane;
    private CardLayout cardLayout;
    private TodoPane todoPane;
    private ContactPane contactPane;
    private GroupPane groupPane;
    /**
     * Single listener shared by every child pane and the tab strip. It must exist before
     * createComps runs, because the child panes register it while they are built.
     */
    private Handler handler;
    private ContactsAppModel appModel;

    public ContactContentPane(){
        super();
        // The list panes below are also built in NORMAL mode, matching this scene mode.
        sceneMode = SceneMode.NORMAL;
        handler = new Handler();
        createComps();
        // Registering only after the components exist means appModelChanged never runs against
        // null panes.
        registerAppModelListener();
    }

    private void createComps(){
        createVcardPane();
        createTabbedList();
        createListPane();
        // One column with three rows: vcards, the tab strip, and the card panel. Only the last row
        // grows, so the list area takes all spare height.
        MigLayout migLayout = new MigLayout("insets 0", "[grow]", "[top]0[top]0[grow]");
        listContainer.setLayout(migLayout);
        listContainer.add(vcardPane, "cell 0 0,growx,gaptop " + 3 * space + ",gapleft " + 2 * space + ",gapright " + 2 * space);
        // The trailing "!" fixes the tab strip height at toolbarHeight - space, so the strip never
        // stretches.
        listContainer.add(tabbedList, "cell 0 1,growx,h " + (toolbarHeight - space) + "!,gaptop " + 1.5 * space + ",gapleft " + 2 * space + ",gapright " + 3 * space);
        listContainer.add(cardPane, "cell 0 2,grow,gapleft " + 3 * space + ",gapright " + 3 * space);
    }

    private void createVcardPane(){
        vcardPane = new VcardPane();
        vcardPane.addActionListener(handler);
    }

    private void createTabbedList(){
        tabbedList = new OTabbedList();
        tabbedList.setOpaque(false);
        tabbedList.setPreferredSize(new Dimension(100, toolbarHeight));
        OTabbedListModel tabModel = tabbedList.getModel();
        // Every background colour below is transparent, so a selected tab is marked only by its
        // bold font and the selected line colour.
        tabModel.setItemType(OTabbedListModel.TabbedItemType.COMPLETE_DISPLAY);

        //set Color
        Color black = adapterUtil.getGlobalColor("BLACK");
        Color bgColor = adapterUtil.getGlobalColor("TRANSPARENT");
        tabModel.setBackGroundColor(bgColor);
        tabModel.setItemNoSelectedBackColor(bgColor);
        tabModel.setItemHoverBackColor(bgColor);
        tabModel.setItemHoverTxtColor(black);
        tabModel.setItemPressedBackColor(bgColor);
        tabModel.setItemSelectedBackColor(bgColor);
        tabModel.setItemSelectedTxtColor(black);

        //set font
        tabModel.setTxtFont(adapterUtil.getLocalFont("CONTACT_FONT_NORMAL"));
        // The selected font is the normal font made bold, so both keep the same family and size.
        tabModel.setSelectedFont(tabModel.getTxtFont().deriveFont(Font.BOLD));
        //set txtColor
        tabModel.setTxtColor(black);
        tabModel.setSelectedLineColor(black);

        tabModel.setBorderColor(bgColor);
        tabModel.setNoSelectBorderColor(bgColor);
        tabModel.setRoundSize(0);
        tabModel.setHeaderSpace(0);
        tabModel.setBottomSpace(0);
        tabModel.setLeftSpace(0);

        // The localized title is a format pattern filled with a count; it starts at 0 until
        // loadContactData and loadGroupData supply the real counts.
        tabbedList.addTabItem(String.format(adapterUtil.getLocalString("Contacts_Contact_TabbedItem_Contact"), 0),
                TabbedListItem.CONTACT.toString());
        tabbedList.addTabItem(String.format(adapterUtil.getLocalString("Contacts_Contact_TabbedItem_Group"), 0),
                TabbedListItem.GROUP.toString());
        tabbedList.addItemSelectionListener(handler);
    }

    private void createListPane(){
        cardLayout = new CardLayout();
        // setBounds is overridden so that each layout pass tells the contact and group panes where
        // the card panel now sits. It reads contactPane and groupPane, which are assigned a few
        // lines below; that works because Swing sets bounds only at layout time, after this method
        // has finished.
        cardPane = new JPanel(cardLayout){
            @Override
            public void setBounds(int x, int y, int width, int height) {
                super.setBounds(x, y, width, height);
                // Zero-height passes are skipped, so a collapsed panel does not reset the offset.
                if(height > 0){
                    // Half the panel's y position is passed on. For example, a panel at y = 80
                    // gives an offset of 40 to both panes.
                    contactPane.setOffsetYForFunctionIconLabel(y / 2);
                    groupPane.setOffsetYForFunctionIconLabel(y / 2);
                }
            }
        };
        cardPane.setOpaque(false);

        todoPane = new TodoPane(SceneMode.NORMAL);
        todoPane.addActionListener(handler);
        contactPane = new ContactPane(SceneMode.NORMAL);
        contactPane.addActionListener(handler);
        groupPane = new GroupPane(SceneMode.NORMAL);
        groupPane.addActionListener(handler);

        // The card names match the tab data strings, so cardLayout.show can use the selected tab's
        // data directly.
        cardPane.add(todoPane, TabbedListItem.TODO.toString());
        cardPane.add(contactPane, TabbedListItem.CONTACT.toString());
        cardPane.add(groupPane, TabbedListItem.GROUP.toString());
    }

    @Override
    public void appModelChanged(ContactsAppModelEvent event) {
        // Model events may arrive off the event thread; all pane and tab changes are queued onto
        // it with invokeLater.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if(event.getEventID() == 1
                    || event.getEventID() == 5
                    || event.getEventID() == 3){
                    loadTodoData();
                    loadContactData();
                    loadGroupData();
                }else if(event.getEventID() == 14
                        || event.getEventID() == 16
                        || event.getEventID() == 15){
                    loadTodoData();
                    loadContactData();
                    loadGroupData();
                }else if(event.getEventID() == 0
                    || event.getEventID() == 4
                    || event.getEventID() == 2){
                    loadVCardData();
                }else if(event.getEventID() == 17
                    || event.getEventID() == 19){
                    // IDs 17 and 19 reload only the contact list. ID 19 also brings the contact
                    // tab to the front.
                    loadContactData();
                    if(event.getEventID() == 19){
                        int tabItemSize = tabbedList.getItemSize();
                        int contactTabIndex = tabItemSize == 2 ? 0 : 1;
                        if(tabbedList.getSelectedIndex() != contactTabIndex){
                            tabbedList.setSelectedIndex(contactTabIndex);
                        }
                    }
                }else if(event.getEventID() == 10
                    || event.getEventID() == 12
                    || event.getEventID() == 11){
                    loadGroupData();
                    if(event.getEventID() == 10){
                        int tabItemSize = tabbedList.getItemSize();
                        // Same shift for groups: index 1 with two tabs, index 2 with three.
                        int groupTabIndex = tabItemSize == 2 ? 1 : 2;
                        if(tabbedList.getSelectedIndex() != groupTabIndex){
                            tabbedList.setSelectedIndex(groupTabIndex);
                        }
                        // For ID 10 the event data is cast to ContactsGroup and that group is
                        // selected in the list.
                        groupPane.setGroupSelected((ContactsGroup) event.getData());
                    }
                }else if(event.getEventID() == 20){
                    loadAllData();
                }
                // These run for every event, including IDs matched by no branch, so the blank
                // detail pane always follows the current counts and selected tab.
                handleBlankDetailPane();
                revalidate();
                repaint();
            }
        });
    }

    /**
     * Switches to the contact tab and reloads the contact list around the given contact. Any
     * ContactDetailPane already in the detail area refreshes itself as well.
     */
    public void refreshData(ContactsContact contact){
        int tabItemSize = tabbedList.getItemSize();
        int contactTabIndex = tabItemSize == 2 ? 0 : 1;
        tabbedList.setSelectedIndex(contactTabIndex);
        contactPane.refreshData(contact);
        Component[] comps = detailContainer.getComponents();
        for(Component comp : comps){
            if(comp instanceof ContactDetailPane){
                ContactDetailPane detailPane = (ContactDetailPane) comp;
                detailPane.refreshData();
            }
        }
    }

    /**
     * Returns the data string of the selected tab, which is one of the TabbedListItem names, or
     * null before the tab strip exists.
     */
    public String getTabbedListSelected(){
        if(tabbedList != null){
            return tabbedList.getSelectedItem().getData().toString();
        }
        return null;
    }

    /**
     * Selects the group in the group list, keeps the returned list item as the current selection,
     * and rebuilds the detail area for it.
     */
    public void doPositionByGroup(GroupItem item){
        selectedListItem = groupPane.doPosition(item);
        detailContainer.removeAll();
        // A detail pane is shown for a non-auto group, or for any group with a parent id. An auto
        // group without a parent id leaves the detail area empty.
        if(!item.isAuto() || !StringUtils.isEmpty(item.getParentId())){
            // Auto groups with a parent need a login; the login frame opens and the method returns
            // before any detail pane is built.
            if(item.isAuto() && !DordeniaUtil.isLogin()){
                //未登录
                DordeniaUtil.showLoginFrame(FrameUtil.getParentFrame(this));
                return;
            }else if(!item.isAuto() && !StringUtils.isEmpty(item.getParentId()) && !VipUtil.hasFuncAccess("005002002")){
                //非VIP
                VipUtil.lookVipRights("005002002");
                return;
            }
            GroupDetailPane groupDetailPane = new GroupDetailPane();
            detailContainer.add(groupDetailPane, "cell 0 0,grow");
            groupDetailPane.loadData(item);
        }
        detailContainer.revalidate();
        detailContainer.repaint();
    }

    //获取名片
    private void loadVCardData(){
        // Vcards come straight from the cached app model; this pane keeps no copy of its own.
        vcardPane.loadData(ContactsCacheManager.getAppModel().getVcards());
    }

    //获取任务
    private void loadTodoData(){
        List<ContactsTodoItem> list = ContactsCacheManager.getAppModel().getTodoItemsByToday();
        int todoCount = todoPane.loadDataToday(list);
        String todoTablName = adapterUtil.getLocalString("Contacts_Contact_TabbedItem_TodayTodo");
        String todoTabId = TabbedListItem.TODO.toString();
        if(todoCount == 0){
            //如果没有需要删除todo Tab
            OTabbedListModel.TabbedItem todoTabItem = tabbedList.getModel().getItemById(todoTabId);
            if(todoTabItem != null){
                //存在这个Tab
                boolean isSelect = todoTabItem.getSelected() != null ? todoTabItem.getSelected() : false;
                int selectedIndex = tabbedList.getSelectedIndex() - 1;
                tabbedList.removeTabItem(todoTabItem.getSname());
                if(isSelect){
                    tabbedList.setSelectedIndex(0);
                }else{
                    tabbedList.setSelectedIndex(selectedIndex);
                }
            }
        }else{
            //如果有增加TodoTab
            if(tabbedList.getModel().getItemById(todoTabId) == null){
                tabbedList.getModel().addTabbedItem(todoTablName, todoTabId, 0);
                int selectedIndex = tabbedList.getSelectedIndex() + 1;
                tabbedList.setSelectedIndex(selectedIndex);
            }
            //更新文字
            tabbedList.setTabItemName(todoTabId, String.format(todoTablName, todoCount));
        }
    }

    //获取联系人
    private void loadContactData(){
        // Passing null makes the pane load its own data; the returned count goes into the tab
        // title.
        int contactCount = contactPane.loadData(null);
        String contactTabName = adapterUtil.getLocalString("Contacts_Contact_TabbedItem_Contact");
        List<ContactsFilterHelper.FilterCondition> filterValue = ContactsCacheManager.getAppModel().getFilterValue(ContactsFilterHelper.Filter.IMPORTANCE);
        // When the model has an importance filter set, a different localized title pattern is
        // used, so the tab shows that the count is filtered.
        if(filterValue != null && !filterValue.isEmpty()){
            //有筛选条件
            contactTabName = adapterUtil.getLocalString("Contacts_Contact_TabbedItem_Contact_Filter");
        }
        tabbedList.setTabItemName(TabbedListItem.CONTACT.toString(), String.format(contactTabName, contactCount));
    }

    //获取分组
    private void loadGroupData(){
        // As with contacts: the pane loads its data and returns the count used in the group tab
        // title.
        int groupCount = groupPane.loadData(null);
        tabbedList.setTabItemName(TabbedListItem.GROUP, String.format(adapterUtil.getLocalString("Contacts_Contact_TabbedItem_Group"), groupCount));
    }

    //获取所有数据
    private void loadAllData(){
        // Vcards are loaded only here and for event IDs 0, 4 and 2; the other reload paths skip
        // them.
        loadVCardData();
        loadTodoData();
        loadContactData();
        loadGroupData();
    }

    public void showAll(){
        loadAllData();
        tabbedList.setSelectedIndex(0);
        handleBlankDetailPane();
        revalidate();
        repaint();
    }

    private void handleBlankDetailPane(){
        OTabbedListModel.TabbedItem selectedTabbedItem = tabbedList.getSelectedItem();
        if(selectedTabbedItem == null || selectedTabbedItem.getData() == null){
            return;
        }
        int compCount = detailContainer.getComponentCount();
        boolean needCheckBlank = false;
        // The detail area is only rebuilt when it is empty, or when it holds the blank pane from
        // an earlier call. That old blank pane is removed first so its text can be chosen again
        // for the current tab.
        if(compCount == 0){
            needCheckBlank = true;
        }else if(compCount > 0){
            if(detailContainer.getComponent(0) instanceof BlankDetailPane){
                detailContainer.removeAll();
                needCheckBlank = true;
            }
        }
        if(needCheckBlank){
            //检查当前Tab是否需要显示空面板
            if(selectedTabbedItem.getData().equals(TabbedListItem.CONTACT.toString())){
                //联系人Tab
                if(contactPane.getContactCount() == 0){
                    //没有联系人
                    blankDetailPane.setText(adapterUtil.getLocalString("Contacts_Contact_Tip_Detail_NoContact"));
                    detailContainer.add(blankDetailPane, "cell 0 0,grow");
                }
            }else if(selectedTabbedItem.getData().equals(TabbedListItem.GROUP.toString())){
                //分组Tab
                if(groupPane.getGroupCount() == 0){
                    //没有分组
                    blankDetailPane.setText(adapterUtil.getLocalString("Contacts_Group_Tip_Detail_NoGroup"));
                    detailContainer.add(blankDetailPane, "cell 0 0,grow");
                }
            }
        }
    }

    private void createTodo(){
        ContactsProcessor.createTodo();
    }

    /**
     * Flips the card's completed flag at once, treating null as not completed, and repaints so the
     * item changes immediately.
     */
    private void setTodoCompleted(TimeCard card){
        boolean oldCompleted = false;
        if(card.getCompleted() != null && card.getCompleted()){
            oldCompleted = true;
        }
        card.setCompleted(!oldCompleted);
        revalidate();
        repaint();
        // Saving through ContactsProcessor is delayed by one second on a Swing timer. The timer
        // stops itself on its first firing, so each click sends exactly one save.
        Timer timer = new Timer(1000, e -> {
            // The card's completed value is read when the timer fires, not when it was started.
            // After two quick clicks, both timers send the final value.
            ContactsProcessor.setTodoCompleted(card.getId(), card.getCompleted());
            ((Timer)e.getSource()).stop();
            revalidate();
            repaint();
        });
        timer.start();
    }

    /**
     * If the app model already holds any contacts, the person is offered for adding to a contact;
     * with none, a new contact is created from the person.
     */
    private void addPersonToContact(ContactPerson contactPerson){
        if(!ContactsCacheManager.getAppModel().getContacts().isEmpty()){
            //有联系人
            ContactPersonUtil.addPersonToContact(contactPerson);
        }else{
            //没有联系人
            ContactPersonUtil.newContact(contactPerson);
        }
    }

    class Handler implements ActionListener, ItemSelectionListener{

        @Override
        public void actionPerformed(ActionEvent e) {
            Object obj = e.getSource();
            String cmd = e.getActionCommand();
            // The create commands only open an editor or start an import; the lists update later
            // through model events.
            if("createvcard".equals(cmd)){
                //创建名片
                ContactsEditorFactory.getVcardEditor(ContactsCacheManager.getAppModel().getNewEditVcard());
            }else if("createcontact".equals(cmd)){
                ContactsEditorFactory.getContactEditor(new ContactsContact(), ContactsEditorFactory.FROM_APP, true);
            }else if("importcontact".equals(cmd)){
                ContactsProcessor.importCsv(null, FrameUtil.getParentFrame(ContactContentPane.this));
            }else if("creategroup".equals(cmd)){
                ContactsEditorFactory.getGroupEditor(new ContactsGroup());
            }else if("createtodo".equals(cmd)){
                createTodo();
            }else if("deletecontact".equals(cmd) || "deletegroup".equals(cmd)){
                // Delete commands are passed on unchanged to this pane's own action listeners.
                fireActionEvent(e);
            }else if("clickitem".equals(cmd)){
                if(obj instanceof VcardListItem){
                    VcardListItem item = (VcardListItem) obj;
                    // The selection is updated before the detail area is rebuilt, so the clicked
                    // item becomes the current selection.
                    handleSingleSelectedListItem(e);
                    VcardDetailPane vcardDetailPane = new VcardDetailPane();
                    detailContainer.removeAll();
                    detailContainer.add(vcardDetailPane, "cell 0 0,grow");
                    vcardDetailPane.loadData(item.getVcard());
                    detailContainer.revalidate();
                    detailContainer.repaint();
                }else if(obj instanceof ContactListItem){
                    ContactListItem item = (ContactListItem) obj;
                    handleSingleSelectedListItem(e);
                    ContactDetailPane contactDetailPane = new ContactDetailPane();
                    detailContainer.removeAll();
                    detailContainer.add(contactDetailPane, "cell 0 0,grow");
                    contactDetailPane.setSelectedIndex(0);
                    contactDetailPane.loadData(item.getContactItem().getContact());
                    detailContainer.revalidate();
                    detailContainer.repaint();
                }else if(obj instanceof PersonListItem){
                    PersonListItem personListItem = (PersonListItem) obj;
                    if(!personListItem.isPersonMultiple()){
                        //点击可以添加或者查看编辑
                        if(personListItem.isContact()){
                            //查看编辑
                            detailContainer.removeAll();
                            handleSingleSelectedListItem(e);
                            ContactDetailPane contactDetailPane = new ContactDetailPane();
                            detailContainer.add(contactDetailPane, "cell 0 0,grow");
                            contactDetailPane.setSelectedIndex(1);
                            contactDetailPane.loadData(personListItem.getContact());
                            detailContainer.revalidate();
                            detailContainer.repaint();
                        }else{
                            //添加
                            addPersonToContact(personListItem.getContactPerson());
                        }
                    }else{
                        //点击展开菜单
                        todoPane.showPersonMenu(personListItem);
                    }
                }else if(obj instanceof PersonMenuListItem){
                    //点击菜单
                    PersonMenuListItem personMenuListItem = (PersonMenuListItem) obj;
                    if(personMenuListItem.isContact()){
                        detailContainer.removeAll();
                        handleSingleSelectedListItem(e);
                        ContactDetailPane contactDetailPane = new ContactDetailPane();
                        detailContainer.add(contactDetailPane, "cell 0 0,grow");
                        contactDetailPane.setSelectedIndex(1);
                        contactDetailPane.loadData(personMenuListItem.getContact());
                        detailContainer.revalidate();
                        detailContainer.repaint();
                    }else{
                        addPersonToContact(personMenuListItem.getContactPerson());
                    }
                }else if(obj instanceof TodoListItem){
                    TodoListItem todoListItem = (TodoListItem) obj;
                    detailContainer.removeAll();
                    handleSingleSelectedListItem(e);
                    TodoDetailPane todoDetailPane = new TodoDetailPane();
                    detailContainer.add(todoDetailPane, "cell 0 0,grow");
                    todoDetailPane.loadData(todoListItem.getTimecard());
                    detailContainer.revalidate();
                    detailContainer.repaint();
                }else if(obj instanceof GroupListItem){
                    GroupListItem groupListItem = (GroupListItem) obj;
                    detailContainer.removeAll();
                    handleSingleSelectedListItem(e);
                    GroupItem groupItem = groupListItem.getGroupItem();
                    // Same access rules as doPositionByGroup. Here the detail area is cleared and
                    // the selection set before the checks run.
                    if(!groupItem.isAuto() || !StringUtils.isEmpty(groupItem.getParentId())){
                        if(groupItem.isAuto() && !DordeniaUtil.isLogin()){
                            //未登录
                            DordeniaUtil.showLoginFrame(FrameUtil.getParentFrame(ContactContentPane.this));
                            return;
                        }else if(!groupItem.isAuto() && !StringUtils.isEmpty(groupItem.getParentId()) && !VipUtil.hasFuncAccess("005002002")){
                            //非VIP
                            VipUtil.lookVipRights("005002002");
                            return;
                        }
                        GroupDetailPane groupDetailPane = new GroupDetailPane();
                        detailContainer.add(groupDetailPane, "cell 0 0,grow");
                        groupDetailPane.loadData(groupItem);
                    }
                    detailContainer.revalidate();
                    detailContainer.repaint();
                }
            }else if("clickcheckrect".equals(cmd)){
                if(obj instanceof PersonListItem){
                    PersonListItem personListItem = (PersonListItem) obj;
                    addPersonToContact(personListItem.getContactPerson());
                }else if(obj instanceof PersonMenuListItem){
                    PersonMenuListItem personMenuListItem = (PersonMenuListItem) obj;
                    addPersonToContact(personMenuListItem.getContactPerson());
                }else if(obj instanceof TodoListItem){
                    TodoListItem todoListItem = (TodoListItem) obj;
                    setTodoCompleted(todoListItem.getTimecard());
                }
                detailContainer.revalidate();
                detailContainer.repaint();
            }else if("refreshitem".equals(cmd)){
                // Refreshing needs a detail pane to reload, so an empty detail area ends here.
                if(detailContainer.getComponentCount() == 0){
                    //如果没有需要刷新的面板直接返回
                    return;
                }
                if(obj instanceof PersonListItem){
                    PersonListItem personListItem = (PersonListItem) obj;
                    if(!personListItem.isPersonMultiple() && personListItem.isContact()){
                        // The pane at index 0 is cast to the type that matches the source item.
                        // This relies on that item's own click having put that pane type there.
                        ContactDetailPane contactDetailPane = (ContactDetailPane) detailContainer.getComponent(0);
                        contactDetailPane.loadData(personListItem.getContact());
                    }
                }else if(obj instanceof PersonMenuListItem){
                    PersonMenuListItem personMenuListItem = (PersonMenuListItem) obj;
                    if(personMenuListItem.isContact()){
                        ContactDetailPane contactDetailPane = (ContactDetailPane) detailContainer.getComponent(0);
                        contactDetailPane.loadData(personMenuListItem.getContact());
                    }
                }else if(obj instanceof TodoListItem){
                    TodoListItem todoListItem = (TodoListItem) obj;
                    TodoDetailPane todoDetailPane = (TodoDetailPane) detailContainer.getComponent(0);
                    todoDetailPane.loadData(todoListItem.getTimecard());
                }else if(obj instanceof VcardListItem){
                    VcardListItem vcardListItem = (VcardListItem) obj;
                    VcardDetailPane vcardDetailPane = (VcardDetailPane) detailContainer.getComponent(0);
                    vcardDetailPane.loadData(vcardListItem.getVcard());
                }else if(obj instanceof ContactListItem){
                    ContactListItem contactListItem = (ContactListItem) obj;
                    ContactDetailPane contactDetailPane = (ContactDetailPane) detailContainer.getComponent(0);
                    contactDetailPane.loadData(contactListItem.getContactItem().getContact());
                }else if(obj instanceof GroupListItem){
                    GroupListItem groupListItem = (GroupListItem) obj;
                    GroupDetailPane groupDetailPane = (GroupDetailPane) detailContainer.getComponent(0);
                    groupDetailPane.loadData(groupListItem.getGroupItem());
                }
                detailContainer.revalidate();
                detailContainer.repaint();
            }else if("removedetail".equals(cmd)){
                detailContainer.removeAll();
                detailContainer.revalidate();
                detailContainer.repaint();
            }
        }

        @Override
        public void itemValueChanged(ItemSelectionEvent e) {
            // The tab data is a TabbedListItem name, which is also the card name, so the matching
            // list is brought to the front.
            Object data = e.getData();
            if(TabbedListItem.TODO.toString().equals(data)){
                cardLayout.show(cardPane, TabbedListItem.TODO.toString());
            }else if(TabbedListItem.CONTACT.toString().equals(data)){
                cardLayout.show(cardPane, TabbedListItem.CONTACT.toString());
            }else if(TabbedListItem.GROUP.toString().equals(data)){
                cardLayout.show(cardPane, TabbedListItem.GROUP.toString());
            }
            // The blank pane depends on the tab just selected, so it is recomputed after each
            // switch.
            handleBlankDetailPane();
            // The event's source is the tab's data string with ID 1, letting listeners of this
            // pane see which tab is now shown.
            fireActionEvent(new ActionEvent(data, 1, "contacttabchanged"));
            revalidate();
            repaint();
            tabbedList.revalidate();
            tabbedList.repaint();
        }
    }
}
