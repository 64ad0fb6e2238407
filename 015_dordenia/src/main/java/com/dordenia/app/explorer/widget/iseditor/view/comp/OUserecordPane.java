/*
 * A two-tab pane that switches between the share-record panel and the usage-record panel. Each tab
 * item carries a string key that doubles as a CardLayout card name. itemValueChanged shows the
 * card named by the selected item's data. The share-record tab and card are shown first.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTabbedList;
import com.dordenia.framework.widget.basic.event.ItemSelectionEvent;
import com.dordenia.framework.widget.basic.event.ItemSelectionListener;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;

import javax.swing.JPanel;

public class OUserecordPane extends JPanel implements ItemSelectionListener{

	private OTabbedList tabbedList;
	private JPanel panelMain;
	private CardLayout cardLayout;
	private OUsageRecordPanel panelUsagerecord;
	private OShareRecordPanel panelSharerecord;
	private UIAdapterUtil adapter;
	
	public OUserecordPane(InfoSnippet info){
		adapter = UIAdapterUtil.getInstance();
		this.setLayout(new BorderLayout());
		this.setOpaque(false);
		tabbedList = new OTabbedList();
		tabbedList.getModel().setRoundSize(0);
		tabbedList.addItemSelectionListener(this);
		// These data keys must match the card names used in panelMain.add exactly, including case,
		// or switching to that tab shows nothing new.
		tabbedList.addTabItem(adapter.getLocalString("ISEditor_Label_ShareRecord"), "sharerecord");
		tabbedList.addTabItem(adapter.getLocalString("ISEditor_Label_UsageRecord"), "usageRecord");
		tabbedList.setOpaque(false);
		// Tab width is one and a half times TAB_WIDTH in integer math. For example, 80 * 3 / 2 =
		// 120 and 81 * 3 / 2 = 121.
		int itemWidth = adapter.getGlobalBaseSize("TAB_WIDTH")*3/2;
		tabbedList.getModel().setItemWidth(itemWidth);
		tabbedList.getModel().setItemNoSelectedBackColor(adapter.getLocalColor("ISEDITOR_TAB_NOSELECT_BGCOLOR"));
		tabbedList.getModel().setItemHoverBackColor(adapter.getLocalColor("ISEDITOR_TAB_HOVER_BGCOLOR"));
		tabbedList.getModel().setItemPressedBackColor(adapter.getLocalColor("ISEDITOR_TAB_PRESSED_BGCOLOR"));
		tabbedList.getModel().setItemSelectedBackColor(adapter.getLocalColor("ISEDITOR_TAB_SELECT_BGCOLOR"));
		tabbedList.getModel().setItemSelectedTxtColor(adapter.getGlobalColor("BLACK"));
		tabbedList.getModel().setTxtColor(adapter.getGlobalColor("BLACK"));
		tabbedList.getModel().setBorderColor(adapter.getLocalColor("ISEDITOR_TAB_SELECT_BORDERCOLOR"));
		tabbedList.getModel().setNoSelectBorderColor(adapter.getLocalColor("ISEDITOR_TAB_NOSELECT_BORDERCOLOR"));
		tabbedList.getModel().setBottomSpace(2);
		tabbedList.getModel().setHeaderSpace(0);
		tabbedList.getModel().setLeftSpace(0);
		tabbedList.getModel().setItemSpace(0);
		
		// Both panels are built up front from the same snippet, so their tables are filled before
		// either is shown.
		panelUsagerecord = new OUsageRecordPanel(info);
		panelSharerecord = new OShareRecordPanel(info);
		
		panelMain = new JPanel();
		panelMain.setOpaque(false);
		// No horizontal gap, and a 2-pixel vertical gap around the shown card.
		cardLayout = new CardLayout(0, 2);
		panelMain.setLayout(cardLayout);
		
		panelMain.add(panelSharerecord, "sharerecord");
		panelMain.add(panelUsagerecord, "usageRecord");
		
		// The card shown and the selected tab index both start on share records, so the tab and
		// the panel agree before any click.
		cardLayout.show(panelMain, "sharerecord");
		tabbedList.setSelectedIndex(0);
		tabbedList.setPreferredSize(new Dimension(adapter.getLocalBaseSize("ISEDITOR_COMP_TAB_WIDTH"), 
													adapter.getLocalBaseSize("ISEDITOR_COMP_TAB_HEIGHT")));
		
		add(tabbedList, BorderLayout.NORTH);
		add(panelMain, BorderLayout.CENTER);
	}
	
	public void itemValueChanged(ItemSelectionEvent ise) {

		Object data = ise.getData();
		// Null data is ignored. CardLayout.show with an unknown name also leaves the current card
		// in place.
		if(data != null){
			cardLayout.show(panelMain, data.toString());
		}
	}

}
