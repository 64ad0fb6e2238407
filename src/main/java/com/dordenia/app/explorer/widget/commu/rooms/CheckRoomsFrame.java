/*
 * Wraps a CheckRoomsPane in a fixed-size internal frame that can be closed but not minimized or
 * maximized, with its close button labelled as Cancel. The room list, the current room and the
 * selection are all held by the pane; the frame's public methods only forward to it.
 */
package com.dordenia.app.explorer.widget.commu.rooms;

import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.framework.commu.entity.CommuRoom;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.List;

/**
 * 查看其他交流室信息窗口
 * 
 */
public class CheckRoomsFrame extends ONormalFrame {

	private CheckRoomsPane pane;
	private UIAdapterUtil adapter;

	/**
	 * 构造<br>
	 * 
	 * @param myRooms
	 */
	public CheckRoomsFrame(List<CommuRoom> myRooms, int currRoomId) {
		// The title is passed empty here and set from a localized string once the adapter is
		// fetched below.
		super("", "", true, new boolean[] { true, false, true } /* 是否允许关闭/扩展/最小化 */);
		setIconifiable(false);
		setMaximizable(false);

		adapter = UIAdapterUtil.getInstance();
		setTitle(adapter.getLocalString("Commu_Tip_Others_Title"));
		setSize(LayoutUtil.getMediumDialogWidth(), LayoutUtil.getMediumDialogHeight());
		getBtnClose().setText(adapter.getGlobalString("Global_Button_Cancel"));
		// The pane is built only once; refreshPane and refreshData update it in place, so
		// getSelectRoom always reads the same pane.
		pane = new CheckRoomsPane(myRooms, currRoomId);
		setWorkPane(pane);
	}

	/**
	 * 获取选中的交流室
	 * 
	 * @return
	 */
	public CommuRoom getSelectRoom() {
		return pane.getSelectRoom();
	}

	/**
	 * 刷新数据
	 */
	public void refreshPane(List<CommuRoom> myRooms, int currRoomId) {
		pane.refreshData(myRooms, currRoomId);
	}
	
	/**
	 * Passes only the current room id, unlike refreshPane, which also supplies the room list.
	 */
	public void refreshData(int currRoomId) {
		pane.refreshData(currRoomId);
	}

}
