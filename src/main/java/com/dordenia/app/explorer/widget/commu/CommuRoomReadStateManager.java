/*
 * For each item id that CommuService links to the room, walks every open OISEditor frame and
 * clears that item's unread discussion mark.
 */
package com.dordenia.app.explorer.widget.commu;

import com.dordenia.app.explorer.widget.iseditor.OISEditor;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;

/**
 * Clears the unread mark of a discussion on the open item editors of the items it is about.
 */
public class CommuRoomReadStateManager {

    private static CommuRoomReadStateManager instance;

    /**
     * Created on first call under the class lock.
     */
    public static synchronized CommuRoomReadStateManager getInstance() {
        if (instance == null) {
            instance = new CommuRoomReadStateManager();
        }
        return instance;
    }

    public void clearCommuRoomUnReadState(Integer roomId) {
        for (String infoId : CommuService.getInstance().getInfoIdsByRoomId(roomId)) {
            for (OBaseFrame frame : FrameUtil.getAllMergedFrameList("OISEditor")) {
                ((OISEditor) frame).setCommuRoomUnReadState(infoId, false);
            }
        }
    }
}
