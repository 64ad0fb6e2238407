/*
 * Singleton that relays cloud-space pushes to user listeners and fetches the current cloud-space
 * state on demand. Its constructor subscribes to the push service, so getInstance must be called
 * before those pushes arrive for them to be relayed.
 */
package com.dordenia.framework.user.manager;

import com.dordenia.framework.push.event.PushEvent;
import com.dordenia.framework.push.service.PushService;
import com.dordenia.framework.user.cloud.CloudUserManageCloudAccessor;
import com.dordenia.framework.user.constants.PushEventType;
import com.dordenia.framework.user.data.CloudSpaceState;
import com.dordenia.framework.user.event.UserChangedEvent;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

public class CloudSpaceManager implements PushEventType {
    private final Logger logger = OriLog.getLogger(CloudSpaceManager.class);
    private static CloudSpaceManager inst;
    private CloudUserManageCloudAccessor cloudAccessor = new CloudUserManageCloudAccessor();

    public synchronized static CloudSpaceManager getInstance(){
        if(inst==null) inst = new CloudSpaceManager();
        return inst;
    }

    private CloudSpaceManager(){
        PushService.getInstance().addPushListener(event -> {
            // On init or either of two specific push types, fires a user-changed event with code 1
            // and no payload; the push content itself is not passed on.
            if(event.getType().intValue() == PushEvent.EVENT_TYPE_INIT
                    || event.getType().intValue() == 30112101
                    || event.getType().intValue() == 30112102) {
                //通知用户数据更改
                UserListenerManager.getInstance().fireUserStateChanged(
                        new UserChangedEvent(1, null));
            }
        });
    }

    /**
     * Each call goes to the cloud accessor; nothing is cached here.
     */
    public CloudSpaceState getCloudSpaceState(){
       return cloudAccessor.getCloudSpaceState();
    }
}
