/*
 * Links the type menu to ChannelAppModel in both directions. A click on an item that is not
 * already selected changes the sort type, or changes the message type and then reloads messages on
 * the shared thread pool. In the other direction, finished changes to the current account, message
 * type or sort type make the menu refresh its ticks on the Swing event thread.
 */
package com.dordenia.app.channel.main.type;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.component.ToolMenueItem;
import com.dordenia.app.channel.constant.ChannelAppConstant;
import com.dordenia.app.channel.event.AppModelEvent;
import com.dordenia.app.channel.event.AppModelListener;
import com.dordenia.app.channel.model.ChannelAppModel;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

public class TypeListController implements AppModelListener,ActionListener {
    private MessageTypeMenue typeMenue;
    public TypeListController(MessageTypeMenue typeMenue){
        this.typeMenue=typeMenue;
        // Registering here ties this listener to the cached model for as long as the model holds
        // it.
        ChannelCache.getClassSingle(ChannelAppModel.class).addAppModelListener(this);
    }

    @Override
    public void appModelChange(AppModelEvent event) {
        // Only END events trigger a refresh, so the ticks reflect a completed change rather than
        // one still in progress.
        if((event.getId()==AppModelEvent.CHANGE_CUR_ACCOUNT||event.getId()==AppModelEvent.CHANGE_CUR_MSGTYPE||
                event.getId()==AppModelEvent.CHANGE_CUR_SORTTYPE)&&event.getEventStatus().equals(AppModelEvent.EventStatus.END)){
            // The refresh is posted to the Swing event thread because the model may notify
            // listeners from any thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    typeMenue.refreshSelectedItem();
                }
            });
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ToolMenueItem item= (ToolMenueItem) e.getSource();
        // Clicking the current choice does nothing, which avoids a needless reload.
        if(item.isSelected()){
            return;
        }
        // Any text other than the two sort constants is treated as a message type.
        if(item.getText().equals(ChannelAppConstant.CHNL_MAIL_SORT_TYPE_TIME)||item.getText().equals(ChannelAppConstant.CHNL_MAIL_SORT_TYPE_NAME)){
            ChannelCache.getClassSingle(ChannelAppModel.class).changeSortType(item.getText());
        }else{
            ChannelCache.getClassSingle(ChannelAppModel.class).changeMsgType(item.getText());
            // Loading runs on the thread pool so it does not block the UI. It starts only after
            // changeMsgType has set the new type.
            FixedThreadPool.getInstance().execute(new Runnable() {
                public void run() {
                    ChannelCache.getClassSingle(ChannelAppModel.class).loadForMsgType();
                }
            });
        }
    }
}
