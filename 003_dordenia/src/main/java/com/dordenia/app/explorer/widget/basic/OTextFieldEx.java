/*
 * A single-line Swing text field that draws, through its custom UI delegate, a clear button at the
 * right edge and keeps display and input state in an OTextFieldModel that the delegate listens to.
 * The component registers itself as its own mouse, motion, focus, key and document listener.
 * Resizing recomputes the button's hit rectangle, and mouse events test points against it to set
 * hover and press flags, or to clear the text and notify InputClearListeners. Document events set
 * the model's data-changed flag and trim input. Trimming applies the model's character check and a
 * maximum length, optionally counting non-ASCII characters as two, and is deferred with
 * invokeLater.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.app.explorer.widget.basic.plaf.OTextFieldExUI;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.event.InputClearEvent;
import com.dordenia.framework.widget.basic.event.InputClearListener;
import com.dordenia.framework.widget.basic.model.OTextFieldModel;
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
import java.awt.image.BufferedImage;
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
 * {@link OTextFieldEx}是一个定制的文本框控件，它具有当输入框中有内容的时候，在输入框的最右方提供一个删除按钮，用户可以以此清除输入框中的输入内容。
 * 此外，它还具备如下特性：
 * <ul>
 * <li>可以设置输入框内容的最大长度；</li>
 * <li>可以设置是否将中文和英文在内容的计算中加以区分（中文和英文部分表单的要求有所不同，当涉及中文的时候英文长度加倍，反之则不需要）；</li>
 * <li>具备输入提示文字；</li>
 * <li>输入内容发生改变的时候，具有数据改变标志</li>
 * </ul>
 *
 */
public class OTextFieldEx extends JTextField implements MouseListener,
        MouseMotionListener, FocusListener, DocumentListener, DataChangeChecker,KeyListener {
    /**
     * @see #getUIClassID
     */
    private static final String               uiClassID    = "OTextFieldExUI";

    private static final long                 serialVersionUID = -6497888280847098839L;

    /**
     * 模型
     */
    private OTextFieldModel                   model;

    /**
     * Becomes true on the first key press and is never reset, so text inserted before the user
     * presses any key, such as text set by code, does not mark the data as changed.
     */
    private boolean                          isKeyEvent = false;
    /**
     * 事件监听器
     */
    private List<InputClearListener>         inputClearListener;

    /**
     * One adapter instance is shared by every field; the static block uses it to read a global
     * color.
     */
    private static UIAdapterUtil              adapter      = UIAdapterUtil
                                                                   .getInstance();

    /**
     * While icon is true, the width of this image plus 10 pixels is taken off the right side when
     * the clear button is placed.
     */
    private BufferedImage iconImage;

    private boolean cut;

    private boolean icon;

    static {
        // The key is written into the current look-and-feel defaults once, when the class loads,
        // so it affects every component that reads TextField.inactiveForeground, not only these
        // fields.
        UIDefaults uiDefaults = UIManager.getLookAndFeelDefaults();

        uiDefaults.put("TextField.inactiveForeground", adapter.getGlobalColor("TEXT_DEEP_GRAY"));
    }
    /**
     * 创建{@link OTextFieldEx}实例
     */
	public OTextFieldEx() {
		// Delegates with null text, so the field starts empty.
		this(null);
	}


    /**
     * 创建指定初始文字的{@link OTextFieldEx}实例<br>
     * 
     * @param text
     *            初始文字
     */
    public OTextFieldEx(String text) {
        super(text);

        // Runs after super(text), whose setText call skips the model, so the constructor's initial
        // text is not copied into the model's content here.
        this.init();
    }

    /**
     * 控件初始化
     */
    private void init() {
        this.model = new OTextFieldModel();
        // The installed UI delegate is cast to OTextFieldExUI and registered, so model changes
        // reach the painting code.
        this.model.addChangeListener(this.getUI());

        this.inputClearListener = new ArrayList<InputClearListener>();

        // 初始化字体和颜色
        this.setFont(model.getContentFont());
        this.setForeground(model.getContentColor());

        this.setOpaque(false);
        // The right inset reserves room for the clear button (right space plus button size plus
        // spacing), so typed text stops before the button instead of running under it.
        this.setBorder(BorderFactory.createEmptyBorder(this.model.getTopSpace(), this.model.getSpace(), this.model.getBottomSpace(), this.model.getRightSpace() + model.getClrButtonSize() + model.getSpacing()));

        this.addMouseListener(this);
        this.addMouseMotionListener(this);
        this.addFocusListener(this);
        // Only the document present now is watched; a document set later through setDocument would
        // not reach these listener methods.
        this.getDocument().addDocumentListener(this);
        this.addKeyListener(this);
    }

    /**
     * 重载父类方法，按需求修改文本框显示文字
     */
    @Override
    public void setText(String t) {
        super.setText(t);
        // 父类构造时会在模型创建之前调用本方法
        if (this.model != null) {
            // Keeps the model's content in step with every later setText, including the one the
            // clear button makes.
            this.model.setContent(t);
        }
    }

    /**
     * 设置输入提示文字（Caption）
     * 
     * @param textCaption
     *            输入提示文字（Caption）
     */
    public void setCaption(String textCaption) {
        this.model.setTip(textCaption);
    }

    @Deprecated
    public void setFilterFlag(boolean flag) {
    }

    /**
     * 设置输入内容的最大长度
     *
     * @param maxLength
     *            输入内容长度的最大值
     */
    public void setMaxInputLength(int maxLength) {
        this.model.setMaxInputLength(maxLength);
    }

    /**
     * 设置是否区分中文字符和英文字符
     *
     * @param isDistinguishEnCh
     *            是否区分中文字符和英文字符
     */
    public void setDistEnCh(boolean isDistinguishEnCh) {
        this.model.setDistEnCh(isDistinguishEnCh);
    }

    /**
     * 置为只读
     *
     * @param flag
     */
    public void setReadOnly(boolean flag) {
        // Both flags are needed: the model flag stops mouseClicked from clearing the text, and
        // setEditable blocks typing.
        this.model.setCanEdited(!flag);
        this.setEditable(!flag);
    }

    public OTextFieldModel getModel() {
        return model;
    }

    public void setModel(OTextFieldModel model) {
        this.model = model;
    }

    public void addInputClearListener(InputClearListener l) {
        // Listeners are called in the order they were added; a listener added twice is called
        // twice.
        this.inputClearListener.add(l);
    }

    public void removeInputClearListener(InputClearListener l) {
        this.inputClearListener.remove(l);
    }

    public void setUI(OTextFieldExUI ui) {
        super.setUI(ui);
    }

    public OTextFieldExUI getUI() {
        return (OTextFieldExUI) this.ui;
    }

    @Override
    public String getUIClassID() {
        // Swing looks up the UI delegate class registered under this key when it installs the UI.
        return uiClassID;
    }

    public void mouseClicked(MouseEvent e) {
        // isMetaDown is true for the right mouse button, so right clicks never clear the text,
        // and a read-only field, which shows no clear button, is never cleared.
        if (!this.isEnabled() || !this.model.isCanEdited() || e.isMetaDown())
            return;

        Point pt = e.getPoint();
        // 鼠标点击到删除图标区
        if (this.model.getClrButtonArea().contains(pt)) {
            // 输入内容删除
            this.setText("");
            // setText("") has already passed "" to the model; this then sets the content to null,
            // so a cleared field leaves null in the model.
            this.model.setContent(null);

            // 触发InputClearEvent事件
            this.fireStateChanged(new InputClearEvent(this));
        }
    }

    public void mousePressed(MouseEvent e) {
        if (!this.isEnabled() || e.isMetaDown())
            return;

        // The pressed state comes only from the press position, and mouseReleased clears it
        // wherever the release happens, so the pressed look lasts only while the mouse is held.
        Point pt = e.getPoint();
        // 鼠标点击到删除图标区
        if (this.model.getClrButtonArea().contains(pt))
            this.model.setPressClrButton(true);
        else
            this.model.setPressClrButton(false);
    }

    public void mouseReleased(MouseEvent e) {
        if (!this.isEnabled() || e.isMetaDown())
            return;

        this.model.setPressClrButton(false);
    }

    public void mouseEntered(MouseEvent e) {

    }

    public void mouseExited(MouseEvent e) {

    }

    /**
     * 控件尺寸发生改变
     */
    public void setSize(int width, int height) {
        super.setSize(width, height);
        // Every resize path recomputes the clear button rectangle, because its position depends on
        // the field's width and height.
        this.calClrBtnPosition();
    }

    /**
     * 控件尺寸发生改变
     */
    public void setSize(Dimension d) {
        super.setSize(d);
        this.calClrBtnPosition();
    }

    /**
     * 控件尺寸发生改变
     */
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        this.calClrBtnPosition();
    }

    /**
     * 计算删除图标的相对整体的位置
     */
    private void calClrBtnPosition() {
        // Before layout the size is zero; the area is left as it was and is computed on the first
        // real resize.
        if (this.getWidth() <= 0 || this.getHeight() <= 0)
            return;

        Rectangle rect = this.getBounds();
        int width = rect.width;
        // 为右侧图标预留宽度
        if(icon && iconImage != null){
            // The reservation applies only when both the flag and the image are set, and changing
            // either does not move the button until the next resize.
            width = width - iconImage.getWidth() - 10;
        }
        int size = this.model.getClrButtonSize();
        int x = width - size - this.model.getRightSpace();
        // Example: width 200, height 30, a 16-pixel icon, button size 12 and right space 5 give
        // width 200-16-10=174, x=174-12-5=157 and y=(30-12)/2=9, which is a 12 by 12 square at
        // (157, 9).
        int y = (rect.height - size) / 2;

        // The coordinates are relative to the field, the same space as the points of its own mouse
        // events.
        this.model.setClrButtonArea(x, y, size, size);
    }

    public void mouseDragged(MouseEvent e) {

    }

    public void mouseMoved(MouseEvent e) {
        if (!this.isEnabled())
            return;

        Point pt = e.getPoint();
        // 鼠标移动到删除图标区
        if (model.getClrButtonArea().contains(pt)) {
            // The hover flag and the hand cursor change together, so the button reads as clickable
            // only while the pointer is over it.
            model.setHoverOnClrButton(true);
            this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else {
            model.setHoverOnClrButton(false);
            if (this.isEnabled())
                this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    public void fireStateChanged(InputClearEvent event) {
        // Listeners run synchronously on the caller's thread, which is the event dispatch thread
        // when the call comes from mouseClicked.
        Iterator<InputClearListener> iter = inputClearListener.iterator();
        while (iter.hasNext())
            iter.next().inputCleared(event);
    }

    public void setEnabled(boolean b) {
        // The focus flag is cleared here because focusLost returns early for a disabled field and
        // would not reset it.
        model.setEnabled(b);
        model.setIsFocus(false);
        super.setEnabled(b);
    }

    public void focusGained(FocusEvent e) {
        if (!this.isEnabled())
            return;

        // Copies the current text into the model on focus, which also covers text set before the
        // model existed.
        model.setText(this.getText());
        model.setIsFocus(true);

    }

    public void focusLost(FocusEvent e) {
        if (!this.isEnabled())
            return;

        model.setIsFocus(false);
    }

    public void insertUpdate(DocumentEvent e) {
        // Only insertions after a key press mark the data changed; removals and attribute changes
        // always do.
        if(isKeyEvent) {
            model.setIsDataChange(true);
        }
        // The character check runs before the length check, and each may queue its own replacement
        // on the event queue.
        limitImputText();
        limitMaxInputLength(e);
    }

    private void limitImputText() {
        final String text = getText();
        if (text == null) return;

        // When the model's checked text differs from the field's text, the field is replaced with
        // the checked version.
        final String checkInputText = model.checkInputText(text);
        if (!text.equals(checkInputText)) {
            // Deferred because a Swing document may not be changed from inside its own listener
            // notification; the replacement fires insertUpdate again, and that pass then sees text
            // that already matches.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    setText(checkInputText);
                }
            });
        }
    }

    private void limitMaxInputLength(DocumentEvent e) {
        final int maxInputLength = model.getMaxInputLength();
        // A negative maximum means there is no length limit.
        if (maxInputLength < 0) return;

        final Document doc = e.getDocument();
        final int docLength;
        if(model.isDistEnCh()){
            // In this mode ASCII characters count one and others two, so "ab中" measures 4.
            docLength = getStrLength(getText());
        }
        else{
            docLength = doc.getLength();
        }
        if (docLength > maxInputLength) {
            if(model.isDistEnCh()){
                // Truncates by weighted length: with a maximum of 4, "ab中文" (weight 6) becomes
                // "ab中" (weight 4).
                final String newStr = subStringByCharLen(true, true, maxInputLength, getText());
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        setText(newStr);
                    }
                });
            }
            else{
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Keeps the first maxInputLength characters: a maximum of 5 and
                            // "abcdefg" removes 2 characters at offset 5, leaving "abcde". Any
                            // exception, such as one raised because the document changed before
                            // this ran, is ignored.
                            doc.remove(maxInputLength, docLength - maxInputLength);
                        }
                        catch (Exception exp) {
                        }
                    }
                });
            }
        }
    }

    public void removeUpdate(DocumentEvent e) {
        // Every removal marks the data changed, including the one setText makes when it replaces
        // existing text.
        model.setIsDataChange(true);
    }

    public void changedUpdate(DocumentEvent e) {
        model.setIsDataChange(true);
    }

    public boolean isDataChanged() {
        return model.isIsDataChange();
    }

    public void keyTyped(KeyEvent e){

    }

    public void keyPressed(KeyEvent e){
        isKeyEvent = true;
    }

    public void keyReleased(KeyEvent e){

    }

    public void setIsMark(boolean isMark){
        // Only true has an effect; false leaves the border and the model unchanged.
        if(isMark){
            // Uses fixed insets (0 top and bottom, 5 left, 5+7 plus button size and spacing on the
            // right) instead of the model's spacing values that init uses.
            setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5 + 7+this.model.getClrButtonSize() + this.model.getSpacing()));
            model.setIsMark(isMark);
        }
    }

    public void setInputNumberOnly(boolean inputNumberOnly) {
        this.model.setInputNumberOnly(inputNumberOnly);
    }

    public static boolean isLetter(char c) {
        int k = 0x80;
        // Integer division by 0x80 is 0 exactly for chars below 128, so 'A' (0x41) counts as a
        // letter and '中' does not.
        return c / k == 0 ? true : false;
    }

    public static int getStrLength(String s) {
        if (s == null) {
            return 0;
        }

        char[] c = s.toCharArray();
        int len = 0;
        for (int i = 0; i < c.length; i++) {
            // Every char adds one and each non-ASCII char adds a second; null measures 0.
            len++;
            if (!isLetter(c[i])) {
                len++;
            }
        }

        return len;
    }

    public static String subStringByCharLen(final boolean isDistEnCH,
                                            final boolean isStrictLen,
                                            final int length,
                                            final String tar) {
        final char[] charArr = tar.toCharArray();
        // 字符计数（中英文）
        int index = 0;
        // 用于截取的字符串构建对象
        final StringBuilder newStr = new StringBuilder();
        // Grows a prefix one char at a time until its weighted length passes length; with length
        // 3, "a中b" grows to "a中b" (weight 4) and stops there.
        for (; index < charArr.length; index++) {
            newStr.append(charArr[index]);
            if (getStrLength(newStr.toString()) > length) {
                break;
            }
        }
        // Strict mode drops the last appended char, which is the one that crossed the limit,
        // giving "a中" in that example.
        if (isStrictLen)
            return newStr.substring(0, newStr.length() - 1);
        else
            return newStr.substring(0, newStr.length());
    }

    public boolean isCut() {
        return cut;
    }

    public void setCut(boolean cut) {
        this.cut = cut;
    }

    public boolean isIcon() {
        return icon;
    }

    public void setIcon(boolean icon) {
        this.icon = icon;
    }

    public BufferedImage getIconImage() {
        return iconImage;
    }

    public void setIconImage(BufferedImage iconImage) {
        this.iconImage = iconImage;
    }
}
