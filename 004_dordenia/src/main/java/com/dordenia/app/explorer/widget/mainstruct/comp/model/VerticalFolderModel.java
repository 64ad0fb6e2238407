/*
 * Holds the drawing state of the fold strip: the arrow's direction, image and mouse state, the
 * optional max-editor button's images, height, label and measured width, and the colours, font,
 * spacing and corner size read from UIAdapterUtil. Both constructors set needMaxButton before
 * init, because init loads the max-button resources only when that flag is true. Setters for
 * colours, corner size, direction, image, max state and button mouse state call fireStateChanged
 * so change listeners redraw; the other setters only store. The two hit rectangles start empty and
 * are sized in place by the owning component.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp.model;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.model.OBaseModel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;

public class VerticalFolderModel extends OBaseModel {

    /**
     * DEFAULT, HOVER and PRESS each pick an image-name suffix in setMouseOperType; CLICK picks
     * none and toggles the direction instead.
     */
    public enum MouseOperType {
        DEFAULT, HOVER, PRESS, CLICK
    }
    private boolean isUp;                           // true：上；false：下
    private Image image;                            // 折叠的图片
    private Color colorLine;                        // "--"的颜色
    private Rectangle rectImage;                    // 图片的Rectangle
    private MouseOperType mouseOperType;            // 折叠鼠标的操作类型
    private MouseOperType mouseOperTypeMaxButton;   // 最大化鼠标的操作类型
    private boolean needMaxButton;                  // 是否需要最大化编辑器按钮
    private boolean max;                            // false：正常；true：最大化                        
    private Image imageMax;                         // 最大化的图片
    private Image imageMin;                         // 正常化的图片
    private int maxButtonH;                         // 最大化按钮的高度
    private Rectangle rectImageMaxButton;                    // 图片的Rectangle
    
    private Color backgroundOutColor;               // 外背景颜色
    private Color backgroundInnerColor;             // 内背景颜色
    private UIAdapterUtil uIAdapterUtil;        //获取全局变量相关
    private int roundCornerSize;                    //圆角大小
    private Color inBorderColor;                    // 背景边框渐变色颜色
    
    private String text;                            // 最大化编辑器按钮文字
    private int widthText;                          // 文字的W
    private Color textColor;                        // 最大化编辑器按钮的颜色
    /**
     * Padding added to each side of the button text when its width is measured.
     */
    private int space; // 间距
    
    public VerticalFolderModel() {
        super();
        needMaxButton = false;
        init();
    }

    public VerticalFolderModel(boolean needMaxButton) {
        super();
        this.needMaxButton = needMaxButton;
        init();
    }
    
    /**
     * The order matters: the font must be set and the label chosen before widthText measures the
     * label with getFont().
     */
    private void init() {
        uIAdapterUtil = UIAdapterUtil.getInstance();
        colorLine = UIAdapterUtil.getInstance().getGlobalColor("TEXT_LIGHT_GRAY");
        textColor = uIAdapterUtil.getGlobalColor("DEEP_BLUE");

        // 两部分之间的space
        space = uIAdapterUtil.getGlobalBaseSize("SPACING");
        Font fontText = uIAdapterUtil.getGlobalFont("SMALL_FONT");
        setFont(fontText);

        // 初始化
        isUp = true;
        // isUp was just set to true, so this always loads the up image and the MaxEditor label;
        // the down case is reached only later, through setIsUp.
        if (isUp) {
            image = UIAdapterUtil.getInstance().getLocalImage("/explorer/content/trimark/up.png");
            text = uIAdapterUtil.getLocalString("OISEditor_Button_MaxEditor");
        } else {
            image = UIAdapterUtil.getInstance().getLocalImage("/explorer/content/trimark/down.png");
            text = uIAdapterUtil.getLocalString("OISEditor_Button_NormalEditor");
        }
        if (needMaxButton) {
            imageMax = UIAdapterUtil.getInstance().getLocalImage("/explorer/content/trimark/max.png");
            imageMin = UIAdapterUtil.getInstance().getLocalImage("/explorer/content/trimark/min.png");
            max = false;
            // One less than the separator height; the component centres the button image
            // vertically inside this height.
            maxButtonH = UIAdapterUtil.getInstance().getLocalBaseSize("ISEDITOR_COMP_SEPARATOR_HEIGHT") - 1;
            // 计算宽度
            widthText = uIAdapterUtil.getStringW(getFont(), text) + space * 2;
        }
        mouseOperType = MouseOperType.DEFAULT;
        mouseOperTypeMaxButton = MouseOperType.DEFAULT;
        // A zero-size Rectangle contains no point, so nothing is hit until the component's
        // setBounds sizes it.
        rectImage = new Rectangle(0, 0, 0, 0);
        rectImageMaxButton = new Rectangle(0, 0, 0, 0);
        
        //分别获取背景内外色以及圆角大小和渐变色
        backgroundOutColor = uIAdapterUtil.getGlobalColor("BLACK_PER1");
        backgroundInnerColor = uIAdapterUtil.getGlobalColor("WHITE_PER1");
        roundCornerSize = uIAdapterUtil.getGlobalBaseSize("ROUND_CORNER_SIZE");
        inBorderColor = uIAdapterUtil.getGlobalColor("WHITE_PER2");
    }

    public Color getColorLine() {
        return colorLine;
    }

    public void setColorLine(Color colorLine) {
        this.colorLine = colorLine;
        fireStateChanged();
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
        fireStateChanged();
    }

    public boolean isUp() {
        return isUp;
    }

    /**
     * Loads the plain arrow for the new direction, dropping any hover or press suffix, then
     * notifies listeners.
     */
    public void setIsUp(boolean isUp) {
        this.isUp = isUp;
        if (isUp) {
            image = UIAdapterUtil.getInstance().getLocalImage("/explorer/content/trimark/up.png");
        } else {
            image = UIAdapterUtil.getInstance().getLocalImage("/explorer/content/trimark/down.png");
        }
        fireStateChanged();
    }

    public Rectangle getRectImage() {
        return rectImage;
    }

    /**
     * Only stores the reference; the component fetches the rectangle on each hit test and resizes
     * whichever object is stored here on its next setBounds.
     */
    public void setRectImage(Rectangle rectImage) {
        this.rectImage = rectImage;
    }

    public Image getImageMax() {
        return imageMax;
    }

    public void setImageMax(Image imageMax) {
        this.imageMax = imageMax;
    }

    public Image getImageMin() {
        return imageMin;
    }

    public void setImageMin(Image imageMin) {
        this.imageMin = imageMin;
    }
    
    public boolean isNeedMaxButton() {
        return needMaxButton;
    }

    /**
     * Only stores the flag; the max and min images, button height and text width are loaded in
     * init alone.
     */
    public void setNeedMaxButton(boolean needMaxButton) {
        this.needMaxButton = needMaxButton;
    }

    public Rectangle getRectImageMaxButton() {
        return rectImageMaxButton;
    }

    public void setRectImageMaxButton(Rectangle rectImageMaxButton) {
        this.rectImageMaxButton = rectImageMaxButton;
    }

    public int getMaxButtonH() {
        return maxButtonH;
    }

    public void setMaxButtonH(int maxButtonH) {
        this.maxButtonH = maxButtonH;
    }

    public boolean isMax() {
        return max;
    }

    /**
     * When maximised the label becomes the NormalEditor string, otherwise the MaxEditor string;
     * listeners are then notified.
     */
    public void setMax(boolean max) {
        this.max = max;
        if (max) {
            text = uIAdapterUtil.getLocalString("OISEditor_Button_NormalEditor");
        } else {
            text = uIAdapterUtil.getLocalString("OISEditor_Button_MaxEditor");
        }
        fireStateChanged();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getWidthText() {
        return widthText;
    }

    public void setWidthText(int widthText) {
        this.widthText = widthText;
    }

    /**
     * Builds the image path from direction and state, then sets it through setImage, which does
     * the notifying. A null state counts as DEFAULT. For example, HOVER while isUp is false loads
     * /explorer/content/trimark/down_hover.png.
     */
    public void setMouseOperType(MouseOperType mouseOperType) {
        this.mouseOperType = mouseOperType;
        String status = "";
        if (this.mouseOperType == null) 
            status = "";
        else if (this.mouseOperType.equals(MouseOperType.DEFAULT))
            status = "";
        else if (this.mouseOperType.equals(MouseOperType.HOVER))
            status = "_hover";
        else if (this.mouseOperType.equals(MouseOperType.PRESS))
            status = "_press";
        else if (this.mouseOperType.equals(MouseOperType.CLICK)) { // 点击的时候状态要改变
            // The direction flips first, so the path below uses the new direction with no suffix:
            // a click while up ends on down.png. setIsUp and setImage each fire, so listeners are
            // notified twice.
            setIsUp(!isUp);
        }
        String direction = "up";
        if (isUp) {
            direction = "up";
        } else {
            direction = "down";
        }
        String path = String.format("/explorer/content/trimark/%s%s.png", direction, status);
        setImage(UIAdapterUtil.getInstance().getLocalImage(path));
    }

    public MouseOperType getMouseOperTypeMaxButton() {
        return mouseOperTypeMaxButton;
    }

    /**
     * Stores the state and notifies listeners; unlike the arrow, no image is chosen here.
     */
    public void setMouseOperTypeMaxButton(MouseOperType mouseOperTypeMaxButton) {
        this.mouseOperTypeMaxButton = mouseOperTypeMaxButton;
        fireStateChanged();
    }

    public Color getBackgroundOutColor() {
        return backgroundOutColor;
    }

    public void setBackgroundOutColor(Color backgroundOutColor) {
        this.backgroundOutColor = backgroundOutColor;
        fireStateChanged();
    }

    public Color getBackgroundInnerColor() {
        return backgroundInnerColor;
    }

    public void setBackgroundInnerColor(Color backgroundInnerColor) {
        this.backgroundInnerColor = backgroundInnerColor;
        fireStateChanged();
    }

    public int getRoundCornerSize() {
        return roundCornerSize;
    }

    public void setRoundCornerSize(int roundCornerSize) {
        this.roundCornerSize = roundCornerSize;
        fireStateChanged();
    }

    public Color getTextColor() {
        return textColor;
    }

    public void setTextColor(Color textColor) {
        this.textColor = textColor;
    }

    public Color getInBorderColor() {
        return inBorderColor;
    }

    public void setInBorderColor(Color inBorderColor) {
        this.inBorderColor = inBorderColor;
        fireStateChanged();
    }

    /**
     * Read-only; set once from the SPACING size in init.
     */
    public int getSpace() {
        return space;
    }
}
