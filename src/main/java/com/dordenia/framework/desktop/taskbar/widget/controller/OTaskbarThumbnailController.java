/*
 * Tracks the pointer over the thumbnail pane so the close icon of the thumbnail under it can show
 * hover and press states. isInIcon finds the entity under the event, looks up its rectangle in the
 * model's area map, and tests the event point against the close-icon rectangle that the pane
 * derives from it. Each handler updates the pane's flags and then repaints it.
 */
package com.dordenia.framework.desktop.taskbar.widget.controller;

import com.dordenia.framework.base.controller.DordeniaBasePanelController;
import com.dordenia.framework.desktop.taskbar.model.OTaskbarModel;
import com.dordenia.framework.desktop.taskbar.widget.view.OTaskbarThumbnailPane;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * 缩略图窗口控制器类
 * 
 */

public class OTaskbarThumbnailController extends DordeniaBasePanelController {

	private OTaskbarThumbnailPane framePane;

	public OTaskbarThumbnailController(OTaskbarThumbnailPane framePane) {
		this.framePane = framePane;
	}

	/**
	 * 判断鼠标事件的位置是否在当前缩略图的关闭图标范围内
	 * 
	 * @param evt 鼠标事件
	 * @return 在关闭图标范围内时为true
	 */
	public boolean isInIcon(MouseEvent evt) {
		OTaskbarModel entity = framePane.selectFrameEntity(evt);
		// No thumbnail under the pointer means no icon hit.
		if (entity == null) {
			return false;
		}
		Rectangle rect = framePane.getModel().getEntityAreas().get(entity);
		// 1.构造图标矩形区域。
		Point p = evt.getPoint();
		Rectangle cr = framePane.getCloseIconRectangle(rect);
		// 2.判断当前点击事件是否在关闭图标范围内。
		if (cr.contains(p)) {

			return true;
		}
		return false;
	}

	public void mousePressed(MouseEvent Evt) {
		if (isInIcon(Evt)) {
			// Press clears the hover flag so only one icon state is drawn.
			framePane.setIconPress(true);
			framePane.setIconOver(false);
			framePane.repaint();
		}
	}

	/**
	 * Every move resets both flags, so moving off the icon drops its hover look and any earlier
	 * press.
	 */
	public void mouseMoved(MouseEvent evt) {
		if (isInIcon(evt)) {
			framePane.setIconOver(true);
			framePane.setIconPress(false);
		} else {
			framePane.setIconOver(false);
			framePane.setIconPress(false);
		}
		framePane.selectFrameEntity(evt);
		framePane.repaint();
	}

	public void mouseEntered(MouseEvent evt) {
		framePane.selectFrameEntity(evt);
		framePane.repaint();
	}

	public void mouseExited(MouseEvent evt) {
		framePane.unrAll(1);
		framePane.repaint();
	}
}
