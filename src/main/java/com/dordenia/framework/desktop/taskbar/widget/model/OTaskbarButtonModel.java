/*
 * Holds the drawing state of a taskbar button: colors, text, icon, pressed and hover flags, blink
 * counters and images, hit rectangles for the back-to-desktop and input-method areas, and the last
 * mouse rectangle. The constructor fills sizes, colors and the font from the shared UIAdapterUtil
 * theme by key, leaving the text empty and the icon null. Setters that affect painting call the
 * inherited fireStateChanged; the rest only store the value. The blink thread is held here but
 * never started or stopped by this class.
 */
package com.dordenia.framework.desktop.taskbar.widget.model;

import com.dordenia.framework.base.model.DordeniaBasePanelModel;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;

/**
 * <p>Title: OTaskbarButtonModel</p>
 * <p>Description: Model of OTaskbarButtonModel</p>
 *
 */
public class OTaskbarButtonModel
    extends DordeniaBasePanelModel
{
    // back color of button
    private Color backColor = new Color(46, 162, 221);
    //text of button
    private String text = "";
    //icon of button
    private Image icon = null;

    // blink icons of button

    private Image[] blinkImages = null;
    // icon group of button
    private Image[] iconGroup = null;
    //blink start
    private int BLINK_START = 1;
    //blink end
    private int BLINK_END = 30;
    //blink
    private int blink = BLINK_END;
    //blinkTime
    private int blinkTime;
    //blink Duration
    private int[] blinkDuration;
    // coordinates of "back to desktop"  button of taskbar
    private Rectangle backDesktopBtnRect;
    // coordinates of input method switcher button of taskbar
    private Rectangle taskButtonInputMethodRect;
    //coordinate of mouse
    private Rectangle MouseRect;
    // pressed
    private boolean press = false;
    //hover
    private boolean hover = false;
    //round corner size
    private int roundCornerSize;
    //border size
    private int borderSize;
    // background color of button
    private Color backgroundOutColor;
    /**
     * Inner fill. setPress swaps it between two theme colors, so a value set through
     * setBackgroundInnerColor lasts only until the next press or release.
     */
    private Color backgroundInnerColor;
    private Color inBorderColor;
    private int space;
    //txtFont
    private Font txtFont;
    //Component width
    private int compWidth;
    private UIAdapterUtil uIAdapterUtil;
    //Thread for blinkThread;
    private Thread blinkThread;

    public OTaskbarButtonModel()
    {
        // Three slots each; the images start null and the durations zero until callers fill them.
        iconGroup = new Image[3];
        //init the blinking images
        blinkImages = new Image[3];
        blinkDuration = new int[3];

        press = false;
        hover = false;
        // blink starts equal to BLINK_END (30) from its field initializer, while blinkTime starts
        // at 15; none of these come from the theme.
        blinkTime = 15;
        // The three rectangles start at zero size, so their getters do not return null before
        // first use. Only MouseRect can be replaced, through setMouseRect.
        backDesktopBtnRect = new Rectangle(0,0,0,0);
        taskButtonInputMethodRect = new Rectangle(0,0,0,0);
        MouseRect = new Rectangle(0,0,0,0);
        uIAdapterUtil = UIAdapterUtil.getInstance();
        // Sizes, colors and the font are looked up by key once; later theme changes reach this
        // model only through the setters.
        roundCornerSize = uIAdapterUtil.getGlobalBaseSize("ROUND_CORNER_SIZE");
        borderSize = uIAdapterUtil.getGlobalBaseSize("COMP_BORDER_SIZE");
        backgroundOutColor = uIAdapterUtil.getGlobalColor("BLACK_PER1");
        backgroundInnerColor = uIAdapterUtil.getGlobalColor("WHITE_PER1");
        inBorderColor = uIAdapterUtil.getGlobalColor("WHITE_PER2");
        space = uIAdapterUtil.getGlobalBaseSize("SPACING");
        txtFont = uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");
        compWidth  = uIAdapterUtil.getGlobalBaseSize("TIMEPERIODWIDTH");
    }

    public Color getBackColor()
    {
        return backColor;
    }
    
    /**
     * Fires a state change, so listeners repaint. The setters of the icon group, space, font,
     * width, blink values, images, durations and thread fire none, so changes there repaint only
     * when something else triggers it.
     */
    public void setBackColor(Color backColor)
    {
        this.backColor = backColor;
        this.fireStateChanged();
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
        this.fireStateChanged();
    }

    public Image getIcon()
    {
        return icon;
    }

    public void setIcon(Image icon)
    {
        this.icon = icon;
        this.fireStateChanged();
    }

    public Image[] getIconGroup()
    {
        return iconGroup;
    }

    public void setIconGroup(Image[] iconGroup)
    {
        this.iconGroup = iconGroup;
    }

    public boolean isHover()
    {
        return hover;
    }

    public void setHover(boolean hover)
    {
        this.hover = hover;
        this.fireStateChanged();
    }

    public boolean isPress()
    {
        return press;
    }

    public void setPress(boolean press)
    {
        this.press = press;
        // Pressing darkens the inner fill and releasing restores the constructor's default,
        // discarding any color set through setBackgroundInnerColor. The color changes before
        // firing, so listeners see the new fill.
        if(press)
        {
            backgroundInnerColor = uIAdapterUtil.getGlobalColor("BLACK_PER2");
        }
        else
        {
            backgroundInnerColor = uIAdapterUtil.getGlobalColor("WHITE_PER1");
        }
        this.fireStateChanged();
    }

    public Color getBackgroundOutColor()
    {
        return backgroundOutColor;
    }

    public void setBackgroundOutColor(Color backgroundOutColor)
    {
        this.backgroundOutColor = backgroundOutColor;
        this.fireStateChanged();
    }

    public Color getBackgroundInnerColor()
    {
        return backgroundInnerColor;
    }

    public void setBackgroundInnerColor(Color backgroundInnerColor)
    {
        this.backgroundInnerColor = backgroundInnerColor;
        this.fireStateChanged();
    }

    public Color getInBorderColor()
    {
        return inBorderColor;
    }

    public void setInBorderColor(Color inBorderColor)
    {
        this.inBorderColor = inBorderColor;
        this.fireStateChanged();
    }

    public Rectangle getBackDesktopBtnRect()
    {
        return backDesktopBtnRect;
    }

    public void setBackDesktopBtnRect(int x, int y, int width, int height)
    {
        // Updates the existing Rectangle in place, so a reference obtained from
        // getBackDesktopBtnRect sees the new bounds; no state change is fired.
        backDesktopBtnRect.setBounds(x, y, width, height);
    }

    public Rectangle getTaskButtonInputMethodRect()
    {
        return taskButtonInputMethodRect;
    }

    public void setTaskButtonInputMethodRect(int x, int y, int width, int height)
    {
        // Same in-place update as the back-to-desktop rectangle, also without an event.
        taskButtonInputMethodRect.setBounds(x, y, width, height);
    }

    public Rectangle getMouseRect()
    {
        return MouseRect;
    }

    public void setMouseRect(Rectangle MouseRect)
    {
        // Unlike the two button rectangles, this replaces the reference. Callers keeping the old
        // Rectangle do not see the new one, and a null argument is stored as is.
        this.MouseRect = MouseRect;
    }

    public int getRoundCornerSize()
    {
        return roundCornerSize;
    }

    public void setRoundCornerSize(int roundCornerSize)
    {
        this.roundCornerSize = roundCornerSize;
        this.fireStateChanged();
    }

    public int getBorderSize()
    {
        return borderSize;
    }

    public void setBorderSize(int borderSize)
    {
        this.borderSize = borderSize;
        this.fireStateChanged();
    }

    public int getSpace()
    {
        return space;
    }

    public void setSpace(int space)
    {
        this.space = space;
    }

    public Font getTxtFont()
    {
        return txtFont;
    }

    public void setTxtFont(Font txtFont)
    {
        this.txtFont = txtFont;
    }

    public int getCompWidth()
    {
        return compWidth;
    }

    public void setCompWidth(int compWidth)
    {
        this.compWidth = compWidth;
    }

    public int getBLINK_START()
    {
        return BLINK_START;
    }

    public void setBLINK_START(int BLINK_START)
    {
        // Only stored; changing BLINK_START or BLINK_END does not adjust the current blink value.
        this.BLINK_START = BLINK_START;
    }

    public int getBLINK_END()
    {
        return BLINK_END;
    }

    public void setBLINK_END(int BLINK_END)
    {
        this.BLINK_END = BLINK_END;
    }

    public int getBlink()
    {
        return blink;
    }

    public void setBlink(int blink)
    {
        // No range check against BLINK_START and BLINK_END is made, and no event is fired.
        this.blink = blink;
    }

    public int getBlinkTime()
    {
        return blinkTime;
    }

    public void setBlinkTime(int blinkTime)
    {
        this.blinkTime = blinkTime;
    }

    public Image[] getBlinkImages()
    {
        return blinkImages;
    }

    public void setBlinkImages(Image[] blinkImages)
    {
        // The array is stored by reference, so later writes to it by the caller show up through
        // getBlinkImages.
        this.blinkImages = blinkImages;
    }

    public int[] getBlinkDuration()
    {
        return blinkDuration;
    }

    public void setBlinkDuration(int[] blinkDuration)
    {
        this.blinkDuration = blinkDuration;
    }

    public Thread getBlinkThread()
    {
        return blinkThread;
    }

    public void setBlinkThread(Thread blinkThread)
    {
        this.blinkThread = blinkThread;
    }

}
