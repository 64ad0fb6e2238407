/*
 * Provides a date-time input field: the model keeps the date, its type, style, flags and hit
 * areas, and the mouse, key and focus handlers read and update that model. A click on the edit
 * area builds a fresh picker container inside a reused popup. The container reports changes back
 * through stateChanged, and a popup listener restores or keeps the date when the popup closes.
 * Picks and clears notify BlockSelectionListeners through the controller, and clears also notify
 * InputClearListeners. setBounds recomputes the edit area first and then the icon and clear-button
 * areas from it, and dates cross the API as "yyyy-MM-dd HH:mm:ss" strings or date/type maps.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.datetime.ODatetimeEditorModel;
import com.dordenia.framework.widget.basic.datetime.ODatetimePickerModel.DateTimePickerStyle;
import com.dordenia.framework.widget.basic.datetime.OTimePicker;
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
 * 日期组件 类描述:提供日期选择基本组件
 * <p>
 * 在该组件中封装了ODateTimePickerContainer，即日期选择子组件，实现了编辑框样式
 * <ul>
 * <li>提供set/get方法，用以设置/获取日期字符串(格式yyyy-MM-dd HH:mm:ss)</li>
 * <li>实现清除功能，点击清除按钮能够将编辑框中的日期信息清空</li>
 * </ul>
 *
 * @see com.dordenia.framework.widget.basic.datetime.ODateTimePickerContainer
 */

public class ODatetimeEditor extends OComponent implements MouseListener, MouseMotionListener, KeyListener, ComponentListener, ChangeListener, FocusListener {
    /**
     * Returned by getUIClassID so that the look-and-feel lookup can find the ODatetimeEditorUI
     * delegate for this component.
     */
    private static final String uiClassID = "ODatetimeEditorUI";
    private static final long serialVersionUID = -6497888280847098839L;

    // 根据timemillis日期生成HashMap时key值
    public static final String DATE_KEY = "date";
    // 根据timemillis日期生成HashMap时，timemillis对应的key值
    public static final String TYPE_KEY = "type";

    /**
     * Single source of state for painting and hit-testing; init creates it and registers the UI
     * delegate as its change listener, and setModel only swaps the reference.
     */
    private com.dordenia.framework.widget.basic.datetime.ODatetimeEditorModel model;
    // Popup入口
    private OPopupMenu popup;
    /**
     * Built lazily on the first clear-button click while the type is DATETIME_ALL, then reused on
     * later clicks.
     */
    private OPopupMenu clearMenu;
    // 单月份显示的Popup界面
    private com.dordenia.framework.widget.basic.datetime.ODateTimePickerContainer container;
    /**
     * Holds the BlockSelectionListeners; it is fired on an OK pick, on a click-away close, and on
     * every kind of clear.
     */
    private com.dordenia.framework.widget.basic.datetime.ODateChangeController controller;
    // 清空监听
    private List<InputClearListener> inputClearListener;
    // 默认时间
    private Date defaultDate;

    // 弹出框的分钟间隔
    private OTimePicker.MinuteInterval minuteInterval = OTimePicker.MinuteInterval.One;

    // popup是否显示/关闭
    private boolean popupShow;

    /**
     * 构造器
     */
    public ODatetimeEditor() {
        // Uses the current time, the DATETIME style, no lunar display and no start or end bound.
        this(new Date());
    }

    /**
     * 构造方法,用给定日期
     *
     * @param data Date
     */
    public ODatetimeEditor(Date data) {
        this(DateTimePickerStyle.DATETIME, data, false, null, null);
    }

    /**
     * 构造方法,用给定时间
     *
     * @param style     日期样式 (DateTimePickerStyle)
     * @param date      日期 (Date)
     * @param startDate 开始时间
     * @param endDate   结束时间
     */
    public ODatetimeEditor(DateTimePickerStyle style, Date date, Date startDate, Date endDate) {
        super();
        init(style, date, false, startDate, endDate);
    }

    public ODatetimeEditor(DateTimePickerStyle style, Date date, boolean showLunar, Date startDate, Date endDate) {
        super();
        init(style, date, showLunar, startDate, endDate);
    }

    /**
     * Shared by both full constructors; the model must exist before the listeners are attached,
     * because every handler reads it without a null check.
     */
    private void init(DateTimePickerStyle style, Date date, boolean showLunar, Date startDate, Date endDate) {
        // 必须设置大小自动变化
        setResized(true);
        // 初始化模型
        model = new com.dordenia.framework.widget.basic.datetime.ODatetimeEditorModel();
        // Registers the UI delegate so that it hears each model change made below and later.
        model.addChangeListener(getUI());
        // 指定模型属性
        model.setStyle(style);
        model.setDate(date);
        model.setShowLunar(showLunar);
        model.setStartDate(startDate);
        model.setEndDate(endDate);
        model.setShowTypeBtn(true);
        // The second call leaves the flag false, and createDateChooser passes that value to every
        // picker container it builds.
        model.setShowTypeBtn(false);

        controller = new com.dordenia.framework.widget.basic.datetime.ODateChangeController();

        // Must exist before any add, remove or fire call; the constructors guarantee this by
        // calling init.
        inputClearListener = new ArrayList<>();
        // 设置a.组件不透明 b.取消原始的边框
        this.setOpaque(false);
        this.setBorder(null);
        // 添加鼠标监听器
        this.addMouseListener(this);
        // The component listens to its own mouse, motion, key and component events, so these
        // handlers only see input aimed at this field.
        this.addMouseMotionListener(this);
        this.addKeyListener(this);
        // 添加组件监听器
        this.addComponentListener(this);
    }

    // set/get方法
    public void setModel(com.dordenia.framework.widget.basic.datetime.ODatetimeEditorModel model) {
        this.model = model;
    }

    public com.dordenia.framework.widget.basic.datetime.ODatetimeEditorModel getModel() {
        return model;
    }

    /**
     * Sets both the Swing enabled state and the model flag that the mouse handlers check; a null
     * argument throws NullPointerException when it is unboxed for setEnabled.
     */
    public void setIsEdit(Boolean isedit) {
        super.setEnabled(isedit);
        this.getModel().setIsEdit(isedit);
        repaint();
    }

    public boolean getIsEdit() {
        return this.getModel().getIsEdit();
    }

    public void setTextFont(Font font) {
        this.getModel().setTextFont(font);
    }

    /**
     * 弹出框的分钟显示间隔
     *
     * @param minuteInterval 分钟间隔
     */
    public void setMinuteInterval(OTimePicker.MinuteInterval minuteInterval) {
        // Stored only; createDateChooser copies it into each new container, so a change takes
        // effect the next time the popup opens.
        this.minuteInterval = minuteInterval;
    }

    // 点击清除按钮弹出清除菜单或清空日期，点击编辑区弹出日期选择框
    @Override
    public void mouseClicked(MouseEvent e) {
        // Uneditable fields ignore clicks. In the clear area with type DATETIME_ALL, the
        // partial/full clear menu is shown and the method returns. A clear-area click with any
        // other type falls through and clears the whole date below.
        if (getModel().getIsEdit()) {
            if (model.getIsDelete() && model.getClrButtonArea().contains(e.getPoint())) {
                Integer dateType = this.getDateType();
                if (dateType != null && dateType == ODatetimeEditorModel.DATETIME_ALL) {
                    if (clearMenu == null) {
                        clearMenu = new OPopupMenu();
                        clearMenu.add(new OMenuItem(new ClearPartAction()));
                        clearMenu.add(new OMenuItem(new ClearAllAction()));
                    }
                    // The menu is right-aligned under the field: with a SPACING of 4, width is 124
                    // and it is shown at x = getWidth() - 124, y = getHeight().
                    int width = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING") * 31;
                    clearMenu.setPopupSize(width, clearMenu.getPreferredSize().height);
                    clearMenu.show(this, this.getWidth() - width, this.getHeight());
                    return;
                }
            } else if ((model.getSimpArea() != null)
                    && model.getSimpArea().contains(e.getPoint())) {
                // Anchors the popup at the edit area's left edge and at a y equal to the area's
                // height, just under the field; createDateChooser may move it above instead.
                Point pt = new Point(model.getSimpArea().x, model.getSimpArea().height);
                createDateChooser(pt, model.getStyle());
                pt = null;
            }
            // 只有在设置可删除标识的情形下，按下clear按钮才能触发，否则不起作用
            if (!model.getIsDelete()) {
                // Non-deletable fields stop here, after any popup has been opened.
                return;
            }
            // 日期为空时不处理
            if (!dateIsEmpty(model.getDate())) {
                // The clear runs only when the field is not empty and the click lands inside the
                // clear button, so clicks on an empty field change nothing.
                Point pt = e.getPoint();
                // 鼠标点击Clear按钮
                if (model.getClrButtonArea().contains(pt)
                        && (model.getDate() != null)) {
                    // 将选取日期置为空
                    model.setDate(null);
                    // 触发有效值更改事件
                    controller.fireListeners(new BlockSelectionEvent(this, model.getDate()));

                    // 触发清空事件
                    fireStateChanged(new InputClearEvent(this));
                }
            }
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (!model.getIsEdit()) {
            return;
        }
        // The pressed look is only tracked while the clear button can act, meaning the field is
        // deletable and holds a date.
        if (model.getIsDelete() && !dateIsEmpty(model.getDate())) {
            Point pt = e.getPoint();
            if (model.getClrButtonArea().contains(pt)) {
                // 鼠标在Clear按钮上时的按下效果
                model.setPressClrButton(true);
            } else {
                model.setPressClrButton(false);
            }
            return;
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (!model.getIsEdit()) {
            return;
        }
        // Reset on every release, even one outside the button, so the pressed look never stays
        // after the mouse is let go.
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
        if (!model.getIsEdit()) {
            return;
        }
        Point pt = e.getPoint();
        // The clear button is tested before the icon; a hand cursor marks either target, and any
        // other spot resets the hover flag and the cursor.
        if (model.getClrButtonArea().contains(pt) && model.getIsDelete()
                && !dateIsEmpty(model.getDate())) {
            // 鼠标在Clear按钮上时，按钮颜色更改以示不同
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

    // 按下Esc键时关闭弹出的日历面板
    @Override
    public void keyPressed(KeyEvent e) {
        char c = e.getKeyChar();
        // Keys with no character report an undefined char in keyPressed, and this check skips
        // them; Esc arrives as char 27, which is of type CONTROL.
        if (!Character.isDefined(c)) {
            return;
        }
        int iType = Character.getType(c);
        if (iType == Character.CONTROL) {
            if (c == KeyEvent.VK_ESCAPE) {
                // 点击取消键后，取消展示的小日历面板
                this.hidePopup();
            }
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    /**
     * @param width  int 指定组件大小
     * @param height int 指定组件大小
     */
    @Override
    public void setSize(int width, int height) {
        // Only the edit area is recomputed here; the icon and clear-button positions are updated
        // only by setBounds.
        super.setSize(width, height);
        calCompArea();
    }

    /**
     * @param d Dimension 指定组件大小
     */
    @Override
    public void setSize(Dimension d) {
        super.setSize(d);
        calCompArea();
    }

    /**
     * @param x      int x坐标
     * @param y      int y坐标
     * @param width  int 指定组件大小
     * @param height int 指定组件大小
     */
    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        // The order matters, because calClrBtnPosition reads the edit area that calCompArea has
        // just stored.
        calCompArea();
        calClrBtnPosition();
    }

    /**
     * Skipped while the width or height is zero, which can happen before layout. For non-DATETIME
     * styles with a 200x30 size and offset 2, the area is (2, 2, 195, 25); DATETIME keeps the full
     * width minus one, (2, 2, 199, 25).
     */
    private void calCompArea() {
        if ((getWidth() <= 0) || (getHeight() <= 0)) {
            return;
        }
        Rectangle rect = getBounds();
        int offset = model.getOffset();
        if (!model.getStyle().equals(DateTimePickerStyle.DATETIME)) {
            // x,y,width,height
            model.setSimpArea(offset, offset, rect.width - offset * 2 - 1, rect.height - offset * 2 - 1);
        } else {
            int space = rect.width / 3;
            model.setSimpArea(offset, offset, rect.width - 1, rect.height - offset * 2 - 1);
        }
    }

    // 根据编辑区设置图标和清空按钮的位置
    private void calClrBtnPosition() {
        if ((getWidth() <= 0) || (getHeight() <= 0)) {
            return;
        }
        // Positions are derived only from the edit area's width and height, and the model image
        // must be loaded. With area 195x25, a 16x16 icon and space 4, the icon lands at (175, 4).
        Rectangle simpArea = model.getSimpArea();
        int iconW = model.getImage().getWidth(null);
        int iconH = model.getImage().getHeight(null);
        int iconX = simpArea.width - iconW - model.getSpace();
        int iconY = (simpArea.height - iconH) / 2;
        model.setIconArea(iconX, iconY, iconW, iconH);

        Rectangle rect = model.getSimpArea();
        int size = model.getClrButtonSize();
        // The clear button sits left of the icon with one space between them: size 12 gives x =
        // 195 - 12 - 16 - 8 = 159 and y = (25 - 12) / 2 = 6, ending 4 px before the icon.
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

    public void setUI(com.dordenia.framework.widget.basic.datetime.ODatetimeEditorUI ui) {
        super.setUI(ui);
    }

    @Override
    public com.dordenia.framework.widget.basic.datetime.ODatetimeEditorUI getUI() {
        // Narrows the inherited ui field; this holds only while the installed delegate is an
        // ODatetimeEditorUI.
        return (com.dordenia.framework.widget.basic.datetime.ODatetimeEditorUI) ui;
    }

    /**
     * 提供自身UI类型描述
     *
     * @return uiClass
     */
    @Override
    public String getUIClassID() {
        return uiClassID;
    }

    /**
     * 设置时间编辑是否可以删除
     *
     * @param flag boolean
     */
    public void setEditorCanDelete(boolean flag) {
        // Controls the clear button; while it is false, mouseClicked returns before clearing and
        // the hover and press effects are skipped.
        model.setIsDelete(flag);
    }

    /**
     * 获取时间编辑是否可以删除
     *
     * @return boolean
     */
    public boolean isEditorCanDelete() {
        return model.getIsDelete();
    }

    /**
     * Set日期
     */
    public void setDate(String sDate) {
        // A null or empty string stores a null date; any other string is parsed by OriDate with
        // the same pattern that getDate uses for output.
        if (sDate == null || sDate.isEmpty()) {
            model.setDate(null);
        } else {
            model.setDate(OriDate.getDate(sDate, "yyyy-MM-dd HH:mm:ss"));
        }
    }

    /**
     * Set日期
     */
    public void setDateAndType(Map<String, Object> map) {
        // A null map is ignored. The values are cast, so a non-Date date or a non-Integer type
        // throws ClassCastException. With no type, the one-argument setter is used.
        if (map != null) {
            Date date = (Date) map.get(DATE_KEY);
            Integer type = (Integer) map.get(TYPE_KEY);
            if (type != null) {
                model.setDate(date, type);
            } else {
                model.setDate(date);
            }
        }
    }

    public Map<String, Object> getDateAndType() {
        // Uses the same keys that setDateAndType reads, so its result can be passed straight back;
        // the type comes from getDateType, not from the raw model.
        Map<String, Object> result = new HashMap<>();
        result.put(DATE_KEY, model.getDate());
        result.put(TYPE_KEY, this.getDateType());
        return result;
    }

    // 获取 日期值的时分域的注入类型
    public Integer getDateType() {
        // A null model type gives null whatever the date is; a non-null type with a null date
        // gives 2; otherwise the model type is returned unchanged.
        if (model.getDateType() == null) {
            return null;
        } else if (this.model.getDate() == null) {
            return 2;
        } else {
            return model.getDateType();
        }
    }

    /**
     * Get日期，未指定日期时返回 0000-00-00 00:00:00
     */
    public String getDate() {
        // The zero string counts as empty in dateIsEmpty(String), because it starts with "00".
        if (this.model.getDate() == null) {
            return "0000-00-00 00:00:00";
        }
        return OriDate.formatDate(this.model.getDate(), "yyyy-MM-dd HH:mm:ss");
    }

    // 判断当前输入是否为空
    public boolean dateIsEmpty(String dateString) {
        // The type check comes first, so a DATETIME_NULL type counts as empty even when a date is
        // set; a null string would throw, and the Date overload handles null before calling this.
        if (this.model.getDateType() != null && this.model.getDateType() == ODatetimeEditorModel.DATETIME_NULL) {
            return true; // 日期类型为2时视为空
        }
        if (dateString.startsWith("00") || dateString.startsWith("000")) {
            return true;
        }
        return false;
    }

    /**
     * 提供外部调用输入框内容是否为空的判断
     */
    public boolean dateIsEmpty(Date date) {
        if (date == null) {
            return true;
        }
        // Formats with the same pattern as getDate, so both overloads apply one emptiness rule.
        return dateIsEmpty(OriDate.formatDate(date, "yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * The popup is reused across openings, but the picker container is rebuilt on every call from
     * the model's current date, type, range and default date, so the popup never shows stale
     * values from an earlier opening. The close listener is added once, with the popup.
     */
    private void createDateChooser(Point pt, DateTimePickerStyle style) {
        boolean newPopup = (popup == null);
        if (newPopup) {
            popup = new OPopupMenu();
        }
        // The close listener is attached only when the popup is first created, so reopening never
        // stacks duplicate listeners.
        if (newPopup) popup.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                popupShow = true;
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                // Closing without OK and without the container asking to hide counts as a cancel,
                // so the date and type saved when the picker opened are written back; closed by a
                // click elsewhere (a dialog's own OK) the date the field shows is taken as picked.
                // The listener reads the container field, so it always sees the newest container.
                popupShow = false;
                if (!container.isIsOKClicked() && !container.isIsHidePop()
                        && java.awt.EventQueue.getCurrentEvent() instanceof MouseEvent) {
                    // A mouse event closed the popup, so the date the field now shows is reported
                    // to the listeners as the chosen value.
                    controller.fireListeners(new BlockSelectionEvent(ODatetimeEditor.this, model.getDate()));
                } else if (!container.isIsOKClicked() && !container.isIsHidePop()) {
                    // 未确认就关闭时恢复原来的日期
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
        // A fresh container is seeded with the model's date, type, range and type-button flag,
        // plus a copy of the default date.
        container = new com.dordenia.framework.widget.basic.datetime.ODateTimePickerContainer(style, model.getDate(), model.getDateType(), model.getStartDate(), model.getEndDate(), model.isShowTypeBtn(), this.getDefaultDate());
        container.setShowLunar(model.isShowLunar());
        container.setOriShowLunar(model.isShowLunar());
        // Makes this editor receive the container's change events in stateChanged.
        container.addChangeListener(this);
        container.setMinuteInterval(minuteInterval);

        // getContainer returns the container just assigned above, so its recommended size sets the
        // popup content.
        Dimension size = this.getContainer().getRecommendSize();
        this.getContainer().setBounds(0, 0, size.width, size.height);
        popup.removeAll();
        popup.add(this.getContainer());
        int space = model.getSpace() * 2;

        // With a model space of 4, space is 8, so a 300x250 picker gets a 316x258 popup.
        popup.setPopupSize(new Dimension(size.width + space * 2, size.height + space));
        int screenHeight = UIAdapterUtil.getInstance().getScreenHeight();
        // If the popup would pass the screen bottom below the field, it is shown above the field
        // instead, at y = -(250 + 8) in the example above.
        if (this.getLocationOnScreen().y + this.getHeight() + size.height + space > screenHeight) {
            popup.show(this, pt.x, 0 - size.height - space);
        } else {
            popup.show(this, pt.x, pt.y);
        }

    }

    /**
     * 提供注册日期时间选择监听器的方法
     *
     * @param l BlockSelectionListener
     */
    public void addDateTimeSelectListener(BlockSelectionListener l) {
        // Listeners are stored in the controller, not in this component; it fires them in the
        // clear paths, the OK path and the click-away close path.
        controller.addBlockSelectionListener(l);
    }

    /**
     * 获取所有日期选择事件监听器
     *
     * @return 返回监听器集合
     */
    public java.util.List<BlockSelectionListener> getBlockSelectionListenerList() {
        // Returns whatever list the controller exposes, without copying it here.
        return controller.getBlockSelectionListenerList();

    }

    /**
     * 提供注册清空输入框监听器的方法
     *
     * @param l InputClearListener 清空输入框监听器
     */
    public void addInputClearListener(InputClearListener l) {
        // Listeners are kept in the order they are added, duplicates included, and are called in
        // that order by fireStateChanged.
        inputClearListener.add(l);
    }

    /**
     * 提供移除清空输入框监听器的方法
     *
     * @param l InputClearListener 清空输入框监听器
     */
    public void removeInputClearListener(InputClearListener l) {
        inputClearListener.remove(l);
    }

    /**
     * 提供外部监听器触发输出框的方法
     *
     * @param event InputClearEvent
     */
    public void fireStateChanged(InputClearEvent event) {
        // Runs over the live ArrayList, so a listener must not add or remove listeners during the
        // call or the iterator will fail.
        Iterator<InputClearListener> iter = inputClearListener.iterator();
        while (iter.hasNext()) {
            iter.next().inputCleared(event);
        }
    }

    /**
     * 获取所有输出框清空事件监听器
     *
     * @return 返回监听器集合
     */
    public java.util.List<InputClearListener> getInputClearListenerList() {
        // Returns the internal list itself, so changes made through it change who is notified.
        return inputClearListener;
    }

    public void hidePopup() {
        // Does nothing before the first opening; hiding triggers popupMenuWillBecomeInvisible,
        // which may restore the date unless the container reports OK or a hide request.
        if (popup != null && popup.isVisible()) {
            popup.setVisible(false);
        }
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Ignored unless the popup is open, as tracked by the popup listener. The event source
        // must be an ODateTimePickerContainer, or the cast fails.
        if (popupShow) {
            com.dordenia.framework.widget.basic.datetime.ODateTimePickerContainer con = (com.dordenia.framework.widget.basic.datetime.ODateTimePickerContainer) e.getSource();
            model.setShowLunar(con.isShowLunar());

            // On a No click the container's current date is stored with its original type when one
            // exists; otherwise only the date is set.
            if (con.isIsNoClicked()) {
                if (con.getOriDateType() != null) {
                    model.setDate(con.getCurrentdate(), con.getOriDateType());
                } else {
                    model.setDate(con.getCurrentdate());
                }
            } else {
                model.setDate(con.getCurrentdate());
            }
            // 正常完成
            if (con.isIsOKClicked()) {
                // Only an OK click notifies the block-selection listeners here; other changes
                // update the model without notifying them.
                controller.fireListeners(new BlockSelectionEvent(this, model.getDate()));
            }

            // Reads the field, meaning the newest container; because isIsHidePop is true here, the
            // close listener skips its restore branch.
            if ((container != null) && container.isIsHidePop()) {
                hidePopup();
            }
        }
    }

    @Override
    public void componentResized(ComponentEvent e) {
    }

    @Override
    public JToolTip createToolTip() {
        // Uses a tooltip supplied by LocalResCache instead of a new JToolTip.
        return LocalResCache.getInstance().getTip();
    }

    @Override
    public Point getToolTipLocation(MouseEvent e) {
        Point mpt = e.getPoint();
        // Places the tooltip 22 px below the pointer so that it does not cover the cursor.
        return new Point(mpt.x, mpt.y + 22);
    }

    @Override
    public void focusGained(FocusEvent e) {
        // Disabled fields keep their border color; focus switches the border between
        // BACKGROUND_BLUE on gain and DEEP_BLUE on loss.
        if (!isEnabled()) { // 不可用时焦点不变化
            return;
        }
        model.setBorderColor(model.adapter.getGlobalColor("BACKGROUND_BLUE"));
    }

    @Override
    public void focusLost(FocusEvent e) {
        if (!isEnabled()) { // 不可用时焦点不变化
            return;
        }
        model.setBorderColor(
                model.adapter.getGlobalColor("DEEP_BLUE"));
    }

    /**
     * <p>
     * 用于提供 特殊使用需求的扩展，包括可以从弹出窗体获取标签、按钮等； 同时可以从弹出窗体中获取到相关选择的
     * </p>
     *
     * @return the container
     */
    public com.dordenia.framework.widget.basic.datetime.ODateTimePickerContainer getContainer() {
        return container;
    }

    public void setDateFormat(String fm) {
        if (fm == null || fm.equals("")) {
            return; // 不符合格式
        }

        // The style at call time decides which of the three format slots receives the pattern; a
        // null or empty pattern is ignored.
        if (model.getStyle().equals(DateTimePickerStyle.DATE)) {
            model.setFormatYMD(fm);
        } else if (model.getStyle().equals(DateTimePickerStyle.TIME)) {
            model.setFormatHM(fm);
        } else {
            model.setFormatYMDHM(fm);
        }
    }

    public String getDateFormat() {
        // Reads the slot chosen by the current style, with DATETIME and any other style sharing
        // the YMDHM format.
        if (model.getStyle().equals(DateTimePickerStyle.DATE)) {
            return model.getFormatYMD();
        } else if (model.getStyle().equals(DateTimePickerStyle.TIME)) {
            return model.getFormatHM();
        }
        return model.getFormatYMDHM();
    }

    public void setCaption(String textCaption) {
        this.model.setTip(textCaption);
    }

    public Date getDefaultDate() {
        // Returns a fresh copy, or the current time when none is set, so callers and each new
        // container cannot change the stored value.
        if (defaultDate == null) {
            return new Date();
        }
        return new Date(defaultDate.getTime());
    }

    public void setDefaultDate(Date defaultDate) {
        // Stores the caller's reference as given; getDefaultDate copies it on every read.
        this.defaultDate = defaultDate;
    }

    class ClearAllAction extends AbstractAction {
        public ClearAllAction() {
            super(UIAdapterUtil.getInstance().getLocalString("Widget_DateTime_ClearAll"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Clears the date with type 0, then notifies block-selection listeners and the clear
            // listeners; the clear event's source here is this action, not the editor.
            model.setDate(null, 0);
            // 触发有效值更改事件
            controller.fireListeners(new BlockSelectionEvent(ODatetimeEditor.this, model.getDate()));
            // 触发清空事件
            fireStateChanged(new InputClearEvent(this));
        }
    }

    class ClearPartAction extends AbstractAction {
        public ClearPartAction() {
            super(UIAdapterUtil.getInstance().getLocalString("Widget_DateTime_ClearDate"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Keeps the current date and sets type 1, then fires the same two notifications as
            // ClearAllAction.
            model.setDate(model.getDate(), 1);
            // 触发有效值更改事件
            controller.fireListeners(new BlockSelectionEvent(ODatetimeEditor.this, model.getDate()));
            // 触发清空事件
            fireStateChanged(new InputClearEvent(this));
        }
    }
}
