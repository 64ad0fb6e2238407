/*
 * Handles input for a table of info-creation cells. Outside edit mode a click either toggles
 * between the short and full cell lists or starts creating an item through newInfo. In edit mode
 * press, drag and release select a cell, show left or right drop hints and move the cell.
 * actionPerformed ends editing for "ok" and "cancel", and stateChanged reloads the table from the
 * model. setTable must be called before any mouse event, since every mouse handler uses table.
 */
package com.dordenia.app.explorer.widget.toolimport.controller;

import com.dordenia.app.explorer.data.entity.GlobalNewInfoMenu;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.toolimport.ToolImportManager;
import com.dordenia.app.explorer.widget.toolimport.ToolImportUtil;
import com.dordenia.app.explorer.widget.toolimport.comp.InfoCreatePanel;
import com.dordenia.app.explorer.widget.toolimport.model.InfoCreateCellData;
import com.dordenia.app.explorer.widget.toolimport.model.InfoCreateModel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTable;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

public class InfoCreateController implements ActionListener, ChangeListener,
		MouseListener, MouseMotionListener {

	private static Logger logger = OriLog.getLogger(InfoCreateController.class
			.getName());

	private InfoCreatePanel view;
	private InfoCreateModel model;

	private OTable table;

	private UIAdapterUtil adapter;

	private Point ptPressed;// 鼠标点击点

	/**
	 * Cell picked by the last press in edit mode; mouseDragged only shows hints and the drag panel
	 * while it is non-null.
	 */
	private InfoCreateCellData cellDataSelect;

	public InfoCreateController(InfoCreatePanel view, InfoCreateModel model) {
		this.view = view;
		this.model = model;
		adapter = UIAdapterUtil.getInstance();
	}

	public void setTable(OTable table) {
		this.table = table;
	}

	/**
	 * "ok" pulls values from the view, saves the model, leaves edit mode and signals "exit_edit".
	 * "cancel" leaves edit mode without saving, forwards the original event and then signals
	 * "exit_edit". Any other command is ignored.
	 */
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd.equals("ok")) {
			view.getValue();
			model.save();
			view.setEdit(false);
			view.fireActionPerformed(new ActionEvent(this,
					0, "exit_edit"));
		} else if (cmd.equals("cancel")) {
			view.setEdit(false);
			view.fireActionPerformed(e);
			view.fireActionPerformed(new ActionEvent(this,
					0, "exit_edit"));
		}
	}

	public void showMainFrame() {
		// mainframe
		ToolImportUtil.showDordeniaMainFrame();
		// 最小化主框
		ToolImportManager.getInstance().minMainFrame();
	}

	/**
	 * Shows a warning and returns true when ToolImportUtil reports a lock; newInfo callers stop
	 * there.
	 */
	public boolean checkDordeniaLocked() {
		boolean lock = false;
		boolean dordeniaLock = ToolImportUtil.checkDordeniaLocked();
		if (dordeniaLock) {
			ToolImportUtil.showToolAlertFrame(adapter
					.getLocalString("ToolImportMainFrame_Tip_DordeniaLock"),
					OConfirmFrame.ConfirmType.WARN);
			lock = true;
			return lock;
		}
		return lock;
	}

	/**
	 * Dispatches on the target application and menu entry. For EXPLORER, IMMEDIATE entries open a
	 * blank creation window. Other EXPLORER entries first check the node id, so an invalid node
	 * shows a tip without raising the main frame. TIMEFLOW ids 1 and 2 and CONTACT ids 3 and 4
	 * each map to one call. Other ids do nothing. Each branch shows the main frame before the lock
	 * check.
	 */
	public void newInfo(GlobalNewInfoMenu menuData) {
		if (menuData == null) {
			return;
		}
		if (menuData.getOpenapp().equals(GlobalNewInfoMenu.OpenApp.EXPLORER)) {//explorer 模块信息新建
			if (menuData.getMenutype().equals(
					GlobalNewInfoMenu.MenuType.IMMEDIATE)) {
				showMainFrame();
				if (this.checkDordeniaLocked()) {
					return;
				}
				// 启动新建窗口
				ToolImportUtil.callExplorerNewInfo(menuData.getFiletype());
			} else {
				// 验证nodeid是否无效
				boolean checkPercNodeExist = OISEditorProcessor
						.checkPercNodeExist(menuData.getNodeid());
				if (!checkPercNodeExist) {
					ToolImportUtil.showNodeDisableTips(menuData.getNodeid(),
							menuData.getShowname());
					return;
				}
				// mainframe
				showMainFrame();
				if (this.checkDordeniaLocked()) {
					return;
				}
				// 启动新建窗口
				Percnode percNode = OISEditorProcessor.getPercNode("",
						menuData.getNodeid(), true, true);
				// The node's ancestor list becomes a bracketed path string that is passed with the
				// file type.
				ToolImportUtil.callExplorerNewInfo(PercNodeHelper
						.getLifePath(percNode.getFullPathList()),
						menuData.getFiletype());
			}
		} else if (menuData.getOpenapp().equals(
				GlobalNewInfoMenu.OpenApp.TIMEFLOW)) {//timeflow 模块信息新建
			if (menuData.getId() == 1) {
				// mainframe
				showMainFrame();
				if (this.checkDordeniaLocked()) {
					return;
				}
				ToolImportUtil.callTimeflowNewTodo();
			} else if (menuData.getId() == 2) {
				// mainframe
				showMainFrame();
				if (this.checkDordeniaLocked()) {
					return;
				}
				ToolImportUtil.callTimeflowNewComm();
			}
		} else if (menuData.getOpenapp().equals(
				GlobalNewInfoMenu.OpenApp.CONTACT)) {//contact模块 信息新建
			if (menuData.getId() == 3) {
				// mainframe
				showMainFrame();
				if (this.checkDordeniaLocked()) {
					return;
				}
				ToolImportUtil.callContactNewVcard();
			} else if (menuData.getId() == 4) {
				// mainframe
				showMainFrame();
				if (this.checkDordeniaLocked()) {
					return;
				}
				ToolImportUtil.callContactNewContact();
			}
		}
	}

	/**
	 * 拖拽至cell左侧或者右侧
	 */
	private boolean isDragCellLeft(int row, int column, Point point) {
		// Compares the point's offset inside the cell with half its width. For a cell at x 100
		// with width 80, a point at x 150 gives offset 50 > 40, so it counts as the right side. An
		// offset of exactly 40 still counts as left.
		boolean isDragLeft = true;
		// 获取cell区域
		Rectangle cellRect = table.getCellRect(row, column, false);
		// 获取拖放点所在cell的偏移位置
		int offsetx = point.x - cellRect.x;
		if (offsetx > (cellRect.width / 2)) {
			isDragLeft = false;
		}
		return isDragLeft;
	}

	public void mouseClicked(MouseEvent e) {
		if (!model.isEdit()) {
			Point point = e.getPoint();
			int row = table.rowAtPoint(point);
			int column = table.columnAtPoint(point);
			// Row and column are stored even when they are -1 (outside any cell).
			model.setRow(row);
			model.setColumn(column);
			if (row > -1 && column > -1) {
				InfoCreateCellData cellData = (InfoCreateCellData) table
						.getValueAt(row, column);
				if (cellData == null) {
					return;
				}

				// "more" toggles the full list and fires "max_create" only when switching it on.
				// "more_back" toggles it back without an event.
				if (cellData.getId().equals("more")) { // 更多
					model.setShowAll(!model.isShowAll());
					if (model.isShowAll()) {
						view.fireActionPerformed(new ActionEvent(this,
								0,
								"max_create"));
					}
				} else if (cellData.getId().equals(
						"more_back")) { // 返回
					model.setShowAll(!model.isShowAll());
				} else {
					if (cellData.getMenuData() == null) {
						return;
					}
					newInfo(cellData.getMenuData());
				}
			}
		}
	}

	/**
	 * The row and column stored here are the drag source that mouseReleased later moves.
	 */
	public void mousePressed(MouseEvent e) {
		Point point = e.getPoint();
		ptPressed = e.getPoint();
		int row = table.rowAtPoint(point);
		int column = table.columnAtPoint(point);
		model.setRow(row);
		model.setColumn(column);
		if (model.isEdit()) {
			// 记录所选row、column
			model.setSelectRowIndex(row);
			model.setSelectColumnIndex(column);
			// 清除所有已选标志
			view.resetAllCellDataSelect();
			cellDataSelect = (row > -1 && column > -1) ? (InfoCreateCellData) table
					.getValueAt(row, column) : null;
			if (cellDataSelect == null) {
				return;
			}
			// 设置已选标志
			cellDataSelect.setSelect(true);
			table.repaint();
		}
	}

	/**
	 * Moves the cell from the pressed position to the cell under the release point, then clears
	 * drop hints.
	 */
	public void mouseReleased(MouseEvent e) {
		if (model.isDraging()) {
			model.setDraging(false);
			view.hideDragPanel();

			Point point = e.getPoint();
			int row = table.rowAtPoint(point);
			int column = table.columnAtPoint(point);
			view.moveCurCellTo(model.getRow(), model.getColumn(), row, column);
			// 区域数据hover表示清除
			view.resetAllCellData();
		}
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
		if (!model.isEdit()) {
			return;
		}
		// Set before the cell check, so releasing after any drag in edit mode still triggers a
		// move.
		model.setDraging(true);

		// hover标志清除
		view.resetAllCellData();

		Point point = e.getPoint();
		int row = table.rowAtPoint(point);
		int column = table.columnAtPoint(point);
		
		 if (row == -1 || column == -1) {
		 return;
		 }

		 InfoCreateCellData cellData = (InfoCreateCellData) table.getValueAt(row,
		 column);
		 if (cellDataSelect != null && cellData != null) {
			 // 拖拽至cell左侧或者右侧hover标志设置
			 boolean dragCellLeft = isDragCellLeft(row, column, point);
			 cellData.setDragHoverL(dragCellLeft);
			 cellData.setDragHoverR(!dragCellLeft);
			 // 显示拖拽cell
			 model.getLocationDragPanel().setLocation(e.getPoint().x,
			 e.getPoint().y - model.getSpace() * 5);
			 view.showDragPanel(cellDataSelect);
		 }
	}

	public void mouseMoved(MouseEvent e) {
	}

	/**
	 * Any model change rebuilds the table's data from the model's list and repaints.
	 */
	public void stateChanged(ChangeEvent e) {
		view.setDataVector(model.getTableDataList());
		view.repaint();
	}
}
