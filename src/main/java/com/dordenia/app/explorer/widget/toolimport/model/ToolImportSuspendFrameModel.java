/*
 * Holds the display state of a small floating import window: its screen metrics, its fixed size,
 * which edge (if any) it is hidden against, and the images, fonts, text and hit areas a view needs
 * to paint it and handle clicks. The constructor pulls every resource and size from the shared UI
 * adapter and reads the always-on-top and auto-hide flags from the stored tool-import setting. The
 * button rectangles are computed once, from the default size and the insets. Other code fills in
 * the per-edge hide locations and switches the state. Only the extend and pressed flags notify
 * registered listeners, newest first.
 */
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

public class ToolImportSuspendFrameModel {

    /**
     * Where the window sits: fully shown, or tucked against one of the four screen edges, each
     * with its own stored location and hint image.
     */
    public static enum SuspendState {
        NORMAL, TOP_HIDE, BOTTOM_HIDE, LEFT_HIDE, RIGHT_HIDE
    }

    /**
     * Supplies every size, image, font and string below. It is declared before space, so it is
     * already set when space's initializer runs.
     */
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    /**
     * These three are filled once in the constructor, but the matching getters ask the adapter
     * again on every call.
     */
    private Insets screenInsets;

    private int screenWidth;

    private int screenHeight;

    private Dimension defaultSize;

    private SuspendState state;

    /**
     * The four hide points start null and stay so until a caller sets them. Only the normal point
     * starts at (0,0).
     */
    private Point locationNormalDefault;

    private Point locationTopHide;

    private Point locationBottomHide;

    private Point locationLeftHide;

    private Point locationRightHide;

    private Image imageBg;

    private Image imageLogoIcon;

    private int iconLogoWidth;

    private int iconLogoHeight;

    private Image imageCloseBtn;

    private Image imageMenuBtn;

    private Image imageCloseBtnPress;

    private Image imageMenuBtnPress;

    private Image imageMenuBtnExtend;

    private Image imageMenuBtnExtendPress;

    private Image imageHideTop;

    private Image imageHideLeft;

    private Image imageHideRight;

    private Image imageHideBottom;

    /**
     * Close and menu hit areas, in window coordinates. The two Process rectangles enlarge each one
     * by space on all four sides.
     */
    private Rectangle rectCloseBtn;

    private Rectangle rectMenuBtn;

    private Rectangle rectCloseBtnProcess;

    private Rectangle rectMenuBtnProcess;

    /**
     * Margins of the window content, derived from space in the constructor as top 2, left 2,
     * bottom 1 and right 3 times space.
     */
    private Insets suspendInsets;

    private Font fontDesc;

    private Font fontSmallTip;

    /**
     * Base spacing unit. Field initializers run before the constructor body, so the insets and
     * rectangles derived from it there see this value.
     */
    private int space = adapter.getGlobalBaseSize("SPACING");

    private String strTitle;

    private String strTip;

    private boolean extend;

    private boolean pressedClose;

    private boolean pressedMenu;

    private boolean alwaysOnTop;

    private boolean autoHide;

    /**
     * An ArrayList, so adding the same listener twice makes it notified twice per change.
     */
    private List<ChangeListener> listeners;

    /**
     * Field order matters here: the insets must exist before the button rectangles, and each
     * Process rectangle must come after the rectangle it grows.
     */
    public ToolImportSuspendFrameModel() {
        this.screenWidth = adapter.getScreenWidth();
        this.screenHeight = adapter.getScreenHeight();
        this.screenInsets = adapter.getScreenInsets();
        this.state = SuspendState.NORMAL;
        this.defaultSize = new Dimension(adapter.getLocalBaseSize("DIALOG_SUSPEND_TOOLIMPORT_WIDTH"),
                adapter.getLocalBaseSize("DIALOG_SUSPEND_TOOLIMPORT_HEIGHT"));
        this.locationNormalDefault = new Point();
        this.imageBg = adapter.getLocalImage("/explorer/toolimport/bg.png");
        this.imageLogoIcon = adapter.getLocalImage("/explorer/toolimport/logo.png");
        this.imageCloseBtn = adapter.getLocalImage("/explorer/toolimport/close.png");
        this.imageCloseBtnPress = adapter.getLocalImage("/explorer/toolimport/close_press.png");
        this.imageMenuBtn = adapter.getLocalImage("/explorer/toolimport/menu.png");
        this.imageMenuBtnPress = adapter.getLocalImage("/explorer/toolimport/menu_press.png");
        this.imageMenuBtnExtend = adapter.getLocalImage("/explorer/toolimport/extend.png");
        this.imageMenuBtnExtendPress = adapter.getLocalImage("/explorer/toolimport/extend_press.png");
        this.imageHideBottom = adapter.getLocalImage("/explorer/toolimport/hide_bottom.png");
        this.imageHideLeft = adapter.getLocalImage("/explorer/toolimport/hide_left.png");
        this.imageHideRight = adapter.getLocalImage("/explorer/toolimport/hide_right.png");
        this.imageHideTop = adapter.getLocalImage("/explorer/toolimport/hide_top.png");
        // Image.getWidth and getHeight return -1 while an image is not yet loaded, and that value
        // would be stored as the logo size.
        this.iconLogoWidth = this.imageLogoIcon.getWidth(null);
        this.iconLogoHeight = this.imageLogoIcon.getHeight(null);
        // If space were 5, this gives top 10, left 10, bottom 5, right 15.
        this.suspendInsets = new Insets(this.space * 2, this.space * 2, this.space, this.space * 3);
        this.fontDesc = adapter.getGlobalFont("DESCRIPTION_FONT");
        this.fontSmallTip = adapter.getGlobalFont("MIN_FONT");
        this.strTitle = adapter.getLocalString("ToolImportMainFrame_Title");
        this.strTip = adapter.getLocalString("ToolImport_SuspendFrame_Tip_Drop");
        // The close button is right-aligned inside the right inset and sits at the top inset. For
        // a 300-wide window, space 5 and a 16x16 image: x = 300 - 15 - 16 = 269, y = 10.
        this.rectCloseBtn = new Rectangle(this.defaultSize.width - this.suspendInsets.right - this.imageCloseBtn.getWidth(null), this.suspendInsets.top, this.imageCloseBtn.getWidth(null), this.imageCloseBtn.getHeight(null));
        // The menu button is right-aligned like the close button and placed above the bottom by a
        // separately configured offset plus its own height.
        this.rectMenuBtn = new Rectangle(this.defaultSize.width - this.suspendInsets.right - this.imageMenuBtn.getWidth(null), this.defaultSize.height - adapter.getLocalBaseSize("DIALOG_SUSPEND_MENUICON_OFFSET_BOTTOM") - this.imageMenuBtn.getHeight(null), this.imageMenuBtn.getWidth(null), this.imageMenuBtn.getHeight(null));
        // Continuing the example above: (269,10,16,16) becomes (264,5,26,26), a larger area for
        // pressing.
        this.rectCloseBtnProcess = new Rectangle(this.rectCloseBtn.x - this.space, this.rectCloseBtn.y - this.space, this.rectCloseBtn.width + 2 * this.space, this.rectCloseBtn.height + this.space * 2);
        this.rectMenuBtnProcess = new Rectangle(this.rectMenuBtn.x - this.space, this.rectMenuBtn.y - this.space, this.rectMenuBtn.width + 2 * this.space, this.rectMenuBtn.height + this.space * 2);
        this.pressedClose = false;
        this.pressedMenu = false;
        this.extend = false;
        // The two flags are copied once. Later changes to the stored setting do not reach this
        // model.
        ToolImportSetting toolImportSetting = OISEditorProcessor.getToolImportSetting();
        this.alwaysOnTop = toolImportSetting.isSwalwaysontop();
        this.autoHide = toolImportSetting.isSwautohide();
        this.listeners = new ArrayList<ChangeListener>();
    }

    public void addChangeListener(ChangeListener l) {
        this.listeners.add(l);
    }

    /**
     * ArrayList.remove drops only the first matching entry.
     */
    public void removeChangeListener(ChangeListener l) {
        this.listeners.remove(l);
    }

    /**
     * Each listener gets its own new ChangeEvent with this model as the source.
     */
    public void fireStateChanged() {
        // Walking from the end lets a listener remove itself during the callback without shifting
        // the entries still to be visited.
        for (int i = this.listeners.size() - 1; i >= 0; i--) {
            this.listeners.get(i).stateChanged(new ChangeEvent(this));
        }
    }

    /**
     * May return null if no bottom location has been set.
     */
    public Point getLocationBottomHide() {
        return locationBottomHide;
    }

    public void setLocationBottomHide(Point locationBottomHide) {
        this.locationBottomHide = locationBottomHide;
    }

    public Point getLocationLeftHide() {
        return locationLeftHide;
    }

    public void setLocationLeftHide(Point locationLeftHide) {
        this.locationLeftHide = locationLeftHide;
    }

    /**
     * Defaults to (0,0) until a caller sets it.
     */
    public Point getLocationNormalDefault() {
        return locationNormalDefault;
    }

    public void setLocationNormalDefault(Point locationNormalDefault) {
        this.locationNormalDefault = locationNormalDefault;
    }

    public Point getLocationRightHide() {
        return locationRightHide;
    }

    public void setLocationRightHide(Point locationRightHide) {
        this.locationRightHide = locationRightHide;
    }

    public Point getLocationTopHide() {
        return locationTopHide;
    }

    public void setLocationTopHide(Point locationTopHide) {
        this.locationTopHide = locationTopHide;
    }

    /**
     * Queries the adapter on each call instead of returning the stored field.
     */
    public Insets getScreenInsets() {
        return adapter.getScreenInsets();
    }

    public void setScreenInsets(Insets screenInsets) {
        this.screenInsets = screenInsets;
    }

    public SuspendState getState() {
        return state;
    }

    /**
     * Does not fire a change event. Callers must repaint or move the window themselves.
     */
    public void setState(SuspendState state) {
        this.state = state;
    }

    public int getIconLogoHeight() {
        return iconLogoHeight;
    }

    public void setIconLogoHeight(int iconLogoHeight) {
        this.iconLogoHeight = iconLogoHeight;
    }

    public int getIconLogoWidth() {
        return iconLogoWidth;
    }

    public void setIconLogoWidth(int iconLogoWidth) {
        this.iconLogoWidth = iconLogoWidth;
    }

    public Image getImageCloseBtn() {
        return imageCloseBtn;
    }

    public void setImageCloseBtn(Image imageCloseBtn) {
        this.imageCloseBtn = imageCloseBtn;
    }

    public Image getImageLogoIcon() {
        return imageLogoIcon;
    }

    public void setImageLogoIcon(Image imageLogoIcon) {
        this.imageLogoIcon = imageLogoIcon;
    }

    public Image getImageMenuBtn() {
        return imageMenuBtn;
    }

    public void setImageMenuBtn(Image imageMenuBtn) {
        this.imageMenuBtn = imageMenuBtn;
    }

    public Image getImageCloseBtnPress() {
        return imageCloseBtnPress;
    }

    public void setImageCloseBtnPress(Image imageCloseBtnPress) {
        this.imageCloseBtnPress = imageCloseBtnPress;
    }

    public Image getImageMenuBtnExtend() {
        return imageMenuBtnExtend;
    }

    public void setImageMenuBtnExtend(Image imageMenuBtnExtend) {
        this.imageMenuBtnExtend = imageMenuBtnExtend;
    }

    public Image getImageMenuBtnExtendPress() {
        return imageMenuBtnExtendPress;
    }

    public void setImageMenuBtnExtendPress(Image imageMenuBtnExtendPress) {
        this.imageMenuBtnExtendPress = imageMenuBtnExtendPress;
    }

    public Image getImageMenuBtnPress() {
        return imageMenuBtnPress;
    }

    public void setImageMenuBtnPress(Image imageMenuBtnPress) {
        this.imageMenuBtnPress = imageMenuBtnPress;
    }

    public Rectangle getRectCloseBtn() {
        return rectCloseBtn;
    }

    public void setRectCloseBtn(Rectangle rectCloseBtn) {
        this.rectCloseBtn = rectCloseBtn;
    }

    public Rectangle getRectMenuBtn() {
        return rectMenuBtn;
    }

    public void setRectMenuBtn(Rectangle rectMenuBtn) {
        this.rectMenuBtn = rectMenuBtn;
    }

    public Rectangle getRectCloseBtnProcess() {
        return rectCloseBtnProcess;
    }

    public void setRectCloseBtnProcess(Rectangle rectCloseBtnProcess) {
        this.rectCloseBtnProcess = rectCloseBtnProcess;
    }

    public Rectangle getRectMenuBtnProcess() {
        return rectMenuBtnProcess;
    }

    public void setRectMenuBtnProcess(Rectangle rectMenuBtnProcess) {
        this.rectMenuBtnProcess = rectMenuBtnProcess;
    }

    /**
     * Queries the adapter on each call, like the width and insets getters.
     */
    public int getScreenHeight() {
        return adapter.getScreenHeight();
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public int getScreenWidth() {
        return adapter.getScreenWidth();
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public Image getImageBg() {
        return imageBg;
    }

    public void setImageBg(Image imageBg) {
        this.imageBg = imageBg;
    }

    public Dimension getDefaultSize() {
        return defaultSize;
    }

    /**
     * The button rectangles were derived from the old size in the constructor and are not
     * recomputed here.
     */
    public void setDefaultSize(Dimension defaultSize) {
        this.defaultSize = defaultSize;
    }

    public Insets getSuspendInsets() {
        return suspendInsets;
    }

    public void setSuspendInsets(Insets suspendInsets) {
        this.suspendInsets = suspendInsets;
    }

    public Font getFontDesc() {
        return fontDesc;
    }

    public void setFontDesc(Font fontDesc) {
        this.fontDesc = fontDesc;
    }

    public Font getFontSmallTip() {
        return fontSmallTip;
    }

    public void setFontSmallTip(Font fontSmallTip) {
        this.fontSmallTip = fontSmallTip;
    }

    public int getSpace() {
        return space;
    }

    /**
     * The insets and the four button rectangles keep the values derived from the old spacing.
     */
    public void setSpace(int space) {
        this.space = space;
    }

    public String getStrTip() {
        return strTip;
    }

    public void setStrTip(String strTip) {
        this.strTip = strTip;
    }

    public String getStrTitle() {
        return strTitle;
    }

    public void setStrTitle(String strTitle) {
        this.strTitle = strTitle;
    }

    public boolean isExtend() {
        return extend;
    }

    /**
     * Notifies listeners after the field is set, so they read the new value.
     */
    public void setExtend(boolean extend) {
        this.extend = extend;
        this.fireStateChanged();
    }

    public boolean isPressedClose() {
        return pressedClose;
    }

    /**
     * Listeners are told right after the flag changes, typically to switch between the normal and
     * pressed close image.
     */
    public void setPressedClose(boolean pressedClose) {
        this.pressedClose = pressedClose;
        this.fireStateChanged();
    }

    public boolean isPressedMenu() {
        return pressedMenu;
    }

    /**
     * Fires in the same way as the close flag.
     */
    public void setPressedMenu(boolean pressedMenu) {
        this.pressedMenu = pressedMenu;
        this.fireStateChanged();
    }

    public boolean isAlwaysOnTop() {
        return alwaysOnTop;
    }

    /**
     * Changes only the model. No listener is notified and the stored setting is not written.
     */
    public void setAlwaysOnTop(boolean alwaysOnTop) {
        this.alwaysOnTop = alwaysOnTop;
    }

    public boolean isAutoHide() {
        return autoHide;
    }

    /**
     * Like the always-on-top flag, this changes only the model and fires nothing.
     */
    public void setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
    }

    /**
     * One hint image per hidden edge, matching the four hide states.
     */
    public Image getImageHideBottom() {
        return imageHideBottom;
    }

    public void setImageHideBottom(Image imageHideBottom) {
        this.imageHideBottom = imageHideBottom;
    }

    public Image getImageHideLeft() {
        return imageHideLeft;
    }

    public void setImageHideLeft(Image imageHideLeft) {
        this.imageHideLeft = imageHideLeft;
    }

    public Image getImageHideRight() {
        return imageHideRight;
    }

    public void setImageHideRight(Image imageHideRight) {
        this.imageHideRight = imageHideRight;
    }

    public Image getImageHideTop() {
        return imageHideTop;
    }

    public void setImageHideTop(Image imageHideTop) {
        this.imageHideTop = imageHideTop;
    }
}
