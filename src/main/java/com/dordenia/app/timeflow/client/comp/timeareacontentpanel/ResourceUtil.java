/*
 * Loads the colors, icons, fonts and sizes shared by the time-flow card renderers, each looked up
 * by key or resource path through the UIAdapterUtil singleton. Every value is a public static
 * final constant set while the class initializes, so values are fixed from the first use of the
 * class onward. The colors come in sets per card kind (background, title and border, some with
 * anchor variants). Further sets hold title colors for the large-scale view and colors for
 * festival, lunar and line labels. Paddings at the end are computed from the global spacing size
 * instead of being looked up.
 */
package com.dordenia.app.timeflow.client.comp.timeareacontentpanel;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;

public class ResourceUtil {

	/**
	 * Declared first because static initializers run in source order and every constant below
	 * reads it; if it were moved lower, it would still be null when they run.
	 */
	public static final UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	// --------------------------------------------------------------------------------------
	
	public static final Color TODO_BG_COLOR = adapter.getLocalColor("TODO_BG_COLOR");
	/**
	 * Each card kind has a background, title and border color, and the anchor sets further down
	 * follow the same pattern.
	 */
	public static final Color TODO_TITLE_COLOR = adapter.getLocalColor("TODO_TITLE_COLOR");
	public static final Color TODO_BORDER_COLOR = adapter.getLocalColor("TODO_BORDER_COLOR");
	
	public static final Color TODO_ANCHOR_BG_COLOR = adapter.getLocalColor("TODO_ANCHOR_BG_COLOR");
	public static final Color TODO_ANCHOR_TITLE_COLOR = adapter.getLocalColor("TODO_ANCHOR_TITLE_COLOR");
	public static final Color TODO_ANCHOR_BORDER_COLOR = adapter.getLocalColor("TODO_ANCHOR_BORDER_COLOR");
	
	/**
	 * A lone title color with no background or border partner.
	 */
	public static final Color TODO_OUTSIDE_TITLE_COLOR = adapter.getLocalColor("TODO_OUTSIDE_TITLE_COLOR");
	
	public static final Color COMMEMORATE_BG_COLOR = adapter.getLocalColor("COMMEMORATE_BG_COLOR");
	public static final Color COMMEMORATE_TITLE_COLOR = adapter.getLocalColor("COMMEMORATE_TITLE_COLOR");
	public static final Color COMMEMORATE_BORDER_COLOR = adapter.getLocalColor("COMMEMORATE_BORDER_COLOR");
	
	public static final Color VALID_BG_COLOR = adapter.getLocalColor("VALID_BG_COLOR");
	public static final Color VALID_TITLE_COLOR = adapter.getLocalColor("VALID_TITLE_COLOR");
	public static final Color VALID_BORDER_COLOR = adapter.getLocalColor("VALID_BORDER_COLOR");
	
	public static final Color INFO_BG_COLOR = adapter.getLocalColor("INFO_BG_COLOR");
	public static final Color INFO_TITLE_COLOR = adapter.getLocalColor("INFO_TITLE_COLOR");
	public static final Color INFO_BORDER_COLOR = adapter.getLocalColor("INFO_BORDER_COLOR");
	
	public static final Color INFO_ANCHOR_BG_COLOR = adapter.getLocalColor("INFO_ANCHOR_BG_COLOR");
	public static final Color INFO_ANCHOR_TITLE_COLOR = adapter.getLocalColor("INFO_ANCHOR_TITLE_COLOR");
	public static final Color INFO_ANCHOR_BORDER_COLOR = adapter.getLocalColor("INFO_ANCHOR_BORDER_COLOR");
	
	/**
	 * Title font colors used for the large-scale view, one per card kind plus a default.
	 */
	public static final Color LARGE_SCALE_TODO_TITLE_FONT_COLOR = adapter.getLocalColor("LARGE_SCALE_TODO_TITLE_FONT_COLOR");
	public static final Color LARGE_SCALE_TODO_ANCHOR_TITLE_FONT_COLOR = adapter.getLocalColor("LARGE_SCALE_TODO_ANCHOR_TITLE_FONT_COLOR");

	public static final Color LARGE_SCALE_COMMEMORATE_TITLE_FONT_COLOR= adapter.getLocalColor("LARGE_SCALE_COMMEMORATE_TITLE_FONT_COLOR");
	public static final Color LARGE_SCALE_VALID_TITLE_FONT_COLOR= adapter.getLocalColor("LARGE_SCALE_VALID_TITLE_FONT_COLOR");
	public static final Color LARGE_SCALE_DEFAULT_TITLE_FONT_COLOR=adapter.getLocalColor("LARGE_SCALE_DEFAULT_TITLE_FONT_COLOR");
	
	
	/**
	 * Festival, lunar and line label colors; the WEST_ set below has the same three roles under
	 * its own keys.
	 */
	public static final Color FESTIVAL_FONT_COLOR=adapter.getLocalColor("FESTIVAL_FONT_COLOR");
	public static final Color LUNAR_FONT_COLOR=adapter.getLocalColor("LUNAR_FONT_COLOR");
	public static final Color LINE_FONT_COLOR=adapter.getLocalColor("LINE_FONT_COLOR");

	public static final Color WEST_FESTIVAL_FONT_COLOR=adapter.getLocalColor("WEST_FESTIVAL_FONT_COLOR");
	public static final Color WEST_LUNAR_FONT_COLOR=adapter.getLocalColor("WEST_LUNAR_FONT_COLOR");
	public static final Color WEST_LINE_FONT_COLOR=adapter.getLocalColor("WEST_LINE_FONT_COLOR");
	// --------------------------------------------------------------------------------------
	public static final BufferedImage ANCHOR_ON_ICON = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/marked2.png");
	public static final BufferedImage ANCHOR_OFF_ICON = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/unmark2.png");
	public static final BufferedImage SHARE_ICON = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/share2.png");
	public static final BufferedImage DELETE_ICON = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/del2.png");
	/**
	 * One category icon per card type, loaded by resource path.
	 */
	public static final BufferedImage DAI_BAN_SHI_YI_ID_ICON = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/daibanshixiang2.png");
	public static final BufferedImage TONG_ZHI_TONG_GAO_ID_ICON = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/tongzhitonggao2.png");
	public static final BufferedImage TONG_XUN_LU_ID_ICON = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/tongxunlu2.png");
	public static final BufferedImage SHI_JIAN_JI_HUA_ID_ICON = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/shijianjihua2.png");
	public static final BufferedImage BEI_WANG_ZA_JI_ID_ICON = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/memorial2.png");
	public static final BufferedImage REN_WU_DANG_AN_ZI_LIAO_ID_ICON = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/renwudanganziliao2.png");
	public static final BufferedImage ZHANG_HU_ZI_LIAO_ID_ICON = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/zhanghuziliao2.png");
	
	// -----------------------------------------------------------------------------------------------------------------------
	public static final Font TITLE_FONT = adapter.getLocalFont("CARD_TITLE_FONT");
	public static final Font TITLE_FONT_BOLD = adapter.getLocalFont("CARD_TITLE_FONT_BOLD");
	/**
	 * Title and body text both use the global white.
	 */
	public static final Color TITLE_FONT_COLOR = adapter.getGlobalColor("WHITE");
	public static final Font BODY_FONT = adapter.getLocalFont("CARD_BODY_FONT");
	public static final Color BODY_FONT_COLOR = adapter.getGlobalColor("WHITE");

	/**
	 * Global spacing, unlike the card sizes below, which come from the local size table.
	 */
	public static final int SPACE = adapter.getGlobalBaseSize("SPACING");
	public static final int CARD_WIDTH = adapter.getLocalBaseSize("TF_COMMON_CARD_WIDTH"); // 卡片宽度
	public static final int CARD_HEIGHT = adapter.getLocalBaseSize("TF_COMMON_CARD_HEIGHT"); // 卡片的高度
	public static final int CARD_ARC_SIZE = adapter.getLocalBaseSize("CARD_ARC_SIZE");	// 卡片的弧度
	/**
	 * Width and height of the pointer triangle drawn on the card outline.
	 */
	public static final int CARD_TRIANGLE_WIDTH = adapter.getLocalBaseSize("CARD_TRIANGLE_WIDTH");
	public static final int CARD_TRIANGLE_HEIGHT = adapter.getLocalBaseSize("CARD_TRIANGLE_HEIGHT");
	public static final int CARD_BORDER_SIZE = adapter.getLocalBaseSize("CARD_BORDER_SIZE");

	/**
	 * Derived from SPACE: with SPACE 8, the left padding is 16, the right padding 8 and the title
	 * gap 4; integer division rounds an odd SPACE down, so 7 gives a gap of 3.
	 */
	public static final int PADDINGLEFT = SPACE * 2;
	public static final int PADDINGRIGHT = SPACE;
	public static final int TITLEGAP = SPACE / 2;

	// 宏观环境
	public static final int LARGE_SCALE_CIRCLE_DIAMETER = adapter.getLocalBaseSize("LARGE_SCALE_CIRCLE_DIAMETER");	// 时间节点的直径

}
