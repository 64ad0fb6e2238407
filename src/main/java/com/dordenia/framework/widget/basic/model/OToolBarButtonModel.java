/*
 * Holds a toolbar button's drawing state: its image and the image's bounds, icons, label text with
 * an optional highlighted part, border and background colors, and the normal, hover, press,
 * selected and enabled flags. The constructor reads defaults from UIAdapterUtil's global settings
 * and sets the text colors according to the usage scenario. Most setters end with fireStateChanged
 * so observers can redraw; setSpace and setHasOutHoverState do not. The text color follows the
 * enabled flag through a separate enabled color and disabled color.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.ArrayList;

public class OToolBarButtonModel extends OBaseModel {

    private Image toolBarImg; // the Image of the button
    private String text; // the content string of the button
    private Boolean isContent; // whether it is a content button
    private Rectangle toolBarImgRec; // the rectangle scope of the image in a button
    private Image[] buttonIcons;  // the icons of the button, two entries by default
    private boolean selected;   // button is selected or not
    private boolean enabled;   // button is enabled or not
    private boolean showBorder;// button showed border or not
    private Color borderColor; // the border color of the button
    private int borderSize;    // the border size of the button
    private Font textFont; // the font of the content of component
    private Color textColor;   // the content color of the button
    private Color textColorEnabled;
    private Color textColorDisabled;

    private boolean normal;    // normal state of the button
    private boolean hover;     // hover state of the button
    private boolean press;     // press state of the button
    private Color backgroundOutColor; //the background color for button's outer border
    private Color backgroundInnerColor; // the background color fi button's inner body
    private UIAdapterUtil uIAdapterUtil;
    private int roundCornerSize;    //outer border's round corner size
    private Color inBorderColor;
    private OToolButtonUsage scenario;
    private int space;
    /**
     * Filled only by setText. It is empty when the text has no "<color>" tag; otherwise it holds
     * the part before the tag and then the tagged part.
     */
    private ArrayList<String> styleTextList = new ArrayList<String>();
    private boolean hasOutHoverState;


    /**
     * Returns the stored list itself, which each setText call clears and refills.
     */
    public ArrayList<String> getStyleTextList() {
        return styleTextList;
    }

    public enum OToolButtonUsage {
        LIGHTBACKGROUND, // button placed on a light background
        DARKBACKGROUND // button placed on a dark background
    }

    /**
     * scenario must be non-null, since equals is called on it.
     */
    public OToolBarButtonModel(OToolButtonUsage scenario) {
        uIAdapterUtil = UIAdapterUtil.getInstance();
        space = uIAdapterUtil.getGlobalBaseSize("SPACING");
        backgroundOutColor = uIAdapterUtil.getGlobalColor("BLACK_PER1");
        backgroundInnerColor = uIAdapterUtil.getGlobalColor("WHITE_PER1");
        text = "";
        isContent = false;
        toolBarImgRec = new Rectangle(0, 0, 0, 0);
        // Two null slots until setButtonIcons supplies images.
        buttonIcons = new Image[2];
        selected = false;
        showBorder = false;
        borderColor = uIAdapterUtil.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY");
        borderSize = uIAdapterUtil.getGlobalBaseSize("COMP_BORDER_SIZE");
        roundCornerSize = uIAdapterUtil.getGlobalBaseSize("ROUND_CORNER_SIZE");
        textFont = uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");
        enabled = true;
        normal = true;
        hover = false;
        press = false;
        hasOutHoverState = true;
        inBorderColor = uIAdapterUtil.getGlobalColor("WHITE_PER2");

        this.scenario = scenario;
        if (scenario.equals(OToolButtonUsage.DARKBACKGROUND)) {
            textColorEnabled = uIAdapterUtil.getGlobalColor("DEEP_BLUE");
        } else {
            textColorEnabled = uIAdapterUtil.getGlobalColor("DEEP_BLUE");
        }

        if (scenario.equals(OToolButtonUsage.DARKBACKGROUND)) {
            textColorDisabled = uIAdapterUtil.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY");
        } else {
            textColorDisabled = uIAdapterUtil.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY");
        }
        // textColor starts as the enabled color. setEnabled later switches it between
        // textColorEnabled and textColorDisabled.
        textColor = textColorEnabled;
    }

    public Boolean getIsContent() {
        return isContent;
    }

    public void setIsContent(Boolean isContent) {
        this.isContent = isContent;
        fireStateChanged();
    }

    public Image getToolBarImg() {
        return toolBarImg;
    }

    public void setToolBarImg(Image toolBarImg) {
        this.toolBarImg = toolBarImg;
        fireStateChanged();
    }

    public Rectangle getToolBarImgRec() {
        return toolBarImgRec;
    }

    public void setToolBarImgRec(Rectangle toolBarImgRec) {
        this.toolBarImgRec = toolBarImgRec;
        fireStateChanged();
    }

    /**
     * Moves the existing rectangle with setBounds. A Rectangle earlier returned by
     * getToolBarImgRec, or passed to the one-argument setter, changes as well.
     */
    public void setToolBarImgRec(int x, int y, int widht, int height) {
        this.toolBarImgRec.setBounds(x, y, widht, height);
        fireStateChanged();
    }

    public Image[] getButtonIcons() {
        return buttonIcons;
    }

    public void setButtonIcons(Image[] buttonIcons) {
        this.buttonIcons = buttonIcons;
        fireStateChanged();
    }

    public String getText() {
        return text;
    }

    /**
     * Requires non-null text. A "<color>" tag must be followed by "</color>", or substring
     * receives a -1 index and throws. Example: "Save <color>all</color>" stores the text "Save
     * all" and the list ["Save ", "all"]. Anything after "</color>" is not kept.
     */
    public void setText(String text) {
        String tmpText = text;
        if (tmpText.contains("<color>")) {
            styleTextList.clear();
            String firstText = tmpText.substring(0, tmpText.indexOf("<color>"));
            String lastText = tmpText.substring(tmpText.indexOf("<color>") + "<color>".length()
                    , tmpText.indexOf("</color>"));

            styleTextList.add(firstText);
            styleTextList.add(lastText);

            tmpText = firstText + lastText;
        } else {
            styleTextList.clear();
        }

        this.text = tmpText;
        fireStateChanged();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        fireStateChanged();
    }

    public boolean isShowBorder() {
        return showBorder;
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        fireStateChanged();
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
        fireStateChanged();
    }

    public int getBorderSize() {
        return borderSize;
    }

    public void setBorderSize(int borderSize) {
        this.borderSize = borderSize;
        fireStateChanged();
    }

    public Font getTextFont() {
        return textFont;
    }

    public void setTextFont(Font textFont) {
        this.textFont = textFont;
        fireStateChanged();
    }

    public Color getTextColor() {
        return textColor;
    }

    /**
     * The given color also becomes the enabled color, so a later setEnabled(true) restores it. If
     * called while the button is disabled, this color shows until the next setEnabled call.
     */
    public void setTextColor(Color textColor) {
        this.textColor = textColor;
        textColorEnabled = textColor;
        fireStateChanged();
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets textColor to textColorEnabled or textColorDisabled. Example: setEnabled(false) followed
     * by setEnabled(true) brings back the color last passed to setTextColor, or DEEP_BLUE if none
     * was passed.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            textColor = textColorEnabled;
        } else {
            textColor = textColorDisabled;
        }

        fireStateChanged();
    }

    public boolean isNormal() {
        return normal;
    }

    /**
     * The normal, hover and press flags are set independently; setting one does not clear the
     * others.
     */
    public void setNormal(boolean normal) {
        this.normal = normal;
        fireStateChanged();
    }

    public boolean isHover() {
        return hover;
    }

    public void setHover(boolean hover) {
        this.hover = hover;
        fireStateChanged();
    }

    public boolean isPress() {
        return press;
    }

    public void setPress(boolean press) {
        this.press = press;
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

    public int getSpace() {
        return space;
    }

    public void setSpace(int space) {
        this.space = space;
    }

    public boolean isHasOutHoverState() {
        return hasOutHoverState;
    }

    public void setHasOutHoverState(boolean hasOutHoverState) {
        this.hasOutHoverState = hasOutHoverState;
    }

}
