/*
 * Holds the look and input state of a text field: sizes, colors and fonts read from the shared
 * UIAdapterUtil instance at construction, the shown content and tip, the clear-button area and its
 * hover and press flags, focus, edit and enabled flags, and input limits. Most setters store the
 * value and then call fireStateChanged, which hands one shared ChangeEvent to every registered
 * ChangeListener so a view can listen and repaint. Some setters store without notifying, among
 * them the paddings, spacing, text and the length and character flags. checkInputText filters
 * typed text, stripping non-digits once setInputNumberOnly(true) has compiled its pattern.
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

    /**
     * init runs before listenerList is created, so nothing reached from init may call
     * fireStateChanged; as written init only assigns fields. changeEvent starts null and is built
     * at the first notification.
     */
    public OTextFieldModel() {
        init();
        this.changeEvent = null;
        this.listenerList = new EventListenerList();
    }

    /**
     * Each style value is read by key from the UIAdapterUtil singleton and kept in a field; the
     * adapter is queried again only by setIsFocus, setEnabled and setIsMark.
     */
    private void init() {
        this.adapter = UIAdapterUtil.getInstance();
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
        // Three-entry color group handed out by getGlobalColor. Index 0 starts as DEEP_BLUE and is
        // the only slot setEnabled rewrites; indexes 1 and 2 are TEXT_DEEP_GRAY and BLACK.
        color = new Color[3];
        color[0] = adapter.getGlobalColor("DEEP_BLUE");
        color[1] = adapter.getGlobalColor("TEXT_DEEP_GRAY");
        color[2] = adapter.getGlobalColor("BLACK");
        // An empty rectangle lets the four-int setClrButtonArea call setBounds on it before any
        // layout has run.
        clrButtonArea = new Rectangle(0, 0, 0, 0);
        hoverOnClrButton = false;
        pressClrButton = false;
        isMark = false;

        spacing = adapter.getGlobalBaseSize("SPACING");

        // init max input length and distinguish ch and en character
        maxInputLength = -1;
        isDistinguishEnCh = false;

        // Both flags start true. They are separate: setEnabled writes enabled and colors but never
        // canEdited.
        canEdited = true;
        enabled = true;

        // patternNumberRegex stays null here. checkInputText reads it only when inputNumberOnly is
        // true, and setInputNumberOnly, the only place that flag is set to true, also compiles the
        // pattern.
        inputNumberOnly = false;
    }

    /**
     * 获取组件高度
     *
     * @return
     */
    public int getHeight() {
        return height;
    }

    /**
     * 设置组件高度
     *
     * @param height
     */
    public void setHeight(int height) {
        this.height = height;
        // Listeners run synchronously inside this call, on the caller's thread, before setHeight
        // returns; the same holds for every setter that calls fireStateChanged.
        fireStateChanged();
    }

    /**
     * 获取圆角矩形框的圆角尺寸
     *
     * @return
     */
    public int getRoundCornerSize() {
        return roundCornerSize;
    }

    /**
     * 设置圆角矩形框的圆角尺寸
     *
     * @param roundCornerSize
     */
    public void setRoundCornerSize(int roundCornerSize) {
        this.roundCornerSize = roundCornerSize;
        fireStateChanged();
    }

    /**
     * 获取边框尺寸
     *
     * @return
     */
    public int getBorderSize() {
        return borderSize;
    }

    /**
     * 设置边框尺寸
     *
     * @param borderSize 尺寸大小
     */
    public void setBorderSize(int borderSize) {
        this.borderSize = borderSize;
        fireStateChanged();
    }

    /**
     * 获取边框颜色
     *
     * @return
     */
    public Color getBorderColor() {
        return borderColor;
    }

    /**
     * 设置边框颜色
     *
     * @param borderColor
     */
    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
        fireStateChanged();
    }

    /**
     * 获取背景颜色
     *
     * @return
     */
    public Color getBackGroundColor() {
        return backGroundColor;
    }

    /**
     * 设置背景颜色
     *
     * @param backGroundColor
     */
    public void setBackGroundColor(Color backGroundColor) {
        this.backGroundColor = backGroundColor;
        fireStateChanged();
    }

    /**
     * 获取文本内容
     *
     * @return
     */
    public String getContent() {
        return content;
    }

    /**
     * 设置文本内容
     *
     * @param content
     */
    public void setContent(String content) {
        this.content = content;
        fireStateChanged();
    }

    /**
     * 获取文本内容字体
     *
     * @return
     */
    public Font getContentFont() {
        return contentFont;
    }

    /**
     * 设置文本内容字体
     *
     * @param contentFont
     */
    public void setContentFont(Font contentFont) {
        this.contentFont = contentFont;
        fireStateChanged();
    }

    /**
     * 获取文本内容颜色
     *
     * @return
     */
    public Color getContentColor() {
        return contentColor;
    }

    /**
     * 设置文本内容颜色
     *
     * @param contentColor
     */
    public void setContentColor(Color contentColor) {
        this.contentColor = contentColor;
        fireStateChanged();
    }

    /**
     * 获取tip提示字符串
     *
     * @return
     */
    public String getTip() {
        return tip;
    }

    /**
     * 设置tip提示字符串
     *
     * @param tip
     */
    public void setTip(String tip) {
        this.tip = tip;
        fireStateChanged();
    }

    /**
     * 获取提示字符窜的字体
     *
     * @return
     */
    public Font getTipFont() {
        return tipFont;
    }

    /**
     * 设置提示字符串的字体
     *
     * @param tipFont
     */
    public void setTipFont(Font tipFont) {
        this.tipFont = tipFont;
        fireStateChanged();
    }

    /**
     * 获取提示字符串的颜色
     *
     * @return
     */
    public Color getTipColor() {
        return tipColor;
    }

    /**
     * 设置提示字符串的颜色
     *
     * @param tipColor
     */
    public void setTipColor(Color tipColor) {
        this.tipColor = tipColor;
        fireStateChanged();
    }

    /**
     * 获取偏移量
     *
     * @return
     */
    public int getOffset() {
        return offset;
    }

    /**
     * 设置偏移量
     */
    public void setOffset(int offset) {
        this.offset = offset;
        fireStateChanged();
    }

    /**
     * 获取间隔距离
     *
     * @return
     */
    public int getSpace() {
        return space;
    }

    /**
     * 设置间隔距离
     *
     * @param space
     */
    public void setSpace(int space) {
        this.space = space;
        fireStateChanged();
    }

    /**
     * 获取上边文字内容距离
     */
    public int getTopSpace() {
        return topSpace;
    }

    /**
     * 设置上边文字内容距离
     */
    public void setTopSpace(int topSpace) {
        // Unlike most setters here, the topSpace, bottomSpace and rightSpace setters store without
        // firing a change event, so listeners only see the new value on a later notification.
        this.topSpace = topSpace;
    }

    /**
     * 获取下边文字内容距离
     */
    public int getBottomSpace() {
        return bottomSpace;
    }

    /**
     * 设置下边文字内容距离
     */
    public void setBottomSpace(int bottomSpace) {
        this.bottomSpace = bottomSpace;
    }

    /**
     * 获取右边文字内容距离
     */
    public int getRightSpace() {
        return rightSpace;
    }

    /**
     * 设置右边文字内容距离
     */
    public void setRightSpace(int rightSpace) {
        this.rightSpace = rightSpace;
    }

    /**
     * 获取清除按钮的大小
     *
     * @return
     */
    public int getClrButtonSize() {
        return clrButtonSize;
    }

    /**
     * 设置清除按钮的大小
     *
     * @param clrButtonSize
     */
    public void setClrButtonSize(int clrButtonSize) {
        this.clrButtonSize = clrButtonSize;
        fireStateChanged();
    }

    /**
     * 获取清除按钮的边框大小
     *
     * @return
     */
    public int getClrButtonBorderSize() {
        return clrButtonBorderSize;
    }

    /**
     * 设置清除按钮的边框大小
     *
     * @param clrButtonBorderSize
     */
    public void setClrButtonBorderSize(int clrButtonBorderSize) {
        // Also stores without a change event.
        this.clrButtonBorderSize = clrButtonBorderSize;
    }

    /**
     * 获取颜色组
     *
     * @return
     */
    public Color[] getGlobalColor() {
        // Returns the live array, not a copy; writing an element changes the model's colors
        // without notifying listeners.
        return color;
    }

    /**
     * 设置颜色组
     *
     * @param color
     */
    public void setColor(Color[] color) {
        // Keeps the caller's array itself, so later edits to that array show through
        // getGlobalColor.
        this.color = color;
        fireStateChanged();
    }

    /**
     * 获取清除按钮的区域
     *
     * @return
     */
    public Rectangle getClrButtonArea() {
        return clrButtonArea;
    }

    /**
     * 设置清除按钮的区域
     *
     * @param clrButtonArea
     */
    public void setClrButtonArea(Rectangle clrButtonArea) {
        // Keeps the given Rectangle itself; a later call to the four-int overload resizes that
        // same object, so the caller's instance changes too.
        this.clrButtonArea = clrButtonArea;
        fireStateChanged();
    }

    public void setClrButtonArea(int x, int y, int width, int height) {
        // Resizes the existing rectangle in place rather than replacing it, so a reference
        // obtained from getClrButtonArea follows the new bounds.
        clrButtonArea.setBounds(x, y, width, height);
        fireStateChanged();
    }

    /**
     * 获取是否悬浮到清除按钮上
     */
    public boolean isHoverOnClrButton() {
        return hoverOnClrButton;
    }

    /**
     * 设置是否悬浮到清除按钮上
     */
    public void setHoverOnClrButton(boolean hoverOnClrButton) {
        this.hoverOnClrButton = hoverOnClrButton;
        fireStateChanged();
    }

    /**
     * 获取是否按下清除按钮
     *
     * @return
     */
    public boolean isPressClrButton() {
        return pressClrButton;
    }

    /**
     * 设置是否按下清除按钮
     *
     * @param pressClrButton
     */
    public void setPressClrButton(boolean pressClrButton) {
        this.pressClrButton = pressClrButton;
        fireStateChanged();
    }

    /**
     * 获取是否聚焦
     *
     * @return
     */
    public boolean isIsFocus() {
        return isFocus;
    }

    /**
     * 设置是否聚焦
     *
     * @param isFocus
     */
    public void setIsFocus(boolean isFocus) {
        this.isFocus = isFocus;
        // Focus overwrites borderSize from the adapter: INNER_COMP_BORDER_SIZE while focused,
        // COMP_BORDER_SIZE otherwise. A value set through setBorderSize therefore lasts only until
        // the next focus change.
        if (this.isFocus) {
            borderSize = adapter.getGlobalBaseSize("INNER_COMP_BORDER_SIZE");
        } else {
            borderSize = adapter.getGlobalBaseSize("COMP_BORDER_SIZE");
        }
        fireStateChanged();
    }

    /**
     * 获取是否可编辑
     *
     * @return
     */
    public boolean isCanEdited() {
        return canEdited;
    }

    /**
     * 设置是否可编辑
     *
     * @param canEdited
     */
    public void setCanEdited(boolean canEdited) {
        this.canEdited = canEdited;
        fireStateChanged();
    }

    // set text enabled
    public void setEnabled(boolean canEdited) {
        // Only the enabled flag is written here, whatever the parameter is called; canEdited is
        // left as it was.
        this.enabled = canEdited;
        if (!canEdited) {
            // Disabling sets color index 0, the border and the background to
            // BACKGROUND_DISABLED_LIGHT_GRAY. The array is changed in place and then passed back
            // to setColor.
            color[0] = adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY");
            // setColor, setBorderColor and setBackGroundColor each fire, so one setEnabled call
            // sends listeners three change events in either branch.
            setColor(color);
            setBorderColor(adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY"));
            setBackGroundColor(adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY"));

        } else {

            // Re-enabling restores the init defaults, DEEP_BLUE for index 0 and the border and
            // WHITE for the background, overwriting any custom colors set in between.
            color[0] = adapter.getGlobalColor("DEEP_BLUE");
            setColor(color);
            setBorderColor(adapter.getGlobalColor("DEEP_BLUE"));
            setBackGroundColor(adapter.getGlobalColor("WHITE"));
        }
    }

    /**
     * 获取文本框中是否有数据输入标志
     *
     * @return
     */
    public boolean isIsDataChange() {
        return isDataChange;
    }

    /**
     * 设置文本框中是否有数据输入标志
     *
     * @param isDataChange
     */
    public void setIsDataChange(boolean isDataChange) {
        // Stores the flag without a change event.
        this.isDataChange = isDataChange;
    }

    /**
     * 可编辑的文本框
     * 
     * @return text
     */
    public String getText() {
		return text;
    }

    public void setText(String text) {

    	// text is a separate field from content; setting one leaves the other as it was, and this
    	// setter fires no event.
    	this.text = text;
    }

    private int height;
    private int roundCornerSize;
    private int borderSize;
    private int offset;
    private Color borderColor;
    private Color backGroundColor;
    private String content;
    private Font contentFont;
    private Color contentColor;
    private String tip;
    private Font tipFont;
    private Color tipColor;
    private int space;
    private int topSpace;
    private int bottomSpace;
    private int rightSpace;
    private int clrButtonSize;
    private int clrButtonBorderSize;
    private Color[] color;
    private Rectangle clrButtonArea;
    private boolean hoverOnClrButton;
    private boolean pressClrButton;
    private boolean isFocus;
    private boolean canEdited;
    private boolean enabled;
    private boolean isDataChange = false;
    private String text;
    /**
     * Assigned in init and must be non-null for setIsFocus, setEnabled and setIsMark, which read
     * further globals through it.
     */
    public UIAdapterUtil adapter;

    /**
     * Created lazily by fireStateChanged and reused for every later notification; its source is
     * always this model. Being transient, it is left out of serialized form.
     */
    protected transient ChangeEvent changeEvent;
    protected EventListenerList listenerList;

    public void addChangeListener(ChangeListener l) {
        // EventListenerList keeps duplicates, so a listener added twice is notified twice per
        // change.
        listenerList.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }

    public ChangeListener[] getChangeListeners() {
        // Returns a new array holding the listeners registered at the time of the call.
        return listenerList.getListeners(ChangeListener.class);
    }

    protected void fireStateChanged() {
        // The listener list stores pairs in adjacent slots: the type at i and the listener at i +
        // 1. That is why the loop starts at length - 2 and steps by two; walking backwards
        // notifies the most recently added listener first.
        Object[] listeners = listenerList.getListenerList();

        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ChangeListener.class) {
                // The event is built only when at least one ChangeListener is present, and only
                // once per model.
                if (changeEvent == null) {
                    changeEvent = new ChangeEvent(this);
                }
                ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
            }
        }
    }

    // judge the text component is badged the mark character “*”
    private boolean isMark;

    public boolean isIsMark() {
        return isMark;
    }

    public void setIsMark(boolean isMark) {
        // Either value of isMark switches both contentFont and tipFont to SMALL_FONT; passing
        // false does not bring back DESCRIPTION_FONT.
        this.isMark = isMark;
        this.contentFont = adapter.getGlobalFont("SMALL_FONT");
        this.tipFont = adapter.getGlobalFont("SMALL_FONT");
        fireStateChanged();
    }

    // the space between the component's text and the right border
    private int spacing;

    public int getSpacing() {
        return spacing;
    }

    public void setSpacing(int spacing) {
        // Stores without notifying listeners.
        this.spacing = spacing;
    }

    // distinguish ch and en character, default false
    private boolean isDistinguishEnCh;

    public boolean isDistEnCh() {
        return isDistinguishEnCh;
    }

    public void setDistEnCh(boolean isDistinguishEnCh) {
        this.isDistinguishEnCh = isDistinguishEnCh;
    }

    // text component max input length
    private int maxInputLength;

    public int getMaxInputLength() {
        return maxInputLength;
    }

    public void setMaxInputLength(int maxInputLength) {
        // maxInputLength is -1 from init until set and is only stored here; checkInputText applies
        // neither it nor isDistinguishEnCh.
        this.maxInputLength = maxInputLength;
    }

    // judge if only show the number character, default false
    private boolean inputNumberOnly;

    public boolean isInputNumberOnly() {
        return inputNumberOnly;
    }

    public void setInputNumberOnly(boolean isInputNumberOnly) {
        this.inputNumberOnly = isInputNumberOnly;
        // The pattern is compiled on every call, with true or false, so it exists whenever
        // inputNumberOnly is true. It matches any single character outside 0-9.
        patternNumberRegex = Pattern.compile("[^0-9]");
    }

    private Pattern patternNumberRegex;

    /**
     * @param textString input content when keyPress
     * @return the input with non-digit characters removed when only numbers are allowed, "" for null or empty input
     */
    public String checkInputText(final String textString) {

        // Null and empty input both give "", so callers always get a non-null string.
        if (textString == null || textString.isEmpty()) {
            return "";
        }

        // valid number only
        if (inputNumberOnly) {
            // find tests for at least one non-digit, and only then does replaceAll strip all of
            // them. For example, "a1b2" gives "12" and "x" gives "", while an all-digit "42" falls
            // through unchanged.
            Matcher matcherNumber = patternNumberRegex.matcher(textString);
            if (matcherNumber.find()) {
                return matcherNumber.replaceAll("");
            }
        }

        // Reached when digits-only is off or the input holds only digits; the same String comes
        // back.
        return textString;
    }

}
