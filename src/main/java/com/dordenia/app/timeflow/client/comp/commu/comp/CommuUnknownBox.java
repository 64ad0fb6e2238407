/*
 * Placeholder for message kinds the view cannot show. It keeps the parent's time line and centered
 * layout but replaces the content with a localized not-supported text on an opaque white box.
 */
package com.dordenia.app.timeflow.client.comp.commu.comp;

import com.dordenia.app.timeflow.client.comp.commu.SegmentView;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * @Title: 不支持的协同消息容器，居中
 * {时间}
 * {不支持该消息的提示}
 */

public class CommuUnknownBox extends CommuMemberBox {
	
	/**
	 * The parent constructor has already created the content box restyled here.
	 */
	public CommuUnknownBox() {
		getContentBox().setOpaque(true);
		getContentBox().setBoxBgColor(Color.WHITE);
	}
	
	@Override
    protected void setContent(int width) {
    	getMessageView().getCommuMessage();
    	List<SegmentView> list = new ArrayList<SegmentView>();
    	// The text is the same for every message.
    	SegmentView unknownSegment = new SegmentView(UIAdapterUtil.getInstance().getLocalString("TimeFlow_CommuMessage_NotSupport"), bigFont, Color.BLACK);
		list.add(unknownSegment);
    	contentBox.setValue(list, 0, width / 2);
    }
}
