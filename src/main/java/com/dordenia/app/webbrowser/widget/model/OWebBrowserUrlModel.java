/*
 * Holds the state and look of a URL bar: its size, corner radius, border and text styles, the URL
 * text, and for each of three buttons (clear, collect, popup) icon paths for normal, hover and
 * pressed, a hit rectangle, and hover and pressed flags. Each setter stores its value and then
 * calls fireStateChanged, inherited from OBaseModel, so a change is reported after every set.
 * Defaults come from the UI adapter singleton, and the three button sizes are read from the widths
 * of their normal-state icons.
 */
package com.dordenia.app.webbrowser.widget.model;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.model.OBaseModel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;

public class OWebBrowserUrlModel extends OBaseModel {

    //整个组件高度
    private int height;
    //圆角大小
    private int roundCornerSize;
    //边框大小
    private int borderSize;
    //边框颜色
    private Color borderColor;
    //背景颜色
    private Color backGroundColor;
    //url文本信息
    private String content;
    //url文本字体
    private Font contentFont;
    //url文本信息颜色
    private Color contentColor;

    //整个url框的空白间隔
    private int space;

    //清除按钮素材大小
    private int clrButtonSize;
    //清除按钮活动区
    private Rectangle clrButtonArea;
    //是否hover在清除按钮上
    private boolean hoverOnClrButton;
    //清除按钮是否被点击
    private boolean pressClrButton;

    //收藏按钮素材大小
    private int collectBtnSize;

    //弹出按钮素材大小
    private int popupBtnSize;

    //收藏按钮活动区
    private Rectangle collectBtnArea;
    //弹出按钮活动区
    private Rectangle popupBtnArea;

    //是否hover在收藏按钮上
    private boolean hoverOnCollectBtn;
    //是否hover在弹出按钮上
    private boolean hoverOnPopuBtn;
    //收藏按钮是否被点击
    private boolean pressCollectBtn;
    //弹出按钮是否被点击
    private boolean pressPopuBtn;

    //收藏按钮图标
    private String collectBtnIcon;
    //hover在收藏按钮图标
    private String collectBtnHoverIcon;
    //收藏按钮按下图标
    private String collectBtnPressIcon;
    //弹出按钮图标
    private String popuBtnIcon;
    //hover在弹出按钮图标
    private String popuBtnHoverIcon;
    //弹出按钮按下图标
    private String popuBtnPressIcon;
    //清除按钮图标
    private String clrBtnIcon;
    //hover在清除按钮图标
    private String clrBtnHoverIcon;
    //清除按钮按下图标
    private String clrBtnPressIcon;

    //管理类
    private UIAdapterUtil adapter;

    public OWebBrowserUrlModel(){
        adapter = UIAdapterUtil.getInstance();
        // Height and corner radius are fixed numbers, not read from the adapter like the spacing
        // and colours.
        height = 38;
        roundCornerSize = 8;
        borderSize = 1;
        space = adapter.getGlobalBaseSize("SPACING");
        // The 14 here lasts only until the icon width replaces it further down; the same holds for
        // the collect and popup sizes.
        clrButtonSize = 14;
        borderColor = adapter.getGlobalColor("DEEP_BLUE");
        backGroundColor = adapter.getGlobalColor("WHITE");
        contentFont = adapter.getGlobalFont("DESCRIPTION_FONT");
        contentColor = adapter.getGlobalColor("BLACK");
        collectBtnSize = 14;
        popupBtnSize = 14;
        // Each area starts as an empty rectangle; the int setters reshape this same instance,
        // while the Rectangle setters swap in the caller's object.
        clrButtonArea = new Rectangle(0,0,0,0);
        hoverOnClrButton = false;
        pressClrButton = false;
        collectBtnArea = new Rectangle(0,0,0,0);
        hoverOnCollectBtn = false;
        pressCollectBtn = false;
        popupBtnArea = new Rectangle(0,0,0,0);
        hoverOnPopuBtn = false;
        pressPopuBtn = false;
        collectBtnIcon = "/webbrowser/content/btn/collect.png";
        // Image.getWidth(null) gives -1 while the width is not yet known, and the image returned
        // by the adapter must be non-null.
        collectBtnSize = adapter.getLocalImage(collectBtnIcon).getWidth(null);
        collectBtnHoverIcon = "/webbrowser/content/btn/collect_hover.png";
        collectBtnPressIcon = "/webbrowser/content/btn/collect_press.png";
        popuBtnIcon = "/webbrowser/content/btn/popup.png";
        popupBtnSize = adapter.getLocalImage(popuBtnIcon).getWidth(null);
        popuBtnHoverIcon = "/webbrowser/content/btn/popup_hover.png";
        popuBtnPressIcon = "/webbrowser/content/btn/popup_press.png";
        clrBtnIcon = "/webbrowser/content/btn/clear.png";
        clrButtonSize = adapter.getLocalImage(clrBtnIcon).getWidth(null);
        clrBtnHoverIcon = "/webbrowser/content/btn/clear_hover.png";
        clrBtnPressIcon = "/webbrowser/content/btn/clear_press.png";
    }

    public int getHeight() {
        return height;
    }

    /**
     * Like every setter here, this fires a change even when the new value equals the old one.
     */
    public void setHeight(int height) {
        this.height = height;
        fireStateChanged();
    }

    public int getRoundCornerSize() {
        return roundCornerSize;
    }

    public void setRoundCornerSize(int roundCornerSize) {
        this.roundCornerSize = roundCornerSize;
        fireStateChanged();
    }

    public int getBorderSize() {
        return borderSize;
    }

    public void setBorderSize(int borderSize) {
        this.borderSize = borderSize;
        fireStateChanged();
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
        fireStateChanged();
    }

    public Color getBackGroundColor() {
        return backGroundColor;
    }

    public void setBackGroundColor(Color backGroundColor) {
        this.backGroundColor = backGroundColor;
        fireStateChanged();
    }

    /**
     * content has no default, so this returns null until setContent is called.
     */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
        fireStateChanged();
    }

    public Font getContentFont() {
        return contentFont;
    }

    public void setContentFont(Font contentFont) {
        this.contentFont = contentFont;
        fireStateChanged();
    }

    public Color getContentColor() {
        return contentColor;
    }

    public void setContentColor(Color contentColor) {
        this.contentColor = contentColor;
        fireStateChanged();
    }

    public int getSpace() {
        return space;
    }

    public void setSpace(int space) {
        this.space = space;
        fireStateChanged();
    }

    public int getClrButtonSize() {
        return clrButtonSize;
    }

    public void setClrButtonSize(int clrButtonSize) {
        this.clrButtonSize = clrButtonSize;
        fireStateChanged();
    }

    /**
     * Returns the live rectangle, so changes made through the int setter show up in a reference
     * kept by a caller.
     */
    public Rectangle getClrButtonArea() {
        return clrButtonArea;
    }

    /**
     * Replaces the instance; a rectangle obtained earlier from the getter no longer tracks this
     * area.
     */
    public void setClrButtonArea(Rectangle clrButtonArea) {
        this.clrButtonArea = clrButtonArea;
        fireStateChanged();
    }

    /**
     * Reshapes the current instance in place, so earlier getter results stay in step.
     */
    public void setClrButtonArea(int x, int y, int width, int height){
        this.clrButtonArea.setBounds(x,y,width,height);
        fireStateChanged();
    }
    public boolean isHoverOnClrButton() {
        return hoverOnClrButton;
    }

    /**
     * Fires on every call, so setting hover on each mouse move reports a change each time.
     */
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

    public int getCollectBtnSize() {
        return collectBtnSize;
    }

    public void setCollectBtnSize(int collectBtnSize) {
        this.collectBtnSize = collectBtnSize;
        fireStateChanged();
    }

    /**
     * Returns the popup icon width read in the constructor unless setPoputBtnSize has replaced it.
     */
    public int getPoputBtnSize() {
        return popupBtnSize;
    }

    public void setPoputBtnSize(int popupBtnSize) {
        this.popupBtnSize = popupBtnSize;
        fireStateChanged();
    }

    public Rectangle getCollectBtnArea() {
        return collectBtnArea;
    }

    public void setCollectBtnArea(Rectangle collectBtnArea) {
        this.collectBtnArea = collectBtnArea;
        fireStateChanged();
    }

    /**
     * Same in-place reshape as the clear button area.
     */
    public void setCollectBtnArea(int x, int y, int width, int height){
        this.collectBtnArea.setBounds(x,y,width,height);
        fireStateChanged();
    }
    public Rectangle getPopuBtnArea() {
        return popupBtnArea;
    }

    public void setPopuBtnArea(Rectangle popupBtnArea) {
        this.popupBtnArea = popupBtnArea;
        fireStateChanged();
    }

    /**
     * Same in-place reshape as the clear button area.
     */
    public void setPopuBtnArea(int x, int y, int width, int height){
        this.popupBtnArea.setBounds(x,y,width,height);
        fireStateChanged();
    }

    public boolean isHoverOnCollectBtn() {
        return hoverOnCollectBtn;
    }

    public void setHoverOnCollectBtn(boolean hoverOnCollectBtn) {
        this.hoverOnCollectBtn = hoverOnCollectBtn;
        fireStateChanged();
    }

    public boolean isHoverOnPopuBtn() {
        return hoverOnPopuBtn;
    }

    public void setHoverOnPopuBtn(boolean hoverOnPopuBtn) {
        this.hoverOnPopuBtn = hoverOnPopuBtn;
        fireStateChanged();
    }

    public String getCollectBtnIcon() {
        return collectBtnIcon;
    }

    /**
     * Only the path changes; collectBtnSize is not read again from the new icon.
     */
    public void setCollectBtnIcon(String collectBtnIcon) {
        this.collectBtnIcon = collectBtnIcon;
        fireStateChanged();
    }

    public String getPopuBtnIcon() {
        return popuBtnIcon;
    }

    /**
     * popupBtnSize keeps the width of the icon loaded in the constructor.
     */
    public void setPopuBtnIcon(String popuBtnIcon) {
        this.popuBtnIcon = popuBtnIcon;
        fireStateChanged();
    }

    public String getCollectBtnHoverIcon() {
        return collectBtnHoverIcon;
    }

    public void setCollectBtnHoverIcon(String collectBtnHoverIcon) {
        this.collectBtnHoverIcon = collectBtnHoverIcon;
        fireStateChanged();
    }

    public String getCollectBtnPressIcon() {
        return collectBtnPressIcon;
    }

    public void setCollectBtnPressIcon(String collectBtnPressIcon) {
        this.collectBtnPressIcon = collectBtnPressIcon;
        fireStateChanged();
    }

    public String getPopuBtnHoverIcon() {
        return popuBtnHoverIcon;
    }

    public void setPopuBtnHoverIcon(String popuBtnHoverIcon) {
        this.popuBtnHoverIcon = popuBtnHoverIcon;
        fireStateChanged();
    }

    public String getPopuBtnPressIcon() {
        return popuBtnPressIcon;
    }

    public void setPopuBtnPressIcon(String popuBtnPressIcon) {
        this.popuBtnPressIcon = popuBtnPressIcon;
        fireStateChanged();
    }

    public String getClrBtnIcon() {
        return clrBtnIcon;
    }

    /**
     * clrButtonSize is not recomputed from the new icon.
     */
    public void setClrBtnIcon(String clrBtnIcon) {
        this.clrBtnIcon = clrBtnIcon;
        fireStateChanged();
    }

    public String getClrBtnHoverIcon() {
        return clrBtnHoverIcon;
    }

    public void setClrBtnHoverIcon(String clrBtnHoverIcon) {
        this.clrBtnHoverIcon = clrBtnHoverIcon;
        fireStateChanged();
    }

    public String getClrBtnPressIcon() {
        return clrBtnPressIcon;
    }

    public void setClrBtnPressIcon(String clrBtnPressIcon) {
        this.clrBtnPressIcon = clrBtnPressIcon;
        fireStateChanged();
    }

    public boolean isPressCollectBtn() {
        return pressCollectBtn;
    }

    /**
     * Pressed flags, like hover flags, are only stored and reported here; nothing in this class
     * resets them.
     */
    public void setPressCollectBtn(boolean pressCollectBtn) {
        this.pressCollectBtn = pressCollectBtn;
        fireStateChanged();
    }

    public boolean isPressPopuBtn() {
        return pressPopuBtn;
    }

    public void setPressPopuBtn(boolean pressPopuBtn) {
        this.pressPopuBtn = pressPopuBtn;
        fireStateChanged();
    }
}
