/*
 * Draws a string with each keyword occurrence in a separate colour, wrapping at a right edge.
 * getSearchIndex finds case-insensitive, non-overlapping match starts. drawSearchText walks those
 * starts, alternating normal and highlighted pieces through drawStringPart, which returns the pen
 * position the next piece continues from.
 */
package com.dordenia.app.channel.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

public class ChannelDrawUtil {
	
	public static void drawSearchText(Graphics g, SearchDrawObject searcho){
		int x = searcho.getX();
		int y = searcho.getY();
		int resx = x;
		int[] index = new int[]{x, y};
		String content = searcho.getText();
		List<Integer> result = searcho.getIndexs();
		int starti = 0;
		int searchl = searcho.getKey().length();
		String part = null;
		// Indexes must be ascending and non-overlapping, as getSearchIndex gives them; for text
		// abXcd, key x and index 2, this draws ab, then X highlighted, then cd after the loop.
		for(int i : result){
			part = content.substring(starti, i);
			index = drawStringPart(g, resx, x, y, searcho.getWidth(), searcho.getFont(), searcho.getNormalColor(), part);
			
			starti = i;
			
			x = index[0];
			y = index[1];
			part = content.substring(starti, starti + searchl);
			index = drawStringPart(g, resx, x, y, searcho.getWidth(), searcho.getFont(), searcho.getSearchColor(), part);
			
			starti += searchl;
			
			x = index[0];
			y = index[1];
		}
		if(starti < content.length()){
			part = content.substring(starti);
			drawStringPart(g, resx, x, y, searcho.getWidth(), searcho.getFont(), searcho.getNormalColor(), part);
		}
	}
	
	/**
	 * x is the left margin that wrapped lines return to, partx the current pen x, and width an
	 * absolute right edge compared against partx. Text that fits is drawn whole; otherwise each
	 * character is drawn singly, moving down one line height when it would cross width. A null
	 * font or color keeps the one the Graphics already has.
	 */
	private static int[] drawStringPart(Graphics g, int x, int partx, int y, int width, Font font, Color color, String text){
		int[] index = new int[2];
		int resx = x;
		FontMetrics fm = g.getFontMetrics();
		if(font != null){
			fm = g.getFontMetrics(font);
			g.setFont(font);
		}
		if(color != null){
			g.setColor(color);
		}
		int textl = fm.stringWidth(text);
		if(textl <= (width - partx)){
			g.drawString(text, partx, y);
			partx += textl;
			index[0] = partx;
		}else{
			char[] chars = text.toCharArray();
			for(int i = 0; i < chars.length; i++){
				if((fm.charWidth(chars[i]) + partx) > width){
					y += fm.getHeight();
					partx = resx;
				}
				g.drawString(String.valueOf(chars[i]), partx , y);
				partx += fm.charWidth(chars[i]);
			}
		}
		index[0] = partx;
		index[1] = y;
		return index;
	}
	
	public static List<Integer> getSearchIndex(String text, String key){
		
		String ups = text.toUpperCase();
		String upk = key.toUpperCase();
		List<Integer> indexs = new ArrayList<Integer>();
		int ups_len = ups.length();
		int upk_len = upk.length();
		// 空关键字不做匹配
		if (upk_len == 0) {
			return indexs;
		}
		// After a match, searching resumes one key length further on, so text aaaa with key aa
		// yields 0 and 2.
		for (int index = 0; index <= ups_len; index += upk_len) {
			index = ups.indexOf(upk, index);
			if (index >= 0) {
				indexs.add(index);
			} else {
				break;
			}
		}
		return indexs;
	}
	
}
