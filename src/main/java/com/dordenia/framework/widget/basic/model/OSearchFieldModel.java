package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * Model for a search field: sizes, colours, fonts, text, button hit areas and hover, press and
 * focus flags. Most setters call fireStateChanged so that listeners redraw after the change.
 */
public class OSearchFieldModel extends OBaseModel {

	/**
	 * 高度
	 */
	private int height;

	/**
	 * 圆角大小
	 */
	private int roundCornerSize;

	/**
	 * 边框粗细
	 */
	private int borderSize;

	/**
	 * 边框颜色
	 */
	private Color borderColor;

	/**
	 * 背景色
	 */
	private Color backGroundColor;

	/**
	 * 内容
	 */
	private String content;

	/**
	 * 内容字体
	 */
	private Font contentFont;

	/**
	 * 内容字体颜色
	 */
	private Color contentColor;

	/**
	 * 提示语
	 */
	private String tip;

	/**
	 * 提示字体
	 */
	private Font tipFont;

	/**
	 * 提示语颜色
	 */
	private Color tipColor;

	/**
	 * 横向间距
	 */
	private int space;

	/**
	 * 清空按钮大小
	 */
	private int clrButtonSize;

	/**
	 * 清空按钮边框大小
	 */
	private int clrButtonBorderSize;

	/**
	 * 清空按钮颜色
	 */
	private Color[] color;

	/**
	 * 清空按钮区域
	 */
	private Rectangle clrButtonArea;

	/**
	 * 是否悬停在清空按钮上
	 */
	private boolean hoverOnClrButton;

	/**
	 * 是否按下清空按钮
	 */
	private boolean pressClrButton;

	/**
	 * 是否查询和设置
	 */
	private boolean searchAndSet;

	/**
	 * 操作按钮宽度
	 */
	private int btnWidth;

	/**
	 * 操作按钮颜色
	 */
	private Color btnColor;

	/**
	 * 分割线宽度
	 */
	private int cutLineWidth;

	/**
	 * 分割线颜色
	 */
	private Color cutLineColor;

	/**
	 * 查询按钮区域
	 */
	private Rectangle searchBtnArea;

	/**
	 * 是否悬停在查询按钮上
	 */
	private boolean hoverOnSearchBtn;

	/**
	 * 设置按钮区域
	 */
	private Rectangle setBtnArea;

	/**
	 * 是否悬停在设置按钮上
	 */
	private boolean hoverOnSetBtn;

	/**
	 * 查询图标
	 */
	private BufferedImage baseSearchIconSmall;

	/**
	 * 添加图标
	 */
	private BufferedImage baseaddIconSmall;

	/**
	 * 高级操作图标
	 */
	private String baseSettingIconSmall;

	/**
	 * ui适配器
	 */
	private UIAdapterUtil uIAdapterUtil;

	/**
	 * 是否是小尺寸
	 */
	private boolean isSmall;

	/**
	 * 间隙
	 */
	private int spacing;

	/**
	 * 是否聚焦
	 */
	private boolean isFocus;

	/**
	 * 最大输入长度
	 */
	private int maxInputLength;

	/**
	 * 是否区分英文和汉字
	 */
	private boolean isDistinguishEnCh;

	/**
	 * 是否有水印
	 */
	private boolean isMark;

	/**
	 * 是否可用
	 */
	private boolean enable;

	/**
	 * 是否唯左样式
	 */
	private boolean leftStyle;

	/**
	 * constructor
	 */
	public OSearchFieldModel() {
		// 适配器
		this.uIAdapterUtil = UIAdapterUtil.getInstance();

		// 高度
		this.height = 48;

		// 圆角大小
		this.roundCornerSize = 10;

		// 边框粗细
		this.borderSize = 1;

		// 横向间距
		this.space = 12;

		// 清空按钮大小
		this.clrButtonSize = uIAdapterUtil.getLocalBaseSize("SEARCH_FIELD_CLEAR_SIZE");

		// 清空按钮边框大小
		this.clrButtonBorderSize = 3;

		// 边框颜色
		this.borderColor = uIAdapterUtil.getGlobalColor("DEEP_BLUE");

		// 背景色
		this.backGroundColor = uIAdapterUtil.getGlobalColor("WHITE");

		// 内容字体
		this.contentFont = uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");

		// 内容字体颜色
		this.contentColor = uIAdapterUtil.getGlobalColor("TEXT_DEEP_GRAY");

		// 提示字体
		this.tipFont = uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");

		// 提示语颜色
		this.tipColor = uIAdapterUtil.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY");

		// 清空按钮颜色
		this.color = new Color[3];
		// The order of the three clear-button colours is fixed here. The array itself is stored,
		// so callers of getGlobalColor share it with the model.
		this.color[0] = uIAdapterUtil.getGlobalColor("DEEP_BLUE");
		this.color[1] = uIAdapterUtil.getGlobalColor("TEXT_DEEP_GRAY");
		this.color[2] = uIAdapterUtil.getGlobalColor("BLACK");

		// 清空按钮区域
		this.clrButtonArea = new Rectangle(0, 0, 0, 0);

		// 是否悬停在清空按钮上
		this.hoverOnClrButton = false;

		// 是否按下清空按钮
		this.pressClrButton = false;

		// 是否查询和设置
		this.searchAndSet = true;

		// 操作按钮宽度
		this.btnWidth = 48;

		// 操作按钮颜色
		this.btnColor = uIAdapterUtil.getGlobalColor("DEEP_BLUE");

		// 分割线宽度
		this.cutLineWidth = 2;

		// 分割线颜色
		this.cutLineColor = uIAdapterUtil.getGlobalColor("WHITE");

		// 查询按钮区域
		this.searchBtnArea = new Rectangle(0, 0, 0, 0);

		// 是否悬停在查询按钮上
		this.hoverOnSearchBtn = false;

		// 设置按钮区域
		this.setBtnArea = new Rectangle(0, 0, 0, 0);

		// 是否悬停在设置按钮上
		this.hoverOnSetBtn = false;

		// The fonts above are the normal size. setIsSmall(true) and setIsMark later swap both fonts
		// for SMALL_FONT.
		this.isSmall = false;

		// 查询图标
		this.baseSearchIconSmall = (BufferedImage) uIAdapterUtil.getGlobalImage("/basic/widget/search_blue.png");

		// 添加图标
		this.baseaddIconSmall = (BufferedImage) uIAdapterUtil.getGlobalImage("/basic/widget/search_blue.png");

		// 高级操作图标
		this.baseSettingIconSmall = "/basic/toolbar/set_white.png";

		// This is a separate field from space (12 above). It comes from the global base size,
		// while clrButtonSize comes from the local base size.
		this.spacing = uIAdapterUtil.getGlobalBaseSize("SPACING");

		// The setter does no range check, so this initial -1 or any other int is stored as given.
		this.maxInputLength = -1;

		this.isDistinguishEnCh = false;

		this.isMark = false;

		// 默认可用
		this.enable = true;

		// 默认不是唯左样式
		this.leftStyle = false;
	}

	/**
	 * The getter method about property height.
	 *
	 * @return Returns the height.
	 */
	@Override
	public int getHeight() {
		// This overrides OBaseModel's height with this model's own field, which starts at 48.
		return this.height;
	}

	/**
	 * The setter method about property height.
	 *
	 * @param height
	 *            The height to set.
	 */
	@Override
	public void setHeight(int height) {
		// Any int is accepted. Listeners are notified so that they can re-layout with the new
		// height.
		this.height = height;
		this.fireStateChanged();
	}

	/**
	 * The getter method about property roundCornerSize.
	 *
	 * @return Returns the roundCornerSize.
	 */
	public int getRoundCornerSize() {
		return this.roundCornerSize;
	}

	/**
	 * The setter method about property roundCornerSize.
	 *
	 * @param roundCornerSize
	 *            The roundCornerSize to set.
	 */
	public void setRoundCornerSize(int roundCornerSize) {
		this.roundCornerSize = roundCornerSize;
		this.fireStateChanged();
	}

	/**
	 * The getter method about property borderSize.
	 *
	 * @return Returns the borderSize.
	 */
	public int getBorderSize() {
		return this.borderSize;
	}

	/**
	 * The setter method about property borderSize.
	 *
	 * @param borderSize
	 *            The borderSize to set.
	 */
	public void setBorderSize(int borderSize) {
		this.borderSize = borderSize;
		this.fireStateChanged();
	}

	/**
	 * The getter method about property borderColor.
	 *
	 * @return Returns the borderColor.
	 */
	public Color getBorderColor() {
		return this.borderColor;
	}

	/**
	 * The setter method about property borderColor.
	 *
	 * @param borderColor
	 *            The borderColor to set.
	 */
	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
		this.fireStateChanged();
	}

	/**
	 * The getter method about property backGroundColor.
	 *
	 * @return Returns the backGroundColor.
	 */
	public Color getBackGroundColor() {
		return this.backGroundColor;
	}

	/**
	 * The setter method about property backGroundColor.
	 *
	 * @param backGroundColor
	 *            The backGroundColor to set.
	 */
	public void setBackGroundColor(Color backGroundColor) {
		this.backGroundColor = backGroundColor;
		this.fireStateChanged();
	}

	/**
	 * The getter method about property content.
	 *
	 * @return Returns the content.
	 */
	public String getContent() {
		return this.content;
	}

	/**
	 * The setter method about property content.
	 *
	 * @param content
	 *            The content to set.
	 */
	public void setContent(String content) {
		this.content = content;
		this.fireStateChanged();
	}

	/**
	 * The getter method about property contentFont.
	 *
	 * @return Returns the contentFont.
	 */
	public Font getContentFont() {
		return this.contentFont;
	}

	/**
	 * The setter method about property contentFont.
	 *
	 * @param contentFont
	 *            The contentFont to set.
	 */
	public void setContentFont(Font contentFont) {
		this.contentFont = contentFont;
		this.fireStateChanged();
	}

	/**
	 * The getter method about property contentColor.
	 *
	 * @return Returns the contentColor.
	 */
	public Color getContentColor() {
		return this.contentColor;
	}

	/**
	 * The setter method about property contentColor.
	 *
	 * @param contentColor
	 *            The contentColor to set.
	 */
	public void setContentColor(Color contentColor) {
		this.contentColor = contentColor;
		this.fireStateChanged();
	}

	/**
	 * The getter method about property tip.
	 *
	 * @return Returns the tip.
	 */
	public String getTip() {
		return this.tip;
	}

	/**
	 * The setter method about property tip.
	 *
	 * @param tip
	 *            The tip to set.
	 */
	public void setTip(String tip) {
		this.tip = tip;
		this.fireStateChanged();
	}

	/**
	 * The getter method about property tipFont.
	 *
	 * @return Returns the tipFont.
	 */
	public Font getTipFont() {
		return this.tipFont;
	}

	/**
	 * The setter method about property tipFont.
	 *
	 * @param tipFont
	 *            The tipFont to set.
	 */
	public void setTipFont(Font tipFont) {
		this.tipFont = tipFont;
		this.fireStateChanged();
	}

	/**
	 * The getter method about property tipColor.
	 *
	 * @return Returns the tipColor.
	 */
	public Color getTipColor() {
		return this.tipColor;
	}

	/**
	 * The setter method about property tipColor.
	 *
	 * @param tipColor
	 *            The tipColor to set.
	 */
	public void setTipColor(Color tipColor) {
		this.tipColor = tipColor;
		this.fireStateChanged();
	}

	/**
	 * The getter method about property space.
	 *
	 * @return Returns the space.
	 */
	public int getSpace() {
		return this.space;
	}

	/**
	 * The setter method about property space.
	 *
	 * @param space
	 *            The space to set.
	 */
	public void setSpace(int space) {
		this.space = space;
		this.fireStateChanged();
	}

	/**
	 * The getter method about property clrButtonSize.
	 *
	 * @return Returns the clrButtonSize.
	 */
	public int getClrButtonSize() {
		return this.clrButtonSize;
	}

	/**
	 * The setter method about property clrButtonSize.
	 *
	 * @param clrButtonSize
	 *            The clrButtonSize to set.
	 */
	public void setClrButtonSize(int clrButtonSize) {
		this.clrButtonSize = clrButtonSize;
		this.fireStateChanged();
	}

	/**
	 * The getter method about property clrButtonBorderSize.
	 *
	 * @return Returns the clrButtonBorderSize.
	 */
	public int getClrButtonBorderSize() {
		return this.clrButtonBorderSize;
	}

	/**
	 * The setter method about property clrButtonBorderSize.
	 *
	 * @param clrButtonBorderSize
	 *            The clrButtonBorderSize to set.
	 */
	public void setClrButtonBorderSize(int clrButtonBorderSize) {
		// Stores the border size of the clear button, read later from the same field.
		this.clrButtonBorderSize = clrButtonBorderSize;
	}

	/**
	 * The getter method about property color.
	 *
	 * @return Returns the color.
	 */
	public Color[] getGlobalColor() {
		// Returns the clear-button colour array itself, the one filled in the constructor or given
		// to setColor. Changing an element changes the model without notifying listeners.
		return this.color;
	}

	/**
	 * The setter method about property color.
	 *
	 * @param color
	 *            The color to set.
	 */
	public void setColor(Color[] color) {
		// Replaces the whole array, so the array passed in becomes the one shared with
		// getGlobalColor callers.
		this.color = color;
		this.fireStateChanged();
	}

	/**
	 * The getter method about property clrButtonArea.
	 *
	 * @return Returns the clrButtonArea.
	 */
	public Rectangle getClrButtonArea() {
		return this.clrButtonArea;
	}

	/**
	 * The setter method about property clrButtonArea.
	 *
	 * @param clrButtonArea
	 *            The clrButtonArea to set.
	 */
	public void setClrButtonArea(Rectangle clrButtonArea) {
		// Keeps the given Rectangle itself. A later call to setClrButtonArea(int, int, int, int)
		// then changes that same object in the caller's hands too.
		this.clrButtonArea = clrButtonArea;
		this.fireStateChanged();
	}

	/**
	 * set clrButtonArea.
	 */
	public void setClrButtonArea( int x, int y, int width, int height ) {
		// Changes the current Rectangle in place instead of making a new one. Anyone holding the
		// result of getClrButtonArea sees the new bounds at once.
		this.clrButtonArea.setBounds( x, y, width, height );
		this.fireStateChanged();
	}

	/**
	 * The getter method about property hoverOnClrButton.
	 *
	 * @return Returns the hoverOnClrButton.
	 */
	public boolean isHoverOnClrButton() {
		return this.hoverOnClrButton;
	}

	/**
	 * The setter method about property hoverOnClrButton.
	 *
	 * @param hoverOnClrButton
	 *            The hoverOnClrButton to set.
	 */
	public void setHoverOnClrButton(boolean hoverOnClrButton) {
		this.hoverOnClrButton = hoverOnClrButton;
		this.fireStateChanged();
	}

	/**
	 * The getter method about property pressClrButton.
	 *
	 * @return Returns the pressClrButton.
	 */
	public boolean isPressClrButton() {
		return this.pressClrButton;
	}

	/**
	 * The setter method about property pressClrButton.
	 *
	 * @param pressClrButton
	 *            The pressClrButton to set.
	 */
	public void setPressClrButton(boolean pressClrButton) {
		this.pressClrButton = pressClrButton;
		this.fireStateChanged();
	}

	/**
	 * The getter method about property searchAndSet.
	 *
	 * @return Returns the searchAndSet.
	 */
	public boolean isSearchAndSet() {
		return this.searchAndSet;
	}

	/**
	 * The setter method about property searchAndSet.
	 *
	 * @param searchAndSet
	 *            The searchAndSet to set.
	 */
	public void setSearchAndSet(boolean searchAndSet) {
		this.searchAndSet = searchAndSet;
		this.fireStateChanged();
	}

	/**
	 * The getter method about property btnWidth.
	 *
	 * @return Returns the btnWidth.
	 */
	public int getBtnWidth() {
		return this.btnWidth;
	}

	/**
	 * The setter method about property btnWidth.
	 *
	 * @param btnWidth
	 *            The btnWidth to set.
	 */
	public void setBtnWidth(int btnWidth) {
		this.btnWidth = btnWidth;
		this.fireStateChanged();
	}

	/**
	 * The getter method about property btnColor.
	 *
	 * @return Returns the btnColor.
	 */
	public Color getBtnColor() {
		return this.btnColor;
	}

	/**
	 * The setter method about property btnColor.
	 *
	 * @param btnColor
	 *            The btnColor to set.
	 */
	public void setBtnColor(Color btnColor) {
		this.btnColor = btnColor;
		this.fireStateChanged();
	}

	/**
	 * The getter method about property cutLineWidth.
	 *
	 * @return Returns the cutLineWidth.
	 */
	public int getCutLineWidth() {
		return this.cutLineWidth;
	}

	/**
	 * The setter method about property cutLineWidth.
	 *
	 * @param cutLineWidth
	 *            The cutLineWidth to set.
	 */
	public void setCutLineWidth(int cutLineWidth) {
		this.cutLineWidth = cutLineWidth;
		this.fireStateChanged();
	}

	/**
	 * The getter method about property cutLineColor.
	 *
	 * @return Returns the cutLineColor.
	 */
	public Color getCutLineColor() {
		return this.cutLineColor;
	}

	/**
	 * The setter method about property cutLineColor.
	 *
	 * @param cutLineColor
	 *            The cutLineColor to set.
	 */
	public void setCutLineColor(Color cutLineColor) {
		this.cutLineColor = cutLineColor;
		this.fireStateChanged();
	}

	/**
	 * The getter method about property searchBtnArea.
	 *
	 * @return Returns the searchBtnArea.
	 */
	public Rectangle getSearchBtnArea() {
		return this.searchBtnArea;
	}

	/**
	 * The setter method about property searchBtnArea.
	 *
	 * @param searchBtnArea
	 *            The searchBtnArea to set.
	 */
	public void setSearchBtnArea(Rectangle searchBtnArea) {
		// Keeps the given Rectangle itself. setSearchBtnArea(int, int, int, int) later changes
		// that object in place.
		this.searchBtnArea = searchBtnArea;
	}

	/**
	 * set searchBtnArea.
	 */
	public void setSearchBtnArea( int x, int y, int width, int height ) {
		// Changes the current Rectangle in place, so references taken from getSearchBtnArea follow
		// the new bounds.
		this.searchBtnArea.setBounds( x, y, width, height );
		this.fireStateChanged();
	}

	/**
	 * The getter method about property hoverOnSearchBtn.
	 *
	 * @return Returns the hoverOnSearchBtn.
	 */
	public boolean isHoverOnSearchBtn() {
		return this.hoverOnSearchBtn;
	}

	/**
	 * The setter method about property hoverOnSearchBtn.
	 *
	 * @param hoverOnSearchBtn
	 *            The hoverOnSearchBtn to set.
	 */
	public void setHoverOnSearchBtn(boolean hoverOnSearchBtn) {
		this.hoverOnSearchBtn = hoverOnSearchBtn;
		this.fireStateChanged();
	}

	/**
	 * The getter method about property setBtnArea.
	 *
	 * @return Returns the setBtnArea.
	 */
	public Rectangle getSetBtnArea() {
		return this.setBtnArea;
	}

	/**
	 * The setter method about property setBtnArea.
	 *
	 * @param setBtnArea
	 *            The setBtnArea to set.
	 */
	public void setSetBtnArea(Rectangle setBtnArea) {
		// Keeps the given Rectangle itself. setSetBtnArea(int, int, int, int) later changes that
		// object in place.
		this.setBtnArea = setBtnArea;
	}

	/**
	 * set setBtnArea.
	 */
	public void setSetBtnArea( int x, int y, int width, int height ) {
		// Changes the current Rectangle in place, so references taken from getSetBtnArea follow
		// the new bounds.
		this.setBtnArea.setBounds( x, y, width, height );
		this.fireStateChanged();
	}

	/**
	 * The getter method about property hoverOnSetBtn.
	 *
	 * @return Returns the hoverOnSetBtn.
	 */
	public boolean isHoverOnSetBtn() {
		return this.hoverOnSetBtn;
	}

	/**
	 * The setter method about property hoverOnSetBtn.
	 *
	 * @param hoverOnSetBtn
	 *            The hoverOnSetBtn to set.
	 */
	public void setHoverOnSetBtn(boolean hoverOnSetBtn) {
		this.hoverOnSetBtn = hoverOnSetBtn;
		this.fireStateChanged();
	}

	/**
	 * The getter method about property baseSearchIconSmall.
	 *
	 * @return Returns the baseSearchIconSmall.
	 */
	public BufferedImage getBaseSearchIconSmall() {
		return this.baseSearchIconSmall;
	}

	/**
	 * The setter method about property baseSearchIconSmall.
	 *
	 * @param baseSearchIconSmall
	 *            The baseSearchIconSmall to set.
	 */
	public void setBaseSearchIconSmall(BufferedImage baseSearchIconSmall) {
		this.baseSearchIconSmall = baseSearchIconSmall;
		this.fireStateChanged();
	}

	/**
	 * The getter method about property baseSettingIconSmall.
	 *
	 * @return Returns the baseSettingIconSmall.
	 */
	public String getBaseSettingIconSmall() {
		// This icon is kept as a resource path string, unlike the search and add icons, which are
		// loaded as BufferedImage in the constructor.
		return this.baseSettingIconSmall;
	}

	/**
	 * The setter method about property baseSettingIconSmall.
	 *
	 * @param baseSettingIconSmall
	 *            The baseSettingIconSmall to set.
	 */
	public void setBaseSettingIconSmall(String baseSettingIconSmall) {
		this.baseSettingIconSmall = baseSettingIconSmall;
		this.fireStateChanged();
	}

	/**
	 * The getter method about property isSmall.
	 *
	 * @return Returns the isSmall.
	 */
	public boolean isIsSmall() {
		return this.isSmall;
	}

	/**
	 * The setter method about property isSmall.
	 *
	 * @param isSmall
	 *            The isSmall to set.
	 */
	public void setIsSmall(boolean isSmall) {
		// The flag is stored as given, and the fonts below follow it.
		this.isSmall = isSmall;

		// Overwrites any font set earlier through setContentFont or setTipFont. Call those setters
		// after this one to keep a custom font.
		this.contentFont = this.uIAdapterUtil.getGlobalFont( isSmall ? "SMALL_FONT" : "DESCRIPTION_FONT" );
		this.tipFont = this.uIAdapterUtil.getGlobalFont( isSmall ? "SMALL_FONT" : "DESCRIPTION_FONT" );

		// One notification covers the flag and both font changes.
		this.fireStateChanged();
	}

	/** getSpacing. */
	public int getSpacing() {
		return this.spacing;
	}

	/** setSpacing. */
	public void setSpacing( int spacing ) {
		this.spacing = spacing;
	}

	/** isIsFocus. */
	public boolean isIsFocus() {
		return this.isFocus;
	}

	/** setIsFocus. */
	public void setIsFocus( boolean isFocus ) {
		// Notifies listeners so that a focus change can be redrawn.
		this.isFocus = isFocus;
		this.fireStateChanged();
	}

	/** isDistEnCh. */
	public boolean isDistEnCh() {
		return this.isDistinguishEnCh;
	}

	/** setDistEnCh. */
	public void setDistEnCh( boolean isDistinguishEnCh ) {
		this.isDistinguishEnCh = isDistinguishEnCh;
	}

	/** getMaxInputLength. */
	public int getMaxInputLength() {
		return this.maxInputLength;
	}

	/** setMaxInputLength. */
	public void setMaxInputLength( int maxInputLength ) {
		this.maxInputLength = maxInputLength;
	}

	/** isIsMark. */
	public boolean isIsMark() {
		return this.isMark;
	}

	/** setIsMark. */
	public void setIsMark( boolean isMark ) {
		this.isMark = isMark;
		// Both fonts become SMALL_FONT whatever value is passed. A custom font
		// must be set again after this call.
		this.contentFont = this.uIAdapterUtil.getGlobalFont( "SMALL_FONT" );
		this.tipFont = this.uIAdapterUtil.getGlobalFont( "SMALL_FONT" );
		this.fireStateChanged();
	}

	/** isEnable. */
	public boolean isEnable() {
		return this.enable;
	}

	/** setEnable. */
	public void setEnable( boolean enable ) {
		// Stores the flag only. Nothing else in this model changes with it.
		this.enable = enable;
	}

	/** isLeftStyle. */
	public boolean isLeftStyle() {
		return this.leftStyle;
	}

	/** setLeftStyle. */
	public void setLeftStyle( boolean leftStyle ) {
		this.leftStyle = leftStyle;
	}
}
