/*
 * Swing helpers for the contacts app: they wrap a label's text into HTML lines that fit a pixel
 * width, scale a BufferedImage to a given size, and supply a layout manager that leaves children
 * where they were put. The methods share no state.
 */
package com.dordenia.app.contacts.util;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;

public class ContactsComUtil {

	/**
	 * 
	 * Description: 标签切分行，如果超出rows行则在第rows行截断并加”...”<br />
	 * 
	 * @param label
	 *            目标标签
	 * @param width
	 *            标签的总宽度
	 * @param rows
	 *            要切分的行数
	 */
	public static void cutLabelString(final JLabel label, int width, int rows) {

		// 标签去除的html后的文本内容
		String text = label.getText().replaceAll("<html>", "").replaceAll("</html>", "");
		// 返回的html文本
		StringBuilder builder = new StringBuilder("<html>");
		// 当前行开始位置（含）
		int startIndex = 0;
		// 当前行试探的字符长度
		int endIndex = 0;
		// 当前行数
		int currentRow = 0;
		// 是否被切的标志
		boolean isCut = false;
		// Each row grows its substring one character at a time until it overflows the width. The
		// next row starts at startIndex + endIndex - 1, the character that overflowed. For
		// example, if "abc" fits but "abcd" does not, the row gets "abc" and the next row starts
		// at index 3.
		for (; (startIndex + endIndex < text.length()) && currentRow < rows; startIndex = startIndex + endIndex - 1, endIndex = 0) {
			currentRow++;

			// 逐字增加当前行长度，直到子串超出标签宽度
			do {
				endIndex++;
				// Past the end of the text, the break leaves endIndex one beyond the remaining
				// length, so endIndex - 1 takes the rest. With start 3 and length 5, endIndex
				// stops at 3 and substring(3, 5) is appended.
				if (startIndex + endIndex > text.length()) {
					break;
				}

				// 如果为末行则加上“...”判断
				if (currentRow == rows && UIAdapterUtil.getInstance().getStringW(label.getFont(), text.substring(startIndex)) > width
						&& UIAdapterUtil.getInstance().getStringW(label.getFont(), text.substring(startIndex, startIndex + endIndex) + "...") > width) {
					isCut = true;
					break;
				}
			} while (UIAdapterUtil.getInstance().getStringW(label.getFont(), text.substring(startIndex, startIndex + endIndex)) <= width);

			// 最后试探的字符已超出宽度，不计入当前行
			builder.append(text.substring(startIndex, startIndex + endIndex - 1));
			if (isCut)
				builder.append("...");
			builder.append("<br/>");
		}

		// 未被截断时追加剩余文本
		if (!isCut) {
			// Appends the text from the last row's start onward; this is empty when the rows
			// consumed it all.
			builder.append(text.substring(startIndex, text.length()));
		}

		builder.append("</html>");
		label.setText(builder.toString());
	}

	/**
	 * 
	 * Description: 缩放图片<br />
	 * 
	 * @param bufImage
	 *            目标图片
	 * @param w
	 *            缩放后宽
	 * @param h
	 *            缩放后高
	 * @return 缩放后的图片
	 */
	public static BufferedImage resizeBuff(BufferedImage bufImage, int w, int h) {

		// Each axis scales by target over source, so 200x100 to 50x50 gives factors 0.25 and 0.5
		// and the aspect ratio is not kept.
		AffineTransform transform = AffineTransform
				.getScaleInstance((double) w / bufImage.getWidth(), (double) h / bufImage.getHeight());
		AffineTransformOp bilinearScaleOp = new AffineTransformOp(transform, AffineTransformOp.TYPE_BILINEAR);
		// A null destination makes filter create a new image, leaving the source unchanged.
		return bilinearScaleOp.filter(bufImage, null);
	}
	
	/**
	 * 
	 * Description: 不做布局的布局管理器，尺寸取容器当前大小<br />
	 * 
	 */
	public static class LayoutAdapter implements LayoutManager{
		@Override
		public void addLayoutComponent(String name, Component comp) {
		}
		@Override
		public void removeLayoutComponent(Component comp) {
		}
		@Override
		public Dimension preferredLayoutSize(Container parent) {
			return parent.getSize();
		}
		@Override
		public Dimension minimumLayoutSize(Container parent) {
			return parent.getSize();
		}
		@Override
		public void layoutContainer(Container parent) {
		}
	}


}
