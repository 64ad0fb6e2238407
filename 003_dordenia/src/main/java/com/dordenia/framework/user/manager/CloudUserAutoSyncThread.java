/*
 * Runs a background loop that, every five minutes while the manager holds a current user, fetches
 * that user's profile from the cloud and copies full name, head image and mobile into both the
 * cloud-user record and the PipsUser record. It then saves each to its local store, posts an
 * update_userinfo message and refreshes the device list. The cloud fetch depends on the access
 * ticket that CloudUserManager keeps from login.
 */
package com.dordenia.framework.user.manager;

import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.social.service.SocialNetService;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

/**
 * 类描述：定时同步任务，定时从云端取回当前用户信息更新到本机，并刷新设备列表
 */
public class CloudUserAutoSyncThread extends Thread {
	private Logger logger = OriLog.getLogger(this.getClass());
	private CloudUserManager cloudUserManager;
	private PipsUserManageService pipsUserManageService;
	/**
	 * Milliseconds between rounds: 300000 ms is 5 minutes, and the loop sleeps before its first
	 * round, so the first sync happens five minutes after start.
	 */
	private long sleepTime = 300000l;//5分钟

	public CloudUserAutoSyncThread(CloudUserManager cloudUserManager) {
		this.cloudUserManager = cloudUserManager;
		this.pipsUserManageService = PipsUserManageService.getInstance();
	}

	@Override
	public void run() {
		try {
			this.mainLoop();
		} catch (Throwable t) {
			this.logger.error(OriLog.logStack(t));
		}
	}

	private void mainLoop() {
		while (true) {
			try {
				Thread.sleep(this.sleepTime);
				
				DordeniaCloudUser currentUser = this.cloudUserManager.getCurrentUser();
				if (currentUser != null) {
					DordeniaCloudUser cloudUser = this.cloudUserManager.getCurrentLogonUserFromCloud();
					if (cloudUser != null) {
						PipsUser pipsUser = this.pipsUserManageService.getCurrentUser();
						String fullName = cloudUser.getFullName();
						if (fullName != null) {
							currentUser.setFullName(fullName);
							pipsUser.setFullName(fullName);
							// User name is set from the full name just stored, so the two fields
							// end up equal.
							pipsUser.setUserName(pipsUser.getFullName());
						}

						byte[] headIcon = cloudUser.getUserhead();
						// A missing or empty image from the cloud leaves the local image as it
						// was, while mobile below is copied even when the cloud value is null.
						if (headIcon != null && headIcon.length > 0) {
							currentUser.setUserhead(headIcon);
							pipsUser.setUserhead(headIcon);
						}

						currentUser.setMobile(cloudUser.getMobile());
						pipsUser.setMobileNo(cloudUser.getMobile());

						this.cloudUserManager.updateUserToLocal(currentUser);//先更新云用户
						// fullName and headIcon are passed as read from the cloud, so they can be
						// null or empty here even where the checks above skipped them.
						SocialNetService.getInstance().updateUserToLocal(cloudUser.getUserId(), fullName, headIcon);//再更新社交用户
						this.pipsUserManageService.updateUser(pipsUser);//更新PipsUser
						this.cloudUserManager.notifyMessageCenter("update_userinfo");
					}
					
					// The device refresh runs whenever a current user exists, even when the
					// profile fetch returned null.
					this.cloudUserManager.refreshAllDevicesFromCloud();
				}			
			} catch (InterruptedException e) {
				// Restores the interrupt flag and ends the thread; this is the only exit from the
				// loop.
				Thread.currentThread().interrupt();
				return;
			} catch (Throwable t) {
				// Any other failure is logged, and the next round still runs after the usual wait.
				this.logger.error(OriLog.logStack(t));
			}
		}
	}
}
