/*
 * Holds the state a date/time editor field draws and edits. That state covers theme-derived
 * colours, fonts and sizes read once in init, layout rectangles filled in later, clear-button
 * hover and press flags, the date with its type code, optional start/end bounds, format patterns
 * and lunar-display options. Most visual setters call the inherited fireStateChanged so observers
 * repaint. Others, such as those for disableColor, borderSize, leftPart, rightPart, style, the
 * bounds, the formats, the lunar flags and defaultDate, only store the value. The rectangles are
 * kept as single objects that their setters resize in place.
 */
package com.dordenia.framework.widget.basic.datetime;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.model.OBaseModel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Date;

/**
 * Values read from UIAdapterUtil are fixed at construction, so later theme changes are not picked
 * up unless the setters are called.
 */
public class ODatetimeEditorModel extends OBaseModel {
	/** DATETIME全部 */
	public static final int DATETIME_ALL = 0;
	/** DATETIME仅日期 */
	public static final int DATETIME_DATE = 1;
	/** DATETIME空 */
	public static final int DATETIME_NULL = 2;

	/** 边框圆角尺寸 */
	private int cornerradius;
	/** 边框颜色 */
	private Color borderColor;
	/** 禁用时背景颜色 */
	private Color disableColor;
	/** 边框尺寸 */
	private float borderSize;
	/** 组件与父容器间距 */
	private int offset;
	/** 内部间距 */
	private int space;
	/** 输入区域右侧内间距 */
	private int rightSpace;
	/** 清空按钮尺寸 */
	private int clrButtonSize;
	/** 清空按钮边框尺寸 */
	private int clrButtonBorderSize;
	/** 清空按钮区域 */
	private Rectangle clrButtonArea;

	/** 开始日期 */
	private Date startDate = null;
	/** 结束日期 */
	private Date endDate = null;

	/** 鼠标是否悬停在清空按钮上 */
	private boolean hoverOnClrButton;
	/** 清空按钮是否按下 */
	private boolean pressClrButton;
	/** 正常文本颜色 */
	private Color txtColor;
	/** 背景颜色 */
	private Color backgroundColor;
	/** 颜色数组 */
	private Color color[];
	/** 文本字体 */
	private Font textFont;
	/** 年月日间距 */
	private int seperatorSpace;
	/** 左侧区域矩形框 */
	private Rectangle simpArea;
	/** 图标区域矩形框 */
	private Rectangle iconArea;
	/** 日历图标 */
	private Image image;
	/** input的左侧长度 */
	private int leftPart;
	/** input的右侧长度 */
	private int rightPart;
	/** 日期时间选择器样式 */
	private ODatetimePickerModel.DateTimePickerStyle style;
	/** 组件状态 */
	private Boolean isEdit;
	/** 组件状态 */
	private Boolean isDelete;
	/** 时间的类型 */
	private Integer dateType;
	/** 时间 */
	private Date date;

	/**
	 * Default pattern strings for date only, hour:minute, and date plus hour:minute. The setters
	 * replace them without raising an event.
	 */
	private String formatYMD = "yyyy-MM-dd";
	private String formatHM = "HH:mm";
	private String formatYMDHM = "yyyy-MM-dd HH:mm";

	/** 默认时间,未设置时取当前时间 */
	private Date defaultDate;
	/** 提示信息 */
	private String tip;
	/** 提示信息字体 */
	private Font tipFont;
	/** 提示信息颜色 */
	private Color tipColor;


	/**
	 * Public and set in init. setIsEdit reads colours through it, so it must stay non-null.
	 */
	public UIAdapterUtil adapter;
	/** 日历对象是否显示日期类型按钮(公历/农历) **/
	private boolean showTypeBtn;

	/**  是否显示农历 */
	private boolean showLunar;
	/**  农历字符串格式 */
	private String formatLunar = " ";


	public ODatetimeEditorModel() {
		super();
		this.init();
	}

	private void init() {
		adapter = UIAdapterUtil.getInstance();

		cornerradius = adapter.getGlobalBaseSize("ROUND_CORNER_SIZE"); // 边框圆角尺寸
		borderColor = adapter.getGlobalColor("DEEP_BLUE");
		txtColor = adapter.getGlobalColor("TEXT_DEEP_GRAY");
		backgroundColor = adapter.getGlobalColor("WHITE");
		disableColor = adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY");
		// Three fixed slots, filled with deep blue at index 0, deep gray text at index 1 and black
		// at index 2.
		color = new Color[3];
		this.color[0] = adapter.getGlobalColor("DEEP_BLUE");
		this.color[1] = adapter.getGlobalColor("TEXT_DEEP_GRAY");
		this.color[2] = adapter.getGlobalColor("BLACK");

		textFont = adapter.getGlobalFont("DESCRIPTION_FONT");
		// The gap between year, month and day reuses the corner-radius size rather than a key of
		// its own.
		seperatorSpace = adapter.getGlobalBaseSize("ROUND_CORNER_SIZE");

		// dateType is left null here, so setDate(Date) will not touch it until a type has been
		// set.
		isEdit = true;
		isDelete = false;

		leftPart = adapter.getGlobalBaseSize("TEXTFIELD_COMP_PADDING");
		// Zero-size rectangles are placeholders. Layout code sizes them through setSimpArea,
		// setIconArea and setClrButtonArea, and those setters mutate these same objects.
		simpArea = new Rectangle(0, 0, 0, 0);
		iconArea = new Rectangle(0, 0, 0, 0);

		borderSize = adapter.getGlobalBaseSize("COMP_BORDER_SIZE");
		rightSpace = adapter.getGlobalBaseSize("TEXTFIELD_COMP_PADDING_RIGHT");
		clrButtonSize = adapter.getGlobalBaseSize("TEXTFIELD_CLEAR_BUTTON_SIZE");
		clrButtonBorderSize = adapter.getGlobalBaseSize("INNER_COMP_BORDER_SIZE");
		offset = adapter.getGlobalBaseSize("COMP_OFFSET_SIZE");
		space = adapter.getGlobalBaseSize("SPACING");

		clrButtonArea = new Rectangle(0, 0, 0, 0);
		hoverOnClrButton = false;
		pressClrButton = false;

		image = adapter.getGlobalImage("/basic/widget/calendar.png");// 日历图标

		tipFont = adapter.getGlobalFont("DESCRIPTION_FONT");
		tipColor = adapter.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY");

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

	/**
	 * Read-only after init, because no setter exists.
	 */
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
	 * Passing a null Boolean throws NullPointerException on unboxing. The nested colour setters
	 * each fire their own event, so one call raises three state changes. For example, false turns
	 * both border and background to the disabled light gray.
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
		return this.isDelete;
	}

	public void setIsDelete(Boolean isDelete) {
		this.isDelete = isDelete;
	}

	public Date getDate() {
		return date;
	}

	/**
	 * Only refreshes dateType when one was already set. For example, with DATETIME_DATE stored, a
	 * non-null date turns it into DATETIME_ALL and a null date into DATETIME_NULL. With dateType
	 * null it stays null.
	 */
	public void setDate(Date date) {
		this.date = date;
		if (this.dateType != null) {
			if (this.date != null) {
				this.dateType = DATETIME_ALL;
			} else {
				this.dateType = DATETIME_NULL;
			}
		}
		fireStateChanged();
	}

	public Integer getDateType() {
		return dateType;
	}

	/**
	 * Raises no event, so a repaint waits for the next firing setter.
	 */
	public void setDateType(int dateType) {
		this.dateType = dateType;
	}

	/**
	 * Sets both values exactly as given, with one event and none of the derivation done in
	 * setDate(Date).
	 */
	public void setDate(Date date, int dateType) {
		this.date = date;
		this.dateType = dateType;
		fireStateChanged();
	}

	public Rectangle getSimpArea() {
		return simpArea;
	}

	/**
	 * Resizes the existing rectangle, so a reference obtained earlier from getSimpArea sees the
	 * new bounds.
	 */
	public void setSimpArea(int x, int y, int width, int height) {
		simpArea.setBounds(x, y, width, height);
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

	public void setClrButtonArea(int x, int y, int width, int height) {
		clrButtonArea.setBounds(x, y, width, height);
		fireStateChanged();
	}

	public Rectangle getIconArea() {
		return iconArea;
	}

	public void setIconArea(int x, int y, int width, int height) {
		iconArea.setBounds(x, y, width, height);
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
		return this.pressClrButton;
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

	/**
	 * Returns the stored array itself, and setColor keeps the caller's array, so writes to its
	 * elements change this model without raising an event.
	 */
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

	/**
	 * showLunar, formatLunar and showTypeBtn are plain stored values with no event. formatLunar
	 * starts as a single space.
	 */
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
	 * When unset, each call returns a new Date for the current moment, so two calls may differ.
	 * When set, it returns the stored object itself, not a copy.
	 */
	public Date getDefaultDate() {
		if (defaultDate == null) {
			return new Date();
		} else {
			return defaultDate;
		}
	}

	public void setDefaultDate(Date defaultDate) {
		this.defaultDate = defaultDate;
	}

	public String getTip() {
		return tip;
	}

	/**
	 * Tip, tip font and tip colour all fire a state change so the hint text is redrawn.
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
