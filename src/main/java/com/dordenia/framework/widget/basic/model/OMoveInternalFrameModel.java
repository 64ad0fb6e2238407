/*
 * Holds the size, button settings and skin resources of a movable internal frame dialog. The
 * constructor stores the content width and height, whether an operation button strip is shown, the
 * system button type and the OK button title, then loadRes reads the bar and button sizes from the
 * shared UIAdapterUtil once. Border, corner and title images come as a selected set and an
 * unselected set; each is loaded on its first request and then kept, as are the title color and
 * font. getFrameWidth and getFrameHeight add the border image sizes, title bar and optional bottom
 * strip to the content size.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OSystemButton;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;

public class OMoveInternalFrameModel {

    private int width;
    private int height;
    /**
     * A boxed Boolean that getFrameHeight unboxes, so it must not be null when the frame height is
     * asked for.
     */
    private Boolean hasOperButton;
    private String btnOKTitle;
    private OSystemButton.SysButtonType sysButtonType;
    /**
     * Each image stays null until its getter first loads it; fields starting with un hold the
     * variants from the unselect folder.
     */
    private Image bottom;
    private Image lbcorner;
    private Image ltcorner;
    private Image rbcorner;
    private Image right;
    private Image rtcorner;
    private Image top;
    private Image left;
    private Image titlebg;
    private Image unbottom;
    private Image unlbcorner;
    private Image unltcorner;
    private Image unrbcorner;
    private Image unright;
    private Image unrtcorner;
    private Image untop;
    private Image unleft;
    private Image untitlebg;
    /**
     * Assigned in loadRes, which the constructor calls, so it is set before any getter can run.
     */
    private UIAdapterUtil adapter;
    private Color titleColor;
    private Font titleFont;
    /**
     * These five sizes are fixed at construction and have no setters.
     */
    private int bottomh;
    private int buttonh;
    private int buttonw;
    private int titlepaneh;
    private int space;
    /**
     * A label with getter and setter only; nothing in this class reads it.
     */
    private String id;
    private int workPaneHeight;
    private int workPaneWidth;

    public OMoveInternalFrameModel(int width, int height, Boolean hasOperButton, OSystemButton.SysButtonType sysbtntype, String btnOKTitle) {
        this.width = width;
        this.height = height;
        this.hasOperButton = hasOperButton;
        this.btnOKTitle = btnOKTitle;
        sysButtonType = sysbtntype;
        loadRes();
    }

    private void loadRes() {
        adapter = UIAdapterUtil.getInstance();
        // Bottom strip height is one minimum button height plus four spacings; with a button
        // height of 30 and spacing 5 that is 30 + 20 = 50.
        bottomh = adapter.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT") + 4 * adapter.getGlobalBaseSize("SPACING");
        buttonh = adapter.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT");
        buttonw = adapter.getGlobalBaseSize("BUTTON_FUNCTION_MIN_WIDTH");
        titlepaneh = adapter.getGlobalBaseSize("TITLEBAR_HEIGHT");
        space = adapter.getGlobalBaseSize("SPACING");
    }

    public String getBtnOKTitle() {
        return btnOKTitle;
    }

    /**
     * Looked up on every call rather than kept in a field, unlike the title color.
     */
    public Color getLineColor() {
        return adapter.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY");
    }

    public void setBtnOKTitle(String btnOKTitle) {
        this.btnOKTitle = btnOKTitle;
    }

    public int getSpace() {
        return space;
    }

    public Boolean getHasOperButton() {
        return hasOperButton;
    }

    public void setHasOperButton(Boolean hasOperButton) {
        this.hasOperButton = hasOperButton;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public OSystemButton.SysButtonType getSysButtonType() {
        return sysButtonType;
    }

    public void setSysButtonType(OSystemButton.SysButtonType sysButtonType) {
        this.sysButtonType = sysButtonType;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Loaded on first call and kept; if the adapter returns null, the lookup is tried again on the
     * next call.
     */
    public Image getBottom() {
        if (bottom == null) {
            bottom = adapter.getGlobalImage("basic/dialog/select/dlgbottom.png");
        }
        return bottom;
    }

    public Image getLbcorner() {
        if (lbcorner == null) {
            lbcorner = adapter.getGlobalImage("basic/dialog/select/dlglbcorner.png");
        }
        return lbcorner;
    }

    public Image getLeft() {
        if (left == null) {
            left = adapter.getGlobalImage("basic/dialog/select/dlgleft.png");
        }
        return left;
    }

    public Image getLtcorner() {
        if (ltcorner == null) {
            ltcorner = adapter.getGlobalImage("basic/dialog/select/dlgltcorner.png");
        }
        return ltcorner;
    }

    public Image getRbcorner() {
        if (rbcorner == null) {
            rbcorner = adapter.getGlobalImage("basic/dialog/select/dlgrbcorner.png");
        }
        return rbcorner;
    }

    public Image getRight() {
        if (right == null) {
            right = adapter.getGlobalImage("basic/dialog/select/dlgright.png");
        }
        return right;
    }

    public Image getRtcorner() {
        if (rtcorner == null) {
            rtcorner = adapter.getGlobalImage("basic/dialog/select/dlgrtcorner.png");
        }
        return rtcorner;
    }

    public Image getTop() {
        if (top == null) {
            top = adapter.getGlobalImage("basic/dialog/select/dlgtop.png");
        }
        return top;
    }

    public Image getTitleBackground() {
        if (titlebg == null) {
            titlebg = adapter.getGlobalImage("basic/dialog/select/dlgfulltop.png");
        }
        return titlebg;
    }

    public Image getUnBottom() {
        if (unbottom == null) {
            unbottom = adapter.getGlobalImage("basic/dialog/unselect/dlgunbottom.png");
        }
        return unbottom;
    }

    public Image getUnLbcorner() {
        if (unlbcorner == null) {
            unlbcorner = adapter.getGlobalImage("basic/dialog/unselect/dlgunlbcorner.png");
        }
        return unlbcorner;
    }

    public Image getUnLeft() {
        if (unleft == null) {
            unleft = adapter.getGlobalImage("basic/dialog/unselect/dlgunleft.png");
        }
        return unleft;
    }

    public Image getUnLtcorner() {
        if (unltcorner == null) {
            unltcorner = adapter.getGlobalImage("basic/dialog/unselect/dlgunltcorner.png");
        }
        return unltcorner;
    }

    public Image getUnRbcorner() {
        if (unrbcorner == null) {
            unrbcorner = adapter.getGlobalImage("basic/dialog/unselect/dlgunrbcorner.png");
        }
        return unrbcorner;
    }

    public Image getUnRight() {
        if (unright == null) {
            unright = adapter.getGlobalImage("basic/dialog/unselect/dlgunright.png");
        }
        return unright;
    }

    public Image getUnRtcorner() {
        if (unrtcorner == null) {
            unrtcorner = adapter.getGlobalImage("basic/dialog/unselect/dlgunrtcorner.png");
        }
        return unrtcorner;
    }

    public Image getUnTop() {
        if (untop == null) {
            untop = adapter.getGlobalImage("basic/dialog/unselect/dlguntop.png");
        }
        return untop;
    }

    public Image getUnTitleBackground() {
        if (untitlebg == null) {
            untitlebg = adapter.getGlobalImage("basic/dialog/unselect/dlgunfulltop.png");
        }
        return untitlebg;
    }

    /**
     * Falls back to the global BLACK only while no color is held, so passing null to setTitleColor
     * brings the default back on the next read.
     */
    public Color getTitleColor() {
        if (titleColor == null) {
            titleColor = (adapter.getGlobalColor("BLACK"));
        }
        return titleColor;
    }

    public void setTitleColor(Color titleColor) {
        this.titleColor = titleColor;
    }

    public Font getTitleFont() {
        if (titleFont == null) {
            titleFont = (adapter.getGlobalFont("DESCRIPTION_FONT"));
        }
        return titleFont;
    }

    public void setTitleFont(Font titleFont) {
        this.titleFont = titleFont;
    }

    public int getBottomh() {
        return bottomh;
    }

    public int getButtonh() {
        return buttonh;
    }

    public int getButtonw() {
        return buttonw;
    }

    public int getTitlepaneh() {
        return titlepaneh;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Adds the left and right border image widths to the content width, e.g. 6 + 6 + 400 = 412;
     * Image.getWidth returns -1 while the width is not yet known, which would lower the sum.
     */
    public int getFrameWidth() {
        return getLeft().getWidth(null) + getRight().getWidth(null) + getWidth();
    }

    /**
     * Counts the top and bottom border images but not the corner images, and adds the bottom strip
     * only when hasOperButton is true.
     */
    public int getFrameHeight() {
        if (hasOperButton) {
            // The sum adds bottomh, the bottom strip height. For example, top 5 + bottom 5 +
            // title bar 30 + content 300 + bottom strip 50 gives 390.
            return getTop().getHeight(null) + getBottom().getHeight(null) + getTitlepaneh() + getHeight() + getBottomh();
        } else {
            // Without the button strip the same sizes give 5 + 5 + 30 + 300 = 340.
            return getTop().getHeight(null) + getBottom().getHeight(null) + getTitlepaneh() + getHeight();
        }
    }
}
