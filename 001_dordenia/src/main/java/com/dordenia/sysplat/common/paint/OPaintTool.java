/*
 * Fits text into a pixel width measured with the given FontMetrics. There are four static,
 * stateless helpers: one truncates to a single line with "...", one wraps character by character
 * with "\n", one returns the height of that wrap, and one splits into at most three HTML table
 * rows ending with "……". The wrap and wrap-height helpers break on the same test, so the height
 * always matches the line count of the wrapped text.
 */
package com.dordenia.sysplat.common.paint;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.FontMetrics;

/**
 * 文本处理
 *
 */
public class OPaintTool {

	/**
	 * Returns the input unchanged when it is null or empty, when width is negative, or when the
	 * whole string already fits.
	 */
	public static String fetchReadStringInArea(String sText, int width,
			FontMetrics fmt) {
		/*
		 * 如果字符串是英文，本方法不准使用 1.检查字符串是否小于区域需要的最大字符串re < width
		 * 2.计算(字符串宽度/length()) 每字符的平均宽度即pf
		 * 3.找到中间的那个字符,从其前N个字符起，如果pf*N < width/2则进入录取区
		 * 4.在录取区的每个字符，从实际宽度一直累加的宽度simulate，一直找到某个字符下simulate大于区域宽度的一半，取上一字符
		 * 5. 在尾部加上...
		 */

		if (width < 0 || sText == null || sText.isEmpty())
			return sText;
		int needWidth = fmt.stringWidth(sText);
		if (needWidth < width)
			return sText;

		int avgwidth = needWidth / sText.length();
		// The count is estimated from the average character width. For example, 20 characters
		// measuring 200 px give 10 px each, and a 100 px area gives 10 characters.
		int scount = width / avgwidth; // 前SCount个字符起进入录取区
		int leftWidth; // 除去省略号后的可用宽度
		String sTmp;

		// The search starts from half the estimate (5 in the example above), so the loop below
		// only grows the prefix.
		scount = scount / 2;
		// The room left after reserving the width of the "..." suffix.
		leftWidth = width - fmt.stringWidth("...");
		sTmp = sText.substring(0, scount);
		// The prefix grows one character at a time until it reaches leftWidth, and the last
		// fitting prefix is kept. A starting prefix that is already too wide is kept as it is.
		if (fmt.stringWidth(sTmp) < leftWidth) { // 实际字符串小于需要的宽度,累加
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

	public static String getWrapString(String sText, int width, FontMetrics fmt) {
		StringBuilder ret = new StringBuilder();
		int needWidth = fmt.stringWidth(sText);
		if (needWidth < width)
			return sText;
		StringBuilder apps = new StringBuilder(1024);
		char[] chs = sText.toCharArray();
		for (char ch : chs) {
			// The width is tested before the next character is added, so a line breaks once it has
			// reached the width. With 10 px characters and width 30, each line holds 3 characters.
			if (fmt.stringWidth(apps.toString()) >= width) {
				ret.append("\n");
				apps = new StringBuilder(1024);
			}
			apps.append(ch);
			ret.append(ch);
		}
		return ret.toString();
	}

	public static int getWrapStringHeight(String sText, int width,
			FontMetrics fmt) {
		int lineHeight = fmt.getHeight();
		int needWidth = fmt.stringWidth(sText);
		if (needWidth < width)
			return lineHeight;
		int row = 1;
		StringBuilder apps = new StringBuilder(1024);
		char[] chs = sText.toCharArray();
		for (char ch : chs) {
			// Uses the same break test as getWrapString, so row counts the lines that method would
			// produce.
			if (fmt.stringWidth(apps.toString()) >= width) {
				row++;
				apps = new StringBuilder(1024);
			}
			apps.append(ch);
		}
		return row * lineHeight;
	}

	/**
	 * 根据组件大小及文本字体对文本做智能分割行和省略
	 * 
	 * @param sText
	 *            <br>
	 *            文本
	 * @param compWidth
	 *            <br>
	 *            组件宽度
	 * @param compHeight
	 *            <br>
	 *            组件高度
	 * @param fmt
	 *            <br>
	 *            字体度量
	 * 
	 * @return 处理后的文本
	 */
	public static String cutShowText(String sText, int compWidth,
			int compHeight, FontMetrics fmt) {
		if (fmt != null) {
			// One "A" width is subtracted as a margin from the usable row width.
			int width = compWidth - fmt.stringWidth("A");
			int height = compHeight;

			int rows = height / fmt.getHeight();

			// 最多显示3行
			if (rows > 3) {
				rows = 3;
			}

			// 去除html标记
			if (sText.startsWith("<html>")) {
				sText = sText.substring(6);
			}
			if (sText.endsWith("</html>")) {
				sText = sText.substring(0, sText.length() - 7);
			}
			// Strips any remaining tags so that only visible text is measured and split.
			sText = sText.replaceAll("</?[^<]+>", "");

			// 判断是否需要分割
			if (fmt.stringWidth(sText) - width < 0) {
				// Text that fits on one row is returned without the HTML table wrapper.
				return sText;
			}

			// 按字符循环处理
			String[] cutTexts = new String[rows];
			int[] counts = new int[rows];
			String cutTextNow = "";
			String cutTextLast = "";
			char[] texts = sText.toCharArray();
			for (int cutIndex = 0; cutIndex < cutTexts.length; cutIndex++) {
				for (int i = 0; i < texts.length
						&& (fmt.stringWidth(cutTextNow) < width); i++) {
					// Characters are appended until the row reaches the width. An overflowing row
					// then loses its last two characters.
					cutTextNow += texts[i];
				}
				if (fmt.stringWidth(cutTextNow) >= width) {
					cutTextNow = cutTextNow.substring(0,
							cutTextNow.length() - 2);
				}
				cutTexts[cutIndex] = cutTextNow;
				counts[cutIndex] = cutTextNow.length();
				int index = 0;
				// Sums the lengths of every row filled so far (unfilled slots are 0) to find where
				// the unconsumed remainder starts.
				for (int j = 0; j < cutTexts.length; j++) {
					index += counts[j];
				}
				cutTextLast = sText.substring(index, sText.length());
				if (cutTextLast.length() == 0 || cutTextLast == null
						|| cutTextLast.equals("")) {
					break;
				}
				texts = cutTextLast.toCharArray();
				cutTextNow = "";
			}

			// Leftover text means the rows overflowed. The last row is cut to the first row's
			// width minus "……" and then gets "……", unless it ends with a colon.
			if (cutTextLast.length() > 0) {
				int leftWidth = fmt.stringWidth(cutTexts[0])
						- fmt.stringWidth("……");
				String sTmp = "";
				char[] contents = cutTexts[rows - 1].toCharArray();
				for (int i = 0; i < contents.length
						&& (fmt.stringWidth(sTmp) < leftWidth); i++) {
					sTmp += contents[i];
				}

				if (fmt.stringWidth(sTmp) > leftWidth) {
					sTmp = sTmp.substring(0, sTmp.length() - 2);
				}

				if (sTmp.endsWith(":") || sTmp.endsWith("：")) {
					cutTexts[rows - 1] = sTmp;
				} else {
					cutTexts[rows - 1] = sTmp.concat("……");
				}
			}

			sText = "<html><table>";
			for (int cutI = 0; cutI < cutTexts.length; cutI++) {
				// Rows left null by an early break are skipped, so the table has one row for each
				// filled line.
				if (cutTexts[cutI] != null) {
					sText += "<tr><td>" + cutTexts[cutI] + "</td></tr>";
				}
			}
			sText += "</table></html>";
		} else {
			// Without font metrics nothing can be measured, so the localized loading text is shown
			// instead.
			sText = UIAdapterUtil.getInstance().getGlobalString(
					"Widget_Wait_Loading");
		}

		return sText;
	}
}
