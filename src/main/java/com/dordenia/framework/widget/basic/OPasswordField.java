/*
 * Password input field that keeps an OPasswordFieldModel in step with its own text, focus and
 * enabled state, and handles the mouse for a clear button and a show-password icon placed at its
 * right edge. Resizing and document edits recompute the hit rectangles stored in the model. Mouse
 * moves set the hover flag, cursor and tooltip. Clicks either clear the text and notify
 * InputClearListeners, or toggle the echo character directly or pass the toggle request to
 * ShowPasswordListeners. Key press and release flags combine with document events to record
 * whether the user changed the data, reported by isDataChanged.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.event.InputClearEvent;
import com.dordenia.framework.widget.basic.event.InputClearListener;
import com.dordenia.framework.widget.basic.event.ShowPasswordEvent;
import com.dordenia.framework.widget.basic.event.ShowPasswordListener;
import com.dordenia.framework.widget.basic.model.OPasswordFieldModel;
import com.dordenia.framework.widget.basic.plaf.OPasswordFieldUI;
import com.dordenia.framework.widget.util.DataChangeChecker;
import com.dordenia.framework.widget.util.LocalResCache;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPasswordField;
import javax.swing.JToolTip;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * 自定义密码输入框
 */
public class OPasswordField extends JPasswordField implements MouseListener, MouseMotionListener, FocusListener, DocumentListener,
        DataChangeChecker, KeyListener {

    private static final String              uiClassID           = "OPasswordFieldUI";

    /**
     * Holds the mask character saved before plain text is shown, so that hiding can restore it;
     * showPassword(true) overwrites it with the echo character in use at that moment.
     */
    public char                              echoChar;
    private static final long                serialVersionUID    = -6497888280847098839L;
    /**
     * 数据模型
     */
    private OPasswordFieldModel model;

    /**
     * 输入框中的值清除监听者
     */
    private List<InputClearListener>        inputClearListener;
    private List<ShowPasswordListener> showPasswordListeners; //显示密码监听器
    /**
     * 数据是否更改了
     */
    private boolean                          isDataChange        = false;
    /**
     * 是否按下了键盘事件
     */
    private boolean                          isKeyEvent          = false;

    /**
     * 默认构造函数调用自己的有参构造函数
     */
    public OPasswordField() {
        // Passes null text, so the constructor below leaves the model content unset.
        this(null);
    }

    /**
     * 构造函数
     *
     * @param text
     */
    public OPasswordField(String text) {
        // The superclass constructor runs before init, so the model and this class's document
        // listener do not exist yet; the initial text load therefore neither reaches the model nor
        // marks the data as changed.
        super(text);

        init();
        // The model content is set here because the superclass's load of the text happened before
        // the model existed.
        if (text != null) {
            model.setContent(text);
        }
    }

    /**
     * 初始化
     */
    private void init() {
        // The UI delegate was already installed by the superclass constructor through
        // getUIClassID, so getUI can be registered as a listener of the new model.
        model = new OPasswordFieldModel();
        // 添加自定义UI的角色作为数据模型的事件监听者
        model.addChangeListener(getUI());

        inputClearListener = new ArrayList<>();
        showPasswordListeners=new ArrayList<>();

        // Remembers the default mask character so showPassword(false) can restore it even if it is
        // called first.
        echoChar = this.getEchoChar();
        setFont(model.getContentFont()); // 设置字体
        this.setForeground(model.getContentColor());
        this.setOpaque(false); // 设置为透明
        // The right inset reserves room for the clear button and its spacing so typed text does
        // not run under it; for example a right space of 5, button size 16 and spacing 4 give a 25
        // pixel right inset.
        this.setBorder(BorderFactory.createEmptyBorder(model.getTopSpace(), model.getSpace(), model.getBottomSpace(),
                model.getRightSpace() + model.getClrButtonSize() + model.getSpacing())); // 边界
        // The field is its own mouse, focus, document and key listener; the handlers below share
        // state through the model and the two flags.
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
        this.addFocusListener(this);
        this.getDocument().addDocumentListener(this); // 添加文档的改变监听
        this.addKeyListener(this);
    }

    /**
     * Also copies the text into the model; the null check covers a call from the superclass
     * constructor, which happens before init creates the model.
     */
    @Override
    public void setText(String text) {
        super.setText(text);
        if (model != null) {
            model.setContent(text);
        }
    }
    /**
     * 设置提示符
     * @param textCaption
     */
    public void setCaption(String textCaption) {
        // The caption is stored as the model's tip.
        this.model.setTip(textCaption);
    }

    /**
     * 设置是否为只读状态
     *
     * @param flag
     */
    public void setReadOnly(boolean flag) {

    }

    /********************************************* 以下是与UI相关联的内容 **********************************************/

    /**
     * 获取数据模型
     *
     * @return
     */
    public OPasswordFieldModel getModel() {
        return model;
    }

    /**
     * 设置数据模型
     *
     * @param model
     */
    public void setModel(OPasswordFieldModel model) {
        this.model = model;
    }

    /**
     * 添加输入框中的值被清空的观察者
     *
     * @param listener
     */
    public void addInputClearListener(InputClearListener listener) {
        inputClearListener.add(listener);
    }

    /**
     * 移除输入框中的值被清空的观察者
     *
     * @param listener
     */
    public void removeInputClearListener(InputClearListener listener) {
        inputClearListener.remove(listener);
    }
    /**
     * 添加密码显示监听器
     * @param listener
     */
public void addShowPasswordListener(ShowPasswordListener listener){
    showPasswordListeners.add(listener);
}
    /**
     * 移除密码显示监听器
     * @param listener
     */
public void removeShowPasswordListener(ShowPasswordListener listener){
    showPasswordListeners.remove(listener);
}
    /**
     * 触发显示密码接口
     * @param e
     */
    public void fireShowPassword(ShowPasswordEvent e) {
        // Notifies in reverse order of registration; counting down by index lets a listener remove
        // itself during its callback without another listener being skipped.
        for(int i=showPasswordListeners.size()-1;i>=0;i--){
            ShowPasswordListener pl  = showPasswordListeners.get(i);
            pl.showPassword(e);
        }
    }
    /**
     * 设置 是否可以显示密码
     * @param canShowPassword
     */
    public void setCanShowPassword(boolean canShowPassword){
        this.model.setCanShowPwd(canShowPassword);
    }
    /**
     * 显示或隐藏密码明文
     * @param show
     */
    public void showPassword(boolean show) {
        // Setting the echo character to 0 makes the password field display its text in plain form;
        // the previous mask is saved first so the else branch can put it back.
        this.model.setShowPassword(show);
        if(show){
           echoChar =  this.getEchoChar();
           this.setEchoChar((char)0);

        }else{
            this.setEchoChar(echoChar);
        }

    }

    /**
     * 设置UI
     *
     * @param ui
     */
    public void setUI(OPasswordFieldUI ui) {
        super.setUI(ui);
    }

    /**
     * 获取UI
     *
     * @return
     */
    @Override
    public OPasswordFieldUI getUI() {
        // Casts the delegate installed by the superclass for the class ID below.
        return (OPasswordFieldUI) this.ui;
    }

    /**
     * 获取UIClassID
     *
     * @return
     */
    @Override
    public String getUIClassID() {
        // UIManager uses this ID to look up the delegate class for this component.
        return uiClassID;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Disabled fields and right-button clicks, for which isMetaDown is true, are ignored.
        if (!isEnabled() || e.isMetaDown()){
            return;
        }

        Point pt = e.getPoint();

        boolean showClrBtn = false;
        String val = this.getText();
        // The clear button only reacts while there is text to clear.
        if ((val != null) && !val.isEmpty() && isEnabled()) {
            showClrBtn = true;
        }

        // The clear button is checked first, so it wins where its area overlaps the show-password
        // icon. The overridden setText empties the document, which marks the data as changed
        // through removeUpdate, before the model content is set to null and clear listeners run.
        if (showClrBtn && model.getClrButtonArea().contains(pt)) {
            this.setText(""); // 设置文本为空
            model.setContent(null);
            this.fireStateChanged(new InputClearEvent(this)); // 事件触发
        }else if(model.isCanShowPwd() && model.getAreaShowPassword().contains(pt)){
            boolean showPassword = model.isShowPassword();
            // With no ShowPasswordListeners the field toggles itself; otherwise it does not change
            // state and only hands listeners the requested new value.
            if(showPasswordListeners.isEmpty()){
                showPassword(!showPassword);
            }else{
                fireShowPassword(new ShowPasswordEvent(this,!showPassword));
            }

        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (!isEnabled() || e.isMetaDown()){
            return;
        }

        Point pt = e.getPoint();

        // The pressed flag follows any press inside the clear-button area, even when the field is
        // empty.
        if (model.getClrButtonArea().contains(pt)) {
            model.setPressClrButton(true);

        } else {
            model.setPressClrButton(false);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (!isEnabled() || e.isMetaDown()){
            return;
        }

        // Any release clears the pressed flag, wherever the pointer is.
        model.setPressClrButton(false);
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        // Only the clear-button area is recomputed here; setBounds below also recomputes the
        // show-password icon.
        calClrBtnPosition();
    }

    @Override
    public void setSize(Dimension d) {
        super.setSize(d);
        calClrBtnPosition();
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        calClrBtnPosition();
        calShowPwdIconPosition();
    }

    /**
     * 计算 清除按钮的位置
     */
    private void calClrBtnPosition() {
        // Nothing is computed until the field has a real size.
        if ( getWidth()<=0||getHeight() <= 0) {
            return;
        }

        Rectangle rect = this.getBounds();
        int size = model.getClrButtonSize();//按钮的大小，直接是个圆，所以宽高是相等的，这里也不考虑圆外面的正方形
        int iconW = model.getImageLock().getWidth(null);
        // Places the button left of the lock icon, with the right space kept on both sides; with
        // width 200, button 16, icon 16 and right space 5, x = 200 - 16 - 16 - 10 = 158, and
        // height 30 gives y = 7. Only width and height are used, so the rectangle is in the
        // field's own coordinates, matching mouse event points.
        int x = rect.width - size - iconW- 2 * model.getRightSpace(); // 减去应该预留的内部边界
        int y = (rect.height - size) / 2;
        model.setClrButtonArea(x, y, size, size);
    }
    /**
     * 计算 显示密码图标的位置
     */
    private void calShowPwdIconPosition(){
        if ( getWidth() <= 0||getHeight() <= 0) {
            return;
        }
        // When showing the password is not allowed, the stored icon area is left as it was.
        if(!model.isCanShowPwd()){
            return;
        }
        Rectangle rect = this.getBounds();

        int iconW = model.getImageLock().getWidth(null);
        // With width 200, icon 16 and right space 5, x = 179; the icon is treated as square, so
        // its width also serves as its height.
        int x = rect.width - iconW - model.getRightSpace(); // 减去应该预留的内部边界
        int y = (rect.height - iconW) / 2;
        Rectangle rectShowPwd = new Rectangle(x, y, iconW, iconW);
        model.setAreaShowPassword(rectShowPwd);
    }
    @Override
    public JToolTip createToolTip() {
        // Tooltips come from a shared cache instead of a new JToolTip per field.
        return LocalResCache.getInstance().getTip();
    }

    @Override
    public Point getToolTipLocation(MouseEvent e) {
        Point mpt = e.getPoint();
        // Shows the tooltip 22 pixels below the pointer.
        return new Point(mpt.x, mpt.y + 22);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
    }

    @Override
    public void mouseMoved(MouseEvent e) {

        if (!this.isEnabled()) {
            return;
        }

        Point pt = e.getPoint();
        if(model.isCanShowPwd()){
            // Over the show-password icon the tooltip names the action a click would take, and the
            // early return leaves the clear-button hover flag unchanged.
            if(model.getAreaShowPassword().contains(pt)){
                if(model.isShowPassword()){
                    this.setToolTipText(UIAdapterUtil.getInstance().getGlobalString("Widget_Tip_HidePassword"));
                }else{
                    this.setToolTipText(UIAdapterUtil.getInstance().getGlobalString("Widget_Tip_ShowPassword"));
                }
                this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                return;
            } else{
                // Away from the icon the tooltip is cleared, and the cursor set here is set again
                // by the clear-button check below.
                this.setToolTipText("");
                this.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
            }
        }
        boolean showClrBtn = false;
        String val = this.getText();
        if ((val != null) && !val.isEmpty() && isEnabled()) {
            showClrBtn = true;
        }
        // Hover is only shown on the clear button while the field holds text.
        if (showClrBtn && model.getClrButtonArea().contains(pt)) {
            model.setHoverOnClrButton(true);
            this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else {
            model.setHoverOnClrButton(false);
            this.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        }
    }

    /**
     * 触发事件变动
     *
     * @param e
     */
    public void fireStateChanged(InputClearEvent e) {
        // Notifies clear listeners in registration order.
        Iterator<InputClearListener> iter = inputClearListener.iterator();

        while (iter.hasNext()) {
            InputClearListener listener = iter.next();
            listener.inputCleared(e);
        }
    }

    @Override
    public void focusGained(FocusEvent e) {
        // The focus flag is recorded in the model even when the field is disabled.
        model.setIsFocus(true);
        if (!isEnabled()){
            return;
        }
    }

    @Override
    public void focusLost(FocusEvent e) {
        model.setIsFocus(false);

        if (!isEnabled()){
            return;
        }

    }

    @Override
    public void setEnabled(boolean flag) {
        super.setEnabled(flag);

        // The model's editable flag mirrors the enabled state.
        model.setCanEdited(flag);
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        // An insert counts as a change only while a key is down; isKeyEvent is reset when the key
        // is released, so an insert from setText does not count.
        if (isKeyEvent) {
            isDataChange = true;
        }
        // The show-password icon area is recomputed after every text change.
        calShowPwdIconPosition();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        // Unlike inserts, every removal counts as a change, including the removal that setText
        // makes before inserting new text.
        isDataChange = true;
        calShowPwdIconPosition();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        isDataChange = true;
        calShowPwdIconPosition();
    }

    /**
     * 数据是否被更改
     *
     * @return
     */
    @Override
    public boolean isDataChanged() {
        // Once set, the flag stays true for the life of the field, as this class only ever assigns
        // true to it.
        return isDataChange;
    }

    @Override
    public void keyTyped(KeyEvent e) {

    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Marks that a key is down, so that inserts during the press count as data changes.
        isKeyEvent = true;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        isKeyEvent = false;
    }
}
