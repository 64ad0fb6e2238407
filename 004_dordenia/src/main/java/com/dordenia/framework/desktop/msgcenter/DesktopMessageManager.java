/*
 * Connects the message center to the desktop UI. At construction it registers as the notify,
 * change and user listener. It then sends each notification either to service handling (re-login
 * or unregistered dialogs, user info refresh) or to user-facing output (list frame, popup, window
 * flash, notification button). The unchecked count lives in uncheckCount, and the button hears
 * about it only when it crosses zero. A notification that arrives while the desktop is inactive is
 * parked in iconifiedMessage, and the next window activation or button press opens the list at
 * that message's group. The list frame is static, so it is shared by every instance and by
 * skipToApp.
 */
package com.dordenia.framework.desktop.msgcenter;

import com.dordenia.framework.common.nativekit.ONativeFunctions;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.desktop.base.view.OBaseDesktopFrame;
import com.dordenia.framework.desktop.msgcenter.comp.MessageListFrame;
import com.dordenia.framework.desktop.msgcenter.comp.MessagePop;
import com.dordenia.framework.desktop.taskbar.widget.view.ONotificationButton;
import com.dordenia.framework.desktop.utils.DesktopHandler;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.core.BroadcastPolicy;
import com.dordenia.framework.msgcenter.core.IMessageModuleAccessor;
import com.dordenia.framework.msgcenter.core.MessageModuleManager;
import com.dordenia.framework.msgcenter.core.NotifyUserPolicy;
import com.dordenia.framework.msgcenter.entity.MenuDispParam;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.msgcenter.listener.MessageChangeEvent;
import com.dordenia.framework.msgcenter.listener.MessageChangeListener;
import com.dordenia.framework.msgcenter.listener.MessageNotifyEvent;
import com.dordenia.framework.msgcenter.listener.MessageNotifyListener;
import com.dordenia.framework.user.event.UserChangedEvent;
import com.dordenia.framework.user.event.UserChangedListener;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.user.view.UserCloudFrameFactory;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * 桌面消息管理器
 */
public class DesktopMessageManager implements MessageNotifyListener,MessageChangeListener,ActionListener,UserChangedListener {
	private MessageCenter messageCenter;
	private ONotificationButton notifyBtn;
	private MessagePop messagePop;
	/**
	 * Shared by all instances and by the static skipToApp; null or closed means the next
	 * showMessageList must build a new one.
	 */
	private static MessageListFrame listFrame;
	/**
	 * Last count reported to the button; new values are compared with it so only transitions
	 * across zero reach notifyBtn.
	 */
	private int uncheckCount = 0;
	private OBaseFrame loginFrame;
	private OBaseFrame unregisterAlertFrame;
	private OBaseDesktopFrame desktopFrame;
	/**
	 * Set when a notification arrives while the desktop is inactive; showMessageList reads it to
	 * pick the module, then clears it.
	 */
	private Message iconifiedMessage;
	/**
	 * Created lazily on the first flash and reused afterwards.
	 */
	private ONativeFunctions nativeFunc;
	
	public DesktopMessageManager(ONotificationButton btn){
		this.messageCenter = MessageCenter.getInstance();
		this.notifyBtn = btn;
		// init reads messageCenter and notifyBtn, so both fields must be assigned before this
		// call.
		init();
	}
	
	private void init(){
		this.messageCenter.registerMessageNotifyListener(this);
		this.messageCenter.registerMessageChangeListener(this);
		CloudUserManageService.getInstance().addUserChangedListener(this);
		// The initial count comes from the store, and the full number is sent as a data update,
		// unlike later updates, which send only 0 or 1.
		this.uncheckCount = messageCenter.countMessage("notified = 1 and checked = 0");
		this.notifyBtn.actionNotification(uncheckCount,ONotificationButton.NOTIFICATION_DATA_UPDATE);
		
		desktopFrame = DesktopHandler.getInstance().getDeskTopModel().getDesktopFrame();
		desktopFrame.addWindowListener(new WindowAdapter(){
			@Override
			public void windowActivated(WindowEvent e) {
				if(iconifiedMessage != null){
					// The 300 ms sleep runs on a pool thread so the event thread is not blocked;
					// the list is then shown back on the event thread.
					FixedThreadPool.getInstance().execute(() -> {
							try { Thread.sleep(300); } catch (Exception e1) { }
							SwingUtilities.invokeLater(() -> showMessageList());
					});
				}
			}
		});
		this.notifyBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent me) {
				showMessageList();
			}
		});
		messagePop = MessagePop.getInstance();
		// The popup's notice pane fires its commands, such as readfrommenu, into actionPerformed
		// here.
		messagePop.getNoticePane().addActionListener(this);
	}

	@Override
	public void notifyMessage(MessageNotifyEvent mne) {
		Message message = mne.getMessage();
		NotifyUserPolicy npolicy = message.getNotifyUserPolicy();
		int notifyUserType = npolicy.getType();
		BroadcastPolicy bpolicy = message.getBroadcastPolicy();
		int broadcastType = bpolicy.getType();
		// Only broadcast type 0 is acted on: notify-user type 0 is treated as a service command,
		// and any other type goes to notifyUser.
		switch(broadcastType){
		case 0:
			if(notifyUserType == 0){
				notifyService(message);
			}else{
				notifyUser(message);
			}
			break;
		default:
			break;
		}
	}

	private void notifyUser(Message message) {
		// The message goes into an open list before any branch runs.
		addMessageToList(message);
		NotifyUserPolicy npolicy = message.getNotifyUserPolicy();
		int notifyUserType = npolicy.getType();
		int dataType = message.getDataType();
		boolean notActive = isFrameNotActive();
		// The count rises by one before the type checks, so even a message that matches no branch
		// below raises it; for example, 0 becomes 1 and the button gets a 1 update.
		this.updateNotifyBtnState(this.uncheckCount + 1);
		// For types 1/0, the window flashes and the message is parked only when the desktop is
		// inactive; the insert notice is sent in both cases.
		if(notifyUserType == 1 && dataType == 0){
			if(notActive){
				this.notifyDesktopFrameFlash();
				this.iconifiedMessage = message;
			}
			this.notifyBtn.actionNotification(1,ONotificationButton.NOTIFICATION_DATA_INSERT);
		}else if(notifyUserType == 1 && dataType == 4){
			if(message.getContent() instanceof OBaseFrame){
				if(notActive){
					this.notifyDesktopFrameFlash();
					this.iconifiedMessage = message;
				}else{
					OBaseFrame frame = (OBaseFrame)message.getContent();
					frame.open(2);
				}
				this.notifyBtn.actionNotification(1,ONotificationButton.NOTIFICATION_DATA_INSERT);
			}
		}else if(notifyUserType == 2 && dataType == 0){
			if(notActive){
				this.notifyDesktopFrameFlash();
				this.iconifiedMessage = message;
			}else{
				Message msg = message;
				SwingUtilities.invokeLater(new Runnable(){
					@Override
					public void run() {
						showPopupMenu(msg);
						notifyBtn.actionNotification(1,ONotificationButton.NOTIFICATION_DATA_INSERT);
					}
				});
			}
		}
	}

	/**
	 * 服务通知,不包含在消息中心的内容
	 * @param message
	 */
	private void notifyService(Message message) {
		// Cloud user commands are ignored while the current desktop pane key is "session".
		if(message.getSource().equals("CloudUserManage")){
			if(FrameManager.getInstance().getCurDesktopPaneKey().equals("session")){
				return;
			}else if(message.getCommand().equals("reenter_password")){//session过期
				//弹出重新登陆对话框
				this.showReenterPasswordDialog();
			}else if(message.getCommand().equals("cydowuser_unregistered")){//cydow账户已被注销
				//弹出账户注销提示
				this.showUserUnRegisteredDialog();
			}
		}else if(message.getSource().equals("PipsUserManage")){
			if(message.getCommand().equals("update_userinfo")){//单点登录信息变更
				// User info is refreshed only when no cloud user is currently signed in.
				if(CloudUserManageService.getInstance().getCurrentUser() == null){
					DesktopHandler.getInstance().updateUserInfo();
				}
			}
		}
	}
	
	private void addMessageToList(Message message){
		if(!(listFrame == null || listFrame.isClosed())){
			// The list receives a clone, not the instance carried by the event.
			Message newMsg = message.clone();
			listFrame.addMessage(newMsg);
		}
	}
	
	public void updateNotifyBtnState(int uncheckCount){
		// Only a crossing of zero reaches the button: 3 to 5 just stores 5, 2 to 0 sends 0, and 0
		// to 1 sends 1. Values at or below zero count as zero, so 0 to -1 only stores -1.
		if(uncheckCount == this.uncheckCount){
			return;
		}else if(this.uncheckCount > 0 && uncheckCount <= 0){
			this.notifyBtn.actionNotification(0,ONotificationButton.NOTIFICATION_DATA_UPDATE);
		}else if(this.uncheckCount <= 0 && uncheckCount > 0){
			this.notifyBtn.actionNotification(1,ONotificationButton.NOTIFICATION_DATA_UPDATE);
		}
		this.uncheckCount = uncheckCount;
	}

	@Override
	public void addMessage(MessageChangeEvent mce) {
		List<String> ids = mce.getMessageIds();
		if(ids != null && !ids.isEmpty()){
			for(String id : ids){
				// 转义单引号,防止拼接查询条件时被注入
				String safeId = id == null ? null : id.replace("'", "''");
				// The filter is built as text around the escaped id, and only the first returned
				// message is added to the list.
				List<Message> msgList = messageCenter.queryMessage("id = '"+safeId+"'");
				if(!(msgList == null || msgList.isEmpty())){
					if(!(listFrame == null || listFrame.isClosed())){
						listFrame.addMessage(msgList.get(0));
					}
				}
			}
		}
	}

	@Override
	public void updateMessage(MessageChangeEvent mce) {

	}

	@Override
	public void deleteMessage(MessageChangeEvent mce) {
		// The count is re-queried from the store rather than decremented, because one event can
		// carry several ids.
		int count = messageCenter.countMessage("notified = 1 and checked = 0");
		if(this.uncheckCount != count){
			this.updateNotifyBtnState(count);
		}
		if(!(listFrame == null || listFrame.isClosed())){
			if(mce.getMessageIds() != null){
				for(String messageId : mce.getMessageIds()){
					listFrame.deleteMessage(messageId);
				}
			}
		}
	}
	
	public void showMessageList(){
		// A missing or closed frame is rebuilt and opened, while an open one is activated. In both
		// cases a parked message first switches the list to its group. It is cleared afterwards,
		// so later activations do not reopen the list.
		if(listFrame == null || listFrame.isClosed()){
			listFrame = new MessageListFrame();
			if(iconifiedMessage != null){
				listFrame.switchModule(iconifiedMessage.getGroupId());
			}
			listFrame.addActionListener(this);
			listFrame.open();
		}else{
			if(iconifiedMessage != null){
				listFrame.switchModule(iconifiedMessage.getGroupId());
			}
			listFrame.active();
		}
		iconifiedMessage = null;
	}

	public void showPopupMenu(Message message){
		// The popup needs both a module accessor and display parameters. If the popup is already
		// visible it only delays its animation; otherwise it is shown only while the pane key is
		// "desktop".
		IMessageModuleAccessor accessor = MessageModuleManager.getInstance().getAccessor(message.getModuleId());
		if(accessor != null){
			MenuDispParam menuDispParam = accessor.getMenuDispParam(message);
			if(menuDispParam != null){
				messagePop.getNoticePane().setMessage(message,menuDispParam);
				if(messagePop.isVisible()){
					messagePop.delayAnimation();
				}else if(FrameManager.getInstance().getCurDesktopPaneKey().equals("desktop")){
					messagePop.showPopPane();
				}
			}
		}
	}
	
	private void notifyDesktopFrameFlash(){
		if(nativeFunc == null){
			nativeFunc = new ONativeFunctions();
		}
		// The flash uses the window title from the global System_Name string and Integer.MAX_VALUE
		// as its count.
		nativeFunc.flashWindow(UIAdapterUtil.getInstance().getGlobalString("System_Name"), Integer.MAX_VALUE);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		Object source = e.getSource();
		// For popup reads, an open list marks the message checked, the store is updated, and the
		// count drops by one.
		if("readfrommenu".equals(cmd)){//从弹出菜单删除消息/标记已读
			if(source != null && source instanceof Message){
				Message message = (Message)source;
				if(!(listFrame == null || listFrame.isClosed())){
					listFrame.checkedMessage(message);
				}
				this.messageCenter.updateMessage(message);
			}
			this.updateNotifyBtnState(this.uncheckCount - 1);
		}else if("readfromlist".equals(cmd)){//从消息列表删除消息/标记已读
			if(source != null && source instanceof Message){
				Message message = (Message)source;
				this.messageCenter.updateMessage(message);
			}
			this.updateNotifyBtnState(this.uncheckCount - 1);
		}else if("deleteallfromlist".equals(cmd)){//从消息列表删除所有消息
			// After a bulk delete, the count is re-queried instead of decremented.
			int count = this.messageCenter.countMessage("notified = 1 and checked = 0");
			if(this.uncheckCount != count){
				this.updateNotifyBtnState(count);
			}
		}
	}

	private void showReenterPasswordDialog(){
		String ticket = CloudUserManageService.getInstance().getAccessTicket();
		// Nothing is shown while getAccessTicket returns a non-empty value; it is checked again
		// inside the runnable just before the frame opens.
		if(ticket == null || ticket.isEmpty()){
			SwingUtilities.invokeLater(new Runnable(){
				@Override
				public void run() {
					// The frame is created once and reused. A request while it is still open does
					// nothing, and the window flashes only on first creation.
					if(loginFrame == null){
						boolean notActive = isFrameNotActive();
						if(notActive){
							notifyDesktopFrameFlash();
						}
						loginFrame = UserCloudFrameFactory.createReLoginCloudUserFrame();
						String ticketNow = CloudUserManageService.getInstance().getAccessTicket();
						if(ticketNow == null || ticketNow.isEmpty()){
							loginFrame.setLockSystem(true);
							loginFrame.open();
						}
					}else if(loginFrame.isClosed()){
						String ticketNow = CloudUserManageService.getInstance().getAccessTicket();
						if(ticketNow == null || ticketNow.isEmpty()){
							loginFrame.setLockSystem(true);
							loginFrame.open();
						}
					}
				}
			});
		}
	}
	
	private void showUserUnRegisteredDialog(){
		String ticket = CloudUserManageService.getInstance().getAccessTicket();
		if(ticket == null || ticket.isEmpty()){
			SwingUtilities.invokeLater(new Runnable(){
				@Override
				public void run() {
					// This follows the same create-once, reopen-when-closed pattern as the
					// re-login frame.
					if(unregisterAlertFrame == null){
						boolean notActive = isFrameNotActive();
						if(notActive){
							notifyDesktopFrameFlash();
						}
						unregisterAlertFrame = UserCloudFrameFactory.createCheckedUserUnRegisteredFrame();
						String ticketNow = CloudUserManageService.getInstance().getAccessTicket();
						if(ticketNow == null || ticketNow.isEmpty()){
							unregisterAlertFrame.setLockSystem(true);
							unregisterAlertFrame.open();
						}
					}else if(unregisterAlertFrame.isClosed()){
						String ticketNow = CloudUserManageService.getInstance().getAccessTicket();
						if(ticketNow == null || ticketNow.isEmpty()){
							unregisterAlertFrame.setLockSystem(true);
							unregisterAlertFrame.open();
						}
					}
				}
			});
			
		}
	}
	
	/**
	 * 添加多种动作
	 * 格式：
	 * {"params":[...], "appname":"...", "action":"...", "openflag":true}
	 * 如果没有action,则默认执行appname
	 *@param message
	 **/
	public static void skipToApp(Message message){
		// The command holds JSON. The message id is appended to params, and newParams adds one
		// more slot holding the list frame, or null when it is hidden. For example, params [a]
		// becomes [a, id], and newParams becomes [a, id, listFrame].
		String jsonStr = message.getCommand();
		if(jsonStr != null){
			try {
				JSONObject json = new JSONObject(jsonStr);
				JSONArray jsonArr = json.getJSONArray("params");
				jsonArr.put(message.getId());
				Object[] params = jsonArr.getList().toArray();
				Object[] newParams = new Object[params.length + 1];
				System.arraycopy(params, 0, newParams, 0, params.length);
				if(listFrame != null && listFrame.isVisible()){
					newParams[params.length] = listFrame;
				}else{
					newParams[params.length] = null;
				}
				String appname = json.getString("appname");
				String active = json.getString("action");
				Boolean openFlag = json.getBoolean("openflag");
				// A non-blank action runs through execAction with newParams; otherwise the app is
				// launched with params, which does not include the frame slot.
				if(active != null && !active.trim().equals("")){
					OAppManager.getInstance().execAction(appname, active, newParams, false);
				}else{
					OAppManager.getInstance().execApplication(appname, params);
				}
			}
			catch (JSONException ex) {
				// Malformed JSON is only logged, and no app is run.
				OriLog.getLogger(DesktopMessageManager.class).error(OriLog.logStack(ex));
			}	
		}
	}

	@Override
	public void userStateChanged(UserChangedEvent event) {
		// Only event id 1 triggers a user info refresh.
		if(event.getId() == 1){
			DesktopHandler.getInstance().updateUserInfo();
		}
	}
	
	/**
	 * Inactive means the desktop frame reports state 1 or this application has no active window.
	 */
	private boolean isFrameNotActive(){
		return this.desktopFrame.getState() == 1
			|| KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow() == null;
	}
}
