/*
 * Holds the state of a date-time editor field: the value and its type code, the selectable range,
 * theme colors, fonts and sizes, the layout rectangles for text, icon and clear button, display
 * formats, lunar options and tip text. init, run from the constructor, fills the defaults from
 * UIAdapterUtil theme lookups. Many setters call the inherited fireStateChanged after storing;
 * others, including setDisableColor, setBorderSize, setIsDelete, setDateType, the range, format
 * and lunar setters, setStyle and setDefaultDate, only store the value. The three rectangles are
 * created once and resized in place, so references taken from their getters stay current.
 */
package com.dordenia.framework.widget.basic.datetime;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.model.OBaseModel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Date;

public class ODatetimeEditorModel extends OBaseModel {

	/**
	 * Codes held in dateType; setDate(Date) only assigns DATETIME_ALL or DATETIME_NULL, so
	 * DATETIME_DATE enters only through setDateType or setDate(Date, int).
	 */
	public static final int DATETIME_ALL = 0;// 日期时间
	public static final int DATETIME_DATE = 1;// 日期
	public static final int DATETIME_NULL = 2;// 空

	private ODatetimePickerModel.DateTimePickerStyle style;//样式
	
	private Boolean isEdit; // 是否可编辑
	private Boolean isDelete; // 是否显示清空按钮
	private Date date; // 日期时间
	/**
	 * Null until set; while it is null, setDate(Date) leaves it null.
	 */
	private Integer dateType; // 日期时间类型
	private Date startDate = null;//可选择最早日期
	private Date endDate = null;//可选择最晚日期
	private int cornerradius; // 圆角
	private Color borderColor; // 边框颜色
	private float borderSize; // 边框宽度
	private int offset; // 空隙
	private int space; // 间距
	private int rightSpace;//右侧间距
	private int clrButtonSize; // 清除按钮大小
	private int clrButtonBorderSize;  //清除按钮边框大小
	/**
	 * Layout code sets these bounds; they start at zero size, and a zero-size Rectangle contains
	 * no point, so a contains check against them is false until bounds are set.
	 */
	private Rectangle clrButtonArea; //清除按钮区域
	private boolean hoverOnClrButton; //鼠标光标在清除按钮上
	private boolean pressClrButton; //鼠标按下清除按钮

	private Color txtColor; // 文字颜色
	private Color backgroundColor; // 背景颜色
	private Color disableColor; 
	/**
	 * Three entries filled in init in the order deep blue, deep gray text, black; the getter
	 * returns the live array, and changing an element does not fire.
	 */
	private Color[] color; // 分隔符颜色
	private Font textFont;
	private int seperatorSpace; // 分隔符间距
	private Rectangle simpArea; // 区域 带样式的区域
	private Rectangle iconArea; // 图片区域
	private Image image;
	private int leftPart; // 分段左侧间距
	private int rightPart; // 分段右侧间距
	private String formatYMD = "yyyy/MM/dd";
	private String formatHM = "HH:mm";
	private String formatYMDHM = "yyyy/MM/dd HH:mm";
	
	/**
	 * Shared UIAdapterUtil instance used for every theme lookup, including the colors setIsEdit
	 * switches between.
	 */
	public UIAdapterUtil adapter;

	private boolean showTypeBtn;//是否显示公农历切换按钮
	
	private boolean showLunar;//是否以农历显示

	private  String formatLunar=" ";
	private Date defaultDate;//默认时间

	private String tip; //提示文字;
	private Font tipFont; //提示文字字体;
	private Color tipColor; //提示文字颜色;

	public ODatetimeEditorModel()
	{
		init();
	}

	/**
	 * The adapter must be fetched first because every later field reads from it.
	 */
	private void init()
	{
       this.adapter=UIAdapterUtil.getInstance();

		cornerradius = adapter.getGlobalBaseSize("ROUND_CORNER_SIZE");
		borderColor = adapter.getGlobalColor("DEEP_BLUE");
		txtColor = adapter.getGlobalColor("TEXT_DEEP_GRAY");
		backgroundColor = adapter.getGlobalColor("WHITE");
		disableColor=adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY");
		
		color = new Color[3];
		color[0] = adapter.getGlobalColor("DEEP_BLUE");
		color[1] = adapter.getGlobalColor("TEXT_DEEP_GRAY");
		color[2] = adapter.getGlobalColor("BLACK");

		textFont = adapter.getGlobalFont("DESCRIPTION_FONT");
		// Uses the same size key as cornerradius.
		seperatorSpace = adapter.getGlobalBaseSize("ROUND_CORNER_SIZE");
		
		isEdit=true;
		isDelete=false;
		
		leftPart=adapter.getGlobalBaseSize("TEXTFIELD_COMP_PADDING");		
		simpArea=new Rectangle(0,0,0,0);
		iconArea=new Rectangle(0,0,0,0);
		// The integer size from the adapter widens to float here.
		borderSize = adapter.getGlobalBaseSize("COMP_BORDER_SIZE");
		rightSpace = adapter.getGlobalBaseSize("TEXTFIELD_COMP_PADDING_RIGHT");
		
		clrButtonSize=adapter.getGlobalBaseSize("TEXTFIELD_CLEAR_BUTTON_SIZE");
		clrButtonBorderSize = adapter.getGlobalBaseSize("INNER_COMP_BORDER_SIZE");
		offset = adapter.getGlobalBaseSize("COMP_OFFSET_SIZE");
		space = adapter.getGlobalBaseSize("SPACING");
		clrButtonArea=new Rectangle(0, 0, 0, 0);
		hoverOnClrButton=false;
		pressClrButton=false;
		 
		image=adapter.getGlobalImage("/basic/widget/calendar.png");

		this.tipFont=adapter.getGlobalFont("DESCRIPTION_FONT");
		this.tipColor=adapter.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY");
	}

	public int getCornerradius() {
		return cornerradius;
	}

	public void setCornerradius(int cornerradius) {
		this.cornerradius = cornerradius;
		fireStateChanged();
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
		fireStateChanged();
	}
	
	public Color getDisableColor() {
		return disableColor;
	}

	public void setDisableColor(Color disableColor) {
		this.disableColor = disableColor;
	}

	public float getBorderSize() {
		return borderSize;
	}

	public void setBorderSize(float borderSize) {
		this.borderSize = borderSize;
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

	public Color getTxtColor() {
		return txtColor;
	}

	public void setTxtColor(Color txtColor) {
		this.txtColor = txtColor;
		fireStateChanged();
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
		fireStateChanged();
	}

	public Font getTextFont() {
		return textFont;
	}

	public void setTextFont(Font textFont) {
		this.textFont = textFont;
		fireStateChanged();
	}

	public int getSeperatorSpace() {
		return seperatorSpace;
	}

	public void setSeperatorSpace(int seperatorSpace) {
		this.seperatorSpace = seperatorSpace;
		fireStateChanged();
	}

	public Boolean getIsEdit() {
		return isEdit;
	}

	/**
	 * Each color setter fires, then a final fire follows, so one call notifies three times; the
	 * disabled state uses one gray for both border and background and leaves disableColor
	 * unchanged.
	 */
	public void setIsEdit(Boolean isEdit) {
		this.isEdit = isEdit;
		if (!isEdit) {
			this.setBorderColor(adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY"));
			this.setBackgroundColor(adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY"));
		} else {
			this.setBorderColor(adapter.getGlobalColor("DEEP_BLUE"));
			this.setBackgroundColor(adapter.getGlobalColor("WHITE"));
		}
        fireStateChanged();
	}

	public Boolean getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(Boolean isDelete) {
		this.isDelete = isDelete;
	}

	public Date getDate() {
		return date;
	}

	/**
	 * The type is remapped only when already set: with dateType DATETIME_DATE, a non-null date
	 * turns it into DATETIME_ALL and null into DATETIME_NULL; one notification follows.
	 */
	public void setDate(Date date) {
		this.date = date;
		if (dateType != null) {
			if (this.date != null) {
				dateType = DATETIME_ALL;
			} else {
				dateType = DATETIME_NULL;
			}
		}
		fireStateChanged();
	}

	public Integer getDateType() {
		return dateType;
	}

	public void setDateType(int dateType) {
		this.dateType = dateType;
	}
	
	/**
	 * Stores both values exactly as given with no remapping, then notifies once.
	 */
	public void setDate(Date date,int dateType)
	{
		this.date=date;
		this.dateType=dateType;

        fireStateChanged();
	}

	public Rectangle getSimpArea() {
		return simpArea;
	}

	/**
	 * Resizes the existing Rectangle rather than replacing it, so earlier references from
	 * getSimpArea see the new bounds.
	 */
	public void setSimpArea(int x,int y,int w,int h) {
		this.simpArea.setBounds(x, y, w, h);
        fireStateChanged();
	}

	public int getLeftPart() {
		return leftPart;
	}

	public void setLeftPart(int leftPart) {
		this.leftPart = leftPart;
	}
	
	public int getRightPart() {
		return rightPart;
	}

	public void setRightPart(int rightPart) {
		this.rightPart = rightPart;
	}

	public Rectangle getClrButtonArea() {
		return clrButtonArea;
	}

	/**
	 * Updated in place like simpArea; isHoverOnClrButton and isPressClrButton hold the mouse state
	 * for this area and also fire on change.
	 */
	public void setClrButtonArea(int x,int y,int width,int height) {
		this.clrButtonArea.setBounds(x, y, width, height);
        fireStateChanged();
	}
	
	public Rectangle getIconArea() {
		return iconArea;
	}

	public void setIconArea(int x,int y,int width,int height) {
		this.iconArea.setBounds(x, y, width, height);
        fireStateChanged();
	}

	public int getClrButtonBorderSize() {
		return clrButtonBorderSize;
	}

	public void setClrButtonBorderSize(int clrButtonBorderSize) {
		this.clrButtonBorderSize = clrButtonBorderSize;
        fireStateChanged();
	}

	public int getClrButtonSize() {
		return clrButtonSize;
	}

	public void setClrButtonSize(int clrButtonSize) {
		this.clrButtonSize = clrButtonSize;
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

	public int getRightSpace() {
		return rightSpace;
	}

	public void setRightSpace(int rightSpace) {
		this.rightSpace = rightSpace;
		fireStateChanged();
	}

	public Color[] getColor() {
		return color;
	}

	public void setColor(Color[] color) {
		this.color = color;
		fireStateChanged();
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
		fireStateChanged();
	}

	public ODatetimePickerModel.DateTimePickerStyle getStyle() {
		return style;
	}

	public void setStyle(ODatetimePickerModel.DateTimePickerStyle style) {
		this.style = style;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	
	public String getFormatYMD() {
		return formatYMD;
	}

	public void setFormatYMD(String formatYMD) {
		this.formatYMD = formatYMD;
	}

	public String getFormatHM() {
		return formatHM;
	}

	public void setFormatHM(String formatHM) {
		this.formatHM = formatHM;
	}

	public String getFormatYMDHM() {
		return formatYMDHM;
	}

	public void setFormatYMDHM(String formatYMDHM) {
		this.formatYMDHM = formatYMDHM;
	}

	public boolean isShowLunar() {
		return showLunar;
	}

	public void setShowLunar(boolean showLunar) {
		this.showLunar = showLunar;
	}
	public String getFormatLunar() {
		return formatLunar;
	}

	public void setFormatLunar(String formatLunar) {
		this.formatLunar = formatLunar;
	}
	public boolean isShowTypeBtn() {
		return showTypeBtn;
	}

	public void setShowTypeBtn(boolean showTypeBtn) {
		this.showTypeBtn = showTypeBtn;
	}	

	/**
	 * 获取默认时间，未设置时返回当前时间
	 */
	public Date getDefaultDate() {
		// Without a default this builds a new Date on every call, so two calls can differ;
		// otherwise it returns the stored instance, not a copy.
		if(defaultDate==null)
		{
			return new Date();
		}
		return defaultDate;
	}

	/**
	 * 设置默认时间
	 */
	public void setDefaultDate(Date defaultDate) {
		this.defaultDate=defaultDate;
	}

	public String getTip() {
		return tip;
	}

	/**
	 * Starts null; tipFont and tipColor default to the description font and the light disabled
	 * gray from init.
	 */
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
}
