/*
 * Shows OBaseFrame instances in their own undecorated top-level windows instead of a desktop pane,
 * through one lazily created shared instance. OBaseFrame calls createDialogWindow and addFrame
 * when it opens in window mode, then activeFrame and closeFrame; closing runs the frame's own
 * doDefaultCloseAction, which hides and disposes the owner window.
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
 * 以窗体方式（Frame或Dialog）显示通用控件Frame，而不是以InternalFrame（嵌在desktopPane中）的方式展示
 */
public class WindowFrameManager {

	// ~ Static fields/initializers
	// =============================================================================================

	private static WindowFrameManager inst = null;

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	protected static Logger log = OriLog.getLogger(WindowFrameManager.class);

	// ~ Constructor
	// =============================================================================================

	public static synchronized WindowFrameManager getInstance() {
		// The synchronized getInstance means concurrent first calls cannot create two instances.
		if (inst == null) {
			inst = new WindowFrameManager();
		}
		return inst;
	}

	private WindowFrameManager() {

	}

	// ~ Methods
	// ===================================================================================================

	/**
	 * 生成Frame窗体(非模态窗体)
	 */
	public JFrame createFrameWindow() {
		JFrame frame = new JFrame();
		frame.setUndecorated(true);
		frame.setIconImage(UIAdapterUtil.getInstance().getGlobalImage("/basic/logo/defaultAppIcon.png"));// 默认应用的icon图片
		return frame;
	}

	/**
	 * 生成Dialog窗体
	 */
	public JDialog createDialogWindow() {
		JDialog dialog = new JDialog();
		dialog.setUndecorated(true);
		dialog.setIconImage(UIAdapterUtil.getInstance().getGlobalImage("/basic/logo/defaultAppIcon.png"));// 默认应用的icon图片
		return dialog;
	}

	/**
	 * The window takes the frame's current size, so the frame must be sized first. With no
	 * location it is centred: a 600x400 frame on a 1920x1080 screen lands at (660, 340).
	 */
	public void addFrame(Window window, OBaseFrame frame, Point location) {
		window.add(frame);
		window.setSize(frame.getSize().width, frame.getSize().height);
		if (location != null) {
			window.setLocation(location);
		} else {
			int x = (adapter.screenWidth - window.getWidth()) / 2;
			int y = (adapter.screenHeight - window.getHeight()) / 2;
			window.setLocation(new Point(x, y));
		}

		// 设置窗体上可以拖动的区域（frame标题栏）
		WindowFrameMoveHandler windowFrameMoveHandler = new WindowFrameMoveHandler(window, frame);
		frame.setWindowFrameMoveHandler(windowFrameMoveHandler);

		// 最后在展示窗体
		frame.setVisible(true);
		// A non-opaque window lets the areas that the non-opaque frame leaves unpainted show what
		// lies behind the window.
		AWTUtilities.setWindowOpaque(window, false);
		window.setVisible(true);
		window.toFront();
		// Any failure while raising or selecting, a veto included, is swallowed so the window
		// still stays shown.
		try {
			frame.toFront();
			// 触发选中事件
			frame.setSelected(true);
		} catch (Exception ex) {
			
		}
	}

	/**
	 * Shows the frame and any owner window and raises it, but selects only a frame not yet
	 * selected, so an active frame fires no new selection.
	 */
	public void activeFrame(OBaseFrame frame) {
		if (!frame.isVisible()) {// 第一次激活直接展示窗体
			frame.setVisible(true);
		}

		frame.setVisible(true);
		Window ownerWindow = frame.getOwnerWindow();
		if (ownerWindow != null) {
			ownerWindow.setVisible(true);
			ownerWindow.toFront();
		}
		if (!frame.isSelected()) {// 触发选中事件
			try {
				frame.setSelected(true);
			} catch (PropertyVetoException ex) {
				log.error(ex);
			}
		}
	}

	public void closeFrame(OBaseFrame frame) {
		// Same path as the frame's own close action: owned frames, locks and the owner window are
		// all handled there.
		frame.doDefaultCloseAction();
	}
}
