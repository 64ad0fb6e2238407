/*
 * Draws one account row in the account popup: a rounded background whose color follows the row's
 * state, an avatar frame with the account icon, the account name, and a second line from
 * getNameWithSum. Both text lines are cut to fit, with a trailing ellipsis. The row acts as a
 * MenuElement, so the popup's selection manager sets hover through menuSelectionChanged, while
 * mouse and key processing are left empty.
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

public class AccountListItem extends AnimateListItem implements MenuElement {
	
	private UIAdapterUtil adapterUtil;
	private int space;
	private AccountItem accountItem;

	public AccountListItem(AccountItem accountItem) {
		this.accountItem = accountItem;
		createComps();
	}
	
	private void createComps(){
		adapterUtil = UIAdapterUtil.getInstance();
		space = adapterUtil.getGlobalBaseSize("SPACING");
		// AccountList.reSize reads this minimum size to size the popup.
		setMinimumSize(new Dimension(adapterUtil.getLocalBaseSize("CHANNEL_ACCOUNYLIST_ITEM_WIDTH"),
				adapterUtil.getLocalBaseSize("CHANNEL_ACCOUNYLIST_ITEM_HEIGHT")));
	}
	
	public AccountItem getAccountItem() {
		return accountItem;
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		// Selected wins over hover; other rows are white.
		if (isSelected()) {
			g2d.setColor(adapterUtil.getGlobalColor("DEEP_BLUE"));
		}else if (isHover()) {
			g2d.setColor(adapterUtil.getGlobalColor("LIGHT_BLUE"));
		}else {
			g2d.setColor(adapterUtil.getGlobalColor("WHITE"));
		}
		g2d.setRenderingHint(
				RenderingHints.KEY_ANTIALIASING, 
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.fillRoundRect(0, 0, getWidth(), getHeight(), 
				adapterUtil.getGlobalBaseSize("ROUND_CORNER_SIZE"), adapterUtil.getGlobalBaseSize("ROUND_CORNER_SIZE"));
		
		Image headBg = adapterUtil.getLocalImage("channel/list/contactheadbg.png");
		Double offsety = (getHeight() - headBg.getHeight(this)) / 2.0;
		int offsetx = space;
		g2d.drawImage(headBg, offsetx, offsety.intValue(), this);
		// The icon is centred vertically, 1 px higher than the frame, and 4 px to the right of the
		// frame's left edge.
		offsety = (getHeight() - accountItem.getAccountHeadIcon().getHeight(this)) / 2.0 - 1;
		offsetx += 4;
		g2d.drawImage(accountItem.getAccountHeadIcon(), offsetx, offsety.intValue(), this);
		
		// White text on the blue selected or hover fill, and also while pressed; black otherwise.
		if (isSelected() || isHover() || isPressed()) {
			g2d.setColor(adapterUtil.getGlobalColor("WHITE"));
		}else {
			g2d.setColor(adapterUtil.getGlobalColor("BLACK"));
		}
		
		g2d.setFont(adapterUtil.getGlobalFont("BODY_FONT"));
		FontMetrics fmt = g2d.getFontMetrics();
		// Baseline of the name sits one third down the free height plus 0.65 of the font height;
		// with height 60 and font height 18 that is 14 + 11.7, so 25.
		offsety = (getHeight() - fmt.getHeight()) * 0.3333333333333333 + fmt.getHeight() * 0.65;
		// Both text lines share this width: the row width minus 3 spaces and the frame width.
		int lwidth = getWidth() - space*3 - headBg.getWidth(this);
		String sDrawStr = fetchReadStringInArea(accountItem.getAccount().getName(), lwidth, fmt);
		// Text starts after the frame plus 3 spaces, for example 5 + 40 + 10 = 55.
		offsetx = space + headBg.getWidth(this) + space*2;
		OriPainter.drawString(g2d, sDrawStr, offsetx, offsety.intValue());
		
		g2d.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		fmt = g2d.getFontMetrics();
		// Second baseline: two thirds of the free height plus a full font height; with height 60
		// and font height 15 that is 30 + 15 = 45.
		offsety = (getHeight() - fmt.getHeight()) * 0.6666666666666666 + fmt.getHeight();
		String text = accountItem.getNameWithSum();
		sDrawStr = fetchReadStringInArea(text, lwidth, fmt);
		OriPainter.drawString(g2d, sDrawStr, offsetx, offsety.intValue());
	}
	
	/**
	 * 獲得一行所能容納最長的文字
	 **/
	private String fetchReadStringInArea(String text, int cutLength, FontMetrics fm){
		// Adds character widths until they reach cutLength; an exact hit keeps chars before i, an
		// overshoot drops one more. With cutLength 20 and 6 px chars, the sum hits 24 at i=3, so 2
		// chars plus the ellipsis are kept; null and fitting text come back unchanged.
		if(text == null)
			return text;
		if(fm.stringWidth(text) > cutLength){
			int i = 0, len = 0;
			for(; i<text.length(); i++){
				len = len + fm.charWidth(text.charAt(i));
				if(len == cutLength){
					return text.substring(0, i)+"…";
				}else if(len > cutLength){
					return text.substring(0, i-1)+"…";
				}
			}
		}
		return text;
	}
	
	@Override
	public void processMouseEvent(MouseEvent event, MenuElement[] path, MenuSelectionManager manager) {
		
	}

	@Override
	public void processKeyEvent(KeyEvent event, MenuElement[] path, MenuSelectionManager manager) {
		
	}

	@Override
	public void menuSelectionChanged(boolean isIncluded) {
		// Hover follows inclusion in the selection path set by the list controller.
		setHover(isIncluded);
	}

	@Override
	public MenuElement[] getSubElements() {
		// Rows have no submenus.
		return new MenuElement[]{};
	}

	@Override
	public Component getComponent() {
		return this;
	}
	
	
}
