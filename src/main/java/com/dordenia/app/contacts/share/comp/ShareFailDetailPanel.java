/*
 * Shows the contacts whose share failed: a localized title above a scroll pane holding a contacts
 * list configured with the sync-detail card renderer. showFailInfos builds a new list pane, loads
 * the given items and places it in the scroll pane's content panel. An item event with ID 3 opens
 * a read-only editor for the item's card or contact, locked to the application frame. Wheel events
 * over the list's own scroll pane are passed on to the outer scroll pane's listeners.
 */
package com.dordenia.app.contacts.share.comp;

import com.dordenia.app.contacts.datasync.view.SyncDetailCellRenderer;
import com.dordenia.app.contacts.view.list.ContactsListPane;
import com.dordenia.app.contacts.view.list.comp.ContactsIconView;
import com.dordenia.app.contacts.view.list.model.ContactsListPaneModel;
import com.dordenia.app.contacts.main.edit.ContactsEditor;
import com.dordenia.app.contacts.main.edit.ContactsEditorFactory;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.app.contacts.main.model.ContactsItem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.event.IsListViewEvent;
import com.dordenia.framework.widget.basic.event.IsListViewListener;
import com.dordenia.framework.widget.basic.listView.IListView;

import java.awt.BorderLayout;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class ShareFailDetailPanel extends BasePanel implements IsListViewListener{
	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	private int space = adapterUtil.getGlobalBaseSize("SPACING");
	private JLabel title;
	private JComponent cardsPane;
	private JScrollPane scrollPane;

	public ShareFailDetailPanel() {
		this.setBackground(adapterUtil.getGlobalColor("SOFT_BLUE"));
		createComps();
	}

    private void createComps() {
        // The rows are a gap of twice SPACING, the title, the same gap again, then the growing
        // list row. With SPACING 5 this reads "10[]10[grow]".
        setLayout(new MigLayout("insets 0", "[100%]", space * 2 + "[]" + space * 2 + "[grow]"));
        title = new JLabel(adapterUtil.getLocalString("Share_Fail_TipDetail"));
        title.setFont(adapterUtil.getGlobalFont("BODY_FONT"));
        add(title, "gapleft " + space * 2 + ", gapright " + space * 2 + ", gaptop " + (space * 2) + ",span");
        cardsPane = new JPanel();
        cardsPane.setOpaque(false);
        // BorderLayout lets the list pane placed at CENTER fill the whole scrolled area.
        cardsPane.setLayout(new BorderLayout());
        scrollPane = new JScrollPane(cardsPane);
        scrollPane.setBorder(null);
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        // Content wider than the view cannot be scrolled sideways; a vertical bar appears only
        // when the list is taller than the view.
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        OScrollBar scrollBar = new OScrollBar(1, adapterUtil.getGlobalColor("SYSTEM_BLUE"));
        scrollPane.setVerticalScrollBar(scrollBar);
        add(scrollPane, "span, grow");
    }

	/**
	 * Each call builds a fresh list pane through getListPane and adds it at CENTER.
	 */
	public void showFailInfos(List<ContactsItem> isViews){
		ContactsListPane listPane = getListPane();
		listPane.addItems(isViews);
		listPane.openListPane();
		cardsPane.add(listPane, BorderLayout.CENTER);
	}

	@Override
	public void isListViewClicked(IsListViewEvent event) {
		// 打开item
		if(event.getEventID() == 3){
			// Only event ID 3 is handled. The item's vcard is checked before its contact, so an
			// item holding both opens the card editor, and a group item or one with none of these
			// does nothing.
			ContactsItem item = (ContactsItem)event.getViewData().getBusinessData();
			if(item.getVcard() != null){// 名片
				ContactsEditor contactEditor = ContactsEditorFactory.getVcardEditor(item.getVcard());
				contactEditor.lockFrame(ContactsCacheManager.getAppFrame());
				contactEditor.readOnly();
				return;
			}
			if(item.getContact() != null){// 联系人
				ContactsEditor contactEditor = ContactsEditorFactory.getContactEditor(item.getContact(), ContactsEditorFactory.FROM_APP, false);
				contactEditor.lockFrame(ContactsCacheManager.getAppFrame());
				contactEditor.readOnly();
				return;
			}
			if(item.getGroup() != null){// 联系人组
				return;
			}
		}
	}

	private ContactsListPane getListPane() {
		final ContactsListPaneModel model = new ContactsListPaneModel();
		// The renderer below is registered under the same key 12 as the current view type. The
		// list is sorted descending on the syncDetail key, which the column map also uses as
		// sname.
		model.setCurrentViewType(12);
		model.setViewGroupType(100);
		HashMap colMap = new HashMap();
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
		listPane.addIsListViewListener(this);

		List<IListView> list = listPane.getViewList();
		for (IListView iListView : list) {
			if(iListView instanceof ContactsIconView){
				((ContactsIconView) iListView).getScrollPane().addMouseWheelListener(new MouseWheelListener() {

					@Override
					public void mouseWheelMoved(MouseWheelEvent e) {
						// Forwarding to every wheel listener of the outer scroll pane makes the
						// wheel scroll the whole panel instead of only the inner list view.
						MouseWheelListener[] mouseWheelListeners = scrollPane.getMouseWheelListeners();
						for (MouseWheelListener mouseWheelListener : mouseWheelListeners) {
							mouseWheelListener.mouseWheelMoved(e);
						}
					}
				});
			}
		}
		return listPane;
	}

}
