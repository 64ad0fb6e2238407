/*
 * Holds the value, the date style and limits, and the look of a date or time editor field. init
 * fills colors, sizes, font and calendar image from the UIAdapterUtil theme, and starts the field
 * editable with no clear button. Most setters call fireStateChanged so a listener such as the
 * editor UI can repaint. The setters for disable color, border size, left and right parts, delete
 * flag, style, limits and formats do not notify, so a change to those shows only on a later
 * repaint. The three area rectangles are changed in place by their setters, never replaced.
 */
package com.dordenia.framework.widget.basic.datetime;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.model.OBaseModel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Date;

public class ODatetimeEditorModel extends OBaseModel
{
    /**
     * Chooses which of the three format strings the UI uses: one for DATE, one for TIME, and one
     * for any other style.
     */
    private ODatetimePickerModel.DateTimePickerStyle style;
    /**
     * These flags are boxed, and setIsEdit and the UI unbox them, so null throws
     * NullPointerException there.
     */
    private Boolean isEdit;
    /**
     * When true, and the field is editable with a non-empty date, the UI draws the clear button.
     */
    private Boolean isDelete;
    private Date date;
    /**
     * Null means no limit; the setters for both limits store the value without notifying.
     */
    private Date startDate = null;
    private Date endDate = null;
    private int cornerradius;
    private Color borderColor;
    private float borderSize;
    private int offset;
    private int space;
    private int rightSpace;
    private int clrButtonSize;
    private int clrButtonBorderSize;
    /**
     * Bounds of the clear cross; the UI draws from this rectangle's origin and skips the cross
     * while the rectangle is empty.
     */
    private Rectangle clrButtonArea;

    /**
     * Hover and press pick the clear button color, with press taking precedence over hover.
     */
    private boolean hoverOnClrButton;
    private boolean pressClrButton;

    private Color txtColor;
    private Color backgroundColor;
    private Color disableColor;
    /**
     * Clear button colors indexed by state: 0 for normal, 1 for hover, 2 for pressed.
     */
    private Color[] color;
    private Font textFont;
    /**
     * Read from the same theme key as the corner radius.
     */
    private int seperatorSpace;
    /**
     * Outline of the field; the UI builds the rounded shape and the text box from it.
     */
    private Rectangle simpArea;
    private Rectangle iconArea;
    private Image image;
    /**
     * Left inset of the text, added to simpArea.x when the UI places the text.
     */
    private int leftPart;
    /**
     * Not set in init, so it starts at 0.
     */
    private int rightPart;
    /**
     * These patterns are handed to SimpleDateFormat by the UI, which throws
     * IllegalArgumentException for an invalid one.
     */
    private String formatYMD = "yyyy-MM-dd";
    private String formatHM = "HH:mm";
    private String formatYMDHM = "yyyy-MM-dd HH:mm";
    /**
     * Theme source kept for setIsEdit, which reads the colors again on each call.
     */
    public UIAdapterUtil adapter;

    public ODatetimeEditorModel()
    {
        super();
        // init sets fields directly, so no change event goes out during construction.
        init();

    }

    private void init()
    {
        adapter = UIAdapterUtil.getInstance();
        cornerradius = adapter.getGlobalBaseSize("ROUND_CORNER_SIZE");
        borderColor = adapter.getGlobalColor("DEEP_BLUE");
        txtColor = adapter.getGlobalColor("TEXT_DEEP_GRAY");
        backgroundColor = adapter.getGlobalColor("WHITE");
        disableColor = adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY");
        // Three entries, matching the indexes the UI reads for the clear button.
        color = new Color[3];
        color[0] = adapter.getGlobalColor("DEEP_BLUE");
        color[1] = adapter.getGlobalColor("TEXT_DEEP_GRAY");
        color[2] = adapter.getGlobalColor("BLACK");

        textFont = adapter.getGlobalFont("DESCRIPTION_FONT");
        seperatorSpace = adapter.getGlobalBaseSize("ROUND_CORNER_SIZE");

        isEdit = true;
        isDelete = false;
        leftPart = adapter.getGlobalBaseSize("TEXTFIELD_COMP_PADDING");
        // These stay empty until layout code calls the area setters; the UI skips the icon and the
        // clear button while their areas are empty.
        simpArea = new Rectangle(0, 0, 0, 0);
        iconArea = new Rectangle(0, 0, 0, 0);
        // Theme sizes are ints; the border width is kept as a float.
        borderSize = adapter.getGlobalBaseSize("COMP_BORDER_SIZE");

        rightSpace = adapter.getGlobalBaseSize("TEXTFIELD_COMP_PADDING_RIGHT");
        clrButtonSize = adapter.getGlobalBaseSize("TEXTFIELD_CLEAR_BUTTON_SIZE");
        clrButtonBorderSize = adapter.getGlobalBaseSize("INNER_COMP_BORDER_SIZE");
        offset = adapter.getGlobalBaseSize("COMP_OFFSET_SIZE");
        space = adapter.getGlobalBaseSize("SPACING");

        clrButtonArea = new Rectangle(0, 0, 0, 0);
        hoverOnClrButton = false;
        pressClrButton = false;

        image = adapter.getGlobalImage("/basic/widget/calendar.png");
    }

    public int getCornerradius()
    {
        return cornerradius;
    }

    public void setCornerradius(int cornerradius)
    {
        this.cornerradius = cornerradius;
        fireStateChanged();
    }

    public Color getBorderColor()
    {
        return borderColor;
    }

    public void setBorderColor(Color borderColor)
    {
        this.borderColor = borderColor;
        fireStateChanged();
    }

    public Color getDisableColor()
    {
        return disableColor;
    }

    /**
     * Stores the color without notifying.
     */
    public void setDisableColor(Color disableColor)
    {
        this.disableColor = disableColor;
    }

    public float getBorderSize()
    {
        return borderSize;
    }

    public void setBorderSize(float borderSize)
    {
        this.borderSize = borderSize;
    }

    public int getOffset()
    {
        return offset;
    }

    public void setOffset(int offset)
    {
        this.offset = offset;
        fireStateChanged();
    }

    public int getSpace()
    {
        return space;
    }

    public Color getTxtColor()
    {
        return txtColor;
    }

    public void setTxtColor(Color txtColor)
    {
        this.txtColor = txtColor;
        fireStateChanged();
    }

    public Color getBackgroundColor()
    {
        return backgroundColor;
    }

    public void setBackgroundColor(Color backgroundColor)
    {
        this.backgroundColor = backgroundColor;
        fireStateChanged();
    }

    public Font getTextFont()
    {
        return textFont;
    }

    public void setTextFont(Font textFont)
    {
        this.textFont = textFont;
        fireStateChanged();
    }

    public int getSeperatorSpace()
    {
        return seperatorSpace;
    }

    public void setSeperatorSpace(int seperatorSpace)
    {
        this.seperatorSpace = seperatorSpace;
        fireStateChanged();
    }

    public Boolean getIsEdit()
    {
        return isEdit;
    }

    /**
     * Unboxes isEdit, so null throws. Editable restores the blue border and white background;
     * otherwise both turn disabled gray, overwriting any custom colors set before. The two color
     * setters and the final call each fire, so listeners get three events.
     */
    public void setIsEdit(Boolean isEdit)
    {
        this.isEdit = isEdit;
        if (isEdit == false)
        {
            setBorderColor(adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY"));
            setBackgroundColor(adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY"));
        }
        else
        {
            setBorderColor(adapter.getGlobalColor("DEEP_BLUE"));
            setBackgroundColor(adapter.getGlobalColor("WHITE"));
        }
        fireStateChanged();
    }

    public Boolean getIsDelete()
    {
        return isDelete;
    }

    public void setIsDelete(Boolean isDelete)
    {
        // No event is sent; the clear button changes on the next repaint.
        this.isDelete = isDelete;
    }

    public Date getDate()
    {
        return date;
    }

    /**
     * Stores the caller's object, not a copy, then notifies.
     */
    public void setDate(Date date)
    {
        this.date = date;
        fireStateChanged();
    }

    public Rectangle getSimpArea()
    {
        return simpArea;
    }

    /**
     * Changes the existing rectangle, so a reference obtained from getSimpArea sees the new
     * bounds.
     */
    public void setSimpArea(int x, int y, int width, int height)
    {
        simpArea.setBounds(x, y, width, height);
        fireStateChanged();
    }

    public int getLeftPart()
    {
        return leftPart;
    }

    public void setLeftPart(int leftPart)
    {
        this.leftPart = leftPart;
    }

    public int getRightPart()
    {
        return rightPart;
    }

    public void setRightPart(int rightPart)
    {
        this.rightPart = rightPart;
    }

    public Rectangle getClrButtonArea()
    {
        return clrButtonArea;
    }

    public void setClrButtonArea(int x, int y, int width, int height)
    {
        clrButtonArea.setBounds(x, y, width, height);
        fireStateChanged();
    }

    public Rectangle getIconArea()
    {
        return iconArea;
    }

    public void setIconArea(int x, int y, int width, int height)
    {
        iconArea.setBounds(x, y, width, height);
        fireStateChanged();
    }

    public int getClrButtonBorderSize()
    {
        return clrButtonBorderSize;
    }

    public void setClrButtonBorderSize(int clrButtonBorderSize)
    {
        this.clrButtonBorderSize = clrButtonBorderSize;
        fireStateChanged();
    }

    public int getClrButtonSize()
    {
        return clrButtonSize;
    }

    public void setClrButtonSize(int clrButtonSize)
    {
        this.clrButtonSize = clrButtonSize;
        fireStateChanged();
    }

    public boolean isHoverOnClrButton()
    {
        return hoverOnClrButton;
    }

    public void setHoverOnClrButton(boolean hoverOnClrButton)
    {
        this.hoverOnClrButton = hoverOnClrButton;
        fireStateChanged();
    }

    public boolean isPressClrButton()
    {
        return pressClrButton;
    }

    public void setPressClrButton(boolean pressClrButton)
    {
        this.pressClrButton = pressClrButton;
        fireStateChanged();
    }

    public int getRightSpace()
    {
        return rightSpace;
    }

    public void setRightSpace(int rightSpace)
    {
        this.rightSpace = rightSpace;
        fireStateChanged();
    }

    /**
     * Returns the array itself; changing an entry sends no event.
     */
    public Color[] getColor()
    {
        return color;
    }

    public void setColor(Color[] color)
    {
        this.color = color;
        fireStateChanged();
    }

    public Image getImage()
    {
        return image;
    }

    public void setImage(Image image)
    {
        this.image = image;
        fireStateChanged();
    }

    public ODatetimePickerModel.DateTimePickerStyle getStyle()
    {
        return style;
    }

    /**
     * Sends no event; the shown text changes format on the next repaint.
     */
    public void setStyle(ODatetimePickerModel.DateTimePickerStyle style)
    {
        this.style = style;
    }

    public Date getStartDate()
    {
        return startDate;
    }

    public void setStartDate(Date startDate)
    {
        this.startDate = startDate;
    }

    public Date getEndDate()
    {
        return endDate;
    }

    public void setEndDate(Date endDate)
    {
        this.endDate = endDate;
    }

    public String getFormatYMD()
    {
        return formatYMD;
    }

    public void setFormatYMD(String formatYMD)
    {
        this.formatYMD = formatYMD;
    }

    public String getFormatHM()
    {
        return formatHM;
    }

    public void setFormatHM(String formatHM)
    {
        this.formatHM = formatHM;
    }

    public String getFormatYMDHM()
    {
        return formatYMDHM;
    }

    public void setFormatYMDHM(String formatYMDHM)
    {
        this.formatYMDHM = formatYMDHM;
    }

}
