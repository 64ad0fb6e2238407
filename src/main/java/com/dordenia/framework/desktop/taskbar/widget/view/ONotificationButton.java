package com.dordenia.framework.desktop.taskbar.widget.view;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Image;


/**
 *
 * Notifications.
 */
public class ONotificationButton extends OTaskbarButton implements Runnable {

	public static int NOTIFICATION_DATA_INSERT = 0;
	public static int NOTIFICATION_DATA_REMOVE = 1;
	public static int NOTIFICATION_DATA_UPDATE = 2;

	private Image[] icons;
	private UIAdapterUtil uIAdapterUtil;
	private boolean isEmpty = true;

	private Thread blinkThread;

	/**
	 * One blink cycle takes 200 ms, so the 26 cycles from BLINK_START to BLINK_END flash for about
	 * 5.2 seconds.
	 */
	private int BLINK_START = 1, BLINK_END = 9 * 3;
	/**
	 * Starts at BLINK_END, so nothing blinks until insertUpdate resets the count.
	 */
	private int blink = BLINK_END;

	public ONotificationButton() {

		init();

		// 暂时设置为没有消息
		updateStatus();
		// 启动闪烁线程
		blinkThread = new Thread(this);
		blinkThread.setName("NotificationButtonBlink");
		blinkThread.start();
		blinkThread.setPriority(Thread.MIN_PRIORITY);
	}

	private void init() {

		uIAdapterUtil = UIAdapterUtil.getInstance();
		icons = new Image[3];
		icons[0] = uIAdapterUtil
				.getGlobalImage("/desktop/taskbar/info/notification.png");
		icons[1] = uIAdapterUtil
				.getGlobalImage("/desktop/taskbar/info/notification-red.png");
		icons[2] = uIAdapterUtil
				.getGlobalImage("/desktop/taskbar/info/notification-pink.png");

		setIcon(icons[0]);
		addMouseListener(getController());

		this.setBackColor(Color.pink);
		this.setBackground(Color.pink);
	}

	/**
	 * 消息点击中心后,返回的是一个未读消息个数，可能是0个。将会更新未读消息提醒状态.
	 *
	 * @param ncount
	 *            未读消息个数
	 * @param action
	 *            更新消息图标动作[插入/删除/更新]
	 */
	public void actionNotification(int ncount, int action) {

		// Any nonzero count, negative included, counts as unread.
		isEmpty = (ncount == 0) ? true : false;

		if (action == NOTIFICATION_DATA_INSERT) {
			insertUpdate();
		} else if (action == NOTIFICATION_DATA_REMOVE) {
			removeUpdate();
		} else if (action == NOTIFICATION_DATA_UPDATE) {
			changedUpdate();
		} else {
			updateStatus();
		}
	}

	private void updateStatus() {

		if (isEmpty) {
			setIcon(icons[0]);
		} else {
			setIcon(icons[1]);
		}
	}

	/**
	 * The string is encoded with the platform default charset before Base64.
	 */
	public String changeToBase64(String name) {
		java.util.Base64.Encoder encode = java.util.Base64.getMimeEncoder();
		return encode.encodeToString(name.getBytes());
	}

	// 闪烁效果(独立线程)
	@Override
	public void run() {

		try {
			while (true) {

				// While blinking, alternates red and pink every 100 ms. Otherwise it waits 500 ms
				// and shows the plain or red icon by unread state. An interrupt ends the loop and
				// the thread.
				if (blink < BLINK_END) {
					setIcon(icons[1]);
					Thread.sleep(100);
					setIcon(icons[2]);
					Thread.sleep(100);
					blink++;
				} else {
					Thread.sleep(500);
					// 按未读状态刷新图标
					updateStatus();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void insertUpdate() {
		// Resets the count, so an insert during a blink restarts the full run.
		blink = BLINK_START;
		updateStatus();
	}

	private void removeUpdate() {
		updateStatus();
	}

	public void changedUpdate() {
		updateStatus();
	}
}
