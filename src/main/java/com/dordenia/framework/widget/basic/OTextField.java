/*
 * A single-line text field that draws a clear button inside its right padding, filters typed
 * input, caps its length and reports whether the data changed. An OTextFieldModel holds content,
 * styling, the clear-button rectangle and hover/press flags, and notifies the UI delegate so it
 * can repaint. Mouse handlers hit-test that rectangle, which calClrBtnPosition recomputes on every
 * resize; a click clears the text and notifies InputClearListeners. Each document insertion runs
 * the model's character filter and then the length limit, and both apply their corrections later
 * on the event thread.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.event.InputClearEvent;
import com.dordenia.framework.widget.basic.event.InputClearListener;
import com.dordenia.framework.widget.basic.model.OTextFieldModel;
import com.dordenia.framework.widget.basic.plaf.OTextFieldUI;
import com.dordenia.framework.widget.util.DataChangeChecker;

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
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * 文本域框
 * 
 *
 */
public class OTextField extends JTextField implements MouseListener, MouseMotionListener, FocusListener,
        DocumentListener, DataChangeChecker, KeyListener {

    private static final String uiClassID = "OTextFieldUI";
    private static final long serialVersionUID = -6497888280847098839L;

    // 数据
    private OTextFieldModel model;

    /**
     * 标识是否是按键事件，用来记录数据是否改变
     */
    private boolean isKeyEvent = false;
    
    private List<InputClearListener> inputClearListener;
    
    private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    
    static {
        // Runs once at class load and changes the shared look-and-feel defaults, so any text field
        // whose UI reads this key afterwards gets this disabled text color.
        UIDefaults uiDefaults = UIManager.getLookAndFeelDefaults();
        // 设置不可编辑时的字体颜色
        uiDefaults.put("TextField.inactiveForeground", adapter.getGlobalColor("TEXT_DEEP_GRAY"));
	}

    public OTextField() {
        this(null);
    }

    public OTextField(String text) {
        // JTextField's constructor calls the overridden setText before this subclass has a model,
        // which is why setText checks for null and why the content is copied into the model here
        // afterwards.
        super(text);
        this.init();
        if (text != null) {
            this.model.setContent(text);
        }
    }

    private void init() {

        this.model = new OTextFieldModel();
        this.model.addChangeListener(getUI());
        inputClearListener = new ArrayList<InputClearListener>();
        this.setFont(this.model.getContentFont());
        this.setForeground(this.model.getContentColor());
        this.setOpaque(false);
        // The right inset reserves the clear button's size plus spacing beyond the normal right
        // space, so typed text stops before the button.
        this.setBorder(BorderFactory.createEmptyBorder(
                this.model.getTopSpace(), 
                this.model.getSpace(),
                this.model.getBottomSpace(), 
                this.model.getRightSpace()+this.model.getClrButtonSize() + model.getSpacing()));
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
        this.addFocusListener(this);
        this.getDocument().addDocumentListener(this);
        this.addKeyListener(this);
    }


    @Override
    public void setText(String t) {
        super.setText(t);
        if (this.model != null) {
            this.model.setContent(t);
        }
    }

    public void setCaption(String textCaption) {
        this.model.setTip(textCaption);
    }

    /**
     * 
     * 设置是否可以过滤特殊字符的标记
     * 
     * @param flag 
     */
	@Deprecated
    public void setFilterFlag(boolean flag) {
    }

    /**
     * 设置最大的字符输入长度
     * @param maxLength 最大的字符输入长度，如果是负数，则为不限制字符输入长度
     */
    public void setMaxInputLength(int maxLength) {
        this.model.setMaxInputLength(maxLength);
    }

    /**
     * 是否区分中英文；
     * 区分时，非单字节字符按2个字符计算长度。
     * @param isDistinguishEnCh
     */
    public void setDistEnCh(boolean isDistinguishEnCh){
        this.model.setDistEnCh(isDistinguishEnCh);
    }
    
    /**
     * 为 true 表示该 TextField 只是只读 TextField，其上的信息不允许编辑修改，但可以复制。
     * 
     * @param flag
     */
    public void setReadOnly(boolean flag) {
        // 这里进行状态反转
        this.model.setCanEdited(!flag);
        this.setEditable(!flag);
    }

    public OTextFieldModel getModel() {
        return this.model;
    }

    public void setModel(OTextFieldModel model) {
        this.model = model;
    }

    public void addInputClearListener(InputClearListener l){
    	inputClearListener.add(l);
    }
    
    public void removeInputClearListener(InputClearListener l){
    	inputClearListener.remove(l);
    }

    public void setUI(OTextFieldUI ui) {
        super.setUI(ui);
    }

    @Override
    public OTextFieldUI getUI() {
        return (OTextFieldUI) ui;
    }

    @Override
    public String getUIClassID() {
        return uiClassID;
    }

    @Override
    public void mouseClicked(MouseEvent e) {

        // isMetaDown is true for right-button events, so those are ignored; a non-editable field
        // reacts only when the model allows clearing while not editable.
        if (!this.isEnabled() || e.isMetaDown()) {
            return;
        }
        if (!this.isEditable() && !this.model.isCanClearWhenNotEditable()) {
            return;
        }
        Point pt = e.getPoint();
        if (this.model.getClrButtonArea().contains(pt)) {
            // setText("") stores empty content in the model and the next line replaces it with
            // null; listeners are notified in registration order after the text is gone.
            this.setText("");
            this.model.setContent(null);
            this.fireStateChanged(new InputClearEvent(this));
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (!this.isEnabled() || e.isMetaDown()) {
            return;
        }
        if (!this.isEditable() && !this.model.isCanClearWhenNotEditable()) {
            return;
        }
        Point pt = e.getPoint();
        if (this.model.getClrButtonArea().contains(pt)) {
            this.model.setPressClrButton(true);
        } else {
            this.model.setPressClrButton(false);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (!this.isEnabled() || e.isMetaDown()) {
            return;
        }
        if (!this.isEditable() && !this.model.isCanClearWhenNotEditable()) {
            return;
        }
        // The pressed state is cleared wherever the pointer is, so the pressed look ends even if
        // the pointer has left the button.
        this.model.setPressClrButton(false);
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    // 设置size的尺寸
    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        // Every size or bounds change recomputes the button rectangle, because it is anchored to
        // the right edge and centered vertically.
        this.calClrBtnPosition();
    }

    @Override
    public void setSize(Dimension d) {
        super.setSize(d);
        this.calClrBtnPosition();
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        this.calClrBtnPosition();
    }

    // 计算清除按钮的位置
    private void calClrBtnPosition() {
        if (this.getWidth() <= 0 || this.getHeight() <= 0) {
            return;
        }

        Rectangle rect = this.getBounds();
        int size = this.model.getClrButtonSize();
        // Example: width 200, height 30, button size 16 and right space 8 give x = 176 and y = 7,
        // a 16-pixel square against the right padding; only width and height are used, so the
        // rectangle is in this field's own coordinates.
        int x = rect.width - size - this.model.getRightSpace();
        int y = (rect.height - size) / 2;
        this.model.setClrButtonArea(x, y, size, size);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
    }

    @Override
    public void mouseMoved(MouseEvent e) {

        if (!this.isEnabled()) {
            return;
        }
        if (!this.isEditable() && !this.model.isCanClearWhenNotEditable()) {
            return;
        }
        Point pt = e.getPoint();
        // The hover flag and the hand cursor switch together; outside the button the text cursor
        // returns.
        if (this.model.getClrButtonArea().contains(pt)) {
            this.model.setHoverOnClrButton(true);
            this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else {
            this.model.setHoverOnClrButton(false);
            this.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        }
    }

    public void fireStateChanged(InputClearEvent event) {
    	Iterator<InputClearListener> iter = inputClearListener.iterator();
    	while(iter.hasNext()){
    		iter.next().inputCleared(event);
    	}
    }

    @Override
    public void setEnabled(boolean b) {
        this.model.setEnabled(b);
        // The focus flag is dropped on every enable change, because a field disabled while focused
        // would otherwise stay drawn focused: focusLost returns early once the field is disabled.
        this.model.setIsFocus(false);
        super.setEnabled(b);
    }

    /**
     * 获取焦点
     */
    @Override
    public void focusGained(FocusEvent e) {
        if (!this.isEnabled()) {
            return;
        }
        this.model.setText(this.getText());
        this.model.setIsFocus(true);
    }

    /**
     * 失去焦点
     */
    @Override
    public void focusLost(FocusEvent e) {
        if (!this.isEnabled()) {
            return;
        }
        this.model.setIsFocus(false);
    }

    /**
     * 输入事件
     */
    @Override
    public void insertUpdate(DocumentEvent e) {
        // The flag is never reset, so after the first key press every insertion counts as a user
        // change; filtering runs before the length check.
        if (this.isKeyEvent) {
            this.model.setIsDataChange(true);
        }
        this.limitImputText();
        this.limitMaxInputLength(e);
    }

    /**
     * 根据输入框的属性，限制输入字符
     */
    private void limitImputText(){
        final String text = this.getText();
        if(text == null){
            return;
        }
        final String checkInputText = model.checkInputText(text);
        // The replacement is deferred with invokeLater because a Swing document may not be changed
        // from inside its own listener callback; the deferred setText goes through this class's
        // override, so the model content follows and these checks run again.
        if(!text.equals(checkInputText)){
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    setText(checkInputText);
                }
            });
        }
    }
    
    /*
     * 限制输入字符长度
     * @param e
     */
    private void limitMaxInputLength(DocumentEvent e) {
        final int maxInputLength = this.model.getMaxInputLength();
        if (maxInputLength < 0) {
            return;
        }
        final Document doc = e.getDocument();
        int docLength;
        if(model.isDistEnCh()){
            // With setDistEnCh, characters of value 0x80 and above count double, so "ab中" measures
            // 4 rather than 3.
            docLength = OTextField.getStrLength(this.getText());
        }else{
            docLength = doc.getLength();
        }

        // 目前输入字符多余长度
        if (docLength > maxInputLength) {
            if(model.isDistEnCh()){
                // Example with limit 3 and text "ab中d": the cut appends a, b and 中, the weighted
                // length reaches 4 > 3, and strict mode drops the last appended character, leaving
                // "ab". This branch runs only when the text exceeds the limit, so the loop always
                // stops early.
                final String newStr = OTextField.subStringByCharLen(true, true, maxInputLength, this.getText());
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        setText(newStr);
                    }
                });
            }else{
                // 直接将多输入的数量截去
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // Example: a limit of 5 and a 7-character document remove 2 characters
                        // starting at offset 5; exceptions from the document are ignored.
                        try {
                            // The length is read when this runs, so later inserts are cut too.
                            doc.remove(maxInputLength, Math.max(0, doc.getLength() - maxInputLength));
                        } catch (Exception e) {
                        }
                    }
                });

            }
        }
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        // Removals and attribute changes mark the data changed without the key-press condition, so
        // a programmatic setText over existing text also counts.
        this.model.setIsDataChange(true);
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        this.model.setIsDataChange(true);
    }

    @Override
    public boolean isDataChanged() {
        return this.model.isIsDataChange();
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent e) {
        this.isKeyEvent = true;
    }

    @Override
    public void keyReleased(KeyEvent e) {

    }


    /**
     * 设置是否强调的的样式
     * 当输入框无左右边框且在工具条上时，使用方块作为输入框的左边标示
     * @param isMark true 为强调标记
     */
    public void setIsMark(boolean isMark) {
        // Only true takes effect; false leaves the border and the model's mark flag unchanged. The
        // right inset keeps the same button reservation as init on a fixed 12-pixel base.
        if (isMark) {
            this.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 12 + this.model.getClrButtonSize() + model.getSpacing()));
            this.model.setIsMark(isMark);
        }
    }

    /**
     * 设置是否只输入数字
     * @param inputNumberOnly true 输入数字
     */
    public void setInputNumberOnly(boolean inputNumberOnly) {
        this.model.setInputNumberOnly(inputNumberOnly);
    }
    
    /**
     * 设置是否只输入小数数字
     * @param inputDecimalNumberOnly true 输入数字
     */
    public void setInputDecimalNumberOnly(boolean inputDecimalNumberOnly) {
        this.model.setInputDecimalNumberOnly(inputDecimalNumberOnly);
    }
    
    
    // ==================================================================================
    // utils
    // ==================================================================================
    
    /**
     * 是否是单字节字符
     * @param c 需要进行判断的字符
     * @return 如果是单字节字符返回true，如果是多字节字符返回false
     */
    public static boolean isLetter(char c) {
        int k = 0x80;
        // c / 0x80 is zero exactly when the char value is below 128; every other UTF-16 unit is
        // treated as double-width.
        return c / k == 0 ? true : false;
    }
    
    /**
     * 获取字符串的字符长度
     * @param s 需要得到长度的字符串
     * @return int 得到的字符串长度
     */
    public static int getStrLength(String s) {
        if(s==null){
            return 0;
        }
        // Counts UTF-16 units, so a character outside the Basic Multilingual Plane is two
        // surrogates of weight 2, totaling 4.
        char[] c = s.toCharArray();
        int len = 0;
        for (int i = 0; i < c.length; i++) {
            len++;
            if (!isLetter(c[i])) {
                len++;
            }
        }
        return len;
    }
    
    /**
     * 按字符串长度来切割符串
     * 逐个追加字符，直到字符长度超过指定长度为止。
     * isStrictLen＝true时，去掉最后追加的字符后返回；
     * isStrictLen＝false时，直接返回追加后的字符串。
     */
    public static String subStringByCharLen(boolean isDistEnCH,
            boolean isStrictLen, int length, String tar) {
        int index;
        char[] charArr = tar.toCharArray();
        StringBuilder newStr = new StringBuilder();

        for (index = 0; index < charArr.length; index++) {
            newStr.append(charArr[index]);
            if (getStrLength(newStr.toString()) > length) {
                break;
            }
        }
        // Strict mode removes the character that crossed the limit; otherwise it is kept, so the
        // result can exceed the length by one weighted character.
        if (isStrictLen) { // 如果按照严格的长度
            return newStr.substring(0, newStr.length() - 1);
        } else {
            return newStr.substring(0, newStr.length());
        }
    }
}
