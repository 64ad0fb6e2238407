/*
 * Holds the drawing and interaction settings of a search box: sizes, colors, fonts, content and
 * tip text, and the hit areas and hover or press flags of its clear, search and settings buttons.
 * The constructor fills in defaults, fetching colors, fonts, one base size and an icon by key from
 * the shared UIAdapterUtil instance. Most setters store a value and then call fireStateChanged
 * from OBaseModel. Seven setters only store the value: the clear-button border size, the Rectangle
 * overloads for the search and settings areas, spacing, the distinguish flag, max input length and
 * enable. The button areas are mutable Rectangles that the int overloads resize in place.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * 搜索框的MODEL
 */
public class OSearchFieldModel extends OBaseModel {
    //高度
    private int height;
    //圆角的大小
    private int roundCornerSize;
    //边框的大小
    private int borderSize;
    //边框颜色
    private Color borderColor;
    //背景颜色
    private Color backGroundColor;
    //内容的文字
    private String content;
    //内容的文字的字体
    private Font contentFont;
    //内容文字的颜色
    private Color contentColor;
    //提示文字
    private String tip;
    //提示文字的字体
    private Font tipFont;
    //提示文字的颜色
    private Color tipColor;
    //文字和边框之间的间隙
    private int space;
    //清除按钮的大小
    private int clrButtonSize;
    //清除按钮的边框大小
    private int clrButtonBorderSize;
    //按钮的颜色
    private Color[] color;
    //清除按钮在搜索框内的区域
    private Rectangle clrButtonArea;
    //鼠标是否经过清除按钮
    private boolean hoverOnClrButton;
    //是否按了清除按钮
    private boolean pressClrButton;
    //是否是一个带搜索按钮和设置按钮的搜索框
    private boolean searchAndSet;
    //按钮的宽度，每个按钮都是一样的宽度
    private int btnWidth;
    //按钮的颜色
    private Color btnColor;
    //分割线的宽度
    private int cutLineWidth;
    //分割线的颜色
    private Color cutLineColor;
    //搜索按钮的位置
    private Rectangle searchBtnArea;
    //是否经过搜索按钮
    private boolean hoverOnSearchBtn;
    //设置按钮的位置
    private Rectangle setBtnArea;
    //是否经过设置按钮
    private boolean hoverOnSetBtn;
    //小风格下的搜索按钮图片
    private BufferedImage baseSearchIconSmall;
    //小风格下的新增按钮图片
    private BufferedImage baseaddIconSmall;
    //小风格下的设置按钮图片
    private String baseSettingIconSmall;
    //Global管理器
    private UIAdapterUtil uIAdapterUtil = UIAdapterUtil.getInstance();
    //是否是小颗粒的风格
    private boolean isSmall;
    //文字与按钮下方的距离
    private int spacing;
    //是否处于编辑状态
    private boolean isFocus;
    //最大输入的字符数
    private int maxInputLength;
    //是否区分中英文字符
    private boolean isDistinguishEnCh;
    //是否是带标记的搜索框
    private boolean isMark;
    //是否可用
    private boolean enable;

    /**
     * 构造器
     */
    public OSearchFieldModel() {
        //设置高度
        height = 48;
        //设置圆角的大小
        roundCornerSize = 10;
        //设置边框的大小
        borderSize = 1;
        //设置文字和边框的间隙
        space = 12;
        //设置清除按钮的大小
        clrButtonSize = 14;
        //设置清除按钮的边框的大小
        clrButtonBorderSize = 3;
        //获取颜色和字体
        borderColor = uIAdapterUtil.getGlobalColor("DEEP_BLUE");
        // Colors and fonts are fetched by key from the UIAdapterUtil held in the uIAdapterUtil
        // field. That field's initializer runs before the constructor body, so the field is
        // already set when these calls run.
        backGroundColor = uIAdapterUtil.getGlobalColor("WHITE");
        contentFont = uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");
        contentColor = uIAdapterUtil.getGlobalColor("TEXT_DEEP_GRAY");
        tipFont = uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");
        tipColor = uIAdapterUtil.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY");
        // Three colors in fixed order, read from the keys DEEP_BLUE, TEXT_DEEP_GRAY and BLACK for
        // indexes 0 to 2. getGlobalColor hands out this array and setColor replaces it whole.
        color = new Color[]{
                uIAdapterUtil.getGlobalColor("DEEP_BLUE"),
                uIAdapterUtil.getGlobalColor("TEXT_DEEP_GRAY"),
                uIAdapterUtil.getGlobalColor("BLACK"),
        };
        //初始化清除按钮的区域
        clrButtonArea = new Rectangle(0, 0, 0, 0);
        //设置清除按钮没有被鼠标经过
        hoverOnClrButton = false;
        //设置清除按钮没有被按下
        pressClrButton = false;
        //设置是否带搜索和设置按钮
        searchAndSet = true;
        //设置按钮的宽度
        btnWidth = 48;
        //设置按钮的颜色
        btnColor = uIAdapterUtil.getGlobalColor("DEEP_BLUE");
        //设置分割线的宽度
        cutLineWidth = 2;
        //设置分割线的颜色
        cutLineColor = uIAdapterUtil.getGlobalColor("WHITE");
        //设置搜索按钮的位置
        searchBtnArea = new Rectangle(0, 0, 0, 0);
        //设置搜索按钮是否被鼠标经过
        hoverOnSearchBtn = false;
        //设置设置按钮的位置
        setBtnArea = new Rectangle(0, 0, 0, 0);
        //设置设置按钮是否被鼠标经过
        hoverOnSetBtn = false;
        //设置是否是小颗粒的风格
        isSmall = false;
        //小风格下的搜索按钮图片
        baseSearchIconSmall = (BufferedImage) uIAdapterUtil.getGlobalImage("/basic/widget/search_blue.png");
        //小风格下的新增按钮图片
        baseaddIconSmall = (BufferedImage) uIAdapterUtil.getGlobalImage("/basic/widget/search_blue.png");
        //小风格下的设置按钮图片
        baseSettingIconSmall = "/basic/toolbar/set_white.png";
        //设置文字与按钮下方的空隙
        spacing = uIAdapterUtil.getGlobalBaseSize("SPACING");
        //设置最大输入字符数
        maxInputLength = -1;
        //默认不区分中英文
        isDistinguishEnCh = false;
        //是否是带标记的搜索框
        isMark = false;
        //默认是可用的
        enable = true;
    }

    /**
     * 获取高度
     *
     * @return
     */
    @Override
    public int getHeight() {
        // Overrides the base model's height and starts at 48 from the constructor.
        return height;
    }

    /**
     * 设置高度
     *
     * @param height
     */
    @Override
    public void setHeight(int height) {
        // Writes this class's own height field and does not call the superclass setter.
        this.height = height;
        // fireStateChanged runs after the field is written, so anything it triggers sees the new
        // height.
        fireStateChanged();
    }

    /**
     * 获取圆角的大小
     *
     * @return
     */
    public int getRoundCornerSize() {
        // Defaults to 10.
        return roundCornerSize;
    }

    /**
     * 设置圆角的大小
     *
     * @param roundCornerSize
     */
    public void setRoundCornerSize(int roundCornerSize) {
        this.roundCornerSize = roundCornerSize;
        fireStateChanged();
    }

    /**
     * 获取边框的大小
     *
     * @return
     */
    public int getBorderSize() {
        // Defaults to 1.
        return borderSize;
    }

    /**
     * 设置边框的大小
     *
     * @param borderSize
     */
    public void setBorderSize(int borderSize) {
        this.borderSize = borderSize;
        fireStateChanged();
    }

    /**
     * 获取边框的颜色
     *
     * @return
     */
    public Color getBorderColor() {
        // Defaults to the DEEP_BLUE global color, the same key used for btnColor and color[0].
        return borderColor;
    }

    /**
     * 设置边框颜色
     *
     * @param borderColor
     */
    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
        fireStateChanged();
    }

    /**
     * 获取背景颜色
     *
     * @return
     */
    public Color getBackGroundColor() {
        // Defaults to the WHITE global color.
        return backGroundColor;
    }

    /**
     * 设置背景颜色
     *
     * @param backGroundColor
     */
    public void setBackGroundColor(Color backGroundColor) {
        this.backGroundColor = backGroundColor;
        fireStateChanged();
    }

    /**
     * 获取内容文字
     */
    public String getContent() {
        // Returns null until setContent is called, because the constructor never assigns content.
        return content;
    }

    /**
     * 设置内容文字
     */
    public void setContent(String content) {
        this.content = content;
        fireStateChanged();
    }

    /**
     * 获取内容字体
     */
    public Font getContentFont() {
        // Starts as DESCRIPTION_FONT and is replaced by SMALL_FONT whenever setIsSmall or
        // setIsMark runs.
        return contentFont;
    }

    /**
     * 设置内容字体
     */
    public void setContentFont(Font contentFont) {
        this.contentFont = contentFont;
        fireStateChanged();
    }

    /**
     * 获取内容颜色
     */
    public Color getContentColor() {
        return contentColor;
    }

    /**
     * 设置内容颜色
     */
    public void setContentColor(Color contentColor) {
        this.contentColor = contentColor;
        fireStateChanged();
    }

    /**
     * 获取提示文字
     */
    public String getTip() {
        // Like content, this is null until setTip is called.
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
        // Starts as DESCRIPTION_FONT and is replaced by SMALL_FONT in setIsSmall and setIsMark.
        return tipFont;
    }

    /**
     * 设置提示字体
     */
    public void setTipFont(Font tipFont) {
        this.tipFont = tipFont;
        fireStateChanged();
    }

    /**
     * 获取提示颜色
     */
    public Color getTipColor() {
        // Defaults to the TEXTBORDER_DISABLED_LIGHT_GRAY global color.
        return tipColor;
    }

    /**
     * 设置提示颜色
     */
    public void setTipColor(Color tipColor) {
        this.tipColor = tipColor;
        fireStateChanged();
    }

    /**
     * 获取文字和边框之间的空隙
     */
    public int getSpace() {
        // Defaults to 12.
        return space;
    }

    /**
     * 设置文字和边框之间的空隙
     */
    public void setSpace(int space) {
        this.space = space;
        fireStateChanged();
    }

    /**
     * 获取清除按钮的大小
     */
    public int getClrButtonSize() {
        // Defaults to 14.
        return clrButtonSize;
    }

    /**
     * 设置清除按钮的大小
     */
    public void setClrButtonSize(int clrButtonSize) {
        this.clrButtonSize = clrButtonSize;
        fireStateChanged();
    }

    /**
     * 获取清除按钮的边框大小
     */
    public int getClrButtonBorderSize() {
        // Defaults to 3.
        return clrButtonBorderSize;
    }

    /**
     * 设置清除按钮的边框大小
     */
    public void setClrButtonBorderSize(int clrButtonBorderSize) {
        // Stores the value without calling fireStateChanged, unlike setClrButtonSize.
        this.clrButtonBorderSize = clrButtonBorderSize;
    }

    /**
     * 获取颜色
     *
     * @return
     */
    public Color[] getGlobalColor() {
        // Returns the model's own array, not a copy, so writing into it changes the colors without
        // any fireStateChanged call.
        return color;
    }

    /**
     * 设置颜色
     *
     * @param color
     */
    public void setColor(Color[] color) {
        // The array is stored by reference, so later writes into the caller's array show up in the
        // model.
        this.color = color;
        fireStateChanged();
    }

    /**
     * 获取清除按钮在搜索框的区域
     *
     * @return
     */
    public Rectangle getClrButtonArea() {
        // Returns the live Rectangle. The int overload of setClrButtonArea resizes this same
        // object, so a caller holding it sees the later bounds.
        return clrButtonArea;
    }

    /**
     * 设置清除按钮在搜索框的区域
     *
     * @param clrButtonArea
     */
    public void setClrButtonArea(Rectangle clrButtonArea) {
        // After this call the model shares the passed Rectangle with the caller, and a later
        // setClrButtonArea(x, y, w, h) rewrites the caller's object too. Passing null makes that
        // later overload throw NullPointerException.
        this.clrButtonArea = clrButtonArea;
        fireStateChanged();
    }

    /**
     * 设置清除按钮的位置
     *
     * @param x
     * @param y
     * @param width
     * @param height
     */
    public void setClrButtonArea(int x, int y, int width, int height) {
        // Changes the existing Rectangle with setBounds instead of allocating a new one. For
        // example, (100, 17, 14, 14) leaves the same instance at x=100, y=17, sized 14 by 14.
        this.clrButtonArea.setBounds(x, y, width, height);
        fireStateChanged();
    }

    /**
     * 获取是否鼠标被经过
     *
     * @return
     */
    public boolean isHoverOnClrButton() {
        // False until setHoverOnClrButton(true) is called.
        return hoverOnClrButton;
    }

    /**
     * 设置鼠标是否经过
     *
     * @param hoverOnClrButton
     */
    public void setHoverOnClrButton(boolean hoverOnClrButton) {
        this.hoverOnClrButton = hoverOnClrButton;
        fireStateChanged();
    }

    /**
     * 获取是否鼠标按下去了
     *
     * @return
     */
    public boolean isPressClrButton() {
        // False until setPressClrButton(true) is called.
        return pressClrButton;
    }

    /**
     * 设置是否鼠标按下去了
     *
     * @param pressClrButton
     */
    public void setPressClrButton(boolean pressClrButton) {
        this.pressClrButton = pressClrButton;
        fireStateChanged();
    }

    /**
     * 获取是否带搜索和设置按钮
     *
     * @return
     */
    public boolean isSearchAndSet() {
        // Defaults to true.
        return searchAndSet;
    }

    /**
     * 设置是否带搜索和设置的按钮
     *
     * @param searchAndSet
     */
    public void setSearchAndSet(boolean searchAndSet) {
        this.searchAndSet = searchAndSet;
        fireStateChanged();
    }

    /**
     * 获取按钮的宽度
     *
     * @return
     */
    public int getBtnWidth() {
        // Defaults to 48, one width shared by every button.
        return btnWidth;
    }

    /**
     * 设置按钮的宽度
     *
     * @param btnWidth
     */
    public void setBtnWidth(int btnWidth) {
        this.btnWidth = btnWidth;
        fireStateChanged();
    }

    /**
     * 获取按钮的颜色
     *
     * @return
     */
    public Color getBtnColor() {
        // Defaults to DEEP_BLUE.
        return btnColor;
    }

    /**
     * 设置按钮的颜色
     *
     * @param btnColor
     */
    public void setBtnColor(Color btnColor) {
        this.btnColor = btnColor;
        fireStateChanged();
    }

    /**
     * 获取分割线的宽度
     *
     * @return
     */
    public int getCutLineWidth() {
        // Defaults to 2.
        return cutLineWidth;
    }

    /**
     * 设置分割线的宽度
     *
     * @param cutLineWidth
     */
    public void setCutLineWidth(int cutLineWidth) {
        this.cutLineWidth = cutLineWidth;
        fireStateChanged();
    }

    /**
     * 获取分割线的颜色
     *
     * @return
     */
    public Color getCutLineColor() {
        // Defaults to WHITE.
        return cutLineColor;
    }

    /**
     * 设置分割线的颜色
     *
     * @param cutLineColor
     */
    public void setCutLineColor(Color cutLineColor) {
        this.cutLineColor = cutLineColor;
        fireStateChanged();
    }

    /**
     * 获取搜索按钮的位置
     *
     * @return
     */
    public Rectangle getSearchBtnArea() {
        // Returns the live Rectangle, with the same sharing as getClrButtonArea.
        return searchBtnArea;
    }

    /**
     * 设置搜索按钮的位置
     *
     * @param searchBtnArea
     */
    public void setSearchBtnArea(Rectangle searchBtnArea) {
        // Replaces the Rectangle without calling fireStateChanged; the int overload below does
        // call it.
        this.searchBtnArea = searchBtnArea;
    }

    /**
     * 设置搜索按钮的位置
     *
     * @param x
     * @param y
     * @param width
     * @param height
     */
    public void setSearchBtnArea(int x, int y, int width, int height) {
        // Resizes the current Rectangle in place, and throws NullPointerException if
        // setSearchBtnArea(null) was called before.
        this.searchBtnArea.setBounds(x, y, width, height);
        fireStateChanged();
    }

    /**
     * 获取是否鼠标经过搜索按钮
     */
    public boolean isHoverOnSearchBtn() {
        return hoverOnSearchBtn;
    }

    /**
     * 设置是否鼠标经过搜索按钮
     *
     * @param hoverOnSearchBtn
     */
    public void setHoverOnSearchBtn(boolean hoverOnSearchBtn) {
        this.hoverOnSearchBtn = hoverOnSearchBtn;
        fireStateChanged();
    }

    /**
     * 获取设置按钮的位置
     *
     * @return
     */
    public Rectangle getSetBtnArea() {
        // Returns the live Rectangle, shared in the same way as getSearchBtnArea.
        return setBtnArea;
    }

    /**
     * 设置设置按钮的位置
     *
     * @param setBtnArea
     */
    public void setSetBtnArea(Rectangle setBtnArea) {
        // Like the search-area Rectangle overload, this stores the object by reference and calls
        // no fireStateChanged.
        this.setBtnArea = setBtnArea;
    }

    /**
     * 设置设置按钮的位置
     *
     * @param x
     * @param y
     * @param width
     * @param height
     */
    public void setSetBtnArea(int x, int y, int width, int height) {
        // Resizes the current Rectangle in place, then calls fireStateChanged.
        this.setBtnArea.setBounds(x, y, width, height);
        fireStateChanged();
    }

    /**
     * 获取是否鼠标经过设置
     *
     * @return
     */
    public boolean isHoverOnSetBtn() {
        return hoverOnSetBtn;
    }

    /**
     * 设置是否鼠标经过设置
     *
     * @param hoverOnSetBtn
     */
    public void setHoverOnSetBtn(boolean hoverOnSetBtn) {
        this.hoverOnSetBtn = hoverOnSetBtn;
        fireStateChanged();
    }

    /**
     * 获取基础版小风格的搜索图片
     */
    public BufferedImage getBaseSearchIconSmall() {
        // The constructor loads this with getGlobalImage and casts it to BufferedImage. That cast
        // throws ClassCastException if the call returns another Image type.
        return baseSearchIconSmall;
    }

    /**
     * 设置基础版小风格的搜索图片
     */
    public void setBaseSearchIconSmall(BufferedImage baseSearchIconSmall) {
        this.baseSearchIconSmall = baseSearchIconSmall;
        fireStateChanged();
    }

    /**
     * 获取基础版的小风格的设置图片
     */
    public String getBaseSettingIconSmall() {
        // Unlike the search icon, this is a resource path string rather than a loaded image, so
        // reading it yields only the path.
        return baseSettingIconSmall;
    }

    /**
     * 设置基础版的小风格的设置图片
     */
    public void setBaseSettingIconSmall(String baseSettingIconSmall) {
        this.baseSettingIconSmall = baseSettingIconSmall;
        fireStateChanged();
    }

    /**
     * 获取是否是小颗粒风格
     */
    public boolean isIsSmall() {
        // False by default.
        return isSmall;
    }

    /**
     * 设置是否是小颗粒风格
     */
    public void setIsSmall(boolean isSmall) {
        // Both fonts switch to SMALL_FONT whichever flag is passed, so setIsSmall(false) does not
        // bring back DESCRIPTION_FONT. A font set earlier through setContentFont or setTipFont is
        // overwritten, so set custom fonts after this call.
        this.isSmall = isSmall;
        //改变文字的字体
        this.contentFont = uIAdapterUtil.getGlobalFont("SMALL_FONT");
        this.tipFont = uIAdapterUtil.getGlobalFont("SMALL_FONT");
        //刷新面板
        fireStateChanged();
    }

    /**
     * @return spacing
     */
    public int getSpacing() {
        // Starts at the global base size read under the key SPACING.
        return spacing;
    }

    /**
     * @param spacing 要设置的 spacing
     */
    public void setSpacing(int spacing) {
        // Stores the value without calling fireStateChanged.
        this.spacing = spacing;
    }

    /**
     * @return isFocus
     */
    public boolean isIsFocus() {
        // This boolean field gets no constructor assignment, so it starts false.
        return isFocus;
    }

    /**
     * @param isFocus 要设置的 isFocus
     */
    public void setIsFocus(boolean isFocus) {
        this.isFocus = isFocus;
        fireStateChanged();
    }

    /**
     * @return isDistEnCh
     */
    public boolean isDistEnCh() {
        // Reads isDistinguishEnCh, which is false by default.
        return isDistinguishEnCh;
    }

    /**
     * @param isDistinguishEnCh 要设置的 isDistEnCh
     */
    public void setDistEnCh(boolean isDistinguishEnCh) {
        // No fireStateChanged call here.
        this.isDistinguishEnCh = isDistinguishEnCh;
    }

    /**
     * @return maxInputLength
     */
    public int getMaxInputLength() {
        // Returns -1 unless setMaxInputLength was called.
        return maxInputLength;
    }

    /**
     * @param maxInputLength 要设置的 maxInputLength
     */
    public void setMaxInputLength(int maxInputLength) {
        // Stores the value unchecked and without fireStateChanged, so zero or negative numbers are
        // kept as given.
        this.maxInputLength = maxInputLength;
    }

    /**
     * @return isMark
     */
    public boolean isIsMark() {
        // False by default.
        return isMark;
    }

    /**
     * @param isMark 要设置的 isMark
     */
    public void setIsMark(boolean isMark) {
        // Like setIsSmall, this replaces both fonts with SMALL_FONT for either flag value,
        // overwriting any custom content or tip font.
        this.isMark = isMark;
        //改变文字的字体
        this.contentFont = uIAdapterUtil.getGlobalFont("SMALL_FONT");
        this.tipFont = uIAdapterUtil.getGlobalFont("SMALL_FONT");
        //刷新面板
        fireStateChanged();
    }

    /**
     * @return enable
     */
    public boolean isEnable() {
        // True by default.
        return enable;
    }

    /**
     * @param enable 要设置的 enable
     */
    public void setEnable(boolean enable) {
        // Stores the value without calling fireStateChanged.
        this.enable = enable;
    }

}
