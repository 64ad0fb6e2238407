/*
 * Holds the drawing state of a collapsible panel's header: line and background colours, an arrow
 * button whose image follows the expand direction and the mouse state, and an optional maximise
 * button. The arrow image is loaded from a path built from that direction and state. Most setters
 * that change appearance call fireStateChanged. The maximise images and button height are loaded
 * only during construction, and only when that button is requested.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp.model;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.model.OBaseModel;

import java.awt.Color;
import java.awt.Image;
import java.awt.Rectangle;

/**
 * @desc 容器垂直折叠面板 model 层
 */
public class VerticalFolderModel extends OBaseModel {

    /**
     * Passed to setMouseOperType: DEFAULT and null pick the plain arrow, HOVER and PRESS add an
     * image suffix, and CLICK flips the direction instead.
     */
    public enum MouseOperType {
        DEFAULT, HOVER, PRESS, CLICK
    }

    private Color colorLine;// 线条颜色
    private Image image; //按钮图片
    private boolean isUp;// 图片是否向上展开
    /**
     * Replaced by reference through setRectImage without a change event; both button rectangles
     * start empty.
     */
    private Rectangle rectImage;
    private MouseOperType mouseOperType;

    private MouseOperType mouseOperTypeMaxButton;
    private boolean needMaxButton;// 是否需要有最大化按钮
    private boolean max;//是否最大化
    private Image imageMax;// 最大化按钮图片
    private Image imageMin;
    private int maxButtonH;// 最大化按钮的高度
    private Rectangle rectImageMaxButton;
    private Color backgroundOutColor;
    private Color backgroundInnerColor;
    private UIAdapterUtil uIAdapterUtil;
    private int roundCornerSize;
    private Color inBorderColor;


    public VerticalFolderModel() {
        needMaxButton = false;
        init();
    }

    /**
     * needMaxButton is assigned before init because init reads it to decide whether to load the
     * maximise and minimise images and the button height.
     */
    public VerticalFolderModel(boolean needMaxButton) {
        this.needMaxButton = needMaxButton;
        init();
    }

    private void init() {
        uIAdapterUtil = UIAdapterUtil.getInstance();
        colorLine = UIAdapterUtil.getInstance().getGlobalColor("TEXT_LIGHT_GRAY");
        // isUp always starts true here, so the up arrow is the one loaded.
        isUp = true;
        if (isUp) {
            image = UIAdapterUtil.getInstance().getLocalImage("/explorer/content/trimark/up.png");
        } else {
            image = UIAdapterUtil.getInstance().getLocalImage("/explorer/content/trimark/down.png");
        }
        if (needMaxButton) {
            imageMax = UIAdapterUtil.getInstance().getLocalImage("/explorer/content/trimark/max.png");
            imageMin = UIAdapterUtil.getInstance().getLocalImage("/explorer/content/trimark/min.png");
            max = false;
            // One less than the configured separator height; stays at zero when no maximise button
            // is requested.
            maxButtonH = UIAdapterUtil.getInstance().getLocalBaseSize("ISEDITOR_COMP_SEPARATOR_HEIGHT") - 1;
        }
        mouseOperType = MouseOperType.DEFAULT;
        mouseOperTypeMaxButton = MouseOperType.DEFAULT;
        rectImage = new Rectangle(0, 0, 0, 0);
        rectImageMaxButton = new Rectangle(0, 0, 0, 0);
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
     * Loads the plain arrow for the new direction, dropping any hover or press suffix set earlier.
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

    public void setRectImage(Rectangle rectImage) {
        this.rectImage = rectImage;
    }

    public Image getImageMax() {
        return imageMax;
    }

    /**
     * Stores the image without firing a change event; setImageMin and setMaxButtonH behave the
     * same way.
     */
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
     * Only records the flag: turning it on after construction loads no maximise images and sets no
     * button height.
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

    public void setMax(boolean max) {
        this.max = max;
        fireStateChanged();
    }

    /**
     * Builds the arrow image path from direction and state, then applies it through setImage,
     * which fires the change. For example, HOVER while up gives
     * /explorer/content/trimark/up_hover.png, and CLICK while up flips isUp and gives down.png
     * with no suffix.
     */
    public void setMouseOperType(MouseOperType mouseOperType) {
        this.mouseOperType = mouseOperType;
        String status = "";
        if (this.mouseOperType == null) {
            status = "";
        } else if (this.mouseOperType.equals(MouseOperType.DEFAULT)) {
            status = "";
        } else if (this.mouseOperType.equals(MouseOperType.HOVER)) {
            status = "_hover";
        } else if (this.mouseOperType.equals(MouseOperType.PRESS)) {
            status = "_press";
        }else if (this.mouseOperType.equals(MouseOperType.CLICK)){
            isUp = !isUp;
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
     * Stores the maximise button's state and fires a change; unlike setMouseOperType, it loads no
     * image.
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

    public Color getInBorderColor() {
        return inBorderColor;
    }

    public void setInBorderColor(Color inBorderColor) {
        this.inBorderColor = inBorderColor;
        fireStateChanged();
    }
}
