/*
 * Moves, auto-hides and closes a small floating frame from mouse input, and turns a dropped file
 * list into a tool import. A press stores the cursor offset inside the frame in oldX/oldY. Drags
 * and the release subtract that offset from the screen cursor to get newX/newY, and drags move the
 * frame there. After a dragged release, on leaving the frame, or when the popup menu closes,
 * checkViewState compares newX/newY with the screen edges to dock the frame. The popup listener
 * keeps the model's extend flag set while the menu is open.
 */
package com.dordenia.app.explorer.widget.toolimport.controller;

import com.dordenia.app.explorer.widget.toolimport.ToolImportManager;
import com.dordenia.app.explorer.widget.toolimport.ToolImportSuspendFrame;
import com.dordenia.app.explorer.widget.toolimport.model.ToolImportSuspendFrameModel;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Cursor;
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

public class ToolImportSuspendFrameController implements MouseListener,MouseMotionListener,PopupMenuListener,DropTargetListener{

	private ToolImportSuspendFrame view;
	
	private ToolImportSuspendFrameModel model;
	
	private static Logger logger = OriLog.getLogger(ToolImportSuspendFrameController.class.getName());

	/**
	 * oldX/oldY hold the press point relative to the frame; newX/newY hold the last computed frame
	 * origin on screen, which checkViewState reads later.
	 */
	private int oldX,oldY,newX,newY;
	
	/**
	 * Cleared on every press and set by a drag outside the buttons, so the release after a plain
	 * click does not run the docking check.
	 */
	private boolean draging=false;
	
	public ToolImportSuspendFrameController(ToolImportSuspendFrame view,ToolImportSuspendFrameModel model)
	{
		this.view = view;
		
		this.model = model;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		
	}

	@Override
	public void mousePressed(MouseEvent e) {
		draging=false;
		oldX = e.getX();
		oldY = e.getY();
		
		// 屏蔽右键
		if ( e.isMetaDown() ) return;
		
		// A press on the close button shows the frame in NORMAL state and marks the button
		// pressed; the close itself waits for a release inside the same area.
		if ( model.getRectCloseBtnProcess().contains(e.getPoint() )  ) {
			model.setState(ToolImportSuspendFrameModel.SuspendState.NORMAL);
			model.setPressedClose(true);;
		}else {
			model.setPressedClose(false);
			model.setPressedMenu(false);
		}
		
		// 双击打开
		if ( e.getClickCount() == 2) {
			// This runs in addition to the close-button branch above, so a double-click on the
			// close area both marks it pressed and starts the import.
			ToolImportManager.getInstance().startToolImport();
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		
		
		
		
		// 左屏幕边拖动超出屏幕
		if ( model.getScreenInsets().left > 0 ) {
			// Only the first side with a positive inset is tested, in the order left, right, top,
			// bottom; a release that would put the frame inside that inset returns here, skipping
			// the menu and close handling below.
			if ( e.getXOnScreen() - oldX <= model.getScreenInsets().left ) return;
		}
		// 右屏幕边拖动超出屏幕
		else if ( model.getScreenInsets().right > 0 ) {
			if ( e.getXOnScreen() - oldX + (int)view.getWidth() >= model.getScreenWidth() - model.getScreenInsets().right ) return;
			
		}else if ( model.getScreenInsets().top > 0) {
			if(e.getYOnScreen() - oldY <= model.getScreenInsets().top) return;
			
		}	else if ( model.getScreenInsets().bottom > 0) {
			if ( e.getYOnScreen() - oldY + (int)view.getHeight()>= model.getScreenHeight() - model.getScreenInsets().bottom) return;
		}
		
		// Example: pressed 10 px into the frame and released at screen x 500, the frame origin
		// becomes 490.
		newX = e.getXOnScreen()-oldX;	//新位置
		newY = e.getYOnScreen()-oldY;
		
		// 右键菜单
		if ( e.isMetaDown() ) {
			view.showMenu();
			return;
		}else {
			
			// 关闭按钮
			if ( model.getRectCloseBtnProcess().contains(e.getPoint() ) ) {
				model.setPressedClose(false);
				ToolImportManager.getInstance().closeToolImportSuspendFrame();
			}
		}
		
		if ( draging) checkViewState();
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
		// Exiting re-docks the frame only when it is not NORMAL, button 1 is not reported and the
		// popup menu is not keeping the model extended.
		if ( model.getState().equals( ToolImportSuspendFrameModel.SuspendState.NORMAL ) ) return;
		if ( e.getButton() == MouseEvent.BUTTON1 ) return;
		if ( model.isExtend() ) return;
		
		checkViewState();
	}
	
	@Override
	public void mouseDragged(MouseEvent e) {
		// A drag over the close or menu button neither moves the frame nor counts as dragging.
		if ( model.getRectCloseBtnProcess().contains(e.getPoint()) || model.getRectMenuBtnProcess().contains(e.getPoint()) ) return;
		draging = true;
		if ( model.getScreenInsets().left > 0 ) {
			if ( e.getXOnScreen() - oldX <= model.getScreenInsets().left ) return;
		}else if ( model.getScreenInsets().right > 0 ) {
			if ( e.getXOnScreen() - oldX  + (int)view.getWidth() >= model.getScreenWidth() - model.getScreenInsets().right ) return;
		}else if ( model.getScreenInsets().top > 0) {
			if(e.getYOnScreen() - oldY <= model.getScreenInsets().top) return;
		}else if ( model.getScreenInsets().bottom > 0) {
			if ( e.getYOnScreen() - oldY + (int)view.getHeight()  >= model.getScreenHeight() - model.getScreenInsets().bottom) return;
		}

		newX = e.getXOnScreen()-oldX;	//新位置
		newY = e.getYOnScreen()-oldY;
		view.setLocation(newX,newY);
		
		view.validate();
		view.repaint();
	}
	
	@Override
	public void mouseMoved(MouseEvent e) {
		if (  model.getRectCloseBtnProcess().contains(e.getPoint()) ) {
			view.setCursor( Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) );
		}else if (  model.getRectMenuBtnProcess().contains(e.getPoint())  ) {
			view.setCursor( Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) );
		}else {
			view.setCursor(Cursor.getDefaultCursor());
		}
	}
	
	/**
	 * 判断View位置是否要隐藏
	 */
	public void checkViewState() {
		// With auto-hide off the frame stays wherever it was dropped.
		if ( ! model.isAutoHide() ) return;
		
		// Edges are tried right, left, top, bottom and the first match wins, so a corner docks to
		// a side. Example: screen width 1920, right inset 0, frame width 100 and newX 1830 give
		// 1930 >= 1920, so the frame hides right at newY.
		if ( newX + view.getWidth() >=  model.getScreenWidth() - model.getScreenInsets().right ) {	// 右
			view.hideRight( newY);
			
		}else if ( newX <=  model.getScreenInsets().left ) {	// 左
			view.hideLeft( newY);
			
		}else if ( newY <=  model.getScreenInsets().top ) {	// 上
			view.hideTop( newX);
			
		}else if ( newY + view.getHeight()  >=  model.getScreenHeight() - model.getScreenInsets().bottom ) {	// 下
			view.hideBottom( newX);
			
		}else {
			// Away from every edge the frame returns to NORMAL state.
			model.setState(  ToolImportSuspendFrameModel.SuspendState.NORMAL );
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

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		// Marks the model extended while the menu is shown, which stops mouseExited from docking
		// the frame.
		if ( ! model.isExtend() ) model.setExtend(true);
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		if ( model.isExtend() ) {
			model.setExtend(false);
			// The dock check that was held back while the menu was open runs once it closes.
			checkViewState();
		}
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {
		
	}

	@Override
	public void dragEnter(DropTargetDragEvent dtde) {
		
	}

	@Override
	public void dragOver(DropTargetDragEvent evt) {
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent evt) {
	}

	@Override
	public void dragExit(DropTargetEvent evt) {
		// Hides the drop hint when the drag leaves without dropping.
		if ( view.getTipIcon().isVisible()) view.getTipIcon().setVisible(false);
	}

	@Override
	public void drop(DropTargetDropEvent evt) {
		if ( view.getTipIcon().isVisible()) view.getTipIcon().setVisible(false);
		try {
			if( evt.isDataFlavorSupported( DataFlavor.javaFileListFlavor ) ) {
				
				// acceptDrop must come before getTransferData so the dropped data can be read.
				evt.acceptDrop( DnDConstants.ACTION_COPY_OR_MOVE );
				@SuppressWarnings("unchecked")
				List<File> list = (List<File>)evt.getTransferable().getTransferData(
									DataFlavor.javaFileListFlavor);	

				// A null or empty list still completes the drop as successful but starts no
				// import.
				if ( list != null && ! list.isEmpty() ) {
					ToolImportManager.getInstance().startToolImport();
					ToolImportManager.getInstance().getMainframe().addFiles(list);
				}
				evt.dropComplete(true);
			}else {
				// Drags that carry no file list are refused.
				evt.rejectDrop();
			}
		} catch (Exception e) {
			// Any failure while reading the drop is logged and reported to the drag source.
			logger.error(OriLog.logStack(e));
			evt.dropComplete(false);
		}
	}


}
