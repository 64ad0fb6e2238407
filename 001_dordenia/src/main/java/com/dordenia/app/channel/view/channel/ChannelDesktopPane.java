/*
 * Hosts the channel message pages (default list, search and maximized) as named cards in a
 * CardLayout, and tracks which card is shown. It keeps a one-step "last show component" history so
 * that removing a card returns to the page shown before it. It also gathers the IDs of checked
 * messages for batch operations, from both per-message check events and contact check events, and
 * re-broadcasts check updates to registered listeners. It sends new-message and send-result
 * notices to the message center. The constructor must run loadRes before initCompSize, because
 * sizing reads the adapter utility that loadRes stores.
 */
package com.dordenia.app.channel.view.channel;

import com.dordenia.app.channel.cache.ChannelNativeCache;
import com.dordenia.app.channel.constant.ChannelAppConstant;
import com.dordenia.app.channel.constant.GUIConstants;
import com.dordenia.app.channel.controller.ChannelDesktopPaneController;
import com.dordenia.app.channel.controller.ChnlPageFactory;
import com.dordenia.app.channel.controller.ChnlPageInterface;
import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelContact;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.event.ChannelCheckChangeEvent;
import com.dordenia.app.channel.event.ChannelCheckChangeListener;
import com.dordenia.app.channel.event.ChannelCheckUpdateEvent;
import com.dordenia.app.channel.event.ChannelCheckUpdateListener;
import com.dordenia.app.channel.event.HomePageChangeEvent;
import com.dordenia.app.channel.event.HomePageChangeListener;
import com.dordenia.app.channel.event.HomePageType;
import com.dordenia.app.channel.model.NotifyMsgCenterType;
import com.dordenia.app.channel.processor.ChannelProcessor;
import com.dordenia.app.channel.view.create.NewMsgUtil;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.core.Message;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OJImagePane;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingWorker;

public class ChannelDesktopPane extends OJImagePane implements ChannelAppConstant,ChannelCheckChangeListener,ChannelCheckUpdateListener{

	/**
	 * Every page is added under its page name, so showComp can switch cards by that name alone.
	 */
	private CardLayout layoutMgr = new CardLayout();
	
	/**
	 * 默认页面，比较特殊
	 */
	private ChannelMessageBlockPanel defaultPane = null;
	/**
	 * 查询页面
	 */
	private ChannelMessageSearchPane filterSearchPane = null;
	/**
	 * 最大化页面
	 */
	private ChannelMessageMaxPane maxPane = null;

	/**
	 * Static, so one lock is shared by every instance of this pane, not held per desktop.
	 */
	private static java.util.concurrent.locks.Lock channelLock = new java.util.concurrent.locks.ReentrantLock(); 

	private List<String> contactIDs;

	/**
	 * Evaluated when defaultPane is still null, so this starts as null until showComp assigns it.
	 */
	private JComponent currentShowComp = defaultPane;

	private ChannelDesktopPaneController desktopController;
	/**
	 * 切换首页事件处理类
	 */
	private List<HomePageChangeListener> listeners = new ArrayList<HomePageChangeListener>();

	private UIAdapterUtil adapterUtil;
	
	/**
	 * Read from the global SPACING size in loadRes; nothing else in this class uses it.
	 */
	private int space;
	
	public ChannelDesktopPane() {
		super(UIAdapterUtil.getInstance().getLocalImage("/channel/content/mail/listbg.jpg"), "Scaled");
		loadRes();
		initCompSize();
		setLayout(layoutMgr);
		this.setOpaque(false);
		// Created here rather than at its declaration further down, before any check event can add
		// to it.
		batchDelMsgIds = new ArrayList<String>();
		//注册消息变化监听事件
		addChannelCheckUpdateListener(ChannelNativeCache.getChannelContactListPane().getFolderPane());
	}

	private void initCompSize() {
		// Sizes the pane only while it has no real size yet: screen width minus the contact list
		// width, and screen height minus the title bar, top work pane and task bar heights.
		if (getWidth() == 0 || getHeight() == 0) {
			int listWidth = adapterUtil.getLocalBaseSize("CHANNEL_WORKPANE_CONTACTLIST_WIDTH");
			int desktopWidth = adapterUtil.screenWidth  - listWidth;
			int desktopHeight = adapterUtil.screenHeight - adapterUtil.getGlobalBaseSize("TITLEBAR_HEIGHT") - adapterUtil.getGlobalBaseSize("TOP_WORKPANE_HEIGHT") - adapterUtil.getGlobalBaseSize("TASKBAR_HEIGHT");
			Dimension desttopSize = new Dimension(desktopWidth,desktopHeight);
			this.setSize(desttopSize);
			this.setPreferredSize(desttopSize);						
		}
	}

	public ChannelDesktopPaneController getDesktopController() {
		return desktopController;
	}

	public void setDesktopController(ChannelDesktopPaneController desktopController) {
		this.desktopController = desktopController;
	}
	
	/**
	 * Uses tryLock, not lock, so a caller that finds the lock held returns at once and these
	 * messages are never loaded into the owner.
	 */
	public void initCaches(ChnlPageInterface owner,List<ChannelMessage> msgs){
		boolean isLock = false;
		try{
			if (isLock = channelLock.tryLock()){
				owner.initChnlMsgs(msgs);
			}
		}finally{
			if (isLock){
				channelLock.unlock();
			}
		}
	}

	/**
	 * 刷新带文件夹查询页面
	 */
	public void refreshCache() {
		// Drops the maximized page first, so the switch back through its history leaves the
		// underlying list or search page as the current component.
		if (this.currentShowComp() instanceof ChannelMessageMaxPane) {
		    this.removeShowComp(HomePageType.PAGE_MAX.getPageName());
		}

		Component comp = this.currentShowComp();
		if (comp instanceof ChannelMessageBlockPanel) {
		    // The default list is rebuilt by the contact list pane with true; the search page
		    // refreshes its own data and then rebuilds the contact list with false.
		    ChannelNativeCache.getChannelContactListPane().rebuildListPane(true);
		} else if (comp instanceof ChannelMessageSearchPane) {
		    ChannelMessageSearchPane cmsp = (ChannelMessageSearchPane) comp;
		    cmsp.clearPage();
		    cmsp.refreshData();
			//是否存在邮件联系人
			ChannelNativeCache.getChannelContactListPane().rebuildListPane(false);
		}
		
		// Any batch selection is cleared after a refresh, which also unchecks the check boxes on
		// the shown page and the contact list.
		this.clearBatchDelMsgIds();
	}

	/**
	 * Applies the read flag to the given IDs on each page that has been created so far; pages not
	 * yet built are skipped.
	 */
	public void markRefreshCache(List<String> msgIds, int read) {
		if (defaultPane != null) {
			defaultPane.markChnlMessage(msgIds, read);
		}
		if (filterSearchPane != null) {
			filterSearchPane.markChnlMessage(msgIds, read);
		}
	}

	/**
	 * 删除消息之后刷新缓存 针对非文件夹刷新
	 *
	 * 修改列表中的源消息集合，去掉对应的消息集合
	 *
	 */
	public void deleteRefreshCache(ChannelMessage delMsg) {
		// On the default page the contact list is rebuilt and the message removed from the page;
		// on the search page the results are cleared and queried again.
		Component comp = this.currentShowComp();
		if (comp instanceof ChannelMessageBlockPanel) {
		    ChannelNativeCache.getChannelContactListPane().rebuildListPane(false);
			ChannelMessageBlockPanel cmbp = (ChannelMessageBlockPanel)comp;
			cmbp.delChnlMessage(delMsg);
		} else if (comp instanceof ChannelMessageSearchPane) {
		    ChannelMessageSearchPane cmsp = (ChannelMessageSearchPane)comp;
		    cmsp.clearPage();
		    cmsp.refreshData();
		}
		this.clearBatchDelMsgIds();
	}


	public boolean checkMsgValidity(ChannelMessage msg){
		if (msg == null || msg.getMessageID() == null){
			return false;
		}

		return true;
	}


	/**
	 * CardLayout shows one card at a time, so the first visible child is the page on screen.
	 * Scroll panes other than the default and search pages are unwrapped to their first child. If
	 * no child is visible, the last child checked is returned, or null when there are no children.
	 */
	public JComponent currentShowComp(){
		Component comp = null;
		for (int i = 0; i < this.getComponentCount(); i++){
			comp = this.getComponent(i);

			if (comp.isVisible()){
				if (comp instanceof JScrollPane && 
						(comp != defaultPane && comp != filterSearchPane)){
					comp = ((JScrollPane)comp).getComponent(0);
				}

				return (JComponent)comp;
			}
		}

		return (JComponent)comp;
	}

	private void addDefaultShowComp(HomePageType pageType,JComponent comp){
		// The page name doubles as the component name, which indexOfShowComp looks up.
		comp.setName(pageType.getPageName());
		this.add(pageType.getPageName(), comp);
		// Adding the default page resets the history: nothing before it, the default page current.
		// The page itself stores the now null previous page.
		this.putClientProperty("last show component", null);
        this.putClientProperty("current show component", pageType.getPageName());
        comp.putClientProperty("last show component", this.getClientProperty("last show component"));
	}

	/**
	 * 切换到各个界面中
	 * @param pageTypeName
	 * @param comp
	 */
	public void addOtherShowComp(String pageTypeName,JComponent comp){
		if (pageTypeName == null){
			return;
		}
		// A page already in the container is only shown again; the comp passed in is then ignored.
		int index = this.indexOfShowComp(pageTypeName);
		if (index != -1){
		    this.showComp(pageTypeName);
			return;
		}

		comp.setName(pageTypeName);
        // The page records the desktop's previous page at the moment it is added; removeShowComp
        // later restores the history from this value.
        comp.putClientProperty("last show component", this.getClientProperty("last show component"));
		this.add(pageTypeName, comp);
		this.showComp(pageTypeName);
	}
	
	public void showDefaultComp() {
	    
	}

	/**
	 * A null name falls back to the default page. The history shifts only when the name is not the
	 * same String object as the stored current name, since != compares references.
	 */
	public void showComp(String pageTypeName){
		if (pageTypeName == null){
			pageTypeName = HomePageType.PAGE_DEFAULT.getPageName();
		}

		layoutMgr.show(this, pageTypeName);

		if (this.getClientProperty("current show component") != pageTypeName){
		    this.putClientProperty("last show component", this.getClientProperty("current show component"));
	        this.putClientProperty("current show component", pageTypeName);
		}

		//刷新没有刷到的界面
		currentShowComp = currentShowComp();
		// When currentShowComp() finds nothing, the default page is used, so listeners still get a
		// component.
		if (currentShowComp == null){
			currentShowComp = defaultPane;
		}

		HomePageType tempType = HomePageType.getHomePageTypeByName(pageTypeName);
		notifyAreaChange(tempType,currentShowComp);
	}

	/**
	 * 获取默认界面的过滤界面
	 * @return
	 */
	public ChannelMessageBlockPanel getDefaultFilter(){
		// Built on first use, with this pane registered to receive its per-message check events
		// and the page added as a card.
		if (defaultPane == null){
			defaultPane = (ChannelMessageBlockPanel)ChnlPageFactory.getInstance().createHomePage(HomePageType.PAGE_DEFAULT);
			defaultPane.addChannelCheckUpdateListener(this);
			this.addDefaultShowComp(HomePageType.PAGE_DEFAULT,defaultPane);		
		}

		defaultPane.setFocusable(true);
		defaultPane.requestFocus();

		// Fires a page change with no type and no component.
		notifyAreaChange(null,null);

		return defaultPane;
	}

	/**
	 * 获取查询界面
	 * @return
	 */
	public ChannelMessageSearchPane getSearchFilter(){


		// A reused search page is cleared rather than rebuilt, so old results do not show.
		if (filterSearchPane == null){
			filterSearchPane = (ChannelMessageSearchPane)ChnlPageFactory.getInstance().createHomePage(HomePageType.PAGE_SEARCH);
			filterSearchPane.addChannelCheckUpdateListener(this);
		}else{
			filterSearchPane.clearPage();
		}

        // The maximized page is removed before the search page is shown, so it never sits in the
        // history behind a search.
        if (this.maxPane != null)
            this.removeShowComp(HomePageType.PAGE_MAX.getPageName());

		this.addOtherShowComp(HomePageType.PAGE_SEARCH.getPageName(),filterSearchPane);

		filterSearchPane.setFocusable(true);

		filterSearchPane.requestFocus();
		return filterSearchPane;
	}

	/**
	 * 获取最大化界面
	 * @return
	 */
	public ChannelMessageMaxPane getMaxPane(){
		// Unlike the other pages, this one does not register this pane for check events.
		if (maxPane == null){
			maxPane = (ChannelMessageMaxPane)ChnlPageFactory.getInstance().createHomePage(HomePageType.PAGE_MAX);
		}else{
			maxPane.clearPage();
		}

		this.addOtherShowComp(HomePageType.PAGE_MAX.getPageName(),maxPane);

		maxPane.setFocusable(true);
		maxPane.requestFocus();		

		return maxPane;
	}

	/**
	 * Matches on component name and returns the first match's child index, or -1 for a null or
	 * unknown name.
	 */
	public int indexOfShowComp(String name){
		if (name != null){
			for (int i = 0; i < this.getComponentCount(); i++){
				if (name.equals(this.getComponent(i).getName())){
					return i;
				}
			}
		}

		return -1;

	}

	public void removeShowComp(String pageTypeName){
		int index = -1;
		// The default page can never be removed, nor can an empty or null name.
		if (pageTypeName == null || "".equals(pageTypeName) || (HomePageType.PAGE_DEFAULT.getPageName().equals(pageTypeName))){
			return;
		}
		index = this.indexOfShowComp(pageTypeName);
		if (index == -1){
			return;
		}
		this.remove(index);
		String history =(String)this.getClientProperty("last show component");
        // Shows the page recorded as previous, then sets it as current and moves the previous
        // pointer one step further back, to the value that page stored when it was added. Example:
        // default, then search, then max; removing max shows search, and the previous page becomes
        // whatever search stored.
        this.showComp(history);
        index = this.indexOfShowComp(history);
		JComponent lastShowComp = index == -1?null:(JComponent)this.getComponent(index);
		this.putClientProperty("current show component",history);
		this.putClientProperty("last show component",lastShowComp == null?null:lastShowComp.getClientProperty("last show component"));
	}

	/**
	 * 发送通知到消息中心
	 * @param msg
	 * @param type
	 */
	public void toMsgCenter(ChannelMessage msg , NotifyMsgCenterType type,boolean isTodoMsg){

		//判断是否开启了新邮件提示
		if (type.equals(NotifyMsgCenterType.MSG_POLL_SUCCESS)){
			// For new-mail notices the account must exist, must not be deleted, and must have a
			// Receive-Alert policy other than "0"; otherwise nothing is sent.
			ChannelAccount account = ChannelProcessor.queryChnlAccount(msg.getAccountId());
			if (account == null || account.isDelete()){
				return;
			}

			if (account.getPolicyByKey("Receive-Alert") == null || account.getPolicyByKey("Receive-Alert").equals("0")){
				return;
			}
		}

		//判断发送后是否是发送反馈邮件
		boolean isFeedbackSend = false;
		// A message counts as feedback when its subject contains the feedback tip and the first
		// recipient's contact address contains the feedback address. Messages with no recipients
		// or no subject never count.
		if (!msg.getToAddr().isEmpty() && msg.getSubject() != null && !msg.getSubject().isEmpty()){
			ChannelContact feedcontact= ChannelProcessor.queryChannelContact((String) msg.getToAddr().get(0));
            if (feedcontact!=null && msg.getSubject().contains(GUIConstants.FeedbackTip) && feedcontact.getContactAddr().contains(NewMsgUtil.getFeedBackAddr())) {
                isFeedbackSend = true;
            }
		}

		String notifyTitle = msg.getSubject();
		String notifyContent = "";
		if (type.equals(NotifyMsgCenterType.MSG_POLL_SUCCESS)){
			String contactName = "";
			ChannelContact contact = ChannelProcessor.queryChannelContact(msg.getFromAddr());
			if (contact != null){
				contactName = contact.getContactName();
			}else{
				// With no stored contact for the sender, the sender's address prefix is used as
				// the name.
				contactName = ChannelMessage.extractPrefix(msg.getFromAddr());
			}
			notifyContent =  UIAdapterUtil.getInstance().getLocalString("Channel_NewMsg_NotifyTitle1")
					         + contactName
					         + UIAdapterUtil.getInstance().getLocalString("Channel_NewMsg_NotifyTitle2")
					         + (isTodoMsg?UIAdapterUtil.getInstance().getLocalString("Channel_NewMsg_NotifyTitle7"):"");
		}else if (type.equals(NotifyMsgCenterType.MSG_SEND_ERROR)){

			if (isFeedbackSend){
				notifyContent = UIAdapterUtil.getInstance().getLocalString("Channel_NewMsg_NotifyTitle3");
			}else{
				notifyContent = UIAdapterUtil.getInstance().getLocalString("Channel_NewMsg_NotifyTitle4");
			}
		}else if (type.equals(NotifyMsgCenterType.MSG_SEND_SUCCESS)){
			if (isFeedbackSend){
				notifyContent = UIAdapterUtil.getInstance().getLocalString("Channel_NewMsg_NotifyTitle5");
			}else{
				notifyContent = UIAdapterUtil.getInstance().getLocalString("Channel_NewMsg_NotifyTitle6");
			}
		}else{
			// Any other notice type returns before a message is built or sent.
			return;
		}


	    try {
	        Message message = new Message();
            // 设置消息的来源
            message.setSource("OriChannel");
            // 设置消息的标题
            message.setTitle(notifyTitle);
            // 设置消息的内容
            message.setContent(notifyContent);
            // 设置消息的目的地
            message.setDestination("System");
            // 设置消息的类型
            message.setType(0);
            // 设置消息的广播策略
            message.getBroadcastPolicy().setType(0);
            // 设置消息通知用户的策略
            message.getNotifyUserPolicy().setType(2);
            // The command names this app with no parameters and an empty action, with openflag set
            // to true.
            JSONObject command = new JSONObject();            
	        command.put("appname", "OriChannel");
	        command.put("params", new JSONArray());
	        command.put("action", "");
	        command.put("openflag", true);
            message.setCommand(command.toString());
            MessageCenter.getInstance().sendMessage(message);
        } catch (Exception e) {
            // Send failures are only logged; the caller never sees them.
            OriLog.getLogger(getClass()).error(OriLog.logStack(e));
        }



	}

	public void clearDesktopCache(){

	    // The default page is cleared and its reference dropped, but only the search and maximized
	    // pages are also detached from the container.
	    if (defaultPane != null){
	        defaultPane.clearPage();
	        defaultPane = null;
	    }
	    if (filterSearchPane != null){
	        filterSearchPane.clearPage();
	        this.remove(filterSearchPane);
	        filterSearchPane = null;
	    }
	    if (maxPane != null){
	        maxPane.clearPage();
	        this.remove(maxPane);
	        maxPane = null;
	    }
	}

	public List<String> getContactIDs() {
		return contactIDs;
	}

	public void setContactIDs(List<String> contactIDs) {
		this.contactIDs = contactIDs;
	}

    /**
     * @return currentShowComp
     */
    public JComponent getCurrentShowComp() {
        return currentShowComp;
    }
	
	/**
	 * 用于发出切换区域事件
	 */
	public void notifyAreaChange(HomePageType type,JComponent currentShowComponent) {
		// Each listener is called at once on the calling thread, in the order it was added.
		this.firePageChange(new HomePageChangeEvent(type,currentShowComponent));

	}
	
	private void firePageChange(HomePageChangeEvent e){ 
		for (HomePageChangeListener listener : listeners) {
			listener.pageChange(e);
		}
	}
	
	public void addPageChangeListener(HomePageChangeListener listener){
		listeners.add(listener);
	}
	
	public void removePageChangeListener(HomePageChangeListener listener){
		listeners.remove(listener);
	}
	
	private void loadRes(){
		adapterUtil = UIAdapterUtil.getInstance();
		space = adapterUtil.getGlobalBaseSize("SPACING");
	}


	/**
	 *联系人勾选监听
	 */
	@Override
	public void checkChanged(final ChannelCheckChangeEvent event) {
		// Runs only for a non-empty list of contacts. Each contact's messages are queried in the
		// background, and the batch selection is updated in done on the event thread.
		final List<String> contactIds = event.getContactIds();
		final boolean checked = event.isChecked();
		if (contactIds.size() > 0){

	        SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>(){
	            @Override
	            protected Object doInBackground() throws Exception {
					List<String> msgIds = new ArrayList<String>();
					for (String contactId : contactIds){
		                JSONObject query = new JSONObject();
		                query.put("MSGQUERYSQL", createQuerySql(contactId));
		                // Each contact gets its own query, so a message that matches two contacts
		                // adds its ID twice here; the contains checks in done keep the batch list
		                // free of duplicates.
		                List<ChannelMessage> filterMsgs = ChannelProcessor.queryMessageBySql(query);
						for (ChannelMessage msg : filterMsgs){
							msgIds.add(msg.getMessageID());
						}			
					}
	                return msgIds;
	            }
	            
                protected void done() {
                    List<String> msgIds;
                    try {
                        msgIds = (List<String>) get();
                    } catch (Exception e) {
                        // If the query fails, the error is logged and the batch selection is left
                        // as it was.
                        OriLog.getLogger(getClass()).error(OriLog.logStack(e));
                        return;
                    }
                    for (String msgId : msgIds){
                        if (!batchDelMsgIds.contains(msgId) && checked){
                            batchDelMsgIds.add(msgId);
                        }else if (batchDelMsgIds.contains(msgId) && !checked){
                            batchDelMsgIds.remove(msgId);
                        }
                    }
                    // On the default page, every message is checked or unchecked only when the
                    // event's contacts cover all contacts now shown. When no contacts are loaded,
                    // the placeholder ID stands for them.
                    if (currentShowComp == defaultPane){
						List<String> curContactIds = new ArrayList<String>();
						if (ChannelNativeCache.getCurContacts() != null){
							for (ChannelContact contact : ChannelNativeCache.getCurContacts()){
								curContactIds.add(contact.getContactId());
							}
						}else{
							curContactIds.add("contact_undefined_id");
						}
						if (contactIds.containsAll(curContactIds)){
							defaultPane.checkAllMsg(checked);
						}
                    }
                }
	        };
	        
	        worker.execute();
		    
		}
	}

	/**根据联系人或者所有联系人创建查询语句
	 * @param contactID
	 * @return
	 */
	private String createQuerySql(String contactID){
		//获取当前文件夹
		String flagsSql = "";
		// A missing account yields an empty ID, which skips the account clause below.
		String accountID = ChannelNativeCache.getCurChannelAccount() == null?"":ChannelNativeCache.getCurChannelAccount().getId();
		String channelType = ChannelNativeCache.getCurChannelType();
		// The folder comes from the current channel type: the draft folder keeps drafts that are
		// not trashed, the trash folder keeps trashed messages, and the default folder and any
		// unknown type keep messages that are neither.
		if (CHNL_MAIL_TYPE_DEFAULT.equals(channelType)){
			flagsSql = " flags_DRAFT=0 and flags_TRASHED=0 ";
		}else if (CHNL_MAIL_TYPE_DRAFT.equals(channelType)){
			flagsSql = " flags_DRAFT=1 and flags_TRASHED=0 ";
		}else if (CHNL_MAIL_TYPE_TRASHED.equals(channelType)){
			flagsSql = " flags_TRASHED=1 ";
		}else{
			flagsSql = " flags_DRAFT=0 and flags_TRASHED=0 ";
		}
		StringBuilder sbu = new StringBuilder();
		sbu.append(flagsSql);
		if (!accountID.trim().isEmpty()){
			sbu.append(" and accountId='").append(escapeSql(accountID)).append("' ");
		}

		// Null or the placeholder ID selects messages with no recipient and no CC entry in
		// extensions. Any other ID matches the sender exactly, any recipient containing it, or
		// extensions starting with it.
		if (contactID == null || contactID.equals("contact_undefined_id")){
			sbu.append(" and  toAddr is null and (extensions not like '%\"CC\"%' or extensions is null) ");
		}else{
			String safeContactID = escapeSql(contactID);
			sbu.append(" and (fromAddr='").append(safeContactID)
			.append("' or  toAddr like '%").append(safeContactID)
			.append("%' or extensions like '").append(safeContactID)
			.append("%') ");
		}

		return sbu.toString();
	}

	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String value){
		// Doubling single quotes keeps a value inside its quoted literal: a'b becomes 'a''b' in
		// the query.
		return value.replace("'", "''");
	}

	/**
	 * IDs of the messages now checked for batch operations; the contains checks in checkUpdated
	 * and checkChanged keep each ID at most once.
	 */
	private List<String> batchDelMsgIds;
	
	public List<String> getBatchDelMsgIds(){
		return batchDelMsgIds;
	}
	
	/**
	 *  清空批量操作msgIds,需要同时处理chbox
	 */
	public void clearBatchDelMsgIds(){
		// Does nothing when the list is empty; otherwise it also unchecks the shown default or
		// search page and every contact in the contact list.
		if (batchDelMsgIds != null && !batchDelMsgIds.isEmpty()){
			batchDelMsgIds.clear();
			if (currentShowComp == defaultPane && currentShowComp != null) {
				defaultPane.checkAllMsg(false);
            } else if (currentShowComp == filterSearchPane && currentShowComp != null) {
            	filterSearchPane.checkAllMsg(false);
            }
			ChannelNativeCache.getChannelContactListPane().checkAll(false);
		}
	}
	
	private List<ChannelCheckUpdateListener> checkListeners;
	
	public void addChannelCheckUpdateListener(ChannelCheckUpdateListener listener){
		if (checkListeners == null){
			checkListeners = new ArrayList<ChannelCheckUpdateListener>();
		}
		checkListeners.add(listener);
	}
	
	public void removeChannelCheckUpdateListener(ChannelCheckUpdateListener listener){
		checkListeners.remove(listener);
	}
	
	private void fireChannelCheckUpdateListener(ChannelCheckUpdateEvent event){
		for (ChannelCheckUpdateListener l : checkListeners){
			l.checkUpdated(event);
		}
	}

	@Override
	public void checkUpdated(ChannelCheckUpdateEvent event) {
		// Per-message changes are always forwarded. Select-all changes are forwarded only while
		// the default page is shown.
		if (currentShowComp == defaultPane || (!event.isCheckedAll())){
			fireChannelCheckUpdateListener(event);			
		}
		// Adds the message ID when it is checked and not yet listed, and removes it when it is
		// unchecked and listed.
		if (!batchDelMsgIds.contains(event.getMsgId()) && event.isChecked()){
			batchDelMsgIds.add(event.getMsgId());
		}else if (batchDelMsgIds.contains(event.getMsgId()) && !event.isChecked()){
			batchDelMsgIds.remove(event.getMsgId());
		}
	}

}
