/*
 * Extends Swing's DefaultButtonModel with a click color and a background color, which start at RGB
 * (73, 200, 249) and (68, 181, 223). All three setters only store values and raise no change
 * event.
 */
package com.dordenia.framework.widget.basic.model;

import java.awt.Color;

import javax.swing.DefaultButtonModel;

/**
 * 按钮的新MODEL
 */
public class OSimpleButtonModel extends DefaultButtonModel {
    //经过的颜色
    private Color buttonClickColor = new Color(73, 200, 249);
    //默认的背景色
    private Color buttonBackColor = new Color(68, 181,223);

    /**
     * 获取经过的颜色
     */
    public Color getButtonClickColor() {
        return buttonClickColor;
    }

    /**
     * 设置经过时的颜色
     */
    public void setButtonClickColor(Color clr) {
        buttonClickColor = clr;
    }

    /**
     * 获取背景的颜色
     */
    public Color getButtonBackColor() {
        return buttonBackColor;
    }

    /**
     * 设置按钮的背景颜色
     * @param clr
     */
    public void setButtonBackColor(Color clr) {
        buttonBackColor = clr;
    }

    /**
     * 设置按钮的颜色
     *
     * @param btnColor
     * @param btnBackColor
     */
    public void setColor(Color btnColor, Color btnBackColor) {
        // The argument order is click color first and background second, the reverse of the
        // assignment order here.
        this.buttonBackColor = btnBackColor;
        this.buttonClickColor = btnColor;
    }
}
