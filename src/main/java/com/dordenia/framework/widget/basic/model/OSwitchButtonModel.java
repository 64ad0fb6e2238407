/*
 * Keeps the state of an on/off switch: a flag, two labels for the true and false states, the label
 * now shown, a background color, a circle color, a font and a border width. Both constructors run
 * init, which reads defaults from the UIAdapterUtil instance and looks up two strings by key when
 * no labels were given. setSwitchFlag keeps the shown label and background in step with the flag:
 * index 0 and DEEP_BLUE for true, index 1 and TEXTBORDER_DISABLED_LIGHT_GRAY for false.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;

/**
 * 开关按钮基础对象
 */
public class OSwitchButtonModel {

    private String[] switchButtonText;

    private String switchText;

    //开关的背景色
    private Color backColor;

    /**
     * Starts true, which matches init showing label 0 on a DEEP_BLUE background.
     */
    private boolean switchFlag = true;

    private Color circleColor;

    private Font textFont;

    private int borderW;

    private UIAdapterUtil adapter;

    public OSwitchButtonModel() {
        this.init();
    }

    /**
     * The array is kept as given and needs at least two entries, because init reads index 0 and
     * setSwitchFlag(false) reads index 1. A null array falls back to the looked-up labels.
     */
    public OSwitchButtonModel(String[] switchButtonText) {
        this.switchButtonText = switchButtonText;
        this.init();
    }

    private void init() {
        adapter = UIAdapterUtil.getInstance();
        circleColor = adapter.getGlobalColor("WHITE");
        if(switchButtonText == null) {
            switchButtonText = new String[2];
            switchButtonText[0] = adapter.getGlobalString("Widget_SwitchButton_Enable");
            switchButtonText[1] = adapter.getGlobalString("Widget_SwitchButton_Disable");
        }
        // Shows label 0 first, consistent with switchFlag starting true.
        switchText = switchButtonText[0];
        backColor = adapter.getGlobalColor("DEEP_BLUE");
        this.setTextFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
        this.borderW = adapter.getGlobalBaseSize("COMP_BORDER_SIZE");
    }

    public boolean isSwitchFlag() {
        return switchFlag;
    }

    /**
     * Rewrites switchText and backColor on every call, even when the flag does not change.
     */
    public void setSwitchFlag(boolean switchFlag) {
        this.switchFlag = switchFlag;
        if(this.switchFlag) {
            setSwitchText(switchButtonText[0]);
            this.setBackColor(adapter.getGlobalColor("DEEP_BLUE"));
        } else {
            setSwitchText(switchButtonText[1]);
            this.setBackColor(adapter.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));
        }
    }

    public String[] getSwitchButtonText() {
        return switchButtonText;
    }

    /**
     * Does not refresh switchText; the new labels appear only after the next setSwitchFlag call.
     */
    public void setSwitchButtonText(String[] switchButtonText) {
        this.switchButtonText = switchButtonText;
    }

    public String getSwitchText() {
        return switchText;
    }

    /**
     * A text set here is overwritten by the next setSwitchFlag call.
     */
    public void setSwitchText(String switchText) {
        this.switchText = switchText;
    }

    public Color getBackColor() {
        return backColor;
    }

    public void setBackColor(Color backColor) {
        this.backColor = backColor;
    }

    public Font getTextFont() {
        return textFont;
    }

    public void setTextFont(Font textFont) {
        this.textFont = textFont;
    }

    public Color getCircleColor() {
        return circleColor;
    }
    //获取边框宽度
    public int getBorderW() {
        return borderW;
    }

    //设置边框宽度
    public void setBorderW(int borderW) {
        this.borderW = borderW;
    }
}
