/*
 * Default button model extended with two int properties: button type (single or group, default
 * single) and display mode (icon or icon-with-text, default icon). Setters accept any int. The
 * listener treats every non-single type as a group.
 */
package com.dordenia.framework.internalframe.model;

import javax.swing.DefaultButtonModel;

/**
 * 与FrameIconButton相关的ButtonModel
 * 记录了“FrameIconButton”的属性信息,诸如displayMode等
 */
public class FrameIconButtonModel extends DefaultButtonModel {
    private int buttonType = BUTTON_SINGLE;
    //单按钮
    public final static int BUTTON_SINGLE = 0;
    //按钮组
    public final static int BUTTON_GROUP = 1;
    private int displayMode = DISPLAYMODE_ICON;
    //图标
    public final static int DISPLAYMODE_ICON = 0;
    //首字+图标+文字全显
    public final static int DISPLAYMODE_ICON_TEXT = 1;

    public int getButtonType() {
        return buttonType;
    }

    public void setButtonType(int buttonType) {
        this.buttonType = buttonType;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }
}
