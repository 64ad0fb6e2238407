/*
 * Pairs an OTabbedList strip with a content panel in a CardLayout that holds one card per item. A
 * card's name is the item's id, and that id is also stored as the tab item's data, so the string
 * form of a selection event's data names the card to show. mapComps maps ids to components for
 * removal. setBounds places the strip at the top or bottom, following the model's vertical
 * alignment, with the model's title height, and gives the remaining height to the content.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.event.ItemSelectionEvent;
import com.dordenia.framework.widget.basic.event.ItemSelectionListener;
import com.dordenia.framework.widget.basic.model.OTabbedListModel.TabbedItem;
import com.dordenia.framework.widget.basic.model.OTabbedPaneModel;
import com.dordenia.framework.widget.basic.model.OTabbedPaneModel.VerticalAlign;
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

public class OTabbedPane extends JPanel implements ChangeListener, MouseListener, ItemSelectionListener{
	
	private static final String uiClassId = "OTabbedPaneUI";  
	private OTabbedPaneModel model;
	private OTabbedList tablist;
	private JPanel contentPanel;
	private CardLayout cardLayout;
	/**
	 * Maps each item id to its card component; removals reach it through the string form of the
	 * tab item's data.
	 */
	private Map<String, JComponent> mapComps; 
	
	public OTabbedPane()
	{
		init();
	}
	
	/**   
	 * 初始化
	 */
	private void init()
	{
		model = new OTabbedPaneModel();
		setLayout(null); 
		// This runs before tablist exists, which is why setOpaque checks for null.
		setOpaque(false);
		
		tablist = new OTabbedList();
		// The pane listens for selections from its own strip and switches cards in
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
	 
	@Override
	public String getUIClassID() {
		return uiClassId;
	}
	
	/**   
	 * 添加某Item项并选中
	* @param sname：Pane名字
	* @param id： 组件唯一标识 
	* @param comp：组件
	 */
	public void addItem(String id, String sname, JComponent comp)
	{
		// A null or blank id or name is ignored silently, with nothing added.
		if (id == null || id.trim().isEmpty())
			return;
		if (sname == null || sname.trim().isEmpty())
			return;
		contentPanel.add(comp, id);
		mapComps.put(id, comp); 
		tablist.addTabItem(sname, id);
		// The new item is found by its id and selected; the resulting selection event already
		// shows its card, and the card is then shown explicitly as well.
		tablist.setSelectedIndex(tablist.getModel().getItems().indexOf(tablist.getModel().getItemById(id))); 
		cardLayout.show(contentPanel, id);
	}
	
	/**   
	 * 添加某Item项
	 * @param sname：Pane名字
	 * @param id： 组件唯一标识 
	 * @param comp：组件
	 */
	public void addItem(String id, String sname, JComponent comp, int index)
	{
		if (id == null || id.trim().isEmpty())
			return;
		if (sname == null || sname.trim().isEmpty())
			return;
		// This overload inserts at the given index but neither selects the item nor changes the
		// visible card.
		contentPanel.add(comp, id);
		mapComps.put(id, comp);
		tablist.addTabItem(sname, id, index);
	}
	
	/**   
	 * 根据名字移除某项
	 */
	public void removeItem(String sname)
	{
		// Resolves name to item, item data to id, and id to component; if no component is recorded
		// for that id, the tab is left in place.
		TabbedItem itemBySname = tablist.getModel().getItemBySname(sname); 
		if(itemBySname == null)
			return;
		JComponent comp = mapComps.remove(itemBySname.getData().toString());
		if (comp == null)
			return;
		contentPanel.remove(comp); 
		tablist.removeTabItem(sname);
	}
	
	/**   
	 * 根据ID移除某项
	 */
	public void removeItemById(String id)
	{
		// Same chain starting from the id; the tab is then removed by its name.
		TabbedItem itemBySname = tablist.getModel().getItemById(id);
		if(itemBySname == null)
			return;
		JComponent comp = mapComps.remove(itemBySname.getData().toString());
		if (comp == null)
			return;  
		contentPanel.remove(comp); 
		tablist.removeTabItem(itemBySname.getSname());
	}
	
	@Override
	public PanelUI getUI() {
		// Casts the installed delegate; a delegate of another type throws ClassCastException.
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
	 * 设置位置和大小，并布局标签栏与内容面板
	 */
	public void setBounds(int x, int y, int width, int height){
		super.setBounds(x, y, width, height);
		// For example, with height 400 and title height 30, BOTTOM puts the strip at y 370 and the
		// content at 0..370. Any other alignment puts the strip at y 0 and the content at y 30
		// with height 370.
		if(model.getVerticalAlign().equals(VerticalAlign.BOTTOM))
		{
			tablist.setBounds(0, height-model.getTitleHeight(), width, model.getTitleHeight());
			contentPanel.setBounds(0, 0, width, height-model.getTitleHeight());
		}
		else 
		{
			tablist.setBounds(0, 0, width, model.getTitleHeight());  
			contentPanel.setBounds(0, model.getTitleHeight(), width, height-model.getTitleHeight());
		}
	}  

	@Override
	public void stateChanged(ChangeEvent e) {
		repaint(); 
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		
	}

	@Override
	public void mousePressed(MouseEvent e) {
		
	}

	@Override
	public void mouseReleased(MouseEvent e) { 

	}

	@Override
	public void mouseEntered(MouseEvent e) {

	}

	@Override
	public void mouseExited(MouseEvent e) {
		
	}
	
	public void setOpaque(boolean isOpaque){
		super.setOpaque(isOpaque);
		// Keeps the strip's opacity in step with the pane.
		if(tablist != null){
			tablist.setOpaque(isOpaque);
		}
	}

	@Override
	public void itemValueChanged(ItemSelectionEvent e) {
		Object data = e.getData();
		// The selected item's data must be non-null; its string form is the card name.
		cardLayout.show(contentPanel,data.toString());
	}
	
	/**   
	 * 选择某个节点：下标从0开始计
	 */
	public void selectItem(int index){
		// Out-of-range indexes are ignored instead of throwing.
		if(index<0 || index>=tablist.getItemSize())
			return;
		TabbedItem item = tablist.getModel().getItems().get(index);
		if(item==null)
			return;
		tablist.setSelectedIndex(index);
		cardLayout.show(contentPanel,item.getData().toString());
	}
	
	/** 
	 * 根据名字选择某个节点
	 */
	public void selectItemBySname(String sname){
		TabbedItem item = tablist.getModel().getItemBySname(sname);
		if(item==null)
			return;
		tablist.setSelectedIndex(tablist.getModel().getItems().indexOf(item));
		cardLayout.show(contentPanel,item.getData().toString());
	}
	
	/** 
	 * 根据ID选择某个节点
	 */
	public void selectItemById(String id){
		if(id==null || id.isEmpty())
			return;
		List<TabbedItem> items = tablist.getModel().getItems();
		TabbedItem item = null;
		// Compares each item's data string with the id and takes the first match.
		for (int i = 0; i < items.size(); i++) {
			if(items.get(i).getData().toString().equals(id))
			{
				item = items.get(i);
				break;
			}
		}
		if(item == null)
			return;
		tablist.setSelectedIndex(tablist.getModel().getItems().indexOf(item));
		cardLayout.show(contentPanel,item.getData().toString());
	}
	
	public void clear(){
		// clear the card panel
		contentPanel.removeAll();
		mapComps.clear();
		// clear the list model
		tablist.clear();
	}
	
	public JPanel getContentPanel() {
		return contentPanel;
	}
	
	public String getSelectedItemID() {
		TabbedItem selectedItem = tablist.getSelectedItem();
		// Returns an empty string, not null, when nothing is selected or the item has no data.
		if(selectedItem == null) return "";
		Object data = selectedItem.getData();
		if(data ==  null) return "";
		else return data.toString();
	}
}
