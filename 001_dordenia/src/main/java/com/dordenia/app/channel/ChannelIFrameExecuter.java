/*
 * Cleans up shared channel state after the frame closes. It clears the phone message temp folder
 * only when no MessageSend task is running, and stops the processor service. Then it empties the
 * desktop cache, ChannelNativeCache, message statistics listeners, monitor listeners and contact
 * head cache.
 */
package com.dordenia.app.channel;

import com.dordenia.app.channel.cache.ChannelContactHeadCache;
import com.dordenia.app.channel.cache.ChannelNativeCache;
import com.dordenia.app.channel.controller.AccountMsgStatisManager;
import com.dordenia.app.channel.data.entity.ChannelHandleTask;
import com.dordenia.app.channel.processor.ChannelProcessor;
import com.dordenia.app.channel.util.TempUtil;
import com.dordenia.app.channel.view.channel.ChannelDesktopPane;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;

public class ChannelIFrameExecuter extends OBaseFrameExecuter {

    @Override
    public void doBeforeClose() {
    }

    @Override
    public void doAfterClose() {
        // 用户关闭界面时在终端清除修改后的临时文件夹；
        // 消息中心没有任务才清空
        if (!ChannelProcessor.checkChnlTaskRunning(ChannelHandleTask.TaskType.MessageSend)) {
            TempUtil.clearDir4Phone(TempUtil.TEMP_MESSAGE_PHONE);
        }
        // stop the background service
        if (ChannelProcessor.isRunning()) {
            ChannelProcessor.stopService();
        } else {
            // When the service reports it is not running, stop is still called if the cache
            // reports the frame running and the monitor thread is idle.
            if (ChannelNativeCache.checkChnlIFrameRunning() && !ChannelProcessor.isThreadRunning()) {
                ChannelProcessor.stopService();
            }

        }

        // The desktop is read from the cache before clearCache empties it. A missing desktop would
        // fail at clearDesktopCache.
        ChannelDesktopPane desktop = ChannelNativeCache.getDesktop();
        desktop.clearDesktopCache();

        // clear cached state and listeners
        ChannelNativeCache.clearCache();
        AccountMsgStatisManager.getInstance().clearListeners();
        ChannelProcessor.clearMonitorListener();
        ChannelContactHeadCache.clearContactHeadCache();
    }
}
