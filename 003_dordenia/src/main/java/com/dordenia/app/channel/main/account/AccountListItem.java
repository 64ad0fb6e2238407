/*
 * One account row in the account popup. It paints a rounded background whose color shows the row's
 * state, a head icon centered on a background image, and two lines of text: the account name and
 * the name with sum. Each line is cut with an ellipsis so it fits the width left after the image.
 * The row is a MenuElement so the controller can put it in a MenuSelectionManager path. Only
 * menuSelectionChanged acts, and it turns selection into hover. Its minimum size, read from
 * adapter settings, is what AccountList uses to size the popup.
 */
package com.dordenia.app.channel.main.account;

import com.dordenia.app.channel.component.animatelist.AnimateListItem;
import com.dordenia.app.channel.model.AccountItem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

/**
 * 账户列表项。
 *
 */
public class AccountListItem extends AnimateListItem implements MenuElement {

	/** UI适配器 **/
	private UIAdapterUtil adapterUtil;

	/** 组件间常用间距大小 **/
	private int space;

	/** 账户项数据模型 **/
	private AccountItem accountItem;

	/**
	 * 构造函数。
	 *
	 * @param accountItem
	 *            账户项数据模型
	 */
	public AccountListItem(AccountItem accountItem) {
		this.accountItem = accountItem;
		// paintComponent relies on adapterUtil and space being set here.
		createComps();
	}

	/**
	 * 创建组件控件。
	 */
	private void createComps() {
		// 获取UI适配器实例
		adapterUtil = UIAdapterUtil.getInstance();
		// 从UI适配器获取组件间间距大小
		space = adapterUtil.getGlobalBaseSize("SPACING");
		// 设置组件和显示相关初始属性
		setMinimumSize(new Dimension(adapterUtil.getLocalBaseSize("CHANNEL_ACCOUNYLIST_ITEM_WIDTH"),
				adapterUtil.getLocalBaseSize("CHANNEL_ACCOUNYLIST_ITEM_HEIGHT")));
	}

	/**
	 * 获取列表项的账户数据。
	 *
	 * @return 账户数据
	 */
	public AccountItem getAccountItem() {
		return accountItem;
	}

	/**
	 * 绘制列表项。
	 *
	 * @param g
	 *            画笔
	 */
	protected void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		// 获取条目选中，激活状态
		if (isSelected()) {
			g2d.setColor(adapterUtil.getGlobalColor("DEEP_BLUE"));
		} else if (isHover()) {
			g2d.setColor(adapterUtil.getGlobalColor("LIGHT_BLUE"));
		} else {
			g2d.setColor(adapterUtil.getGlobalColor("WHITE"));
		}

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// 填充列表项背景色
		g2d.fillRoundRect(0, 0, getWidth(), getHeight(), adapterUtil.getGlobalBaseSize("ROUND_CORNER_SIZE"),
				adapterUtil.getGlobalBaseSize("ROUND_CORNER_SIZE"));

		// 获取列表项内头像背景
		Image headBg = adapterUtil.getLocalImage("channel/list/contactheadbg.png");
		// 头像背景垂直居中绘制
		Double offsety = (getHeight() - headBg.getHeight(this)) / 2.0;
		int offsetx = space;
		// The background image sits one spacing from the left, centered vertically; a row 60 high
		// with a 40-high image draws at y 10.
		g2d.drawImage(headBg, offsetx, offsety.intValue(), this);

		// 头像在背景内居中绘制
		offsety = (getHeight() - accountItem.getAccountHeadIcon().getHeight(this)) / 2.0 - 1;
		// With a 40-wide background and a 32-wide icon the icon starts 4 pixels further right. It
		// is drawn one pixel above the vertical center.
		offsetx += (headBg.getWidth(this) - accountItem.getAccountHeadIcon().getWidth(this)) / 2;
		g2d.drawImage(accountItem.getAccountHeadIcon(), offsetx, offsety.intValue(), this);

		// 绘制列表项文字，根据选择、普通状态修改文字颜色
		if (isSelected() || isHover() || isPressed()) {
			// Text is white when the row is selected, hovered or pressed, and black otherwise.
			g2d.setColor(adapterUtil.getGlobalColor("WHITE"));
		} else {
			g2d.setColor(adapterUtil.getGlobalColor("BLACK"));
		}
		// 绘制账户名称，位于垂直方向约三分之一处
		g2d.setFont(adapterUtil.getGlobalFont("BODY_FONT"));
		FontMetrics fmt = g2d.getFontMetrics();
		// Baseline near one third of the height: a row 60 high with a font 20 high gives 40/3 + 13
		// = 26.3, drawn at 26.
		offsety = (getHeight() - fmt.getHeight()) * 0.3333333333333333 + fmt.getHeight() * 0.65;

		// 获取显示内容
		int lwidth = getWidth() - space * 3 - headBg.getWidth(this);
		// Example: width 200, space 5 and image 40 leave 145 pixels; the text starts at x 55, so
		// it can reach the right edge.
		String sDrawStr = fetchReadStringInArea(accountItem.getAccount().getName(), lwidth, fmt);
		offsetx = space + headBg.getWidth(this) + space * 2;
		OriPainter.drawString(g2d, sDrawStr, offsetx, offsety.intValue());

		// 绘制带数量的名称，位于垂直方向约三分之二处
		g2d.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		fmt = g2d.getFontMetrics();
		// With a row 60 high and a font 16 high: 44*2/3 + 16 = 45.3, drawn at 45.
		offsety = (getHeight() - fmt.getHeight()) * 0.6666666666666666 + fmt.getHeight();

		String text = accountItem.getNameWithSum();
		sDrawStr = fetchReadStringInArea(text, lwidth, fmt);
		OriPainter.drawString(g2d, sDrawStr, offsetx, offsety.intValue());
	}

	/**
	 * 将内容截断显示，截取长度不超过cutLength。
	 *
	 * @param text
	 *            字符串内容
	 * @param cutLength
	 *            截取长度
	 * @param fm
	 *            绘制文字的字体相关参数
	 * @return 长度未超过限制的文字内容
	 */
	private String fetchReadStringInArea(String text, int cutLength, FontMetrics fm) {
		// 如果本身长度没有超出截取长度，直接返回文字内容
		if (text == null || fm.stringWidth(text) <= cutLength) {
			// Null text is returned as is; text that fits is returned whole.
			return text;
		}

		// 逐字计算，未超出截取长度不处理，超出限制以省略号代替
		int len = 0;
		for (int i = 0; i < text.length(); i++) {
			// Character widths are summed one at a time. An exact hit keeps the first i
			// characters, and an overshoot keeps i-1. With 10-pixel characters and a limit of 35,
			// the overshoot at i=3 keeps two characters plus the ellipsis.
			len += fm.charWidth(text.charAt(i));
			if (len == cutLength) {
				return text.substring(0, i) + "\u2026"; // 省略号
			} else if (len > cutLength) {
				return text.substring(0, i - 1) + "\u2026";
			}
		}
		// Reached only when the summed character widths stay within the limit although stringWidth
		// exceeded it.
		return text;
	}

	/**
	 * 以下为当前列表项作为菜单项的必须实现方法。
	 */
	@Override
	public void processMouseEvent(MouseEvent event, MenuElement[] path, MenuSelectionManager manager) {
	}

	@Override
	public void processKeyEvent(KeyEvent event, MenuElement[] path, MenuSelectionManager manager) {
	}

	@Override
	public void menuSelectionChanged(boolean isIncluded) {
		// The controller's mouse-driven selection path reaches the row here, turning hover on or
		// off.
		setHover(isIncluded);
	}

	@Override
	public MenuElement[] getSubElements() {
		// A row has no submenu elements.
		return new MenuElement[0];
	}

	@Override
	public Component getComponent() {
		return this;
	}
}
