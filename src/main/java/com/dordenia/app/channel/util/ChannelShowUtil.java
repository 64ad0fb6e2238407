package com.dordenia.app.channel.util;

import com.dordenia.app.channel.ChannelIFrame;
import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.constant.ChannelAppConstant;
import com.dordenia.framework.internalframe.OBaseFrame;

public class ChannelShowUtil {
    /**
     * 展示在电邮上面的参数
     *
     * @param handler 需要参数化的组件
     */
    public static void showFrameInApp(OBaseFrame handler) {
        // The frame is opened first; owner and lock are set only when a ChannelIFrame is cached.
        handler.setFrameClass("ChannelIFrame");
        handler.setFrameIcon(ChannelAppConstant.FRAMEICON_CHANNEL);
        handler.open();
        if (ChannelCache.getClassSingle(ChannelIFrame.class) != null) {
            handler.setFrameOwner(ChannelCache.getClassSingle(ChannelIFrame.class));
            handler.lockFrame(ChannelCache.getClassSingle(ChannelIFrame.class));
        }
    }

    /**
     * 展示在电邮的窗口上面参数化
     *
     * @param handler 需要参数化的组件
     * @param lock    锁定的组件
     */
    public static void showFrameInFrame(OBaseFrame handler, OBaseFrame lock) {
        // The owner is set before opening here, and the lock goes to the given frame after
        // opening, when there is one (the feedback's no-account alert has no editor yet).
        handler.setFrameOwner(ChannelCache.getClassSingle(ChannelIFrame.class));
        handler.setFrameClass("ChannelIFrame");
        handler.setFrameIcon(ChannelAppConstant.FRAMEICON_CHANNEL);
        handler.open();
        if (lock != null) {
            handler.lockFrame(lock);
        }
    }
}
