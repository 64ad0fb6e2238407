/*
 * Holds the shared cell size, spacing and icon images for the list cards, plus hit tests that
 * place the mark, share and delete icons where the renderer draws them. The card's inner height,
 * minus padding, is split into three equal bands. Each icon sits at the right edge, centred
 * vertically in its band: mark in the first, share in the second and delete in the third.
 * anchorEnable and shareEnable decide, from a node's type and categories, which icons apply to it.
 */
package com.dordenia.app.timeflow.client.comp.list;

import com.dordenia.app.timeflow.client.comp.timeareacontentpanel.TimeFlowISNode;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class TimeFlowISListUtil
{
	// 单元格宽度
	public static int cellWidth = UIAdapterUtil.getInstance().getLocalBaseSize("TF_LIST_BLOCK_WIDTH");
	// 单元格的高度
	public static int cellHeight = UIAdapterUtil.getInstance().getLocalBaseSize("TF_LIST_BLOCK_HEIGHT");
	public static BufferedImage deleteImage = (BufferedImage) UIAdapterUtil.getInstance().getLocalImage(
			"/timeflow/content/block/del.png");
	public static BufferedImage shareImage = (BufferedImage) UIAdapterUtil.getInstance().getLocalImage(
			"/timeflow/content/block/share.png");
	public static BufferedImage markImage = (BufferedImage) UIAdapterUtil.getInstance().getLocalImage(
			"/timeflow/content/block/marked.png");
	// 详细图片区域边距
	public static int space = UIAdapterUtil.getInstance().getLocalBaseSize("TF_LIST_BLOCK_SPACE");
	public static int margin = UIAdapterUtil.getInstance().getLocalBaseSize("TF_LIST_BLOCK_MARGIN");

	public static final int ALL = 0;
	public static final int MARK = 1;
	public static final int DELETE = 2;

	// 取得当前鼠标定位是否在Mark区域
	public static boolean isMarkContainedAtPoint(Point p)
	{
		// Example: cellHeight 96, margin 6, space 5, a 16x16 image and cellWidth 200 give height
		// 90, band (90 - 10) / 3 = 26, x = 174, gap 5 and y = 10.
		int height = TimeFlowISListUtil.cellHeight - margin;
		int x = TimeFlowISListUtil.cellWidth - 2 * space - markImage.getWidth();
		int gap = ((height - 2 * space) / 3 - markImage.getHeight()) / 2;
		int y = gap + space;
		Rectangle rect = new Rectangle(x, y, markImage.getWidth(), markImage.getHeight());
		if (rect.contains(p))
			return true;
		return false;
	}

	// 取得当前鼠标定位是否在Share区域
	public static boolean isShareContainedAtPoint(Point p)
	{
		int height = TimeFlowISListUtil.cellHeight - margin;
		int x = TimeFlowISListUtil.cellWidth - 2 * space - shareImage.getWidth();
		int gap = ((height - 2 * space) / 3 - shareImage.getHeight()) / 2;
		// The same example puts the share icon one band lower, at y = 5 + 26 + 5 = 36.
		int y = gap + (height - 2 * space) / 3 + space;
		Rectangle rect = new Rectangle(x, y, shareImage.getWidth(), shareImage.getHeight());
		if (rect.contains(p))
		{
			return true;
		}
		return false;
	}

	// 取得当前鼠标定位是否在Delete区域
	public static boolean isDeleteContainedAtPoint(Point p)
	{
		int height = TimeFlowISListUtil.cellHeight - margin;
		int x = TimeFlowISListUtil.cellWidth - 2 * space - deleteImage.getWidth();
		int gap = ((height - 2 * space) / 3 - deleteImage.getHeight()) / 2;
		// Multiplying before dividing gives 80 * 2 / 3 = 53 with the numbers above, not 2 * 26 =
		// 52, so this y is 63. paintComponent uses the same expression, which keeps the drawn icon
		// and its hit box aligned.
		int y = gap + (height - 2 * space) * 2 / 3 + space;
		Rectangle rect = new Rectangle(x, y, deleteImage.getWidth(), deleteImage.getHeight());
		if (rect.contains(p))
			return true;
		return false;
	}

	public static boolean anchorEnable(TimeFlowISNode is)
	{
		int is_type = is.getTfisType();
		// Only type 3 nodes can show the mark icon.
		if (is_type == 3)
		{
			return true;
		}
		return false;
	}

	public static boolean isAnchor(TimeFlowISNode is)
	{
		return is.isAnchor();
	}

	public static boolean shareEnable(TimeFlowISNode is)
	{
		int is_type = is.getTfisType();
		// Share applies to every type 3 node, and to type 1 nodes only when their categories
		// string contains "[2003]".
		if ((is_type == 3) || ((is_type == 1) && is.getCategories().contains("[2003]")))
		{
			return true;
		}
		return false;
	}
}
