/*
 * Notice that the current user changed a shared item. It keeps the parent's time line and layout,
 * and its content is a highlighted "me" text followed by a tip chosen by message view type, shown
 * on an opaque white box.
 */
package com.dordenia.app.timeflow.client.comp.commu.comp;

import com.dordenia.app.timeflow.client.comp.commu.SegmentView;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * @Title: 本人修改信息的协同消息容器，居中
 * {时间}
 * 您{修改提示}
 */

public class CommuUpdInfoSelfBox extends CommuMemberBox {
	
	public CommuUpdInfoSelfBox() {
		getContentBox().setOpaque(true);
		getContentBox().setBoxBgColor(Color.WHITE);
	}
	
	@Override
    protected void setContent(int width) {
    	List<SegmentView> list = new ArrayList<SegmentView>();
    	
    	// “您”
    	SegmentView segment1 = new SegmentView(adapter.getLocalString("CommuDetails_MessageBox_Me"), bigFont, highlight);
    	list.add(segment1);
    	
    	// 日程或备忘录的修改提示
		if(getMessageView().getType() == 3) {
			SegmentView tipSegment = new SegmentView(adapter.getLocalString("CommuDetails_MessageBox_Todo_Self_ModifyInformTip"), bigFont, Color.BLACK);
			list.add(tipSegment);
		} else {
			SegmentView tipSegment = new SegmentView(adapter.getLocalString("CommuDetails_MessageBox_Memorial_Self_ModifyInformTip"), bigFont, Color.BLACK);
			list.add(tipSegment);
		}
    	
    	// As in the parent, the notice wraps at half the width.
    	contentBox.setValue(list, 0, width / 2);
    }
}
