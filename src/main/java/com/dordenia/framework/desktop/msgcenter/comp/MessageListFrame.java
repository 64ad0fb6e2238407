package com.dordenia.framework.desktop.msgcenter.comp;

import com.dordenia.framework.desktop.msgcenter.DesktopMessageManager;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTabbedList;
import com.dordenia.framework.widget.basic.event.ItemSelectionEvent;
import com.dordenia.framework.widget.basic.event.ItemSelectionListener;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OTabbedListModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class MessageListFrame extends ONormalFrame implements ItemSelectionListener, ActionListener {
	private UIAdapterUtil adapterUtil;
	private OTabbedList tabbedList;
	private Map<Integer, Integer> uncheckCountMap;
	private Map<Integer, Integer> deletableCountMap;
	private Font uncheckFont;
	private Map<Integer, MessageList> listPanelMap;
	private JPanel container;
	private int currGroupId;
	private List<ActionListener> listeners;
	
	/** 每次加载个数 */
	private int loadSize = 30;
	
	/** 未读数统计锁 */
	private final Object unReadlock = new Object(); 
	
	/** 可删除数统计锁 */
	private final Object deletableLock = new Object();
	
	private Map<Integer, String> groupMap;
	
	public MessageListFrame() {
		super(UIAdapterUtil.getInstance().getGlobalString("Widget_Tip_Notification"), "MessageListFrame", true, new boolean[] { true, false, false });
		adapterUtil = UIAdapterUtil.getInstance();
		this.setFrameIcon(new ImageIcon(adapterUtil.getGlobalImage("/desktop/msgcenter/msgcenter_frameicon.png")));
		this.setSize(adapterUtil.getGlobalBaseSize("MSGCENTER_LIST_WIDTH"), adapterUtil.getGlobalBaseSize("MSGCENTER_LIST_HEIGHT"));
		
		this.setIconifiable(false);
		this.setMaximizable(false);
		this.setResizable(true);
		
		
		groupMap = new LinkedHashMap<Integer, String>();
		this.initGroups();

		listeners = new ArrayList<ActionListener>();
		uncheckFont = adapterUtil.getGlobalFont("MIN_FONT");
		listPanelMap = new HashMap<Integer, MessageList>();
		uncheckCountMap = new HashMap<Integer, Integer>();
		deletableCountMap = new HashMap<Integer, Integer>();

		this.createComps();
		
		this.switchModule(1);
		
		tabbedList.addItemSelectionListener(this);
		
		this.setFrameExecuter(new OBaseFrameExecuter(){
			
			public void doBeforeClose(){
				for(Map.Entry<Integer, MessageList> mList : listPanelMap.entrySet()){
					mList.getValue().close();
				}
				MessageListFrame.this.removeAll();
				listPanelMap.clear();
				uncheckCountMap.clear();
				deletableCountMap.clear();
			}
			
			public void doAfterClose() {
			} 
		});
	}
	
	private void initGroups()
	{
		if(!groupMap.isEmpty()){
			groupMap.clear();
		}
		
		groupMap.put(1, adapterUtil.getGlobalString("MessageCenter_Module_TimeFlow"));
		groupMap.put(2, adapterUtil.getGlobalString("MessageCenter_Module_Contacts"));
		groupMap.put(3, adapterUtil.getGlobalString("MessageCenter_Module_Explorer"));
		groupMap.put(4, adapterUtil.getGlobalString("MessageCenter_Module_Channel"));
		groupMap.put(5, adapterUtil.getGlobalString("MessageCenter_Module_System"));
	}
	
	private void createComps() {
		this.getBtnYes().setText(adapterUtil.getGlobalString("Global_Button_DelAll"));
		this.getBtnYes().setActionCommand("deleteall");
		this.getBtnYes().addActionListener(this);
		container = new JPanel();
		container.setLayout(new BorderLayout());
		container.setOpaque(false);
		
		this.createTabbedList();
		this.createMessageList();
		this.updateUncheckCount();
		this.updateDeletableCount();

		tabbedList.setPreferredSize(new Dimension(100, adapterUtil.getGlobalBaseSize("MSGCENTER_TABBEDLIST_HEIGHT")));
		this.getWorkpane().add(tabbedList, BorderLayout.NORTH);
		this.getWorkpane().add(container, BorderLayout.CENTER);
	}
	
	private void createMessageList()
	{
		this.listPanelMap.clear();
		MessageList messageList;
		for (Map.Entry<Integer, String> entry : groupMap.entrySet()) {
			messageList = new MessageList(entry.getKey(), entry.getValue(), this);
			listPanelMap.put(entry.getKey(), messageList);
			messageList.loadData(MessageCenter.getInstance().queryMessage(
					"groupId = " + entry.getKey() + " and notified = 1 order by createtime desc limit " + loadSize + " offset " + 0));
		}
	}
	
	private void createTabbedList() {

		tabbedList = new OTabbedList() {

			@Override
			public void paint(Graphics g) {
				super.paint(g);

				for (Iterator<OTabbedListModel.TabbedItem> it = getModel().getItems().iterator(); it.hasNext();) {
					OTabbedListModel.TabbedItem tabbedItem = it.next();
					Integer groupId = (Integer) tabbedItem.getData();
					Integer checkCount = uncheckCountMap.get(groupId);
					if (checkCount != null && checkCount.intValue() > 0) {
						FontMetrics countMetrics = g.getFontMetrics(uncheckFont);
						FontMetrics fm = g.getFontMetrics(getModel().getTxtFont());
						Rectangle r = tabbedItem.getArea();

						int radius = countMetrics.stringWidth("99") / 2 + 2;
						int lineLength = Math.min(r.width - 2 * getModel().getSpace(), fm.stringWidth(tabbedItem.getSname()));
						int centerX = r.x + (r.width - lineLength) / 2 + lineLength + radius + 2;
						int centerY = r.y + (r.height - fm.getHeight()) / 2;
						
						OriPainter.fillCircleWithSingleColor(g, new Point(centerX, centerY), radius, Color.RED);

						int countX = 0;
						int countY = 0;
						String text = null;
						if (checkCount.intValue() > 99) {
							text = "...";
							countY = centerY;
						} else {
							text = checkCount + "";
							countY = centerY + countMetrics.getHeight() / 2 - countMetrics.getDescent();
						}
						countX = centerX - countMetrics.stringWidth(text) / 2;

						OriPainter.drawString((Graphics2D) g, text, uncheckFont, Color.WHITE, countX, countY);
					}

					if (tabbedItem.getSelected()) {
						FontMetrics fm = g.getFontMetrics(getModel().getTxtFont());
						Rectangle r = tabbedItem.getArea();
						int lineLength = Math.min(r.width - 2 * getModel().getSpace(), fm.stringWidth(tabbedItem.getSname()));
						int lineX = r.x + (r.width - lineLength) / 2;

						g.setColor(getModel().getItemSelectedTxtColor());
						g.drawLine(lineX, r.y + r.height, lineX + lineLength, r.y + r.height);
					}

				}

			}

		};

		OTabbedListModel tabModel = tabbedList.getModel();
		Color lightBlue = adapterUtil.getGlobalColor("LIGHT_BLUE");
		Color black = adapterUtil.getGlobalColor("BLACK");
		Color white = adapterUtil.getGlobalColor("WHITE");
		tabModel.setBackGroundColor(white);
		tabModel.setItemNoSelectedBackColor(white);
		tabModel.setItemHoverBackColor(white);
		tabModel.setItemHoverTxtColor(lightBlue);
		tabModel.setItemPressedBackColor(white);
		tabModel.setItemSelectedBackColor(white);
		tabModel.setItemSelectedTxtColor(lightBlue);
		tabModel.setSelectedFont(tabModel.getTxtFont().deriveFont(Font.BOLD));
		tabModel.setTxtColor(black);
		tabModel.setSelectedLineColor(lightBlue);
		tabModel.setBorderColor(white);
		tabModel.setNoSelectBorderColor(white);
		tabModel.setRoundSize(0);
		tabModel.setHeaderSpace(0);
		tabModel.setBottomSpace(0);
		tabModel.setItemType(OTabbedListModel.TabbedItemType.AUTOMATIC_STRETCH);
		for(Map.Entry<Integer, String> entry : groupMap.entrySet()){
			tabbedList.addTabItem(entry.getValue(), entry.getKey());
		}
	}
	
	public synchronized void checkedMessage(String messageId) {
		for(MessageList listPane : listPanelMap.values()){
			listPane.checkedMessage(messageId);
		}
		this.updateUncheckCount();
	}

	public synchronized void checkedMessage(Message message) {
		if (message != null) {
			MessageList listPane = listPanelMap.get(message.getGroupId());
			if(listPane != null){
				listPane.checkedMessage(message.getId());
			}
			this.setCheckCount(message.getGroupId(), -1);
			this.repaint();
		}
	}

	public synchronized void addMessage(Message message) {
		if (message == null)
			return;

		if (message != null) {
			MessageList listPane = listPanelMap.get(message.getGroupId());
			if(listPane != null){
				listPane.addMessage(message);
			}
			if (!message.isChecked()) {
				this.setCheckCount(message.getGroupId(), 1);
				tabbedList.repaint();
			}
			
			if(message.isDeletable()){
				this.setDeletableCount(message.getGroupId(), 1);
			}
			revalidate();
			repaint();
		}
	}

	public synchronized void deleteMessage(String messageId) {
		for(MessageList listPane : listPanelMap.values()){
			listPane.deleteMessage(messageId);
		}
		this.updateUncheckCount();
		this.updateDeletableCount();
	}

	/**
	 * 计算 checkcount
	 * @param groupId
	 * @param add
	 */
	private  void setCheckCount(int groupId, int add){
		synchronized(unReadlock){
			Integer old = uncheckCountMap.get(groupId);
			// a group with no tab has no count
			if(old == null){
				return;
			}
			int count = old + add;
			if(count < 0){
				count = 0;
			}
			uncheckCountMap.put(groupId, count);
		}
	}
	
	/**
	 * 清零 可删除数
	 * @param groupId
	 */
	private void clearDeletableCount(int groupId) {
		synchronized(deletableLock) {
			deletableCountMap.put(groupId, 0);
			updateDeleteBtn(groupId);
		}
	}
	
	/**
	 * 计算 可删除数
	 * @param groupId
	 * @param add
	 */
	private void setDeletableCount(int groupId, int add){
		synchronized(deletableLock){
			Integer old = deletableCountMap.get(groupId);
			if(old == null){
				return;
			}
			int count = old + add;
			if(count < 0){
				count = 0;
			}
			
			deletableCountMap.put(groupId, count);
			updateDeleteBtn(groupId);
		}
	}
	
	/**
	 * 设置 可删除数
	 * @param map
	 */
	private void setDeletableCountMap(Map<Integer, Integer> map){
		synchronized(deletableLock){
			deletableCountMap.clear();
			deletableCountMap.putAll(map);
			updateDeleteBtn(currGroupId);
		}
	}
	
	/**
	 * 设置 未读数
	 * @param map
	 */
	private void setCheckCountMap(Map<Integer, Integer> map){
		synchronized(unReadlock){
			uncheckCountMap.clear();
			uncheckCountMap.putAll(map);
		}
	}
	
	/**
	 * 更新 可删除数
	 */
	private void updateDeletableCount(){
		Map<Integer, Integer> tmpMap = new HashMap<Integer, Integer>();
		int timeFlowCount = MessageCenter.getInstance().countMessage("notified = 1 and deletable = 1 and groupId = 1");
		int contactsCount = MessageCenter.getInstance().countMessage("notified = 1 and deletable = 1 and groupId = 2");
		int explorerCount = MessageCenter.getInstance().countMessage("notified = 1 and deletable = 1 and groupId = 3");
		int channelCount = MessageCenter.getInstance().countMessage("notified = 1 and deletable = 1 and groupId = 4");
		int systemCount = MessageCenter.getInstance().countMessage("notified = 1 and deletable = 1 and groupId = 5");
		
		tmpMap.put(1, timeFlowCount);
		tmpMap.put(2, contactsCount);
		tmpMap.put(3, explorerCount);
		tmpMap.put(4, channelCount);
		tmpMap.put(5, systemCount);
		
		setDeletableCountMap(tmpMap);
	}
	
	/**
	 * 更新 未读数
	 */
	private void updateUncheckCount() {
		Map<Integer, Integer> tmpMap = new HashMap<Integer, Integer>();
		int timeFlowCount = MessageCenter.getInstance().countMessage("notified = 1 and checked = 0 and groupId = 1");
		int contactsCount = MessageCenter.getInstance().countMessage("notified = 1 and checked = 0 and groupId = 2");
		int explorerCount = MessageCenter.getInstance().countMessage("notified = 1 and checked = 0 and groupId = 3");
		int channelCount = MessageCenter.getInstance().countMessage("notified = 1 and checked = 0 and groupId = 4");
		int systemCount = MessageCenter.getInstance().countMessage("notified = 1 and checked = 0 and groupId = 5");
		int sum = timeFlowCount + contactsCount + explorerCount + channelCount + systemCount;
		tmpMap.put(1, timeFlowCount);
		tmpMap.put(2, contactsCount);
		tmpMap.put(3, explorerCount);
		tmpMap.put(4, channelCount);
		tmpMap.put(5, systemCount);

		setCheckCountMap(tmpMap);
		tabbedList.repaint();
	}
	
	/**
	 * 
	 * 更新 删除按钮
	 * @param groupId
	 */
	private void updateDeleteBtn(int groupId)
	{
		if(groupId == currGroupId){
			Integer deletableCount = deletableCountMap.get(currGroupId);
			if(deletableCount != null){
				if(deletableCount > 0 && !getBtnYes().isEnabled()){
					getBtnYes().setEnabled(true);
					getBtnYes().revalidate();
					getBtnYes().repaint();
				}else if(deletableCount <= 0 && getBtnYes().isEnabled()){
					getBtnYes().setEnabled(false);
					getBtnYes().revalidate();
					getBtnYes().repaint();
				 }
			}
		}
	}
	
	/**
	 * Switch module
	 * 
	 * @param groupId
	 */
	public synchronized void switchModule(int groupId) {
		if(groupId == currGroupId){
			return;	
		}
		
		if(groupMap.get(groupId) == null){
			return;
		}
		
		if(listPanelMap.get(groupId) == null){
			return;
		}
		
		String name = groupMap.get(groupId);
		
		container.removeAll();
		if (tabbedList.getSelectedItem() == null) {
			tabbedList.setSelectedIndex(tabbedList.getItemIndexBySname(name));
		} else {
			if (((Integer) tabbedList.getSelectedItem().getData()).intValue() != groupId) {
				tabbedList.setSelectedIndex(tabbedList.getItemIndexBySname(name));
			}
		}

		MessageList listPane = listPanelMap.get(groupId);
		currGroupId = groupId;
		container.add(listPane, BorderLayout.CENTER);
		listPane.requestFocus();
		this.updateDeleteBtn(groupId);
		revalidate();
		repaint();
	}
	
	
	public void addActionListener(ActionListener l) {
		listeners.add(l);
	}
	
	public void removeActionListener(ActionListener l) {
		listeners.remove(l);
	}
	
	private void fireActionEvent(ActionEvent event) {
		for(ActionListener l : listeners) {
			l.actionPerformed(event);
		}
	}

	/**
	 * @see com.dordenia.framework.widget.basic.event.ItemSelectionListener#itemValueChanged(com.dordenia.framework.widget.basic.event.ItemSelectionEvent)
	 *
	 * @param ise
	 */
	public void itemValueChanged(ItemSelectionEvent ise) {
		switchModule((Integer) ise.getData());
	}
	

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 *
	 * @param e
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		String cmd = e.getActionCommand();
		if(source != null && source instanceof Message) {
			Message message = (Message) source;
			if("open".equals(cmd)) {
				open(message);
			} else if("delete".equals(cmd)) {
				delete(message);
			}
		} else if("deleteall".equals(cmd)) {
			showDeleteAllConfirm();
		}
	}
	
	public void showDeleteAllConfirm() {
		String confirmTitle = String.format(UIAdapterUtil.getInstance().getGlobalString("MessageCenter_DeleteAll_Tip"), groupMap.get(currGroupId));
		OConfirmFrame confirmFrame = new OConfirmFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),
				this.getFrameClass(), confirmTitle, OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true, true, false } , true, true);
		
		if(currGroupId == 2){
			confirmFrame.setBottomTipMsg("<html>"+adapterUtil.getGlobalString("MessageCenter_Contacts_DeleteAll_HelpTip")+"</html>");
		}else if(currGroupId == 1){
			confirmFrame.setBottomTipMsg("<html>"+adapterUtil.getGlobalString("MessageCenter_TimeFlow_DeleteAll_HelpTip")+"</html>");	
		}
		
		confirmFrame.getBtnNo().setText(adapterUtil.getGlobalString("Global_Button_Cancel"));
		confirmFrame.getBtnYes().setText(adapterUtil.getGlobalString("Global_Button_Ok"));
		confirmFrame.getBtnYes().addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				deleteAll();
			}
		});
		confirmFrame.open();
		confirmFrame.lockFrame(this);
	}
	
	private void open(final Message message) {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		SwingUtilities.invokeLater(new Runnable() {
			
			public void run() {
				DesktopMessageManager.skipToApp(message);
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});

		
		if(!message.isChecked()){
			message.setChecked(true);
			MessageListFrame.this.setCheckCount(message.getGroupId(), -1);
			tabbedList.repaint();
			fireActionEvent(new ActionEvent(message, message.getGroupId(), "readfromlist"));
		}
	}
	
	private void delete(Message message) {
		boolean ret = MessageCenter.getInstance().deleteMessageById(message.getId());
		if(ret){
			MessageList listPane = listPanelMap.get(message.getGroupId());
			if(listPane != null){
				listPane.deleteMessage(message.getId());
			}
			
			if(!message.isChecked()){
				MessageListFrame.this.setCheckCount(message.getGroupId(), -1);
				fireActionEvent(new ActionEvent(message, message.getGroupId(), "readfromlist"));
			}
			
			if(message.isDeletable()){
				this.setDeletableCount(message.getGroupId(), -1);
			}
			revalidate();
			repaint();
		}
	}
	
	public synchronized void deleteAll() {
		boolean ret = MessageCenter.getInstance().deleteMessageByCondition("groupid = "+currGroupId+" and deletable = 1");
		if(ret){
			MessageList listPane = listPanelMap.get(currGroupId);
			if(listPane != null){
				listPane.clearMessage();
			}
			
			this.updateUncheckCount();
			this.clearDeletableCount(currGroupId);
			fireActionEvent(new ActionEvent(this, 0, "deleteallfromlist"));
			revalidate();
			repaint();
		}
		
	}
	
}
