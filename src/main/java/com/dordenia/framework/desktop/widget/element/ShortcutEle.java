/*
 * Holds the display state of a desktop shortcut: three images for the normal, hover and pressed
 * states, its text, tip and an associated string, its bounds, an alpha value, an enabled flag and
 * two image offsets. The mouse state is set from outside with one of the NORMAL, HOVER or PRESS
 * constants, and it decides which image getImage returns.
 */
package com.dordenia.framework.desktop.widget.element;

import java.awt.Image;
import java.awt.Rectangle;

/**
 * <p>
 * Description: [桌面快捷方式元素: 三态图片、文字、提示、位置与透明度]
 * </p>
 */
public class ShortcutEle {

	private Image normalImage;

	private Image hoverImage;

	private Image clickImage;

	private String text;

	private String tip;

	private String obj;

	private Rectangle rect;

	private float alph;

	private boolean enabled;

	/**
	 * Expected to be NORMAL, HOVER or PRESS. Any other value makes getImage return the normal
	 * image.
	 */
	private int mouseState;

	public static final int NORMAL = 0;

	public static final int HOVER = 1;

	public static final int PRESS = 2;

	/** 图片相对位置的偏移 */
	private Double x = 0d;

	/**
	 * These offsets are never null: they start at 0 and the setters take a primitive double.
	 */
	private Double y = 0d;

	public ShortcutEle() {
		// A new element is fully opaque, enabled and in the NORMAL state.
		alph = 1f;
		enabled = true;
		mouseState = NORMAL;
	}

	/**
	 * 描 述: [当前鼠标状态下显示的图片, 未设置时用普通图片]
	 */
	public Image getImage() {
		// A missing state image falls back to the normal one. For example, in PRESS with no click
		// image set, img is null and normalImage is returned.
		Image img = mouseState == HOVER ? hoverImage : mouseState == PRESS ? clickImage : null;
		return img != null ? img : normalImage;
	}

	public Double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public Double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public Image getNormalImage() {
		return normalImage;
	}

	public void setNormalImage(Image normalImage) {
		this.normalImage = normalImage;
	}

	public void setHoverImage(Image hoverImage) {
		this.hoverImage = hoverImage;
	}

	public void setClickImage(Image clickImage) {
		this.clickImage = clickImage;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public String getObj() {
		return obj;
	}

	public void setObj(String obj) {
		this.obj = obj;
	}

	public Rectangle getRect() {
		return rect;
	}

	public void setRect(Rectangle rect) {
		this.rect = rect;
	}

	public float getAlph() {
		return alph;
	}

	public void setAlph(float alph) {
		this.alph = alph;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setMouseState(int mouseState) {
		this.mouseState = mouseState;
	}
}
