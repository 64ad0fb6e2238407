/*
 * Displays a message of an unsupported kind, keeping the parent's layout but replacing the content
 * with a single localized not-supported notice, shown in black on an opaque white box and wrapped
 * at half the given width.
 */
package com.dordenia.app.explorer.widget.commu.comp;

import com.dordenia.app.explorer.widget.commu.view.SegmentView;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * 未知类型
 */
public class MsgBoxToUnknown extends MsgBoxToMemberJoin {

    public MsgBoxToUnknown() {
        super();
        getContentBox().setOpaque(true);
        getContentBox().setBoxBgColor(Color.WHITE);
    }

    protected void setContent(int width) {
        getMessageView().getCommuMessage();
        List<SegmentView> list = new ArrayList<SegmentView>();
        SegmentView unknownSegment = new SegmentView(adapter.getLocalString("Commu_CommuMessage_NotSupport"), bigFont, Color.BLACK);
        list.add(unknownSegment);
        contentBox.setValue(list, 0, width / 2);
    }                        
}
