package com.dordenia.framework.desktop.taskbar.widget.model;

import com.dordenia.framework.base.model.DordeniaBasePanelModel;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;

/**
 * Most setters call fireStateChanged so listeners repaint; the icon group, blink fields,
 * rectangles, spacing, font and width setters do not, so those changes show only at the next
 * repaint.
 */
public class OTaskbarButtonModel extends DordeniaBasePanelModel {

    private Color backColor = new Color(46, 162, 221);// 按钮背景色
    private String text = ""; // 按钮文字
    private Image icon = null; // 按钮当前显示图片
    /**
     * Three slots; the controller reads index 2 as the image left showing when a blink is stopped.
     */
    private Image[] blinkImages = null;// 按钮闪动时的一组图片
    /**
     * Three slots: 0 normal, 1 hover, 2 pressed, used only when none is null.
     */
    private Image[] iconGroup = null;// 按钮常规状态时的一组图片
    private int BLINK_START = 1; // 按钮开始闪动
    private int BLINK_END = 30; // 按钮闪动结束
    /**
     * The count starts at BLINK_END, so a new button counts as not blinking.
     */
    private int blink = BLINK_END; // 按钮当前闪动次数
    private int blinkTime;// 按钮闪动间隔时间
    private int[] blinkDuration;// 按钮闪动持续时间
    // 用于记录和控制各个区域的活动变量。在Taskbar组件中的功能主要有：
    private Rectangle backDesktopBtnRect; // 记录“返回桌面”按钮矩形区域。
    private Rectangle taskButtonInputMethodRect; // 记录“输入法”按钮矩形区域。

    private Rectangle MouseRect; // 记录鼠标坐标。
    private boolean press;// 当前按钮是否处于按下状态
    private boolean hover;// 当前按钮是否处于悬浮状态，鼠标进入时为true
    private Color backgroundOutColor;// 用于绘制按钮背景的外围部分颜色
    private Color backgroundInnerColor; // 用于绘制按钮背景的内部部分颜色
    private Color inBorderColor; // 按钮内部图片的边框颜色
    private int roundCornerSize; // 按钮图片的圆角半径
    private int borderSize; // 按钮图片的边框大小
    private int space; // 按钮与其它组件的间隔
    private Font txtFont; // 描述信息字体
    private int compWidth; // 按钮组件的长度
    private UIAdapterUtil uIAdapterUtil;
    private Thread blinkThread;
    /**
     * 构造函数，实例化变量，初始化默认界面风格
     */
    public OTaskbarButtonModel() {
        // All slots start null, so until every icon is supplied the button shows press and hover
        // through its background colors.
        iconGroup = new Image[3];
        blinkImages = new Image[3];
        blinkDuration = new int[3];
        press = false; hover = false;
        blinkTime = 50;
        // These rectangles start empty; the int setters below change them in place, so a reference
        // returned by a getter sees later bounds.
        backDesktopBtnRect = new Rectangle(0, 0, 0, 0);
        taskButtonInputMethodRect = new Rectangle(0, 0, 0, 0);
        MouseRect = new Rectangle(0, 0, 0, 0);
        uIAdapterUtil = UIAdapterUtil.getInstance();
        // Sizes, colors and the font are read once from the adapter here; only setPress reads the
        // adapter again.
        roundCornerSize =uIAdapterUtil.getGlobalBaseSize("ROUND_CORNER_SIZE");
        borderSize =uIAdapterUtil.getGlobalBaseSize("COMP_BORDER_SIZE");
        backgroundOutColor =uIAdapterUtil.getGlobalColor("BLACK_PER1");
        backgroundInnerColor =uIAdapterUtil.getGlobalColor("WHITE_PER1");
        inBorderColor =uIAdapterUtil.getGlobalColor("WHITE_PER2");
        space =uIAdapterUtil.getGlobalBaseSize("SPACING");
        txtFont =uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");
        compWidth =uIAdapterUtil.getGlobalBaseSize("TIMEPERIODWIDTH");
    }

    /**
     * @return the backColor
     */
    public Color getBackColor() {
        return backColor;
    }

    /**
     * @param backColor
     *            the backColor to set
     */
    public void setBackColor(Color backColor) {
        this.backColor = backColor;
        fireStateChanged();
    }

    /**
     * @return the text
     */
    public String getText() {
        return text;
    }

    /**
     * @param text
     *            the text to set
     */
    public void setText(String text) {
        this.text = text;
        fireStateChanged();
    }

    /**
     * @return the icon
     */
    public Image getIcon() {
        return icon;
    }

    /**
     * @param icon
     *            the icon to set
     */
    public void setIcon(Image icon) {
        this.icon = icon;
        fireStateChanged();
    }

    /**
     * @return the iconGroup
     */
    public Image[] getIconGroup() {
        return iconGroup;
    }

    /**
     * @param iconGroup
     *            the iconGroup to set
     */
    public void setIconGroup(Image[] iconGroup) {
        // No change event is fired, so the new images appear only once setIcon or another change
        // triggers a repaint. Needs at least three slots, since the controller reads indexes 0 to
        // 2.
        this.iconGroup = iconGroup;
    }

    /**
     * @return the hover
     */
    public boolean isHover() {
        return hover;
    }

    /**
     * @param hover
     *            the hover to set
     */
    public void setHover(boolean hover) {
        this.hover = hover;
        fireStateChanged();
    }

    /**
     * @return the press
     */
    public boolean isPress() {
        return press;
    }

    /**
     * @param press
     *            the press to set
     */
    public void setPress(boolean press) {
        this.press = press;
        // Pressing swaps the inner background between BLACK_PER2 and WHITE_PER1, replacing any
        // color set through setBackgroundInnerColor.
        if (press) {
            backgroundInnerColor =
            		uIAdapterUtil.getGlobalColor("BLACK_PER2");
        } else {
            backgroundInnerColor =
            		uIAdapterUtil.getGlobalColor("WHITE_PER1");
        }
        fireStateChanged();
    }

    /**
     * @return the backgroundOutColor
     */
    public Color getBackgroundOutColor() {
        return backgroundOutColor;
    }

    /**
     * @param backgroundOutColor
     *            the backgroundOutColor to set
     */
    public void setBackgroundOutColor(Color backgroundOutColor) {
        this.backgroundOutColor = backgroundOutColor;
        fireStateChanged();
    }

    /**
     * @return the backgroundInnerColor
     */
    public Color getBackgroundInnerColor() {
        return backgroundInnerColor;
    }

    /**
     * @param backgroundInnerColor
     *            the backgroundInnerColor to set
     */
    public void setBackgroundInnerColor(Color backgroundInnerColor) {
        this.backgroundInnerColor = backgroundInnerColor;
        fireStateChanged();
    }

    /**
     * @return the inBorderColor
     */
    public Color getInBorderColor() {
        return inBorderColor;
    }

    /**
     * @param inBorderColor
     *            the inBorderColor to set
     */
    public void setInBorderColor(Color inBorderColor) {
        this.inBorderColor = inBorderColor;
        fireStateChanged();
    }

    /**
     * @return the backDesktopBtnRect
     */
    public Rectangle getBackDesktopBtnRect() {
        return backDesktopBtnRect;
    }

    /**
     * Sets the bounds of the backDesktopBtnRect
     */
    public void setBackDesktopBtnRect(int x, int y, int width, int height) {
        // Changes the existing instance rather than replacing it.
        backDesktopBtnRect.setBounds(x, y, width, height);
    }

    /**
     * @return the taskButtonInputMethodRect
     */
    public Rectangle getTaskButtonInputMethodRect() {
        return taskButtonInputMethodRect;
    }

    /**
     * Sets the bounds of the taskButtonInputMethodRect
     */
    public void setTaskButtonInputMethodRect(int x, int y, int width, int height) {
        this.taskButtonInputMethodRect.setBounds(x, y, width, height);
    }

    /**
     * @return the MouseRect
     */
    public Rectangle getMouseRect() {
        return MouseRect;
    }

    /**
     * @param mouseRect
     *            the MouseRect to set
     */
    public void setMouseRect(Rectangle mouseRect) {
        // Unlike the other two rectangles, this replaces the instance, so references taken earlier
        // keep the old bounds.
        this.MouseRect = mouseRect;
    }

    /**
     * @return the roundCornerSize
     */
    public int getRoundCornerSize() {
        return roundCornerSize;
    }

    /**
     * @param roundCornerSize
     *            the roundCornerSize to set
     */
    public void setRoundCornerSize(int roundCornerSize) {
        this.roundCornerSize = roundCornerSize;
        fireStateChanged();
    }

    /**
     * @return the borderSize
     */
    public int getBorderSize() {
        return borderSize;
    }

    /**
     * @param borderSize
     *            the borderSize to set
     */
    public void setBorderSize(int borderSize) {
        this.borderSize = borderSize;
        fireStateChanged();
    }
    /**
     * @return the space
     */
    public int getSpace() {
        return space;
    }

    /**
     * @param space
     *            the space to set
     */
    public void setSpace(int space) {
        this.space = space;
    }

    /**
     * @return the txtFont
     */
    public Font getTxtFont() {
        return txtFont;
    }

    /**
     * @param txtFont
     *            the txtFont to set
     */
    public void setTxtFont(Font txtFont) {
        this.txtFont = txtFont;
    }

    /**
     * @return the compWidth
     */
    public int getCompWidth() {
        return compWidth;
    }

    /**
     * @param compWidth
     *            the compWidth to set
     */
    public void setCompWidth(int compWidth) {
        this.compWidth = compWidth;
    }

    /**
     * @return the bLINK_START
     */
    public int getBLINK_START() {
        return BLINK_START;
    }

    /**
     * @param bLINK_START
     *            the bLINK_START to set
     */
    public void setBLINK_START(int bLINK_START) {
        BLINK_START = bLINK_START;
    }

    /**
     * @return the bLINK_END
     */
    public int getBLINK_END() {
        return BLINK_END;
    }

    /**
     * @param bLINK_END the bLINK_END to set
     */
    public void setBLINK_END(int bLINK_END) {
        BLINK_END = bLINK_END;
    }

    /**
     * @return the blink
     */
    public int getBlink() {
        return blink;
    }

    /**
     * @param blink the blink to set
     */
    public void setBlink(int blink) {
        // The controller writes BLINK_END here to mark a stopped blink; no change event is fired.
        this.blink = blink;
    }

    /**
     * @return the blinkTime
     */
    public int getBlinkTime() {
        return blinkTime;
    }

    /**
     * @param blinkTime the blinkTime to set
     */
    public void setBlinkTime(int blinkTime) {
        this.blinkTime = blinkTime;
    }

    /**
     * @return the blinkImages
     */
    public Image[] getBlinkImages() {
        return blinkImages;
    }

    /**
     * @param blinkImages the blinkImages to set
     */
    public void setBlinkImages(Image[] blinkImages) {
        // Needs at least three slots, since the controller reads index 2 when stopping a blink.
        this.blinkImages = blinkImages;
    }

    /**
     * @return the blinkDuration
     */
    public int[] getBlinkDuration() {
        return blinkDuration;
    }

    /**
     * @param blinkDuration the blinkDuration to set
     */
    public void setBlinkDuration(int[] blinkDuration) {
        this.blinkDuration = blinkDuration;
    }

    /**
     * @return the blinkThread
     */
    public Thread getBlinkThread() {
        return blinkThread;
    }

    /**
     * @param blinkThread the blinkThread to set
     */
    public void setBlinkThread(Thread blinkThread) {
        // The controller stops the blink on press only when this is not null.
        this.blinkThread = blinkThread;
    }

}
