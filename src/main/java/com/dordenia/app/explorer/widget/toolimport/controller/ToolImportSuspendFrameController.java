/*
 * Controls a small floating frame: it moves the frame when dragged, works its close and menu
 * button regions, keeps the model's extend flag in step with the popup menu, and takes file drops.
 * mousePressed stores where the frame was grabbed (oldX, oldY). mouseDragged and mouseReleased
 * subtract that point from the screen position to get newX and newY. checkViewState then uses newX
 * and newY to choose a screen edge at which to hide the frame. The model's pressed flags tie each
 * press to its release. During a drag the view's tip icon follows the pointer, and dropped file
 * lists go to ToolImportManager.
 */
package com.dordenia.app.explorer.widget.toolimport.controller;

import com.dordenia.app.explorer.widget.toolimport.ToolImportManager;
import com.dordenia.app.explorer.widget.toolimport.ToolImportSuspendFrame;
import com.dordenia.app.explorer.widget.toolimport.model.ToolImportSuspendFrameModel;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.util.List;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.apache.log4j.Logger;

public class ToolImportSuspendFrameController implements MouseListener, MouseMotionListener, PopupMenuListener,
		DropTargetListener {
	private ToolImportSuspendFrame view;
	private ToolImportSuspendFrameModel model;
	private static Logger logger = OriLog.getLogger(ToolImportSuspendFrameController.class.getName());

	/**
	 * oldX/oldY hold the press point in frame coordinates; newX/newY hold the last computed
	 * top-left screen position, kept between events so checkViewState can use it. Example: press
	 * at (10,5) and pointer at screen (300,200) give newX=290, newY=195.
	 */
	private int oldX, oldY, newX, newY;

	public ToolImportSuspendFrameController(ToolImportSuspendFrame view, ToolImportSuspendFrameModel model) {
		this.view = view;
		this.model = model;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		// The offset is stored before the meta check because mouseReleased subtracts it even on
		// right-button releases.
		oldX = e.getX();
		oldY = e.getY();
		// A right-button press, reported as meta down, only records the offset; its menu appears
		// on release.
		if (e.isMetaDown()) {
			return;
		}
		// Any other press resets the state to NORMAL, which mouseExited tests before re-running
		// the edge check.
		model.setState(ToolImportSuspendFrameModel.SuspendState.NORMAL);
		if (model.getRectCloseBtnProcess().contains(e.getPoint())) {
			model.setPressedClose(true);
		} else if (model.getRectMenuBtnProcess().contains(e.getPoint())) {
			model.setPressedMenu(true);
		} else {
			model.setPressedClose(false);
			model.setPressedMenu(false);
		}
		// A double-click starts the import wherever it lands, including on the buttons.
		if (e.getClickCount() == 2) {
			// 显示主窗口
			ToolImportManager.getInstance().startToolImport();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt. event.MouseEvent)
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		// Only the first nonzero inset in this chain is tested. When the new position would fall
		// inside it, the method returns early, and the menu, close and edge-hide handling is
		// skipped. Example: left inset 40, screen X 45, oldX 10 gives 35 <= 40, so it returns.
		if (model.getScreenInsets().left > 0) {
			if (e.getXOnScreen() - oldX <= model.getScreenInsets().left) {
				return;
			}
		} else if (model.getScreenInsets().right > 0) {
			if (e.getXOnScreen() - oldX + view.getWidth() >= model.getScreenWidth() - model.getScreenInsets().right) {
				return;
			}
		} else if (model.getScreenInsets().top > 0) {
			if (e.getYOnScreen() - oldY <= model.getScreenInsets().top) {
				return;
			}
		} else if (model.getScreenInsets().bottom > 0) {
			if (e.getYOnScreen() - oldY + view.getHeight() >= model.getScreenHeight() - model.getScreenInsets().bottom) {
				return;
			}
		}
		// These values feed checkViewState.
		newX = e.getXOnScreen() - oldX;
		newY = e.getYOnScreen() - oldY;
		// A right-button release opens the menu and skips the close, menu and edge-hide steps.
		if (e.isMetaDown()) {
			// 显示菜单
			view.showMenu();
			return;
		}
		// Close reacts only when both the press and the release land on the close button.
		if (model.isPressedClose() && model.getRectCloseBtnProcess().contains(e.getPoint())) {
			model.setPressedClose(false);
			view.close();

		}
		if (model.isPressedMenu() && model.getRectMenuBtnProcess().contains(e.getPoint())) {
			model.setPressedMenu(false);
			// The menu button toggles the extend flag, and only the opening toggle shows the menu.
			if (model.isExtend()) {
				model.setExtend(false);
			} else {
				model.setExtend(true);
				view.showMenu();
			}
		}
		// 是否隐藏窗口
		checkViewState();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt. event.MouseEvent)
	 */
	@Override
	public void mouseEntered(MouseEvent e) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.MouseListener#mouseExited(java.awt. event.MouseEvent)
	 */
	@Override
	public void mouseExited(MouseEvent e) {
		// A frame in the NORMAL state is left alone on exit; only other states re-run the edge
		// check.
		if (model.getState().equals(ToolImportSuspendFrameModel.SuspendState.NORMAL)) {
			return;
		}
		// Exit events that report BUTTON1 are ignored.
		if (e.getButton() == MouseEvent.BUTTON1) {
			return;
		}
		checkViewState();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.MouseMotionListener#mouseDragged(java.awt. event.MouseEvent)
	 */
	@Override
	public void mouseDragged(MouseEvent e) {
		// Positions are tested against the current point, so the frame stays still while the
		// pointer is over either button.
		if (model.getRectCloseBtnProcess().contains(e.getPoint())) {
			return;
		}
		if (model.getRectMenuBtnProcess().contains(e.getPoint())) {
			return;
		}
		if (model.getScreenInsets().left > 0) {
			if (e.getXOnScreen() - oldX <= model.getScreenInsets().left) {
				return;
			}
		} else if (model.getScreenInsets().right > 0) {
			if (e.getXOnScreen() - oldX + view.getWidth() >= model.getScreenWidth() - model.getScreenInsets().right) {
				return;
			}
		} else if (model.getScreenInsets().top > 0) {
			if (e.getYOnScreen() - oldY <= model.getScreenInsets().top) {
				return;
			}
		} else if (model.getScreenInsets().bottom > 0) {
			if (e.getYOnScreen() - oldY + view.getHeight() >= model.getScreenHeight() - model.getScreenInsets().bottom) {
				return;
			}
		}
		// The frame is placed so that the grab point stays under the pointer.
		newX = e.getXOnScreen() - oldX;
		newY = e.getYOnScreen() - oldY;
		view.setLocation(newX, newY);
		view.validate();
		view.repaint();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt. event.MouseEvent)
	 */
	@Override
	public void mouseMoved(MouseEvent e) {
		// The pointer becomes a hand over either button rectangle and the default arrow elsewhere.
		if (model.getRectCloseBtnProcess().contains(e.getPoint())) {
			view.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		} else if (model.getRectMenuBtnProcess().contains(e.getPoint())) {
			view.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		} else {
			view.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Hides the frame at the screen edge it was moved past, if auto-hide is on.
	 */
	public void checkViewState() {
		// The edges are tested in the order right, left, top, bottom, and the first match wins.
		// The coordinate along that edge is passed on. Example: screen width 1920, right inset 0,
		// frame width 100, newX 1850 gives 1950 > 1920, so hideRight(newY) is called.
		if (!model.isAutoHide()) {
			return;
		}
		// 右侧
		if (newX + view.getWidth() > model.getScreenWidth() - model.getScreenInsets().right) {
			view.hideRight(newY);
		}
		// 左侧
		else if (newX < model.getScreenInsets().left) {
			view.hideLeft(newY);
		}
		// 顶侧
		else if (newY < model.getScreenInsets().top) {
			view.hideTop(newX);
		}
		// 底部
		else if (newY + view.getHeight() > model.getScreenHeight() - model.getScreenInsets().bottom) {
			view.hideBottom(newX);
		}
		// 中间
		else {
			model.setState(ToolImportSuspendFrameModel.SuspendState.NORMAL);
		}
	}

	public int getNewX() {
		return newX;
	}

	public void setNewX(int newX) {
		this.newX = newX;
	}

	public int getNewY() {
		return newY;
	}

	public void setNewY(int newY) {
		this.newY = newY;
	}

	public ToolImportSuspendFrame getView() {
		return view;
	}

	public void setView(ToolImportSuspendFrame view) {
		this.view = view;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.event.PopupMenuListener#popupMenuWillBecomeVisible( javax.swing.event.PopupMenuEvent)
	 */
	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		// The flag also becomes true for popups opened by right-click, not only through the menu
		// button.
		if (!model.isExtend()) {
			model.setExtend(true);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.event.PopupMenuListener# popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent)
	 */
	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		if (model.isExtend()) {
			model.setExtend(false);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.event.PopupMenuListener#popupMenuCanceled (javax.swing.event.PopupMenuEvent)
	 */
	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.dnd.DropTargetListener#dragEnter(java.awt.dnd.DropTargetDragEvent)
	 */
	@Override
	public void dragEnter(DropTargetDragEvent dtde) {
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.dnd.DropTargetListener#dragOver(java.awt.dnd.DropTargetDragEvent)
	 */
	@Override
	public void dragOver(DropTargetDragEvent dtde) {
		Point location = view.getLocation();
		// The icon sits at the frame's screen position plus the drag point, shifted 26 pixels
		// down. Example: frame at (100,200) and drag point (10,5) put it at (110,231).
		view.getTipIcon().setLocation(location.x + dtde.getLocation().x, location.y + dtde.getLocation().y + 26);
		if (!view.getTipIcon().isVisible()) {
			view.getTipIcon().setVisible(true);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.dnd.DropTargetListener#dropActionChanged(java.awt.dnd.DropTargetDragEvent)
	 */
	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.dnd.DropTargetListener#dragExit(java.awt.dnd.DropTargetEvent)
	 */
	@Override
	public void dragExit(DropTargetEvent dte) {
		if (view.getTipIcon().isVisible()) {
			view.getTipIcon().setVisible(false);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.dnd.DropTargetListener#drop(java.awt.dnd.DropTargetDropEvent)
	 */
	@Override
	public void drop(DropTargetDropEvent dtde) {
		// 去掉箭头
		if (view.getTipIcon().isVisible()) {
			view.getTipIcon().setVisible(false);
		}
		try {
			if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				// The drop must be accepted before getTransferData is read.
				dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
				// 传递过来的对象为List数组
				@SuppressWarnings("unchecked")
				List<File> files = (List<File>) dtde.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
				// An empty or null list still completes the drop successfully without starting the
				// import.
				if (files != null && !files.isEmpty()) {
					// The import is started before the files are passed to getMainframe().
					ToolImportManager.getInstance().startToolImport();
					ToolImportManager.getInstance().getMainframe().addFiles(files);
				}
				dtde.dropComplete(true);
			} else {
				// Drops of any flavor other than a file list are rejected.
				dtde.rejectDrop();
			}
		} catch (Exception e) {
			// Any failure while reading the transfer is logged and reported to the drag source.
			logger.error(OriLog.logStack(e));
			dtde.dropComplete(false);
		}
	}
}
