/*
 * Static helpers that fit text into a pixel area using the caller's FontMetrics: truncation with
 * "...", per-character line wrapping, the height of that wrapped text, and cutting tag-stripped
 * text into at most three HTML paragraph rows. The wrap and height methods share one break rule,
 * so the height counts the same lines the wrap produces.
 */
package com.dordenia.sysplat.common.paint;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.FontMetrics;

/**
 * 组件绘制工具类
 *
 */
public class OPaintTool {

	/**
	 * 获取文字
	 *
	 * @param sText
	 * @param tmpWidth
	 * @param fmt
	 * @return
	 */
	public static String fetchReadStringInArea(String sText, int tmpWidth, FontMetrics fmt) {
		if (tmpWidth < 0 || sText == null || sText.isEmpty()) {
			return sText;
		}

		int needWidth = fmt.stringWidth(sText);
		if (needWidth < tmpWidth) {
			return sText;
		}

		// The search starts from half the characters an average-width character allows: 20 chars
		// measuring 200 px give avgwidth 10, and tmpWidth 100 then gives 10 chars, halved to 5.
		int avgwidth = needWidth / sText.length();
		int scount = tmpWidth / avgwidth;
		scount = scount / 2;
		// With "..." at 12 px, leftWidth is 88: prefixes grow from 6 chars until 9 chars reach 90,
		// so 8 chars (80 px) are kept. A starting prefix that already reaches leftWidth is kept
		// without shortening.
		int leftWidth = tmpWidth - fmt.stringWidth("...");
		String sTmp = sText.substring(0, scount);
		if (fmt.stringWidth(sTmp) < leftWidth) {
			for (int i = scount + 1; i < sText.length(); i++) {
				sTmp = sText.substring(0, i);
				if (fmt.stringWidth(sTmp) >= leftWidth) {
					sTmp = sText.substring(0, i - 1);
					break;
				}
			}
		}
		sTmp = sTmp.concat("...");
		return sTmp;
	}

	/**
	 * 处理长字符串的过度长问题，自动换行处理
	 *
	 * @param sText
	 * @param width
	 * @param fmt
	 * @return
	 */
	public static String getWrapString(String sText, int width, FontMetrics fmt) {
		StringBuilder ret = new StringBuilder();
		int needWidth = fmt.stringWidth(sText);
		if (needWidth < width) {
			return sText;
		}

		// apps measures only the current line while ret collects every character and break; the
		// length guard gives each line at least one character, even one wider than width.
		StringBuilder apps = new StringBuilder(1024);
		char[] chs = sText.toCharArray();
		for (char ch : chs) {
			// A break is checked before appending, so a line breaks before it would exceed
			// width.
			if (apps.length() > 0 && fmt.stringWidth(apps.toString() + ch) > width) {
				ret.append("\n");
				apps = new StringBuilder(1024);
			}
			apps.append(ch);
			ret.append(ch);
		}
		return ret.toString();
	}
	
	/**
	 * 自动换行字符串的高度
	 * 
	 * @param sText
	 * @param width
	 * @param fmt
	 * @return
	 */
	public static int getWrapStringHeight(String sText, int width, FontMetrics fmt) {
		// Same break rule as getWrapString, counting lines instead of building text: three lines
		// at line height 15 give 45.
		int lineHeight = fmt.getHeight();
		int needWidth = fmt.stringWidth(sText);
		if (needWidth < width) {
			return lineHeight;
		}

		int row = 1;
		StringBuilder apps = new StringBuilder(1024);
		char[] chs = sText.toCharArray();
		for (char ch : chs) {
			if (apps.length() > 0 && fmt.stringWidth(apps.toString() + ch) > width) {
				row++;
				apps = new StringBuilder(1024);
			}
			apps.append(ch);
		}
		
		return row * lineHeight;
	}

	/**
	 * 文字显示不完，剪切文字
	 *
	 * @param sText       总的提示文本
	 * @param compWidth   控件宽
	 * @param compHeight  控件高度
	 * @param fm          组件的字体规格
	 * @return String
	 */
	public static String cutShowText(String sText, int compWidth, int compHeight, FontMetrics fm) {
		if (fm != null) {
			int width = compWidth - fm.stringWidth("A"); // 留空
			int height = compHeight;
			// Number of lines the height holds, capped at 3; this sets how many rows cutTexts has.
			int rows = height / fm.getHeight();
			if (rows > 3) {
				rows = 3;
			}

			// 过滤Html代码
			if (sText.startsWith("<html>")) {
				sText = sText.substring(6);
			}
			if (sText.endsWith("</html>")) {
				sText = sText.substring(0, sText.length() - 7);
			}
			sText = sText.replaceAll("</?[^<]+>", "");
			int tmpWidth = fm.stringWidth(sText);
			int leftWidth = tmpWidth - width;
			if (leftWidth < 0) {
				return sText;
			}

			String[] cutTexts = new String[rows];
			int[] counts = new int[rows];
			String cutTextNow = "";
			String cutTextLast = "";
			char[] texts = sText.toCharArray();
			// Each row fills until its width reaches width, then drops its last two characters;
			// summing all counts (unfilled rows count 0) locates the unplaced rest, and the loop
			// stops when none remains.
			for (int cutIndex = 0; cutIndex < cutTexts.length; cutIndex++) {
				int i = 0;
				while (i < texts.length) {
					int nowWidth = fm.stringWidth(cutTextNow);
					if (nowWidth >= width) {
						break;
					} else {
						cutTextNow += texts[i];
						i++;
						continue;
					}
				}
				if (fm.stringWidth(cutTextNow) >= width) {
					cutTextNow = cutTextNow.substring(0, Math.max(0, cutTextNow.length() - 2));
				}
				cutTexts[cutIndex] = cutTextNow;
				counts[cutIndex] = cutTextNow.length();

				int index = 0;
				for (int j = 0; j < cutTexts.length; j++) {
					index += counts[j];
				}
				cutTextLast = sText.substring(index, sText.length());
				if (cutTextLast.length() != 0 && cutTextLast != null && !cutTextLast.equals("")) {
					texts = cutTextLast.toCharArray();
					cutTextNow = "";
				} else {
					break;
				}
			}
			// If text is still left, the last row is refitted to the first row's width minus "……"
			// and gets "……" appended, unless it ends in an ASCII or full-width colon.
			if (cutTextLast.length() > 0) {
				int twidth = fm.stringWidth(cutTexts[0]) - fm.stringWidth("……");
				String sTmp = "";
				char[] contents = cutTexts[rows - 1].toCharArray();
				int i = 0;
				while (i < contents.length) {
					if (fm.stringWidth(sTmp) >= twidth) {
						break;
					} else {
						sTmp += contents[i];
						i++;
						continue;
					}
				}
				if (fm.stringWidth(sTmp) > twidth) {
					sTmp = sTmp.substring(0, Math.max(0, sTmp.length() - 2));
				}
				if (sTmp.endsWith(":") || sTmp.endsWith("：")) {
					cutTexts[rows - 1] = sTmp;
				} else {
					cutTexts[rows - 1] = sTmp.concat("……");
				}
			}

			// Filled rows become one paragraph each; unfilled slots stay null and are skipped.
			sText = ("<html>");
			for (int cutI = 0; cutI < cutTexts.length; cutI++) {
				if (cutTexts[cutI] != null) {
					sText += ("<p>" + cutTexts[cutI] + "</p>");
				}
			}
			sText += ("</html>");
			return sText;
		}
		// With no metrics nothing can be measured, so a localized loading text from UIAdapterUtil
		// is returned.
		return UIAdapterUtil.getInstance().getGlobalString("Widget_Wait_Loading");
	}

}
