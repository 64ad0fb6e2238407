/*
 * Combines a tab strip (OTabbedList) with a content panel driven by a CardLayout, one card per
 * tab. Each tab item stores its card's id as data, and that same id names the card in the layout
 * and keys mapComps, so tab, card and component are tied together by one string. Clicking a tab
 * reaches itemValueChanged, which shows the card named by the item's data, while the select
 * methods set the strip's index and show the card themselves. With a null layout, setBounds puts
 * the strip at the top or bottom using the model's title height and gives the rest of the area to
 * the content panel.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.event.ItemSelectionEvent;
import com.dordenia.framework.widget.basic.event.ItemSelectionListener;
import com.dordenia.framework.widget.basic.model.OTabbedListModel;
import com.dordenia.framework.widget.basic.model.OTabbedPaneModel;
import com.dordenia.framework.widget.basic.plaf.OTabbedPaneUI;

import java.awt.CardLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.PanelUI;

public class OTabbedPane extends JPanel implements ChangeListener,
		MouseListener,ItemSelectionListener {

	private static final String uiClassId = "OTabbedPaneUI";

	/**
	 * Supplies the title height and vertical alignment read by setBounds; a model passed to
	 * setModel takes effect at the next setBounds call.
	 */
	private OTabbedPaneModel model; // 界面模型

	private OTabbedList tablist;

	private JPanel contentPanel;

	private CardLayout cardLayout;

	/**
	 * Card id to component; removeItem looks up the component here through the tab's data string
	 * before taking it out of contentPanel and the strip.
	 */
	private Map<String, JComponent> mapComps;

	public OTabbedPane(){
		super();
		init();
	}
	
	private void init() {
		model = new OTabbedPaneModel();
		// No layout manager: the two children get their positions only from the setBounds
		// override.
		setLayout(null);
		setOpaque(false);
		tablist = new OTabbedList();
		// The pane listens to its own strip so that tab clicks switch cards through
		// itemValueChanged.
		tablist.addItemSelectionListener(this);
		contentPanel = new JPanel();
		cardLayout = new CardLayout();
		contentPanel.setLayout(cardLayout);
		contentPanel.setOpaque(false);
		add(tablist);
		add(contentPanel);
		mapComps = new HashMap<String, JComponent>();
	}

	public String getUIClassID() {
		return uiClassId;
	}

	/**
	 * A null or blank id or name makes the call a no-op. Otherwise the component becomes a card
	 * named id, its tab is appended, the new tab is selected by looking up its index from the
	 * name, and its card is shown.
	 */
	public void addItem(String id, String sname, JComponent comp) {
		if(null == id || id.trim().isEmpty()){
			return;
		}
		if(null == sname || sname.trim().isEmpty()){
			return;
		}
		contentPanel.add(comp, id);
		mapComps.put(id, comp);
		tablist.addTabItem(sname,id);
		tablist.setSelectedIndex(tablist.getItemIndexBySname(sname));
		cardLayout.show(contentPanel, id);
	}

	/**
	 * Same checks and registration as the other addItem, but the tab goes in at index and neither
	 * the selection nor the visible card changes.
	 */
	public void addItem(String id, String sname, JComponent comp , int index) {
		if(null == id || id.trim().isEmpty()){
			return;
		}
		if(null == sname || sname.trim().isEmpty()){
			return;
		}
		contentPanel.add(comp, id);
		mapComps.put(id, comp);
		tablist.addTabItem(sname, id , index);
	}

	/**
	 * Finds the tab by display name, then uses its data (the id) as the mapComps key; the tab is
	 * removed only when a component was registered for that id, and an unknown name does nothing.
	 */
	public void removeItem(String sname) {
		OTabbedListModel.TabbedItem itemBySname = tablist.getModel().getItemBySname(sname);
		if (null == itemBySname) {
			return;
		}
		JComponent comp = mapComps.remove(itemBySname.getData().toString());
		if (null != comp) {
			contentPanel.remove(comp);
			tablist.removeTabItem(sname);
		}
	}

	public PanelUI getUI() {
		return (OTabbedPaneUI) ui;
	}

	protected void setUI(OTabbedPaneUI newUI) {
		super.setUI(newUI);
	}

	public OTabbedPaneModel getModel() {
		return model;
	}

	public void setModel(OTabbedPaneModel model) {
		this.model = model;
	}

	public OTabbedList getTablist() {
		return tablist;
	}

	/**
	 * Example with title height 30 and bounds 400x300: BOTTOM puts the strip at (0,270,400,30) and
	 * the content at (0,0,400,270); any other alignment gives the strip (0,0,400,30) and the
	 * content (0,30,400,270).
	 */
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		if (model.getVerticalAlign().equals(OTabbedPaneModel.VerticalAlign.BOTTOM)) {
			tablist.setBounds(0, height - model.getTitleHeight(), width,
					model.getTitleHeight());
			contentPanel.setBounds(0, 0, width, height
					- model.getTitleHeight());
		} else {
			tablist.setBounds(0, 0, width, model.getTitleHeight());
			contentPanel.setBounds(0, model.getTitleHeight(), width, height
					- model.getTitleHeight());
		}
	}

	public void stateChanged(ChangeEvent e) {
		repaint();
	}

	public void mouseClicked(MouseEvent e) {

	}

	public void mousePressed(MouseEvent e) {

	}

	public void mouseReleased(MouseEvent e) {

	}

	public void mouseEntered(MouseEvent e) {

	}

	public void mouseExited(MouseEvent e) {

	}

	/**
	 * The null check is needed because init calls setOpaque before the tab list is created.
	 */
	public void setOpaque(boolean isOpaque) {
		super.setOpaque(isOpaque);
		if (null != tablist) {
			tablist.setOpaque(isOpaque);
		}
	}

	/**
	 * The event data is the tab's id, which is also the card name given in addItem.
	 */
	public void itemValueChanged(ItemSelectionEvent e) {
		Object data = e.getData();
		cardLayout.show(contentPanel, data.toString());
	}
	
	public void selectItem(int index) {
		// Indices outside 0 to item count minus 1 are ignored.
		if(index < 0 || index >= tablist.getItemSize()){
			return;
		}
		OTabbedListModel.TabbedItem item = tablist.getModel().getItems().get(index);
		if(null == item){
			return;
		}
		tablist.setSelectedIndex(index);
		cardLayout.show(contentPanel, item.getData().toString());
	}
	
	public void selectItemBySname(String sname) {
		OTabbedListModel.TabbedItem item = tablist.getModel().getItemBySname(sname);
		if(null == item){
			return;
		}
		tablist.setSelectedIndex(tablist.getModel().getItems().indexOf(item));
		cardLayout.show(contentPanel, item.getData().toString());
	}
	
	/**
	 * A null or empty id is ignored; otherwise the first item whose data string equals id is
	 * selected, and no match leaves the selection unchanged.
	 */
	public void selectItemById(String id) {
		if(null == id || id.isEmpty()){
			return;
		}
		OTabbedListModel.TabbedItem item = null;
		List<OTabbedListModel.TabbedItem> items = tablist.getModel().getItems();
		for(int i = 0 ; i < items.size();i++){
			if(items.get(i).getData().toString().equals(id)){
				item = items.get(i);
				break;
			}
		}
		if(null == item){
			return;
		}
		tablist.setSelectedIndex(tablist.getModel().getItems().indexOf(item));
		cardLayout.show(contentPanel, item.getData().toString());
	}

	public void clear(){
		contentPanel.removeAll();
		mapComps.clear();
		tablist.clear();
	}

	public JPanel getContentPanel() {
		return contentPanel;
	}
	
	/**
	 * Returns an empty string when the selected item carries no data.
	 */
	public String getSelectedItemID() {
		Object data = tablist.getSelectedItem().getData();
		if(null == data){
			return "";
		}
		return data.toString();
	}
}
