/*
 * A Swing panel that shows contact folder items held in an OContactFolderListModel, draws them
 * through a pluggable UI delegate, and turns mouse, wheel and key input into model calls. The
 * panel listens to its own model: each model change syncs the vertical scroll bar's visibility and
 * range and repaints, while scroll bar moves are written back to the model as the scroll position.
 * Mouse points are shifted down by that scroll position before hit-testing, so the model works in
 * content coordinates. Check box, selection and popup menu actions are reported through three
 * listener lists plus a list of action listeners.
 */
package com.dordenia.app.channel.view.section;

import com.dordenia.app.channel.event.ChannelCheckChangeEvent;
import com.dordenia.app.channel.event.ChannelCheckChangeListener;
import com.dordenia.app.channel.view.section.element.ContactFolderItem;
import com.dordenia.app.channel.view.section.model.OContactFolderListModel;
import com.dordenia.app.channel.view.section.plaf.OContactFolderListUI;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.event.ContactFolderUpdateEvent;
import com.dordenia.framework.widget.basic.event.ContactFolderUpdateListener;
import com.dordenia.framework.widget.basic.event.NormalSelectEvent;
import com.dordenia.framework.widget.basic.event.NormalSelectListener;
import com.dordenia.framework.widget.basic.model.OBaseListModel;

import java.awt.Event;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 联系人列表
 */
public class OContactFolderList extends JPanel implements ChangeListener,AdjustmentListener,MouseListener,MouseMotionListener,
		MouseWheelListener,KeyListener,ActionListener{
	/**
	 * Returned by getUIClassID, which Swing's UIManager uses to look up the delegate class for
	 * this component.
	 */
	private static final String uiClassID = "OContactFolderListUI";
	
	private static final long serialVersionUID = -6497888280857098839L;
	private OContactFolderListModel model; //数据模型
	private OScrollBar scrollbar; //滚动
	
	private List<ActionListener> actionlers; //action listener
	
	private OPopupMenu popuMenu; //弹出菜单
	/**
	 * Set in mouseReleased to the item under a right-click, then read by initMenuItems and used as
	 * the event source in actionPerformed; it is reset to null whenever no menu is shown.
	 */
	private ContactFolderItem operitem; //操作["新增联系人"]的item
	
	private List<NormalSelectListener> listeners; //事件监听器
	private List<ContactFolderUpdateListener> updateListeners;
	//多选事件监听器
	private List<ChannelCheckChangeListener> checkListeners;

	public OContactFolderList() {
		init();
	}

	/**
	 * Creates the listener lists before anything can fire, then builds the model and the scroll
	 * bar and registers this panel as its own mouse, motion, wheel and key listener.
	 */
	private void init() {
		listeners = new ArrayList<NormalSelectListener>();
		updateListeners = new ArrayList<ContactFolderUpdateListener>();
		checkListeners = new ArrayList<ChannelCheckChangeListener>();
		
		// With a null layout the scroll bar is placed only by relocateComponents, which setBounds
		// calls.
		setLayout(null);
		setOpaque(false);
		this.setModel(new OContactFolderListModel());
		// From here on every model change runs stateChanged.
		model.addChangeListener(this);
		scrollbar = new OScrollBar(JScrollBar.VERTICAL);
		// Placeholder range (value 0, extent 10, range 0 to 100); resetScrollBar replaces it once
		// the model reports that it needs a scroll bar.
		scrollbar.setValues(0, 10, 0, 100);
		scrollbar.addAdjustmentListener(this);
		add(scrollbar);
		addMouseListener(this);
		addMouseMotionListener(this);
		addMouseWheelListener(this);
		addKeyListener(this);
	}
	
	public void setBounds(int x , int y, int w, int h){
		super.setBounds(x, y, w, h);
		// Zero-sized bounds skip relocation, so the model is never given a zero width or height
		// from here.
		if(w==0||h==0){
			return;
		}
		//重新定位各个组件
		relocateComponents(w, h);
	}

	protected void relocateComponents(int w, int h) {
		int offsety = 1;
		
		// The bar is 13 px wide, inset from the right by half the model spacing, with a 1 px
		// margin top and bottom; for example w=200, h=300 and spacing 10 give x=182, y=1 and
		// height 298.
		scrollbar.setBounds(w-13-model.getSpace()/2, offsety, 13, h-offsety*2);
		model.setSize(w, h);
	}

	/**
	 * 重新设置Scrollbar情况
	 */
	protected void resetScrollBar(){
		// Keeps the same relative scroll position when the content height changes: new value = old
		// value / old maximum * new content height, e.g. value 50 of max 100 with a new height of
		// 400 gives 200. The extent is the panel height minus the model spacing.
		int requestHeight = model.getScrollViewHeight();
		
		int viewHeight =  this.getHeight()-model.getSpace();
		int oldMaxVal = scrollbar.getMaximum();
		
		Double val= (scrollbar.getValue() * 1.0 / oldMaxVal) * requestHeight;
		scrollbar.setValues(val.intValue(),viewHeight,0,requestHeight);
	}
	
	@Override
	public boolean isFocusTraversable() {
		return true;
	}
	
	public void setModel(OContactFolderListModel model){
		this.model = model;
	}
	
	public OContactFolderListModel getModel(){
		return this.model;
	}
	
	public void setUI(OContactFolderListUI ui){
		super.setUI(ui);
	}

	public OContactFolderListUI getUI(){
		return (OContactFolderListUI)ui;
	}
	
	@Override
	public String getUIClassID() {
		return uiClassID;
	}
	
	/**
	 * 通过属性添加contactfolder list item
	 * @param contactIDs
	 * @param contactName
	 * @param contactHeadIcon
	 * @param msgID
	 * @param msgSubject
	 * @param msgUnReadNum
	 * @param operEnabled
	 * @param addContactEnable
	 * @param isSend 表示是本人发送往外的信息
	 */
	public void addItem(List<String> contactIDs,String contactName,Image contactHeadIcon, String msgID, String msgSubject,Integer msgUnReadNum
			,boolean operEnabled,boolean addContactEnable,boolean isSend){
		model.addItem(contactIDs, contactName, contactHeadIcon, msgID, msgSubject, msgUnReadNum, operEnabled, addContactEnable, isSend);
	}
	
	public void addItem(ContactFolderItem item){
		model.addItem(item);
	}
	
	public void updateItem(ContactFolderItem item){
		model.updateItem(item);
		this.repaint();
		this.fireContactFolderUpdateEvent(item);
	}
	
	public void clearItems(){
		model.clearItems();
	}

	public List<ContactFolderItem> getItems(){
		return model.getOItems();
	}
	
	public void removeSelectedItems(){
		model.removeSelectedItems();
	}
	
	@Override
	public void stateChanged(ChangeEvent e) {
		// Visibility follows model.needScrollBar(), and the range is recomputed only while the bar
		// is needed.
		Boolean visible = scrollbar.isVisible();
		if(visible!=model.needScrollBar()){
			//reset old view
			scrollbar.setVisible(model.needScrollBar());
		}
		
		if(model.needScrollBar()==true){
			resetScrollBar();
		}
		
		repaint();
	}

	/**
	 * The scroll value becomes the model scroll position, which every mouse handler adds to event
	 * points.
	 */
	@Override
	public void adjustmentValueChanged(AdjustmentEvent e) {
		//可动态滚动的value
		model.setScrollPos(e.getValue());
		this.repaint();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Taking focus on click lets keyReleased receive the arrow and Delete keys.
		this.requestFocus();
	}

	@Override
	public void mousePressed(MouseEvent e) {
		Point pt = e.getPoint();
		// Converts to content coordinates: a press at y=30 with scroll position 120 is probed at
		// y=150.
		pt.translate(0, model.getScrollPos());
		
		//检查是否点击了checkbox
		for(ContactFolderItem item : model.getItems()){
			// A hit on a check area wins over selection for any button: it toggles the check,
			// fires a check event with a fresh copy of the item's contact IDs, and returns without
			// touching the selection.
			if(item.getCheckArea().contains(pt)){
				item.setChecked(!item.isChecked());
				this.repaint();
				//通知多Check选择改变事件！
				List<String> list = new ArrayList<String>();
				list.addAll(item.getContactIDs());
				this.fireChannelCheckChangeEvent(item.isChecked(),list);
				return;
			}
		}
		
		// Right presses stop here; the popup menu is handled on release.
		if(SwingUtilities.isRightMouseButton(e)){
			return;
		}
		
		Boolean operflag = false;
		// The Ctrl state is passed to the model as its operation flag.
		if((e.getModifiers() & Event.CTRL_MASK) == Event.CTRL_MASK){
			operflag = true;
		}
		
		Boolean flag = model.probeItemByPoint(pt,OBaseListModel.MouseProbeType.PRESSED, operflag);
		if(flag){
			//引发选中Item事件，通知外部作相关处理
			if(!e.isControlDown()){
				fireItemSelectionEvent(model.getCurselitem(),true);
			}
			this.repaint();
			fireContactFolderUpdateEvent(model.getCurselitem());
		}
	}
	
	/**
	 * Builds a new list of the items whose selected flag is set, in model order; an empty model
	 * gives an empty list.
	 */
	public List<ContactFolderItem> getSelectItems(){
		List<ContactFolderItem> items = new ArrayList<ContactFolderItem>();
		if(model.getItems().isEmpty()){
			return items;
		}
		for(ContactFolderItem i : model.getItems()){
			if(i.getSelected()){
				items.add(i);
			}
		}
		return items;
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		Point pt = e.getPoint();
		pt.translate(0, model.getScrollPos());
		// The hover probe runs first; for a right button the item at the point is then fetched,
		// and a popup appears only if that item allows operations.
		Boolean flag = model.probeItemByPoint(pt,OBaseListModel.MouseProbeType.HOVER, false);
		if(flag&&SwingUtilities.isRightMouseButton(e)){
			operitem=model.probeItemByPoint(pt);
			if(operitem.isOperEnabled()){
				showPopupMenu(e.getPoint());
				this.requestFocus();
			}else{
				operitem = null;
			}
		}else{
			operitem = null;
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {

	}

	@Override
	public void mouseExited(MouseEvent e) {
		Point pt = e.getPoint();
		pt.translate(0, model.getScrollPos());
		// The CLEAR probe lets the model drop any hover state once the pointer leaves the panel.
		model.probeItemByPoint(pt,OBaseListModel.MouseProbeType.CLEAR,false);
		this.repaint();
	}
	
	@Override
	public void mouseDragged(MouseEvent e) {
	
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		Point pt = e.getPoint();
		pt.translate(0, model.getScrollPos());
		model.probeItemByPoint(pt,OBaseListModel.MouseProbeType.HOVER,false);
		this.repaint();
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		// The wheel does nothing while the scroll bar is hidden.
		if(!scrollbar.isVisible()){
			return ;
		}
		if(e.getScrollType()==MouseWheelEvent.WHEEL_UNIT_SCROLL ){
			// 上下滚动多少元素(向上为负数)
			int totalScrollAmount = e.getUnitsToScroll()* model.getItemheight();
			// Three units with an item height of 40 move the bar by 120 px; the bar's adjustment
			// event then passes the new value on to the model.
			scrollbar.setValue(scrollbar.getValue()+totalScrollAmount);
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {
		
	}

	@Override
	public void keyPressed(KeyEvent e) {
		
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// Up and Down move the selection with the Ctrl flag, and Delete removes the selected
		// items. Unlike mouse presses, these keys fire no selection or update events. Every
		// released key is consumed.
		Boolean operflag = false;
		if((e.getModifiers() & Event.CTRL_MASK) == Event.CTRL_MASK){
			operflag = true;
		}
		int keycode = e.getKeyCode();
		switch(keycode){
			case KeyEvent.VK_UP :
				model.selectItem(OBaseListModel.ItemNaviType.PREVIOUS,operflag);
				repaint();
				break;
			case KeyEvent.VK_DOWN:
				model.selectItem(OBaseListModel.ItemNaviType.NEXT,operflag);
				repaint();
				break;
			case KeyEvent.VK_DELETE:
				model.removeSelectedItems();
				break;
		}
		e.consume();
	}

	/**
	 * 外部手动选中某个msgItem
	 * @param item
	 * @param notifyOtherListener 是否要通知其他监听事件（譬如触发自动选择最近的包含该folder的对象）
	 */
	public void setSelectItem(ContactFolderItem item,boolean notifyOtherListener){
		// An item without contact IDs or a message ID is ignored; events fire only when the model
		// reports that the selection was applied.
		if(item==null||item.getContactIDs()==null||item.getMsgID()==null){
			return;
		}
		Boolean flag = model.setSelectItem(item,false);
		if(flag){
			fireItemSelectionEvent(model.getCurselitem(),notifyOtherListener);
			this.repaint();
			fireContactFolderUpdateEvent(model.getCurselitem());
		}
	}
	
	/**
	 * 当点击某个MsgItem时触发此事件
	 * @param listener
	 */
	public synchronized void addItemSelectionListener(NormalSelectListener listener){
		// The list is recreated lazily if it is null, although init already creates it.
		if(listeners==null){
			listeners = new ArrayList<NormalSelectListener>();
		}
		listeners.add(listener);
	}
	
	public synchronized void removeItemSelectionListener(NormalSelectListener listener){
		listeners.remove(listener);
	}
	
	/**
	 * Listeners are called in registration order on the calling thread.
	 */
	private void fireItemSelectionEvent(ContactFolderItem item,boolean notifyOtherListener) {
		NormalSelectEvent e = new NormalSelectEvent(item,notifyOtherListener);
		for (NormalSelectListener listener : listeners) {
			listener.itemSelect(e);
		}
		e = null;
	}

	public synchronized void addContactFolderUpdateListener(ContactFolderUpdateListener listener){
		if(updateListeners==null){
			updateListeners = new ArrayList<ContactFolderUpdateListener>();
		}
		updateListeners.add(listener);
	}
	
	public synchronized void removeContactFolderUpdateListener(ContactFolderUpdateListener listener){
		updateListeners.remove(listener);
	}
	
	/**
	 * 供外部（channel）监听联系人多选的事件
	 * @param listener the checkListeners to set
	 */
	public synchronized void addChannelCheckChangeListener(ChannelCheckChangeListener listener) {
		if(checkListeners==null){
			checkListeners = new ArrayList<ChannelCheckChangeListener>();
		}
		checkListeners.add(listener);
	}
	
	public synchronized void removeChannelCheckChangeListener(ChannelCheckChangeListener listener){
		checkListeners.remove(listener);
	}
	
	private void fireContactFolderUpdateEvent(ContactFolderItem item){
		ContactFolderUpdateEvent e = new ContactFolderUpdateEvent(item);
		for (ContactFolderUpdateListener listener : updateListeners) {
			listener.folderUpdate(e);
		}
		e = null;
	}
	
	/**
	 * 通知外部，联系人Check改变了
	 * @param checked
	 * @param list
	 */
	private void fireChannelCheckChangeEvent(boolean checked, List<String> list) {
		// The event source is this panel, and the contact ID list is the copy built in
		// mousePressed.
		ChannelCheckChangeEvent event = new ChannelCheckChangeEvent(this);
		event.setChecked(checked);
		event.setContactIds(list);
		for (ChannelCheckChangeListener l : checkListeners) {
			l.checkChanged(event);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Forwards the menu commands "addcontact", "newmsg" and "batchdelmsg" with operitem as the
		// event source; a null or empty command is dropped.
		String cmd = e.getActionCommand();
		if(cmd!=null&&!cmd.equalsIgnoreCase("")){
			fireListeners(operitem, cmd);// 通知外部
		}
	}
	
	/**
	 * The list is created on first registration, and while it is null fireListeners does nothing.
	 */
	public void addAcionListener(ActionListener listener) {
		if (actionlers == null) {
			actionlers = new ArrayList<ActionListener>();
		}
		actionlers.add(listener);
	}
	
	private void fireListeners(ContactFolderItem item,String actioncom ){
		if(actionlers!=null){
			for (ActionListener listener : actionlers) {
				// Each listener gets its own ActionEvent with id 0 and the item as its source.
				listener.actionPerformed(new ActionEvent(item,0,actioncom));
			}
		}
	}
	
	/**
	 * 显示选择op菜单菜单
	 * @param pt
	 */
	protected void showPopupMenu(Point pt) {
		 // A new menu is built on every call, so its entries always match the current operitem.
		 popuMenu = new OPopupMenu();
		 initMenuItems();
		if(!popuMenu.isVisible()){
			popuMenu.show(this, pt.x, pt.y);
		}
	}
	
	/**
	 * 初始化OP菜单菜单
	 */
	private void initMenuItems(){
		JMenuItem item = null;
		// The add contact entry appears only when the item allows it; the new message and batch
		// delete entries are always added, with labels taken from the global string table by key.
		if(operitem.isAddContactEnabled()){
			item = new OMenuItem(UIAdapterUtil.getInstance().getGlobalString("Widget_ContactFolder_AddContact"));
			item.setOpaque(false);
			item.setActionCommand("addcontact");
			item.addActionListener(this);
			popuMenu.add(item);
		}

		item = new OMenuItem(UIAdapterUtil.getInstance().getGlobalString("Widget_ContactFolder_NewMsg"));
		item.setOpaque(false);
		item.setActionCommand("newmsg");
		item.addActionListener(this);
		popuMenu.add(item);
		
		item = new OMenuItem(UIAdapterUtil.getInstance().getGlobalString("Widget_ContactFolder_BatchDelMsg"));
		item.setOpaque(false);
		item.setActionCommand("batchdelmsg");
		item.addActionListener(this);
		popuMenu.add(item);
	}
	
	/**
	 * 获取组件正文高度(加上上面介绍空间)
	 */
	public int getComHeight(){
		// Returns the model's scroll view height, the same value used as the scroll bar maximum.
		return model.getScrollViewHeight();
	}
	
	/**
	 * 返回组件正文宽度
	 */
	public int getCompWidth(){
		return model.getCompWidth();
	}
	
	/**
	 * 取消选择
	 */
	public void restoreSelected() {
		// Clears the selected and pressed flags on every item and fires one update event with the
		// first item as its argument. The model's current item is cleared even when the list is
		// empty.
		if(!model.getOItems().isEmpty()){
			for(ContactFolderItem item : model.getOItems()){
				item.setSelected(Boolean.FALSE);
				item.setPressed(Boolean.FALSE);
			}
			this.repaint();
			fireContactFolderUpdateEvent(model.getOItems().get(0));
		}
		model.setCurselitem(null);
		this.repaint();
	}
}
