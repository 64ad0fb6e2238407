/*
 * Holds the shared layout constants of the member-removal card list and small helpers built on
 * them. The constants are read once from UIAdapterUtil when the class initializes.
 * getRelativePoint centers a card horizontally inside a block cell, and moves it right of a
 * checkbox column when the config shows checkboxes. hasFunc tests whether a function value is in
 * an array. transferData wraps each member record in its own one-element array and keeps the input
 * order.
 */
package com.dordenia.app.explorer.widget.commu.remove.list;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 删除成员列表工具类
 */
public class MemberRemoveListUtil {
	/**
	 * Every static field in this class is resolved once at class initialization, so the sizes and
	 * images keep the values they had at that moment.
	 */
	public static UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	/**
	 * 取联系人名片的相对坐标（pt）<br>
	 * 
	 * 在CheckBox开启状态下，联系人名片与CheckBox对齐<br>
	 * 座标原点:Block Panel<br>
	 * 
	 * @param config
	 * @param moreOne 是否要在 contactcard 区域右边像 CheckBox 一样空出一块,用于 contactcard 右边无间隙处的 border 绘制
	 * @return
	 */
	public static Point getRelativePoint(MemberRemoveListConfig config, boolean moreOne) {
		// gap is twice the spacing; x is the card's left edge and y its top.
		int x = 0, y = 0, gap = space * 2;
		int realCellWidth = cellWidth;
		int realCardWidth = cardWidth;
		int checkBoxWidth = checkBoxNo.getWidth();
		// Widening the card by one spacing moves the centered x left by about half a spacing,
		// because the centering splits the extra width across both sides.
		if (moreOne) {
			realCardWidth += space;
		}

		// Both branches put the top two gaps (four spacings) down; only x depends on the checkbox.
		if (config.isShowCheck()) {
			// Centers checkbox, three gaps and card as one row, then skips the checkbox and two
			// gaps: with cellWidth 200, checkbox 16, space 4 (gap 8) and card 100, x = (200 - 140)
			// / 2 + 16 + 16 = 62.
			x = (realCellWidth - (checkBoxWidth + gap * 3 + realCardWidth)) / 2 + checkBoxWidth + gap * 2;
			y = gap * 2;
		} else {
			x = (realCellWidth - realCardWidth) / 2;
			y = gap * 2;
		}
		return new Point(x, y);
	}

	/**
	 * 判断是否有该功能
	 * 
	 * @param fucs
	 * @param func
	 * @return
	 */
	public static boolean hasFunc(MemberRemoveListConfig.FunctionEnum[] fucs, MemberRemoveListConfig.FunctionEnum func) {
		// Linear scan by identity; an empty array yields false, and a null array throws
		// NullPointerException from the for-each.
		for (MemberRemoveListConfig.FunctionEnum f : fucs) {
			if (f == func) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Block Panel 宽度
	 */
	public static int cellWidth = UIAdapterUtil.getInstance().getLocalBaseSize("COMMU_LIST_BLOCK_WIDTH");
	/**
	 * Block Panel 高度
	 */
	public static int cellHeight = UIAdapterUtil.getInstance().getLocalBaseSize("COMMU_LIST_BLOCK_HEIGHT");

	/**
	 * 联系人名片高度（Shape最大高度）
	 */
	public static int cardHeight = UIAdapterUtil.getInstance().getLocalBaseSize("COMMU_LIST_CARD_HEIGHT");
	/**
	 * 联系人名片宽度(Shape最大宽度）
	 */
	public static int cardWidth = UIAdapterUtil.getInstance().getLocalBaseSize("COMMU_LIST_CARD_WIDTH");

	/**
	 * 未选中 CheckBox图标
	 */
	public static BufferedImage checkBoxNo = (BufferedImage) UIAdapterUtil.getInstance()
			.getLocalImage("/isEditor/content/commu/unchecked.png");

	/**
	 * 选中 CheckBox图标
	 */
	public static BufferedImage checkBoxYes = (BufferedImage) UIAdapterUtil.getInstance()
			.getLocalImage("/isEditor/content/commu/checked.png");

	/**
	 * 间距
	 */
	public static int space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
	/**
	 * 外边距
	 */
	public static int margin = UIAdapterUtil.getInstance().getLocalBaseSize("COMMU_LIST_BLOCK_MARGIN");

	public static final String EDIT_SELECT = "select";

	/**
	 * 转换数据结构<br>
	 * 每个联系人单独成一组
	 * 
	 * @param nodes
	 * @param merge
	 * @return
	 */
	public static List<MemberRemoveData[]> transferData(List<MemberRemoveData> nodes, boolean merge) {
		List<MemberRemoveData[]> ret = new ArrayList<>();
		Map<String, List<MemberRemoveData>> map = new HashMap<>();
		// Each node becomes its own single-element group, in input order.
		for (MemberRemoveData node : nodes) {
			MemberRemoveData[] arr = new MemberRemoveData[1];
			arr[0] = node;
			ret.add(arr);
		}

		if (!map.isEmpty()) {
			Comparator comparator = new Comparator() {

				@Override
				public int compare(Object o1, Object o2) {
					if (o1 instanceof MemberRemoveData) {
						MemberRemoveData node1 = (MemberRemoveData) o1;
						MemberRemoveData node2 = (MemberRemoveData) o2;
						return node1.getMember().getJoinTime().compareTo(node2.getMember().getJoinTime());
					} else if (o1 instanceof MemberRemoveData[]) {
						MemberRemoveData[] node1 = (MemberRemoveData[]) o1;
						MemberRemoveData[] node2 = (MemberRemoveData[]) o2;
						return node1[node2.length - 1].getMember().getJoinTime()
								.compareTo(node2[node1.length - 1].getMember().getJoinTime());
					} else {
						return 1;
					}
				}

			};
			for (Map.Entry<String, List<MemberRemoveData>> entry : map.entrySet()) {
				List<MemberRemoveData> value = entry.getValue();
				if (value.size() > 1) {
					Collections.sort(value, comparator);
				}
				ret.add(value.toArray(new MemberRemoveData[0]));
			}
			Collections.sort(ret, comparator);
		}
		return ret;
	}
}
