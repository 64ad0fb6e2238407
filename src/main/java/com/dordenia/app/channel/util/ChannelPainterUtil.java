package com.dordenia.app.channel.util;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.regex.Pattern;

/**
 * 声讯应用的绘制工具类
 */
public class ChannelPainterUtil {
    /**
     * 将前面需要高亮的文字加以高亮处理
     *
     * @param g2d  画笔
     * @param text 文本
     * @param key  要高亮的部分
     * @param x    左边界位置
     * @param y    上边界位置
     */
    public static void lightText(Graphics2D g2d, String text, String key, int x, int y) {
        // split and startsWith both compare key literally. The
        // text is used up from the front, drawing key in orange or else the next unused plain
        // piece.
        String[] split = text.split(Pattern.quote(key));
        int offsetx = x;
        int offsety = y;

        while (text.length() > 0) {
            if (!key.isEmpty() && text.startsWith(key)) {
                // The colour is saved and restored so only key is highlighted.
                Color normalColor = g2d.getColor();
                g2d.setColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_ORANGE"));
                OriPainter.drawString(g2d, key, offsetx, offsety);
                text = text.substring(key.length());
                // x moves on by the drawn width; y never changes.
                offsetx += g2d.getFontMetrics().stringWidth(key);
                g2d.setColor(normalColor);
                continue;
            }

            for (int i = 0; i < split.length; i++) {
                String normal = split[i];
                if (normal.isEmpty()) {
                    continue;
                }
                if (text.startsWith(normal)) {
                    OriPainter.drawString(g2d, normal, offsetx, offsety);
                    text = text.substring(normal.length());
                    offsetx += g2d.getFontMetrics().stringWidth(normal);
                    // Clearing the piece stops it being matched again later in the text.
                    split[i] = "";
                    break;
                }
            }
        }
    }



    /**
     * 根据长度截取字符串，如果过长显示...
     * @param key 字符串
     * @param length 截取长度
     * @param fontMetrics 字体度量
     * @return 最后结果
     */
    public static String fetchReadStringInArea(String key, int length, FontMetrics fontMetrics){
        // Character widths are summed until they exceed length. With width 6 per character and
        // length 20, the sum passes 20 at i=3, giving 2 characters plus "…". A null key is
        // returned as it is.
        if (key!=null && fontMetrics.stringWidth(key)>length){
            int len = 0;
            for (int i = 0; i < key.length(); i++) {
                len+=fontMetrics.charWidth(key.charAt(i));
                if (len == length){
                    return key.substring(0, i) + "…";
                } else if (len>length){
                    return key.substring(0, Math.max(i-1, 0)) + "…";
                }
            }
        }
        return key;
    }
}
