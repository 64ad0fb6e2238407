/*
 * Lists the items whose sync failed, grouped by failure type, inside a scrollable card area under
 * a title. `showContactsItems` clears and rebuilds the cards from a map of failure type to items:
 * an UNVERSION group gets a cause label, a button that asks the settings app to open a page, and a
 * list, while an UNKNOWN group gets a label and a list. Each list comes from `getListPane`, which
 * sizes the list to the full height of its rows and passes wheel scrolling on to the outer scroll
 * pane, so only the outer pane scrolls.
 */
package com.dordenia.app.explorer.percept.sync;

import com.dordenia.app.explorer.data.constant.SyncFailedType;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.widget.islist.OIsListPane;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsMiddleSimpleRenderer;
import com.dordenia.app.explorer.widget.islist.model.IsListPaneModel;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.event.IsListViewEvent;
import com.dordenia.framework.widget.basic.event.IsListViewListener;
import com.dordenia.framework.widget.basic.listView.IconTable;
import com.dordenia.framework.widget.basic.listView.IconView;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class SyncFailDetailPane extends BasePanel implements IsListViewListener{
	
	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	/**
	 * Base gap that the layouts below double or quadruple.
	 */
	private int space = adapterUtil.getGlobalBaseSize("SPACING");

	private JLabel title;
	private JComponent cardsPane;
	private JScrollPane scrollPane;
	
	public SyncFailDetailPane(){
		setBackground(adapterUtil.getGlobalColor("SOFT_BLUE"));
		createComps();
	}
	
	private void createComps() {
		// One full-width column; rows are a 2×space gap, the title, another 2×space gap, then the
		// growing scroll area, so with space 5 the row spec is "10[]10[grow]".
		setLayout(new MigLayout("insets 0","[100%]",space*2+"[]"+space*2+"[grow]"));
		
		title = new JLabel(adapterUtil.getLocalString("Sync_Failed_Tip"));
		title.setFont(adapterUtil.getGlobalFont("BODY_FONT"));
		add(title,"gapleft "+space*2+", gapright "+space*2+",span");
		title.setVisible(false);
		
		// `JComponent` is abstract, so an empty anonymous subclass serves as the scroll view.
		cardsPane = new JComponent(){};
		cardsPane.setLayout(new MigLayout("insets 0","[100%]","[]"));
		scrollPane = new JScrollPane(cardsPane);
		scrollPane.setBorder(null);
		scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        OScrollBar scrollBar = new OScrollBar(JScrollBar.VERTICAL,
				adapterUtil.getGlobalColor("SYSTEM_BLUE"));
		scrollPane.setVerticalScrollBar(scrollBar);
		add(scrollPane,"span, grow");
	}
	
	/**
	 * Expected on the event thread, as the controller calls it. `removeAll` makes repeated calls
	 * rebuild the cards rather than append to them; a type missing from the map skips its group,
	 * so an empty map leaves just the title.
	 */
	public void showContactsItems(final Map<SyncFailedType, List<IsView>> detail){
		title.setVisible(true);
		cardsPane.removeAll();
		if(detail.containsKey(SyncFailedType.UNVERSION)){
			showUnversions(detail.get(SyncFailedType.UNVERSION));
			// A spacer 2×space tall in row 2 separates the UNVERSION group from the UNKNOWN cause
			// label placed in row 3.
			cardsPane.add(new JLabel(),"cell 0 2, h "+space*2+"!, span");
		}
		if(detail.containsKey(SyncFailedType.UNKNOWN)){
			showUnknowns(detail.get(SyncFailedType.UNKNOWN));
		}
		cardsPane.revalidate();
	}
	
	public void showUnversions(List<IsView> isViews){
		Font causeFont = adapterUtil.getGlobalFont("SMALL_FONT");
		// The label width is 16 line heights; for example, a text height of 12 gives 192 px.
		int causeW = adapterUtil.getStringH(causeFont)*16;
		JLabel failedCause = new JLabel(adapterUtil.getLocalString("Sync_Failed_UNVERSION"));
		failedCause.setFont(causeFont);
		cardsPane.add(failedCause,"cell 0 0, w "+causeW+", gapleft "+space*4);
		OButtonEx goSetting = new OButtonEx("",OButtonExModel.ButtonLevel.PAGE,OButtonExModel.ButtonUsage.DARKBACKGROUND);
		goSetting.setText(adapterUtil.getLocalString("Sync_Failed_UNVERSION_GoSetting"));
		OButtonExModel cmodel = (OButtonExModel)goSetting.getModel();
		// the button model has no setter for its font, so set the private field directly
		try {
			Field declaredField = OButtonExModel.class.getDeclaredField("btnFont");
			declaredField.setAccessible(true);
			declaredField.set(cmodel, causeFont);
		} catch (Exception e1) {
		}
		// The minimum width is the text width plus two line heights, and the minimum height is one
		// line height plus space; for example, text width 80, height 12 and space 5 give 104×17.
		goSetting.setMinimumSize(new Dimension(
			adapterUtil.getStringW(goSetting.getBtnFont(), goSetting.getText())+
													adapterUtil.getStringH(goSetting.getBtnFont())*2,
			adapterUtil.getStringH(goSetting.getBtnFont())+space));
		goSetting.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				HashMap<String,Object> msg = new HashMap<String,Object>();
				// Asks the settings app to select the left-menu item with this id.
				msg.put("itemid", "OriSetting.VersionUpdatePage");
				OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem", new Object[]{msg}, true);
			}
		});
		cardsPane.add(goSetting,"cell 0 0, span");
		OIsListPane listPane = getListPane();
		cardsPane.add(listPane,"growx, span, growy");
		listPane.openListPane();
		listPane.addIsList(isViews);
	}

	public void showUnknowns(List<IsView> isViews){
		Font causeFont = adapterUtil.getGlobalFont("SMALL_FONT");
		int causeW = adapterUtil.getStringH(causeFont)*16;
		JLabel failedCause = new JLabel(adapterUtil.getLocalString("Sync_Failed_UNKNOWN"));
		failedCause.setFont(causeFont);
		// Row 3 puts this group below the spacer that `showContactsItems` adds in row 2.
		cardsPane.add(failedCause,"cell 0 3, w "+causeW+", span, gapleft "+space*4);
		OIsListPane listPane = getListPane();
		cardsPane.add(listPane,"growx, span, growy");
		listPane.openListPane();
		listPane.addIsList(isViews);
	}
	
	@Override
	public void isListViewClicked(IsListViewEvent event) {
		if(event.getEventID() == 3){
		}
	}

	/**
	 * Builds a new list pane for each group, with three columns whose keys map to localized
	 * headers and sorted by the localized updated-time header.
	 */
	private OIsListPane getListPane(){		
		IsListPaneModel panemodel = new IsListPaneModel();
		panemodel.setCurrentViewType(11);
		panemodel.setMultiChoose(false);
		panemodel.setViewGroupType(100);
		// The renderer is registered under view type 11, the same type that is read back below as
		// an `IconView`.
		panemodel.getCellRendererMap().put(11, new IsMiddleSimpleRenderer());
		panemodel.setViewGroupType(102);
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, String> colMap = new HashMap<String, String>();
		colMap.put("name", "localtitle");
		colMap.put("sname", adapterUtil.getLocalString("Pips_TableHeader_Localtitle"));
		list.add(colMap);
		colMap = new HashMap<String, String>();
		colMap.put("name", "createdtime");
		colMap.put("sname", adapterUtil.getLocalString("Pips_TableHeader_createdtime"));
		list.add(colMap);
		colMap = new HashMap<String, String>();
		colMap.put("name", "updatedtime");
		colMap.put("sname", adapterUtil.getLocalString("Pips_TableHeader_updatedtime"));
		list.add(colMap);
		panemodel.setColumnList(list);
		panemodel.setSortType(301);
		panemodel.setSortKey(adapterUtil.getLocalString("Pips_TableHeader_updatedtime"));		
		panemodel.setCurrentViewType(11);		        	
		final OIsListPane listPane = new OIsListPane(panemodel);
		final IconTable table = ((IconView)listPane.getViewByType(11)).getTable();
		// grow the list pane to the full height of its rows
		table.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				// Adds up every row's height, for example three rows of 24 give 72; setting that
				// as the minimum height and revalidating lets the outer scroll pane take over
				// scrolling.
				int needHeight = 0;
				for (int i = 0; i < table.getRowCount(); i++) {
					needHeight += table.getRowHeight(i);
				}
				listPane.setMinimumSize(new Dimension(listPane.getWidth(), needHeight));
				SyncFailDetailPane.this.revalidate();
			}
		});
		// forward wheel events from the inner list scroll pane to the outer one
		try {
			// Reflection reaches the view's private scroll pane; if it fails, the exception is
			// swallowed and wheel events stay with the inner pane.
			Field declaredField = IconView.class.getDeclaredField("scrollPane");
			declaredField.setAccessible(true);
			JScrollPane scrollPane = (JScrollPane)declaredField.get(listPane.getViewByType(11));
			scrollPane.addMouseWheelListener(new MouseWheelListener() {
				@Override
				public void mouseWheelMoved(MouseWheelEvent e) {
					// Hands the event to every wheel listener of the outer scroll pane, so turning
					// the wheel over a list moves the outer view.
					MouseWheelListener[] mouseWheelListeners = SyncFailDetailPane.this.scrollPane.getMouseWheelListeners();
					for (MouseWheelListener mouseWheelListener : mouseWheelListeners) {
						mouseWheelListener.mouseWheelMoved(e);
					}
				}
			});
		} catch (Exception e) {
		}
		return listPane;
	}
}
