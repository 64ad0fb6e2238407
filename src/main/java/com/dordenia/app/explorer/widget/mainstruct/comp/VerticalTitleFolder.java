/*
 * A header panel that paints an optional icon, then an up or down arrow for the fold state, then
 * the title. A click anywhere on it flips fold, repaints and notifies VerticalFolderListeners in
 * order on the calling thread; setFold does the same for callers. A folder built already folded
 * posts one deferred event, so listeners added right after construction still hear the starting
 * state. The editor methods hold no value and never report dirty. addLayoutTplListener accepts
 * only folder listeners.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.widget.mainstruct.event.VerticalFolderEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.VerticalFolderListener;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;

import org.apache.commons.lang.StringUtils;

/**
 * 可展开的标题组件:由头像(logo)+文本+箭头组成
 */
public class VerticalTitleFolder extends JPanel implements MouseInputListener, CommonEditor {

	private String title;
	private boolean fold;
	private Font fontTitle;
	private int space;
	private Color colorTitle;

	/**
	 * Notified in the order they were added; duplicates are filtered only in addLayoutTplListener.
	 */
	private List<VerticalFolderListener> listeners;
	private UIAdapterUtil uIAdapterUtil;

	// 左边图标
	private Image icon;
	// 箭头图片
	private Image imgArrowDown, imgArrowUp;

	/**
	 * 功能：构造VerticalTitleFolder <br>
	 * 场景：默认状态(无文本，无图标，未折叠)
	 */
	public VerticalTitleFolder() {
		// Unfolded, so no initial event is posted.
		this("", null, false);
	}

	/**
	 * 功能：构造VerticalTitleFolder，由用户设置标题，图标，闭合或开启
	 * 
	 * @param title
	 * @param icon 注：图标由外部传入，初始化后无法再更改
	 * @param fold
	 */
	public VerticalTitleFolder(String title, Image icon, boolean fold) {
		this.title = title;
		this.icon = icon;
		this.fold = fold;
		uIAdapterUtil = UIAdapterUtil.getInstance();
		setOpaque(false);
		addMouseListener(this);
		addMouseMotionListener(this);
		listeners = new ArrayList<VerticalFolderListener>();
		space = uIAdapterUtil.getGlobalBaseSize("SPACING");
		fontTitle = uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");
		colorTitle = uIAdapterUtil.getGlobalColor("BLACK");
		imgArrowDown = uIAdapterUtil.getGlobalImage("/basic/widget/arrow/fold.png"); // 向下箭头
		imgArrowUp = uIAdapterUtil.getGlobalImage("/basic/widget/arrow/expand.png"); // 向上箭头
		// Called last, after fold and the images are set.
		fireFoldStateChanged();
	}

	private void fireFoldStateChanged() {
		// 折叠时延后通知监听器
		if (fold) {
			// The lambda reads the field fold when it runs, not when it is queued, so a toggle
			// before then is reported as the current state.
			SwingUtilities.invokeLater(() -> {
				VerticalFolderEvent verticalFolderEvent = new VerticalFolderEvent(VerticalTitleFolder.this, fold);
				fireVerticalFolderListener(verticalFolderEvent);
			});
		}

	}

	/**
	 * 功能：添加listener
	 * 
	 * @param listener
	 */
	public void addVerticalFolderListener(VerticalFolderListener listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	/**
	 * 功能：删除listener
	 * 
	 * @param listener
	 */
	public void removeVerticalFolderListener(VerticalFolderListener listener) {
		listeners.remove(listener);
	}

	/**
	 * 功能：通知所有折叠监听器
	 * 
	 * @param e
	 */
	public void fireVerticalFolderListener(VerticalFolderEvent e) {
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).verticalFolded(e);
		}
	}

	/**
	 * 功能：返回fold状态
	 * 
	 * @return fold
	 */
	public boolean isFold() {
		return fold;
	}

	/**
	 * 功能：供外部调用设置fold状态
	 * 
	 * @param fold
	 */
	public void setFold(boolean fold) {
		// Listeners are notified even when the new value equals the old one.
		this.fold = fold;
		repaint();
		VerticalFolderEvent verticalFolderEvent = new VerticalFolderEvent(this, fold);
		fireVerticalFolderListener(verticalFolderEvent);
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		int width = getWidth();
		int height = getHeight();
		// With zero height there is nothing to centre against, so painting stops after the
		// background.
		if (height <= 0)
			return;
		Graphics2D g2d = (Graphics2D) g;
		g2d.setFont(fontTitle);
		g2d.setColor(colorTitle);

		// 画左边图标坐标
		int offsetx = 0;
		int offsety = 0;

		if (icon != null) {
			offsetx = 0;
			// For an icon 24 wide and space 4, the arrow then starts at x=32; without an icon it
			// starts at x=0.
			OriPainter.drawImage(g, (BufferedImage) icon, offsetx, (height - icon.getHeight(null)) / 2);
			offsetx += icon.getWidth(null);
			offsetx += space * 2;
		}
		// 画箭头坐标

		offsety = (height - imgArrowDown.getHeight(null)) / 2;

		// 有问题，fold赋值的时候只是改变其值，应该加个监听事件，改变的时候同时改变箭头
		if (fold) {
			OriPainter.drawImage(g, (BufferedImage) imgArrowDown, offsetx, offsety);
		} else {
			OriPainter.drawImage(g, (BufferedImage) imgArrowUp, offsetx, offsety);
		}

		// 画标题
		if (!StringUtils.isEmpty(title)) {
			// The title starts four spacings after the arrow's left edge rather than after its
			// width: with the arrow at 32 and space 4, the title starts at 48.
			offsetx += space * 4;
			// Baseline for vertical centring: with height 30, font height 16 and ascent 12, the
			// baseline is 7+12=19.
			offsety = (height - g2d.getFontMetrics().getHeight()) / 2 + g2d.getFontMetrics().getAscent();
			OriPainter.drawString(g2d, title, offsetx, offsety);
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// A click anywhere on the panel toggles, not only on the arrow.
		fold = !fold;
		repaint();
		VerticalFolderEvent verticalFolderEvent = new VerticalFolderEvent(this, fold);
		fireVerticalFolderListener(verticalFolderEvent);

	}

	@Override
	public void mousePressed(MouseEvent e) {

	}

	@Override
	public void mouseReleased(MouseEvent e) {

	}

	@Override
	public void mouseEntered(MouseEvent e) {

	}

	@Override
	public void mouseExited(MouseEvent e) {

	}

	@Override
	public void mouseDragged(MouseEvent e) {

	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// The cursor belongs to this component, so the hand appears only while the pointer is over
		// the panel.
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

	}

	/**
	 * 功能：赋值操作
	 * 
	 * @param data
	 */
	@Override
	public void setValue(Object data) {
	}

	/**
	 * 功能：返回值操作
	 * 
	 * @return
	 */
	@Override
	public Object getValue() {
		return null;
	}

	/**
	 * 功能：判断是否为脏
	 * 
	 * @return
	 */
	@Override
	public boolean isDirty() {
		return false;
	}

	/**
	 * 功能：清除脏数据
	 */
	@Override
	public void clearDirty() {

	}

	@Override
	public void addLayoutTplListener(Object listener, String eventType) {
		// 只包含折叠面板监控
		if (listener instanceof VerticalFolderListener) {
			VerticalFolderListener verticalFolderListener = (VerticalFolderListener) listener;
			// An already-registered listener is skipped before eventType is checked.
			if (!listeners.contains(verticalFolderListener))
				if (ReflectUtil.containsMethod(VerticalFolderListener.class, eventType)) {
					addVerticalFolderListener(verticalFolderListener);
				}
		}
	}

}
