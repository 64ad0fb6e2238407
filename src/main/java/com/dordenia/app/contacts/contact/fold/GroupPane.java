/*
 * Shows a group list under a toolbar whose buttons depend on the SceneMode, and swaps in a hint
 * label when there is nothing to list. Every toolbar button is built in the constructor, but only
 * those for the current mode are added; a CardLayout switches between the "list" card (GroupList)
 * and the "label" card (FunctionIconLabel). loadData fills the list, keeps the result count, and
 * then sets the cards, toolbar and button visibility for the mode. switchSearch and
 * switchSearchDelete change mode in place and rebuild the toolbar. One inner Handler receives
 * events from the buttons, the list and the label. It passes most of them on to the listeners
 * registered through addActionListener, but handles the check-all toggles and the search-cancel
 * step itself.
 */
package com.dordenia.app.contacts.contact.fold;

import com.dordenia.app.contacts.common.ContactsComUtil;
import com.dordenia.app.contacts.common.SceneMode;
import com.dordenia.app.contacts.common.comp.FunctionIconLabel;
import com.dordenia.app.contacts.common.comp.fold.FoldListItem;
import com.dordenia.app.contacts.contact.entity.GroupItem;
import com.dordenia.app.contacts.data.entity.ContactsGroup;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OToolBar;
import com.dordenia.framework.widget.basic.OToolBarButton;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class GroupPane extends JPanel {
    private UIAdapterUtil uiAdapter;
    /**
     * Read from the global "SPACING" size; used both as the vertical gap in the layout and, in
     * multiples, as the toolbar item spacing and the label offset.
     */
    private int space;
    private int compHeight;

    private OToolBar toolBar;
    private JLabel titleLabel;
    //创建分组按钮
    private OToolBarButton createToolBtn;
    //删除分组按钮
    private OToolBarButton deleteToolBtn;
    //取消删除分组按钮
    private OToolBarButton cancelDeleteToolBtn;
    //执行删除分组按钮
    private OToolBarButton doDeleteToolBtn;
    //全选按钮
    private OToolBarButton checkAllToolBtn;
    //取消全选按钮
    private OToolBarButton cancelCheckAllToolBtn;

    //删除查询结果分组按钮
    private OToolBarButton searchDeleteToolBtn;
    //取消删除查询结果分组按钮
    private OToolBarButton searchCancelDeleteToolBtn;
    //执行删除查询结果分组
    private OToolBarButton searchDoDeleteToolBtn;
    //全选查询结果分组按钮
    private OToolBarButton searchCheckAllToolBtn;
    //全选查询结果分组取消按钮
    private OToolBarButton searchCancelCheckAllToolBtn;

    private GroupList groupList;

    /**
     * One Handler instance serves every button, the group list and the hint label, so it routes on
     * the event source type and the action command string.
     */
    private Handler handler;
    /**
     * Notified in registration order by fireActionEvent; since this is a plain list, adding the
     * same listener twice makes it receive each event twice.
     */
    private List<ActionListener> listeners;
    private SceneMode sceneMode;
    /**
     * Shared by both check-all toggles, the delete one and the search-delete one, and reset to
     * false at the start of every loadData.
     */
    private boolean checkedAll;

    private JPanel cardPane;
    private CardLayout cardLayout;
    private FunctionIconLabel functionIconLabel;

    /**
     * Holds the value returned by the last groupList.loadData call; switchSearch and getGroupCount
     * read it without reloading, so they reflect the most recent load.
     */
    private int count; //统计信息

    public GroupPane(SceneMode sceneMode) {
        this.sceneMode = sceneMode;
        uiAdapter = UIAdapterUtil.getInstance();
        space = uiAdapter.getGlobalBaseSize("SPACING");
        compHeight = uiAdapter.getGlobalBaseSize("COMP_HEIGHT");
        // One growing column and two rows: the toolbar row is top-aligned, and the card row takes
        // the rest, with a gap of space above and below; for a SPACING of 8 the row spec reads
        // "8[top]0[grow]8".
        setLayout(new MigLayout("insets 0", "[grow]", space + "[top]0[grow]" + space));
        handler = new Handler();
        listeners = new ArrayList<>();
        checkedAll = false;

        createComps();
    }

    private void createComps() {
        toolBar = new OToolBar(0,100);
        toolBar.setOpaque(false);
        int toolBarHeight = uiAdapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT");

        //创建工具条信息
        titleLabel = new JLabel();
        titleLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        titleLabel.setFont(uiAdapter.getLocalFont("CONTACT_FONT_NORMAL"));
        titleLabel.setForeground(Color.BLACK);
        toolBar.addItem(titleLabel, 2, space);

        //创建分组
        createToolBtn = ContactsComUtil.createToolBarButton(uiAdapter.getLocalString("Contacts_Group_ToolBar_CreateGroup"),
                uiAdapter.getLocalImage("/contacts/widget/add.png"));
        createToolBtn.addActionListener(handler);
        // The Handler dispatches on this command string, so it must match a branch in
        // Handler.actionPerformed.
        createToolBtn.setActionCommand("creategroup");

        //删除分组
        deleteToolBtn = ContactsComUtil.createToolBarButton(uiAdapter.getLocalString("Contacts_Group_ToolBar_DeleteGroup"),
                uiAdapter.getLocalImage("/contacts/widget/delete.png"));
        deleteToolBtn.addActionListener(handler);
        deleteToolBtn.setActionCommand("deletegroup");

        //取消删除分组
        cancelDeleteToolBtn = ContactsComUtil.createToolBarButton(uiAdapter.getLocalString("Contacts_Contact_ToolBar_Cancel"),
                uiAdapter.getLocalImage("contacts/detail/cancel.png"));
        cancelDeleteToolBtn.addActionListener(handler);
        cancelDeleteToolBtn.setActionCommand("canceldelete");

        //执行删除分组
        doDeleteToolBtn = ContactsComUtil.createToolBarButton(uiAdapter.getLocalString("Contacts_Contact_ToolBar_Delete"),
                uiAdapter.getLocalImage("contacts/widget/delete.png"));
        doDeleteToolBtn.addActionListener(handler);
        doDeleteToolBtn.setActionCommand("dodelete");

        //全选
        checkAllToolBtn = ContactsComUtil.createToolBarButton(uiAdapter.getLocalString("Contacts_Contact_ToolBar_CheckAll"));
        checkAllToolBtn.addActionListener(handler);
        checkAllToolBtn.setActionCommand("checkall");

        //取消全选
        cancelCheckAllToolBtn = ContactsComUtil.createToolBarButton(uiAdapter.getLocalString("Contacts_Contact_ToolBar_CancelCheckAll"));
        cancelCheckAllToolBtn.addActionListener(handler);
        // Carries the same "checkall" command as checkAllToolBtn, so either button flips
        // checkedAll; only one of the pair is visible at a time.
        cancelCheckAllToolBtn.setActionCommand("checkall");
        // Hidden at first because checkedAll starts false, which leaves the check-all button
        // showing.
        cancelCheckAllToolBtn.setVisible(false);

        //删除查询结果
        Image[] images=new Image[3];
        images[0]=uiAdapter.getLocalImage("/contacts/widget/delete.png");
        images[1]=uiAdapter.getLocalImage("/contacts/widget/delete.png");
        images[2]=uiAdapter.getLocalImage("/contacts/widget/delete_disabled.png");
        searchDeleteToolBtn=ContactsComUtil.createToolBarButton(uiAdapter.getLocalString("Contacts_Contact_ToolBar_Delete"),
                images);
        searchDeleteToolBtn.addActionListener(handler);
        searchDeleteToolBtn.setActionCommand("searchdeletegroup");

        //取消删除查询结果分组
        searchCancelDeleteToolBtn=ContactsComUtil.createToolBarButton(uiAdapter.getLocalString("Contacts_Contact_ToolBar_Cancel"),
                uiAdapter.getLocalImage("contacts/detail/cancel.png"));
        searchCancelDeleteToolBtn.addActionListener(handler);
        searchCancelDeleteToolBtn.setActionCommand("searchcanceldeletegroup");

        //确定删除查询结果分组
        images=new Image[3];
        images[0]=uiAdapter.getLocalImage("/contacts/widget/delete.png");
        images[1]=uiAdapter.getLocalImage("/contacts/widget/delete.png");
        images[2]=uiAdapter.getLocalImage("/contacts/widget/delete_disabled.png");
        searchDoDeleteToolBtn=ContactsComUtil.createToolBarButton(uiAdapter.getLocalString("Contacts_Contact_ToolBar_Delete"),
                images);
        searchDoDeleteToolBtn.addActionListener(handler);
        searchDoDeleteToolBtn.setActionCommand("searchdodeletegroup");

        //全选查询结果分组
        searchCheckAllToolBtn=ContactsComUtil.createToolBarButton(uiAdapter.getLocalString("Contacts_Contact_ToolBar_CheckAll"));
        searchCheckAllToolBtn.addActionListener(handler);
        searchCheckAllToolBtn.setActionCommand("searchcheckallgroup");

        //取消全选查询结果分组
        searchCancelCheckAllToolBtn=ContactsComUtil.createToolBarButton(uiAdapter.getLocalString("Contacts_Contact_ToolBar_CancelCheckAll"));
        searchCancelCheckAllToolBtn.addActionListener(handler);
        // Same shared-command pairing as the normal check-all buttons, and it likewise starts
        // hidden.
        searchCancelCheckAllToolBtn.setActionCommand("searchcheckallgroup");
        searchCancelCheckAllToolBtn.setVisible(false);

        //根据不同的场景加入不同的组件
        if (sceneMode == SceneMode.NORMAL) {
            toolBar.addItem(createToolBtn, 4, space);
            toolBar.addItem(deleteToolBtn, 4, 0);
        } else if (sceneMode == SceneMode.DELETE) {
            toolBar.addItem(cancelDeleteToolBtn, 4, space * 4);
            toolBar.addItem(doDeleteToolBtn, 4, space * 9);
            toolBar.addItem(checkAllToolBtn, 4,0);
            toolBar.addItem(cancelCheckAllToolBtn,4,0);
        } else if (sceneMode == SceneMode.SEARCH) {
            toolBar.addItem(searchDeleteToolBtn,4,0);
        } else if (sceneMode == SceneMode.SELECT) {
        } else if (sceneMode == SceneMode.SELECT_SEARCH) {
        }

        //集合列表处理
        cardLayout=new CardLayout();
        // The cards are keyed "list" and "label"; loadData picks the card to show by these names.
        cardPane=new JPanel(cardLayout);
        cardPane.setOpaque(false);

        groupList = new GroupList(sceneMode);
        // Item events from the list reach the Handler, and it forwards GroupListItem sources to
        // the listeners unchanged.
        groupList.addActionListener(handler);
        cardPane.add(groupList,"list");

        //label提示信息
        functionIconLabel = new FunctionIconLabel();
        cardPane.add(functionIconLabel, "label");
        setOpaque(false);
        // The toolbar height is fixed with "!", and hidemode 3 drops an invisible toolbar from the
        // layout, so the card pane moves up when loadData hides the toolbar.
        add(toolBar, "cell 0 0, growx,h " + toolBarHeight + "!,hidemode 3");
        add(cardPane, "cell 0 1, grow");
    }

    /**
     * Applies the offset only while the label is visible; both handleFunctionIconLabel variants
     * set their own offset whenever they run.
     */
    public void setOffsetYForFunctionIconLabel(int offset){
        if(functionIconLabel.isVisible()){
            functionIconLabel.setOffsetY(offset);
        }
    }

    public int getNumber(){
        return 0;
    }

    public void addActionListener(ActionListener actionListener) {
        listeners.add(actionListener);
    }

    public void changeCheck(String groupId,boolean check,String parentId){
        groupList.changeCheck(groupId,check,parentId);
    }

    public boolean hasItemChecked(){
        return groupList.hasItemChecked();
    }

    /**
     * Collects the ids of checked items that are GroupListItem instances, keeps the first-seen
     * order and drops repeats; other FoldListItem kinds are skipped. For checked items with ids A,
     * B, A the result is [A, B].
     */
    public List<String> getCheckedGroupIds(){
        List<FoldListItem> checkedItems=groupList.getCheckedItems();
        List<String> checkedList=new ArrayList<>();
        checkedItems.forEach(item->{
            if (item instanceof GroupListItem) {
                GroupListItem groupListItem=(GroupListItem)item;
                String groupId=groupListItem.getGroupItem().getId();
                if (!checkedList.contains(groupId)) {
                    checkedList.add(groupId);
                }
            }
        });
        return checkedList;
    }

    public void removeActionListener(ActionListener actionListener) {
        listeners.remove(actionListener);
    }

    /**
     * Delivers synchronously on the caller's thread; adding or removing listeners from inside a
     * callback can make this loop fail with ConcurrentModificationException.
     */
    protected void fireActionEvent(ActionEvent e) {
        for (ActionListener l : listeners) {
            l.actionPerformed(e);
        }
    }

    /**
     * With isFunc true the label becomes a clickable create-group prompt with the "creategroup"
     * command. Its source is not an OToolBarButton, so the Handler forwards that event unchanged.
     * With isFunc false it shows the plain "no group" tip.
     */
    private void handleFunctionIconLabel(boolean isFunc) {
        if (isFunc) {
            functionIconLabel.setText(uiAdapter.getLocalString("Contacts_Group_ToolBar_CreateGroup"));
            functionIconLabel.setIconImage((BufferedImage) uiAdapter.getLocalImage("contacts/widget/add_big.png"));
            functionIconLabel.setFunctionable(true);
            functionIconLabel.addActionListener(handler);
            functionIconLabel.setCommand("creategroup");
            functionIconLabel.setOffsetY(0);
        } else {
            functionIconLabel.setText(uiAdapter.getLocalString("Contacts_Group_Tip_NoGroup"));
            functionIconLabel.setIconImage((BufferedImage) uiAdapter.getLocalImage("contacts/widget/info.png"));
            functionIconLabel.setFunctionable(false);
            functionIconLabel.setOffsetY(0);
        }
    }

    /**
     * The variant used for an empty search-delete result; it shows a different tip and pushes the
     * label down by eight spacings.
     */
    private void handleFunctionIconLabel() {
        functionIconLabel.setText(uiAdapter.getLocalString("Contacts_Group_Label_HideGroup2"));
        functionIconLabel.setIconImage((BufferedImage) uiAdapter.getLocalImage("contacts/widget/info.png"));
        functionIconLabel.setFunctionable(false);
        functionIconLabel.setOffsetY(space * 8);
    }

    /**
     * SEARCH_DELETE and SEARCH_SHARE first fall back to SEARCH. Because switchSearch sets
     * sceneMode to SEARCH, the next branch then also runs for them.
     */
    public void preLoad() {
        if(sceneMode==SceneMode.SEARCH_DELETE||sceneMode==SceneMode.SEARCH_SHARE){
            switchSearch();
        }
        if(sceneMode==SceneMode.SEARCH){
            Component[] componentArray=groupList.getItemsPane().getComponents();
            for (Component component:componentArray){
                // This cast expects every child of the items pane to be a FoldListItem; any other
                // component would throw ClassCastException.
                FoldListItem listItem=(FoldListItem)component;
                listItem.setSelected(false);
            }
            groupList.getVerticalScrollBar().setValue(0);
        }else if(sceneMode==SceneMode.DELETE){
            groupList.getVerticalScrollBar().setValue(0);
        }
    }

    /**
     * Returns the loaded group count. The main check-all pair is reset first, so a new load never
     * starts in the "all checked" state. For example, in NORMAL a count of 0 shows the label card,
     * hides the toolbar and sets the create-group prompt, while a count of 5 shows the list and
     * the toolbar.
     */
    public int loadData(List<String> searchKeys) {
        checkedAll=false;
        checkAllToolBtn.setVisible(!checkedAll);
        cancelCheckAllToolBtn.setVisible(checkedAll);
        count = groupList.loadData(searchKeys);
        if (sceneMode == SceneMode.NORMAL) {
            cardLayout.show(cardPane, count == 0 ? "label" : "list");
            if (count == 0) {
                toolBar.setVisible(false);
                handleFunctionIconLabel(true);
            } else {
                toolBar.setVisible(true);
            }
        } else if (sceneMode == SceneMode.SELECT) {
            cardLayout.show(cardPane, count == 0 ? "label" : "list");
            toolBar.setVisible(false);
            if (count == 0) {
                handleFunctionIconLabel(false);
            }
        } else if (sceneMode == SceneMode.SEARCH) {
            // SEARCH always shows the list card, even for zero results, and puts the count into
            // the title instead.
            cardLayout.show(cardPane, "list");
            // The count fills the localized pattern, so a result of 3 yields that pattern with 3
            // inserted.
            String searchResultTip = String.format(uiAdapter.getLocalString("Contacts_Group_Label_SearchResult"), count);
            titleLabel.setText(searchResultTip);
            if (count == 0) {
                searchDeleteToolBtn.setEnabled(false);
            } else {
                searchDeleteToolBtn.setEnabled(true);
            }
        } else if (sceneMode == SceneMode.DELETE) {
            cardLayout.show(cardPane, count == 0 ? "label" : "list");
            String hideTip = uiAdapter.getLocalString("Contacts_Group_Label_HideGroup");
            titleLabel.setText(hideTip);
            if (count == 0) {
                doDeleteToolBtn.setVisible(false);
                checkAllToolBtn.setVisible(false);
                cancelCheckAllToolBtn.setVisible(false);
                handleFunctionIconLabel(false);
            } else {
                // Re-shows buttons that an earlier empty load may have hidden; the cancel button
                // is never hidden, so it stays usable when the list is empty.
                cancelDeleteToolBtn.setVisible(true);
                doDeleteToolBtn.setVisible(true);
                checkAllToolBtn.setVisible(true);
            }
        } else if (sceneMode == SceneMode.SEARCH_DELETE) {
            cardLayout.show(cardPane, count == 0 ? "label" : "list");
            String hideTip = uiAdapter.getLocalString("Contacts_Group_Label_HideGroup");
            if (count == 0) {
                // An empty result clears the title; switchSearchDelete then replaces it with the
                // HideGroup2 text.
                hideTip = null;
            }
            titleLabel.setText(hideTip);
            if (count == 0) {
                searchDoDeleteToolBtn.setVisible(false);
                searchCheckAllToolBtn.setVisible(false);
                searchCancelCheckAllToolBtn.setVisible(false);
                handleFunctionIconLabel();
            } else {
                searchCancelDeleteToolBtn.setVisible(true);
                searchDoDeleteToolBtn.setVisible(true);
                searchCheckAllToolBtn.setVisible(true);
                searchCancelCheckAllToolBtn.setVisible(false);
            }
        }
        revalidate();
        repaint();
        return count;
    }

    /*=================================场景切换部分(begin)=================================*/
    public void switchSearchDelete(){
        // The list and the field switch mode first, so that the loadData call below takes its
        // SEARCH_DELETE branch.
        groupList.setSceneMode(SceneMode.SEARCH_DELETE);
        sceneMode=SceneMode.SEARCH_DELETE;
        Component[] componentArray= groupList.getItemsPane().getComponents();
        for (Component component:componentArray){
            if(component instanceof GroupListItem){
                GroupListItem listItem=(GroupListItem)component;
                groupList.handleGroupListItem(listItem,SceneMode.SEARCH_DELETE);
                ((GroupListItem) component).setChecked(false);
            }
        }
        // Reloads with the list's current search keys. This local count equals the field, because
        // loadData stores it there too.
        int count=loadData(groupList.getSearchKeys());
        // removeAll is needed because addItem appends; without it, each switch would add a second
        // copy of the toolbar items.
        toolBar.removeAll();
        String hideTip = uiAdapter.getLocalString("Contacts_Group_Label_HideGroup");
        if (count == 0) {
            hideTip = uiAdapter.getLocalString("Contacts_Group_Label_HideGroup2");
        }
        // Overrides the null title that loadData sets for an empty result.
        titleLabel.setText(hideTip);
        searchCheckAllToolBtn.setVisible(count != 0);
        searchCancelCheckAllToolBtn.setVisible(false);
        toolBar.addItem(titleLabel,2,space);
        toolBar.addItem(searchCancelDeleteToolBtn,4,space*4);
        toolBar.addItem(searchDoDeleteToolBtn,4,space*9);
        toolBar.addItem(searchCheckAllToolBtn,4,0);
        toolBar.addItem(searchCancelCheckAllToolBtn,4,0);
        toolBar.revalidate();
        toolBar.repaint();
        groupList.reLayout();
    }

    /**
     * Does not reload data: the title and the delete button's enabled state come from the count of
     * the previous load. The cancel path in Handler calls loadData right after this to refresh
     * them.
     */
    public void switchSearch(){
        sceneMode=SceneMode.SEARCH;
        groupList.setSceneMode(sceneMode);
        Component[] componentArray= groupList.getItemsPane().getComponents();
        for (Component component:componentArray){
            if(component instanceof GroupListItem){
                GroupListItem listItem=(GroupListItem)component;
                groupList.handleGroupListItem(listItem,SceneMode.SEARCH);
                // Clears any checks made in search-delete mode, so checked ids do not carry over
                // into plain search.
                listItem.setChecked(false);
            }
        }
        toolBar.removeAll();
        if(count==0){
            searchDeleteToolBtn.setEnabled(false);
        }else{
            searchDeleteToolBtn.setEnabled(true);
        }
        String searchResultTip=String.format(uiAdapter.getLocalString("Contacts_Group_Label_SearchResult"),count);
        titleLabel.setText(searchResultTip);
        toolBar.addItem(titleLabel,2,space);
        toolBar.addItem(searchDeleteToolBtn,4,0);
        toolBar.revalidate();
        toolBar.repaint();
        groupList.refreshSelectListItem(true);
    }
    /*=================================场景切换部分(end)=================================*/


    /*=================================数据定位部分(begin)=================================*/
    public FoldListItem doPosition(GroupItem item) {
        return groupList.doPosition(item);
    }
    /*=================================数据定位部分(end)=================================*/

    /*=================================统计部分(begin)=================================*/
    public int getGroupCount(){
        return count;
    }
    /*=================================统计部分(end)=================================*/

    /*=================================选择部分(begin)=================================*/
    public void setSelectorMode(int selectorMode){
        if(groupList!=null) {
            groupList.setSelectorMode(selectorMode);
        }
    }

    /**
     * Passes the group straight to the list, which decides which item to mark as selected.
     */
    public void setGroupSelected(ContactsGroup group){
        groupList.setListItemSelected(group);
    }
    /*=================================选择部分(end)=================================*/

    class Handler implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            Object source = e.getSource();
            String cmd = e.getActionCommand();
            if (source instanceof GroupListItem) {
                fireActionEvent(e);
            } else if (source instanceof OToolBarButton) {
                if (cmd.equals("creategroup")) {
                    // Keeps the source and event id of the original but builds a new event with a
                    // fixed command for the listeners.
                    ActionEvent event = new ActionEvent(e.getSource(), e.getID(), "creategroup");
                    fireActionEvent(event);
                } else if (cmd.equals("deletegroup")) {
                    ActionEvent event = new ActionEvent(e.getSource(), e.getID(), "deletegroup");
                    fireActionEvent(event);
                } else if (cmd.equals("canceldelete")) {
                    ActionEvent event = new ActionEvent(e.getSource(), e.getID(), "canceldelete");
                    fireActionEvent(event);
                } else if (cmd.equals("dodelete")) {
                    // The internal "dodelete" goes out as "dodeletegroup", so listeners never see
                    // the internal command name.
                    ActionEvent event = new ActionEvent(e.getSource(), e.getID(), "dodeletegroup");
                    fireActionEvent(event);
                } else if (cmd.equals("checkall")) {
                    // A toggle with no outward event: from false it checks every item and shows
                    // the cancel button; the next click unchecks all and restores the check-all
                    // button.
                    checkedAll=!checkedAll;
                    groupList.checkAllItems(checkedAll);
                    checkAllToolBtn.setVisible(!checkedAll);
                    cancelCheckAllToolBtn.setVisible(checkedAll);
                    toolBar.revalidate();
                    toolBar.repaint();
                } else if(cmd.equals("searchdeletegroup")){
                    // The mode switch runs before the event is fired, so listeners see the panel
                    // already in search-delete mode.
                    switchSearchDelete();
                    ActionEvent event = new ActionEvent(e.getSource(), e.getID(), "searchdeletegroup");
                    fireActionEvent(event);
                } else if(cmd.equals("searchcanceldeletegroup")){
                    // Handled locally with no event: the panel goes back to SEARCH, then reloads
                    // with the same keys so the count and the title are refreshed.
                    switchSearch();
                    loadData(groupList.getSearchKeys());
                } else if(cmd.equals("searchdodeletegroup")){
                    ActionEvent event = new ActionEvent(e.getSource(), e.getID(), "searchdodeletegroup");
                    fireActionEvent(event);
                } else if(cmd.equals("searchcheckallgroup")){
                    checkedAll=!checkedAll;
                    groupList.checkAllItems(checkedAll);
                    searchCheckAllToolBtn.setVisible(!checkedAll);
                    searchCancelCheckAllToolBtn.setVisible(checkedAll);
                    toolBar.revalidate();
                    toolBar.repaint();
                }
            } else {
                fireActionEvent(e);
            }
        }
    }
}
