/*
 * Panel that shows the items of one group, leaving layout, hit-testing and horizontal scrolling to
 * an OISGroupListModel and repainting whenever the model reports a change. Mouse points are
 * shifted by the model's horizontal scroll offset before item probes, while the navigation arrows
 * at the ends are probed with the raw point and take precedence over items. A mouse press updates
 * the model's selection and notifies every registered ISGroupSelectionListener with the current
 * selected item. Dragging, the wheel and the left and right keys scroll only when the model
 * reports that navigation is needed.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.app.explorer.widget.basic.model.OISGroupListModel;
import com.dordenia.app.explorer.widget.basic.plaf.OISGroupListUI;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.element.ISViewItem;
import com.dordenia.framework.widget.basic.element.NaviItem;
import com.dordenia.framework.widget.basic.event.ISGroupSelectionEvent;
import com.dordenia.framework.widget.basic.event.ISGroupSelectionListener;
import com.dordenia.framework.widget.basic.model.OBaseListModel;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 组列表,用来显示单个组下的项目
 * 
 */
public class OISGroupList extends JPanel implements ChangeListener,
		MouseListener, MouseMotionListener, MouseWheelListener, KeyListener {
	private static final String uiClassID = "OISGroupListUI";
	private OISGroupListModel model;
	private OPopupMenu popuMenu;
	private JMenuItem savemenuitem;
	/**
	 * Holds the x of the last press or drag event; mouseDragged turns the difference into a scroll
	 * amount.
	 */
	private int tempX;
	private List<ISGroupSelectionListener> listeners;

	/**
	 * 构造函数
	 */
	public OISGroupList() {
		super();
		init();
	}

	private void init() {
		setLayout(null);
		listeners = new ArrayList<ISGroupSelectionListener>();
		setModel(new OISGroupListModel());
		model.addChangeListener(this);
		this.addKeyListener(this);
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
		this.addMouseWheelListener(this);
	}

	/**
	 * Zero-size bounds are not passed on, so the model keeps its last real size for layout.
	 */
	@Override
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);

		if (w == 0 || h == 0)
			return;

		model.setSize(w, h);

		return;
	}

	/**
	 * Always focusable, so the requestFocus in mouseClicked lets arrow keys reach keyReleased.
	 */
	@Override
	public boolean isFocusTraversable() {
		return true;
	}

	public void setModel(OISGroupListModel model) {
		this.model = model;
	}

	public OISGroupListModel getModel() {
		return model;
	}

	public void setUI(OISGroupListUI ui) {
		super.setUI(ui);
	}

	@Override
	public OISGroupListUI getUI() {
		return (OISGroupListUI) ui;
	}

	@Override
	public String getUIClassID() {
		return uiClassID;
	}
    
    public void addISGroupSelectionListener(ISGroupSelectionListener listener){
    	listeners.add(listener);
    } 
    public void removeISGroupSelectionListener(ISGroupSelectionListener listener){
    	listeners.remove(listener);
    }
    /**
     * Listeners are called in registration order on the calling thread, and a listener added twice
     * is called twice.
     */
    public void fireISGroupSelected(ISGroupSelectionEvent event){
    	Iterator<ISGroupSelectionListener> it=listeners.iterator();
    	while(it.hasNext()){
    		it.next().iSGroupSelected(event);
    	}
    }


	/**
	 * Hands the list to the model with the flag set to true; the resulting layout change reaches
	 * the screen through stateChanged.
	 */
	public void setItems(List<ISViewItem> items) {
		model.addItems(items,true);
	}

	public void stateChanged(ChangeEvent e) {
		repaint();
	}

	// mouse action
	public void mouseClicked(MouseEvent e) {
		if(!this.isEnabled()) {
			return;
		}
		this.requestFocus();
	}

	/**
	 * Points within two spacing widths of either edge are ignored; with space 5 and width 200,
	 * only x from 10 to 190 is accepted. A hit on a navigation arrow repaints and stops. Otherwise
	 * the item probe runs on the scroll-shifted point, and the selection event is fired even when
	 * no item was hit, carrying whatever the model holds as its current selection.
	 */
	public void mousePressed(MouseEvent e) {
		if(!this.isEnabled()) {
			return;
		}
		tempX = e.getX();
		Point pt = e.getPoint();
		if (pt.x < model.getSpace() * 2 || pt.x > this.getWidth()- model.getSpace() * 2)
			return;
		pt.translate(model.getXscrollpos(), 0);
		Boolean flag = false;
		if (model.getNeedNavi())
			flag = model.probeNaviItemByPoint(e.getPoint(),
					OBaseListModel.MouseProbeType.PRESSED);
		if (flag) // 滚动按钮事件优先
		{
			repaint();
			return;
		}
		flag = model.probeItemByPoint(pt,
				OBaseListModel.MouseProbeType.PRESSED);
		if (flag) {
			repaint();
		}
		fireISGroupSelected(new ISGroupSelectionEvent(model.getCurselitem()));
		return;
	}

	/**
	 * Resets hover state after a press: an arrow hover takes priority and ends the handling,
	 * otherwise items get a hover probe at the scroll-shifted point.
	 */
	public void mouseReleased(MouseEvent e) {
		if(!this.isEnabled()) {
			return;
		}
		Point pt = e.getPoint();
		// 此处需要清理下滚动按钮状态
		Boolean flag = false;
		if (model.getNeedNavi())
			flag = model.probeNaviItemByPoint(e.getPoint(),
					OBaseListModel.MouseProbeType.HOVER);
		if (flag) // 滚动按钮事件优先,小心两次hover,减去上次效果,重新加一次mouseover效果,所以两次repaint
		{
			repaint();
			return;
		}

		pt.translate(model.getXscrollpos(), 0);
		flag = model.probeItemByPoint(pt,
				OBaseListModel.MouseProbeType.HOVER);
		repaint();

	}

	public void mouseEntered(MouseEvent e) {

	}

	/**
	 * Clears both item and arrow hover states when the pointer leaves, so no highlight stays
	 * behind.
	 */
	public void mouseExited(MouseEvent e) {
		if(!this.isEnabled()) {
			return;
		}
		Point pt = e.getPoint();
		pt.translate(model.getXscrollpos(), 0);

		model.probeItemByPoint(pt, OBaseListModel.MouseProbeType.CLEAR);
		model.probeNaviItemByPoint(e.getPoint(),
				OBaseListModel.MouseProbeType.CLEAR);

		repaint();
	}

	/**
	 * Scrolls by the distance moved since the previous event, so moving from x=100 to x=104 calls
	 * drag(-4). tempX starts at the value mousePressed sets and is then advanced, so each event
	 * adds only its own step.
	 */
	public void mouseDragged(MouseEvent e) {
		if(!this.isEnabled()) {
			return;
		}
		//拖拽只适用于navi情况下
		if (!model.getNeedNavi())
			return;

		int lengh = tempX - e.getX();

		model.drag(lengh);

		tempX = e.getX();
	}

	/**
	 * Over the edge bands both hovers are cleared using the raw point and the default cursor is
	 * shown. Elsewhere, an arrow hit while navigation is active clears item hover and shows a hand
	 * cursor; otherwise the item under the shifted point is hovered.
	 */
	public void mouseMoved(MouseEvent e) {
		if(!this.isEnabled()) {
			return;
		}
		Point pt = e.getPoint();

		if (pt.x < model.getSpace() * 2 || pt.x > this.getWidth()- model.getSpace() * 2) // 除去滚动按钮
		{
			model.probeNaviItemByPoint(pt, OBaseListModel.MouseProbeType.CLEAR);
			model.probeItemByPoint(pt, OBaseListModel.MouseProbeType.CLEAR);
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

			return;
			// scroll bar is over bound so clear renderer
		}
		pt.translate(model.getXscrollpos(), 0);
		Boolean flag = model.probeNaviItemByPoint(e.getPoint(),
				OBaseListModel.MouseProbeType.HOVER);
		if (flag && model.getNeedNavi()) // 如果滚动按钮事件优先, 此处应该清空当前项
		{
			model.probeItemByPoint(pt, OBaseListModel.MouseProbeType.CLEAR);
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		} else {
			model.probeItemByPoint(pt, OBaseListModel.MouseProbeType.HOVER);
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		repaint();
		return;
	}

	// wheel action
	public void mouseWheelMoved(MouseWheelEvent e) {
		if(!this.isEnabled()) {
			return;
		}
		//鼠标滚动事件只应用于navi情况下
		if (!model.getNeedNavi())
			return;
		if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
			int amount = e.getUnitsToScroll();
			if (amount > 0) {
				// right;
				model.navi(NaviItem.NaviType.RIGHT, 1);
			} else {
				// left
				model.navi(NaviItem.NaviType.LEFT, 1);
			}
		}
	}

	public void keyTyped(KeyEvent e) {

	}

	public void keyPressed(KeyEvent e) {

	}

	/**
	 * The left and right arrow keys step navigation by one unit and repaint; other keys are
	 * ignored.
	 */
	public void keyReleased(KeyEvent e) {
		if(!this.isEnabled()) {
			return;
		}
		if (!model.getNeedNavi())
			return;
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
		default: {
		}
		}

	}

	/**
	 * Builds the menu on first use. pt is in scrolled content coordinates, so the scroll offset is
	 * subtracted to place the menu in panel coordinates, and a menu that is already visible is not
	 * shown again.
	 */
	protected void showPopupMenu(Point pt, ISViewItem item) {
		if (popuMenu == null) {
			popuMenu = new OPopupMenu();
			initMenuItems();
		}
		if (!popuMenu.isVisible())
			popuMenu.show(this, pt.x - model.getXscrollpos(), pt.y);
	}

	/**
	 * The open entry is added disabled, so only the storage entry, with command savetopips, can be
	 * chosen.
	 */
	private void initMenuItems() {
		model.getItemFont();
		OMenuItem item;
		item = new OMenuItem(UIAdapterUtil.getInstance().getGlobalString(
				"Widget_File_Open"));
		item.setActionCommand("open");
		item.setEnabled(false);
		popuMenu.add(item);
		savemenuitem = new OMenuItem(UIAdapterUtil.getInstance()
				.getGlobalString("Widget_File_Storage"));
		savemenuitem.setActionCommand("savetopips");
		popuMenu.add(savemenuitem);
	}

	/**
	 * 获取当前girdlist当前选择项
	 * 
	 * @return
	 */
	public ISViewItem getCurSelItem() {
		return model.getCurselitem();
	}

}
