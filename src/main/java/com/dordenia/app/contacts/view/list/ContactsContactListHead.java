/*
 * A Swing panel that heads the contact list. It builds all of its child components once, shows or
 * hides them according to the list type the owner sets, and places them with a custom layout that
 * reads their current visibility. setListType hides everything, turns on only the components that
 * type uses, then revalidates so the layout runs again. Button clicks are routed by action command
 * to the owning ContactsContactList, to a selector, to the app controller or to a group editor.
 * The owner pushes counts, the group caption and the select-all state in through refreshSum,
 * showSearchResult, showOneGroup and selectRefresh.
 */
package com.dordenia.app.contacts.view.list;

import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.util.ContactsComUtil;
import com.dordenia.app.contacts.view.alert.ContactsAlertFactoty;
import com.dordenia.app.contacts.view.editor.ContactsEditorFactory;
import com.dordenia.app.contacts.view.selector.ContactsSelector;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OSearchField;
import com.dordenia.framework.widget.basic.OToolBarButton;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 联系人列表头部组件
 */
public class ContactsContactListHead extends JPanel implements ActionListener {
    private ContactsPageButton allContactsBtn;// 所有联系人
    private ContactsPageButton groupsBtn;// 组列表
    private OSearchField searchField;// 搜索框
    private ContactsPageButton searchBtn;// 搜索按钮
    private JLabel searchResult;// 搜索结果
    private OToolBarButton selectAll;// 全选按钮
    private UIAdapterUtil adapterUtil;
    /**
     * Null until setListType is first called; while it is null, refreshComps leaves every
     * switchable component hidden and getNeedHeight returns 0.
     */
    private ContactsContactList.ContactListType listType;
    private BufferedImage searchImage;
    private int space;
    private int comHeight;
    private int smallCorner;
    private ContactsContactList list;
    /**
     * Tracks which icon set the select-all button shows; it is changed only by selectRefresh, and
     * the select-all click sends its negation to the list.
     */
    private boolean selectedAll;
    private JLabel groupName;// 显示单个组名称标签
    private ContactsPageButton addMemberBtn;// 添加成员
    private ContactsPageButton backGroupsBtn;// 返回组列表
    private ContactsPageButton removeMemberBtn;// 删除成员
    private ContactsPageButton renameBtn;// 重命名组

    /**
     * Used both as the rounding of the large buttons and as the overlap between the two page
     * buttons in the layout.
     */
    private int bigCorner;

    /**
     * Sizes, corners and the search image are read before createComps because the component
     * constructors use them; refreshComps then runs with a null listType, so the panel starts with
     * everything hidden.
     */
    public ContactsContactListHead(ContactsContactList list) {
        this.setOpaque(false);// 透明
        this.list = list;
        adapterUtil = UIAdapterUtil.getInstance();
        space = adapterUtil.getGlobalBaseSize("SPACING");
        comHeight = adapterUtil.getGlobalBaseSize("COMP_HEIGHT");
        bigCorner = adapterUtil.getLocalBaseSize("CONTACTS_CORNER_BIG");
        smallCorner = adapterUtil.getLocalBaseSize("CONTACTS_CORNER_SMALL");
        searchImage = (BufferedImage) adapterUtil.getLocalImage(
                "/contacts/toolbar/search.png");
        createComps();
        refreshComps();
    }

    private void createComps() {
        // Created with empty text; refreshSum later fills in the label with the contact count.
        allContactsBtn = new ContactsPageButton("", adapterUtil
                .getLocalFont("PAGE_BTN_FONT"), adapterUtil
                .getLocalBaseSize("CONTACTS_PAGE_BUTTON_HEIGHT"), bigCorner,
                null);
        allContactsBtn.setActionCommand("allContacts");
        allContactsBtn.addActionListener(this);
        add(allContactsBtn);

        groupsBtn = new ContactsPageButton("", adapterUtil
                .getLocalFont("PAGE_BTN_FONT"), adapterUtil.getLocalBaseSize(
                "CONTACTS_PAGE_BUTTON_HEIGHT"), bigCorner, null);
        // Starts without a background; refreshComps later decides which of the two page buttons
        // shows its background to mark the current page.
        groupsBtn.setShowBg(false);
        groupsBtn.setActionCommand("groups");
        groupsBtn.addActionListener(this);
        add(groupsBtn);

        searchField = new OSearchField();
        searchField.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        searchField.getModel().setRoundCornerSize(bigCorner);
        searchField.setSize(adapterUtil.getLocalBaseSize("CONTACTS_SEARCH_WIDTH"),
                adapterUtil.getLocalBaseSize("CONTACTS_SEARCH_HEIGHT"));
        searchField.getModel().setBorderColor(new Color(201, 129, 12));
        searchField.getModel().setBackGroundColor(new Color(251, 237, 215));
        searchField.getModel().setBorderSize(2);
        searchField.setLeftStyle(true);
        searchField.setIsSearchAndSet(false);
        searchField.setCaption(adapterUtil.getLocalString("Contacts_Search_Input_Content"));
        add(searchField);

        searchBtn = new ContactsPageButton(adapterUtil.getLocalString("Contacts_Btn_Search"),
                adapterUtil.getLocalFont("SEARCH_BTN_FONT"),
                adapterUtil.getLocalBaseSize("CONTACTS_SEARCH_HEIGHT"),
                smallCorner, searchImage);
        searchBtn.setActionCommand("search");
        searchBtn.addActionListener(this);
        add(searchBtn);

        selectAll = new OToolBarButton();
        Image[] images = new Image[3];
        images[0] = adapterUtil.getLocalImage("contacts/list/ckall_normal.png");
        images[0] = adapterUtil.getLocalImage("contacts/list/ckall_normal.png");
        images[0] = adapterUtil.getLocalImage("contacts/list/ckall_normal.png");
        selectAll.setButtonIcons(images);
        selectAll.setText(adapterUtil
                .getLocalString("Contacts_Btn_CheckAll"));
        selectAll.setFont(adapterUtil
                .getGlobalFont("BODY_FONT"));
        selectAll.setTextColor(adapterUtil
                .getGlobalColor("BLACK"));
        // A click asks the list to select everything when not all are selected and to clear
        // otherwise; the icon only changes when the list reports back through selectRefresh.
        selectAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                list.selectAll(selectedAll == false);
            }
        });
        // refreshComps never touches this button, so it stays hidden unless a caller changes it
        // through getSelectAll.
        selectAll.setVisible(false);// 隐藏
        add(selectAll);

        // 显示搜索结果
        searchResult = new JLabel();
        searchResult.setFont(adapterUtil.getGlobalFont("BODY_FONT"));
        searchResult.setVisible(false);// 在搜索界面才显示
        add(searchResult);

        // 显示组名称
        groupName = new JLabel();
        groupName.setFont(adapterUtil.getLocalFont("PAGE_BTN_FONT"));
        groupName.setVisible(false);// 只有在查看组信息的时候才显示
        add(groupName);

        // 添加成员
        addMemberBtn = new ContactsPageButton(adapterUtil.getLocalString("Contacts_Group_Btn_AddMember"),
                adapterUtil.getLocalFont("PAGE_BTN_FONT"),
                adapterUtil.getLocalBaseSize("CONTACTS_PAGE_BUTTON_HEIGHT"),
                bigCorner, null);
        addMemberBtn.setActionCommand("addMember");
        addMemberBtn.addActionListener(this);
        addMemberBtn.setVisible(false);// 只有在查看组信息的时候才显示
        add(addMemberBtn);

        // 删除成员
        removeMemberBtn = new ContactsPageButton(adapterUtil.getLocalString("Contacts_Group_Btn_RemoveMember"),
                adapterUtil.getLocalFont("PAGE_BTN_FONT"),
                adapterUtil.getLocalBaseSize("CONTACTS_PAGE_BUTTON_HEIGHT"),
                bigCorner, null);
        removeMemberBtn.setActionCommand("removeMember");
        removeMemberBtn.addActionListener(this);
        removeMemberBtn.setVisible(false);// 只有在查看组信息的时候才显示
        add(removeMemberBtn);

        // 重命名
        renameBtn = new ContactsPageButton(adapterUtil.getLocalString("Contacts_Group_Btn_Rename"),
                adapterUtil.getLocalFont("PAGE_BTN_FONT"),
                adapterUtil.getLocalBaseSize("CONTACTS_PAGE_BUTTON_HEIGHT"),
                bigCorner, null);
        renameBtn.setActionCommand("rename");
        renameBtn.addActionListener(this);
        renameBtn.setVisible(false);// 只有在查看组信息的时候才显示
        add(renameBtn);

        // 返回
        backGroupsBtn = new ContactsPageButton(adapterUtil.getLocalString("Contacts_Group_Btn_BackGroups"),
                adapterUtil.getLocalFont("PAGE_BTN_FONT"),
                adapterUtil.getLocalBaseSize("CONTACTS_PAGE_BUTTON_HEIGHT"),
                bigCorner, null);
        // Shares the "groups" command with groupsBtn, so both buttons lead to list.changeToGroups.
        backGroupsBtn.setActionCommand("groups");
        backGroupsBtn.addActionListener(this);
        backGroupsBtn.setVisible(false);// 只有在查看组信息的时候才显示
        add(backGroupsBtn);


        // 布局管理器
        setLayout(new ContactsComUtil.LayoutAdapter() {
            @Override
            public void layoutContainer(
                    Container parent) {
                // Grows with the bottom edge of the page-button row and then with the search field
                // height.
                int offsetY = 0;// 组件所占纵向空间
                // 联系人和组列表按钮
                if (allContactsBtn.isVisible()) {
                    // The two page buttons overlap by bigCorner so their rounded ends meet. For a
                    // button width of 120 and bigCorner 10 the pair is 230 wide: the left button
                    // sits at (W-230)/2 and the right one starts 110 further on, with the same
                    // width.
                    int btnsWidth = allContactsBtn.getWidth() * 2 - bigCorner;
                    allContactsBtn.setLocation((getWidth() - btnsWidth) / 2, space * 3 + 2);
                    groupsBtn.setBounds((getWidth() - btnsWidth) / 2 + (allContactsBtn.getWidth() - bigCorner),
                            space * 3 + 2, allContactsBtn.getWidth(), groupsBtn.getHeight());
                    offsetY += allContactsBtn.getY() + allContactsBtn.getHeight();
                }
                // 搜索框
                if (searchField.isVisible()) {
                    // When the page buttons are hidden, offsetY is still 0, so one button height
                    // is reserved above the search field anyway.
                    offsetY += offsetY == 0 ? allContactsBtn.getHeight() : 0;
                    // The field is centred horizontally; searchBtn keeps its own size and is
                    // placed to its right on the same top edge.
                    int searchY = offsetY + space * 2 - 2;
                    searchField.setBounds((getWidth() - searchField.getWidth()) / 2
                            , searchY, searchField.getWidth(), searchField.getHeight());
                    searchBtn.setLocation(searchField.getX() + searchField.getWidth() + space * 3 + 2
                            , searchField.getY());
                    offsetY += searchField.getHeight();
                }

                // 全选按钮（有搜索结果时靠右）和左侧搜索结果
                int allW = selectAll.getButtonIcons()[0].getWidth(selectAll)
                        + adapterUtil.getStringW(
                        selectAll.getFont(),
                        selectAll.getModel().getText())
                        + space * 4;
                int allY = getHeight() - comHeight - space;
                // The select-all button is pinned to the bottom row; it goes to the right edge
                // when the search result label takes the left. For example, width 600, allW 80 and
                // space 5 give x=500 with a result shown, otherwise x=20.
                int allX = searchResult.isVisible() ? getWidth() - allW
                        - space * 4 : space * 4;
                selectAll.setBounds(allX, allY,
                        allW, comHeight);

                if (searchResult.isVisible()) {
                    // The result label is sized to its minimum size, so its width follows the
                    // current text.
                    Dimension size = searchResult.getMinimumSize();
                    searchResult
                            .setBounds(
                                    space * 4,
                                    allY,
                                    size.width,
                                    comHeight);
                }
                // 重命名，添加成员，删除成员，返回按钮的布局
                int y = getHeight() - renameBtn.getHeight() - space;

                if (addMemberBtn.isVisible()) {
                    // The add, remove and rename buttons are chained left to right after the
                    // select-all button, each six spacings from the previous one. Each position
                    // reads the previous button's current bounds.
                    addMemberBtn.setLocation(selectAll.getX() + selectAll.getWidth() + space * 6, y);
                }

                if (removeMemberBtn.isVisible()) {
                    removeMemberBtn.setLocation(addMemberBtn.getX() + addMemberBtn.getWidth() + space * 6, y);
                }
                if (renameBtn.isVisible()) {
                    renameBtn.setLocation(removeMemberBtn.getX() + removeMemberBtn.getWidth() + space * 6, y);
                }
                if (backGroupsBtn.isVisible()) {
                    // The back button is aligned to the right edge, independent of the chain.
                    backGroupsBtn.setLocation(getWidth() - backGroupsBtn.getWidth() - space * 4, y);
                }

                // 组名称（绝对居中）
                if(groupName.isVisible()) {
                    // Centres the caption vertically between the bottom of the page buttons and
                    // the top of the back button. For example, a page button at y 17 with height
                    // 30, the back button at y 150 and a label height of 20 give (150+17+30-20)/2
                    // = 88.
                    int groupNameY = (backGroupsBtn.getY() + allContactsBtn.getY() + allContactsBtn.getHeight() - groupName.getMinimumSize().height) / 2;
                    int groupNameX = (getWidth() - groupName.getMinimumSize().width) / 2;
                    groupName.setBounds(groupNameX, groupNameY, groupName.getMinimumSize().width, groupName.getMinimumSize().height);
                }
            }

        });
    }

    /**
     * Returns the vertical space the owner should reserve for this head. The group and selection
     * types share CONTACTS_CONTACT_LIST_Y, a search needs only one component row plus two
     * spacings, and the home types fall to the default CONTACTS_VCARD_LIST_Y.
     */
    public int getNeedHeight() {
        if (listType == null) {
            return 0;
        }
        switch (listType) {
            case SELECT_ALL_CONTACTS:
            case SELECT_ALL_GROUPS:
            case SELECT_FOR_GROUP:
            case GROUP_DETAIL:
                return adapterUtil.getLocalBaseSize("CONTACTS_CONTACT_LIST_Y");
            case SEARCH_CONTACT:
                return comHeight + space * 2;
            default:
                return adapterUtil.getLocalBaseSize("CONTACTS_VCARD_LIST_Y");
        }
    }

    /**
     * 描述：设置listType
     */
    public void setListType(ContactsContactList.ContactListType listType) {
        this.listType = listType;
        refreshComps();
    }

    /**
     * 刷新组件可见性
     */
    private void refreshComps() {
        // Resets every switchable component and clears the search text, result text and group
        // caption first, so each case below only turns on what it uses.
        allContactsBtn.setVisible(false);
        groupsBtn.setVisible(false);
        searchField.setVisible(false);
        searchField.setText("");
        searchBtn.setVisible(false);
        searchResult.setVisible(false);
        searchResult.setText("");
        addMemberBtn.setVisible(false);// 添加成员，删除成员，返回按钮
        removeMemberBtn.setVisible(false);
        renameBtn.setVisible(false);
        backGroupsBtn.setVisible(false);
        groupName.setVisible(false);// 组名称标签
        groupName.setText("");

        if (listType != null) {
            switch (listType) {
                case SELECT_ALL_CONTACTS:
                    allContactsBtn.setVisible(true);
                    groupsBtn.setVisible(true);
                    // The background marks the active page: contacts for this case, groups for the
                    // group cases.
                    allContactsBtn.setShowBg(true);
                    groupsBtn.setShowBg(false);
                    searchResult.setVisible(true);
                    searchField.setVisible(true);
                    searchBtn.setVisible(true);
                    break;
                case SELECT_ALL_GROUPS:
                    allContactsBtn.setVisible(true);
                    groupsBtn.setVisible(true);
                    allContactsBtn.setShowBg(false);
                    groupsBtn.setShowBg(true);
                    break;
                case SELECT_FOR_GROUP:
                    searchResult.setVisible(true);
                    searchField.setVisible(true);
                    searchBtn.setVisible(true);
                    break;
                case GROUP_DETAIL:
                    allContactsBtn.setVisible(true);
                    groupsBtn.setVisible(true);
                    allContactsBtn.setShowBg(false);
                    groupsBtn.setShowBg(true);
                    addMemberBtn.setVisible(true);// 添加成员，删除成员，返回按钮
                    removeMemberBtn.setVisible(true);
                    renameBtn.setVisible(true);
                    backGroupsBtn.setVisible(true);
                    groupName.setVisible(true);
                    break;
                // A search shows only the result label; the page buttons and the search field stay
                // hidden.
                case SEARCH_CONTACT:
                    searchResult.setVisible(true);
                    break;
                case HOME_CONTACTS:
                    allContactsBtn.setVisible(true);
                    groupsBtn.setVisible(true);
                    allContactsBtn.setShowBg(true);
                    groupsBtn.setShowBg(false);
                    break;
                case HOME_GROUPS:
                    allContactsBtn.setVisible(true);
                    groupsBtn.setVisible(true);
                    allContactsBtn.setShowBg(false);
                    groupsBtn.setShowBg(true);
                    break;
                default:
                    break;
            }
        }
        // Revalidating triggers the custom layout, which positions only the components that are
        // now visible.
        revalidate();
    }

    /**
     * 描述：全选按钮恢复
     */
    public void selectRefresh(boolean selected) {
        // Acts only when the requested state differs from the current one, then swaps the icon set
        // and records the new state; repeated calls with the same value do nothing.
        if (selected && !selectedAll) {// 如果为真
            Image[] images = new Image[3];
            images[0] = adapterUtil
                    .getLocalImage("contacts/list/ckall_select.png");
            images[0] = adapterUtil
                    .getLocalImage("contacts/list/ckall_select.png");
            images[0] = adapterUtil
                    .getLocalImage("contacts/list/ckall_select.png");
            selectAll.setButtonIcons(images);
            selectedAll = selected;
        }

        if (!selected && selectedAll) {
            Image[] images = new Image[3];
            images[0] = adapterUtil
                    .getLocalImage("contacts/list/ckall_normal.png");
            images[0] = adapterUtil
                    .getLocalImage("contacts/list/ckall_normal.png");
            images[0] = adapterUtil
                    .getLocalImage("contacts/list/ckall_normal.png");
            selectAll.setButtonIcons(images);
            selectedAll = selected;
        }
    }

    public OToolBarButton getSelectAll() {
        return selectAll;
    }

    /**
     * 描述：当只显示一个组的时候，修改组的名字和成员数
     */
    public void showOneGroup(String name, String sum) {

        // Only the name is shortened to fit half the panel width; the count is appended after
        // truncation.
        groupName.setText(cutString(name) + sum);
        // 隐藏搜索框，搜索按钮
        searchField.setVisible(false);
        searchBtn.setVisible(false);
        groupName.setVisible(true);
        addMemberBtn.setVisible(true);// 添加成员，删除成员，返回按钮
        removeMemberBtn.setVisible(true);
        renameBtn.setVisible(true);
        backGroupsBtn.setVisible(true);
    }

    /**
     * 描述：显示搜索结果
     *
     * @param sum -1时隐藏
     */
    public void showSearchResult(int sum) {
        // -1 hides and clears the label; any other value, including 0, is formatted into the
        // localized result string.
        if (sum == -1) {
            searchResult.setText("");
            searchResult.setVisible(false);
        } else {
            searchResult.setText(String.format(adapterUtil.getLocalString("Contacts_Search_Result"), sum));
            searchResult.setVisible(true);
        }

    }

    /**
     * 描述：截去多余的字符
     */
    private String cutString(String name) {
        // The limit depends on the current panel width. At width 0 any non-empty name becomes
        // "...", and an empty name is returned unchanged because its width 0 fits.
        int maxStrWidth = getWidth() / 2;
        FontMetrics fontMetrics = groupName.getFontMetrics(groupName.getFont());
        if (fontMetrics.stringWidth(name) <= maxStrWidth) {
            return name;
        }
        int i = 1;
        // Grows the prefix one character at a time while the prefix plus "..." stays narrower than
        // the limit. An exact fit returns it as is, and an overflow drops the last character. For
        // example, with a limit of 100, "ab..." at 90 and "abc..." at 105 give "ab...".
        while (i < name.length()) {
            if (fontMetrics.stringWidth(name.substring(0, i) + "...") < maxStrWidth) {
                i++;
                continue;
            } else if (fontMetrics.stringWidth(name.substring(0, i) + "...") == maxStrWidth) {
                return name.substring(0, i) + "...";
            } else {
                return name.substring(0, i - 1) + "...";
            }
        }
        return name;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Dispatches on the action command. The two page commands return at once; the others fall
        // through string checks that cannot match each other.
        if (e.getActionCommand().equals("allContacts")) {
            list.changeToContacts();
            return;
        }
        if (e.getActionCommand().equals("groups")) {
            list.changeToGroups();
            return;
        }
        if (e.getActionCommand().equals("addMember")) {
            // Opens a member selector for the group currently shown in the list and locks the
            // application frame.
            ContactsSelector contactsSelector = new ContactsSelector(list.getOnlyShowGroup());
            contactsSelector.open();
            contactsSelector.lockFrame(ContactsCacheManager.getAppFrame());
        }
        if (e.getActionCommand().equals("removeMember")) {
            // With nothing selected it shows alert 17 and stops; otherwise the controller removes
            // the selected ids from the group being shown.
            if (list.getSelectedIds().isEmpty()) {
                ContactsAlertFactoty.alert(17, null);
                return;
            }
            ContactsCacheManager.getAppController().removeGroupMembers(list.getOnlyShowGroup().getId(), list.getSelectedIds());
        }
        if (e.getActionCommand().equals("rename")) {
            // Gets an editor for renaming the group currently shown in the list.
            ContactsEditorFactory.getGroupEditor(list.getOnlyShowGroup());
        }
    }

    public OSearchField getSearchField() {
        return searchField;
    }

    /**
     * 获取搜索按钮
     */
    public ContactsPageButton getSearchBtn() {
        return searchBtn;
    }

    /**
     * 描述：刷新显示组件的合
     */
    public void refreshSum(int contactSum, int groupSum) {
        // Formats both counts into their localized labels and calls revalidate only when at least
        // one label text actually changed, so the layout reruns just for new text.
        boolean changed = false;
        String nStr = String.format(adapterUtil.getLocalString("Contacts_Btn_ALLContact")
                , contactSum);
        if (!nStr.equals(allContactsBtn.getText())) {
            allContactsBtn.setText(nStr);
            changed = true;
        }

        nStr = String.format(adapterUtil.getLocalString("Contacts_Btn_ALLGroup")
                , groupSum);
        if (!nStr.equals(groupsBtn.getText())) {
            groupsBtn.setText(nStr);
            changed = true;
        }

        if (changed) {
            revalidate();
        }
    }
}
