/*
 * Background thread that keeps local user data in step with the cloud. Each round uploads the
 * client activity record, sleeps three minutes, then either pulls profile and devices for a
 * logged-in cloud user or, with no such user and no guest, registers a guest from the local
 * PipsUser. Pulled profile data is written to the cloud user record, the PipsUser and the social
 * service, then announced to listeners.
 */
package com.dordenia.framework.user.manager;

import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.push.service.PushService;
import com.dordenia.framework.social.service.SocialNetService;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.data.DordeniaGuest;
import com.dordenia.framework.user.event.UserChangedEvent;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class CloudUserAutoSyncThread extends Thread {
    private Logger logger = OriLog.getLogger(this.getClass());
    private CloudUserManager cloudUserManager;
    private PipsUserManageService pipsUserManageService;
    /**
     * 3 * 60 * 1000 = 180000 ms, the pause between the upload and the pulls of each round.
     */
    private long sleepTime = 3 * 60 * 1000;

    public CloudUserAutoSyncThread(CloudUserManager cloudUserManager) {
        this.cloudUserManager = cloudUserManager;
        this.pipsUserManageService = PipsUserManageService.getInstance();
        this.setName("CloudUserAutoSyncThread");
    }

    @Override
    public void run() {
        // mainLoop already catches errors per round; this logs anything that still escapes, after
        // which the thread ends.
        try {
            mainLoop();
        } catch (Throwable ex) {
            logger.error(OriLog.logStack(ex));
        }
    }

    private void mainLoop() {
        while (true) {
            try {
                cloudUserManager.syncClientActivityRecordToCloud();

                // Sleeping before the pulls means the first pull happens one full interval after
                // the thread starts.
                Thread.sleep(sleepTime);

                DordeniaCloudUser currentUser = cloudUserManager.getCurrentUser();
                if (currentUser != null) {
                    syncUserInfoFromCloud(currentUser);
                    syncDevicesFromCloud();
                } else {
                    hanledIfNeedRegDordeniaGuest();
                }
            } catch (Throwable ex) {
                logger.error(OriLog.logStack(ex));
            }
        }
    }


    private void syncUserInfoFromCloud(DordeniaCloudUser currentUser) {
        DordeniaCloudUser cloudUser = cloudUserManager.getCurrentLogonUserFromCloud();
        if (cloudUser != null) {
            PipsUser pipsUser = pipsUserManageService.getCurrentUser();
            String fullName = cloudUser.getFullName();
            // A null cloud name keeps the local names; otherwise the PipsUser user name is also
            // set to the full name.
            if (fullName != null) {
                currentUser.setFullName(fullName);
                pipsUser.setFullName(fullName);
                pipsUser.setUserName(pipsUser.getFullName());
            }
            byte[] headIcon = cloudUser.getUserhead();
            // A null or empty icon keeps the existing avatar, but the mobile number below is
            // copied even when null.
            if (headIcon != null && headIcon.length > 0) {
                currentUser.setUserhead(headIcon);
                pipsUser.setUserhead(headIcon);
            }
            currentUser.setMobile(cloudUser.getMobile());
            pipsUser.setMobileNo(cloudUser.getMobile());
            cloudUserManager.updateUserToLocal(currentUser);
            // Passes the raw cloud values, so fullName and headIcon can be null or empty here even
            // when local copies were kept.
            SocialNetService.getInstance().updateUserToLocal(cloudUser.getUserId(), fullName, headIcon);
            pipsUserManageService.updateUser(pipsUser);

            UserListenerManager.getInstance().fireUserStateChanged(
                    new UserChangedEvent(1, null));
        }
    }

    private void syncDevicesFromCloud() {
        cloudUserManager.refreshAllDevicesFromCloud();
    }

    private void hanledIfNeedRegDordeniaGuest() {
        DordeniaGuest guest = cloudUserManager.getCurrentGuest();
        if (guest == null) {
            PipsUser pipsUser = pipsUserManageService.getCurrentUser();
            if (pipsUser != null) {
                // Reached only with neither a cloud user nor a guest but a PipsUser present; the
                // push subscription is renewed after registering.
                cloudUserManager.registerGuest(pipsUser.getFullName(), "", pipsUser.getMailAdd(), pipsUser.getUserhead());
                PushService.getInstance().reSubscribePush();
            }
        }
    }
}
