/*
 * Holds the colours, images, fonts and sizes that the time-area content panel code paints with, as
 * public static final constants. Each value is fetched once, when the class is first initialised,
 * from the single UIAdapterUtil instance. Colours, fonts and sizes are looked up by key name
 * through the adapter's local or global tables, and images are looked up by resource path. Because
 * the fields are final, each keeps the value read at initialisation. The padding values at the end
 * are computed from SPACE instead of being looked up.
 */
package com.dordenia.app.timeflow.client.comp.timeareacontentpanel;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;

/**
 * 
 * @ClassName: ResourceUtil 
 * @Description:  资源工具，颜色
 *
 */
public class ResourceUtil {
	//----------------------------颜色----------------------------------------------------
	public final static UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	
	/**
	 * These lookups run in the static initialiser in text order, which is why adapter is declared
	 * above them; a field that used adapter before its declaration would not compile.
	 */
	public final static Color TODO_BG_COLOR = adapter
			.getLocalColor("TODO_BG_COLOR");

	/**
	 * Most color keys repeat the field's own name, so one search finds both the constant and its
	 * resource entry.
	 */
	public final static Color TODO_TITLE_COLOR = adapter
			.getLocalColor("TODO_TITLE_COLOR");

	public final static Color TODO_BORDER_COLOR = adapter
			.getLocalColor("TODO_BORDER_COLOR");
	
	
	public final static Color TODO_OUTSIDE_TITLE_COLOR = adapter
			.getLocalColor("TODO_OUTSIDE_TITLE_COLOR");
	
	public final static Color TODO_ANCHOR_BG_COLOR = adapter
			.getLocalColor("TODO_ANCHOR_BG_COLOR");

	public final static Color TODO_ANCHOR_TITLE_COLOR = adapter
			.getLocalColor("TODO_ANCHOR_TITLE_COLOR");

	public final static Color TODO_ANCHOR_BORDER_COLOR = adapter
			.getLocalColor("TODO_ANCHOR_BORDER_COLOR");
	
	public final static Color TODO_COMPLETED_BG_COLOR = adapter
			.getLocalColor("TODO_COMPLETED_BG_COLOR");

	public final static Color TODO_COMPLETED_TITLE_COLOR = adapter
			.getLocalColor("TODO_COMPLETED_TITLE_COLOR");

	public final static Color TODO_COMPLETED_BORDER_COLOR = adapter
			.getLocalColor("TODO_ANCHOR_BORDER_COLOR");

	/**
	 * Each card kind from here on (commemorate, valid, info, info anchor) follows the same
	 * background, title and border pattern.
	 */
	public final static Color COMMEMORATE_BG_COLOR = adapter
			.getLocalColor("COMMEMORATE_BG_COLOR");

	public final static Color COMMEMORATE_TITLE_COLOR = adapter
			.getLocalColor("COMMEMORATE_TITLE_COLOR");

	public final static Color COMMEMORATE_BORDER_COLOR = adapter
			.getLocalColor("COMMEMORATE_BORDER_COLOR");
	
	public final static Color VALID_BG_COLOR = adapter
			.getLocalColor("VALID_BG_COLOR");

	public final static Color VALID_TITLE_COLOR = adapter
			.getLocalColor("VALID_TITLE_COLOR");

	public final static Color VALID_BORDER_COLOR = adapter
			.getLocalColor("VALID_BORDER_COLOR");
	public final static Color INFO_BG_COLOR = adapter
			.getLocalColor("INFO_BG_COLOR");

	public final static Color INFO_TITLE_COLOR = adapter
			.getLocalColor("INFO_TITLE_COLOR");

	public final static Color INFO_BORDER_COLOR = adapter
			.getLocalColor("INFO_BORDER_COLOR");
	public final static Color INFO_ANCHOR_BG_COLOR = adapter
			.getLocalColor("INFO_ANCHOR_BG_COLOR");

	public final static Color INFO_ANCHOR_TITLE_COLOR = adapter
			.getLocalColor("INFO_ANCHOR_TITLE_COLOR");

	public final static Color INFO_ANCHOR_BORDER_COLOR = adapter
			.getLocalColor("INFO_ANCHOR_BORDER_COLOR");

	//大比例字体
	public final static Color LARGE_SCALE_TODO_TITLE_FONT_COLOR = adapter
			.getLocalColor("LARGE_SCALE_TODO_TITLE_FONT_COLOR");
	
	/**
	 * Title font colors used at large scale, one per card kind, plus a default.
	 */
	public final static Color LARGE_SCALE_TODO_ANCHOR_TITLE_FONT_COLOR = adapter
			.getLocalColor("LARGE_SCALE_TODO_ANCHOR_TITLE_FONT_COLOR");
	public final static Color LARGE_SCALE_COMMEMORATE_TITLE_FONT_COLOR = adapter
			.getLocalColor("LARGE_SCALE_COMMEMORATE_TITLE_FONT_COLOR");
	
	public final static Color LARGE_SCALE_VALID_TITLE_FONT_COLOR = adapter
			.getLocalColor("LARGE_SCALE_VALID_TITLE_FONT_COLOR");
	public final static Color LARGE_SCALE_DEFAULT_TITLE_FONT_COLOR = adapter
			.getLocalColor("LARGE_SCALE_DEFAULT_TITLE_FONT_COLOR");

	//节假日节气等字体颜色
	public final static Color FESTIVAL_FONT_COLOR = adapter
			.getLocalColor("FESTIVAL_FONT_COLOR");
		
	/**
	 * These festival, lunar and line font colors have a WEST_ counterpart below under the same
	 * suffix.
	 */
	public final static Color LUNAR_FONT_COLOR = adapter
			.getLocalColor("LUNAR_FONT_COLOR");
	
	public final static Color LINE_FONT_COLOR = adapter
			.getLocalColor("LINE_FONT_COLOR");
	
	/**
	 * The WEST_ set mirrors the three colors above with separate keys, so the two sets can differ.
	 */
	public final static Color WEST_FESTIVAL_FONT_COLOR = adapter
			.getLocalColor("WEST_FESTIVAL_FONT_COLOR");
	
	public final static Color WEST_LUNAR_FONT_COLOR = adapter
			.getLocalColor("WEST_LUNAR_FONT_COLOR");
	
	public final static Color WEST_LINE_FONT_COLOR = adapter
			.getLocalColor("WEST_LINE_FONT_COLOR");
	// 动画栏
	public final static BufferedImage ANIMATE_ANCHOR = (BufferedImage) adapter
			.getLocalImage("/timeflow/content/block/animate_anchor.png");

	/**
	 * Each cast expects the adapter to return a BufferedImage. Any other Image type throws
	 * ClassCastException during static initialisation, and the class then fails to load with
	 * ExceptionInInitializerError.
	 */
	public final static BufferedImage ANIMATE_NOTIME = (BufferedImage) adapter
			.getLocalImage("/timeflow/content/block/animate_notime.png");
	// 动画有关图标
	public final static BufferedImage ANCHOR_ON_ICON = (BufferedImage) adapter
			.getLocalImage("/timeflow/content/block/func_marked_hover.png");
	
	public final static BufferedImage ANCHOR_OFF_ICON = (BufferedImage) adapter
			.getLocalImage("/timeflow/content/block/func_unmark_hover.png");
	
	public final static BufferedImage SHARE_ICON = (BufferedImage) adapter
			.getLocalImage("/timeflow/content/block/func_share_hover.png");
	
	public final static BufferedImage DELETE_ICON = (BufferedImage) adapter
			.getLocalImage("/timeflow/content/block/func_delete_hover.png");
	
	public final static BufferedImage MORE_ICON = (BufferedImage) adapter
			.getLocalImage("/timeflow/content/block/func_more.png");
	
	/*
	 * 待办事项
	 */
	public final static BufferedImage DAI_BAN_SHI_YI_ID_ICON = (BufferedImage) adapter
			.getLocalImage("/timeflow/content/block/icon_daibanshixiang.png");

	/**
	 * Icons are read by file path, so a renamed file under /timeflow/content/block must be renamed
	 * here as well.
	 */
	public final static BufferedImage LESSON_ID_ICON = (BufferedImage) adapter
			.getLocalImage("/timeflow/content/block/icon_lesson.png");

	public final static BufferedImage TONG_ZHI_TONG_GAO_ID_ICON = (BufferedImage) adapter
			.getLocalImage("/timeflow/content/block/icon_tongzhitonggao.png");
	
	public final static BufferedImage TONG_XUN_LU_ID_ICON = (BufferedImage) adapter
			.getLocalImage("/timeflow/content/block/icon_tongxunlu.png");

	public final static BufferedImage SHI_JIAN_JI_HUA_ID_ICON = (BufferedImage) adapter
			.getLocalImage("/timeflow/content/block/icon_shijianjihua.png");

	public final static BufferedImage BEI_WANG_ZA_JI_ID_ICON = (BufferedImage) adapter
			.getLocalImage("/timeflow/content/block/icon_memorial.png");

	public final static BufferedImage REN_WU_DANG_AN_ZI_LIAO_ID_ICON = (BufferedImage) adapter
			.getLocalImage("/timeflow/content/block/icon_renwudanganziliao.png");

	public final static BufferedImage ZHANG_HU_ZI_LIAO_ID_ICON = (BufferedImage) adapter
			.getLocalImage("/timeflow/content/block/icon_zhanghuziliao.png");

	/* 标题字体设置 */
	public final static Font TITLE_FONT = adapter
			.getLocalFont("CARD_TITLE_FONT");
	/**
	 * The bold title font uses its own key instead of being derived from TITLE_FONT.
	 */
	public final static Font TITLE_FONT_BOLD = adapter
			.getLocalFont("CARD_TITLE_FONT_BOLD");
	/**
	 * Title text reads the global WHITE entry rather than a local key, so it follows the global
	 * palette.
	 */
	public final static Color TITLE_FONT_COLOR = adapter
			.getGlobalColor("WHITE");

	/* 正文字体设置 */
	public final static Font BODY_FONT = adapter
			.getLocalFont("CARD_BODY_FONT");
	/**
	 * Body text uses the same global WHITE entry as the title text.
	 */
	public final static Color BODY_FONT_COLOR =  adapter
			.getGlobalColor("WHITE");

	/* 标签大小和间距设置 */
	public final static int SPACE = adapter.getGlobalBaseSize("SPACING");
	
	/**
	 * Card width and height are local base sizes, read once at class load.
	 */
	public final static int CARD_WIDTH = adapter
			.getLocalBaseSize("TF_COMMON_CARD_WIDTH");

	public final static int CARD_HEIGHT = adapter
			.getLocalBaseSize("TF_COMMON_CARD_HEIGHT");

	/**
	 * Corner arc, triangle and border sizes are read as whole pixels from the local base sizes.
	 */
	public final static int CARD_ARC_SIZE = adapter.getLocalBaseSize("CARD_ARC_SIZE");
	
	public final static int CARD_TRIANGLE_WIDTH = adapter.getLocalBaseSize("CARD_TRIANGLE_WIDTH");
	
	public final static int CARD_TRIANGLE_HEIGHT = adapter.getLocalBaseSize("CARD_TRIANGLE_HEIGHT");
	
	public final static int CARD_BORDER_SIZE = adapter.getLocalBaseSize("CARD_BORDER_SIZE");
	
	/**
	 * Derived from SPACE, which must stay declared above it; with SPACE = 10 the left padding is
	 * 20.
	 */
	public static final int PADDINGLEFT = SPACE * 2;

	/**
	 * Right padding is one SPACE. The title gap below halves SPACE with integer division, so SPACE
	 * = 5 gives 2, not 2.5.
	 */
	public static final int PADDINGRIGHT = SPACE;
	//左边标题和右边图标之间的间距
	public static final int TITLEGAP = SPACE / 2;
	// 大比例
	public static final int LARGE_SCALE_CIRCLE_DIAMETER = adapter.getLocalBaseSize("LARGE_SCALE_CIRCLE_DIAMETER");

}
