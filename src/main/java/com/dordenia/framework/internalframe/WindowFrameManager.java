/*
 * A singleton that creates undecorated host windows and shows an OBaseFrame inside one.
 * createFrameWindow stores the JFrame it builds, and createDialogWindow uses the latest stored one
 * as its owner, so calling it first passes a null owner. addFrame sizes the window to the frame,
 * centers it unless a location is given, attaches a WindowFrameMoveHandler for dragging, then
 * shows and selects the frame. activeFrame brings a frame and its owner window back, and
 * closeFrame closes it together with its getAntiSelectFrame frame.
 */
package com.dordenia.framework.internalframe;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Point;
import java.awt.Window;
import java.beans.PropertyVetoException;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.apache.log4j.Logger;

/**
 * 实现Frame在窗口中显示功能 <br>
 * 可添加Frame的移动事件处理机制
 */
public class WindowFrameManager {

	private static WindowFrameManager inst = null;
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	protected static Logger log = OriLog.getLogger(WindowFrameManager.class);
	private JFrame frame;

	/**
	 * 获取单例对象
	 * @return WindowFrameManager 管理器实例
	 */
	public static synchronized WindowFrameManager getInstance() {
		// Lazy creation inside a synchronized method, so concurrent first calls still produce one
		// instance.
		if (inst == null) {
			inst = new WindowFrameManager();
		}
		return inst;
	}

	/**
	 * 构造函数
	 */
	private WindowFrameManager() {

	}

	public JFrame createFrameWindow() {
		frame = new JFrame();
		frame.setUndecorated(true);
		frame.setIconImage(UIAdapterUtil.getInstance().getGlobalImage("/basic/logo/defaultAppIcon.png"));
		return frame;
	}

	public JDialog createDialogWindow() {
		JDialog dialog = new JDialog(frame);
		dialog.setUndecorated(true);
		dialog.setIconImage(UIAdapterUtil.getInstance().getGlobalImage("/basic/logo/defaultAppIcon.png"));
		return dialog;
	}

	/**
	 * 将FRAME直接显示在Dialog中 <br>
	 * Dialog的大小尺寸由FRAME确定 <br>
	 * @param window窗口Dialog
	 * @param frame显示的FRAME
	 */
	public void addFrame(Window window, OBaseFrame frame, Point location) {
		window.add(frame);
		// The window takes the frame's current size, so the frame must be sized before this call.
		window.setSize(frame.getSize().width, frame.getSize().height);
		if (location != null) {
			window.setLocation(location);
		} else {
			// Example: a screen width of 1920 and a window width of 800 give x = 560.
			int x = (adapter.getScreenWidth() - window.getWidth()) / 2;
			int y = (adapter.getScreenHeight() - window.getHeight()) / 2;
			// 将frame显示在屏幕中央
			window.setLocation(new Point(x, y));
		}
		// 实现frame的上浮和移动功能
		WindowFrameMoveHandler windowFrameMoveHandler = new WindowFrameMoveHandler(window, frame);
		frame.setWindowFrameMoveHandler(windowFrameMoveHandler);
		frame.setVisible(true);
		window.setVisible(true);
		window.toFront();
		// Selection can be vetoed; the failure is logged, and the frame and window stay shown.
		try {
			frame.toFront();
			frame.setSelected(true);
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
	}

	public void activeFrame(OBaseFrame frame) {
		if(!frame.isVisible()){
			frame.setVisible(true);
		}
		frame.setVisible(true);
		Window ownerWindow = frame.getOwnerWindow(); 
		// Frames without an owner window are only made visible and selected.
		if(ownerWindow != null){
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

	public void closeFrame(OBaseFrame frame) {
		// The anti-select frame is closed first, then this frame itself.
		if (frame.getAntiSelectFrame() != null) {
			frame.getAntiSelectFrame().doDefaultCloseAction();
		}
		frame.doDefaultCloseAction();// 最后关闭自己
	}

}
