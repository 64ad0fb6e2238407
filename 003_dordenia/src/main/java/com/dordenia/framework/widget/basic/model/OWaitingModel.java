/*
 * Holds the look of a waiting indicator: its loading text plus background, border and text colors,
 * font and gap, read from the shared UIAdapterUtil instance. Setters only store values; nothing
 * notifies listeners.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;

public class OWaitingModel {

    public OWaitingModel() {

        this.tips = UIAdapterUtil.getInstance().getGlobalString("Global_Wait_Loading");

        init();
    }

    /**
     * @param tips
     */
    public OWaitingModel(String tips) {
    	// A null argument falls back to the same adapter string as the no-argument constructor; an
    	// empty string is kept as given.
    	if(tips == null){
    		this.tips = UIAdapterUtil.getInstance().getGlobalString("Global_Wait_Loading");
    	}
    	else{
    		this.tips = tips;
    	}

        init();
    }

    // 该组件显示的loading字样
    private String tips;

    public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		// Unlike the constructor, this setter stores null as given.
		this.tips = tips;
	}

    private void init() {

        adapter = UIAdapterUtil.getInstance();
        colorBackground = adapter.getGlobalColor("DEEP_BLUE");
        colorBackgroundBorder = adapter.getGlobalColor("WHITE");
        colorTip = adapter.getGlobalColor("WHITE");
        fontTip = adapter.getGlobalFont("SMALL_FONT");
        // The gap is twice SPACING; for example, SPACING 5 gives 10.
        gap = adapter.getGlobalBaseSize("SPACING") * 2;
    }

    private Color colorBackground;
    private Color colorBackgroundBorder;
    private Font fontTip;
    private Color colorTip;
    private UIAdapterUtil adapter;
    private int gap;

    public Color getColorBackground() {
        return colorBackground;
    }

    public void setColorBackground(Color colorBackground) {
        this.colorBackground = colorBackground;
    }

    public Color getColorBackgroundBorder() {
        return colorBackgroundBorder;
    }

    public void setColorBackgroundBorder(Color colorBackgroundBorder) {
        this.colorBackgroundBorder = colorBackgroundBorder;
    }

    public Color getColorTip() {
        return colorTip;
    }

    public void setColorTip(Color colorTip) {
        this.colorTip = colorTip;
    }

    public Font getFontTip() {
        return fontTip;
    }

    public void setFontTip(Font fontTip) {
        this.fontTip = fontTip;
    }

    public int getGap() {
        return gap;
    }

    public void setGap(int gap) {
        this.gap = gap;
    }
}
