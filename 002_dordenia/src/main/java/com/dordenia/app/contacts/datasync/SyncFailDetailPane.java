/*
 * Builds the panel that lists contacts whose data sync failed, split into an outgoing and an
 * incoming card list under a localized tip title. The constructor reads the spacing unit and then
 * builds every component once. Each later call to showContactsItems refills both lists from
 * DataSyncHelper and re-adds only the sections that have failures. Both lists share the controller
 * as list-view listener and pass their own wheel scrolling to one outer scroll pane, so the card
 * area scrolls as a single column.
 */
package com.dordenia.app.contacts.datasync;

import com.dordenia.app.contacts.view.list.ContactsListPane;
import com.dordenia.app.contacts.view.list.comp.ContactsIconView;
import com.dordenia.app.contacts.view.list.comp.plaf.ContactsScrollBarUI;
import com.dordenia.app.contacts.view.list.model.ContactsListPaneModel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OJImagePane;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.listView.IListView;
import com.dordenia.framework.widget.basic.plaf.OScrollBarUI;

import java.awt.Dimension;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class SyncFailDetailPane extends OJImagePane {

	private UIAdapterUtil adapterUtil;
	/**
	 * Base spacing unit from the global size table; it is doubled for the side margins and the
	 * gaps around the title.
	 */
	private int space;
	
	private JLabel title;
	
	private JLabel outLable;
	private ContactsListPane outList;
	
	private JLabel inLable;
	private ContactsListPane inList;
	
	/**
	 * Holds the section labels and lists; it is emptied and rebuilt on each showContactsItems
	 * call.
	 */
	private JComponent cardsPane;
	private DataSyncController syncController;
	/**
	 * Outer scroller around cardsPane; wheel events from the inner list views are forwarded to its
	 * listeners.
	 */
	private JScrollPane scrollPane;
	
	public SyncFailDetailPane(DataSyncController syncController) {
		super(UIAdapterUtil.getInstance().getLocalImage("/contacts/background/contactlistbg.png"),"Scaled");
		this.syncController = syncController;
		adapterUtil = UIAdapterUtil.getInstance();
		// space must be set before createComps runs, because the layout and constraint strings
		// there are built from it.
		space = adapterUtil.getGlobalBaseSize("SPACING");
		createComps();
	}

	private void createComps() {
		// Rows are a gap of twice the spacing, the title, another double gap, and then a growing
		// row that takes the scroll pane.
		setLayout(new MigLayout("insets 0", "[100%]", space*2 + "[]"+ space*2 + "[grow]"));
		title = new JLabel(adapterUtil.getLocalString("Contacts_DataSync_Fail_Tip"));
		title.setFont(adapterUtil.getGlobalFont("BODY_FONT"));
		add(title, "gapleft " + space*2 + ", gapright " + space*2 + "," + "span");
		
		//cards
		cardsPane = new JComponent(){};
		cardsPane.setLayout(new MigLayout("insets 0","[100%]", "[]" + space + "[]"));

		scrollPane = new JScrollPane(cardsPane);
		scrollPane.setBorder(null);
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// A custom vertical bar with the contacts colors and scroll bar UI replaces the scroll
		// pane's default one.
		OScrollBar scrollBar = new OScrollBar(OScrollBar.VERTICAL,
				adapterUtil.getLocalColor("CONTACTS_SCROLLBAR_BGCOLOR"));
		scrollBar.getModel().setTrackColor(adapterUtil.getLocalColor("CONTACTS_SCROLLBAR_TRACKCOLOR"));
		scrollBar.setUI((OScrollBarUI)ContactsScrollBarUI.createUI(scrollBar));
		scrollPane.setVerticalScrollBar(scrollBar);
		add(scrollPane, "span, grow");		
		
		// The renderer is registered under the same key that is passed to setCurrentViewType, so
		// that view draws its cells with SyncDetailCellRenderer.
		ContactsListPaneModel model = new ContactsListPaneModel();
		model.setCurrentViewType(12);
		model.setViewGroupType(100);
		HashMap<String, String> colMap = new HashMap<String, String>();
		colMap.put("name", "forSync");
		colMap.put("sname", "syncDetail");
		model.getColumnList().add(colMap);
		model.setSortKey("syncDetail");
		model.setCellWidth(adapterUtil.getLocalBaseSize("CONTACTS_SYNC_CARD_WIDTH"));
		SyncDetailCellRenderer cellRenderer = new SyncDetailCellRenderer();
		((Map) model.getCellRendererMap()).put(12, cellRenderer);
		outList = new ContactsListPane(model);
		outList.setTableLocation(0, 0);
		outList.addIsListViewListener(syncController);
		// Each icon view's own scroll pane passes wheel events on to every listener of the outer
		// scrollPane, so wheel motion over a card list reaches the outer scroller.
		for (IListView iListView : outList.getViewList()) {
			if (iListView instanceof ContactsIconView) {
				((ContactsIconView) iListView).getScrollPane().addMouseWheelListener(new MouseWheelListener() {
					
					@Override
					public void mouseWheelMoved(MouseWheelEvent e) {
						// The field is read when the event fires, so the listeners present at that
						// moment receive it.
						MouseWheelListener[] mouseWheelListeners = scrollPane.getMouseWheelListeners();
						for (MouseWheelListener mouseWheelListener : mouseWheelListeners) {
							mouseWheelListener.mouseWheelMoved(e);
						}
					}
				});
			}
		}
		
		outLable = new JLabel(adapterUtil.getLocalString("Contacts_DataSync_Fail_Out"));
		outLable.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		
		// The incoming list gets a fresh model and renderer built the same way, so the two lists
		// share no model state.
		model = new ContactsListPaneModel();
		model.setCurrentViewType(12);
		model.setViewGroupType(100);
		colMap = new HashMap<String, String>();
		colMap.put("name", "forSync");
		colMap.put("sname", "syncDetail");
		model.getColumnList().add(colMap);
		model.setSortKey("syncDetail");
		model.setCellWidth(adapterUtil.getLocalBaseSize("CONTACTS_SYNC_CARD_WIDTH"));
		cellRenderer = new SyncDetailCellRenderer();
		((Map) model.getCellRendererMap()).put(12, cellRenderer);
		inList = new ContactsListPane(model);
		inList.setTableLocation(0, 0);
		inList.addIsListViewListener(syncController);
		for (IListView iListView : inList.getViewList()) {
			if (iListView instanceof ContactsIconView) {
				((ContactsIconView) iListView).getScrollPane().addMouseWheelListener(new MouseWheelListener() {
					
					@Override
					public void mouseWheelMoved(MouseWheelEvent e) {
						MouseWheelListener[] mouseWheelListeners = scrollPane.getMouseWheelListeners();
						for (MouseWheelListener mouseWheelListener : mouseWheelListeners) {
							mouseWheelListener.mouseWheelMoved(e);
						}
					}
				});
			}
		}
		
		inLable = new JLabel(adapterUtil.getLocalString("Contacts_DataSync_Fail_In"));
		inLable.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		
	}

	/**
	 * Refills the card area from DataSyncHelper's failure lists. Removing everything first keeps
	 * repeated calls from stacking sections. A side with items gets its label and its list, and a
	 * side with none only has its list closed and stays out of the layout.
	 */
	public void showContactsItems(){
		cardsPane.removeAll();
		
		// Three cards fit per row, so the minimum width is three card widths.
		int width = adapterUtil.getLocalBaseSize("CONTACTS_SYNC_CARD_WIDTH")*3;
		
		int outFailSize = DataSyncHelper.getOutFailItems().size();
		if (outFailSize>0 ) {
			// The list is closed before its model is set and its items are added, and it is
			// reopened afterwards.
			outList.closeListPane();
			outList.getModel().setCurrentViewType(12);
			HashMap<String, String> colMap = new HashMap<String, String>();
			colMap.put("name", "forSync");
			colMap.put("sname", "syncDetail");
			outList.getModel().getColumnList().add(colMap);
			outList.getModel().setSortKey("syncDetail");
			outList.getModel().setSortType(300);
			outList.addItems(DataSyncHelper.getOutFailItems());
			outList.openListPane();
			
			// The row count is the size divided by three, rounded up, and it is multiplied by the
			// card height. For example, 7 items give 7/3 = 2 plus 1 for the remainder, so 3 rows,
			// while 6 items give exactly 2.
			int height = (outFailSize/3 + (outFailSize%3!=0 ? 1 : 0))*adapterUtil.getLocalBaseSize("CONTACTS_SYNC_CARD_HEIGHT");
			
			outList.setMinimumSize(new Dimension(width, height));
			// "span" keeps the label and the list each on a row of its own.
			cardsPane.add(outLable, "gapleft " + space*2 + ", gapright " + space*2 + ",span");
			cardsPane.add(outList, "growx, span");
		}else{
			// With no failures the list is closed and not re-added; the earlier removeAll already
			// took it out.
			outList.closeListPane();
		}
		
		int inFailSize = DataSyncHelper.getInFailItems().size();
		if (inFailSize>0 ) {
			inList.closeListPane();
			inList.getModel().setCurrentViewType(12);
			HashMap<String, String> colMap = new HashMap<String, String>();
			colMap.put("name", "forSync");
			colMap.put("sname", "syncDetail");
			inList.getModel().getColumnList().add(colMap);
			inList.getModel().setSortKey("syncDetail");
			inList.getModel().setSortType(300);
			inList.addItems(DataSyncHelper.getInFailItems());
			inList.openListPane();
			
			// Uses the same rounded-up row count as the outgoing list.
			int height = (inFailSize/3 + (inFailSize%3!=0 ? 1 : 0))*adapterUtil.getLocalBaseSize("CONTACTS_SYNC_CARD_HEIGHT");
			
			inList.setMinimumSize(new Dimension(width, height));
			cardsPane.add(inLable, "gapleft " + space*2 + ", gapright " + space*2 + ",span");
			cardsPane.add(inList, "growx, span");
		}else{
			inList.closeListPane();
		}
		
	}
	
}
