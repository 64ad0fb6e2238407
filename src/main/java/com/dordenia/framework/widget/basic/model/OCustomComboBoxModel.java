/*
 * Holds the drawing settings and pointer state for a custom combo box, on top of
 * DefaultComboBoxModel's item list. init reads corner size, border, offset, colours, font, arrow
 * settings and three go-button images from UIAdapterUtil, and clears the go and down button areas
 * and flags. The setters only store values for a painter or mouse handler to read. Only
 * setClickGoButton(true) reaches listeners, sending an ActionEvent to each registered
 * ActionListener in order.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

public class OCustomComboBoxModel extends DefaultComboBoxModel {

    private int roundCornerSize;
    private Color borderColor;
    /**
     * A float, filled from the integer COMP_BORDER_SIZE, and settable to fractional widths through
     * setBorderSize.
     */
    private float borderSize;
    private int offset;

    private Color btnColor;
    private Font txtFont;
    private Color txtColor;

    private Color arrowColor;
    private int arrowSize;

    /**
     * Not set by init, so it stays 0 until setHeight is called.
     */
    private int height;

    private Color backGroundColor;

    /**
     * This flag, isFocus and clickPop start false and change only through their setters.
     */
    private boolean isHover;
    private boolean hasBorder;

    private boolean isFocus;

    /**
     * Both button areas start as 0 by 0 rectangles, which contain no point, so hit tests fail
     * until real bounds are set.
     */
    private Rectangle goButtonArea;
    private boolean hoverOnGoButton;
    private boolean pressGoButton;
    private boolean clickGoButton;
    /**
     * Three states, indexed 0 normal, 1 hover and 2 pressed, as loaded from the image paths in
     * init.
     */
    private BufferedImage[] goButtonImages;

    private Rectangle downButtonArea;
    private boolean hoverOnDownButton;
    private boolean pressDownButton;

    private boolean clickPop;

    /**
     * Notified in registration order; a listener added twice is called twice, and remove drops one
     * entry.
     */
    private List<ActionListener> actionListeners;

    /**
     * Public field holding the UIAdapterUtil instance that init reads from.
     */
    public UIAdapterUtil adapter;

    public enum COMBOBOXTYPE {

        INPUT, BUTTON, SWITCH
    }

    public OCustomComboBoxModel() {

        init();
    }

    private void init() {

        adapter = UIAdapterUtil.getInstance();

        // Every value here can later be replaced by its setter; init only supplies the starting
        // style.
        roundCornerSize = adapter.getGlobalBaseSize("ROUND_CORNER_SIZE");
        borderSize = adapter.getGlobalBaseSize("COMP_BORDER_SIZE");
        borderColor = adapter.getGlobalColor("DEEP_BLUE");
        offset = adapter.getGlobalBaseSize("COMP_OFFSET_SIZE");
        btnColor = adapter.getGlobalColor("DEEP_BLUE");
        txtFont = adapter.getGlobalFont("DESCRIPTION_FONT");
        backGroundColor = adapter.getGlobalColor("WHITE");

        txtColor = adapter.getGlobalColor("TEXT_DEEP_GRAY");

        // The arrow setters only store, so going through them gives the same result as direct
        // assignment.
        setArrowColor(adapter.getGlobalColor("WHITE"));
        setArrowSize(adapter.getGlobalBaseSize("INNER_COMP_BORDER_SIZE"));

        goButtonArea = new Rectangle(0, 0, 0, 0);
        hoverOnGoButton = false;
        pressGoButton = false;

        clickGoButton = false;

        goButtonImages = new BufferedImage[ 3 ];
        // Each cast requires getGlobalImage to return a BufferedImage for these paths; any other
        // Image type throws ClassCastException.
        goButtonImages[ 0 ] = (BufferedImage) adapter.getGlobalImage("basic/toolbar/go.png");
        goButtonImages[ 1 ] = (BufferedImage) adapter.getGlobalImage("basic/toolbar/go_hover.png");
        goButtonImages[ 2 ] = (BufferedImage) adapter.getGlobalImage("basic/toolbar/go_press.png");

        downButtonArea = new Rectangle(0, 0, 0, 0);
        hoverOnDownButton = false;
        pressDownButton = false;

        actionListeners = new ArrayList<>();

        hasBorder = false;
    }

    public void addActionListener(ActionListener l) {

        actionListeners.add(l);
    }

    public void removeActionListener(ActionListener l) {

        actionListeners.remove(l);
    }

    /**
     * Calls actionPerformed on each listener by index, on the caller's thread.
     */
    private void fireChanged(ActionEvent event) {

        for (int i = 0; i < actionListeners.size(); i++) {
            actionListeners.get(i).actionPerformed(event);
        }
    }

    public boolean isHover() {
        return isHover;
    }

    public void setHover(boolean isHover) {
        this.isHover = isHover;
    }

    public boolean isHasBorder() {
        return hasBorder;
    }

    public void setHasBorder(boolean hasBorder) {
        this.hasBorder = hasBorder;
    }

    public int getRoundCornerSize() {
        return roundCornerSize;
    }

    public void setRoundCornerSize(int roundCornerSize) {
        this.roundCornerSize = roundCornerSize;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    public float getBorderSize() {
        return borderSize;
    }

    public void setBorderSize(float borderSize) {
        this.borderSize = borderSize;
    }

    public Color getBtnColor() {
        return btnColor;
    }

    public void setBtnColor(Color btnColor) {
        this.btnColor = btnColor;
    }

    public Font getTxtFont() {
        return txtFont;
    }

    public void setTxtFont(Font txtFont) {
        this.txtFont = txtFont;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public Color getBackGroundColor() {
        return backGroundColor;
    }

    public void setBackGroundColor(Color backGroundColor) {
        this.backGroundColor = backGroundColor;
    }

    public Color getTxtColor() {
        return txtColor;
    }

    public void setTxtColor(Color txtColor) {
        this.txtColor = txtColor;
    }

    public Color getArrowColor() {
        return arrowColor;
    }

    public void setArrowColor(Color arrowColor) {
        this.arrowColor = arrowColor;
    }

    public int getArrowSize() {
        return arrowSize;
    }

    public void setArrowSize(int arrowSize) {
        this.arrowSize = arrowSize;
    }

    public boolean isIsFocus() {
        return isFocus;
    }

    public void setIsFocus(boolean isFocus) {
        this.isFocus = isFocus;
    }

    public Rectangle getGoButtonArea() {
        return goButtonArea;
    }

    public void setGoButtonArea(Rectangle goButtonArea) {
        this.goButtonArea = goButtonArea;
    }

    public boolean isHoverOnGoButton() {
        return hoverOnGoButton;
    }

    public void setHoverOnGoButton(boolean hoverOnGoButton) {
        this.hoverOnGoButton = hoverOnGoButton;
    }

    public boolean isPressGoButton() {
        return pressGoButton;
    }

    public void setPressGoButton(boolean pressGoButton) {
        this.pressGoButton = pressGoButton;
    }

    /**
     * Returns the internal array itself, so changing an entry changes the images every reader
     * sees.
     */
    public BufferedImage[] getGoButtonImages() {
        return goButtonImages;
    }

    public Rectangle getDownButtonArea() {
        return downButtonArea;
    }

    public void setDownButtonArea(Rectangle downButtonArea) {
        this.downButtonArea = downButtonArea;
    }

    public boolean isHoverOnDownButton() {
        return hoverOnDownButton;
    }

    public void setHoverOnDownButton(boolean hoverOnDownButton) {
        this.hoverOnDownButton = hoverOnDownButton;
    }

    public boolean isPressDownButton() {
        return pressDownButton;
    }

    public void setPressDownButton(boolean pressDownButton) {
        this.pressDownButton = pressDownButton;
    }

    public boolean isClickGoButton() {
        return clickGoButton;
    }

    /**
     * The flag is stored first so listeners that read isClickGoButton see true; passing false only
     * clears it and sends nothing.
     */
    public void setClickGoButton(boolean clickGoButton) {
        this.clickGoButton = clickGoButton;

        // If the button is clicked, tell other listeners.
        if (clickGoButton) {
            // The event id is 0 and the command string is clickGoButton, which listeners can match
            // on.
            fireChanged(new ActionEvent(this, 0, "clickGoButton"));
        }
    }

    public boolean isClickPop() {
        return clickPop;
    }

    /**
     * Only stored; no event is sent.
     */
    public void setClickPop(boolean clickPop) {
        this.clickPop = clickPop;
    }
}
