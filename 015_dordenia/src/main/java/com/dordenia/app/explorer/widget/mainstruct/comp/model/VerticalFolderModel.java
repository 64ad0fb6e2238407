/*
 * Holds the display state of a fold toggle: the colour of its rule line, the arrow image, whether
 * it points up, where the image sits and the current mouse state. The setters for colour, image
 * and direction call fireStateChanged, so listeners hear about each visible change; setRectImage
 * does not. setMouseOperType rebuilds the arrow image from the direction and a mouse-state suffix,
 * and a CLICK flips the direction before the image is chosen. Every image is loaded from
 * /explorer/content/trimark/ through UIAdapterUtil.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp.model;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.model.OBaseModel;

import java.awt.Color;
import java.awt.Image;
import java.awt.Rectangle;

public class VerticalFolderModel extends OBaseModel {
    /**
     * DEFAULT, HOVER and PRESS each select an image variant in setMouseOperType, while CLICK
     * instead toggles the fold direction.
     */
    public enum MouseOperType {
        DEFAULT, HOVER, PRESS, CLICK
    }

    /**
     * 直线的颜色
     */
    private Color colorLine;

    /**
     * 显示的图片
     */
    private Image image;

    /**
     * 是否向上折叠
     */
    private boolean isUp;

    /**
     * 记录图片位置信息
     */
    private Rectangle rectImage;

    /**
     * 鼠标操作
     */
    private MouseOperType mouseOperType;

    public VerticalFolderModel() {
        this.init();
    }

    private void init() {
        this.colorLine = UIAdapterUtil.getInstance().getGlobalColor("TEXT_LIGHT_GRAY");
        this.isUp = true;
        // isUp was set to true on the line above, so at construction only the up.png branch runs.
        if (this.isUp)
            this.image = UIAdapterUtil.getInstance().getLocalImage("/explorer/content/trimark/up.png");
        else
            this.image = UIAdapterUtil.getInstance().getLocalImage("/explorer/content/trimark/down.png");
        this.mouseOperType = MouseOperType.DEFAULT;
        // Starts as an empty rectangle at the origin, so the line and image paint at y = 0 until a
        // layout calls setRectImage.
        this.rectImage = new Rectangle(0, 0, 0, 0);
    }

    /**
     * 获得直线的颜色
     */
    public Color getColorLine() {
        return this.colorLine;
    }

    /**
     * 设置直线的颜色
     *
     * @param colorLine 颜色
     */
    public void setColorLine(Color colorLine) {
        this.colorLine = colorLine;
        this.fireStateChanged();
    }

    /**
     * 获取折叠图片
     */
    public Image getImage() {
        return this.image;
    }

    /**
     * 设置折叠图片
     */
    public void setImage(Image image) {
        this.image = image;
        this.fireStateChanged();
    }

    /**
     * 是否向上折叠
     */
    public boolean isUp() {
        return this.isUp;
    }

    /**
     * 设置向上折叠否
     */
    public void setIsUp(boolean isUp) {
        this.isUp = isUp;
        // Changing direction always loads the plain up or down image, dropping any hover or press
        // variant that was shown.
        if (this.isUp)
            this.image = UIAdapterUtil.getInstance().getLocalImage("/explorer/content/trimark/up.png");
        else
            this.image = UIAdapterUtil.getInstance().getLocalImage("/explorer/content/trimark/down.png");
        this.fireStateChanged();
    }

    /**
     * 获得记录图片位置的矩形
     */

    public Rectangle getRectImage() {
        return this.rectImage;
    }

    /**
     * 设置记录图片位置
     *
     * @param rectImage
     */

    public void setRectImage(Rectangle rectImage) {
        // Fires no state change, so a new position is only painted on the next repaint triggered
        // by something else.
        this.rectImage = rectImage;
    }

    /**
     * 设置鼠标操作
     *
     * @param mouseOperType
     */
    public void setMouseOperType(MouseOperType mouseOperType) {
        this.mouseOperType = mouseOperType;
        // Example: HOVER while up builds "/explorer/content/trimark/up_hover.png"; CLICK while up
        // flips isUp to false and, with no suffix, loads down.png. A null type is stored as null
        // but paints like DEFAULT.
        String status = "";
        if (this.mouseOperType == null) {
            status = "";
        } else if (this.mouseOperType.equals(MouseOperType.DEFAULT)) {
            status = "";
        } else if (this.mouseOperType.equals(MouseOperType.HOVER)) {
            status = "_hover";
        } else if (this.mouseOperType.equals(MouseOperType.PRESS)) {
            status = "_press";
        } else if (this.mouseOperType.equals(MouseOperType.CLICK)) {
            this.isUp = !this.isUp;
        }
        String direction = "up";
        if (this.isUp) {
            direction = "up";
        } else {
            direction = "down";
        }
        String path = String.format("/explorer/content/trimark/%s%s.png", direction, status);
        // setImage fires the state change, so each call sends exactly one notification.
        this.setImage(UIAdapterUtil.getInstance().getLocalImage(path));
    }

}
