/*
 * Asks how a room's shared information should be updated and routes the answer to a callback. The
 * constructor queries the room's cloud subject data and a feature permission to decide whether the
 * pane shows an extra count tip, growing the frame to fit it. Pressing OK closes this frame, reads
 * the pane's choice, and then either passes the currently open snippet straight on, opens
 * SelectRelationInfoFrame as a nested dialog and forwards its selection when its OK is pressed, or
 * opens a file picker limited to one item and forwards the snippet for the first returned id.
 */
package com.dordenia.app.explorer.widget.commu.update;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.widget.commu.update.ChooseUpdateTypePane.UpdateCommuInfoType;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowListener;
import com.dordenia.app.explorer.widget.iseditor.util.ExplorerVipUtils;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;
import com.dordenia.framework.commu.entity.CommuSubjectInfo;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.List;

import javax.swing.ImageIcon;

/**
 * 选择更新类型窗口
 * 
 */
public class ChooseUpdateTypeFrame extends ONormalFrame {

	private ChooseUpdateTypePane panel;
	private UIAdapterUtil uiAdapter = UIAdapterUtil.getInstance();// 工具类
	private InfoSnippet curOpenInfo;
	/**
	 * Holds the callback given to the constructor; every choice path delivers its snippet here.
	 */
	private ChooseUpdateInfoCallBack cakkback;

	public ChooseUpdateTypeFrame(Integer roomid, OBaseFrame parentFrame, InfoSnippet curOpenInfo, ChooseUpdateInfoCallBack callback) {
		super(UIAdapterUtil.getInstance().getLocalString("Commu_Operation_UpdateCommuInfo"), "OriExplorer", true, new boolean[] { true, false, true } /* 是否允许关闭/扩展/最小化 */);
		this.curOpenInfo = curOpenInfo;
		this.cakkback = callback;

		boolean showBottomTip = false;
		// 高级更新个数控制
		String abilityId = "004002003";
		boolean oldDataOrClear = false;
		List<CommuSubjectInfo> subjectInfos = CommuService.getInstance().querySubjectInfoFromCloud(roomid);
		// Example: a null list, an empty list, or a first entry whose file name is null or only
		// spaces all set oldDataOrClear; only the first entry is inspected.
		if (subjectInfos == null || subjectInfos.isEmpty() || subjectInfos.get(0).getFileName() == null || subjectInfos.get(0).getFileName().trim().isEmpty()) {
			oldDataOrClear = true;
		}
		// The tip appears only when access to the ability id above is denied and the room already
		// has subject data with a file name.
		if (!ExplorerVipUtils.hasFuncAccess(abilityId) && !oldDataOrClear) {
			showBottomTip = true;
		}
		int frameHeight = uiAdapter.getLocalBaseSize("INFO_SHARE_TYPE_HEIGHT");
		if (showBottomTip) {
			// Adds five spacing units, e.g. 25 pixels when SPACING is 5, to make room for the
			// count-tip row.
			frameHeight += uiAdapter.getGlobalBaseSize("SPACING") * 5;
		}
		setSize(uiAdapter.getLocalBaseSize("INFO_SHARE_TYPE_WIDTH"), frameHeight);

		setIconifiable(false);
		setMaximizable(false);

		getBtnYes().setText(UIAdapterUtil.getInstance().getGlobalString("Global_Button_Ok"));
		getBtnClose().setText(UIAdapterUtil.getInstance().getLocalString("Pips_Warn_Cancel"));

		// The last argument lets the pane offer the current-info option only when an open snippet
		// exists, so CURINFO is never chosen with a null snippet.
		panel = new ChooseUpdateTypePane(showBottomTip, roomid, curOpenInfo != null);
		setWorkPane(panel);

		getBtnYes().addActionListener(e -> {

			// The frame closes first, so any follow-up dialog or picker appears after it; the pane
			// keeps its radio state, so the choice can still be read below.
			close();
			// 获得选择的更新的方式
			UpdateCommuInfoType updateType = getUpdateCommuInfoType();
			if (updateType.equals(UpdateCommuInfoType.CURINFO)) {
				cakkback.chooseInfo(curOpenInfo);
			} else if (updateType.equals(UpdateCommuInfoType.SELECT_RELATION)) {
				SelectRelationInfoFrame selectRelationFrame = new SelectRelationInfoFrame(roomid);
				// On its OK the relation frame closes itself and forwards whatever its pane
				// reports as selected.
				selectRelationFrame.getBtnYes().addActionListener(ae -> {
							selectRelationFrame.close();
							cakkback.chooseInfo(selectRelationFrame.getSelectInfo());
				});
				// Shown over the frame passed in as parentFrame, since this frame has already been
				// closed.
				OISEditorTool.showDialogInDialog(parentFrame, selectRelationFrame);
			} else if (updateType.equals(UpdateCommuInfoType.SELECT_OTHER)) {
				// 选择其他
				String percPath = OISEditorProcessor.getDefaultPercPath();
				selectInfo(percPath);
			}

		});
	}

	/**
	 * Only delegates to the parent close.
	 */
	@Override
	public void close() {
		super.close();
	}

	/**
	 * 获得选择的更新的方式
	 * 
	 * @return
	 */
	public UpdateCommuInfoType getUpdateCommuInfoType() {
		return panel.getUpdateCommuInfoType();
	}

	/**
	 * 选择更新用的资料
	 * 
	 * @param percpath
	 */
	private void selectInfo(String percpath) {
		log.info("destop exportIs start");
		String treePath = "[1]";

		OPipsSelectFilesWindow exFileWin = new OPipsSelectFilesWindow(uiAdapter.getLocalString("Pips_ImExport_SelectIs"), percpath, 1, uiAdapter.getLocalString("Pips_ImExport_ExFileNameLabel"), true /* 显示+号 */,
				"",/* 导出文件名称，没有后缀 */uiAdapter.getGlobalString("Global_Button_Ok"), false,
        false,"", true, false);
		exFileWin.setIconifiable(true);
		exFileWin.setTreePath(treePath);
		exFileWin.setFrameIcon(new ImageIcon(uiAdapter.getLocalImage("/explorer/logo/pips.png")));
		exFileWin.setFrameClass("OriExplorerFrame");
		// 此时只能选择一个资料
		exFileWin.setOnlySelectOneInfo(true);
		exFileWin.addListeners(new OPipsSelectFilesWindowListener() {
			@Override
			public void actionCompleted(OPipsSelectFilesWindowEvent opsfwe) {
				List<String> infoids = opsfwe.getInforIDs();
				// A null or empty id list ends here without calling the callback; otherwise only
				// the first id is used.
				if (infoids == null || infoids.isEmpty()) {
					return;
				}
				InfoSnippet info = OISEditorProcessor.getInfoSnippet(infoids.get(0), "", false);
				cakkback.chooseInfo(info);
			}
		});
		exFileWin.open();
	}
}
