/*
 * Supplies a fixed palette of fourteen color entries, each pairing an integer key with four
 * colors, and the lookups built on it. getTodoColors and getLessonColors return ordered selections
 * of entries, and getColorIndex turns an integer key back into its entry. The two preset maps link
 * node ids from TimeFlowConstants.Node to integer keys. getColorIcon turns a key into a round
 * gradient icon, drawing it once through createColocIcon and then serving it from a static cache
 * keyed by that integer. The integer key, not the enum ordinal or name, is what the maps hold,
 * what getColorIndex matches on and what the cache uses.
 */
package com.dordenia.app.timeflow.util;

import com.dordenia.app.timeflow.constant.TimeFlowConstants;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

/**
 * 颜色相关操作
 */
public class ColorTools {

    /**
     * Declaration order differs from key order, so ordinal() never stands in for the key: color109
     * has ordinal 0 but key 109, and color100 has ordinal 7.
     */
    public enum ColorIndex {
        /**
         * Arguments follow the constructor order: the key, then the block, head-panel,
         * gradient-top and gradient-bottom colors. Within this class only the gradient pair is
         * read, by createColocIcon.
         */
        color109(109,
                new Color(0xF2, 0x62, 0x57),
                new Color(0xB1, 0x36, 0x2C),
                new Color(0xF2, 0x68, 0x5D),
                new Color(0xFD, 0xE5, 0xE3)),
        color101(101,
                new Color(0xF1, 0x83, 0x80),
                new Color(0xC9, 0x36, 0x36),
                new Color(0xF1, 0x83, 0x80),
                new Color(0xFB, 0xDE, 0xDE)),
        color110(110,
                new Color(0xF6, 0xAB, 0x34),
                new Color(0xD3, 0x76, 0x1B),
                new Color(0xF6, 0xA2, 0x7C),
                new Color(0xFD, 0xEF, 0xE8)),
        color102(102,
                new Color(0xF7, 0xC1, 0x2C),
                new Color(0xC6, 0x98, 0x16),
                new Color(0xFE, 0xC5, 0x6C),
                new Color(0xFF, 0xEE, 0xD4)),
        color111(111,
                new Color(0xB7, 0xC7, 0x30),
                new Color(0x85, 0x8D, 0x08),
                new Color(0xF9, 0xE8, 0x6A),
                new Color(0xFE, 0xFA, 0xDF)),
        color103(103,
                new Color(0xC2, 0xDC, 0x48),
                new Color(0x9F, 0xB9, 0x24),
                new Color(0xF1, 0xF6, 0x93),
                new Color(0xFB, 0xFD, 0xE3)),
        color108(108,
                new Color(0x40, 0x9C, 0x6A),
                new Color(0x17, 0x60, 0x37),
                new Color(0x5F, 0xB7, 0x87),
                new Color(0xE1, 0xF2, 0xE9)),
        color100(100,
                new Color(0x39, 0xAE, 0xA0),
                new Color(0x36, 0x84, 0x6E),
                new Color(0x6D, 0xD1, 0x9A),
                new Color(0xE4, 0xF7, 0xEC)),
        color112(112,
                new Color(0x49, 0xA5, 0xD1),
                new Color(0x20, 0x73, 0x9A),
                new Color(0x4D, 0xA7, 0xD2),
                new Color(0xDE, 0xEF, 0xF7)),
        color105(105,
                new Color(0x86, 0xCC, 0xF9),
                new Color(0x47, 0x93, 0xC4),
                new Color(0xB1, 0xDF, 0xFD),
                new Color(0xEB, 0xF7, 0xFE)),
        color113(113,
                new Color(0xD9, 0x9A, 0xB8),
                new Color(0xAC, 0x4E, 0x7B),
                new Color(0xDA, 0x9C, 0xB9),
                new Color(0xF8, 0xEC, 0xF1)),
        color106(106,
                new Color(0xD6, 0xBB, 0xF1),
                new Color(0xAA, 0x80, 0xD4),
                new Color(0xD6, 0xBB, 0xF1),
                new Color(0xF5, 0xEE, 0xFC)),
        color104(104,
                new Color(0x67, 0xDB, 0xD5),
                new Color(0x0A, 0xB3, 0xAA),
                new Color(0x8B, 0xE5, 0xE0),
                new Color(0xDF, 0xF8, 0xF6)),
        color107(107,
                new Color(0xB5, 0xB5, 0xB5),
                new Color(0x7D, 0x7D, 0x7D),
                new Color(0xA0, 0xA0, 0xA0),
                new Color(0xEC, 0xEC, 0xEC));

        /**
         * The key must stay unique across constants, because getColorIndex returns the first
         * constant whose key matches and would never reach a later duplicate.
         */
        private int index;
        /** 颜色块 */
        private Color color;

        /** 首面板颜色 */
        private Color headColor;

        /** 渐变色 顶部 */
        private Color gradientColorTop;

        /** 渐变色 底部 */
        private Color gradientColorBottom;

        /**
         * Enum constructors are implicitly private, so the palette is fixed at these fourteen
         * constants. Adding a color means adding a constant above and a matching branch in
         * getColorIndex, or it can never be looked up by key.
         */
        ColorIndex(int index, Color color, Color headColor, Color gradientColorTop, Color gradientColorBottom) {
            this.index = index;
            this.color = color;
            this.headColor = headColor;
            this.gradientColorTop = gradientColorTop;
            this.gradientColorBottom = gradientColorBottom;
        }

        /**
         * Getter for property 'index'
         *
         * @return index
         */
        public int getIndex() {
            return index;
        }

        /**
         * Getter for property 'color'
         *
         * @return color
         */
        public Color getColor() {
            return color;
        }

        /**
         * Getter for property 'headColor'
         *
         * @return headColor
         */
        public Color getHeadColor() {
            return headColor;
        }

        /**
         * Getter for property 'gradientColorTop'
         *
         * @return gradientColorTop
         */
        public Color getGradientColorTop() {
            return gradientColorTop;
        }

        /**
         * Getter for property 'gradientColorBottom'
         *
         * @return gradientColorBottom
         */
        public Color getGradientColorBottom() {
            return gradientColorBottom;
        }
    }

    /**
     * A new array is built on each call, so a caller can reorder or overwrite its copy without
     * changing what other callers receive. It holds all fourteen entries in declaration order.
     */
    public static ColorIndex[] getTodoColors() {
        ColorIndex[] cs = new ColorIndex[]{
                ColorIndex.color109,
                ColorIndex.color101,
                ColorIndex.color110,
                ColorIndex.color102,
                ColorIndex.color111,
                ColorIndex.color103,
                ColorIndex.color108,
                ColorIndex.color100,
                ColorIndex.color112,
                ColorIndex.color105,
                ColorIndex.color113,
                ColorIndex.color106,
                ColorIndex.color104,
                ColorIndex.color107};
        return cs;
    }

    /**
     * Holds eight entries whose keys run from 100 to 107 in ascending order. Every one of them
     * also appears in getTodoColors.
     */
    public static ColorIndex[] getLessonColors() {
        ColorIndex[] cs = new ColorIndex[]{
                ColorIndex.color100,
                ColorIndex.color101,
                ColorIndex.color102,
                ColorIndex.color103,
                ColorIndex.color104,
                ColorIndex.color105,
                ColorIndex.color106,
                ColorIndex.color107
        };
        return cs;
    }

    /**
     * Walks a chain of key comparisons in ascending key order. For example, 105 matches on the
     * sixth test and returns color105. Any key outside 100 to 113, such as 99 or 114, falls
     * through every branch.
     */
    public static ColorIndex getColorIndex(int index) {
        if (index == ColorIndex.color100.getIndex()) {
            return ColorIndex.color100;
        } else if (index == ColorIndex.color101.getIndex()) {
            return ColorIndex.color101;
        } else if (index == ColorIndex.color102.getIndex()) {
            return ColorIndex.color102;
        } else if (index == ColorIndex.color103.getIndex()) {
            return ColorIndex.color103;
        } else if (index == ColorIndex.color104.getIndex()) {
            return ColorIndex.color104;
        } else if (index == ColorIndex.color105.getIndex()) {
            return ColorIndex.color105;
        } else if (index == ColorIndex.color106.getIndex()) {
            return ColorIndex.color106;
        } else if (index == ColorIndex.color107.getIndex()) {
            return ColorIndex.color107;
        } else if (index == ColorIndex.color108.getIndex()) {
            return ColorIndex.color108;
        } else if (index == ColorIndex.color109.getIndex()) {
            return ColorIndex.color109;
        } else if (index == ColorIndex.color110.getIndex()) {
            return ColorIndex.color110;
        } else if (index == ColorIndex.color111.getIndex()) {
            return ColorIndex.color111;
        } else if (index == ColorIndex.color112.getIndex()) {
            return ColorIndex.color112;
        } else if (index == ColorIndex.color113.getIndex()) {
            return ColorIndex.color113;
        }
        // Null is the only signal for an unknown key, so callers have to check the result before
        // using it.
        return null;
    }

    /** 流程 固定颜色索引 */
    public static ColorIndex PROCESS_FIX_COLORINDEX = ColorIndex.color100;

    /** 流程 备忘录 固定颜色索引 */
    public static ColorIndex MEMO_FIX_COLORINDEX = ColorIndex.color102;

    /** 流程 提醒 固定颜色索引 */
    public static ColorIndex NOTICE_FIX_COLORINDEX = ColorIndex.color101;

    public static Map<String, Integer> getTodoPresetNodeToIndex() {
        Map<String, Integer> nodetoindex = new HashMap<String, Integer>();
        nodetoindex.put(TimeFlowConstants.Node.Todo_GeRen.getId(), ColorIndex.color100.getIndex());
        nodetoindex.put(TimeFlowConstants.Node.Todo_GongZuo.getId(), ColorIndex.color101.getIndex());
        nodetoindex.put(TimeFlowConstants.Node.Todo_JianZhi.getId(), ColorIndex.color111.getIndex());
        nodetoindex.put(TimeFlowConstants.Node.Todo_XiaoYuan.getId(), ColorIndex.color102.getIndex());
        nodetoindex.put(TimeFlowConstants.Node.Todo_WaiChu.getId(), ColorIndex.color104.getIndex());
        nodetoindex.put(TimeFlowConstants.Node.Todo_JiaJu.getId(), ColorIndex.color105.getIndex());
        nodetoindex.put(TimeFlowConstants.Node.Todo_PengYou.getId(), ColorIndex.color106.getIndex());
        nodetoindex.put(TimeFlowConstants.Node.Todo_QinShu.getId(), ColorIndex.color113.getIndex());
        nodetoindex.put(TimeFlowConstants.Node.Todo_JiaZhang.getId(), ColorIndex.color112.getIndex());
        nodetoindex.put(TimeFlowConstants.Node.Todo_SheTuan.getId(), ColorIndex.color110.getIndex());
        nodetoindex.put(TimeFlowConstants.Node.Todo_WaiChuZhunBei.getId(), ColorIndex.color108.getIndex());
        nodetoindex.put(TimeFlowConstants.Node.Todo_YiBan.getId(), ColorIndex.color103.getIndex());
        return nodetoindex;
    }

    /**
     * Builds a new map on each call from ten memo node ids to keys 100 and 102 through 110. Key
     * 101 and keys 111 to 113 are left unused.
     */
    public static Map<String, Integer> getMemoPresetNodeToIndex() {
        Map<String, Integer> nodetoindex = new HashMap<String, Integer>();
        nodetoindex.put(TimeFlowConstants.Node.Memo_GeRen.getId(), ColorIndex.color100.getIndex());
        nodetoindex.put(TimeFlowConstants.Node.Memo_GongZuo.getId(), ColorIndex.color102.getIndex());
        nodetoindex.put(TimeFlowConstants.Node.Memo_JianZhi.getId(), ColorIndex.color103.getIndex());
        nodetoindex.put(TimeFlowConstants.Node.Memo_XiaoYuan.getId(), ColorIndex.color104.getIndex());
        nodetoindex.put(TimeFlowConstants.Node.Memo_SheTuan.getId(), ColorIndex.color105.getIndex());
        nodetoindex.put(TimeFlowConstants.Node.Memo_JiaJu.getId(), ColorIndex.color106.getIndex());
        nodetoindex.put(TimeFlowConstants.Node.Memo_YuZi.getId(), ColorIndex.color107.getIndex());
        nodetoindex.put(TimeFlowConstants.Node.Memo_QinShu.getId(), ColorIndex.color108.getIndex());
        nodetoindex.put(TimeFlowConstants.Node.Memo_SheJiao.getId(), ColorIndex.color109.getIndex());
        nodetoindex.put(TimeFlowConstants.Node.Memo_WaiChu.getId(), ColorIndex.color110.getIndex());
        return nodetoindex;
    }

    /**
     * Holds at most one icon per distinct key that has been requested. Entries are never removed,
     * so an icon keeps the size that was computed when it was first drawn, even if the base size
     * changes later.
     */
    private static Map<Integer, Image> cacheColorIcon = new HashMap<Integer, Image>();

    /**
     * Checks the cache first. On a miss it resolves the entry, draws the icon and stores it. For
     * example, the first call with 103 draws and caches an icon, and a second call with 103
     * returns that same Image object.
     */
    public static Image getColorIcon(int index) {
        Image image = cacheColorIcon.get(index);
        if (image == null) {
            ColorIndex colorIndex = ColorTools.getColorIndex(index);
            image = createColocIcon(colorIndex);

            // Storing the image is what lets later calls skip both the lookup and the drawing.
            cacheColorIcon.put(index, image);
        }
        return image;
    }

    /**
     * The icon is square, with a side of four times the global SPACING base size. A base size of
     * 4, for example, gives a 16 by 16 image.
     */
    private static Image createColocIcon(ColorIndex ci) {
        int size = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING") * 4;
        // An ARGB image starts out fully transparent, so the corners outside the oval stay
        // see-through.
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = (Graphics2D) image.getGraphics();

// 保存旧的绘制信息
        Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);

// 消除java画图锯齿
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

// 创建渐变
        GradientPaint mask = new GradientPaint(image.getWidth() / 2, 0, ci.getGradientColorTop(),
                image.getWidth() / 2, image.getHeight(), ci.getGradientColorBottom());

// 填充
        g2d.setPaint(mask);
        // The gradient runs straight down from top-center to bottom-center, so the circle shades
        // from the top color to the bottom color. Filling the oval across the full square bounds
        // makes it a circle that touches all four edges.
        g2d.fillOval(0, 0, image.getWidth(), image.getHeight());

// 恢复
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
        // The returned image is the one getColorIcon caches, so every caller asking for the same
        // key receives this same object.
        return image;
    }
}
