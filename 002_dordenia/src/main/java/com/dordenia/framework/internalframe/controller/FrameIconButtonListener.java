/*
 * Handles clicks and hovering for a FrameIconButton, which stands for one or more OBaseFrames, and
 * for the thumbnail popup pane attached to it. A click on a button of type 0 minimizes or restores
 * its single frame according to the button's selected state; a click on any other type opens the
 * popup. Actions coming from the thumbnail pane map the chosen entity back to a frame id and then
 * to a frame through FrameManager, and either close that frame or minimize or restore it. Hovering
 * starts a SwingWorker that waits while the rollover lasts and then, on the event thread, shows or
 * hides the popup.
 */
package com.dordenia.framework.internalframe.controller;

import com.dordenia.framework.internalframe.FrameIconButton;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.FrameThumbnailPane;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.model.FrameThumbnailPaneEntity;
import com.dordenia.platform.util.log.OriLog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.SwingWorker;
import javax.swing.plaf.basic.BasicButtonListener;

import org.apache.log4j.Logger;

/**
 * Extends BasicButtonListener so the standard press, rollover and focus handling stays in place
 * beside the popup logic.
 */
public class FrameIconButtonListener extends BasicButtonListener implements ActionListener {
	
	private Logger logger = OriLog.getLogger(FrameIconButtonListener.class);
	private FrameIconButton button;
	private Thread thread;
	/**
	 * Holds the current hover worker; a new one starts only when there is none or the previous one
	 * has finished.
	 */
	private InnerThread worker;
	
	public FrameIconButtonListener(AbstractButton b) {
		super(b);
		// The cast requires the button to be a FrameIconButton; any other button fails here with a
		// ClassCastException.
		this.button = (FrameIconButton)b;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// 单个窗口的处理
		if(e.getSource() instanceof FrameIconButton) {
			FrameIconButton srcBtn = (FrameIconButton)e.getSource();
			if(srcBtn.getButtonType() == 0) {
				// 单个窗体操作
				OBaseFrame frame = (OBaseFrame) srcBtn.getFrameList().get(0);
				// A selected button means its frame is currently active, so it is minimized; an
				// unselected one is restored.
				handleFrame(frame, srcBtn.isSelected(), false);
			}
			// 处理组件弹出菜单显隐
			else {
				srcBtn.showFramePane(true);
			}
		}
		// 多个窗体放置在弹出菜单中的操作
		else if(e.getSource() instanceof FrameThumbnailPane) {
			FrameThumbnailPane thumbnailPane = (FrameThumbnailPane)e.getSource();
			FrameThumbnailPaneEntity entity = thumbnailPane.getChoosedEntity();
			OBaseFrame frame = getFrameByEntity(thumbnailPane.getEntityMap(), entity);
			// Only the "close" command closes the frame; every other command goes to minimize or
			// restore according to the entity's selected state.
			if(e.getActionCommand().equals("close")) {
				//关闭operation
				handleFrame(frame, false, true);
			} else {
				//恢复或最小化operation
				handleFrame(frame, entity.isSelected(), false);
			}
		}
	}
	
	/***
	 * 具体对窗体iconiable id为selected 时最小化窗体，否则将最小化的放大显示，close为true时只对窗体关闭
	 * @param frame
	 * @param selected
	 * @param close
	 */
	private void handleFrame(OBaseFrame frame, boolean selected,boolean close) {
		// 隐藏菜单
		button.showFramePane(false);
		if(close) {
			frame.close();
		}
		else if(selected){
			// Only frames that allow iconifying are minimized; a vetoed or failing change is
			// logged and the frame stays as it was.
			try {
				if(frame.isIconifiable()) {
					frame.setIcon(true);
				}
			} catch (Exception e) {
				logger.error(e);
			}
		}
		else {	
			try {
				frame.setIcon(false);
				// When frame locking is on, restoring a frame also restores its anti-select frame
				// if that one is minimized, so the locked pair reappears together.
				if(frame.isFrameLocking() && frame.getAntiSelectFrame().isIcon()){	
					frame.getAntiSelectFrame().setIcon(false);
					
				}
			} catch (Exception e) {
				logger.error(e);
			}
		}
		
	}
	
	/***
	 * 通过选项获取相应的窗体
	 * @param map
	 * @param value
	 * @return
	 */
	private OBaseFrame getFrameByEntity(Map<String,FrameThumbnailPaneEntity> map, Object value) {
		// Linear search comparing the value with equals; returns null when no entry holds the
		// entity.
		for(Map.Entry<String, FrameThumbnailPaneEntity> entry : map.entrySet()) {
			if (value.equals(entry.getValue())) {
				String frameId = entry.getKey();
				return FrameManager.getInstance().getFrameById(frameId);
			}
		}
		return null;
	}


	
	// 监听button roll over效果，展开相应的列表 
	@Override
	public void mouseEntered(MouseEvent e) {
		super.mouseEntered(e);
		// While an earlier worker is still waiting, further enter events are ignored, and no
		// worker starts if the popup is already open.
		if(worker == null || worker.isDone()) {
			if(button.getPopupMenu().isVisible()) {
				return;
			}
			worker = new InnerThread();
			worker.execute();
		}
	}
	
	@Override
	public void mouseExited(MouseEvent e) {
		super.mouseExited(e);

	}
	
	/**
	 * Hides the popup only when neither the button nor the thumbnail pane is hovered, so moving
	 * the pointer from the button onto the popup keeps it open.
	 */
	private synchronized void showMenu() {
		if(!button.getModel().isRollover() && !button.getThumbnailPane().getModel().isHover()) {
			button.showFramePane(false);
		}
		else {
			button.showFramePane(true);
		}
	}

	
	private class InnerThread extends SwingWorker<Object, Object>{

		@Override
		protected Object doInBackground() throws Exception {
			// Sets the thumbnail-creation flag before the wait, while the pointer is still on the
			// button.
			FrameManager.getInstance().setNeedCreateThumbnail(true);
			// Waits at most 10 × 50 ms = 500 ms and stops early once the rollover ends; showMenu
			// then decides from the hover state at that moment.
			for(int i=0;i<10;i++) {
				Thread.sleep(50);
				if(!button.getModel().isRollover()) return true;
			}
			return true;
		}
		@Override
		protected void done() {
			// SwingWorker runs done on the event dispatch thread, so showMenu changes the popup
			// there.
			super.done();
			showMenu();
		}
		
	}

}
