/*
 * Shows message-poll progress in a fixed-size internal frame whose content is a RecvScdlPane. At
 * construction it registers itself with ChannelProcessor as a poll listener, and each pollRecv
 * event is passed straight to the pane as a redraw. On close, whatever account list setAccounts
 * last stored, or null if it was never called, is handed to ChannelProcessor.stopBatchPool.
 */
package com.dordenia.app.channel.view.channel;

import com.dordenia.app.channel.cache.ChannelNativeCache;
import com.dordenia.app.channel.constant.GUIConstants;
import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.event.PollRecvEvent;
import com.dordenia.app.channel.data.event.PollRecvListener;
import com.dordenia.app.channel.processor.ChannelProcessor;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Component;
import java.awt.Dimension;
import java.util.List;

public class RecvScdlDialog extends ONormalFrame implements PollRecvListener {

    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    private RecvScdlPane rsp;
    private List<ChannelAccount> accounts;

    public RecvScdlDialog(Component parent) {
        super(UIAdapterUtil.getInstance().getLocalString("Channel_MsgPoll"), "ChannelIFrame", false, new boolean[3]);
        final Dimension size = getDiaSize();
        setSize(size.width, size.height);
        setMaximizable(false);
        setIconifiable(false);
        setFrameIcon(GUIConstants.FRAMEICON_CHANNEL);

        rsp = new RecvScdlPane(this);
        setWorkPane(rsp);
        // The frame owner comes from ChannelNativeCache, so the channel frame should already be
        // cached before this dialog is built.
        this.setFrameOwner(ChannelNativeCache.getChannelIFrame());
        try {
            JSONObject params = new JSONObject();
            params.put("LISTENER", this);
            // If registration throws, the error is only logged; the dialog still opens but never
            // receives poll events.
            ChannelProcessor.addPollMonitorListener(params);
        } catch (Exception ex) {
            OriLog.getLogger(RecvScdlDialog.class).error(ex);
        }
    }

    private Dimension getDiaSize() {
        // Width is the simple new-channel width; height is half of that dialog's height.
        Dimension size = new Dimension(adapterUtil.getLocalBaseSize("CHANNEL_NEWCHANNEL_SIMPLE_WIDTH"), adapterUtil.getLocalBaseSize("CHANNEL_NEWCHANNEL_SIMPLE_HEIGHT") / 2);
        return size;
    }

    public void pollRecv(PollRecvEvent e) {
        rsp.redraw(e.getTotalNum(), e.getCurrentNum(), e.getAccountName());
    }

    public void clearData() {

        rsp.clearData();

    }

    public void setPollEnd(boolean end) {
        rsp.setPollEnd(end);
    }

    public void setAccounts(List<ChannelAccount> accounts) {
        this.accounts = accounts;
    }

    @Override
    public void close() {
        // The frame is closed first, then the poll is stopped for the stored accounts.
        super.close();
        ChannelProcessor.stopBatchPool(accounts);
    }
}
