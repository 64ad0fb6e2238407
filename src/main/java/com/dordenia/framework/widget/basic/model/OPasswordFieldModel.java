/*
 * Holds the look and the interaction state of a password field that has a clear button and a
 * show-password toggle, and notifies registered ChangeListeners after most changes. The
 * constructor fills sizes, fonts, colors and the lock and unlock images from the shared
 * UIAdapterUtil instance, and only then creates the listener list. Most setters store their value
 * and call fireStateChanged, which hands one reused ChangeEvent to every registered listener. The
 * padding setters, setClrButtonBorderSize, setSpacing and the image setters only store their
 * value. setIsFocus and setCanEdited derive border size or colors from adapter values, so they
 * replace whatever the plain setters had set.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 *密码框样式数据模型
 */
public class OPasswordFieldModel {

    // 高度
    private int height;

    // 背景颜色圆角大小
    private int roundCornerSize;

    // 边框大小
    private int borderSize;

    // 偏移量
    private int offset;

    // 边框颜色
    private Color borderColor;

    // 背景颜色
    private Color backGroundColor;

    // 预填内容 
    private String content;

    // 预填内容字体
    private Font contentFont;

    // 预填内容颜色
    private Color contentColor;

    // 提示文字
    private String tip;

    // 提示文字字体
    private Font tipFont;

    // 提示文字颜色 
    private Color tipColor;

    // 文本框距离边框的间隔距离
    private int space;
    
    /**
     * Top, bottom and right paddings are read from the adapter in init; unlike setSpace, their
     * setters fire no change event.
     */
    private int topSpace;
    
    private int bottomSpace;
    
    private int rightSpace;

    // 清除按钮尺寸
    private int clrButtonSize;

    // 清除按钮边框厚度
    private int clrButtonBorderSize;

    // 清除按钮颜色
    private Color[] color;

    // 清除按钮点击区域
    private Rectangle clrButtonArea;

    // 鼠标在清除按钮上标识
    private boolean hoverOnClrButton;

    // 清除按钮点击标识
    private boolean pressClrButton;

    // 是否获取焦点
    private boolean isFocus;

    // 是否可编辑
    private boolean canEdited;

    //间隔
    private int spacing;

    //几何转换工具
    public UIAdapterUtil adapter;

    /**
     * Built on the first notification that finds a listener and reused for every later one; its
     * source is this model.
     */
    protected transient ChangeEvent changeEvent;

    /**
     * Created after init runs. init assigns fields directly rather than through setters, because a
     * setter would call fireStateChanged while this list is still null.
     */
    protected EventListenerList listenerList;

    //是否显示显示密码按钮
    private boolean canShowPwd;

    //是否显示密码
    private boolean showPassword;

    //显示密码按钮点击区域
    private Rectangle areaShowPassword;

    //锁图标
    private Image imageLock;

    //解锁图标
    private Image imageUnlock;

    public OPasswordFieldModel() {
        this.init();
        changeEvent = null;
        listenerList = new EventListenerList();
    }

	private void init() {

        adapter = UIAdapterUtil.getInstance();

        roundCornerSize = adapter.getGlobalBaseSize("ROUND_CORNER_SIZE");

        borderSize = adapter.getGlobalBaseSize("COMP_BORDER_SIZE");

        space = adapter.getGlobalBaseSize("TEXTFIELD_COMP_PADDING");

        // Integer division halves the adapter value and drops the remainder, so a padding of 9
        // gives a rightSpace of 4.
        rightSpace = adapter.getGlobalBaseSize("TEXTFIELD_COMP_PADDING_RIGHT") / 2;
        
        topSpace = adapter.getGlobalBaseSize("TEXTFIELD_COMP_PADDING_TOP");

        bottomSpace = adapter.getGlobalBaseSize("TEXTFIELD_COMP_PADDING_BOTTOM");

        clrButtonSize = adapter.getGlobalBaseSize("TEXTFIELD_CLEAR_BUTTON_SIZE");

        clrButtonBorderSize = adapter.getGlobalBaseSize("INNER_COMP_BORDER_SIZE");

        offset = adapter.getGlobalBaseSize("COMP_OFFSET_SIZE");

        borderColor = adapter.getGlobalColor("DEEP_BLUE"); ;

        backGroundColor = adapter.getGlobalColor("WHITE"); ;

        contentFont = adapter.getGlobalFont("DESCRIPTION_FONT"); ;

        contentColor = adapter.getGlobalColor("TEXT_DEEP_GRAY"); ;

        tipFont = adapter.getGlobalFont("DESCRIPTION_FONT"); ;

        tipColor = adapter.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY");

        imageLock = adapter.getGlobalImage("/basic/widget/lock.png");
        imageUnlock = adapter.getGlobalImage("/basic/widget/unlock.png");

        color = new Color[3];
        //DEEP_BLUE
        color[0] = adapter.getGlobalColor("DEEP_BLUE");
        //TEXT_DEEP_GRAY
        color[1] = adapter.getGlobalColor("TEXT_DEEP_GRAY");
        //BLACK
        color[2] = adapter.getGlobalColor("BLACK");

        // Empty rectangles at the origin contain no point, so hit tests against the clear and
        // show-password buttons fail until their bounds are set through the setters.
        clrButtonArea = new Rectangle(0, 0, 0, 0);
        areaShowPassword = new Rectangle(0, 0, 0, 0);
        hoverOnClrButton = false;
        pressClrButton = false;
        canShowPwd = true;
        showPassword = false;

        spacing = adapter.getGlobalBaseSize("SPACING");
    }

    /**
     * 获取高度
     */
    public int getHeight() {
        // Returns 0 until setHeight is called, since init does not assign height.
        return height;
    }

    /**
     * 设置高度
     *
     * @param height<br>高度，>=0
     */
    public void setHeight(int height) {
        this.height = height;
        // Listeners are notified even when the new value equals the old one; the notifying setters
        // make no comparison.
        fireStateChanged();
    }

    /**
     * 获取圆角大小
     */
    public int getRoundCornerSize() {
        return roundCornerSize;
    }

    /**
     * 设置圆角大小
     *
     * @param roundCornerSize
     *
     */
    public void setRoundCornerSize(int roundCornerSize) {
        this.roundCornerSize = roundCornerSize;
        fireStateChanged();
    }

    /**
     * 获取边框大小
     */
    public int getBorderSize() {
        return borderSize;
    }

    /**
     * 设置边框大小
     *
     * @param borderSize
     *
     */
    public void setBorderSize(int borderSize) {
        this.borderSize = borderSize;
        fireStateChanged();
    }

    /**
     * 获取边框颜色
     */
    public Color getBorderColor() {
        return borderColor;
    }

    /**
     * 设置边框颜色
     *
     * @param borderColor
     *
     */
    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
        fireStateChanged();
    }

    /**
     * 获取背景填充颜色
     */
    public Color getBackGroundColor() {
        return backGroundColor;
    }

    /**
     * 设置背景填充颜色
     *
     * @param backGroundColor
     *
     */
    public void setBackGroundColor(Color backGroundColor) {
        this.backGroundColor = backGroundColor;
        fireStateChanged();
    }

    public String getContent() {
        return content;
    }

    /**
     * 设置预填内容
     */
    public void setContent(String content) {
        this.content = content;
        fireStateChanged();
    }

    /**
     * 获取预填内容字体
     */
    public Font getContentFont() {
        return contentFont;
    }

    /**
     * 设置预填内容字体
     *
     * @param contentFont
     *
     */
    public void setContentFont(Font contentFont) {
        this.contentFont = contentFont;
        fireStateChanged();
    }

    /**
     * 获取预填内容颜色
     */
    public Color getContentColor() {
        return contentColor;
    }

    /**
     * 设置预填内容颜色
     *
     * @param contentColor
     *
     */
    public void setContentColor(Color contentColor) {
        this.contentColor = contentColor;
        fireStateChanged();
    }

    public String getTip() {
        return tip;
    }

    /**
     * 设置提示文字
     */
    public void setTip(String tip) {
        this.tip = tip;
        fireStateChanged();
    }

    /**
     * 获取提示字体
     */
    public Font getTipFont() {
        return tipFont;
    }

    /**
     * 设置提示文字字体
     *
     * @param tipFont
     *
     */
    public void setTipFont(Font tipFont) {
        this.tipFont = tipFont;
        fireStateChanged();
    }

    /**
     * 获取提示文字颜色
     */
    public Color getTipColor() {
        return tipColor;
    }

    /**
     * 设置提示文字颜色
     *
     * @param tipColor
     *
     */
    public void setTipColor(Color tipColor) {
        this.tipColor = tipColor;
        fireStateChanged();
    }

    /**
     * 获取文本框与边框的间距
     */
    public int getSpace() {
        return space;
    }

    /**
     * 设置文本框与边框的间距
     *
     * @param space
     *
     */
    public void setSpace(int space) {
        this.space = space;
        fireStateChanged();
    }

    public int getTopSpace() {
		return topSpace;
	}

	public void setTopSpace(int topSpace) {
		// Stores the value without firing a change event, so listeners see it only when some other
		// call notifies them.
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

	public void setRightSpace(int rightSpace) {
		this.rightSpace = rightSpace;
	}

	/**
     * 获取偏移量
     */
    public int getOffset() {
        return offset;
    }

    /**
     * 设置偏移量
     *
     * @param offset
     *
     */
    public void setOffset(int offset) {
        this.offset = offset;
        fireStateChanged();
    }

    /**
     * 获取按钮尺寸
     */
    public int getClrButtonSize() {
        return clrButtonSize;
    }

    /**
     * 设置按钮尺寸
     *
     * @param clrButtonSize
     *
     */
    public void setClrButtonSize(int clrButtonSize) {
        this.clrButtonSize = clrButtonSize;
        fireStateChanged();
    }

    public int getClrButtonBorderSize() {
        return clrButtonBorderSize;
    }

    /**
     * 设置清除按钮边框大小
     *
     * @param clrButtonBorderSize
     *
     */
    public void setClrButtonBorderSize(int clrButtonBorderSize) {
        // No change event is fired here, unlike setClrButtonSize.
        this.clrButtonBorderSize = clrButtonBorderSize;
    }

    /**
     * Returns the model's own array, not a copy, so writing into its elements changes the
     * clear-button colors without notifying listeners.
     */
    public Color[] getGlobalColor() {
        return color;
    }

    /**
     * 设置控件颜色数组
     *
     * @param color
     *
     */
    public void setColor(Color[] color) {
        this.color = color;
        fireStateChanged();
    }

    public Rectangle getClrButtonArea() {
        return clrButtonArea;
    }

    /**
     * 设置清除按钮区域
     *
     * @param clrButtonArea
     *
     */
    public void setClrButtonArea(Rectangle clrButtonArea) {
        // Keeps the caller's Rectangle itself, so a later call to the four-int overload resizes
        // that same object in place.
        this.clrButtonArea = clrButtonArea;
        fireStateChanged();
    }

    /**
     * 设置清除按钮区域
     *
     * @param x的值，y的值，width(宽)，height(高)
     *
     */
    public void setClrButtonArea(int x, int y, int width, int height) {
        // Changes the current Rectangle instead of replacing it, so any reference obtained earlier
        // from getClrButtonArea sees the new bounds.
        clrButtonArea.setBounds(x, y, width, height);
        fireStateChanged();
    }

    public boolean isHoverOnClrButton() {
        return hoverOnClrButton;
    }

    /**
     * 设置鼠标是否悬浮在清除按钮上
     *
     * @param hoverOnClrButton
     *
     */
    public void setHoverOnClrButton(boolean hoverOnClrButton) {
        this.hoverOnClrButton = hoverOnClrButton;
        fireStateChanged();
    }

    public boolean isPressClrButton() {
        return pressClrButton;
    }

    /**
     * 设置鼠标是否按下清除按钮
     *
     * @param pressClrButton
     *
     */
    public void setPressClrButton(boolean pressClrButton) {
        this.pressClrButton = pressClrButton;
        fireStateChanged();
    }

    public boolean isIsFocus() {
        return isFocus;
    }

    /**
     * 获取间距
     */
    public int getSpacing() {
        return spacing;
    }

    /**
     * 设置间距
     *
     * @param spacing
     *
     */
    public void setSpacing(int spacing) {
        // Stored without a change event.
        this.spacing = spacing;
    }

    /**
     * 设置是否获取焦点
     *
     * @param isFocus
     *
     */
    public void setIsFocus(boolean isFocus) {
        // Focus switches borderSize between the INNER_COMP_BORDER_SIZE and COMP_BORDER_SIZE
        // adapter values, discarding any value set through setBorderSize; one event is fired
        // afterwards.
        this.isFocus = isFocus;
        if (isFocus) {
            borderSize = adapter.getGlobalBaseSize("INNER_COMP_BORDER_SIZE");
        } else {
            borderSize = adapter.getGlobalBaseSize("COMP_BORDER_SIZE");
        }
        fireStateChanged();
    }

    public boolean isCanEdited() {
        return canEdited;
    }

    /**
     * 设置是否可编辑
     *
     * @param canEdited
     *
     */
    public void setCanEdited(boolean canEdited) {
        // Each branch goes through setBorderColor and setBackGroundColor, so listeners get two
        // events per call and any custom colors are replaced. A disabled field uses one gray for
        // both border and background; an enabled one gets a DEEP_BLUE border on WHITE.
        this.canEdited = canEdited;
        if (!canEdited) {
            setBorderColor(adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY"));
            setBackGroundColor(adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY"));
        } else {
            setBorderColor(adapter.getGlobalColor("DEEP_BLUE"));
            setBackGroundColor(adapter.getGlobalColor("WHITE"));
        }
    }

    /**
     * 获取显示密码按钮区域
     * @return
     */
    public Rectangle getAreaShowPassword() {
        return areaShowPassword;
    }

    /**
     * 设置显示密码按钮区域
     *
     * @param areaShowPassword
     */
    public void setAreaShowPassword(Rectangle areaShowPassword) {
        this.areaShowPassword = areaShowPassword;
        fireStateChanged();
    }

    /**
     * 获取锁图
     * @return
     */
    public Image getImageLock() {
        return imageLock;
    }

    /**
     * 设置锁图
     * @param imageLock
     */
    public void setImageLock(Image imageLock) {
        // The image setters store the reference without a change event.
        this.imageLock = imageLock;
    }

    /**
     * 获取解锁图
     * @return
     */
    public Image getImageUnlock() {
        return imageUnlock;
    }

    /**
     * 设置解锁图
     * @param imageUnlock
     */
    public void setImageUnlock(Image imageUnlock) {
        this.imageUnlock = imageUnlock;
    }

    /**
     * 获取是否显示密码
     * @return
     */
    public boolean isShowPassword() {
        return showPassword;
    }

    /**
     * 设置是否显示密码
     *
     * @param showPassword
     */
    public void setShowPassword(boolean showPassword) {
        this.showPassword = showPassword;
        fireStateChanged();
    }

    /**
     * 获取是否可显示密码
     * @return
     */
    public boolean isCanShowPwd() {
        return canShowPwd;
    }

    /**
     * 设置是否可显示密码
     *
     * @param canShowPwd
     */
    public void setCanShowPwd(boolean canShowPwd) {
        this.canShowPwd = canShowPwd;
        fireStateChanged();
    }

    /**
     * EventListenerList keeps duplicates, so a listener added twice is notified twice and must be
     * removed twice.
     */
    public void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }

    /**
     * The list builds a new array here, so changing the returned array does not alter the
     * registrations.
     */
    public ChangeListener[] getChangeListeners() {
        return listenerList.getListeners(ChangeListener.class);
    }

    protected void fireStateChanged() {
        // getListenerList holds pairs of type then listener, so the loop steps two at a time from
        // the last pair, and the most recently added listener is notified first.
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ChangeListener.class) {
                // With no listeners the loop body never runs and no event object is created.
                if (changeEvent == null) {
                    changeEvent = new ChangeEvent(this);
                }

                ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
            }
        }
    }
}
