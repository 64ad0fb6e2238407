/*
 * Displays the contact list under a toolbar whose title and buttons depend on the current
 * SceneMode, and swaps between the list and an empty-state icon label through a CardLayout. The
 * Handler receives events from toolbar buttons, list items and the icon label. It handles
 * check-all toggling and switches between the search variants itself, and passes everything else
 * on to listeners registered with addActionListener. loadData reloads the list and adjusts the
 * toolbar and card for the result count. The switch methods move between the search variants by
 * rebuilding the toolbar. In the non-search modes, scrolling and resizing call refreshTitle, which
 * shows the group heading at the top of the viewport using a cached map of group Y ranges.
 */
package com.dordenia.app.contacts.contact.fold;

import com.dordenia.app.contacts.common.ContactsComUtil;
import com.dordenia.app.contacts.common.SceneMode;
import com.dordenia.app.contacts.common.comp.FunctionIconLabel;
import com.dordenia.app.contacts.common.comp.fold.FoldListItem;
import com.dordenia.app.contacts.common.comp.fold.FoldListItemsPane;
import com.dordenia.app.contacts.common.comp.fold.TextListItem;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.main.filter.ContactsFilterHelper;
import com.dordenia.app.contacts.main.model.ContactsAppModel;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OToolBar;
import com.dordenia.framework.widget.basic.OToolBarButton;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class ContactPane extends JPanel {
    private UIAdapterUtil uiAdapter;
    /**
     * Base spacing unit from the UI adapter; gaps and button offsets below are multiples of it,
     * such as 4 * space and 9 * space.
     */
    private int space;
    private int compHeight;

    private OToolBar toolBar;
    private OToolBarButton createToolBtn, importToolBtn, deleteToolBtn, cancelDeleteToolBtn, doDeleteToolBtn, checkAllToolBtn, cancelCheckAllToolBtn;
    private OToolBarButton searchShareToolBtn, searchDoShareToolBtn, searchDeleteToolBtn, searchCancelDeleteToolBtn, searchDoDeleteToolBtn, searchCheckAllToolBtn, searchCancelCheckAllToolBtn;

    private ContactList contactList;
    private JLabel titleLabel;

    /**
     * Single listener shared by every button, the contact list and the icon label, so all routing
     * happens in Handler.actionPerformed.
     */
    private Handler handler;
    private List<ActionListener> listeners;

    /**
     * Format pattern that receives the loaded result count through String.format, in loadData and
     * switchSearch.
     */
    private String searchResultTip;

    /**
     * Changed only by the switch methods; loadData, preLoad and refreshTitle branch on it, so it
     * must match the mode set on contactList.
     */
    protected SceneMode sceneMode;
    /**
     * One toggle shared by the normal and search check-all button pairs; it is reset to false
     * whenever the delete or select buttons are rebuilt or reloaded.
     */
    private boolean checkedAll;
    /**
     * Scroll bar value seen on the previous refreshTitle call; comparing it with the current value
     * tells refreshTitle which way the user scrolled.
     */
    private int scrollValue = 0;

    private JPanel cardPane;
    private CardLayout cardLayout;
    private FunctionIconLabel functionIconLabel;

    private ContactsAppModel appModel;

    /**
     * Result of the last contactList.loadData; switchSearch reuses it to format the title without
     * reloading.
     */
    private int count;

    public ContactPane(SceneMode sceneMode) {
        this.sceneMode = sceneMode;
        uiAdapter = UIAdapterUtil.getInstance();
        space = uiAdapter.getGlobalBaseSize("SPACING");
        compHeight = uiAdapter.getGlobalBaseSize("COMP_HEIGHT");
        // One column and two rows: a space gap, the toolbar row aligned to the top, no gap, then a
        // growing row for the card pane, then a space gap.
        setLayout(
                new MigLayout(
                        "insets 0",
                        "[grow]",
                        space + "[top]0[grow]" + space
                )
        );
        appModel = ContactsCacheManager.getAppModel();
        // Handler and listeners must exist before createComps, because every button registers
        // handler while it is built.
        handler = new Handler();
        listeners = new ArrayList<>();
        checkedAll = false;
        createComps();
    }

    private void createComps() {
        Font baseFont = uiAdapter.getLocalFont("CONTACT_FONT_NORMAL");
        if (sceneMode == SceneMode.SEARCH) {
            toolBar = new OToolBar(70, 30);
        } else {
            toolBar = new OToolBar(30, 70);
        }
        toolBar.setOpaque(false);
        int toolBarHeight = uiAdapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT");

        searchResultTip = uiAdapter.getLocalString("Contacts_Contact_Label_SearchResult");

        titleLabel = new JLabel();
        titleLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        titleLabel.setFont(baseFont);
        titleLabel.setForeground(Color.BLACK);
        // The value 2 equals SwingConstants.LEFT, the constant switchSearch uses when it puts the
        // label back, so the title sits on the left and the buttons sit on the right.
        toolBar.addItem(titleLabel, 2, space);

        // 创建联系人行按钮
        createToolBtn = ContactsComUtil.createToolBarButton(uiAdapter.getLocalString("Contacts_Contact_ToolBar_CreateContact2"), uiAdapter.getLocalImage("/contacts/widget/add.png"));
        createToolBtn.addActionListener(handler);
        createToolBtn.setActionCommand("createcontact");
        Image[] images = new Image[]{
                uiAdapter.getLocalImage("/contacts/widget/delete.png"),
                uiAdapter.getLocalImage("/contacts/widget/delete.png"),
                uiAdapter.getLocalImage("/contacts/widget/delete_disabled.png")
        };
        // 导入联系人按钮
        importToolBtn = ContactsComUtil.createToolBarButton(uiAdapter.getLocalString("Contacts_Contact_ToolBar_ImportContact"), uiAdapter.getLocalImage("/contacts/widget/import.png"));
        importToolBtn.addActionListener(handler);
        importToolBtn.setActionCommand("importcontact");
        images = new Image[]{
                uiAdapter.getLocalImage("/contacts/widget/delete.png"),
                uiAdapter.getLocalImage("/contacts/widget/delete.png"),
                uiAdapter.getLocalImage("/contacts/widget/delete_disabled.png")
        };
        // 删除联系人行按钮
        deleteToolBtn = ContactsComUtil.createToolBarButton(uiAdapter.getLocalString("Contacts_Contact_ToolBar_DeleteContact"), images);
        deleteToolBtn.addActionListener(handler);
        deleteToolBtn.setActionCommand("deletecontact");
        // 取消删除按钮
        cancelDeleteToolBtn = ContactsComUtil.createToolBarButton(uiAdapter.getLocalString("Contacts_Contact_ToolBar_Cancel"), uiAdapter.getLocalImage("contacts/detail/cancel.png"));
        cancelDeleteToolBtn.addActionListener(handler);
        cancelDeleteToolBtn.setActionCommand("canceldelete");
        // 执行删除按钮
        doDeleteToolBtn = ContactsComUtil.createToolBarButton(uiAdapter.getLocalString("Contacts_Contact_ToolBar_Delete"), uiAdapter.getLocalImage("contacts/widget/delete.png"));
        doDeleteToolBtn.addActionListener(handler);
        doDeleteToolBtn.setActionCommand("dodelete");
        // 全选按钮
        checkAllToolBtn = ContactsComUtil.createToolBarButton(uiAdapter.getLocalString("Contacts_Contact_ToolBar_CheckAll"));
        checkAllToolBtn.addActionListener(handler);
        checkAllToolBtn.setActionCommand("checkall");
        // 反选全选按钮
        cancelCheckAllToolBtn = ContactsComUtil.createToolBarButton(uiAdapter.getLocalString("Contacts_Contact_ToolBar_CancelCheckAll"));
        cancelCheckAllToolBtn.addActionListener(handler);
        // Shares the "checkall" command with checkAllToolBtn, so either button flips the same
        // toggle in Handler; only one of the pair is visible at a time.
        cancelCheckAllToolBtn.setActionCommand("checkall");
        cancelCheckAllToolBtn.setVisible(false);

        //搜索后的分享按钮按钮
        images = new Image[]{
                uiAdapter.getLocalImage("/contacts/detail/share.png"),
                uiAdapter.getLocalImage("/contacts/detail/share.png"),
                uiAdapter.getLocalImage("/contacts/detail/share_disabled.png")
        };
        searchShareToolBtn = ContactsComUtil.createToolBarButton(uiAdapter.getLocalString("Contacts_Toolbar_Share"), images);
        searchShareToolBtn.addActionListener(handler);
        searchShareToolBtn.setActionCommand("searchsharecontact");
        images = new Image[]{
                uiAdapter.getLocalImage("/contacts/detail/share.png"),
                uiAdapter.getLocalImage("/contacts/detail/share.png"),
                uiAdapter.getLocalImage("/contacts/detail/share_disabled.png")
        };
        // 搜索分享按钮
        searchDoShareToolBtn = ContactsComUtil.createToolBarButton(uiAdapter.getLocalString("Contacts_Toolbar_Share"), images);
        searchDoShareToolBtn.addActionListener(handler);
        searchDoShareToolBtn.setActionCommand("searchdosharecontact");
        // 搜索删除联系人行按钮
        images = new Image[]{
                uiAdapter.getLocalImage("/contacts/widget/delete.png"),
                uiAdapter.getLocalImage("/contacts/widget/delete.png"),
                uiAdapter.getLocalImage("/contacts/widget/delete_disabled.png")
        };
        searchDeleteToolBtn = ContactsComUtil.createToolBarButton(uiAdapter.getLocalString("Contacts_Contact_ToolBar_DeleteContact"), images);
        searchDeleteToolBtn.addActionListener(handler);
        searchDeleteToolBtn.setActionCommand("searchdeletecontact");
        // 搜索取消删除按钮
        searchCancelDeleteToolBtn = ContactsComUtil.createToolBarButton(uiAdapter.getLocalString("Contacts_Contact_ToolBar_Cancel"), uiAdapter.getLocalImage("contacts/detail/cancel.png"));
        searchCancelDeleteToolBtn.addActionListener(handler);
        // Serves as the cancel button for both SEARCH_DELETE and SEARCH_SHARE; its command returns
        // the pane to plain search mode.
        searchCancelDeleteToolBtn.setActionCommand("searchcancelselect");
        images = new Image[]{
                uiAdapter.getLocalImage("/contacts/widget/delete.png"),
                uiAdapter.getLocalImage("/contacts/widget/delete.png"),
                uiAdapter.getLocalImage("/contacts/widget/delete_disabled.png")
        };
        // 搜索执行删除按钮
        searchDoDeleteToolBtn = ContactsComUtil.createToolBarButton(uiAdapter.getLocalString("Contacts_Contact_ToolBar_Delete"), images);
        searchDoDeleteToolBtn.addActionListener(handler);
        searchDoDeleteToolBtn.setActionCommand("searchdodelete");
        // 搜索全选按钮
        searchCheckAllToolBtn = ContactsComUtil.createToolBarButton(uiAdapter.getLocalString("Contacts_Contact_ToolBar_CheckAll"));
        searchCheckAllToolBtn.addActionListener(handler);
        searchCheckAllToolBtn.setActionCommand("searchcheckall");
        // 搜索反选全选按钮
        searchCancelCheckAllToolBtn = ContactsComUtil.createToolBarButton(uiAdapter.getLocalString("Contacts_Contact_ToolBar_CancelCheckAll"));
        searchCancelCheckAllToolBtn.addActionListener(handler);
        // Shares "searchcheckall" with searchCheckAllToolBtn so both feed the same toggle; starts
        // hidden because nothing is checked yet.
        searchCancelCheckAllToolBtn.setActionCommand("searchcheckall");
        searchCancelCheckAllToolBtn.setVisible(false);

        // Only the buttons for the starting mode are added. SELECT matches no branch, so its
        // toolbar holds just the title, and loadData hides the toolbar for that mode.
        if (sceneMode == SceneMode.NORMAL) {
            toolBar.addItem(createToolBtn, SwingConstants.RIGHT, space);
            toolBar.addItem(importToolBtn, SwingConstants.RIGHT, space);
            toolBar.addItem(deleteToolBtn, SwingConstants.RIGHT, 0);
        } else if (sceneMode == SceneMode.DELETE) {
            toolBar.addItem(cancelDeleteToolBtn, SwingConstants.RIGHT, 4 * space);
            toolBar.addItem(doDeleteToolBtn, SwingConstants.RIGHT, 9 * space);
            toolBar.addItem(checkAllToolBtn, SwingConstants.RIGHT, 0);
            toolBar.addItem(cancelCheckAllToolBtn, SwingConstants.RIGHT, 0);
        } else if (sceneMode == SceneMode.SEARCH) {
            toolBar.addItem(searchShareToolBtn, SwingConstants.RIGHT, space);
            toolBar.addItem(searchDeleteToolBtn, SwingConstants.RIGHT, 0);
        } else if (sceneMode == SceneMode.SEARCH_DELETE) {
            toolBar.addItem(searchCancelDeleteToolBtn, SwingConstants.RIGHT, 4 * space);
            toolBar.addItem(searchDoDeleteToolBtn, SwingConstants.RIGHT, 9 * space);
            toolBar.addItem(searchCheckAllToolBtn, SwingConstants.RIGHT, 0);
            toolBar.addItem(searchCancelCheckAllToolBtn, SwingConstants.RIGHT, 0);
        } else if (sceneMode == SceneMode.SEARCH_SHARE) {
            toolBar.addItem(searchCancelDeleteToolBtn, SwingConstants.RIGHT, 4 * space);
            toolBar.addItem(searchDoShareToolBtn, SwingConstants.RIGHT, 9 * space);
            toolBar.addItem(searchCheckAllToolBtn, SwingConstants.RIGHT, 0);
            toolBar.addItem(searchCancelCheckAllToolBtn, SwingConstants.RIGHT, 0);
        }

        cardLayout = new CardLayout();
        cardPane = new JPanel(cardLayout);
        cardPane.setOpaque(false);
        contactList = new ContactList(sceneMode);
        contactList.addActionListener(handler);
        // Each scroll step recomputes which group heading belongs in the title.
        contactList.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
            @Override
            public void adjustmentValueChanged(AdjustmentEvent e) {
                refreshTitle();
            }
        });
        // Cached item positions become stale when the items pane changes size, so the map is
        // cleared and refreshTitle rebuilds it from the new layout.
        contactList.getItemsPane().addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                super.componentResized(e);
                contactList.getItemYMap().clear();
                refreshTitle();
            }
        });
        // The card names "list" and "label" are the keys loadData passes to cardLayout.show.
        cardPane.add(contactList, "list");
        functionIconLabel = new FunctionIconLabel();
        functionIconLabel.setOffsetY(105);
        cardPane.add(functionIconLabel, "label");

        setOpaque(false);
        add(toolBar, "cell 0 0, growx,h " + toolBarHeight + "!,hidemode 3");
        add(cardPane, "cell 0 1, grow");
    }

    /**
     * The offset changes only while the icon label is visible, so calls made while the list card
     * is showing are ignored.
     */
    public void setOffsetYForFunctionIconLabel(int offset) {
        if (functionIconLabel.isVisible()) {
            functionIconLabel.setOffsetY(offset);
        }
    }

    /**
     * Sets titleLabel to the group whose contacts cross the top edge of the viewport. The Y range
     * of each group is built lazily: the first contact of a group records [y, y + height], and
     * each later contact of that group adds its height to the end. For example, contacts at y=40
     * with heights 50 and 50 give [40, 140]. A group matches when start + itemPaneY - offset < 0 <
     * end + itemPaneY - offset. With itemPaneY=-200, range [150, 400] and offset 20, that is -70 <
     * 0 < 180, so that group's text becomes the title.
     */
    private void refreshTitle() {
        List<FoldListItem> itemList = contactList.getItems();
        // Nothing to compute for an empty list or an items pane not yet laid out, and search modes
        // show the result count in the title instead.
        if (itemList.isEmpty()
                || contactList.getItemsPane().getHeight() == 0
                || sceneMode == SceneMode.SEARCH
                || sceneMode == SceneMode.SEARCH_DELETE
                || sceneMode == SceneMode.SEARCH_SHARE) {
            return;
        }
        FoldListItemsPane itemPane = contactList.getItemsPane();
        int itemPaneY = itemPane.getY();
        Map<String, List<Integer>> itemYMap = contactList.getItemYMap();
        if (itemYMap.isEmpty()) {
            // 按分组标题记录每组联系人的起止纵坐标
            for (FoldListItem item : itemList) {
                if (item instanceof ContactListItem) {
                    int itemY = item.getY();
                    int itemHeight = item.getHeight();
                    // Building stops at the first contact with zero height, so contacts after it
                    // get no range in this pass.
                    if (itemHeight == 0) {
                        break;
                    }
                    TextListItem textListItem = (TextListItem) item.getOwner();
                    String key = textListItem.getText();
                    List<Integer> yList = itemYMap.get(key);
                    if (yList == null) {
                        yList = new ArrayList<>();
                        itemYMap.put(key, yList);
                        yList.add(itemY);
                        yList.add(itemY + itemHeight);
                    } else {
                        // Index 1 holds the end Y; it is removed and replaced so the list keeps
                        // exactly two entries, start and end.
                        int endY = yList.remove(1);
                        yList.add(endY + itemHeight);
                    }
                }
            }
        }
        int textListItemHeight = 0;
        int textBottomY = 0;
        // Heading metrics are taken from the first group heading only, so all headings are assumed
        // to share its height and text baseline.
        for (FoldListItem item : itemList) {
            if (item instanceof TextListItem) {
                TextListItem textListItem = (TextListItem) item;
                textListItemHeight = textListItem.getPreferredHeight();
                textBottomY = textListItem.getTextBottomY();
                break;
            }
        }
        int curScrollBarValue = contactList.getVerticalScrollBar().getValue();
        int offset;
        // Scrolling down, or sitting at the top, shifts the test line by the heading's text
        // bottom. Scrolling up shifts it the other way by the rest of the heading plus a spacing.
        // For example, height 30, textBottomY 20 and space 10 give an offset of 20 going down and
        // -(30 + 10 - 20) = -20 going up.
        if (curScrollBarValue <= 0 || (scrollValue - curScrollBarValue) < 0) {
            offset = textBottomY;
        } else {
            offset = -(textListItemHeight + space - textBottomY);
        }
        // Stored before testing the ranges so the next call can compare against this position.
        scrollValue = curScrollBarValue;
        itemYMap.forEach((k, v) -> {
            if (v.get(0) + itemPaneY - offset < 0 && (v.get(1) + itemPaneY - offset > 0)) {
                titleLabel.setText(k);
                return;
            }
        });
    }

    /**
     * Passes a single contact's changes to the list without reloading the whole list.
     */
    public void refreshData(ContactsContact contact) {
        contactList.refreshData(contact);
    }

    /**
     * Resets the pane before it is shown again: it leaves any search-select variant, clears item
     * selection and scrolls back to the top.
     */
    public void preLoad() {
        // 从搜索删除或分享模式转回搜索模式
        if (sceneMode == SceneMode.SEARCH_DELETE || sceneMode == SceneMode.SEARCH_SHARE) {
            switchSearch();
        }
        if (sceneMode == SceneMode.SEARCH) {
            Component[] componentArray = contactList.getItemsPane().getComponents();
            for (Component component : componentArray) {
                // Every component of the items pane is cast to FoldListItem, so the pane must hold
                // nothing else here.
                FoldListItem listItem = (FoldListItem) component;
                listItem.setSelected(false);
            }
            contactList.getVerticalScrollBar().setValue(0);
        } else if (sceneMode == SceneMode.DELETE) {
            // 删除模式，首先应该滚动原始位置
            contactList.getVerticalScrollBar().setValue(0);
        }
    }

    /**
     * When isFunc is true, the empty state is a clickable create-contact prompt whose
     * "createcontact" command reaches Handler's else branch and is forwarded unchanged. When
     * false, it is a plain no-contact notice with an info icon.
     */
    private void handleFunctionIconLabel(boolean isFunc) {
        if (isFunc) {
            functionIconLabel.setText(uiAdapter.getLocalString("Contacts_Contact_ToolBar_CreateContact"));
            functionIconLabel.setIconImage((BufferedImage) uiAdapter.getLocalImage("contacts/widget/add_big.png"));
            functionIconLabel.setFunctionable(true);
            functionIconLabel.addActionListener(handler);
            functionIconLabel.setCommand("createcontact");
            functionIconLabel.setOffsetY(0);
        } else {
            functionIconLabel.setText(uiAdapter.getLocalString("Contacts_Contact_Tip_NoContact"));
            functionIconLabel.setIconImage((BufferedImage) uiAdapter.getLocalImage("contacts/widget/info.png"));
            functionIconLabel.setFunctionable(false);
            functionIconLabel.setOffsetY(0);
        }
    }

    /**
     * Non-clickable info notice with the given text, placed eight spacing units down instead of at
     * offset 0.
     */
    private void handleFunctionIconLabel(String text) {
        functionIconLabel.setText(text);
        functionIconLabel.setIconImage((BufferedImage) uiAdapter.getLocalImage("contacts/widget/info.png"));
        functionIconLabel.setFunctionable(false);
        functionIconLabel.setOffsetY(space * 8);
    }

    /**
     * Reloads the list with the search keys, then sets toolbar buttons, the title and the visible
     * card for the current mode. Returns the number of loaded items, which is also kept in count.
     */
    public int loadData(List<String> searchKeys) {
        count = contactList.loadData(searchKeys);
        if (sceneMode == SceneMode.NORMAL) {
            titleLabel.setVisible(true);
            deleteToolBtn.setEnabled(true);

            List<ContactsFilterHelper.FilterCondition> filterValue = appModel.getFilterValue(ContactsFilterHelper.Filter.IMPORTANCE);
            if (count == 0) {
                // With no importance filter, an empty result means there are no contacts at all,
                // so only the create prompt is shown. With a filter active, the toolbar stays
                // visible but the title is hidden and delete is disabled, since the filter is
                // hiding the matches.
                if (filterValue == null || filterValue.isEmpty()) {
                    toolBar.setVisible(false);
                    handleFunctionIconLabel(true);
                } else {
                    toolBar.setVisible(true);
                    titleLabel.setVisible(false);
                    deleteToolBtn.setEnabled(false);
                    handleFunctionIconLabel(false);
                }
            } else {
                toolBar.setVisible(true);
                // refreshTitle runs only on scroll or resize, so at the top of the list the title
                // is set directly from the first group.
                if (contactList.getVerticalScrollBar().getValue() == 0) {
                    titleLabel.setText(contactList.getFirstListItemText());
                }
            }
            cardLayout.show(cardPane, count == 0 ? "label" : "list");
        } else if (sceneMode == SceneMode.DELETE) {
            // The list has just been reloaded with nothing checked, so the check-all toggle starts
            // over.
            checkedAll = false;
            if (count == 0) {
                doDeleteToolBtn.setVisible(false);
                checkAllToolBtn.setVisible(false);
                cancelCheckAllToolBtn.setVisible(false);
                handleFunctionIconLabel(false);
            } else {
                doDeleteToolBtn.setVisible(true);
                checkAllToolBtn.setVisible(true);
                cancelCheckAllToolBtn.setVisible(false);
            }

            if (contactList.getVerticalScrollBar().getValue() == 0) {
                titleLabel.setText(contactList.getFirstListItemText());
            }
            cardLayout.show(cardPane, count == 0 ? "label" : "list");
        } else if (sceneMode == SceneMode.SELECT) {
            // 选择状态不显示工具栏
            toolBar.setVisible(false);
            cardLayout.show(cardPane, "list");
        } else if (sceneMode == SceneMode.SEARCH) {
            cardLayout.show(cardPane, "list");
            // 更新TitleLabel
            searchResultTip = uiAdapter.getLocalString("Contacts_Contact_Label_SearchResult");
            String searchResultTipWidthCount = String.format(searchResultTip, count);
            titleLabel.setText(searchResultTipWidthCount);
            // Share and delete need at least one result, so both are disabled for an empty search.
            if (count == 0) {
                searchDeleteToolBtn.setEnabled(false);
                searchShareToolBtn.setEnabled(false);
            } else {
                searchDeleteToolBtn.setEnabled(true);
                searchShareToolBtn.setEnabled(true);
            }
        } else if (sceneMode == SceneMode.SEARCH_DELETE) {
            // 重新加入删除和反选全选按钮
            toolBar.removeAll();
            toolBar.addItem(searchCancelDeleteToolBtn, SwingConstants.RIGHT, 4 * space);
            toolBar.addItem(searchDoDeleteToolBtn, SwingConstants.RIGHT, 9 * space);
            toolBar.addItem(searchCheckAllToolBtn, SwingConstants.RIGHT, 0);
            toolBar.addItem(searchCancelCheckAllToolBtn, SwingConstants.RIGHT, 0);
            cardLayout.show(cardPane, count == 0 ? "label" : "list");
            // With no results, the delete and check-all buttons are hidden and a notice is shown
            // on the label card; only the cancel button remains.
            if (count == 0) {
                searchDoDeleteToolBtn.setVisible(false);
                searchCheckAllToolBtn.setVisible(false);
                searchCancelCheckAllToolBtn.setVisible(false);
                handleFunctionIconLabel(uiAdapter.getLocalString("Contacts_Group_Label_HideContact"));
            } else {
                searchDoDeleteToolBtn.setVisible(true);
                searchCheckAllToolBtn.setVisible(true);
                searchCancelCheckAllToolBtn.setVisible(false);
            }
        } else if (sceneMode == SceneMode.SEARCH_SHARE) {
            // 重新加入分享和反选全选按钮
            toolBar.addItem(searchCancelDeleteToolBtn, SwingConstants.RIGHT, 4 * space);
            toolBar.addItem(searchDoShareToolBtn, SwingConstants.RIGHT, 9 * space);
            toolBar.addItem(searchCheckAllToolBtn, SwingConstants.RIGHT, 0);
            toolBar.addItem(searchCancelCheckAllToolBtn, SwingConstants.RIGHT, 0);
            cardLayout.show(cardPane, count == 0 ? "label" : "list");
            // Same empty-result handling as SEARCH_DELETE, with the share button and its own
            // notice text.
            if (count == 0) {
                searchDoShareToolBtn.setVisible(false);
                searchCheckAllToolBtn.setVisible(false);
                searchCancelCheckAllToolBtn.setVisible(false);
                handleFunctionIconLabel(uiAdapter.getLocalString("Contacts_Group_Label_HideContact2"));
            } else {
                searchDoShareToolBtn.setVisible(true);
                searchCheckAllToolBtn.setVisible(true);
                searchCancelCheckAllToolBtn.setVisible(false);
            }
        }
        // Revalidating the whole pane applies the toolbar visibility and card changes made above.
        revalidate();
        repaint();
        return count;
    }

    /**
     * Enters delete selection within search results: each contact shows an unchecked checkbox, the
     * list and this pane take the new mode, and the toolbar is rebuilt without the title label.
     * checkedAll is reset so the check-all button shows first.
     */
    public void switchSearchDelete() {
        Component[] componentArray = contactList.getItemsPane().getComponents();
        for (Component component : componentArray) {
            if (component instanceof ContactListItem) {
                ((ContactListItem) component).showCheckBox(true);
                ((ContactListItem) component).setChecked(false);
            }
        }
        contactList.setSceneMode(SceneMode.SEARCH_DELETE);
        sceneMode = SceneMode.SEARCH_DELETE;

        toolBar.removeAll();
        checkedAll = false;
        searchCheckAllToolBtn.setVisible(true);
        searchCancelCheckAllToolBtn.setVisible(false);
        toolBar.addItem(searchCancelDeleteToolBtn, SwingConstants.RIGHT, 4 * space);
        toolBar.addItem(searchDoDeleteToolBtn, SwingConstants.RIGHT, 9 * space);
        toolBar.addItem(searchCheckAllToolBtn, SwingConstants.RIGHT, 0);
        toolBar.addItem(searchCancelCheckAllToolBtn, SwingConstants.RIGHT, 0);
        toolBar.revalidate();
        toolBar.repaint();
    }

    /**
     * Same as switchSearchDelete but for sharing; the shared cancel button and check-all pair are
     * reused, with the share action in the middle.
     */
    public void switchSearchShare() {
        Component[] componentArray = contactList.getItemsPane().getComponents();
        for (Component component : componentArray) {
            if (component instanceof ContactListItem) {
                ((ContactListItem) component).showCheckBox(true);
                ((ContactListItem) component).setChecked(false);
            }
        }
        contactList.setSceneMode(SceneMode.SEARCH_SHARE);
        sceneMode = SceneMode.SEARCH_SHARE;

        toolBar.removeAll();
        checkedAll = false;
        searchCheckAllToolBtn.setVisible(true);
        searchCancelCheckAllToolBtn.setVisible(false);
        toolBar.addItem(searchCancelDeleteToolBtn, SwingConstants.RIGHT, 4 * space);
        toolBar.addItem(searchDoShareToolBtn, SwingConstants.RIGHT, 9 * space);
        toolBar.addItem(searchCheckAllToolBtn, SwingConstants.RIGHT, 0);
        toolBar.addItem(searchCancelCheckAllToolBtn, SwingConstants.RIGHT, 0);
        toolBar.revalidate();
        toolBar.repaint();
    }

    /**
     * Leaves either search-select variant: checkboxes are hidden and cleared, and the title and
     * search buttons are rebuilt from the stored count. A visible icon label means the last load
     * showed the empty state, so data is reloaded with the list's own search keys to switch back
     * to the list card.
     */
    public void switchSearch() {
        Component[] componentArray = contactList.getItemsPane().getComponents();
        for (Component component : componentArray) {
            if (component instanceof ContactListItem) {
                ((ContactListItem) component).showCheckBox(false);
                ((ContactListItem) component).setChecked(false);
            }
        }
        contactList.setSceneMode(SceneMode.SEARCH);
        // Rebuilding happens only when leaving a select variant; a call while already in SEARCH
        // keeps the toolbar as it is.
        if (sceneMode == SceneMode.SEARCH_SHARE || sceneMode == SceneMode.SEARCH_DELETE) {
            sceneMode = SceneMode.SEARCH;
            toolBar.removeAll();
            toolBar.addItem(titleLabel, SwingConstants.LEFT, space);
            toolBar.addItem(searchShareToolBtn, SwingConstants.RIGHT, space);
            toolBar.addItem(searchDeleteToolBtn, SwingConstants.RIGHT, 0);
            String searchResultTipWidthCount = String.format(searchResultTip, count);
            titleLabel.setText(searchResultTipWidthCount);
            if (count == 0) {
                searchShareToolBtn.setEnabled(false);
                searchDeleteToolBtn.setEnabled(false);
            } else {
                searchShareToolBtn.setEnabled(true);
                searchDeleteToolBtn.setEnabled(true);
            }
            toolBar.revalidate();
            toolBar.repaint();
        }
        if (functionIconLabel.isVisible()) {
            loadData(contactList.getSearchKeys());
        }
        contactList.refreshSelectListItem(true);
    }

    /**
     * Counts every contact held by the app model, not the result of the last loadData.
     */
    public int getContactCount() {
        return appModel.getContacts().size();
    }

    public boolean hasItemChecked() {
        return contactList.hasItemChecked();
    }

    /**
     * Collects the ids of checked contacts in check order. Group headings are skipped, and an id
     * checked more than once is listed once.
     */
    public List<String> getSelectedContactIds() {
        List<FoldListItem> checkedItems = contactList.getCheckedItems();
        List<String> checkedList = new ArrayList<>();
        checkedItems.forEach(item -> {
            if (item instanceof ContactListItem) {
                ContactListItem contactListItem = (ContactListItem) item;
                String contactId = contactListItem.getContactItem().getId();
                if (!checkedList.contains(contactId)) {
                    checkedList.add(contactId);
                }
            }
        });
        return checkedList;
    }

    /**
     * Adding the same listener again is ignored, so each listener gets each event once.
     */
    public void addActionListener(ActionListener actionListener) {
        if (!listeners.contains(actionListener)) {
            listeners.add(actionListener);
        }
    }

    public void removeActionListener(ActionListener actionListener) {
        if (listeners.contains(actionListener)) {
            listeners.remove(actionListener);
        }
    }

    /**
     * Listeners run in the order they were added. A listener must not add or remove listeners
     * during dispatch, because the ArrayList iterator would throw ConcurrentModificationException.
     */
    protected void fireActionEvent(ActionEvent e) {
        for (ActionListener l : listeners) {
            l.actionPerformed(e);
        }
    }

    /**
     * Asks the application manager to run a CSV import action in another app, passing the contacts
     * app frame as the parent window in the message map.
     */
    public void importContactFromCSV() {
        HashMap<String, Object> msg = new HashMap<String, Object>();
        msg.put("parentframe", ContactsCacheManager.getAppFrame());
        OAppManager.getInstance().execAction("OriExplorer", "importContactFromCSV", new Object[]{msg}, false);
    }


    /**
     * Routes every event handled by this pane. List item events and events from other sources pass
     * through unchanged. Toolbar commands are either handled here or re-sent as new events that
     * keep the source and ID.
     */
    class Handler implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            Object source = e.getSource();
            String cmd = e.getActionCommand();
            if (source instanceof ContactListItem) {
                fireActionEvent(e);
            } else if (source instanceof OToolBarButton) {

                if (cmd.equals("createcontact")) {
                    ActionEvent event = new ActionEvent(e.getSource(), e.getID(), "createcontact");
                    fireActionEvent(event);
                } else if (cmd.equals("importcontact")) {
                    ActionEvent event = new ActionEvent(e.getSource(), e.getID(), "importcontact");
                    fireActionEvent(event);
                } else if (cmd.equals("deletecontact")) {
                    ActionEvent event = new ActionEvent(e.getSource(), e.getID(), "deletecontact");
                    fireActionEvent(event);
                } else if (cmd.equals("canceldelete")) {
                    ActionEvent event = new ActionEvent(e.getSource(), e.getID(), "canceldelete");
                    fireActionEvent(event);
                } else if (cmd.equals("dodelete")) {
                    // The command is renamed on the way out, so listeners receive
                    // "dodeletecontact" rather than the button's own "dodelete".
                    ActionEvent event = new ActionEvent(e.getSource(), e.getID(), "dodeletecontact");
                    fireActionEvent(event);
                } else if (cmd.equals("checkall")) {
                    // Flips the shared toggle, checks or unchecks all items, and shows whichever
                    // of the two buttons now applies; listeners are not notified.
                    checkedAll = !checkedAll;
                    contactList.checkAllItems(checkedAll);
                    checkAllToolBtn.setVisible(!checkedAll);
                    cancelCheckAllToolBtn.setVisible(checkedAll);
                    toolBar.revalidate();
                    toolBar.repaint();
                } else if (cmd.equals("searchsharecontact")) {
                    // The mode is switched before listeners are notified, so they already see
                    // SEARCH_SHARE when they react.
                    switchSearchShare();
                    ActionEvent event = new ActionEvent(e.getSource(), e.getID(), "searchsharecontact");
                    fireActionEvent(event);
                } else if (cmd.equals("searchdosharecontact")) {
                    ActionEvent event = new ActionEvent(e.getSource(), e.getID(), "searchdosharecontact");
                    fireActionEvent(event);
                } else if (cmd.equals("searchdeletecontact")) {
                    switchSearchDelete();
                    ActionEvent event = new ActionEvent(e.getSource(), e.getID(), "searchdeletecontact");
                    fireActionEvent(event);
                } else if (cmd.equals("searchcancelselect")) {
                    // Handled entirely here; listeners are not told when selection mode is
                    // cancelled.
                    switchSearch();
                } else if (cmd.equals("searchdodelete")) {
                    // Renamed like "dodelete", so listeners receive "searchdodeletecontact".
                    ActionEvent event = new ActionEvent(e.getSource(), e.getID(), "searchdodeletecontact");
                    fireActionEvent(event);
                } else if (cmd.equals("searchcheckall")) {
                    checkedAll = !checkedAll;
                    contactList.checkAllItems(checkedAll);
                    searchCheckAllToolBtn.setVisible(!checkedAll);
                    searchCancelCheckAllToolBtn.setVisible(checkedAll);
                    toolBar.revalidate();
                    toolBar.repaint();
                }
            } else {
                // Covers the icon label and the contact list itself; their commands pass through
                // unchanged.
                fireActionEvent(e);
            }
        }
    }
}
