/*
 * Opens room frames or brings them forward, through one manager reached with getInstance.
 * openCommuRoom picks a path from which of room, info and parentFrame are given. No room opens a
 * creation frame, reused per info id. A room with no info looks for its related infos in the local
 * cache and reopens with a single match or asks the user to pick. A room with info but no parent
 * opens an info editor showing the room. Otherwise the frame is found by room id in CommuCache or
 * created. Reuse goes through openOrActive, which activates a cached frame instead of opening a
 * second one.
 */
package com.dordenia.app.explorer.widget.commu;

import com.dordenia.app.explorer.data.entity.InfoSelect;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.widget.commu.update.SelectRelationInfoFrame;
import com.dordenia.app.explorer.widget.commu.util.CommuCache;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.commu.entity.CommuRoom;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommuRoomFrameManager {

    /**
     * Created on the first getInstance call and kept from then on.
     */
    private static CommuRoomFrameManager inse = null;

    private CommuRoomFrameManager() {

    }

    public static CommuRoomFrameManager getInstance() {
        if (inse == null) {
            inse = new CommuRoomFrameManager();
        }
        return inse;
    }

    public CommuRoomFrame openCommuRoom(CommuRoom room, InfoSnippet info, OBaseFrame parentFrame) {
        // Callers that omit the flag get the room list shown.
        return openCommuRoom(room, info, parentFrame, true);
    }

    public CommuRoomFrame openCommuRoom(CommuRoom room, InfoSnippet info, OBaseFrame parentFrame,
            boolean showRoomsFrame) {
        CommuRoomFrame commuRoomFrame = null;
        if (room == null) {// 创建协作单元
            String frameCacheId = "";
            if (info != null) {
                // The cache key ties a creation frame to its info; e.g. id "A12" gives
                // "A12-createCommu", so a second create request for that info activates the open
                // frame. Without info a new frame opens every time, with no cache lookup.
                frameCacheId = info.getId() + "-createCommu";
                commuRoomFrame = openOrActive(frameCacheId, room, info, showRoomsFrame);
            } else {
                commuRoomFrame = new CommuRoomFrame(room, info, showRoomsFrame);
                commuRoomFrame.open();
            }
        } else {
            if (info == null) {// 根据协作单元查看信息
                // Keeps only those of the room's related info ids that the local cache can select.
                List<String> localExistInfoids = new ArrayList<>();
                List<String> relationInfoids = CommuService.getInstance().getInfoIdsByRoomId(room.getRoomId());
                if (!relationInfoids.isEmpty()) {
                    relationInfoids.forEach(relInfoid -> {
                        InfoSelect infoSelect = OISEditorProcessor.selectInfoFromCache(relInfoid);
                        if (infoSelect != null) {
                            localExistInfoids.add(relInfoid);
                        }
                    });
                }
                // With exactly one local info the method calls itself with that info and the room
                // list hidden. If that snippet cannot be loaded, or no local info is found, info
                // stays null and control falls through to the room id lookup.
                if (localExistInfoids.size() == 1) {// 本地只有一份相关信息
                    InfoSnippet infoLocal = OISEditorProcessor.getInfoSnippet(localExistInfoids.get(0), "", false);
                    if (infoLocal != null) {
                        return openCommuRoom(room, infoLocal, parentFrame, false);
                    }
                } else if (localExistInfoids.size() > 1) {
                    // 弹出信息选择面板，选择出一份要查看的信息
                    SelectRelationInfoFrame selectRelationFrame = new SelectRelationInfoFrame(room.getRoomId());
                    // The room opens only when the user confirms, inside this listener, so the
                    // caller gets null now and never receives that frame.
                    selectRelationFrame.getBtnYes().addActionListener((ActionEvent ae) -> {
                        selectRelationFrame.close();
                        openCommuRoom(room, selectRelationFrame.getSelectInfo(), parentFrame, false);
                    });
                    selectRelationFrame.open();
                    return null;
                }
            }
            // A null parent with known info opens an editor that shows the room, and returns null.
            // With both null the code falls through to the room id lookup.
            if (parentFrame == null && info != null) {
                // parentFrame为null时，新开一个信息编辑面板并查看该协作室
                showISViewerAndLookThatCommu(info.getId(), room, showRoomsFrame);
                return null;
            }
            // Keyed by the room id as text, e.g. 42 becomes "42", the same key
            // getCommuRoomFromCache builds.
            commuRoomFrame = openOrActive(room.getRoomId() + "", room, info, showRoomsFrame);
        }
        return commuRoomFrame;
    }

    /**
     * On a cache hit the frame's model takes the given info snippet, which may be null, and the
     * frame is activated. On a miss a new frame is built and opened.
     */
    private CommuRoomFrame openOrActive(String frameCacheId, CommuRoom room, InfoSnippet info, boolean showRoomsFrame) {
        CommuRoomFrame commuRoomFrame = null;
        commuRoomFrame = CommuCache.getCommuFrame(frameCacheId);
        if (commuRoomFrame == null) {
            commuRoomFrame = new CommuRoomFrame(room, info, showRoomsFrame);
            commuRoomFrame.open();
        } else {
            commuRoomFrame.getModel().setInfoSnippet(info);
            commuRoomFrame.active();
        }
        return commuRoomFrame;
    }

    /**
     * 根据协作室ID，在缓存中获取已经打开的协作室
     * 
     * @param roomid
     * @return 已打开的协作室，没有则为null
     */
    public CommuRoomFrame getCommuRoomFromCache(Integer roomid) {
        // A null roomid becomes the key "null".
        String subjectId = roomid + "";
        return CommuCache.getCommuFrame(subjectId);
    }

    /**
     * Follows the chain of anti-select frames from parentFrame and returns the first that is a
     * room frame, or null when the chain ends before one is found.
     */
    private OBaseFrame findAntiSelectCommuRoomFrame(OBaseFrame parentFrame) {
        OBaseFrame antiSelectFrame = parentFrame.getAntiSelectFrame();
        if (antiSelectFrame != null) {
            if (antiSelectFrame instanceof CommuRoomFrame) {
                return antiSelectFrame;
            } else {
                return findAntiSelectCommuRoomFrame(antiSelectFrame);
            }
        }
        return null;
    }

    public void showISViewerAndLookThatCommu(String infoid, CommuRoom room, boolean showRoomsFrame) {
        // Both "isid" and "showisid" carry the same info id, and the flags tell the editor to open
        // the given room. If the factory returns no editor, nothing opens.
        OISEditorFactory factory = new OISEditorFactory();
        HashMap<String, Object> initdata = new HashMap<>();
        initdata.put("isid", infoid);
        initdata.put("showisid", infoid);
        initdata.put("openAndLookThatCommuRoom", true);
        initdata.put("showCommuRooms", showRoomsFrame);
        initdata.put("CommuRoom", room);
        ONormalFrame editor = factory.createOISEditor(OISEditorFactory.OISEditorType.OPEN_AND_COMMU, initdata);
        if (editor == null) {
            return;
        }
        editor.open();
    }

}
