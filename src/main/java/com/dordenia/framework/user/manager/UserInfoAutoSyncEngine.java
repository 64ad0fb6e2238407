/*
 * Keeps local user data aligned with the cloud: a background thread syncs once on start, then
 * every minute while the push connection state allows it. Push callbacks arriving on other threads
 * switch that permission through an atomic flag and may trigger refreshes directly. Instance-level
 * locking keeps those refreshes from overlapping with the periodic full sync.
 */
package com.dordenia.framework.user.manager;

import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.push.event.PushConnectionListener;
import com.dordenia.framework.push.event.PushEvent;
import com.dordenia.framework.push.event.PushListener;
import com.dordenia.framework.push.service.PushService;
import com.dordenia.framework.social.entity.SocialUser;
import com.dordenia.framework.social.service.SocialNetService;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.data.DordeniaGuest;
import com.dordenia.framework.user.event.UserChangedEvent;
import com.dordenia.platform.util.log.OriLog;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

public class UserInfoAutoSyncEngine extends Thread implements PushListener, PushConnectionListener {
	private Logger logger = OriLog.getLogger(UserInfoAutoSyncEngine.class);
	/**
	 * Wait between loop iterations, in milliseconds: 60 * 1000 = 60 seconds.
	 */
	private final int SLEEPTIME = 60*1000;
	/**
	 * Written by push connection callbacks and read by the loop thread, hence atomic; it starts
	 * false, so no periodic sync runs until state 0 is reported.
	 */
	private AtomicBoolean activeToSync = null;
    private static UserInfoAutoSyncEngine inst = null;
	
	
	/**
	 * Registers with the push service before any thread is started, so callbacks can arrive even
	 * before run has begun.
	 */
	public UserInfoAutoSyncEngine() {
        setName("UserInfoAutoSyncEngineThread");
        activeToSync = new AtomicBoolean(false);
        //增加对于推送的事件监听
        PushService.getInstance().addPushListener(this);
        PushService.getInstance().addPushConnectionListener(this);
    }
	
	/**
	 * Creates the engine lazily but does not start it; run executes only after a caller invokes
	 * start.
	 */
	public static synchronized UserInfoAutoSyncEngine getInstance() {
		if (inst == null)
			inst = new UserInfoAutoSyncEngine();
		return inst;
	}	

	public void run() {
		// The startup sync is caught separately, so its failure still lets the periodic loop
		// begin.
		try {
			syncAllUserInfoWithCloud();
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		// Anything thrown out of the loop, errors included, is logged and then ends the thread.
		try {
			this.mainLoop();
		} catch (Throwable ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	private void mainLoop() throws Exception {

		while (true) {
			// Sleeping before the check means the loop's first sync comes a full interval after
			// the startup sync.
			this.sleep();
			//判断当前是否允许同步数据
			if (activeToSync.get()) {
				try {
					syncAllUserInfoWithCloud();
				} catch (Exception ex) {
					logger.error(OriLog.logStack(ex));
				}
			}
		}
	}

	/**
	 * Swallows interruption, so an interrupt only shortens the current wait and never stops the
	 * loop.
	 */
	private void sleep() {
		try {
			Thread.sleep(SLEEPTIME);
		} catch (Exception ignore) {
		}
	}
	
	/**
	 * 刷新所有需要同步的数据
	 */
	public synchronized void syncAllUserInfoWithCloud() {
		// Locked on the engine, so calls from the loop thread and from push callbacks run one at a
		// time. The first three steps each return early when no cloud user is logged in, while
		// guest registration runs last and acts only in that same no-user case.
		syncBaseInfoFromCloud();
		syncDeviceInfoFromCloud();
		syncOtherInfoFromCloud();
		
		CloudUserManager.getInstance().syncClientActivityRecordToCloud();

		hanledIfNeedRegDordeniaGuest();
	}
	
	/**
	 * 刷新用户基本信息,包含：
	 * 昵称,头像,引荐人,手机号
	 */
	private synchronized void syncBaseInfoFromCloud() {
		// Without a local logged-in user there is nothing to update, so the cloud is not queried
		// at all.
		DordeniaCloudUser currentUser = CloudUserManager.getInstance().getCurrentUser();
		if (currentUser == null) {
			return;
		}
		DordeniaCloudUser cloudUser = CloudUserManager.getInstance().getCurrentLogonUserFromCloud();
		if (cloudUser != null) {
			//PIPS 和 CyDow都需要更新
			PipsUser pipsUser = PipsUserManageService.getInstance().getCurrentUser();
			//昵称刷新
			String fullName = cloudUser.getFullName();
			// A null name or a null or empty head image from the cloud leaves the local value
			// unchanged, whereas referee and mobile below are copied as they are, even when null.
			if (fullName != null) {
				currentUser.setFullName(fullName);
				pipsUser.setFullName(fullName);
				pipsUser.setUserName(pipsUser.getFullName());
			}
			//头像刷新
			byte[] headIcon = cloudUser.getUserhead();
			if (headIcon != null && headIcon.length>0) {
				currentUser.setUserhead(headIcon);
				pipsUser.setUserhead(headIcon);
			}		
			//更新引荐人,手机号
			currentUser.setReferee(cloudUser.getReferee());
			currentUser.setMobile(cloudUser.getMobile());
			pipsUser.setMobileNo(cloudUser.getMobile());
			//更新用户
			CloudUserManager.getInstance().updateUserToLocal(currentUser);
			
			//如果当前的USER信息不存在本地，需要去刷新
			SocialUser socialUser = SocialNetService.getInstance().getUserFromLocalByUserId(cloudUser.getUserId());
			// A social user already stored locally is updated with the same name and head image,
			// either of which may be null; otherwise it is fetched from the cloud by id.
			if (socialUser == null) {
				SocialNetService.getInstance().refreshUsersFromCloudByUserId(cloudUser.getUserId());
			} else {
				//更新
				SocialNetService.getInstance().updateUserToLocal(cloudUser.getUserId(), fullName, headIcon);
			}
			
            // Listeners are notified only after both local stores have been written.
            PipsUserManageService.getInstance().updateUser(pipsUser);
            
            //更新后通知该用户的改变
    		UserListenerManager.getInstance().fireUserStateChanged(new UserChangedEvent(1,null));
		}
	}
	
	/**
	 * 刷新设备信息
	 */
	private void syncDeviceInfoFromCloud() {
		DordeniaCloudUser currentUser = CloudUserManager.getInstance().getCurrentUser();
		if (currentUser == null) {
			return;
		}
		CloudUserManager.getInstance().refreshAllDevicesFromCloud();
	}
	
	/**
	 * 刷新会员及权限信息
	 */
	private void syncOtherInfoFromCloud() {
		DordeniaCloudUser currentUser = CloudUserManager.getInstance().getCurrentUser();
		if (currentUser == null) {
			return;
		}
		//刷新会员信息
		VipManager.getInstance().reloadFromCloud();
		//刷新权限信息
		AccessManager.getInstance().reloadFromCloud();
	}
	
	/**
	 * 如果当前未注册用户,尝试将其注册
	 */
	private void hanledIfNeedRegDordeniaGuest() {
		//如果当前已经是注册用户,直接不理会
		DordeniaCloudUser currentUser = CloudUserManager.getInstance().getCurrentUser();
		// Registration happens only when there is neither a logged-in user nor a stored guest, and
		// a local PIPS user exists to supply the name, mail address and head image.
		if (currentUser != null) {
			return;
		}
		//如果当前已经是已注册的游客,则也不理会
		DordeniaGuest guest = CloudUserManager.getInstance().getCurrentGuest();
		if (guest != null)
			return;
		//为当前游客注册新的GuestId
		PipsUser pipsUser = PipsUserManageService.getInstance().getCurrentUser();
		if (pipsUser != null) {
			CloudUserManager.getInstance().registerGuest(pipsUser.getFullName(), "", pipsUser.getMailAdd(), pipsUser.getUserhead());
			//登录guest后需要重订阅
			PushService.getInstance().reSubscribePush();
		}
	}

	@Override
	public void pushConnectionStateChanged(int connectionState) {
		// Example: previous state 0 (flag true) and new state 1 clears the flag and runs one full
		// sync on the calling thread; new state 0 sets the flag without an immediate sync, leaving
		// it to the loop; any other value just clears it.
		boolean oldValue = activeToSync.get();
		//刷新当前的状态值
		activeToSync.set(connectionState == 0);

		//连接处理
		if (oldValue && connectionState == 1) {
			//之前允许同步且连接状态变为1时,进行一次刷新
			syncAllUserInfoWithCloud();
		}
	}

	/**
	 * Only that one push type causes any work, and it runs just the base-info refresh rather than
	 * the full sync.
	 */
	@Override
	public void pushReceived(PushEvent pushEvent) {
		//云端用户基本信息改变时刷新
		if (pushEvent.getType().intValue() == 30101101) {
			syncBaseInfoFromCloud();
		}
	}

	
}
