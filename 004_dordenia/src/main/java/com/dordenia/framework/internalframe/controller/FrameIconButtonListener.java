/*
 * Turns clicks on a frame taskbar button, or on its thumbnail pane, into close, minimize or
 * restore actions on internal frames, and pops the thumbnail pane up after the pointer rests on
 * the button. actionPerformed picks the target frame, handleFrame hides the pane and may first ask
 * the currently selected frame to print its heavyweight content, and doHandleFrame applies the
 * change. Hovering starts a SwingWorker that waits for up to 500 ms and then, back on the event
 * thread, shows or hides the pane from the current rollover state.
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
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.plaf.basic.BasicButtonListener;

import org.apache.log4j.Logger;

public class FrameIconButtonListener extends BasicButtonListener implements
		ActionListener {
	
	private Logger logger = OriLog.getLogger(FrameIconButtonListener.class);
	
	private FrameIconButton button;
	private Thread thread;
	private InnerThread worker;

	public FrameIconButtonListener(AbstractButton button) {
		super(button);
		this.button = (FrameIconButton) button;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		

		if (e.getSource() instanceof FrameIconButton) {
			final FrameIconButton srcBtn = (FrameIconButton) e.getSource();

			// Type 0 buttons stand for one frame, so the first list entry is acted on directly;
			// other buttons open the pane so the user can pick a frame.
			if (srcBtn.getButtonType() == 0) {
				OBaseFrame frame = (OBaseFrame) srcBtn.getFrameList().get(0);
				handleFrame(frame,
						srcBtn.isSelected(),false);
			} else {
				srcBtn.showFramePane(true);
			}

		} else if (e.getSource() instanceof FrameThumbnailPane) {
			FrameThumbnailPane thumbnailPane = (FrameThumbnailPane) e
					.getSource();
			FrameThumbnailPaneEntity entity = thumbnailPane.getChoosedEntity();

			OBaseFrame frame = getFrameByEntity(thumbnailPane.getEntityMap(),
					entity);
			
			// Any command other than "close" (the pane also sends "icon") toggles the frame: a
			// selected entity is minimized and an unselected one is restored.
			if(e.getActionCommand().equals("close")){
				handleFrame(frame,false,true);
			}else{
				
				handleFrame(frame,entity.isSelected(),false);
			}
		}

	}
	/**
	 * 处理内部框架
	 * @param frame
	 * @param selected
	 * @param close
	 */
	private void handleFrame(final OBaseFrame frame ,final boolean selected ,final boolean close){
		button.showFramePane(false);
		
		final OBaseFrame selectedFrame=FrameManager.getInstance().getCurrentSelectedFrame();
		// Closing, minimizing, having no selected frame or having no printer runs the action at
		// once. Otherwise firePrint runs first and the action is queued with invokeLater, so it
		// follows events already pending.
		if(close||selected||selectedFrame==null||selectedFrame.getHeavyweightComponentPrinter()==null){

			doHandleFrame(frame, selected, close);
		}else{

			selectedFrame.getHeavyweightComponentPrinter().firePrint();
			SwingUtilities.invokeLater(new Runnable(){
				public void run() {
					doHandleFrame(frame,selected,close);
				}
			});
		}
	}
	/**
	 * 执行内部框架动作（关闭、最小化或还原）
	 * @param frame
	 * @param selected
	 * @param close
	 */
	private void doHandleFrame(OBaseFrame frame ,boolean selected ,boolean close){
		// close takes precedence over selected. Failures from setIcon are logged and swallowed,
		// which leaves the frame as it was.
		if (close) {
			frame.close();
		} else if (selected) {
			try {
				// 最小化
				if (frame.isIconifiable()) {
					frame.setIcon(true);
				}
			} catch (Exception ex) {
				logger.error(ex);
			}

		} else {
			try {
				// 还原
				frame.setIcon(false);
				// Restoring a locked frame also restores its paired frame if that frame is
				// minimized.
				if (frame.isFrameLocking()&&frame.getAntiSelectFrame().isIcon()) {
					frame.getAntiSelectFrame().setIcon(false);
				}
			} catch (Exception ex) {
				logger.error(ex);
			}
		}
	}

	/**
	 * Scans the map linearly, comparing entity values with equals; the map key is the frame id.
	 * Returns null when no entry matches.
	 */
	private OBaseFrame getFrameByEntity(Map<String, FrameThumbnailPaneEntity> map, Object value) {

		for (Map.Entry<String, FrameThumbnailPaneEntity> entry : map.entrySet()) {
			if (value.equals(entry.getValue())) {
				String frameId = entry.getKey();

				return FrameManager.getInstance().getFrameById(frameId);
			}
		}
		return null;
	}

	//回调
	private class InnerThread extends SwingWorker {

		@Override
		protected Object doInBackground() throws Exception {
			FrameManager.getInstance().setNeedCreateThumbnail(true);
			// 等500毫秒，鼠标离开则提前结束
			for (int i = 0; i < 10; i++) {
				Thread.sleep(50);
				if (!button.getModel().isRollover())
					return true;
			}

			return true;
		}

		@Override
		protected void done() {
			super.done();
			showMenu();
		}
	};

	@Override
	public void mouseEntered(MouseEvent e) {
		super.mouseEntered(e);

		// A new wait starts only when none is running and the popup is hidden, so repeated enter
		// events do not stack workers.
		if (worker == null || worker.isDone()) {
			if (button.getPopupMenu().isVisible())
				return;
			worker = new InnerThread();
			worker.execute();
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {
		super.mouseExited(e);
	}

	private synchronized void showMenu() {
		// The pane stays open while the pointer is on either the button or the pane itself.
		if (button.getModel().isRollover()|| button.getThumbnailPane().getModel().isHover()) {
			button.showFramePane(true);
		} else {
			button.showFramePane(false);
		}
	}
}
