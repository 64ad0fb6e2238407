/*
 * Forwards user-change events to VipFrameCache, so the VIP branch refreshes the cached
 * ChooseShareTypeFrame instances while other ids are ignored.
 */
package com.dordenia.app.explorer.widget.basic.controller;

import com.dordenia.app.explorer.widget.basic.cache.VipFrameCache;
import com.dordenia.framework.user.event.UserChangedEvent;
import com.dordenia.framework.user.event.UserChangedListener;

/**
 * 用户情况变更处理类
 *
 */
public class UserChangeController implements UserChangedListener {

    @Override
    public void userStateChanged(UserChangedEvent event) {
        // VIP状态变更
        if (event.getId() == 2) {
            VipFrameCache.getInstance().refreshVipStatus();
        }
    }
}
