package com.dordenia.app.explorer.widget.toolimport.model;

import com.dordenia.app.explorer.data.overtp.ToolImportSetting;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 工具导入悬浮框数据模型
 */
public class ToolImportSuspendFrameModel {
	private Dimension defaultSize; // 默认尺寸
	private Point locationNormalDefault; // 初始位置
	private Point locationTopHide; // 上边隐藏位置
	private Point locationBottomHide; // 下边隐藏位置
	private Point locationLeftHide; // 左边隐藏位置
	private Point locationRightHide; // 右边隐藏位置
	private SuspendState state; // 状态

	private Insets suspendInsets; // 悬浮框默认边距
	private Insets screenInsets; // 屏幕边距
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance(); // UI适配-工具类
	private int screenWidth; // 全局变量记录屏幕工作区宽度
	private int screenHeight; // 全局变量记录屏幕工作区高度
	private int iconLogoWidth; // logo图标加载完成后得到宽度
	private int iconLogoHeight; // logo图标加载完成后得到高度
	private Rectangle rectCloseBtn; // 关闭按钮的热点区域
	private Rectangle rectMenuBtn; // 菜单按钮的热点区域
	private Rectangle rectCloseBtnProcess; // 关闭按钮的热点事件处理区域
	private Rectangle rectMenuBtnProcess; // 菜单按钮的热点事件处理区域

	private Image imageBg; // 背景图片
	private Image imageLogoIcon; // 最左边的logo图标
	private Image imageCloseBtn; // 关闭按钮
	private Image imageCloseBtnPress; // 关闭按钮按下状态
	private Image imageMenuBtn; // 菜单按钮
	private Image imageMenuBtnPress; // 菜单按钮按下状态
	private Image imageMenuBtnExtend; // 菜单按钮展开状态
	private Image imageMenuBtnExtendPress; // 菜单按钮展开按下状态
	private Image imageHideTop; // 上隐藏状态下显示的logo图标
	private Image imageHideLeft; // 左隐藏状态下显示的logo图标
	private Image imageHideRight; // 右隐藏状态下显示的logo图标
	private Image imageHideBottom; // 下隐藏状态下显示的logo图标

	/**
	 * This initializer calls adapter, so the adapter field must stay declared above it. Fields
	 * initialize in declaration order, and adapter would still be null here otherwise.
	 */
	private int space = adapter.getGlobalBaseSize("SPACING"); // 点击事件区域扩大基数
	private Font fontDesc; // 描述中使用的字体
	private Font fontSmallTip; // 进度信息提示用的小字体
	private String strTitle; // 悬浮框标题
	private String strTip; // 提示文字
	private boolean pressedClose; // 关闭按钮是否按下
	private boolean pressedMenu;  // 菜单按钮是否按下
	private boolean extend; // 界面是否展开
	private boolean alwaysOnTop; // 是否置顶
	private boolean autoHide;  // 是否自动隐藏到边缘
	private int hideSize; // 隐藏尺寸
	
	private List<ChangeListener> listeners; // 状态变化监听器

	/**
	 * NORMAL plus one hidden state per screen edge. Each edge state has its own hide location and
	 * hide image.
	 */
	public enum SuspendState {
		NORMAL, TOP_HIDE, 
		BOTTOM_HIDE, 
		LEFT_HIDE, 
		RIGHT_HIDE, 		
	}


	public ToolImportSuspendFrameModel(){
		screenWidth = adapter.getScreenWidth(); // 全局变量记录屏幕工作区宽度
		screenHeight = adapter.getScreenHeight(); // 全局变量记录屏幕工作区高度		
		screenInsets = adapter.getScreenInsets(); // 屏幕边距
		state = SuspendState.NORMAL;
		defaultSize = new Dimension(adapter.getLocalBaseSize("DIALOG_SUSPEND_TOOLIMPORT_WIDTH"),
                adapter.getLocalBaseSize("DIALOG_SUSPEND_TOOLIMPORT_HEIGHT")); // 默认尺寸
		// Starts at (0, 0). The four hide locations stay null until their setters are called.
		locationNormalDefault = new Point(); // 初始位置

		imageBg = adapter.getLocalImage("/explorer/toolimport/bg.png");
		imageLogoIcon = adapter.getLocalImage("/explorer/toolimport/logo.png");
		imageCloseBtn = adapter.getLocalImage("/explorer/toolimport/close.png");
		imageCloseBtnPress = adapter.getLocalImage("/explorer/toolimport/close_press.png");
		imageMenuBtn = adapter.getLocalImage("/explorer/toolimport/menu.png");
		imageMenuBtnPress = adapter.getLocalImage("/explorer/toolimport/menu_press.png");
		imageMenuBtnExtend = adapter.getLocalImage("/explorer/toolimport/extend.png");
		imageMenuBtnExtendPress = adapter.getLocalImage("/explorer/toolimport/extend_press.png");
		
		// All four hide images load the same logo file, but through separate fields so each edge
		// can be replaced on its own.
		imageHideBottom = adapter.getLocalImage("/explorer/toolimport/logo.png");// 下隐藏状态下显示的logo图标
		imageHideLeft = adapter.getLocalImage("/explorer/toolimport/logo.png");// 左隐藏状态下显示的logo图标
		imageHideRight = adapter.getLocalImage("/explorer/toolimport/logo.png");// 右隐藏状态下显示的logo图标
		imageHideTop = adapter.getLocalImage("/explorer/toolimport/logo.png"); // 上隐藏状态下显示的logo图标


		// Image.getWidth/getHeight with a null observer return -1 while the image is still
		// loading. Every size derived below takes whatever value comes back here.
		iconLogoWidth = imageLogoIcon.getWidth( null ); // logo图标加载完成后得到宽度
		iconLogoHeight = imageLogoIcon.getHeight( null ); // logo图标加载完成后得到高度
		// Multiplies before dividing so integer truncation happens once, e.g. a 48 px logo gives
		// 48 * 2 / 3 = 32 and a 50 px logo gives 33. If getWidth(null) returns -1 because the
		// image is still loading, the result is 0.
		hideSize = iconLogoWidth * 2 / 3;

		// 悬浮框默认边距，仅设置右边距
		suspendInsets = new Insets(0, 0, 0,
				adapter.getLocalBaseSize("DIALOG_SUSPEND_TOOLIMPORT_OFFSET_RIGHT"));

		fontDesc = adapter.getGlobalFont("DESCRIPTION_FONT"); // 描述中使用的字体
		fontSmallTip = adapter.getGlobalFont("MIN_FONT"); // 进度信息提示用的小字体
		strTitle = adapter.getLocalString("ToolImportMainFrame_Title"); // 悬浮框标题

		strTip = adapter.getLocalString("ToolImport_SuspendFrame_Tip_Drop"); // 提示文字
		
		// Right-aligns the close button inside the right margin and centres it vertically, shifted
		// up 2 px. E.g. width 300, right inset 10 and a 16x16 image give x = 274; height 60 gives
		// y = (60 - 16) / 2 - 2 = 20.
		rectCloseBtn = new Rectangle( // 关闭按钮的热点区域
				defaultSize.width - suspendInsets.right - imageCloseBtn.getWidth( null ),
				(defaultSize.height - imageCloseBtn.getHeight( null ) ) / 2 - 2,
				imageCloseBtn.getWidth( null ),
				imageCloseBtn.getHeight( null ) ); 
		// Right-aligns the menu button like the close button, but places it from the bottom edge
		// by the configured offset instead of centring it.
		rectMenuBtn = new Rectangle( // 菜单按钮的热点区域
				defaultSize.width - suspendInsets.right - imageMenuBtn.getWidth( null ),
				defaultSize.height - adapter.getLocalBaseSize("DIALOG_SUSPEND_MENUICON_OFFSET_BOTTOM")
				- imageMenuBtn.getHeight( null ),
				imageMenuBtn.getWidth( null ),
				imageMenuBtn.getHeight( null ) );
		
		// The event area grows by space on every side, so it is 2 * space wider and taller. E.g.
		// space 4 turns (274, 20, 16, 16) into (270, 16, 24, 24).
		rectCloseBtnProcess = new Rectangle(// 关闭按钮的热点事件处理区域
				rectCloseBtn.x - space,
				rectCloseBtn.y - space,
				rectCloseBtn.width + 2 * space,
				rectCloseBtn.height + space * 2);
		// Same enlargement as the close button area. Both are computed once here and are not
		// recomputed when space or the button rectangles change through their setters.
		rectMenuBtnProcess = new Rectangle(// 菜单按钮的热点事件处理区域
				rectMenuBtn.x - space,
				rectMenuBtn.y - space,
				rectMenuBtn.width + 2 * space,
				rectMenuBtn.height + space * 2);		
		pressedClose = false;
		pressedMenu = false;		
		extend = false;
		// The settings are read only once, at construction. Later changes to ToolImportSetting
		// reach this model only through setAlwaysOnTop and setAutoHide.
		ToolImportSetting toolSetting = OISEditorProcessor.getToolImportSetting();
		this.alwaysOnTop = toolSetting.isSwalwaysontop();
		this.autoHide = toolSetting.isSwautohide();
		// Created last in the constructor. Nothing earlier in the constructor may fire a state
		// change, because the list is still null until this line.
		listeners = new ArrayList<>();
	}
	
	public void addChangeListener(ChangeListener l) {
		// Duplicates are allowed, so a listener added twice is notified twice. remove drops only
		// one occurrence.
		listeners.add(l);
	}

	public void removeChangeListener(ChangeListener l) {
		listeners.remove(l);
	}

	public void fireStateChanged() {
		// Iterates from last to first, so a listener that removes itself during notification does
		// not make the loop skip another. A listener added during the loop is not notified in this
		// round.
		for (int i = listeners.size() - 1; i >= 0; i--) {
			// Each listener gets its own ChangeEvent instance, all with this model as the source.
			listeners.get(i).stateChanged(new ChangeEvent(this)); //产生通知
		}
	}
	
	/**
	 * @return the locationBottomHide
	 */
	public Point getLocationBottomHide() {
		return locationBottomHide;
	}
	/**
	 * @param locationBottomHide the locationBottomHide to set
	 */
	public void setLocationBottomHide(Point locationBottomHide) {
		this.locationBottomHide = locationBottomHide;
	}
	/**
	 * @return the locationLeftHide
	 */
	public Point getLocationLeftHide() {
		return locationLeftHide;
	}
	/**
	 * @param locationLeftHide the locationLeftHide to set
	 */
	public void setLocationLeftHide(Point locationLeftHide) {
		this.locationLeftHide = locationLeftHide;
	}
	/**
	 * @return the locationNormalDefault
	 */
	public Point getLocationNormalDefault() {
		return locationNormalDefault;
	}
	/**
	 * @param locationNormalDefault the locationNormalDefault to set
	 */
	public void setLocationNormalDefault(Point locationNormalDefault) {
		this.locationNormalDefault = locationNormalDefault;
	}
	/**
	 * @return the locationRightHide
	 */
	public Point getLocationRightHide() {
		return locationRightHide;
	}
	/**
	 * @param locationRightHide the locationRightHide to set
	 */
	public void setLocationRightHide(Point locationRightHide) {
		this.locationRightHide = locationRightHide;
	}
	/**
	 * @return the locationTopHide
	 */
	public Point getLocationTopHide() {
		return locationTopHide;
	}
	/**
	 * @param locationTopHide the locationTopHide to set
	 */
	public void setLocationTopHide(Point locationTopHide) {
		this.locationTopHide = locationTopHide;
	}

	/**
	 * @return the screenInsets
	 */
	public Insets getScreenInsets() {
		// Asks the adapter on every call. The value stored by setScreenInsets and in the
		// constructor is not what this returns.
		return adapter.getScreenInsets();
	}
	/**
	 * @param screenInsets the screenInsets to set
	 */
	public void setScreenInsets(Insets screenInsets) {
		this.screenInsets = screenInsets;
	}
	/**
	 * @return the state
	 */
	public SuspendState getState() {
		return state;
	}
	/**
	 * @param state the state to set
	 */
	public void setState(SuspendState state) {
		// Unlike setExtend and the pressed setters, this does not notify listeners. Callers must
		// fire the change themselves if observers need it.
		this.state = state;
	}
	/**
	 * @return the iconLogoHeight
	 */
	public int getIconLogoHeight() {
		return iconLogoHeight;
	}
	/**
	 * @param iconLogoHeight the iconLogoHeight to set
	 */
	public void setIconLogoHeight(int iconLogoHeight) {
		this.iconLogoHeight = iconLogoHeight;
	}
	/**
	 * @return the iconLogoWidth
	 */
	public int getIconLogoWidth() {
		return iconLogoWidth;
	}
	/**
	 * @param iconLogoWidth the iconLogoWidth to set
	 */
	public void setIconLogoWidth(int iconLogoWidth) {
		this.iconLogoWidth = iconLogoWidth;
	}
	/**
	 * @return the imageCloseBtn
	 */
	public Image getImageCloseBtn() {
		return imageCloseBtn;
	}
	/**
	 * @param imageCloseBtn the imageCloseBtn to set
	 */
	public void setImageCloseBtn(Image imageCloseBtn) {
		this.imageCloseBtn = imageCloseBtn;
	}
	/**
	 * @return the imageLogoIcon
	 */
	public Image getImageLogoIcon() {
		return imageLogoIcon;
	}
	/**
	 * @param imageLogoIcon the imageLogoIcon to set
	 */
	public void setImageLogoIcon(Image imageLogoIcon) {
		this.imageLogoIcon = imageLogoIcon;
	}
	/**
	 * @return the imageMenuBtn
	 */
	public Image getImageMenuBtn() {
		return imageMenuBtn;
	}
	/**
	 * @param imageMenuBtn the imageMenuBtn to set
	 */
	public void setImageMenuBtn(Image imageMenuBtn) {
		this.imageMenuBtn = imageMenuBtn;
	}
	/**
	 * @return the imageCloseBtnPress
	 */
	public Image getImageCloseBtnPress() {
		return imageCloseBtnPress;
	}
	/**
	 * @param imageCloseBtnPress the imageCloseBtnPress to set
	 */
	public void setImageCloseBtnPress(Image imageCloseBtnPress) {
		this.imageCloseBtnPress = imageCloseBtnPress;
	}
	/**
	 * @return the imageMenuBtnExtend
	 */
	public Image getImageMenuBtnExtend() {
		return imageMenuBtnExtend;
	}
	/**
	 * @param imageMenuBtnExtend the imageMenuBtnExtend to set
	 */
	public void setImageMenuBtnExtend(Image imageMenuBtnExtend) {
		this.imageMenuBtnExtend = imageMenuBtnExtend;
	}
	/**
	 * @return the imageMenuBtnExtendPress
	 */
	public Image getImageMenuBtnExtendPress() {
		return imageMenuBtnExtendPress;
	}
	/**
	 * @param imageMenuBtnExtendPress the imageMenuBtnExtendPress to set
	 */
	public void setImageMenuBtnExtendPress(Image imageMenuBtnExtendPress) {
		this.imageMenuBtnExtendPress = imageMenuBtnExtendPress;
	}
	/**
	 * @return the imageMenuBtnPress
	 */
	public Image getImageMenuBtnPress() {
		return imageMenuBtnPress;
	}
	/**
	 * @param imageMenuBtnPress the imageMenuBtnPress to set
	 */
	public void setImageMenuBtnPress(Image imageMenuBtnPress) {
		this.imageMenuBtnPress = imageMenuBtnPress;
	}
	/**
	 * @return the rectCloseBtn
	 */
	public Rectangle getRectCloseBtn() {
		return rectCloseBtn;
	}
	/**
	 * @param rectCloseBtn the rectCloseBtn to set
	 */
	public void setRectCloseBtn(Rectangle rectCloseBtn) {
		this.rectCloseBtn = rectCloseBtn;
	}
	/**
	 * @return the rectMenuBtn
	 */
	public Rectangle getRectMenuBtn() {
		return rectMenuBtn;
	}
	/**
	 * @param rectMenuBtn the rectMenuBtn to set
	 */
	public void setRectMenuBtn(Rectangle rectMenuBtn) {
		this.rectMenuBtn = rectMenuBtn;
	}
	/**
	 * @return the rectCloseBtnProcess
	 */
	public Rectangle getRectCloseBtnProcess() {
		return rectCloseBtnProcess;
	}
	/**
	 * @param rectCloseBtnProcess the rectCloseBtnProcess to set
	 */
	public void setRectCloseBtnProcess(Rectangle rectCloseBtnProcess) {
		this.rectCloseBtnProcess = rectCloseBtnProcess;
	}
	/**
	 * @return the rectMenuBtnProcess
	 */
	public Rectangle getRectMenuBtnProcess() {
		return rectMenuBtnProcess;
	}
	/**
	 * @param rectMenuBtnProcess the rectMenuBtnProcess to set
	 */
	public void setRectMenuBtnProcess(Rectangle rectMenuBtnProcess) {
		this.rectMenuBtnProcess = rectMenuBtnProcess;
	}
	/**
	 * @return the screenHeight
	 */
	public int getScreenHeight() {
		// Reads the adapter on every call, so setScreenHeight has no effect on this result.
		return adapter.getScreenHeight();
	}
	/**
	 * @param screenHeight the screenHeight to set
	 */
	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}
	/**
	 * @return the screenWidth
	 */
	public int getScreenWidth() {
		// Reads the adapter on every call, so setScreenWidth has no effect on this result.
		return adapter.getScreenWidth();
	}
	/**
	 * @param screenWidth the screenWidth to set
	 */
	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}
	/**
	 * @return the imageBg
	 */
	public Image getImageBg() {
		return imageBg;
	}
	/**
	 * @param imageBg the imageBg to set
	 */
	public void setImageBg(Image imageBg) {
		this.imageBg = imageBg;
	}
	/**
	 * @return the defaultSize
	 */
	public Dimension getDefaultSize() {
		return defaultSize;
	}
	/**
	 * @param defaultSize the defaultSize to set
	 */
	public void setDefaultSize(Dimension defaultSize) {
		this.defaultSize = defaultSize;
	}
	/**
	 * @return the suspendInsets
	 */
	public Insets getSuspendInsets() {
		return suspendInsets;
	}
	/**
	 * @param suspendInsets the suspendInsets to set
	 */
	public void setSuspendInsets(Insets suspendInsets) {
		this.suspendInsets = suspendInsets;
	}
	/**
	 * @return the fontDesc
	 */
	public Font getFontDesc() {
		return fontDesc;
	}
	/**
	 * @param fontDesc the fontDesc to set
	 */
	public void setFontDesc(Font fontDesc) {
		this.fontDesc = fontDesc;
	}
	/**
	 * @return the fontSmallTip
	 */
	public Font getFontSmallTip() {
		return fontSmallTip;
	}
	/**
	 * @param fontSmallTip the fontSmallTip to set
	 */
	public void setFontSmallTip(Font fontSmallTip) {
		this.fontSmallTip = fontSmallTip;
	}
	/**
	 * @return the space
	 */
	public int getSpace() {
		return space;
	}
	/**
	 * @param space the space to set
	 */
	public void setSpace(int space) {
		this.space = space;
	}
	/**
	 * @return the strTip
	 */
	public String getStrTip() {
		return strTip;
	}
	/**
	 * @param strTip the strTip to set
	 */
	public void setStrTip(String strTip) {
		this.strTip = strTip;
	}
	/**
	 * @return the strTitle
	 */
	public String getStrTitle() {
		return strTitle;
	}
	/**
	 * @param strTitle the strTitle to set
	 */
	public void setStrTitle(String strTitle) {
		this.strTitle = strTitle;
	}
	/**
	 * @return the extend
	 */
	public boolean isExtend() {
		return extend;
	}
	/**
	 * @param extend the extend to set
	 */
	public void setExtend(boolean extend) {
		// Setting the value notifies listeners even when it is unchanged.
		this.extend = extend;
		fireStateChanged();
	}

	/**
	 * @return the pressedClose
	 */
	public boolean isPressedClose() {
		return pressedClose;
	}
	/**
	 * @param pressedClose the pressedClose to set
	 */
	public void setPressedClose(boolean pressedClose) {
		// Notifies listeners on every call, including repeated false values on mouse release.
		this.pressedClose = pressedClose;
		fireStateChanged();
	}
	/**
	 * @return the pressedMenu
	 */
	public boolean isPressedMenu() {
		return pressedMenu;
	}
	/**
	 * @param pressedMenu the pressedMenu to set
	 */
	public void setPressedMenu(boolean pressedMenu) {
		this.pressedMenu = pressedMenu;
		fireStateChanged();
	}

	/**
	 * @return the alwaysOnTop
	 */
	public boolean isAlwaysOnTop() {
		return alwaysOnTop;
	}
	/**
	 * @param alwaysOnTop the alwaysOnTop to set
	 */
	public void setAlwaysOnTop(boolean alwaysOnTop) {
		// Does not notify listeners, and does not write back to the ToolImportSetting the value
		// was read from.
		this.alwaysOnTop = alwaysOnTop;
	}
	/**
	 * @return the autoHide
	 */
	public boolean isAutoHide() {
		return autoHide;
	}
	/**
	 * @param autoHide the autoHide to set
	 */
	public void setAutoHide(boolean autoHide) {
		this.autoHide = autoHide;
	}

	/**
	 * @return the imageHideBottom
	 */
	public Image getImageHideBottom() {
		return imageHideBottom;
	}
	/**
	 * @param imageHideBottom the imageHideBottom to set
	 */
	public void setImageHideBottom(Image imageHideBottom) {
		this.imageHideBottom = imageHideBottom;
	}
	/**
	 * @return the imageHideLeft
	 */
	public Image getImageHideLeft() {
		return imageHideLeft;
	}
	/**
	 * @param imageHideLeft the imageHideLeft to set
	 */
	public void setImageHideLeft(Image imageHideLeft) {
		this.imageHideLeft = imageHideLeft;
	}
	/**
	 * @return the imageHideRight
	 */
	public Image getImageHideRight() {
		return imageHideRight;
	}
	/**
	 * @param imageHideRight the imageHideRight to set
	 */
	public void setImageHideRight(Image imageHideRight) {
		this.imageHideRight = imageHideRight;
	}
	/**
	 * @return the imageHideTop
	 */
	public Image getImageHideTop() {
		return imageHideTop;
	}
	/**
	 * @param imageHideTop the imageHideTop to set
	 */
	public void setImageHideTop(Image imageHideTop) {
		this.imageHideTop = imageHideTop;
	}
	/**
	 * @return the hideSize
	 */
	public int getHideSize() {
		return hideSize;
	}
	/**
	 * @param hideSize the hideSize to set
	 */
	public void setHideSize(int hideSize) {
		this.hideSize = hideSize;
	}
}
