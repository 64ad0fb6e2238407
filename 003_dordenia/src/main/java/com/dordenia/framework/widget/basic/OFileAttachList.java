/*
 * A panel that lists file entries held in an OFileAttachListModel, with a vertical OScrollBar
 * placed along its right edge below the title bar. Change events from the model go to
 * stateChanged, which shows or hides the scroll bar as model.needScrollBar says and rescales it to
 * the model's scroll view height. When the scroll bar moves, its value is written back to the
 * model as the scroll position. Mouse points are shifted down by that position before the model
 * probes items for press, hover or clear. Up, Down and Delete keys and a popup menu built on the
 * first right-click act on the model's selection.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.model.OBaseListModel;
import com.dordenia.framework.widget.basic.model.OFileAttachListModel;
import com.dordenia.framework.widget.basic.model.OScrollBarModel;
import com.dordenia.framework.widget.basic.plaf.OFileAttachListUI;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.InputEvent;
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
 * 文件简单展示
 */
public class OFileAttachList extends JPanel implements ChangeListener, AdjustmentListener, MouseListener, MouseMotionListener, MouseWheelListener, KeyListener, ActionListener {
	private static final String uiClassID = "OFileAttachListUI";
	private static final long serialVersionUID = -6497888280857098839L;
	/**
	 * The one model shared by layout, scrolling, input probing and menu commands; init registers
	 * this panel as its change listener.
	 */
	private OFileAttachListModel model;
	private OScrollBar scrollbar;
	/**
	 * Left null until the first right-button release over an item, when showPopupMenu creates and
	 * fills it.
	 */
	OPopupMenu popuMenu;

	public OFileAttachList() {
		init();
	}

	private void init() {
		this.setLayout(null);
		this.setOpaque(false);
		// setModel only stores the reference, so the change listener is added on the next line.
		setModel(new OFileAttachListModel());

		model.addChangeListener(this);

		scrollbar = new OScrollBar(OScrollBar.VERTICAL);
		// Starts with value 0, extent 10 and range 0 to 100, so resetScrollBar has a nonzero old
		// maximum for its first proportional rescale.
		scrollbar.setValues(0, 10, 0, 100);
		scrollbar.addAdjustmentListener(this);
		this.add(scrollbar);

		this.addKeyListener(this);

		this.addMouseListener(this);
		this.addMouseMotionListener(this);
		this.addMouseWheelListener(this);
	}

	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		// A zero width or height skips relayout, so the model never receives an empty size.
		if (w == 0 || h == 0) {
			return;
		}
		relocateComponents(w, h);
	}

	protected void relocateComponents(int w, int h) {
		final int offsety = 1;
		// The bar sits DEFAULT_SIZE plus half the model's space in from the right edge, starting 1
		// pixel below the title bar and ending 1 pixel above the bottom. For example, h = 200 with
		// a title bar of 24 gives a bar height of 200 - 2 - 24 = 174.
		scrollbar.setBounds(w - OScrollBarModel.DEFAULT_SIZE - model.getSpace() / 2, offsety + model.getTitleBarHeight(),
				OScrollBarModel.DEFAULT_SIZE, h - offsety * 2 - model.getTitleBarHeight());
		model.setSize(w, h);
	}

	protected void resetScrollBar() {
		int requestHeight = model.getScrollViewHeight();
		// The visible extent excludes the title bar and the model's space, so it is smaller than
		// the panel height.
		int viewHeight = this.getHeight() - model.getTitleBarHeight() - model.getSpace();
		int oldMaxVal = scrollbar.getMaximum();
		// Keeps the same relative position after the content height changes. Value 25 of an old
		// maximum of 100, with a new request height of 400, becomes 25 / 100 * 400 = 100.
		Double val = scrollbar.getValue() * 1.0 / oldMaxVal * requestHeight;
		scrollbar.setValues(val.intValue(), viewHeight, 0, requestHeight);
	}

	/**
	 * 如果是true说明可以接受event.
	 */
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

	@Override
	public OFileAttachListUI getUI() {
		return (OFileAttachListUI) ui;
	}

	@Override
	public String getUIClassID() {
		return uiClassID;
	}

	public void addItem(String sFile) {
		model.addItem(sFile);
	}

	public void addItems(List<String> files) {
		model.addItems(files);
	}

	public void addItems(List<String> files, List<String> titles) {
		model.addItems(files, titles);
	}

	public void clearItems() {
		model.clearItems();
	}

	public List<String> getItems() {
		return model.getOItems();
	}

	public void removeSelectedItems() {
		model.removeSelectedItems();
	}

	public void stateChanged(ChangeEvent e) {
		Boolean visible = scrollbar.isVisible();
		// Visibility is changed only when the model's answer differs from the current state;
		// rescaling happens only while a bar is needed.
		if (visible != model.needScrollBar()) {
			scrollbar.setVisible(model.needScrollBar());
		}
		if (model.needScrollBar()) {
			this.resetScrollBar();
		}

		this.repaint();
	}

	public void adjustmentValueChanged(AdjustmentEvent e) {
		model.setScrollPos(e.getValue());
		this.repaint();
	}

	public void mouseClicked(MouseEvent e) {
		this.requestFocus();
	}

	public void mousePressed(MouseEvent e) {
		Point pt = e.getPoint();
		// Adds the scroll position so the model tests against content coordinates rather than the
		// visible area. A right press returns before probing; right-button handling happens on
		// release.
		pt.translate(0, model.getScrollPos());
		if (SwingUtilities.isRightMouseButton(e)) {
			return;
		}

		Boolean operflag = false;
		// operflag is true while Ctrl is held and is passed through to the model unchanged.
		if ((e.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK) {
			operflag = true;
		}
		// Repaints only when the model reports that the press hit something.
		Boolean flag = model.probeItemByPoint(pt, OBaseListModel.MouseProbeType.PRESSED, operflag);
		if (flag) {
			this.repaint();
		}
	}

	public void mouseReleased(MouseEvent e) {
		Point pt = e.getPoint();
		pt.translate(0, model.getScrollPos());
		// The release is probed as HOVER, and the menu opens only when that probe returns true and
		// the right button was used. The menu is placed at the untranslated point, in panel
		// coordinates.
		Boolean flag = model.probeItemByPoint(pt, OBaseListModel.MouseProbeType.HOVER, false);
		if (flag && SwingUtilities.isRightMouseButton(e)) {
			showPopupMenu(e.getPoint());
			this.requestFocus();
		}
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
		Point pt = e.getPoint();
		pt.translate(0, model.getScrollPos());
		// Sends CLEAR on exit and repaints whatever the probe returns.
		model.probeItemByPoint(pt, OBaseListModel.MouseProbeType.CLEAR, false);
		this.repaint();
	}

	public void mouseDragged(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
		Point pt = e.getPoint();
		pt.translate(0, model.getScrollPos());
		model.probeItemByPoint(pt, OBaseListModel.MouseProbeType.HOVER, false);
		this.repaint();
	}

	public void mouseWheelMoved(MouseWheelEvent e) {
		// Wheel input is ignored while no scroll bar is shown.
		if (!scrollbar.isVisible()) {
			return;
		}
		if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
			// Scrolls in whole item heights; for example, 3 units with an item height of 20 moves
			// the bar by 60. Only unit scrolls are handled.
			int totalScrollAmount = e.getUnitsToScroll() * model.getItemheight();
			scrollbar.setValue(scrollbar.getValue() + totalScrollAmount);
		}
	}

	public void keyTyped(KeyEvent e) {
	}

	public void keyPressed(KeyEvent e) {
	}

	/**
	 * Keys are acted on when released. Ctrl is read the same way as in mousePressed, and every key
	 * event is consumed, including keys that have no case here.
	 */
	public void keyReleased(KeyEvent e) {
		Boolean operflag = false;
		if ((e.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK) {
			operflag = true;
		}
		int keycode = e.getKeyCode();
		switch (keycode) {
		case KeyEvent.VK_UP:
			model.selectItem(OBaseListModel.ItemNaviType.PREVIOUS, operflag);
			this.repaint();
			break;
		case KeyEvent.VK_DOWN:
			model.selectItem(OBaseListModel.ItemNaviType.NEXT, operflag);
			this.repaint();
			break;
		case KeyEvent.VK_DELETE:
			model.removeSelectedItems();
			break;
		default:
			break;
		}
		e.consume();
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		// Commands are matched case-insensitively. Both menu items built with "removeattach" take
		// this branch.
		if (cmd.equalsIgnoreCase("removeattach")) {
			model.removeSelectedItems();
		} else if (cmd.equalsIgnoreCase("selectall")) {
			model.selectAllItems();
			this.repaint();
		}
	}

	protected void showPopupMenu(Point pt) {
		if (popuMenu == null) {
			popuMenu = new OPopupMenu();
			initMenuItems();
		}
		// A menu that is already showing is not shown a second time.
		if (!popuMenu.isVisible()) {
			popuMenu.show(this, pt.x, pt.y);
		}
	}

	private void initMenuItems() {
		// This first item is added disabled, with the same action command as the remove item
		// below.
		JMenuItem item = new OMenuItem(UIAdapterUtil.getInstance().getGlobalString("Widget_File_Open"));
		item.setOpaque(false);
		item.setActionCommand("removeattach");
		item.addActionListener(this);
		item.setEnabled(false);
		popuMenu.add(item);

		item = new OMenuItem(UIAdapterUtil.getInstance().getGlobalString("Widget_FileAttach_Remove"));
		item.setOpaque(false);
		item.setActionCommand("removeattach");
		item.addActionListener(this);
		popuMenu.add(item);

		popuMenu.addSeparator();

		item = new OMenuItem(UIAdapterUtil.getInstance().getGlobalString("Widget_FileAttach_SelectAll"));
		item.setOpaque(false);
		item.setActionCommand("selectall");
		item.addActionListener(this);
		popuMenu.add(item);
	}

}
