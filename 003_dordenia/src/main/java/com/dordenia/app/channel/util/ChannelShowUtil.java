/*
 * Opens internal frames as part of the channel module by tagging them with the main channel
 * frame's class name and icon. The three helpers differ in which window owns the new frame and
 * which one gets locked while it is open. In the first two helpers the owner is set only after
 * open. The third sets it before open, and only when appOwner is true.
 */
package com.dordenia.app.channel.util;

import com.dordenia.app.channel.ChannelIFrame;
import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.constant.ChannelAppConstant;
import com.dordenia.framework.internalframe.OBaseFrame;

public class ChannelShowUtil {
    public static void showFrameInApp(OBaseFrame frame) {
        frame.setFrameClass(ChannelIFrame.class.getSimpleName());
        frame.setFrameIcon(ChannelAppConstant.FRAMEICON_CHANNEL);
        frame.open();
        // The main frame is taken from the cache. It becomes owner and is locked only when it is
        // cached, so if it is absent the frame opens unowned and unlocked.
        if (ChannelCache.getClassSingle(ChannelIFrame.class) != null) {
            // 锁定主界面
            frame.setFrameOwner((OBaseFrame) ChannelCache.getClassSingle(ChannelIFrame.class));
            frame.lockFrame((OBaseFrame) ChannelCache.getClassSingle(ChannelIFrame.class));
        }
    }

    public static void showFrameInAppNoLock(OBaseFrame frame) {
        frame.setFrameClass(ChannelIFrame.class.getSimpleName());
        frame.setFrameIcon(ChannelAppConstant.FRAMEICON_CHANNEL);
        frame.open();
        
        // 设置父frame
        frame.setFrameOwner((OBaseFrame) ChannelCache.getClassSingle(ChannelIFrame.class));
    }

    public static void showFrameInFrame(OBaseFrame frame, OBaseFrame in, boolean appOwner) {
    	if(appOwner){
            frame.setFrameOwner((OBaseFrame) ChannelCache.getClassSingle(ChannelIFrame.class));
    	}
        frame.setFrameClass(ChannelIFrame.class.getSimpleName());
        frame.setFrameIcon(ChannelAppConstant.FRAMEICON_CHANNEL);
        frame.open();
        // A null parent means the frame opens without locking anything.
        if (in != null) {
            frame.lockFrame(in);//锁定父窗体
        }
    }
}
