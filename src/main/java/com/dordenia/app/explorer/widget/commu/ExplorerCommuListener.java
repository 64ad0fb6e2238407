package com.dordenia.app.explorer.widget.commu;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.widget.commu.util.CommuCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.commu.access.ICommuModuleAccessor;
import com.dordenia.framework.commu.entity.CommuJoinWay;
import com.dordenia.framework.commu.entity.CommuMessage;
import com.dordenia.framework.commu.entity.CommuRoom;
import com.dordenia.framework.commu.listener.CommuEvent;
import com.dordenia.framework.commu.listener.CommuListener;
import com.dordenia.framework.user.service.CloudUserManageService;

import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * The explorer's part in the discussions about items (module "explorer", as CommuService.createRoom
 * names it): a room's subject is an item id; sent (event 1) and received (event 2) messages go to
 * the open room frame of their subject.
 */
public class ExplorerCommuListener implements CommuListener, ICommuModuleAccessor {

    public static final String MODULE_ID = "explorer";

    @Override
    @SuppressWarnings("unchecked")
    public void notifyCommuStateChanged(CommuEvent ce) {
        if (ce.getEventType() == 1 && ce.getData() instanceof CommuMessage) {
            addToFrames(Arrays.asList((CommuMessage) ce.getData()));
        } else if (ce.getEventType() == 2 && ce.getData() instanceof List) {
            addToFrames((List<CommuMessage>) ce.getData());
        }
    }

    private void addToFrames(List<CommuMessage> messages) {
        // a frame is cached under the room id it had when it opened, which the cloud may have changed since
        for (CommuMessage message : messages) {
            for (CommuRoomFrame frame : CommuCache.getCommus().values()) {
                CommuRoom room = frame.getModel().getRoom();
                if (room != null && room.getSubjectId().equals(message.getSubjectId())) {
                    message.setRoomId(room.getRoomId());
                    SwingUtilities.invokeLater(() -> frame.addMessages(Arrays.asList(message)));
                }
            }
        }
    }

    @Override
    public boolean isSubjectInfoExist(String subjectId) {
        return subjectId != null && OISEditorProcessor.selectInfoFromCache(subjectId) != null;
    }

    @Override
    public CommuRoom getCommuRoomFromSubjectInfo(String subjectId) {
        InfoSnippet info = OISEditorProcessor.getInfoSnippet(subjectId, "", false);
        if (info == null) {
            return null;
        }
        String userId = CloudUserManageService.getInstance().getCurrentUser().getUserId();
        CommuJoinWay joinWay = new CommuJoinWay();
        joinWay.setType(1);
        joinWay.setUserId(userId);
        CommuRoom room = new CommuRoom();
        room.setSubject(info.getLocaltitle());
        room.setModuleId(MODULE_ID);
        room.setOrganizer(userId);
        room.setJoinWay(joinWay);
        return room;
    }
}
