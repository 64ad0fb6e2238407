/*
 * Holds the state of a custom text input with a clear button: sizes, colors and fonts read from
 * UIAdapterUtil's global settings at construction, the button's hit area and hover/press flags,
 * focus, editable and enabled flags, and input filtering rules. Most drawing setters end with
 * fireStateChanged, so registered ChangeListeners can redraw. The spacing, length, text and flag
 * setters that skip that call change their value without notice. checkInputText filters a typed
 * string according to the number-only and decimal-only flags set beforehand.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class OTextFieldModel {
    private boolean canClearWhenNotEditable;
    private int height;//the height of component
    private int roundCornerSize;//the outer border radius of component
    private int borderSize;//the border thickness of the component

    private int offset;//组件偏移量

    private Color borderColor;//the border color of component
    private Color backGroundColor;//the background color of component
    private String content;//the content of component
    private Font contentFont;//the font of the content of the component
    private Color contentColor;//the color of the content of the component
    private String tip;//tool tip info of the component
    private Font tipFont;//the font of the tip info of component
    private Color tipColor;//the color of the tip info of component

    private int space;//the space of the component
    private int topSpace;//the top space of input comp
    private int bottomSpace;//the bottom space of input comp
    private int rightSpace;//the right space of input comp
    private int clrButtonSize;//the size of the clear input content button

    private int clrButtonBorderSize;//th border size of clear input content button area

    /**
     * Three colors, initially DEEP_BLUE, TEXT_DEEP_GRAY and BLACK. setEnabled rewrites only index
     * 0 in place, so an array obtained earlier from getGlobalColor sees that change too.
     */
    private Color[] color;

    /**
     * Starts as an empty rectangle at the origin. The four-int setClrButtonArea moves this same
     * object rather than making a new one.
     */
    private Rectangle clrButtonArea;// area of clear input content button

    private boolean hoverOnClrButton;//is hover on the button
    private boolean pressClrButton;//is press the button

    private boolean isFocus;//is textfield got focus
    private boolean canEdited;//is inputbox can be edited
    private boolean enabled;
    private boolean isDataChange = false;

    private String text;

    public UIAdapterUtil adapter;

    // register for listeners
    protected transient ChangeEvent changeEvent;
    /**
     * Stores listeners as class/listener pairs. It is created once in the constructor and never
     * replaced, so listeners can be added or removed at any time after construction.
     */
    protected EventListenerList listenerList;

    private boolean isMark;
    private int spacing;

    /**
     * -1 is the initial value. The model stores this limit, but none of its own methods,
     * checkInputText included, apply it.
     */
    private int maxInputLength;
    private boolean isDistinguishEnCh;//if need supprt english with chinese words

    private boolean inputNumberOnly;
    private Pattern patternNumberRegex;// regex for input number only
    private boolean inputDecimalNumberOnly;
    private Pattern patternDecimalNumberRegex;// regex for input decimal number

    /**
     * init runs before listenerList exists, so it must assign fields directly and not call any
     * setter that fires a change.
     */
    public OTextFieldModel() {

        init();
        changeEvent = null;
        listenerList = new EventListenerList();
    }

    private void init() {

        adapter = UIAdapterUtil.getInstance();

        roundCornerSize = adapter.getGlobalBaseSize("ROUND_CORNER_SIZE");
        borderSize = adapter.getGlobalBaseSize("COMP_BORDER_SIZE");
        space = adapter.getGlobalBaseSize("TEXTFIELD_COMP_PADDING");
        rightSpace = adapter.getGlobalBaseSize("TEXTFIELD_COMP_PADDING_RIGHT");
        topSpace = adapter.getGlobalBaseSize("TEXTFIELD_COMP_PADDING_TOP");
        bottomSpace = adapter.getGlobalBaseSize("TEXTFIELD_COMP_PADDING_BOTTOM");

        clrButtonSize = adapter.getGlobalBaseSize("TEXTFIELD_CLEAR_BUTTON_SIZE");
        clrButtonBorderSize = adapter.getGlobalBaseSize("INNER_COMP_BORDER_SIZE");

        borderColor = adapter.getGlobalColor("DEEP_BLUE");
        backGroundColor = adapter.getGlobalColor("WHITE");
        contentFont = adapter.getGlobalFont("DESCRIPTION_FONT");
        contentColor = adapter.getGlobalColor("TEXT_DEEP_GRAY");
        tipFont = adapter.getGlobalFont("DESCRIPTION_FONT");
        tipColor = adapter.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY");
        offset = adapter.getGlobalBaseSize("COMP_OFFSET_SIZE");
        color = new Color[3];
        color[0] = adapter.getGlobalColor("DEEP_BLUE");
        color[1] = adapter.getGlobalColor("TEXT_DEEP_GRAY");
        color[2] = adapter.getGlobalColor("BLACK");

        clrButtonArea = new Rectangle(0, 0, 0, 0);
        hoverOnClrButton = false;
        pressClrButton = false;

        isMark = false;
        spacing = adapter.getGlobalBaseSize("SPACING");

        maxInputLength = -1;
        isDistinguishEnCh = false;//默认不识别中文字符

        canEdited = true;
        enabled = true;

        inputNumberOnly = false;// 默认不限制只输入数字
        inputDecimalNumberOnly = false;// 默认不限制输入小数
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
        fireStateChanged();
    }

    public int getRoundCornerSize() {
        return roundCornerSize;
    }

    public void setRoundCornerSize(int roundCornerSize) {
        this.roundCornerSize = roundCornerSize;
        fireStateChanged();
    }

    public int getBorderSize() {
        return borderSize;
    }

    public void setBorderSize(int borderSize) {
        this.borderSize = borderSize;
        fireStateChanged();
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
        fireStateChanged();
    }

    public Color getBackGroundColor() {
        return backGroundColor;
    }

    public void setBackGroundColor(Color backGroundColor) {
        this.backGroundColor = backGroundColor;
        fireStateChanged();
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
        fireStateChanged();
    }

    public Font getContentFont() {
        return contentFont;
    }

    public void setContentFont(Font contentFont) {
        this.contentFont = contentFont;
        fireStateChanged();
    }

    public Color getContentColor() {
        return contentColor;
    }

    public void setContentColor(Color contentColor) {
        this.contentColor = contentColor;
        fireStateChanged();
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
        fireStateChanged();
    }

    public Font getTipFont() {
        return tipFont;
    }

    public void setTipFont(Font tipFont) {
        this.tipFont = tipFont;
        fireStateChanged();
    }

    public Color getTipColor() {
        return tipColor;
    }

    public void setTipColor(Color tipColor) {
        this.tipColor = tipColor;
        fireStateChanged();
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
        fireStateChanged();
    }

    public int getSpace() {
        return space;
    }

    public void setSpace(int space) {
        this.space = space;
        fireStateChanged();
    }

    public int getTopSpace() {
        return topSpace;
    }

    /**
     * setTopSpace, setBottomSpace, setRightSpace and setClrButtonBorderSize do not call
     * fireStateChanged, so listeners are not told of the new padding.
     */
    public void setTopSpace(int topSpace) {
        this.topSpace = topSpace;
    }

    public int getBottomSpace() {
        return bottomSpace;
    }

    public void setBottomSpace(int bottomSpace) {
        this.bottomSpace = bottomSpace;
    }

    public int getRightSpace() {
        return rightSpace;
    }

    /** Whether the clear button works on a field that is not editable (a value chosen elsewhere). */
    public boolean isCanClearWhenNotEditable() {
        return canClearWhenNotEditable;
    }

    public void setCanClearWhenNotEditable(boolean canClearWhenNotEditable) {
        this.canClearWhenNotEditable = canClearWhenNotEditable;
    }

    public void setRightSpace(int rightSpace) {
        this.rightSpace = rightSpace;
    }

    public int getClrButtonSize() {
        return clrButtonSize;
    }

    public void setClrButtonSize(int clrButtonSize) {
        this.clrButtonSize = clrButtonSize;
        fireStateChanged();
    }

    public int getClrButtonBorderSize() {
        return clrButtonBorderSize;
    }

    public void setClrButtonBorderSize(int clrButtonBorderSize) {
        this.clrButtonBorderSize = clrButtonBorderSize;
    }

    /**
     * Returns the stored array itself, so writing into it changes the model without notifying
     * listeners.
     */
    public Color[] getGlobalColor() {
        return color;
    }

    public void setColor(Color[] color) {
        this.color = color;
        fireStateChanged();
    }

    public Rectangle getClrButtonArea() {
        return clrButtonArea;
    }

    /**
     * Replaces the stored reference. The rectangle passed in becomes the one that the four-int
     * overload later mutates.
     */
    public void setClrButtonArea(Rectangle clrButtonArea) {
        this.clrButtonArea = clrButtonArea;
        fireStateChanged();
    }

    /**
     * Mutates the existing rectangle through setBounds, so a Rectangle previously returned by
     * getClrButtonArea reflects the new bounds.
     */
    public void setClrButtonArea(int x, int y, int width, int height) {
        this.clrButtonArea.setBounds(x, y, width, height);
        fireStateChanged();
    }

    public boolean isHoverOnClrButton() {
        return hoverOnClrButton;
    }

    public void setHoverOnClrButton(boolean hoverOnClrButton) {
        this.hoverOnClrButton = hoverOnClrButton;
        fireStateChanged();
    }

    public boolean isPressClrButton() {
        return pressClrButton;
    }

    public void setPressClrButton(boolean pressClrButton) {
        this.pressClrButton = pressClrButton;
        fireStateChanged();
    }

    public boolean isIsFocus() {
        return isFocus;
    }

    /**
     * Focus also sets the border thickness. Gaining focus sets borderSize to
     * INNER_COMP_BORDER_SIZE and losing it restores COMP_BORDER_SIZE, overwriting any value set
     * through setBorderSize.
     */
    public void setIsFocus(boolean isFocus) {
        this.isFocus = isFocus;

        if (this.isFocus) {
            this.borderSize = adapter.getGlobalBaseSize("INNER_COMP_BORDER_SIZE");
        } else {
            this.borderSize = adapter.getGlobalBaseSize("COMP_BORDER_SIZE");
        }

        fireStateChanged();
    }

    public boolean isCanEdited() {
        return canEdited;
    }

    public void setCanEdited(boolean canEdited) {
        this.canEdited = canEdited;
        fireStateChanged();
    }

    /**
     * Changes only the enabled flag and the colors; canEdited is left as it is. Disabled uses
     * BACKGROUND_DISABLED_LIGHT_GRAY for color[0], the border and the background. Enabled restores
     * DEEP_BLUE, DEEP_BLUE and WHITE, the same values init assigns. Each branch makes three firing
     * setter calls, so listeners receive three change events per call.
     */
    public void setEnabled(boolean canEdited) {
        this.enabled = canEdited;
        if (!canEdited) {
            color[0] = adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY");
            // The array is changed in place first, so setColor stores the same reference it
            // already holds and only fires the change.
            this.setColor(color);
            this.setBorderColor(adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY"));
            this.setBackGroundColor(adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY"));
        } else {
            color[0] = adapter.getGlobalColor("DEEP_BLUE");
            this.setColor(color);
            this.setBorderColor(adapter.getGlobalColor("DEEP_BLUE"));
            this.setBackGroundColor(adapter.getGlobalColor("WHITE"));
        }
    }

    public boolean isIsDataChange() {
        return isDataChange;
    }

    public void setIsDataChange(boolean isDataChange) {
        this.isDataChange = isDataChange;
    }

    public String getText() {
        return text;
    }

    /**
     * Unlike setContent, this setter does not notify listeners.
     */
    public void setText(String text) {
        this.text = text;
    }

    public void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }

    public ChangeListener[] getChangeListeners() {
        return listenerList.getListeners(ChangeListener.class);
    }

    /**
     * Walks the pair array from the end, so the most recently added listener is notified first.
     * Even indexes hold the registered class and odd indexes hold the listener. A single
     * ChangeEvent, with this model as its source, is created lazily on first use and reused for
     * every later notification.
     */
    protected void fireStateChanged() {
        Object[] listeners = listenerList.getListenerList();

        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ChangeListener.class) {
                if (changeEvent == null) {
                    changeEvent = new ChangeEvent(this);
                }

                ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
            }
        }
    }

    public boolean isIsMark() {
        return isMark;
    }

    /**
     * Both fonts switch to SMALL_FONT when the flag is true and back to DESCRIPTION_FONT when it
     * is false.
     */
    public void setIsMark(boolean isMark) {
        this.isMark = isMark;

        String fontKey = isMark ? "SMALL_FONT" : "DESCRIPTION_FONT";
        this.contentFont = adapter.getGlobalFont(fontKey);
        this.tipFont = adapter.getGlobalFont(fontKey);

        fireStateChanged();
    }

    public int getSpacing() {
        return spacing;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public boolean isDistEnCh() {
        return this.isDistinguishEnCh;
    }

    public void setDistEnCh(boolean isDistinguishEnCh) {
        this.isDistinguishEnCh = isDistinguishEnCh;
    }

    public int getMaxInputLength() {
        return maxInputLength;
    }

    public void setMaxInputLength(int maxInputLength) {
        this.maxInputLength = maxInputLength;
    }

    public boolean isInputNumberOnly() {
        return inputNumberOnly;
    }

    /**
     * Compiles the non-digit pattern whether the flag is turned on or off. checkInputText consults
     * it only while the flag is true.
     */
    public void setInputNumberOnly(boolean inputNumberOnly) {
        this.inputNumberOnly = inputNumberOnly;
        this.patternNumberRegex = Pattern.compile("[^0-9]");// 匹配非数字字符
    }

    public boolean isInputDecimalNumberOnly() {
        return inputDecimalNumberOnly;
    }

    /**
     * Compiles the decimal pattern that checkInputText uses to keep the leading number. The strip
     * step in checkInputText builds its own pattern.
     */
    public void setInputDecimalNumberOnly(boolean inputDecimalNumberOnly) {
        this.inputDecimalNumberOnly = inputDecimalNumberOnly;
        this.patternNumberRegex = Pattern.compile("[^0-9\\.E]");// 匹配非数字、点、E的字符
        this.patternDecimalNumberRegex = Pattern.compile("\\d*(\\.\\d*E?\\d*)?");// 匹配十进制数
    }

    /**
     * Returns the filtered text. Null or empty input gives an empty string; number-only mode keeps
     * only the digits; decimal mode keeps the leading decimal; otherwise the input comes back
     * unchanged.
     */
    public String checkInputText(String text) {
        String rtnString = "";
        if (text == null || text.isEmpty()) {
            return rtnString;
        }

        // Example: "12a3" contains a non-digit, so all non-digits are removed and "123" is
        // returned at once. If no non-digit is found, control falls through to the decimal check.
        if (inputNumberOnly) {// 只能输入数字
            Matcher m = patternNumberRegex.matcher(text);// 查找非数字字符
            if (m.find()) {
                rtnString = m.replaceAll("");//去掉非数字字符
                return rtnString;
            }
        }

        // Example: "1..5E3x" loses the 'x', its run of dots collapses to give "1.5E3", and the
        // pattern then matches all of it. "1.2.3" keeps only "1.2", because the match stops before
        // the second dot.
        if (inputDecimalNumberOnly) {// 只能输入十进制数
            Matcher m = Pattern.compile("[^0-9\\.E]").matcher(text);// 查找非法字符
            if (m.find()) {
                text = m.replaceAll("");
            }

            // Collapses each run of dots into one, so "1..5" becomes "1.5" before matching.
            text = text.replaceAll("\\.+", "\\.");
            m = patternDecimalNumberRegex.matcher(text);// 判断是否为十进制数
            // The pattern can match an empty string at index 0, so find succeeds for any text and
            // the greedily matched leading part is returned. "E5" yields "".
            if (m.find()) {
                return m.group();
            }

            return rtnString;
        }
        // Reached when neither mode is on, or when number-only mode found nothing to remove and
        // decimal mode is off.
        return text;
    }
}
