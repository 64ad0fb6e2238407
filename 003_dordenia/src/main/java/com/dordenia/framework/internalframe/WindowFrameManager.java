/*
 * Lazily created singleton that hosts internal frames inside undecorated top-level windows. It can
 * create a bare JFrame or JDialog with the default app icon. addFrame puts a frame into a window,
 * sizes the window to the frame and centres it on screen unless a location is given. It then
 * attaches a move handler, makes the window non-opaque, shows both and selects the frame. It also
 * offers helpers that re-show and select a frame, or close it together with its anti-select frame.
 */
package com.dordenia.framework.internalframe;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;
import com.sun.awt.AWTUtilities;

import java.awt.Point;
import java.awt.Window;
import java.beans.PropertyVetoException;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.apache.log4j.Logger;

/**
 * 处理窗口和frame之间问题的处理类
 * 
 */
public class WindowFrameManager {
	private static WindowFrameManager inst = null;

	private UIAdapterUtil adapter = null;
	
	protected static Logger log = OriLog.getLogger(WindowFrameManager.class);

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized WindowFrameManager getInstance() {
		if (inst == null) {
			inst = new WindowFrameManager();
		}
		return inst;
	}

	private WindowFrameManager() {
		adapter = UIAdapterUtil.getInstance();
	}

	/**
	 * 直接創建一個無邊框的JFrame用以添加內部Frame
	 */
	public JFrame createFrameWindow() {
		JFrame frame = new JFrame();
		frame.setUndecorated(true);
		frame.setIconImage(UIAdapterUtil.getInstance().getGlobalImage("/basic/logo/defaultAppIcon.png"));
		return frame;
	}

	/**
	 * 直接創建一個無邊框的JDialog用以添加內部Frame
	 */
	public JDialog createDialogWindow() {
		JDialog dialog = new JDialog();
		dialog.setUndecorated(true);
		dialog.setIconImage(UIAdapterUtil.getInstance().getGlobalImage("/basic/logo/defaultAppIcon.png"));
		return dialog;
	}

	public void addFrame(Window window, OBaseFrame frame, Point location) {
		window.add(frame);
		// The window takes the frame's current size, so the frame must already be sized before
		// this call.
		window.setSize(frame.getSize().width, frame.getSize().height);
		// 显示位置缺省为居中,否则按给出本点
		if (location != null) {
			window.setLocation(location);
		} else {
			// Centring example: a 1920-wide screen and an 800-wide window give x = (1920 - 800) /
			// 2 = 560.
			int x = (adapter.screenWidth - window.getWidth()) / 2;
			int y = (adapter.screenHeight - window.getHeight()) / 2;
			window.setLocation(new Point(x, y));
		}

		// 针对窗口的移动监听
		WindowFrameMoveHandler windowFrameMoveHandler = new WindowFrameMoveHandler(window, frame);
		frame.setWindowFrameMoveHandler(windowFrameMoveHandler);

		// 窗口显示
		frame.setVisible(true);

		// A non-opaque window lets the frame's transparent areas show what lies behind the window.
		AWTUtilities.setWindowOpaque(window, false);
		window.setVisible(true);

		window.toFront();

		// 设置当前窗口为selected
		try {
			frame.toFront();
			frame.setSelected(true);
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
	}

	/**
	 * 激活指定的窗口为激活状态
	 * 
	 * @param frame
	 */
	public void activeFrame(OBaseFrame frame) {
		// frame默认需要显示，这里仅仅防范万一不显示状态
		if (!frame.isVisible()) {
			frame.setVisible(true);
		}
		frame.setVisible(true);

		// 同时显示frame对应的window窗口
		Window ownerWindow = frame.getOwnerWindow();
		// A frame without an owner window is just made visible and selected.
		if (ownerWindow != null) {
			ownerWindow.setVisible(true);
			ownerWindow.toFront();
		}

		if (!frame.isSelected()) {
			try {
				frame.setSelected(true);
			} catch (PropertyVetoException ex) {
				log.error(ex);
			}
		}
	}

	/**
	 * 关闭窗口的时候首先关闭对立窗口
	 * 
	 * @param frame
	 */
	public void closeFrame(OBaseFrame frame) {
		// The anti-select frame, when present, is closed through its default close action before
		// this frame.
		if (frame.getAntiSelectFrame() != null)
			frame.getAntiSelectFrame().doDefaultCloseAction();
		frame.doDefaultCloseAction();
	}

}
