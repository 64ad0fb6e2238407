/*
 * A date/time input widget that keeps its value, style, formats and hit areas in an
 * ODatetimeEditorModel and leaves drawing to the ODatetimeEditorUI, which init registers as the
 * model's change listener. Resizing fills in the model's main area, icon area and clear-button
 * area, and the mouse handlers test against those areas. A click in the main area builds a fresh
 * ODateTimePickerContainer inside a popup that is kept and reused. A click on the clear button
 * either clears the date or, when the date type is 0, opens a two-item clear menu. The picker
 * reports back through stateChanged, which copies its date into the model and, on OK, fires
 * BlockSelectionListeners through the controller; clearing also notifies the InputClearListeners.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.datetime.ODateChangeController;
import com.dordenia.framework.widget.basic.datetime.ODateTimePickerContainer;
import com.dordenia.framework.widget.basic.datetime.ODatetimeEditorModel;
import com.dordenia.framework.widget.basic.datetime.ODatetimeEditorUI;
import com.dordenia.framework.widget.basic.datetime.ODatetimePickerModel.DateTimePickerStyle;
import com.dordenia.framework.widget.basic.event.BlockSelectionEvent;
import com.dordenia.framework.widget.basic.event.BlockSelectionListener;
import com.dordenia.framework.widget.basic.event.InputClearEvent;
import com.dordenia.framework.widget.basic.event.InputClearListener;
import com.dordenia.framework.widget.util.LocalResCache;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JToolTip;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * 日期编辑器
 */
public class ODatetimeEditor extends OComponent implements MouseListener, MouseMotionListener, KeyListener,
		ComponentListener, ChangeListener, FocusListener {
	/**
	 * Returned by getUIClassID to name the UI delegate for this component.
	 */
	private static final String uiClassID = "ODatetimeEditorUI";

	private static final long serialVersionUID = -6497888280847098839L;
	/**
	 * Map keys shared by setDateAndType and getDateAndType: DATE_KEY maps to a Date and TYPE_KEY
	 * to an Integer date type.
	 */
	public static final String DATE_KEY = "date";
	public static final String TYPE_KEY = "type";
	private ODatetimeEditorModel model;
	/**
	 * Created on the first open by createDateChooser and kept afterwards; its content is replaced
	 * on each open.
	 */
	private OPopupMenu popup;
	/**
	 * Built on the first clear-button click made while the date type is 0, then reused.
	 */
	private OPopupMenu clearMenu;
	/**
	 * Picker currently in the popup, rebuilt on every open, so the popup close listener and
	 * stateChanged always see the latest one; null until the first open.
	 */
	private ODateTimePickerContainer container;
	/**
	 * Dispatches BlockSelectionEvents to the listeners added through addDateTimeSelectListener.
	 */
	private ODateChangeController controller;
	private List<InputClearListener> inputClearListener;
	/**
	 * Optional date handed to each new picker; getDefaultDate substitutes the current time while
	 * it is null.
	 */
	private Date defaultDate;

	/**
	 * Starts at the current moment in full date-time style.
	 */
	public ODatetimeEditor() {
		this(new Date());
	}

	/**
	 * Date-time style, with no lunar display and no start or end limit.
	 */
	public ODatetimeEditor(Date data) {
		this(DateTimePickerStyle.DATETIME, data, false, null, null);
	}

	public ODatetimeEditor(DateTimePickerStyle style, Date date, Date startDate, Date endDate) {
		init(style, date, false, startDate, endDate);
	}

	public ODatetimeEditor(DateTimePickerStyle style, Date date, boolean showLunar, Date startDate, Date endDate) {
		init(style, date, showLunar, startDate, endDate);

	}

	/**
	 * The UI delegate is attached to the new model before any value is set on it. The component
	 * then registers itself for its own mouse, motion, key and component events; focusGained and
	 * focusLost run only if other code adds it as a FocusListener.
	 */
	private void init(DateTimePickerStyle style, Date date, boolean showLunar, Date startDate, Date endDate) {
		setResized(true);
		model = new ODatetimeEditorModel();
		model.addChangeListener(this.getUI());
		model.setStyle(style);
		model.setDate(date);
		model.setShowLunar(showLunar);
		model.setStartDate(startDate);
		model.setEndDate(endDate);
		model.setShowTypeBtn(true);
		model.setShowTypeBtn(false);
		controller = new ODateChangeController();
		inputClearListener = new ArrayList<InputClearListener>();
		setOpaque(false);
		setBorder(null);
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
		this.addKeyListener(this);
		this.addComponentListener(this);
	}

	/**
	 * Only swaps the reference: the UI listener added in init stays on the previous model, and
	 * nothing here registers it on the new one.
	 */
	public void setModel(ODatetimeEditorModel model) {
		this.model = model;
	}

	public ODatetimeEditorModel getModel() {
		return model;
	}

	/**
	 * Keeps Swing's enabled flag and the model's edit flag in step: the mouse handlers check the
	 * model flag and the focus handlers check the enabled flag. A null argument throws on
	 * unboxing.
	 */
	public void setIsEdit(Boolean isedit) {
		super.setEnabled(isedit);
		this.getModel().setIsEdit(isedit);
		this.repaint();
	}

	public boolean getIsEdit() {
		return this.getModel().getIsEdit();
	}

	public void setTextFont(Font font) {
		this.getModel().setTextFont(font);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (!this.getModel().getIsEdit()) {
			return;
		}
		if (model.getIsDelete() && model.getClrButtonArea().contains(e.getPoint())) {
			Integer dateType = getDateType();
			if (dateType != null && dateType == 0) {
				if (this.clearMenu == null) {
					this.clearMenu = new OPopupMenu();
					this.clearMenu.add(new OMenuItem(new ClearPartAction()));
					this.clearMenu.add(new OMenuItem(new ClearAllAction()));
				}
				// Menu width is 31 spacing units: a SPACING of 4 gives 124 pixels. The menu is
				// right-aligned with the editor and shown just below it.
				int width = 31 * (Integer) UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
				this.clearMenu.setPopupSize(width, this.clearMenu.getPreferredSize().height);
				this.clearMenu.show(this, this.getWidth() - width, this.getHeight());
				return;
			}
		} else if (model.getSimpArea() != null && model.getSimpArea().contains(e.getPoint())) {
			// Anchors the picker at the main area's left edge, with y equal to the area's height,
			// so it opens at the area's bottom.
			Point pt = new Point(model.getSimpArea().x, model.getSimpArea().height);
			this.createDateChooser(pt, this.model.getStyle());
			pt = null;
		}
		if (!model.getIsDelete()) {
			return;
		}
		// A null date, a model type of 2, or a formatted value starting with 00 all count as
		// empty, and an empty date leaves nothing to clear.
		if (this.dateIsEmpty(model.getDate())) {
			return;
		}
		Point pt = e.getPoint();
		if (model.getClrButtonArea().contains(pt)) {

			if (model.getDate() == null) {
				return;
			}
			model.setDate(null);
			// Listeners receive the date read back from the model, which is now null.
			this.controller.fireListeners(new BlockSelectionEvent(this, model.getDate()));
			fireStateChanged(new InputClearEvent(this));
		}

	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (!this.model.getIsEdit()) {
			return;
		}
		if (!model.getIsDelete()) {
			return;
		}
		if (this.dateIsEmpty(model.getDate())) {
			return;
		}
		Point pt = e.getPoint();
		if (model.getClrButtonArea().contains(pt)) {
			model.setPressClrButton(true);
		} else {
			model.setPressClrButton(false);
		}

	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (!this.model.getIsEdit()) {
			return;
		}
		model.setPressClrButton(false);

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
		if (!this.model.getIsEdit()) {
			return;
		}
		Point pt = e.getPoint();
		if (model.getClrButtonArea().contains(pt) && model.getIsDelete() && !this.dateIsEmpty(model.getDate())) {
			model.setHoverOnClrButton(true);
			this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		} else if (model.getIconArea().contains(pt)) {
			this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		} else {
			model.setHoverOnClrButton(false);
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}

	}

	@Override
	public void keyTyped(KeyEvent e) {

	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Only Escape has an effect, and it closes the picker popup. It is matched by key
		// character: Escape's character is a control character whose code equals VK_ESCAPE.
		char c = e.getKeyChar();
		if (Character.isDefined(c) && Character.getType(c) == Character.CONTROL) {
			if (c == KeyEvent.VK_ESCAPE) {
				this.hidePopup();
			}
		}

	}

	@Override
	public void keyReleased(KeyEvent e) {

	}

	@Override
	public void setSize(int width, int height) {
		super.setSize(width, height);
		calCompArea();
	}

	@Override
	public void setSize(Dimension d) {
		super.setSize(d);
		calCompArea();
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		// The main area must be computed first because calClrBtnPosition reads it.
		super.setBounds(x, y, width, height);
		calCompArea();
		calClrBtnPosition();
	}

	/**
	 * Skipped while either size is zero or negative. The area is inset by the model offset on
	 * every side, less one pixel: width 200, height 30 and offset 2 give 195 by 25 at (2,2). In
	 * DATETIME style the area's width is instead the full width minus one, here 199.
	 */
	private void calCompArea() {
		if (this.getWidth() <= 0 || this.getHeight() <= 0) {
			return;
		}
		Rectangle rect = this.getBounds();
		int offset = model.getOffset();
		if (!model.getStyle().equals(DateTimePickerStyle.DATETIME)) {
			model.setSimpArea(offset, offset, rect.width - offset * 2 - 1, rect.height - offset * 2 - 1);
		} else {
			int space = rect.width / 3;
			model.setSimpArea(offset, offset, rect.width - 1, rect.height - offset * 2 - 1);
		}
	}

	/**
	 * Puts the icon at the right end of the main area, one space from its edge and vertically
	 * centred, and the clear button to its left, with another space between them. For an area of
	 * 195x25, a 16x16 icon, space 4 and button size 12, the icon goes to (175,4) and the button to
	 * (159,6).
	 */
	private void calClrBtnPosition() {
		if (this.getWidth() <= 0 || this.getHeight() <= 0) {
			return;
		}
		Rectangle simpArea = model.getSimpArea();
		int iconW = model.getImage().getWidth(null);
		int iconH = model.getImage().getHeight(null);
		int iconX = simpArea.width - iconW - model.getSpace();
		int iconY = (simpArea.height - iconH) / 2;
		model.setIconArea(iconX, iconY, iconW, iconH);

		// 清除按钮位置
		Rectangle rect = model.getSimpArea();
		int size = model.getClrButtonSize();
		int x = rect.width - size - iconW - model.getSpace() * 2;
		int y = (rect.height - size) / 2;
		model.setClrButtonArea(x, y, size, size);
	}

	@Override
	public void componentMoved(ComponentEvent e) {

	}

	@Override
	public void componentShown(ComponentEvent e) {

	}

	@Override
	public void componentHidden(ComponentEvent e) {

	}

	public void setUI(ODatetimeEditorUI ui) {
		super.setUI(ui);
	}

	@Override
	public ODatetimeEditorUI getUI() {
		// Casts the inherited ui field, so a delegate of another type installed there throws
		// ClassCastException.
		return (ODatetimeEditorUI) ui;
	}

	@Override
	public String getUIClassID() {
		return uiClassID;
	}

	/**
	 * 是否清除日期<br>
	 * 
	 * @param flag
	 */
	public void setEditorCanDelete(boolean flag) {
		// Governs whether the clear button reacts to clicks, presses and hovering.
		model.setIsDelete(flag);
	}

	public boolean isEditorCanDelete() {
		return model.getIsDelete();
	}

	/**
	 * 用String设置日期<br>
	 * 
	 * @param sDate
	 */
	public void setDate(String sDate) {
		// Expects the yyyy-MM-dd HH:mm:ss pattern; a null or empty string clears the date.
		if (sDate != null && !sDate.isEmpty()) {
			model.setDate(OriDate.getDate(sDate, "yyyy-MM-dd HH:mm:ss"));
		} else {
			model.setDate(null);
		}
	}

	/**
	 * 用Map设置日期<br>
	 * 
	 * @param map
	 */
	public void setDateAndType(Map<String, Object> map) {
		// A null map is ignored. Without a type, the date is set through the model's one-argument
		// setter, and a value of the wrong class under either key throws ClassCastException.
		if (map == null) {
			return;
		}
		Date date = (Date) map.get(DATE_KEY);
		Integer type = (Integer) map.get(TYPE_KEY);
		if (type != null) {
			model.setDate(date, type);
		} else {
			model.setDate(date);
		}
	}

	/**
	 * 获得日期和类型<br>
	 * 
	 * @return
	 */
	public Map<String, Object> getDateAndType() {
		// The type comes through getDateType, so a null date is reported as type 2 whenever the
		// model tracks a type.
		Map<String, Object> result = new HashMap<String, Object>();
		result.put(DATE_KEY, model.getDate());
		result.put(TYPE_KEY, getDateType());
		return result;
	}

	/**
	 * 获得日期类型<br>
	 * 
	 * @return
	 */
	public Integer getDateType() {
		// Returns null when the model tracks no type at all; otherwise a null date is reported as
		// 2, whatever type is stored.
		if (model.getDateType() == null) {
			return null;
		}
		if (model.getDate() == null) {
			return 2;
		}
		return model.getDateType();
	}

	/**
	 * 格式化日期进行输出<br>
	 * 
	 * @return
	 */
	public String getDate() {
		// A null date is rendered as the all-zero string, which dateIsEmpty(String) in turn treats
		// as empty.
		if (model.getDate() == null) {
			return "0000-00-00 00:00:00";
		}
		return OriDate.formatDate(model.getDate(), "yyyy-MM-dd HH:mm:ss");
	}

	public boolean dateIsEmpty(String dateString) {
		// Model type 2 counts as empty whatever the string holds; otherwise any string beginning
		// with 00, such as getDate's zero string, is empty. A null argument reaches startsWith and
		// throws unless the type is 2.
		if (model.getDateType() != null && model.getDateType() == 2) {
			return true;
		}
		if (dateString.startsWith("00") || dateString.startsWith("000")) {
			return true;
		}
		return false;
	}

	public boolean dateIsEmpty(Date date) {
		// A null date is empty; any other date is formatted and judged by the string rule.
		if (date == null) {
			return true;
		}
		return dateIsEmpty(OriDate.formatDate(date, "yyyy-MM-dd HH:mm:ss"));
	}

	/*
	 * 创建日期选择弹出框
	 */
	private void createDateChooser(Point pt, DateTimePickerStyle style) {
		// The popup is reused, but the picker container is rebuilt from the current model on every
		// open. The close listener is added once, with the popup.
		boolean newPopup = (popup == null);
		if (newPopup) {
			popup = new OPopupMenu();
		}

		// 未点确定而关闭弹出框时恢复原日期
		if (newPopup) popup.addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {

			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				// Runs on every close. Unless OK was pressed or the picker asked to hide itself,
				// the model returns to the date captured when the picker opened, together with its
				// type when the model tracks types.
				if (!container.isIsOKClicked() && !container.isIsHidePop()) {
					if (model.getDateType() != null) {
						model.setDate(container.getOriDate(), container.getOriDateType());
					} else {
						model.setDate(container.getOriDate());
					}
				}
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {

			}
		});
		// The picker takes the current date, type, limits and default date as it opens; its change
		// events arrive in stateChanged.
		container = new ODateTimePickerContainer(style, model.getDate(), model.getDateType(), model.getStartDate(),
				model.getEndDate(), model.isShowTypeBtn(), getDefaultDate());
		container.setShowLunar(model.isShowLunar());
		container.setOriShowLunar(model.isShowLunar());
		container.addChangeListener(this);
		// The recommended size sets the picker's bounds and, with margins added, the popup's size.
		Dimension size = getContainer().getRecommendSize();
		getContainer().setBounds(0, 0, size.width, size.height);
		popup.removeAll();
		popup.add(getContainer());

		// 设置popup大小
		int space = model.getSpace() * 2;
		// Margins: space is twice the model spacing, added twice to the width and once to the
		// height. Spacing 4 and a 300x200 picker give a 316x208 popup.
		popup.setPreferredSize(new Dimension(size.width + space * 2, size.height + space));

		// 处理高度不够自动显示在上边的问题
		int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
		// If the popup would run past the bottom of the screen, it opens above the editor at a
		// negative y. For example, an editor at screen y 900 with height 30, a picker of 200 and
		// space 8 on a 1080-pixel screen give 1138 > 1080, so y becomes -208.
		if ((getLocationOnScreen().y + getHeight() + size.height + space) > screenHeight) {
			popup.show(this, pt.x, 0 - (size.height + space));
		} else {
			popup.show(this, pt.x, pt.y);
		}

	}

	/**
	 * 增加文本编辑器选择事件监听在按下选择按钮后，将调用该监听<br>
	 * 
	 * @param listener
	 */
	public void addDateTimeSelectListener(BlockSelectionListener listener) {
		controller.addBlockSelectionListener(listener);
	}

	/**
	 * 取得文本编辑器选择事件监听列表<br>
	 * 
	 * @return
	 */
	public java.util.List<BlockSelectionListener> getBlockSelectionListenerList() {
		return controller.getBlockSelectionListenerList();
	}

	/**
	 * 添加日期清除的监听。<br>
	 * 
	 */
	public void addInputClearListener(InputClearListener l) {
		// There is no duplicate check, so a listener added twice is notified twice; each
		// removeInputClearListener call drops one entry.
		inputClearListener.add(l);
	}

	/**
	 * 删除日期清除的监听。<br>
	 * 
	 * @param l
	 */
	public void removeInputClearListener(InputClearListener l) {
		inputClearListener.remove(l);
	}

	/**
	 * 所有注册InputClearListener都获得通知。<br>
	 * 
	 */
	public void fireStateChanged(InputClearEvent event) {
		// Notifies listeners in registration order over the live list, so a listener that adds or
		// removes clear listeners during the callback makes the ArrayList iterator throw
		// ConcurrentModificationException.
		Iterator<InputClearListener> iter = inputClearListener.iterator();
		while (iter.hasNext()) {
			iter.next().inputCleared(event);
		}
	}

	/**
	 * 取得日期值清除监听列表。<br>
	 * 
	 * @return
	 */
	public List<InputClearListener> getInputClearListenerList() {
		// Returns the live list, not a copy.
		return inputClearListener;
	}

	public void hidePopup() {
		if (popup != null) {
			if (popup.isVisible()) {
				popup.setVisible(false);
			}
		}

	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// The event source must be an ODateTimePickerContainer. When the No button was clicked and
		// an original type exists, the date is stored with that type. Selection listeners fire
		// only on OK, and the hide check reads the field container rather than the event source.
		ODateTimePickerContainer con = (ODateTimePickerContainer) e.getSource();
		model.setShowLunar(con.isShowLunar());
		if (con.isIsNoClicked() && con.getOriDateType() != null) {
			model.setDate(con.getCurrentdate(), con.getOriDateType());
		} else {
			model.setDate(con.getCurrentdate());
		}
		if (con.isIsOKClicked()) {
			controller.fireListeners(new BlockSelectionEvent(this, model.getDate()));
		}
		if (container != null && container.isIsHidePop()) {
			this.hidePopup();
		}
	}

	@Override
	public void componentResized(ComponentEvent e) {

	}

	@Override
	public JToolTip createToolTip() {
		return LocalResCache.getInstance().getTip();
	}

	@Override
	public Point getToolTipLocation(MouseEvent e) {
		Point mpt = e.getPoint();
		// Places the tooltip 22 pixels below the pointer.
		return new Point(mpt.x, mpt.y + 22);
	}

	@Override
	public void focusGained(FocusEvent e) {
		// A disabled editor keeps its border colour; focus gain and loss switch it between two
		// global colours.
		if (!this.isEnabled()) {
			return;
		}
		model.setBorderColor(model.adapter.getGlobalColor("BACKGROUND_BLUE"));
	}

	@Override
	public void focusLost(FocusEvent e) {
		if (!this.isEnabled()) {
			return;
		}
		model.setBorderColor(model.adapter.getGlobalColor("DEEP_BLUE"));
	}

	/**
	 * 获取日历容器
	 * 
	 * @return
	 */
	public ODateTimePickerContainer getContainer() {
		return container;
	}

	public void setDateFormat(String dateFormat) {
		// Null or empty is ignored. The format goes into the slot for the current style, and
		// DATETIME shares the YMDHM slot with any other style; getDateFormat reads the same slot.
		if (dateFormat == null || dateFormat.equals("")) {
			return;
		}
		if (model.getStyle().equals(DateTimePickerStyle.DATE)) {
			model.setFormatYMD(dateFormat);
		} else if (model.getStyle().equals(DateTimePickerStyle.TIME)) {
			model.setFormatHM(dateFormat);
		} else {
			model.setFormatYMDHM(dateFormat);
		}
	}

	public String getDateFormat() {
		if (model.getStyle().equals(DateTimePickerStyle.DATE)) {
			return model.getFormatYMD();
		} else if (model.getStyle().equals(DateTimePickerStyle.TIME)) {
			return model.getFormatHM();
		} else {
			return model.getFormatYMDHM();
		}
	}

	/**
	 * 描述：设置提示文本信息。
	 * <p>
	 * 参        数：@param textCaption
	 */
	public void setCaption(String textCaption) {
		model.setTip(textCaption);
	}

	/**
	 * @return the defaultDate
	 */
	public Date getDefaultDate() {
		// Returns a copy, or a new current-time Date when unset, so changing the returned object
		// leaves the stored value untouched; setDefaultDate stores the reference as given.
		if (defaultDate == null) {
			return new Date();
		}
		return new Date(defaultDate.getTime());
	}

	/**
	 * @param defaultDate the defaultDate to set
	 */
	public void setDefaultDate(Date defaultDate) {
		this.defaultDate = defaultDate;
	}

	/**
	 * 全部删除
	 */
	class ClearAllAction extends AbstractAction {
		/**
		 * Sets the date to null with type 0, then notifies selection and clear listeners; the
		 * InputClearEvent source is this action, not the editor.
		 */
		public ClearAllAction() {
			super(UIAdapterUtil.getInstance().getLocalString("Widget_DateTime_ClearAll"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			model.setDate(null, 0);
			controller.fireListeners(new BlockSelectionEvent(ODatetimeEditor.this, model.getDate()));
			fireStateChanged(new InputClearEvent(this));
		}

	}

	/**
	 * 部分删除
	 */
	class ClearPartAction extends AbstractAction {
		public ClearPartAction() {
			super(UIAdapterUtil.getInstance().getLocalString("Widget_DateTime_ClearDate"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Keeps the current date and only changes its type to 1, then sends the same
			// notifications as ClearAllAction.
			model.setDate(model.getDate(), 1);
			controller.fireListeners(new BlockSelectionEvent(ODatetimeEditor.this, model.getDate()));
			fireStateChanged(new InputClearEvent(this));
		}

	}

}
