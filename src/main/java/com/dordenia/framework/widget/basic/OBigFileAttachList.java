/*
 * Horizontally scrolling strip of large-file attachment items whose item list, scroll offset, hit
 * testing and hover or pressed state are kept in OBigFileAttachListModel. Mouse positions are
 * shifted by the model's x scroll position into content coordinates before being handed to the
 * model or to the items, and any change the model reports repaints the panel. A left-button
 * release on an item's save or open area becomes an ActionEvent for the caller passed to the
 * constructor, with the item as source and "savetopips" or "open" as command. The lazily built
 * popup menu sends the same commands to the same caller. Dragging, the mouse wheel and the left
 * and right arrow keys scroll the strip.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.element.BigFileAttachItem;
import com.dordenia.framework.widget.basic.element.NaviItem;
import com.dordenia.framework.widget.basic.model.OBaseListModel;
import com.dordenia.framework.widget.basic.model.OBigFileAttachListModel;
import com.dordenia.framework.widget.basic.plaf.OBigFileAttachListUI;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 此控件实现了链表的基本功能，其中各种功能的实现全部依赖于其模型，
 * 可以由外界进行模型设置从而让此控件支持不同的数据信息。
 */
public class OBigFileAttachList extends JPanel implements ChangeListener,
		MouseListener, MouseMotionListener, MouseWheelListener, KeyListener {
	private static final String uiClassID = "OBigFileAttachListUI";

	private static final long serialVersionUID = -6497888280857098839L;

	private OBigFileAttachListModel model;

	/**
	 * Last mouse x seen during a press or drag, used to compute the scroll distance of each drag
	 * step.
	 */
	private int tempX;

	private OPopupMenu popuMenu;

	private ActionListener caller;

	private JMenuItem savemenuitem;

	/**
	 * The caller receives the open and save actions; it is stored after init, which does not use
	 * it.
	 */
	public OBigFileAttachList(ActionListener caller) {
		init();
		this.caller = caller;
	}

	private void init() {
		setLayout(null);
		setModel(new OBigFileAttachListModel());
		model.addChangeListener(this);
		addKeyListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);
		addMouseWheelListener(this);
	}

	@Override
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		// A zero width or height is not passed to the model, which keeps the last non-empty size.
		if (w == 0 || h == 0) {
			return;
		}
		model.setSize(w, h);
	}

	@Override
	public boolean isFocusTraversable() {
		// Always focusable, so after mouseClicked requests focus the arrow keys reach keyReleased.
		return true;
	}

	public void setModel(OBigFileAttachListModel model) {
		this.model = model;
	}

	public OBigFileAttachListModel getModel() {
		return this.model;
	}

	public void setUI(OBigFileAttachListUI ui) {
		super.setUI(ui);
	}

	@Override
	public OBigFileAttachListUI getUI() {
		return (OBigFileAttachListUI) ui;
	}

	@Override
	public String getUIClassID() {
		return uiClassID;
	}

	public void setItems(List<BigFileAttachItem> items) {
		model.addItems(items, Boolean.TRUE);
	}

	/** 外部控制此控件滚动 **/
	@Override
	public void stateChanged(ChangeEvent e) {
		repaint();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		requestFocus();
	}

	@Override
	public void mousePressed(MouseEvent e) {
		tempX = e.getX();
		// Points within two spacings of either edge go to the navigation area: with a spacing of
		// 5, any x below 10 or above the width minus 10 returns early.
		Point pt = e.getPoint();
		// 如果位于滚动条区域内.则直接返回
		if (pt.x < model.getSpace() * 2 || pt.x > getWidth() - model.getSpace() * 2) {
			return;
		}
		// Shift from visible to content coordinates: with the strip scrolled by 120, a press at x
		// 30 probes item space at x 150.
		pt.translate(model.getXscrollpos(), 0);
		Boolean flag = model.probeItemByPoint(pt, OBaseListModel.MouseProbeType.PRESSED);
		if (flag) {
			repaint();
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		Point pt = e.getPoint();
		pt.translate(model.getXscrollpos(), 0);
		// The release point is probed as HOVER and the strip repainted before the click itself is
		// resolved.
		model.probeItemByPoint(pt, OBaseListModel.MouseProbeType.HOVER);
		repaint();

		BigFileAttachItem item = this.getClickItem(e, pt);
		if (item == null) {
			return;
		}

		// Only the left button triggers actions, and if an item reports both a save and an open
		// hit, the save wins.
		if (SwingUtilities.isLeftMouseButton(e)) {
			if (item.isSaveClick()) {
				caller.actionPerformed(new ActionEvent(item, 0, "savetopips"));
			} else if (item.isOpenClick()) {
				caller.actionPerformed(new ActionEvent(item, 0, "open"));
			}
		}
	}

	/**
	 * Asks each item in order to process the event and returns the first non-null result, or null
	 * when no item claims the point.
	 */
	private BigFileAttachItem getClickItem(MouseEvent e, Point pt) {
		BigFileAttachItem item = null;
		for (BigFileAttachItem ai : model.getItems()) {
			item = ai.procMouseEvent(e, pt);
			if (item != null) {
				break;
			}
		}
		return item;
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
		Point pt = e.getPoint();
		pt.translate(model.getXscrollpos(), 0);
		model.probeItemByPoint(pt, OBaseListModel.MouseProbeType.CLEAR);
		repaint();
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// Positive when the mouse moves left: going from x 100 to x 90 passes 10 to the model, and
		// tempX then moves on so each step sends only its own delta.
		int lengh = tempX - e.getX();
		model.drag(lengh);
		tempX = e.getX();
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		Point pt = e.getPoint();
		pt.translate(model.getXscrollpos(), 0);
		BigFileAttachItem item = this.getClickItem(e, pt);
		if (item == null) {
			return;
		}

		// Hand cursor only over an item's save or open area, tested with the content-coordinate
		// point.
		if (item.getSaveArea().contains(pt) || item.getOpenArea().contains(pt)) {
			this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		} else {
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		repaint();
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		// 判断是否显示滚动条,如果items已经被全部显示出来了.
		// 可以直接返回而不进行滚动
		if (!model.getNeedNavi()) {
			return;
		}

		if (e.getScrollType() != MouseWheelEvent.WHEEL_UNIT_SCROLL) {
			return;
		}

		// Positive units scroll one step right; zero or negative units scroll one step left.
		int amount = e.getUnitsToScroll();
		if (amount > 0) {
			model.navi(NaviItem.NaviType.RIGHT, 1);
		} else {
			model.navi(NaviItem.NaviType.LEFT, 1);
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
		int keycode = e.getKeyCode();
		switch (keycode) {
		case KeyEvent.VK_LEFT:
			model.navi(NaviItem.NaviType.LEFT, 1);
			repaint();
			break;
		case KeyEvent.VK_RIGHT:
			model.navi(NaviItem.NaviType.RIGHT, 1);
			repaint();
			break;
		}
	}

	protected void showPopupMenu(Point pt, BigFileAttachItem item) {
		if (popuMenu == null) {
			popuMenu = new OPopupMenu();
			initMenuItems();
		}

		if (!popuMenu.isVisible()) {
			// The point is in content coordinates, so the scroll position is subtracted again to
			// place the menu in panel coordinates; a menu that is already visible is left where it
			// is.
			popuMenu.show(this, pt.x - model.getXscrollpos(), pt.y);
		}
	}

	private void initMenuItems() {
		model.getItemFont();

		// Both menu items send their command straight to the caller, using the same "open" and
		// "savetopips" commands as mouseReleased.
		OMenuItem item = new OMenuItem(UIAdapterUtil.getInstance().getGlobalString("Widget_File_Open"));
		item.setActionCommand("open");
		item.addActionListener(caller);
		popuMenu.add(item);

		savemenuitem = new OMenuItem(UIAdapterUtil.getInstance().getGlobalString("Widget_File_Storage"));
		savemenuitem.setActionCommand("savetopips");
		savemenuitem.addActionListener(caller);
		popuMenu.add(savemenuitem);
	}

	public BigFileAttachItem getCurSelItem() {
		return model.getCurselitem();
	}
}
