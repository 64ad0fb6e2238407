/*
 * Shows a list of strings as a transparent, null-layout panel, with the list state kept in
 * OTextTipPaneModel and the painting done by a pluggable OTextTipPaneUI delegate. Model changes
 * come back through stateChanged, which repaints the panel. Each mouse move asks the model to
 * probe hover status at the pointer and then repaints. A click reads the model's current selection
 * and, if there is one, sends its name to each registered ItemSelectionListener, while
 * setSelectedItem only moves the model's selection.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.widget.mainstruct.comp.model.OTextTipPaneModel;
import com.dordenia.app.explorer.widget.mainstruct.comp.plaf.OTextTipPaneUI;
import com.dordenia.app.explorer.widget.mainstruct.event.ItemSelectionEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.ItemSelectionListener;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class OTextTipPane extends JPanel implements ChangeListener,
		MouseListener, MouseMotionListener {

	/**
	 * Returned by getUIClassID; Swing's UIManager uses this key to find the delegate class when
	 * the UI is installed.
	 */
	public static final String uiClassID = "OTextTipPaneUI";

	// 获取组件状态信息
	private OTextTipPaneModel model;

	// 滚动面板，当前组件暂时没有用到
	private JScrollPane scrollPane;

	// 列表项选择事件监听者
	private List<ItemSelectionListener> listeners;

	// /////////////////////////////////////////////////////////
	// Constructor and init Functions
	// /////////////////////////////////////////////////////////

	/**
	 * Constructor of OTextTipPane
	 * 
	 * @param content
	 */
	public OTextTipPane(List<String> content) {
		// Both constructors end here, so the no-argument form hands null content straight to the
		// model.
		init(content);
	}

	/**
	 * Constructor of OTextTipPane
	 * 
	 */
	public OTextTipPane() {
		this(null);
	}

	/**
	 * initial OTextTipPane
	 * 
	 * @param content
	 *            List<String>
	 */
	private void init(List<String> content) {
		// With a null layout, any child must be positioned by hand; a non-opaque panel lets
		// whatever lies behind show through where the delegate paints nothing.
		this.setLayout(null);
		this.setOpaque(false);
		this.model = new OTextTipPaneModel(content);
		// This registration is what links model changes to stateChanged and so to repainting.
		this.model.addChangeListener(this);

		this.addMouseListener(this);
		this.addMouseMotionListener(this);
		
		listeners = new ArrayList<ItemSelectionListener>();
	}

	// /////////////////////////////////////////////////////////
	// UI Functions
	// /////////////////////////////////////////////////////////

	public void setUI(OTextTipPaneUI ui) {
		super.setUI(ui);
	}

	public OTextTipPaneUI getUI() {
		// Throws ClassCastException if a delegate of another type was installed through the
		// inherited setUI.
		return (OTextTipPaneUI) ui;
	}

	@Override
	public String getUIClassID() {
		return uiClassID;
	}

	// /////////////////////////////////////////////////////////
	// Model Functions
	// /////////////////////////////////////////////////////////

	public OTextTipPaneModel getModel() {
		return model;
	}

	/**
	 * 设置组件显示的信息
	 * 
	 * @param content
	 *            List<String>
	 */
	public void setContent(List<String> content) {
		this.model.setContent(content);
	}

	public Dimension getRecomdSize() {
		return this.model.getRecomdsize();
	}

	// /////////////////////////////////////////////////////////
	// Event Handler Functions
	// /////////////////////////////////////////////////////////

	/**
	 * 响应列表项的选中
	 * 
	 */
	private void doSelected() {
		// The click position is not passed to the model; the result depends only on the selection
		// the model already holds.
		OTextTipPaneModel.ItemData itemData = this.model.getItemSelected();
		if (itemData != null) {
			fireItemSelected(itemData);
		}
	}

	/**
	 * 事件处理函数，在Model状态改变的时候刷新display
	 * 
	 * @param e
	 *            ChangeEvent
	 */
	public void stateChanged(ChangeEvent e) {
		this.repaint();
	}

	/**
	 * 事件处理函数
	 * 
	 * @param e
	 *            MouseEvent
	 */
	public void mouseClicked(MouseEvent e) {
		this.doSelected();

	}

	/**
	 * 事件处理函数
	 * 
	 * @param e
	 *            MouseEvent
	 */
	public void mousePressed(MouseEvent e) {

	}

	/**
	 * 事件处理函数
	 * 
	 * @param e
	 *            MouseEvent
	 */
	public void mouseReleased(MouseEvent e) {

	}

	/**
	 * 事件处理函数
	 * 
	 * @param e
	 *            MouseEvent
	 */
	public void mouseEntered(MouseEvent e) {

	}

	/**
	 * 事件处理函数
	 * 
	 * @param e
	 *            MouseEvent
	 */
	public void mouseExited(MouseEvent e) {

	}

	/**
	 * 事件处理函数
	 * 
	 * @param e
	 *            MouseEvent
	 */
	public void mouseDragged(MouseEvent e) {

	}

	/**
	 * 响应鼠标在组件中的移动
	 * 
	 * @param e
	 *            MouseEvent
	 */
	public void mouseMoved(MouseEvent e) {

		// The probe and the repaint run on every motion event, even when the hovered item is
		// unchanged.
		this.model.probeItemMouseStatus(e.getPoint(),
				OTextTipPaneModel.MouseDetectType.HOVER);
		this.repaint();
	}

	/**
	 * 获取选择项
	 * 
	 * @return 选择项
	 */
	public String getSelectedItem() {
		// Returns null when the model has no selection.
		OTextTipPaneModel.ItemData itemData = this.model.getItemSelected();
		if (itemData != null) {
			return itemData.getName();
		} else {
			return null;
		}
	}

	/**
	 * 设置上一项、下一项成为选择项
	 * 
	 * @param isDown
	 *            下一项标志，如果为true表示设选择项为下一项
	 */
	public void setSelectedItem(boolean isDown) {
		// Fires no ItemSelectionListener; listeners are notified only by a click or a direct
		// fireItemSelected call.
		this.model.setSelectedItem(isDown);
	}

	/**
	 * 添加事件监听
	 * 
	 * @param listener
	 *            事件监听者
	 */
	public void addItemSelectionListener(ItemSelectionListener listener) {
		listeners.add(listener);
	}

	/**
	 * 移除事件监听者
	 * 
	 * @param listener
	 *            事件监听者
	 */
	public void removeItemSelectionListener(ItemSelectionListener listener) {
		listeners.remove(listener);
	}

	/**
	 * 触发事件
	 * 
	 * @param item
	 *            项
	 */
	public void fireItemSelected(OTextTipPaneModel.ItemData item) {
		// Each listener receives its own new event carrying the item's name, so item must be
		// non-null. A listener added twice is called twice, and one remove call drops only one of
		// those entries.
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).itemSelected(
					new ItemSelectionEvent(this, item.getName()));
		}
	}
}
