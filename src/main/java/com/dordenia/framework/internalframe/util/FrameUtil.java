/*
 * Static helpers that find the OBaseFrame around a component, return keyboard focus to a component
 * inside a frame, and collect the open frames whose class or any superclass has a given simple
 * name.
 */
package com.dordenia.framework.internalframe.util;

import com.dordenia.framework.internalframe.OBaseFrame;

import com.dordenia.framework.internalframe.FrameManager;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

/**
 * 子窗体工具
 */
public class FrameUtil {

	/**
	 * 取组件所在的子窗体
	 * @param comp 组件
	 * @return 包含该组件的OBaseFrame，组件不在子窗体中时返回null
	 */
	public static OBaseFrame getParentFrame(Component comp) {
		if (comp instanceof OBaseFrame) {
			return (OBaseFrame) comp;
		}
		// Walks up the parent chain and returns null when no ancestor is an OBaseFrame or when
		// comp is null.
		return (OBaseFrame) SwingUtilities.getAncestorOfClass(OBaseFrame.class, comp);
	}

	/**
	 * 把焦点还给子窗体里最近拥有焦点的组件
	 * @param frame 子窗体
	 */
	public static void restoreSubcomponentFocus(JInternalFrame frame) {
		Component comp = frame.getMostRecentFocusOwner();
		if (comp != null) {
			comp.requestFocusInWindow();
		} else {
			// When the frame has no remembered focus owner, focus goes to its content pane
			// instead.
			frame.getContentPane().requestFocusInWindow();
		}
	}

	/**
	 * Office保存后把焦点还给编辑区（原生窗口会拿走焦点）
	 * @param comp 编辑区组件
	 */
	public static void restoreFocusAfterSaveOffice(Component comp) {
		// The request is queued on the event dispatch thread, so it runs after the events already
		// waiting there.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				comp.requestFocusInWindow();
			}
		});
	}

	/**
	 * 取桌面上某类子窗体（按类的简单名）的全部实例，按打开先后排列
	 * @param frameType 子窗体类的简单名，如"OISEditor"
	 */
	public static List<OBaseFrame> getAllMergedFrameList(String frameType) {
		// Always returns a list, which is empty when FrameManager reports null or no frame
		// matches; frames keep the order of FrameManager's list.
		List<OBaseFrame> ret = new ArrayList<OBaseFrame>();
		List<OBaseFrame> frames = FrameManager.getInstance().getAllFrames();
		if (frames != null) {
			for (OBaseFrame frame : frames) {
				// Each frame's class chain is checked up to Object, so subclasses of the named
				// type also match, and classes with the same simple name in other packages match
				// too; break stops a frame from being added twice.
				for (Class<?> c = frame.getClass(); c != null; c = c.getSuperclass()) {
					if (c.getSimpleName().equals(frameType)) {
						ret.add(frame);
						break;
					}
				}
			}
		}
		return ret;
	}
}
