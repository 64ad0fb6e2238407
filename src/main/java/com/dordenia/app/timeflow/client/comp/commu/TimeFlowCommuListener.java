/*
 * Turns communication events into UI refreshes. A sent message or a batch of received messages is
 * grouped by room id into a map. `refreshEditor` then matches that map against the rooms of each
 * cached editor and queues a refresh for each editor that matches. `refreshAppFrame` then queues a
 * refresh of the main pane. A room update skips the editor step and only refreshes the main pane.
 * Both refreshes run on the shared `DordeniaThreadPoolExecutor`, not on the thread that delivered
 * the event.
 */
package com.dordenia.app.timeflow.client.comp.commu;

import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.client.comp.editor.TimeFlowEditor;
import com.dordenia.app.timeflow.client.view.TimeFlowView;
import com.dordenia.framework.commu.entity.CommuMessage;
import com.dordenia.framework.commu.entity.CommuRoom;
import com.dordenia.framework.commu.listener.CommuEvent;
import com.dordenia.framework.commu.listener.CommuListener;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.sysplat.common.thread.DordeniaThreadPoolExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TimeFlowCommuListener implements CommuListener {

    @Override
    public void notifyCommuStateChanged(CommuEvent ce) {
        // Each handled case checks the payload type with `instanceof` before casting, so a payload
        // of the wrong type, or null, is silently ignored.
        switch(ce.getEventType()){
            case 1:
                Object data = ce.getData();
                if(data != null && data instanceof CommuMessage ){
                    CommuMessage sendMsg = (CommuMessage) data;
                    handleSendMessage(sendMsg);
                }

                break;
            case 2:
                data = ce.getData();
                if(data != null && data instanceof List ){
                    // The cast does not check the list's elements; they are only cast to
                    // `CommuMessage` when `handleReceiveMessage` iterates them.
                    List<CommuMessage> receiveMsgList = (List<CommuMessage>) data;
                    handleReceiveMessage(receiveMsgList);
                }
                break;
            case 3:
                data = ce.getData();
                if(data != null && data instanceof CommuRoom ){
                    CommuRoom room = (CommuRoom) data;
                    handleRoomUpdate(room);
                }
                break;
            case 4:

                data = ce.getData();
                if(data != null && data instanceof List ){
                    List<CommuMessage> pullMsgList = (List<CommuMessage>) data;
                }
                break;

            case 5:
                data = ce.getData();
                if(data != null && data instanceof List ){
                    List<CommuRoom> pullRoomList = (List<CommuRoom>) data;
                }
                break;

            case 6:
                data = ce.getData();
                if(data != null && data instanceof Integer ){
                    int  errCode = (Integer) data;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Wraps the single message in a one-entry map keyed by its room id, so sent and received
     * messages share the same refresh path.
     */
    void handleSendMessage(CommuMessage message){
        if(message != null) {
            Map<Integer, List<CommuMessage>> msgMap = new HashMap<Integer, List<CommuMessage>>();
            List<CommuMessage> messageList = new ArrayList<CommuMessage>();
            messageList.add(message);
            msgMap.put(message.getRoomId(), messageList);

            refreshEditor(msgMap);
            refreshAppFrame();
        }
    }

    /**
     * A null or empty list returns without refreshing anything. Messages for rooms 7, 7 and 9
     * become {7: [m1, m2], 9: [m3]}, and arrival order is kept within each room.
     */
    void handleReceiveMessage(List<CommuMessage> messageList){
        if(messageList != null && !messageList.isEmpty()) {
            Map<Integer, List<CommuMessage>> msgMap = new HashMap<Integer, List<CommuMessage>>();
            for(CommuMessage message : messageList) {
                Integer roomId = message.getRoomId();
                List<CommuMessage> list = msgMap.get(roomId);
                if (list == null) {
                    list = new ArrayList<CommuMessage>();
                    list.add(message);
                    msgMap.put(roomId, list);
                } else {
                    list.add(message);
                }
            }

            refreshEditor(msgMap);
            refreshAppFrame();
        }
    }

    /**
     * Refreshes only editors whose info snippet is linked, through `CommuService`, to at least one
     * room id in the message map.
     */
    private void refreshEditor(Map<Integer, List<CommuMessage>> messageMap){
        Set<Integer> roomIds = messageMap.keySet();
        Map<String, TimeFlowEditor> editors = TimeFlowCacheManager.getEditors();
        if(editors != null){
            for(TimeFlowEditor editor : editors.values()){
                // Assumes every cached editor has a panel, a model and an info snippet; any null
                // in this chain throws.
                String infoId = editor.getPanel().getModel().getInfoSnippet().getId();
                List<CommuRoom> rooms = CommuService.getInstance().getRoomsByInfoId(infoId);
                if(rooms != null && !rooms.isEmpty()){
                    boolean refresh = false;
                    for(CommuRoom rm : rooms ){
                        if(roomIds.contains(rm.getRoomId()) ){
                            // One matching room is enough, so the scan stops at the first hit.
                            refresh = true;break;
                        }
                    }
                    if(refresh){
                        // The refresh is queued once per matching editor, however many of its
                        // rooms matched.
                        DordeniaThreadPoolExecutor.getExecutor().execute(()-> editor.getPanel().refreshCommuEditor());
                    }
                }
            }
        }
    }

    private void refreshAppFrame(){
        // If no app frame is cached, nothing is queued.
        final TimeFlowView mainView = TimeFlowCacheManager.getAppFrame();

        if(mainView != null){
            DordeniaThreadPoolExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // The main pane refresh is always called with `false`, for every event kind
                    // that reaches here.
                    mainView.getMainPane().refreshData(false);
                }
            });
        }
    }

    /**
     * A room update carries no messages, so editors are left alone and only the main view is
     * refreshed.
     */
    void handleRoomUpdate(CommuRoom room){
        refreshAppFrame();
    }
}
