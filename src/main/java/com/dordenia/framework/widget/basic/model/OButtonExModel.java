/*
 * Extends Swing's DefaultButtonModel with the fixed appearance and default size of a custom
 * button. The constructor takes a level, a usage and the label text, then loads the shared corner
 * size, font, and text and border colors for each state from the UIAdapterUtil singleton. It picks
 * the background images and size limits that match the level, and finally computes the default
 * size from the text width. Getters expose these values for painting, and nothing in the class
 * changes them after construction.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.image.BufferedImage;

import javax.swing.DefaultButtonModel;

/**
 * 按钮模型.
 * 
 */
public class OButtonExModel extends DefaultButtonModel {
	/**
	 * Selects the image set and the size keys used in the constructor; only FUNCTION keeps the
	 * full corner radius.
	 */
	public enum ButtonLevel {
		FUNCTION, PAGE, OTHER
	}

	public enum ButtonUsage {
		LIGHTBACKGROUND, DARKBACKGROUND
	}

	private ButtonLevel level;
	private ButtonUsage scenario;
	Font btnFont;
	Color btnNormalTxtColor; // 正常情况下按钮字体颜色
	Color btnHoverTxtColor; // 悬浮时按钮字体颜色
	Color btnPressedTxtColor; // 按下时按钮字体颜色
	Color btnDisabledTxtColor; // 禁用时按钮字体颜色
	private int cornerSize;
	private int borderSize;

	private Color borderNormalDeepColor;// 按钮正常态深色部分边框颜色
	private Color borderHoverDeepColor;// 按钮悬浮态深色部分边框颜色
	private Color borderPressedDeepColor;// 按钮按下态深色部分边框颜色
	private Color borderDisabledDeepColor;// 按钮禁用态深色部分边框颜色
	private Color borderNormalSoftColor;// 按钮正常态浅色部分边框颜色
	private Color borderHoverSoftColor;// 按钮悬浮态浅色部分边框颜色
	private Color borderPressedSoftColor;// 按钮按下态浅色部分边框颜色
	private Color borderDisabledSoftColor;// 按钮禁用态浅色部分边框颜色

	/**
	 * One background image per state, chosen by level in the constructor.
	 */
	private BufferedImage bgNormalImage;
	private BufferedImage bgHoverImage;
	private BufferedImage bgPressedImage;
	private BufferedImage bgDisabledImage;

	private UIAdapterUtil adapter;
	/**
	 * Minimum width, fixed height and per-side text padding, all read by calcButtonSize.
	 */
	private int btnMinWidth;
	private int btnHeight;
	private int btnMinMargin;
	/**
	 * Final and shared: getDefaultSize returns this same Dimension, so a caller that changes it
	 * also changes the model's default size.
	 */
	private final Dimension size = new Dimension();
	private String text;

	/**
	 * Order matters here: text, adapter and btnFont must be set before calcButtonSize runs at the
	 * end, and level must be set before the corner halving and the switch.
	 */
	public OButtonExModel(final ButtonLevel level,
			final ButtonUsage scenario, final String text) {
		this.text = text;
		adapter = UIAdapterUtil.getInstance();
		cornerSize = adapter.getGlobalBaseSize("ROUND_CORNER_SIZE");
		borderSize = 1;
		btnFont = adapter.getGlobalFont("DESCRIPTION_FONT");
		this.level = level;
		this.scenario = scenario;
		// Non-FUNCTION buttons halve the corner size by integer division, so 5 becomes 2 and 1
		// becomes 0.
		if (!this.level.equals(ButtonLevel.FUNCTION)) {
			cornerSize = cornerSize / 2;
		}
		btnNormalTxtColor = adapter.getGlobalColor("BLACK");
		btnHoverTxtColor = adapter.getGlobalColor("BLACK");
		btnPressedTxtColor = adapter.getGlobalColor("BLACK");
		btnDisabledTxtColor = adapter.getGlobalColor("BLACK");
		borderNormalDeepColor = adapter.getGlobalColor("BACKGROUND_BLUE");
		borderHoverDeepColor = adapter.getGlobalColor("BACKGROUND_BLUE");
		borderPressedDeepColor = adapter.getGlobalColor("BACKGROUND_BLUE");
		// The disabled state is the only one with a different deep border color; the other deep
		// borders share BACKGROUND_BLUE, and all soft borders are WHITE.
		borderDisabledDeepColor = adapter.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY");
		borderNormalSoftColor = adapter.getGlobalColor("WHITE");
		borderHoverSoftColor = adapter.getGlobalColor("WHITE");
		borderPressedSoftColor = adapter.getGlobalColor("WHITE");
		borderDisabledSoftColor = adapter.getGlobalColor("WHITE");
		// Each level case loads its own four images and its own height, minimum width and spacing
		// keys.
		switch (this.level) {
		case FUNCTION:
			bgNormalImage = (BufferedImage) adapter
					.getGlobalImage("basic/button/func_normal.png");
			bgHoverImage = (BufferedImage) adapter
					.getGlobalImage("basic/button/func_hover.png");
			bgPressedImage = (BufferedImage) adapter
					.getGlobalImage("basic/button/func_pressed.png");
			bgDisabledImage = (BufferedImage) adapter
					.getGlobalImage("basic/button/func_disabled.png");
			btnHeight = adapter.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT");
			btnMinWidth = adapter.getGlobalBaseSize("BUTTON_FUNCTION_MIN_WIDTH");
			btnMinMargin = adapter.getGlobalBaseSize("BUTTON_FUNCTION_SPACING");
			break;
		case PAGE:
			bgNormalImage = (BufferedImage) adapter
					.getGlobalImage("basic/button/page_normal.png");
			bgHoverImage = (BufferedImage) adapter
					.getGlobalImage("basic/button/page_hover.png");
			bgPressedImage = (BufferedImage) adapter
					.getGlobalImage("basic/button/page_pressed.png");
			bgDisabledImage = (BufferedImage) adapter
					.getGlobalImage("basic/button/page_disabled.png");
			btnHeight = adapter.getGlobalBaseSize("BUTTON_PAGE_MIN_HEIGHT");
			btnMinWidth = adapter.getGlobalBaseSize("BUTTON_PAGE_MIN_WIDTH");
			btnMinMargin = adapter.getGlobalBaseSize("BUTTON_PAGE_SPACING");
			break;
		case OTHER:
			bgNormalImage = (BufferedImage) adapter
					.getGlobalImage("basic/button/other_normal.png");
			bgHoverImage = (BufferedImage) adapter
					.getGlobalImage("basic/button/other_hover.png");
			bgPressedImage = (BufferedImage) adapter
					.getGlobalImage("basic/button/other_pressed.png");
			bgDisabledImage = (BufferedImage) adapter
					.getGlobalImage("basic/button/other_disabled.png");
			btnHeight = adapter.getGlobalBaseSize("BUTTON_OTHER_MIN_HEIGHT");
			btnMinWidth = adapter.getGlobalBaseSize("BUTTON_OTHER_MIN_WIDTH");
			btnMinMargin = adapter.getGlobalBaseSize("BUTTON_OTHER_SPACING");
			break;
		default:
			break;
		}
		this.calcButtonSize();
	}

	public BufferedImage getBgDisabledImage() {
		return bgDisabledImage;
	}

	public BufferedImage getBgHoverImage() {
		return bgHoverImage;
	}

	public BufferedImage getBgNormalImage() {
		return bgNormalImage;
	}

	public BufferedImage getBgPressedImage() {
		return bgPressedImage;
	}

	public Color getBorderDisabledDeepColor() {
		return borderDisabledDeepColor;
	}

	public Color getBorderDisabledSoftColor() {
		return borderDisabledSoftColor;
	}

	public Color getBorderHoverDeepColor() {
		return borderHoverDeepColor;
	}

	public Color getBorderHoverSoftColor() {
		return borderHoverSoftColor;
	}

	public Color getBorderNormalDeepColor() {
		return borderNormalDeepColor;
	}

	public Color getBorderNormalSoftColor() {
		return borderNormalSoftColor;
	}

	public Color getBorderPressedDeepColor() {
		return borderPressedDeepColor;
	}

	public Color getBorderPressedSoftColor() {
		return borderPressedSoftColor;
	}

	public int getBorderSize() {
		return borderSize;
	}

	public Color getBtnDisabledTxtColor() {
		return btnDisabledTxtColor;
	}

	public Font getBtnFont() {
		return btnFont;
	}

	public Color getBtnHoverTxtColor() {
		return btnHoverTxtColor;
	}

	public Color getBtnNormalTxtColor() {
		return btnNormalTxtColor;
	}

	public Color getBtnPressedTxtColor() {
		return btnPressedTxtColor;
	}

	public int getCornerSize() {
		return cornerSize;
	}

	/**
	 * Returns the stored Dimension itself, computed once in the constructor; nothing in this class
	 * recomputes it.
	 */
	public Dimension getDefaultSize() {
		return size;
	}

	public String getText() {
		return text;
	}

	/**
	 * 计算按钮大小.
	 */
	private void calcButtonSize() {
		// Width is the text's rendered width in btnFont plus btnMinMargin on both sides, raised to
		// btnMinWidth if smaller, and height is always btnHeight. For text 30 wide, margin 10 and
		// minimum 80, the sum 30 + 20 = 50 is raised to 80; for text 90 wide the result is 110.
		int width = adapter.getStringW(btnFont, text);
		width += btnMinMargin * 2;
		if (width < btnMinWidth) {
			width = btnMinWidth;
		}
		size.setSize(width, btnHeight);
	}
}
