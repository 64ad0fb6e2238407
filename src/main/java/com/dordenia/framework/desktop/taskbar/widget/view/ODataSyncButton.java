/*
 * Taskbar button for cloud data sync that can cycle through six animation frames. Construction
 * loads the frames and shows the first as the icon, then creates a controller bound to this button
 * and attaches it as the mouse listener. refreshAngel shows a chosen frame and repaints;
 * startAnimation and stopAnimation only pass the on/off state to the controller.
 * registerSyncListenr separately subscribes that controller to the cloud sync service.
 */
package com.dordenia.framework.desktop.taskbar.widget.view;

import com.dordenia.framework.datasync.cloud.service.CloudDataSyncService;
import com.dordenia.framework.desktop.taskbar.widget.controller.ODataSyncButtonController;

import java.awt.image.BufferedImage;

public class ODataSyncButton extends OTaskbarButton {

	private ODataSyncButtonController syncButtonController;

	private BufferedImage[] runningImages;

	/**
	 * Frames and icon are loaded before the controller is created, so the button is fully set up
	 * when the controller receives it.
	 */
	public ODataSyncButton() {
		init();
		syncButtonController = new ODataSyncButtonController(this);
		this.addMouseListener(syncButtonController);
	}

	private void init() {

		this.setIcon(this.uIAdapterUtil
				.getGlobalImage("/desktop/taskbar/sync/sync_1.png"));
		this.setToolTipText(this.uIAdapterUtil
				.getGlobalString("DataSync_TaskBar_ToolTip"));
		// 初始化动画图片
		this.runningImages = new BufferedImage[6];

		// Each loaded image must be a BufferedImage to be stored in the frame array.
		this.runningImages[0] = (BufferedImage)this.uIAdapterUtil
				.getGlobalImage("/desktop/taskbar/sync/sync_1.png");
		this.runningImages[1] = (BufferedImage)this.uIAdapterUtil
				.getGlobalImage("/desktop/taskbar/sync/sync_2.png");
		this.runningImages[2] = (BufferedImage)this.uIAdapterUtil
				.getGlobalImage("/desktop/taskbar/sync/sync_3.png");
		this.runningImages[3] = (BufferedImage)this.uIAdapterUtil
				.getGlobalImage("/desktop/taskbar/sync/sync_4.png");
		this.runningImages[4] = (BufferedImage)this.uIAdapterUtil
				.getGlobalImage("/desktop/taskbar/sync/sync_5.png");
		this.runningImages[5] = (BufferedImage)this.uIAdapterUtil
				.getGlobalImage("/desktop/taskbar/sync/sync_6.png");

	}

	public void refreshAngel(int imageIndex) {
		this.setIcon(getAngelImage(imageIndex));

		// 刷新按钮
		this.repaint();
	}

	/**
	 * 获取当前的一个图片
	 * 
	 * @param imageIndex
	 *            要获取的图片序号
	 * @return
	 */
	public BufferedImage getAngelImage(int imageIndex) {

		// An index outside 0..5 throws, and the exception is caught, so any invalid index such as
		// 6 or -1 shows frame 0.
		try {
			return this.runningImages[imageIndex];

		} catch (Exception e) {
			return this.runningImages[0];
		}

	}

	public void startAnimation() {
		this.syncButtonController.handleAnimationState(true);
	}

	public void stopAnimation() {
		this.syncButtonController.handleAnimationState(false);
	}

	public void registerSyncListenr() {

		// Not called from the constructor, so sync events reach the controller only after this is
		// invoked; the listener is registered under the key "Desktop".
		CloudDataSyncService.getInstance()
				.registerListener("Desktop", syncButtonController);
	}
}
