/*
 * A Swing panel with no layout manager that lists file names held by an OFileAttachListModel, with
 * a vertical OScrollBar below the model's title bar, keyboard navigation and a right-click popup
 * menu. Mouse points are shifted by the model's scroll position and passed to probeItemByPoint
 * with a probe type: PRESSED, HOVER or CLEAR. Up, Down and Delete keys call the model's selection
 * and removal methods, and popup commands arrive through actionPerformed. Model changes switch the
 * bar's visibility and range. Bar moves write the offset back into the model, which is where the
 * mouse handlers read it.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.model.OBaseListModel;
import com.dordenia.framework.widget.basic.model.OFileAttachListModel;
import com.dordenia.framework.widget.basic.model.OScrollBarModel;
import com.dordenia.framework.widget.basic.plaf.OFileAttachListUI;

import java.awt.Adjustable;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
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

public class OFileAttachList extends JPanel implements ChangeListener,
		AdjustmentListener, MouseListener, MouseMotionListener,
		MouseWheelListener, KeyListener,ActionListener {
	private static final String uiClassID = "OFileAttachListUI";
	private static final long serialVersionUID = -6497888280857098839L;
	private OFileAttachListModel model;
	private OScrollBar scrollbar;
	/**
	 * The popup is built lazily on the first right-button release over an item.
	 */
	OPopupMenu popuMenu;

	public OFileAttachList() {
		super();
		init();
	}

	private void init() {
		setLayout(null);
		setOpaque(false);
		setModel(new OFileAttachListModel());
		model.addChangeListener(this);

		scrollbar = new OScrollBar(Adjustable.VERTICAL);
		scrollbar.setValues(0, 10, 0, 100);
		scrollbar.addAdjustmentListener(this);
		add(scrollbar);

		addKeyListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);
		addMouseWheelListener(this);
	}

	/** {@inheritDoc} */
	@Override
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		if (w != 0 && h != 0) {
			relocateComponents(w, h);
		}
	}

	/**
	 * 根据自身的大小,重定位滚动条的位置
	 */
	protected void relocateComponents(int w, int h) {
		int offsety = 1;
		// For a 300x200 list with a 10-pixel bar, a space of 8 and a 24-pixel title bar, the bar
		// is at x=286, y=25 and is 10 wide and 200-2-24=174 tall.
		scrollbar
				.setBounds(w - OScrollBarModel.DEFAULT_SIZE - model.getSpace()
						/ 2, offsety + model.getTitleBarHeight(),
						OScrollBarModel.DEFAULT_SIZE, h - offsety * 2
								- model.getTitleBarHeight());
		// The model gets the full panel size, not the area left of the bar.
		model.setSize(w, h);
	}

	/** 重置scrollbar的Maximum 和 Value */
	protected void resetScrollBar() {
		// Unlike the filter pane, there is no fits-in-view check here; stateChanged calls this
		// only when the model reports that a bar is needed.
		int requestHeight = model.getScrollViewHeight();
		// The visible height excludes the title bar and one space, matching the area the bar
		// covers.
		int viewHeight = getHeight() - model.getTitleBarHeight()
				- model.getSpace();
		int oldMaxVal = scrollbar.getMaximum();
		// The relative position is kept: a value of 30 with an old maximum of 100 and a new height
		// of 300 becomes 90.
		Double val = (scrollbar.getValue() * 1.0 / oldMaxVal) * requestHeight;
		scrollbar.setValues(val.intValue(), viewHeight, 0, requestHeight);
	}

	/** {@inheritDoc} */
	@Override
	public boolean isFocusTraversable() {
		return true;
	}

	public void setModel(OFileAttachListModel model) {
		this.model = model;
	}

	public OFileAttachListModel getModel() {
		return this.model;
	}

	public void setUI(OFileAttachListUI ui) {
		super.setUI(ui);
	}

	/**
	 * @return the OFileAttachListUI
	 */
	public OFileAttachListUI getUI() {
		return (OFileAttachListUI) ui;
	}

	/**
	 * @return OFileAttachListUIClassID
	 */
	@Override
	public String getUIClassID() {
		return uiClassID;
	}

	/** 增加单个条目 */
	public void addItem(String sFile) {
		model.addItem(sFile);
	}

	/** 增加多个条目 */
	public void addItems(List<String> files) {
		model.addItems(files);
	}

	/** 增加多个条目 */
	public void addItems(List<String> files, List<String> titles) {
		model.addItems(files, titles);
	}

	/** 清空文件列表 */
	public void clearItems() {
		model.clearItems();
	}

	/** 取列表中增加的文件列表 */
	public List<String> getItems() {
		return model.getOItems();
	}

	/** 删除选中的条目 */
	public void removeSelectedItems() {
		model.removeSelectedItems();
	}

	/** {@inheritDoc} */
	@Override
	public void stateChanged(ChangeEvent e) {
		// 如果model中滚动条状态改变了,则要设置滚动条的显示
		Boolean visible = scrollbar.isVisible();
		// The Boolean is unboxed for the comparison; visibility is only touched when it differs
		// from what the model needs.
		if (visible != model.needScrollBar()) {
			scrollbar.setVisible(model.needScrollBar());
		}
		// 根据是否需要滚动条,再重设大小
		if (model.needScrollBar()) {
			resetScrollBar();
		}
		repaint();
	}

	/** {@inheritDoc} */
	@Override
	public void adjustmentValueChanged(AdjustmentEvent e) {
		model.setScrollPos(e.getValue());
		repaint();
	}

	/** {@inheritDoc} */
	@Override
	public void mouseClicked(MouseEvent e) {
		// Taking focus on click lets keyReleased receive the arrow and Delete keys.
		requestFocus();
	}

	/** {@inheritDoc} */
	@Override
	public void mousePressed(MouseEvent e) {
		Point pt = e.getPoint();
		// The offset comes from the model, which adjustmentValueChanged keeps in step with the
		// bar.
		pt.translate(0, model.getScrollPos());
		// Right-button presses change nothing here; the popup is handled on release.
		if (SwingUtilities.isRightMouseButton(e)) {
			return;
		}
		Boolean operflag = false;
		// Holding Ctrl sets operflag, which is passed to the model with the press.
		if ((e.getModifiers() & ActionEvent.CTRL_MASK) == ActionEvent.CTRL_MASK) {
			operflag = true;
		}
		// 看看是不是在条目上点击
		Boolean flag = model.probeItemByPoint(pt, OBaseListModel.MouseProbeType.PRESSED,operflag);
		// The list repaints only when the model reports that the point hit an item.
		if(flag) {repaint();}
	}

	/** {@inheritDoc} */
	@Override
	public void mouseReleased(MouseEvent e) {
		Point pt = e.getPoint();
		pt.translate(0, model.getScrollPos());
		Boolean flag = model.probeItemByPoint(pt, OBaseListModel.MouseProbeType.HOVER,false);
		// The popup opens only for the right button and only when the release point is over an
		// item. It is shown at the untranslated point, because popup coordinates are component
		// coordinates.
		if (flag && SwingUtilities.isRightMouseButton(e)) {
			showPopupMenu(e.getPoint());
			requestFocus();
		}
	}

	/** {@inheritDoc} */
	@Override
	public void mouseEntered(MouseEvent e) {
	}

	/** {@inheritDoc} */
	@Override
	public void mouseExited(MouseEvent e) {
		Point pt = e.getPoint();
		pt.translate(0, model.getScrollPos());
		// The CLEAR probe drops any hover state when the pointer leaves the list.
		model.probeItemByPoint(pt, OBaseListModel.MouseProbeType.CLEAR,false);
		repaint();
	}

	/** {@inheritDoc} */
	@Override
	public void mouseDragged(MouseEvent e) {

	}

	/** {@inheritDoc} */
	@Override
	public void mouseMoved(MouseEvent e) {
		Point pt = e.getPoint();
		pt.translate(0, model.getScrollPos());
		model.probeItemByPoint(pt, OBaseListModel.MouseProbeType.HOVER,false);
		repaint();
	}

	/** {@inheritDoc} */
	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		if (!scrollbar.isVisible()) {
			return;
		}
		if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
			// Each wheel unit scrolls one item height; with 20-pixel items, 3 units move the value
			// by 60.
			int totalScrollAmount = e.getUnitsToScroll() * model.getItemheight();
			scrollbar.setValue(scrollbar.getValue() + totalScrollAmount);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void keyTyped(KeyEvent e) {
	}

	/** {@inheritDoc} */
	@Override
	public void keyPressed(KeyEvent e) {
	}

	/** {@inheritDoc} */
	@Override
	public void keyReleased(KeyEvent e) {
		Boolean operflag = false;
		if ((e.getModifiers() & ActionEvent.CTRL_MASK) == ActionEvent.CTRL_MASK) {
			operflag = true;
		}
		int keycode = e.getKeyCode();
		switch (keycode) {
		// Ctrl, passed as operflag, goes along with the move to the previous or next item.
		case KeyEvent.VK_UP: // 向上选择item
			model.selectItem(OBaseListModel.ItemNaviType.PREVIOUS, operflag);
			repaint();
			break;
		case KeyEvent.VK_DOWN: // 向下选择item
			model.selectItem(OBaseListModel.ItemNaviType.NEXT, operflag);
			repaint();
			break;
		case KeyEvent.VK_DELETE: // delete选中的items
			model.removeSelectedItems() ;
			break;
		}
		// Every released key is consumed, including keys not handled in the switch.
		e.consume();
	}

	/** {@inheritDoc} */
	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		// Command strings are compared without regard to case, and match the action commands set
		// in initMenuItems.
		if (cmd.equalsIgnoreCase("removeattach")) {
			model.removeSelectedItems();
		} else if (cmd.equalsIgnoreCase("selectall")) {
			model.selectAllItems();
			repaint();
		}
	}

	/** 显示弹出菜单 */
	protected void showPopupMenu(Point pt) {
		if (popuMenu == null) {
			popuMenu = new OPopupMenu();
			initMenuItems();
		}
		// A popup that is already showing is not shown again.
		if (!popuMenu.isVisible()) {
			popuMenu.show(this, pt.x, pt.y);
		}
	}

	/** 初始化菜单items */
	private void initMenuItems() {
		JMenuItem item;
		// 打开附件
		item = new OMenuItem(UIAdapterUtil.getInstance().getGlobalString(
				"Widget_File_Open"));
		item.setOpaque(false);
		item.setActionCommand("removeattach");
		item.addActionListener(this);
		// This item is added disabled.
		item.setEnabled(false);
		popuMenu.add(item);
		// 删除item
		item = new OMenuItem(UIAdapterUtil.getInstance().getGlobalString(
				"Widget_FileAttach_Remove"));
		item.setOpaque(false);
		// This command is handled by removeSelectedItems in actionPerformed.
		item.setActionCommand("removeattach");
		item.addActionListener(this);
		popuMenu.add(item);
		// 全选items
		popuMenu.addSeparator();
		item = new OMenuItem(UIAdapterUtil.getInstance().getGlobalString(
				"Widget_FileAttach_SelectAll"));
		item.setOpaque(false);
		// This command selects every item and repaints in actionPerformed.
		item.setActionCommand("selectall");
		item.addActionListener(this);
		popuMenu.add(item);
	}
}
