/*
 * Lists the contacts whose share failed, as cards below a title, in a panel that scrolls
 * vertically. showFailInfos builds a fresh ContactsListPane for the given items and places it in
 * the scrolled card area. The panel listens to that list, and a double-click on a card opens a
 * read-only editor for the card's vCard or contact. Wheel events that reach the list's inner icon
 * scroll pane are passed on to the outer scroll pane's listeners.
 */
package com.dordenia.app.contacts.view.sharecomp;

import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.main.model.ContactsItem;
import com.dordenia.app.contacts.view.editor.ContactsEditor;
import com.dordenia.app.contacts.view.editor.ContactsEditorFactory;
import com.dordenia.app.contacts.view.list.ContactsListPane;
import com.dordenia.app.contacts.view.list.comp.ContactsIconView;
import com.dordenia.app.contacts.view.list.model.ContactsListPaneModel;
import com.dordenia.app.contacts.view.sync.SyncDetailCellRenderer;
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

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class ShareFailDetailPanel extends BasePanel implements IsListViewListener {
	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	private int space = adapterUtil.getGlobalBaseSize("SPACING");
	private JLabel title;
	private JComponent cardsPane;
	private JScrollPane scrollPane;

	public ShareFailDetailPanel() {
		setBackground(adapterUtil.getGlobalColor("SOFT_BLUE"));
		createComps();
	}

	private void createComps() {
		// The row spec is a gap, the title row, a gap and a growing row; with SPACING 5 it reads
		// "10[]10[grow]", so the scroll pane takes all remaining height.
		setLayout(new MigLayout("insets 0", "[100%]",
				space * 2 + "[]" + space * 2 + "[grow]"));
		
		title = new JLabel(adapterUtil.getLocalString("Share_Fail_TipDetail"));
		title.setFont(adapterUtil.getGlobalFont("BODY_FONT"));
		add(title, "gapleft " + space * 2 + ", gapright " + space * 2
				+ ", gaptop " + space * 2 + ",span");

		cardsPane = new JPanel();
		cardsPane.setOpaque(false);
		// BorderLayout lets the list pane added at CENTER fill the whole viewport.
		cardsPane.setLayout(new BorderLayout());

		scrollPane = new JScrollPane(cardsPane);
		scrollPane.setBorder(null);
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
		scrollPane
				.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane
				.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		OScrollBar scrollBar = new OScrollBar(
				JScrollBar.VERTICAL, adapterUtil.getGlobalColor("SYSTEM_BLUE"));
		scrollPane.setVerticalScrollBar(scrollBar);
		add(scrollPane, "span, grow");
	}

	/**
	 * Each call builds a new list pane, with its own model and listeners, and adds it to the card
	 * area.
	 */
	public void showFailInfos(List<ContactsItem> isViews) {
		ContactsListPane listPane = getListPane();
		listPane.addItems(isViews);
		listPane.openListPane();
		cardsPane.add(listPane, BorderLayout.CENTER);
	}
	
	@Override
	public void isListViewClicked(IsListViewEvent event) {
		// 3: 双击名片
		if(event.getEventID() == 3) {
			// The fields are tried in order vCard, contact, group, so an item with both a vCard
			// and a contact opens the vCard editor; a group item opens nothing.
			ContactsItem item = (ContactsItem) event.getViewData().getBusinessData();
			if(item.getVcard() != null) {
				ContactsEditor contactEditor = ContactsEditorFactory.getVcardEditor(
						item.getVcard());
				// Both editors are tied to the application frame and set read-only, so failed
				// items can be viewed but not edited from here.
				contactEditor.lockFrame(ContactsCacheManager.getAppFrame());
				contactEditor.readOnly();
			} else if(item.getContact() != null) {
				ContactsEditor contactEditor = ContactsEditorFactory
						.getContactEditor(item.getContact(),
								ContactsEditorFactory.FROM_APP, false);
				contactEditor.lockFrame(ContactsCacheManager.getAppFrame());
				contactEditor.readOnly();
			} else if(item.getGroup() != null) {
				//TODO 群组详情界面查看
			}
		}
	}

	// 获得卡片面板
	private ContactsListPane getListPane() {
		ContactsListPaneModel model = new ContactsListPaneModel();
		model.setCurrentViewType(12);
		model.setViewGroupType(100);
		HashMap<String, String> colMap = new HashMap<String, String>();
		colMap.put("name", "forSync");
		colMap.put("sname", "syncDetail");
		// The column map names "forSync" and "syncDetail" for this view, and the sort below uses
		// the same "syncDetail" key, descending.
		model.getColumnList().add(colMap);

		model.setSortKey("syncDetail");
		model.setSortType(IListView.SORT_DESCENDING);

		model.setCellWidth(adapterUtil
				.getLocalBaseSize("CONTACTS_SYNC_CARD_WIDTH"));

		SyncDetailCellRenderer cellRenderer = new SyncDetailCellRenderer();
		// The renderer is registered under the same view type that was set as current above, so
		// the cards are drawn with it.
		model.getCellRendererMap().put(
				12, cellRenderer);

		ContactsListPane listPane = new ContactsListPane(model);
		listPane.setTableLocation(0, 0);
		listPane.addIsListViewListener(this);
		for(IListView iListView:listPane.getViewList()) {
			if(iListView instanceof ContactsIconView) {
				// 将卡片视图的滚轮事件转发给外层滚动面板
				((ContactsIconView)iListView).getScrollPane().addMouseWheelListener(new MouseWheelListener() {
					
					@Override
					public void mouseWheelMoved(MouseWheelEvent e) {
						// Passing the event to the outer pane's own wheel listeners lets the outer
						// pane scroll when the pointer is over a card.
						for(MouseWheelListener mouseWheelListener:scrollPane.getMouseWheelListeners()) {
							mouseWheelListener.mouseWheelMoved(e);
						}
					}
				});
			}
		}
		
		return listPane;
	}
}
