/*
 * Shows the current user's own information-update request in the parent's layout. It replaces the
 * content with the localized your-self label in the highlight color, followed by a space and a
 * localized tip in black, on an opaque white box wrapped at half the width.
 */
package com.dordenia.app.explorer.widget.commu.comp;

import com.dordenia.app.explorer.widget.commu.view.SegmentView;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * 更新信息邀请-自己
 */
public class MsgBoxToUpdInfoSelf extends MsgBoxToMemberJoin {

    public MsgBoxToUpdInfoSelf() {
        super();
        getContentBox().setOpaque(true);
        getContentBox().setBoxBgColor(Color.WHITE);
    }
    
    protected void setContent(int width) {
        List<SegmentView> list = new ArrayList<SegmentView>();
        SegmentView userSegment = new SegmentView(adapter.getLocalString("Commu_Label_YourSelf"), bigFont, highlight);
        SegmentView tipSegment = new SegmentView(" " + adapter.getLocalString("Commu_Tip_InfoUpdSelfUsed"), bigFont, Color.BLACK);
        list.add(userSegment);
        list.add(tipSegment);
        contentBox.setValue(list, 0, width / 2);
    }                        
}
