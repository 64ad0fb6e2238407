/*
 * Shows the contacts items that failed to sync, over a stretched background image, as stacked
 * sections grouped by failure cause. showContactsItems clears the card container and sorts the
 * incoming and outgoing failed items into buckets by failure code. For each bucket it appends a
 * spacer, a cause label, a settings button for causes that have one, and a freshly built
 * ContactsListPane whose cards are ordered vcards, then contacts, then groups. Each list pane
 * reports card clicks back to this panel, which opens a read-only editor, and passes wheel events
 * on to the outer scroll pane. The title stays hidden until the first showContactsItems call.
 */
package com.dordenia.app.contacts.datasync.view;

import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.app.contacts.data.entity.ContactsType;
import com.dordenia.app.contacts.main.model.ContactsItem;
import com.dordenia.app.contacts.main.model.ContactsProcessor;
import com.dordenia.app.contacts.main.edit.ContactsEditor;
import com.dordenia.app.contacts.main.edit.ContactsEditorFactory;
import com.dordenia.app.contacts.view.list.ContactsListPane;
import com.dordenia.app.contacts.view.list.comp.ContactsIconView;
import com.dordenia.app.contacts.view.list.comp.plaf.ContactsScrollBarUI;
import com.dordenia.app.contacts.view.list.model.ContactsListPaneModel;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OImagePanel;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.event.IsListViewEvent;
import com.dordenia.framework.widget.basic.event.IsListViewListener;
import com.dordenia.framework.widget.basic.listView.IListView;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.framework.widget.basic.plaf.OScrollBarUI;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.swing.MigLayout;

public class SyncFailDetailPane extends OImagePanel implements IsListViewListener {
    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    /**
     * Base spacing unit from the global theme; every gap and indent in this panel is a multiple of
     * it.
     */
    private int space = adapterUtil.getGlobalBaseSize("SPACING");
    private JLabel title;
    /**
     * Single-column container for the sections, wrapped by scrollPane; it is emptied and refilled
     * on every showContactsItems call.
     */
    private JComponent cardsPane;
    private JScrollPane scrollPane;

    public SyncFailDetailPane() {
        super((BufferedImage) UIAdapterUtil.getInstance().getLocalImage("/contacts/background/contactlistbg.jpg"),
                OImagePanel.DisplayMode.STRETCH);
        createComps();
    }

    private void createComps() {
        // One full-width column with rows for a gap of two spacing units, the title, another
        // two-unit gap, and a growing row for the scroll pane; with a spacing of 5 the row spec
        // reads "10[]10[grow]".
        setLayout(new MigLayout("insets 0", "[100%]", space * 2 + "[]" + space * 2 + "[grow]"));
        title = new JLabel(adapterUtil.getLocalString("Contacts_DataSync_Fail_Tip"));
        title.setFont(adapterUtil.getGlobalFont("BODY_FONT"));
        add(title, "gapleft " + space * 2 + ", gapright " + space * 2 + ",span");
        // Kept hidden so the empty panel shows no tip while the first load is still running.
        title.setVisible(false);

        // JComponent is abstract, so an empty anonymous subclass is needed to get a plain
        // transparent container.
        cardsPane = new JComponent() {
        };
        // Rows have no gaps between them; showContactsItems places components by explicit "cell 0
        // row" indexes and supplies its own spacer rows.
        cardsPane.setLayout(new MigLayout("insets 0", "[100%]", "[]0[]"));
        scrollPane = new JScrollPane(cardsPane);
        scrollPane.setBorder(null);
        // Both the scroll pane and its viewport are made non-opaque so the background image shows
        // behind the cards.
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        // The cards are laid out to a fixed width of three cards, so only vertical scrolling is
        // offered.
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // The default vertical bar is replaced with the framework scroll bar, using the contacts
        // colors and scroll bar UI.
        OScrollBar scrollBar = new OScrollBar(1, adapterUtil.getLocalColor("CONTACTS_SCROLLBAR_BGCOLOR"));
        scrollBar.getModel().setTrackColor(adapterUtil.getLocalColor("CONTACTS_SCROLLBAR_TRACKCOLOR"));
        scrollBar.setUI((OScrollBarUI) ContactsScrollBarUI.createUI(scrollBar));
        scrollPane.setVerticalScrollBar(scrollBar);
        add(scrollPane, "span, grow");

        ContactsListPaneModel model = new ContactsListPaneModel();
        model.setCurrentViewType(12);
        model.setViewGroupType(100);
        HashMap colMap = new HashMap<>();
        colMap.put("name", "forSync");
        colMap.put("sname", "syncDetail");
        model.getColumnList().add(colMap);
        model.setSortKey("syncDetail");
        model.setCellWidth(adapterUtil.getLocalBaseSize("CONTACTS_SYNC_CARD_WIDTH"));
        SyncDetailCellRenderer cellRenderer = new SyncDetailCellRenderer();
        ((Map) model.getCellRendererMap()).put(12, cellRenderer);
    }

    /**
     * Builds a new list pane for one section, sorted descending on the "syncDetail" key, with
     * SyncDetailCellRenderer registered under the same view type that is set as the current view.
     */
    private ContactsListPane getListPane() {
        ContactsListPaneModel model = new ContactsListPaneModel();
        model.setCurrentViewType(12);
        model.setViewGroupType(100);
        HashMap colMap = new HashMap<>();
        colMap.put("name", "forSync");
        colMap.put("sname", "syncDetail");
        model.getColumnList().add(colMap);
        model.setSortKey("syncDetail");
        model.setSortType(IListView.SORT_DESCENDING);
        model.setCellWidth(adapterUtil.getLocalBaseSize("CONTACTS_SYNC_CARD_WIDTH"));
        SyncDetailCellRenderer cellRenderer = new SyncDetailCellRenderer();
        ((Map) model.getCellRendererMap()).put(12, cellRenderer);

        ContactsListPane listPane = new ContactsListPane(model);
        listPane.setTableLocation(0, 0);
        // Registers this panel so that card clicks in every section reach isListViewClicked.
        listPane.addIsListViewListener(this);
        // Wheel events over a card list are delivered to the icon view's own scroll pane, not to
        // the outer one. This listener replays each event to every wheel listener of the outer
        // scrollPane, so the wheel scrolls the whole column of sections.
        for (IListView iListView : listPane.getViewList()) {
            if (iListView instanceof ContactsIconView) {
                ((ContactsIconView) iListView).getScrollPane().addMouseWheelListener(new MouseWheelListener() {
                    @Override
                    public void mouseWheelMoved(MouseWheelEvent e) {
                        MouseWheelListener[] mouseWheelListeners = scrollPane.getMouseWheelListeners();
                        for(MouseWheelListener mouseWheelListener : mouseWheelListeners) {
                            mouseWheelListener.mouseWheelMoved(e);
                        }
                    }
                });
            }
        }

        return listPane;
    }

    /**
     * Rebuilds all sections from scratch, so earlier sections are removed. Both lists are iterated
     * directly and must not be null. SyncFailedShower calls this on the event thread after loading
     * the data.
     */
    public void showContactsItems(List<ContactsItem> failedOutItems, List<ContactsItem> failedInItems) {
        title.setVisible(true);
        cardsPane.removeAll();
        // Width of three cards; it is used as each list pane's minimum width so that cards wrap
        // three per row, which the height calculation below relies on.
        int width = adapterUtil.getLocalBaseSize("CONTACTS_SYNC_CARD_WIDTH") * 3;
        Font causeFont = adapterUtil.getGlobalFont("SMALL_FONT");
        // Cause label width is fixed at 16 line heights of the small font; the unknown section
        // later divides it by 16 to get back exactly one line height.
        int causeW = adapterUtil.getStringH(causeFont) * 16;
        int row = 0;

        // Disabled-type failures are keyed by the contact's type, so each type gets its own
        // section. HashMap iteration order is unspecified, so these sections can appear in any
        // order.
        Map<String, List<ContactsItem>> disableCache = new HashMap<>();
        List<ContactsItem> unversionCache = new ArrayList<>();
        List<ContactsItem> unknownCache = new ArrayList<>();

        // 失败数据分类（失败码：1 禁用，2 未知，3 未升级）
        for (ContactsItem contactsItem : failedInItems) {
            // Code 1 is collected only from incoming items and requires the item to have a
            // contact. Items with codes other than 1, 2 and 3 are not shown.
            if (contactsItem.getSyncFailedCode() == 1) {
                List<ContactsItem> nodeCache = disableCache.get(contactsItem.getContact().getType());
                if (nodeCache == null) {
                    nodeCache = new ArrayList<>();
                    disableCache.put(contactsItem.getContact().getType(), nodeCache);
                }
                nodeCache.add(contactsItem);
            } else if (contactsItem.getSyncFailedCode() == 3) {
                unversionCache.add(contactsItem);
            } else if (contactsItem.getSyncFailedCode() == 2) {
                unknownCache.add(contactsItem);
            }
        }
        // Outgoing items are collected only for codes 3 and 2.
        for (ContactsItem contactsItem : failedOutItems) {
            if (contactsItem.getSyncFailedCode() == 3) {
                unversionCache.add(contactsItem);
            } else if (contactsItem.getSyncFailedCode() == 2) {
                unknownCache.add(contactsItem);
            }
        }

        // 按1次同步的缺陷分布画到界面上
        for (Map.Entry<String, List<ContactsItem>> entry : disableCache.entrySet()) {
            // Spacer row two spacing units high; the trailing "!" in MigLayout fixes minimum,
            // preferred and maximum height to that value.
            cardsPane.add(new JLabel(), "cell 0 " + row + ", h " + space * 2 + "!, span");
            row++;
            JLabel failCause = new JLabel(getFailedCause(1, entry.getKey()));
            failCause.setFont(causeFont);
            // The label is indented four spacing units; the button is later added to the same
            // cell, so it flows to the right of the label on the same row.
            cardsPane.add(failCause, "cell 0 " + row + ", w " + causeW + ", gapleft " + (space * 4));
            OButtonEx goSetting = new OButtonEx("", OButtonExModel.ButtonLevel.PAGE,
                    OButtonExModel.ButtonUsage.DARKBACKGROUND);
            goSetting.setText(adapterUtil.getLocalString("Contacts_DataSync_Fail_DISENABLED_GoSetting"));
            OButtonExModel cmodel = (OButtonExModel) goSetting.getModel();
            // Sets the private btnFont field of the button model by reflection so the button text
            // uses the same small font as the label. If the field cannot be set, the exception is
            // dropped and the button keeps its default font.
            try {
                Field declaredField = OButtonExModel.class.getDeclaredField("btnFont");
                declaredField.setAccessible(true);
                declaredField.set(cmodel, causeFont);
            } catch (Exception ex) {
            }
            // The minimum size is the text width plus two line heights, by one line height plus
            // one spacing unit; for text 60 px wide, line height 14 and spacing 5, that gives 88 x
            // 19.
            goSetting.setMinimumSize(new Dimension(adapterUtil.getStringW(goSetting.getBtnFont(), goSetting.getText()) + (adapterUtil.getStringH(goSetting.getBtnFont()) * 2),
                    adapterUtil.getStringH(goSetting.getBtnFont()) + space));
            // Copied into a local so the anonymous listener can capture the type key of this
            // section.
            String nodeId = entry.getKey();
            // On click, the target is the settings page item. The first parent id of the type's
            // node that starts with "1" is added as refreshPage data; if no parent matches, the
            // message has no refreshPage. The OriSetting app is then asked to select that left
            // menu item.
            goSetting.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    HashMap<String, Object> msg = new HashMap<String, Object>();
                    msg.put("itemid", "OriExplorer.PipsSettingPage");
                    // 取1开头的父节点
                    Percnode percNode = OISEditorProcessor.getPercNode("1", nodeId, false, true);
                    for (String pId : percNode.getParentIdList()) {
                        if (!pId.startsWith("1")) {
                            continue;
                        }
                        HashMap<String, Object> refreshData = new HashMap<String, Object>();
                        refreshData.put("contentType", 4);
                        refreshData.put("parentId", pId);
                        msg.put("refreshPage", refreshData);
                        break;
                    }
                    OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem", new Object[] { msg }, true);
                }
            });
            cardsPane.add(goSetting, "cell 0 " + row + ", span");

            int count = entry.getValue().size();
            ContactsListPane listPane = getListPane();
            List<ContactsItem> itemList = syncFailSort(entry.getValue());
            listPane.addItems(itemList);
            // Row count is count/3 rounded up, times the card height: 7 items give 2 + 1 = 3 rows
            // and 6 items give 2 rows.
            int height = (count / 3 + ((count % 3 != 0) ? 1 : 0))
                    * adapterUtil.getLocalBaseSize("CONTACTS_SYNC_CARD_HEIGHT");
            listPane.setMinimumSize(new Dimension(width, height));
            // Opened only after the items and minimum size are set.
            listPane.openListPane();
            cardsPane.add(listPane, "growx, span");
            // The list pane takes the row after the cause row, so the counter moves past both rows
            // before the next spacer.
            row += 2;
        }

        // 未升级
        if (!unversionCache.isEmpty()) {
            cardsPane.add(new JLabel(), "cell 0 " + row + ", h " + space * 2 + "!, span");
            row++;
            JLabel failCause = new JLabel(getFailedCause(3, null));
            failCause.setFont(causeFont);
            cardsPane.add(failCause, "cell 0 " + row + ", w " + causeW + ", gapleft " + (space * 4));
            OButtonEx goSetting = new OButtonEx("", OButtonExModel.ButtonLevel.PAGE,
                    OButtonExModel.ButtonUsage.DARKBACKGROUND);
            goSetting.setText(adapterUtil.getLocalString("Contacts_DataSync_Fail_UNVERSION_GoSetting"));
            OButtonExModel cmodel = (OButtonExModel) goSetting.getModel();
            try {
                Field declaredField = OButtonExModel.class.getDeclaredField("btnFont");
                declaredField.setAccessible(true);
                declaredField.set(cmodel, causeFont);
            } catch (Exception ex) {
            }
            goSetting.setMinimumSize(new Dimension(adapterUtil.getStringW(goSetting.getBtnFont(), goSetting.getText()) + (adapterUtil.getStringH(goSetting.getBtnFont()) * 2),
                    adapterUtil.getStringH(goSetting.getBtnFont()) + space));
            goSetting.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    HashMap<String, Object> msg = new HashMap<String, Object>();
                    msg.put("itemid", "OriSetting.VersionUpdatePage");
                    OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem", new Object[] { msg }, true);
                }
            });
            cardsPane.add(goSetting, "cell 0 " + row + ", span");

            int count = unversionCache.size();
            ContactsListPane listPane = getListPane();
            List<ContactsItem> itemList = syncFailSort(unversionCache);
            listPane.addItems(itemList);
            int height = (count / 3 + ((count % 3 != 0) ? 1 : 0))
                    * adapterUtil.getLocalBaseSize("CONTACTS_SYNC_CARD_HEIGHT");
            listPane.setMinimumSize(new Dimension(width, height));
            listPane.openListPane();
            cardsPane.add(listPane, "growx, span");
            row += 2;
        }

        // 未知，未升级且对方数据，未知错误
        if (!unknownCache.isEmpty()) {
            cardsPane.add(new JLabel(), "cell 0 " + row + ", h " + space * 2 + "!, span");
            row++;
            JLabel failCause = new JLabel(getFailedCause(2, null));
            failCause.setFont(adapterUtil.getGlobalFont("SMALL_FONT"));
            cardsPane.add(failCause, "cell 0 " + row + ", w " + causeW + ", gapleft " + (space * 4));
            cardsPane.add(new JLabel(), "cell 0 " + row + ", h " + causeW / 16 + "!, span");

            int count = unknownCache.size();
            ContactsListPane listPane = getListPane();
            List<ContactsItem> itemList = syncFailSort(unknownCache);
            listPane.addItems(itemList);
            int height = (count / 3 + ((count % 3 != 0) ? 1 : 0))
                    * adapterUtil.getLocalBaseSize("CONTACTS_SYNC_CARD_HEIGHT");
            listPane.setMinimumSize(new Dimension(width, height));
            listPane.openListPane();
            cardsPane.add(listPane, "growx, span");
            row += 2;
        }
    }

    /**
     * Code 1 fills the localized template with the display name of the contact type. Code 3 gives
     * the not-upgraded text; code 2 and any other code give the unknown text.
     */
    private String getFailedCause(int code, String type) {
        switch (code) {
            case 1 :
                String cause = adapterUtil.getLocalString("Contacts_DataSync_Fail_DISENABLED");
                return String.format(cause, getContactTypeName(type));
            case 2 :
                return adapterUtil.getLocalString("Contacts_DataSync_Fail_UNKNOWN");
            case 3 :
                return adapterUtil.getLocalString("Contacts_DataSync_Fail_UNVERSION");
            default :
                return adapterUtil.getLocalString("Contacts_DataSync_Fail_UNKNOWN");
        }
    }

    /**
     * Matches the key against each type's name or node id and returns the display name. Null,
     * empty or unmatched keys give "", so the template is filled with an empty name.
     */
    private String getContactTypeName(String type) {
        if (type == null || type.isEmpty()) {
            return "";
        }

        for (ContactsType contactsType : ContactsProcessor.getTypes(true)) {
            if (contactsType.getName().equals(type) || contactsType.getNodeId().equals(type)) {
                return contactsType.getName();
            }
        }
        return "";
    }

    @Override
    public void isListViewClicked(IsListViewEvent event) {
        // Only event id 3 opens an editor. A vcard takes precedence over a contact, the same
        // priority as syncFailSort, and the editor is locked to the app frame and made read-only.
        if (event.getEventID() == 3) {
            ContactsItem item = (ContactsItem) event.getViewData().getBusinessData();
            ContactsEditor contactEditor;
            if (item.getVcard() != null) {
                contactEditor = ContactsEditorFactory.getVcardEditor(item.getVcard());
                contactEditor.lockFrame(ContactsCacheManager.getAppFrame());
                contactEditor.readOnly();
            } else if (item.getContact() != null) {
                contactEditor = ContactsEditorFactory
                        .getContactEditor(item.getContact(), ContactsEditorFactory.FROM_APP, false);
                contactEditor.lockFrame(ContactsCacheManager.getAppFrame());
                contactEditor.readOnly();
            } else if (item.getGroup() != null) {
            }
        }
    }


    // vcard,contact,group
    private List<ContactsItem> syncFailSort(List<ContactsItem> items) {
        List<ContactsItem> vcards = new ArrayList<>();
        List<ContactsItem> contacts = new ArrayList<>();
        List<ContactsItem> groups = new ArrayList<>();
        if(items != null && !items.isEmpty()) {
            for(ContactsItem item : items) {
                if(item.getVcard() != null) {
                    vcards.add(item);
                } else if(item.getContact() != null) {
                    contacts.add(item);
                } else if (item.getGroup() != null) {
                    groups.add(item);
                }
            }
        }
        vcards.addAll(contacts);
        vcards.addAll(groups);
        return vcards;
    }

}
