/*
 * Single shared entry point for push: a lazily created singleton owns one PushManager and starts
 * or restarts its subscription for whoever is signed in. The topic key is the cloud user's id when
 * there is a current user, otherwise the guest's id. With neither, nothing is subscribed. Listener
 * calls are passed straight through to the same PushManager.
 */
package com.dordenia.framework.push.service;

import com.dordenia.framework.push.core.PushManager;
import com.dordenia.framework.push.event.PushConnectionListener;
import com.dordenia.framework.push.event.PushListener;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.data.DordeniaGuest;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class PushService {
  private Logger logger = OriLog.getLogger(PushService.class);

  private static PushService inst = null;

  private PushManager pushManager;


  private PushService() {
    pushManager = new PushManager();
  }


  /**
   * Synchronized so that concurrent first calls cannot build two instances, each with its own
   * PushManager.
   */
  public synchronized static PushService getInstance() {
    if (inst == null) {
      inst = new PushService();
    }
    return inst;
  }


  /**
   * Connects on the calling thread and waits for the attempt; reSubscribePush returns at once
   * instead.
   */
  public void startSubscribePush() {
    //云端用户
    DordeniaCloudUser dordeniaCloudUser = CloudUserManageService.getInstance().getCurrentUser();
    if (dordeniaCloudUser != null) {
      pushManager.subscribe(dordeniaCloudUser.getUserId());
    } else {
      //匿名用户
      DordeniaGuest dordeniaGuest = CloudUserManageService.getInstance().getCurrentGuest();
      if (dordeniaGuest != null) {
        pushManager.subscribe(dordeniaGuest.getGuestId());
      }
    }
  }


  /**
   * Uses the same user-then-guest choice as startSubscribePush, but the teardown and the new
   * connection run on the thread pool.
   */
  public void reSubscribePush() {
    //云端用户
    DordeniaCloudUser dordeniaCloudUser = CloudUserManageService.getInstance().getCurrentUser();
    if (dordeniaCloudUser != null) {
      pushManager.reSubscribe(dordeniaCloudUser.getUserId());
    } else {
      //匿名用户
      DordeniaGuest dordeniaGuest = CloudUserManageService.getInstance().getCurrentGuest();
      if (dordeniaGuest != null) {
        pushManager.reSubscribe(dordeniaGuest.getGuestId());
      }
    }

  }


  public void addPushListener(PushListener listener) {
    pushManager.addPushListener(listener);
  }

  public void removePushListener(PushListener listener) {
    pushManager.removePushListener(listener);
  }

  public void addPushConnectionListener(PushConnectionListener listener) {
    pushManager.addPushConnectionListener(listener);
  }

  public void removePushConnectionListener(PushConnectionListener listener) {
    pushManager.removePushConnectionListener(listener);
  }

}
