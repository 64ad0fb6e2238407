/*
 * Shows the saved business cards as a grid under a header and keeps it in step with the shared
 * contacts model. The constructor registers with the model and builds three children: the header,
 * a hidden no-card hint and a list pane that fills the panel. Model events reach appModelChanged
 * and are replayed on the Swing event thread, where they add, update, delete or fully reload items
 * through showAll. Clicks and selection changes update the header's select-all state through
 * selectRefresh, and the header in turn calls showAll and selectAll here.
 */
package com.dordenia.app.contacts.view.list;

import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.model.ContactsAppModel;
import com.dordenia.app.contacts.model.ContactsAppModelEvent;
import com.dordenia.app.contacts.model.ContactsAppModelListener;
import com.dordenia.app.contacts.main.model.ContactsItem;
import com.dordenia.app.contacts.util.ContactsComUtil;
import com.dordenia.app.contacts.view.editor.ContactsEditorFactory;
import com.dordenia.app.contacts.view.list.comp.ContactsIconView;
import com.dordenia.app.contacts.view.list.comp.plaf.ContactsIconRenderer;
import com.dordenia.app.contacts.view.list.model.ContactsListPaneModel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OImagePanel;
import com.dordenia.framework.widget.basic.event.IsListViewEvent;
import com.dordenia.framework.widget.basic.event.IsListViewListener;
import com.dordenia.framework.widget.basic.listView.IListView;
import com.dordenia.framework.widget.basic.model.OScrollBarModel;

import java.awt.Container;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ContactsVcardList extends OImagePanel implements ContactsAppModelListener,
        IsListViewListener, ListSelectionListener {

    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    private ContactsAppModel appModel = ContactsCacheManager.getAppModel();
    private ContactsListPane listPane;
    private ContactsVcardListHead listHead;
    private JLabel warn;

    public ContactsVcardList() {
        super((BufferedImage) UIAdapterUtil.getInstance().getLocalImage("/contacts/background/vcardlistbg.jpg"),
                OImagePanel.DisplayMode.STRETCH);
        appModel.addContactsAppModelListener(this);
        // 构建组件
        layoutComps();
    }

    private void layoutComps() {
        // 设置空布局
        setLayout(null);

        // 列表头部：我的名片和选中所有的名片信息
        listHead = new ContactsVcardListHead(this);
        // Added before the list pane, so it sits higher in the Swing z-order and paints over the
        // top of the pane, which covers the whole panel.
        add(listHead);

        /**
         * 提示信息
         */
        warn = new JLabel(adapterUtil.getLocalString("Contacts_Contacts_Tip_NoVcard"));
        warn.setFont(adapterUtil.getLocalFont("WARN_FONT"));
        warn.setVisible(false);
        add(warn);

        // 列表中间部分
        initList();
        add(listPane);

        // 设置绝对布局管理器
        setLayout(new ContactsComUtil.LayoutAdapter(){
            public void layoutContainer(Container parent) {
                // The same size is the table's y offset set in initList, so the grid starts just
                // below the header.
                int headHeight = adapterUtil.getLocalBaseSize("CONTACTS_VCARD_LIST_Y");
                int space = adapterUtil.getGlobalBaseSize("SPACING");

                // 列表头部
                listHead.setBounds(0, 0, getWidth() - OScrollBarModel.DEFAULT_SIZE, headHeight);
                // 列表中间部分
                listPane.setBounds(0, 0, getWidth(), getHeight());
                // 提示信息
                warn.setBounds(space * 5, headHeight, getWidth(), headHeight / 2);
            }
        });
    }

    private void initList() {
        // 列表模型
        ContactsListPaneModel model = new ContactsListPaneModel();
        // 配置基本信息
        model.setCurrentViewType(12);
        model.setViewGroupType(100);
        model.setCellWidth(adapterUtil.getLocalBaseSize("CONTACTS_VCARD_CELL_WIDTH"));

        // 名片显示视图
        ContactsIconRenderer contactIconRenderer = new ContactsIconRenderer();
        contactIconRenderer.setType(1);
        // 悬停色、选中背景色、名片背景
        contactIconRenderer.setHoverBackground(adapterUtil.getLocalColor("CONTACTS_CARD_HOVERCOLOR"));
        contactIconRenderer.setSelectBackground(adapterUtil.getLocalColor("CONTACTS_CARD_SELECTCOLOR"));
        contactIconRenderer.setBackgroundImage(adapterUtil.getLocalImage("/contacts/list/vcard.png"));
        // 单个视图高度
        contactIconRenderer.setDefaultRowHeight(adapterUtil.getLocalBaseSize("CONTACTS_VCARD_CELL_HEIGHT"));
        // The renderer is stored under the same key 12 as the view type set above.
        model.getCellRendererMap().put(12, contactIconRenderer);

        // 列表面板
        listPane = new ContactsListPane(model);
        listPane.setTableLocation(0, adapterUtil.getLocalBaseSize("CONTACTS_VCARD_LIST_Y"));
        listPane.addIsListViewListener(this);
    }

    @Override
    public void appModelChanged(ContactsAppModelEvent event) {
        // All handling is queued to run later on the event thread, so Swing components are only
        // touched there.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // 添加新的联系人
                if (event.getEventID() == 0) {
                    // A full reload is used when the model holds exactly one card or nothing is
                    // listed yet, so the first card also brings the list back from the empty
                    // state.
                    if (appModel.getVcards().size() == 1 || listPane.getModel().getDataList().isEmpty()) {
                        // 首个名片或列表为空时重新加载全部
                        showAll();
                    } else {
                        // A card whose id is already listed is skipped; the return leaves run
                        // entirely, so the header count is not refreshed for it either.
                        for (ContactsItem contactsItem : listPane.getModel().getDataList()) {
                            if (contactsItem.getId().equals(((ContactsVcard) event.getData()).getId())) {
                                return;
                            }
                        }
                        listPane.addItem(new ContactsItem((ContactsVcard) event.getData()));
                        selectAll(false);
                    }
                    listHead.refreshSum(appModel.getVcards().size());
                }
                // 更新联系人
                if (event.getEventID() == 2) {
                    listPane.updateItem(new ContactsItem((ContactsVcard) event.getData()));
                    selectAll(false);
                }
                // 删除联系人
                if (event.getEventID() == 4) {
                    // For a deletion the event data is the card id string, not a card.
                    listPane.deleteItem((String) event.getData());

                    // When the last card goes, the pane and the select-all button are hidden and
                    // the hint is shown, as in the empty branch of showAll.
                    if (listPane.getModel().getDataList().isEmpty()) {
                        listPane.setVisible(false);
                        warn.setText(adapterUtil.getLocalString("Contacts_Contacts_Tip_NoVcard"));
                        warn.setVisible(true);
                        listHead.getSelectAll().setVisible(false);
                    }
                    selectAll(false);
                    listHead.refreshSum(appModel.getVcards().size());
                }
                // 刷新名片
                if (event.getEventID() == 6) {
                    showAll();
                    selectAll(false);
                    listHead.refreshSum(appModel.getVcards().size());
                }
            }
        });
    }

    /**
     * 显示所有联系人信息
     */
    public void showAll() {
        // 关闭列表，刷新数据
        listPane.closeListPane();
        // The pane is closed and reconfigured before refilling, with the same settings as initList
        // plus search state off and a descending sort.
        listPane.setOpaque(false);
        listPane.setShowFunctionIcon(false);
        ContactsListPaneModel model = listPane.getModel();
        model.setCurrentViewType(12);
        model.setViewGroupType(100);
        model.setCellWidth(adapterUtil.getLocalBaseSize("CONTACTS_VCARD_CELL_WIDTH"));

        // 名片显示视图
        ContactsIconRenderer contactIconRenderer = new ContactsIconRenderer();
        contactIconRenderer.setType(1);
        // 悬停色、选中背景色、名片背景
        contactIconRenderer.setHoverBackground(adapterUtil.getLocalColor("CONTACTS_CARD_HOVERCOLOR"));
        contactIconRenderer.setSelectBackground(adapterUtil.getLocalColor("CONTACTS_CARD_SELECTCOLOR"));
        contactIconRenderer.setBackgroundImage(adapterUtil.getLocalImage("/contacts/list/vcard.png"));
        // 单个视图高度
        contactIconRenderer.setDefaultRowHeight(adapterUtil.getLocalBaseSize("CONTACTS_VCARD_CELL_HEIGHT"));
        // 关闭搜索状态
        contactIconRenderer.setSearchState(false);
        model.getCellRendererMap().put(12, contactIconRenderer);
        model.setSortType(IListView.SORT_DESCENDING);
        // 按创建时间排序
        for (Iterator iterator = model.getColumnList().iterator(); iterator.hasNext(); ) {
            // Uses the sname of the column named createTime as sort key; if several match the last
            // wins, and if none does the previous key stays.
            Map<String, String> map = (Map) iterator.next();
            if (map.get("name").equals("createTime")) {
                model.setSortKey(map.get("sname"));
            }
        }

        // 添加
        List<ContactsVcard> contacts = appModel.getVcards();
        // A null or empty card list leaves the pane closed and hidden and shows the no-card hint
        // instead.
        if (contacts != null && !contacts.isEmpty()) {
            List<ContactsItem> items = new ArrayList<ContactsItem>();
            for (ContactsVcard vcard : contacts) {
                items.add(new ContactsItem(vcard));
            }
            listPane.addItems(items);
            listPane.openListPane();
            listPane.revalidate();
            // Scrolls back to the top after each reload.
            listPane.setVScrollBarValue(0);
            listPane.setVisible(true);
            warn.setVisible(false);
        } else {
            listPane.setVisible(false);
            warn.setText(adapterUtil.getLocalString("Contacts_Contacts_Tip_NoVcard"));
            warn.setVisible(true);
        }
        // Select-all is only offered while the list holds items.
        listHead.getSelectAll().setVisible(!listPane.getModel().getDataList().isEmpty());
        selectAll(false);
    }

    @Override
    public void isListViewClicked(IsListViewEvent event) {
        // Event id 3 opens the editor for the clicked card; every event then falls through to the
        // selection refresh below.
        if (event.getEventID() == 3) {
            // 编辑名片
            ContactsItem item = (ContactsItem) event.getViewData().getBusinessData();
            // 对名片信息进行编辑
            ContactsEditorFactory.getVcardEditor(item.getVcard());
        }

        // 刷新选择状态
        if (listPane.getModel().getDataList().size() > 0) {
            // The header counts as all selected only when the selected count equals the listed
            // count, e.g. 5 of 5.
            listHead.selectRefresh(listPane.getModel().getDataList().size() == listPane.getSelectedItems().size());
        } else {
            listHead.selectRefresh(false);
        }

        /**
         * 列表获取焦点并监听选择变化
         */
        if (event.getSource() instanceof ContactsIconView) {
            ContactsIconView iconView = (ContactsIconView) event.getSource();
            // Removing before adding keeps this panel registered at most once on the table's
            // selection model, however often the table regains focus here.
            if (!iconView.getTable().isFocusOwner()) {
                iconView.getTable().requestFocus(true);
                iconView.getTable().getSelectionModel().removeListSelectionListener(this);
                iconView.getTable().getSelectionModel().addListSelectionListener(this);
            }
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Runs later on the event thread and applies the same all-selected test as
        // isListViewClicked.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {

                if (listPane.getModel().getDataList().size() > 0) {
                    listHead.selectRefresh(listPane.getModel().getDataList().size() == listPane.getSelectedItems().size());
                } else {
                    listHead.selectRefresh(false);
                }
            }
        });
    }

    /**
     * Collects ids in the order getSelectedItems returns them; no selection gives an empty list.
     */
    public List<String> getSelectedIds() {
        List<String> ids = new ArrayList<String>();
        for (ContactsItem item : listPane.getSelectedItems()) {
            ids.add(item.getId());
        }
        return ids;
    }

    /**
     * 是否全选列表
     */
    public void selectAll(boolean select) {
        // With no items the header is reset first, but the final selectRefresh still sets it to
        // the requested state.
        if (listPane.getModel().getDataList().isEmpty()) {
            listHead.selectRefresh(false);
        }
        List<IListView> viewList = listPane.getViewList();
        // Every view in the pane is cast to ContactsIconView, so any other view type would throw
        // ClassCastException.
        for (IListView iListView : viewList) {
            if (select) {
                ((ContactsIconView) iListView).selectAll();
            } else {
                ((ContactsIconView) iListView).clearSelection();
            }
        }
        // The header icon is updated directly rather than through selection events.
        listHead.selectRefresh(select);
    }
}
