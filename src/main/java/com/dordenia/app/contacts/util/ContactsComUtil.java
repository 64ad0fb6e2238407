/*
 * Swing helpers for the contacts UI: they wrap a JLabel's text into a limited number of HTML lines
 * with an ellipsis, scale images, crop images into cached circular pictures, and supply a layout
 * manager that leaves children where they are. Label wrapping measures text with the label's own
 * font, so the font must be set before calling it. The circle crop first scales the source so its
 * shorter side matches the target size, then draws it centred and clears the corners.
 */
package com.dordenia.app.contacts.util;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;

import net.coobird.thumbnailator.Thumbnails;

import sun.swing.SwingUtilities2;

public class ContactsComUtil
{
    /**
     * Delegates with cutByLine false, so embedded newlines are measured as ordinary characters and
     * never force a break.
     */
    public static int cutLabelString(JLabel jlabel, int size, int maxLines)
    {
        return cutLabelStr(jlabel, size, maxLines, false);
    }

    public static int cutLabelString(JLabel jlabel, int size, int maxLines, boolean cutByLine)
    {
        return cutLabelStr(jlabel, size, maxLines, cutByLine);
    }

    //return height of the cut text (line height * lines)
    private static int cutLabelStr(JLabel jlabel, int size, int maxLines, boolean cutByLine)
    {
        // Any html wrapper already on the label is stripped so the text can be wrapped again; the
        // new text gets one html wrapper and a <br/> after each line produced, and the method
        // returns font height times the number of lines produced.
        String plainText = jlabel.getText().replaceAll("<html>", "").replaceAll("</html>", "");
        StringBuilder builder = new StringBuilder("<html>");
        int start = 0;
        int len = 0;
        int linesNum = 0;
        boolean cut = false;
        boolean noAppendTail = false;
        // Each pass emits one line: len grows one character at a time until the prefix is wider
        // than size, and the line keeps len - 1 characters, the longest prefix that fit. Example
        // with 10 px per character, size 100, maxLines 2 and 25 characters: line one stops at len
        // 11 and keeps 10 characters.
        while (start + len < plainText.length() && linesNum < maxLines)
        {
            linesNum++;
            do
            {
                len++;
                //发现这里越界，原因不详，但是这样可以解决
                if (start + len > plainText.length())
                {
                    // Reached when the rest fits: the line then takes the whole remainder and
                    // start moves to the end, which ends the outer loop.
                    break;
                }
                // On the last allowed line, once the remaining text is too wide and the prefix
                // plus "..." no longer fits, the line ends in an ellipsis. Continuing the example
                // with "..." at 30 px: len 7 gives 100 px and fits, len 8 gives 110 px, so 7
                // characters plus "..." are kept.
                if (linesNum == maxLines && getStringWidth(jlabel, plainText.substring(start)) > size
                        && getStringWidth(jlabel, plainText.substring(start, start + len) + "...") > size)
                {
                    //粘上省略号，不在再添加更多内容
                    cut = true;
                    noAppendTail = true;
                    break;
                }
                // With cutByLine a newline ends the line early; replaceFirst deletes the first
                // newline left, which is this one because every earlier character was already
                // checked, so the line keeps the text before it.
                if (cutByLine && plainText.substring(start + len - 1, start + len).equals("\n"))
                {
                    plainText = plainText.replaceFirst("\n", "");
                    if (linesNum == maxLines)
                    {
                        //最后一行截为一行即可，不加tag
                        noAppendTail = true;
                    }
                    break;
                }
            }
            while (getStringWidth(jlabel, plainText.substring(start, start + len)) <= size);
            builder.append(plainText.substring(start, start + len - 1));
            if (cut == true)
            {
                builder.append("...");
            }
            builder.append("<br/>");
            // The character that overflowed becomes the first of the next line.
            start = start + len - 1;
            len = 0;
        }
        //be in order to cutByLine,should manually append the tail
        if (noAppendTail == false)
        {
            builder.append(plainText.substring(start, plainText.length()));
        }
        builder.append("</html>");
        jlabel.setText(builder.toString());
        FontMetrics fontMetrics = jlabel.getFontMetrics(jlabel.getFont());
        return fontMetrics.getHeight() * linesNum;
    }

    private static int getStringWidth(JLabel jlabel, String s)
    {
        FontMetrics fontMetrics = jlabel.getFontMetrics(jlabel.getFont());
        return SwingUtilities2.stringWidth(jlabel, fontMetrics, s);
    }

    /**
     * Scales each axis independently, without keeping aspect ratio: 200x100 to 50x50 scales x by
     * 0.25 and y by 0.5.
     */
    public static BufferedImage resizeBuff(BufferedImage img, int width, int height)
    {
        AffineTransform transform = AffineTransform.getScaleInstance((double) width / img.getWidth(), (double) height
                / img.getHeight());
        AffineTransformOp ato = new AffineTransformOp(transform, AffineTransformOp.TYPE_BILINEAR);
        return ato.filter(img, null);
    }

    /**
     * BufferedImage does not override equals or hashCode, so two keys match only for the same
     * image instance and the same size.
     */
    private static class CutKey
    {
        private BufferedImage image;

        private int cutSize;

        public CutKey(BufferedImage src, int cutSize)
        {
            this.image = src;
            this.cutSize = cutSize;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (obj instanceof CutKey)
            {
                CutKey o = (CutKey) obj;
                return o.image.equals(this.image) && o.cutSize == this.cutSize;
            }
            return false;
        }

        @Override
        public int hashCode()
        {
            int hash = 5;
            hash = 67 * hash + (this.image != null ? this.image.hashCode() : 0);
            hash = 67 * hash + this.cutSize;
            return hash;
        }
    }

    /**
     * Entries are never removed, so each cached source and result stays referenced for the life of
     * the class.
     */
    private static Map<CutKey, BufferedImage> cutCache = new HashMap<CutKey, BufferedImage>();

    public static BufferedImage cutCycleImage(BufferedImage src, int cutSize)
    {
        // A repeat call returns the same image object, so drawing on a result changes it for later
        // callers.
        CutKey cutKey = new CutKey(src, cutSize);
        if (cutCache.containsKey(cutKey))
        {
            return cutCache.get(cutKey);
        }
        int srcW = src.getWidth();
        int srcH = src.getHeight();
        int srcR = Math.min(srcW, srcH);
        // Keeps aspect ratio while making the shorter side cutSize: 300x200 with cutSize 100 gives
        // 150x100. If Thumbnailator throws, the unscaled image is used.
        if (srcR != cutSize)
        {
            try
            {
                src = Thumbnails.of(src).size(srcW * cutSize / srcR, srcH * cutSize / srcR).asBufferedImage();
            }
            catch (IOException e)
            {
            }
        }
        srcW = src.getWidth();
        srcH = src.getHeight();
        // An arc equal to the side turns the rounded rectangle into a circle, so clear is the four
        // corners outside it.
        RoundRectangle2D rectangle2D = new RoundRectangle2D.Double(0, 0, cutSize, cutSize, cutSize, cutSize);
        Area clear = new Area(new Rectangle(0, 0, cutSize, cutSize));
        clear.subtract(new Area(rectangle2D));
        BufferedImage srcCycle = new BufferedImage(cutSize, cutSize, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = srcCycle.createGraphics();
        //把头像画在中间
        g.drawImage(src, (cutSize / 2 - srcW / 2), (cutSize / 2 - srcH / 2), null);
        //把非圆形的区域清空
        g.setComposite(AlphaComposite.Clear);
        // The Clear composite makes the filled corners fully transparent, which the ARGB image
        // keeps.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.fill(clear);
        g.dispose();
        cutCache.put(cutKey, srcCycle);
        return srcCycle;
    }

    /**
     * Never moves or resizes children, so their bounds stay as set directly; both size queries
     * report the parent's current size.
     */
    public static class LayoutAdapter implements LayoutManager
    {

        public LayoutAdapter()
        {
        }

        @Override
        public void addLayoutComponent(String name, Component comp)
        {
        }

        @Override
        public void removeLayoutComponent(Component comp)
        {
        }

        @Override
        public Dimension preferredLayoutSize(Container parent)
        {
            return parent.getSize();
        }

        @Override
        public Dimension minimumLayoutSize(Container parent)
        {
            return parent.getSize();
        }

        @Override
        public void layoutContainer(Container parent)
        {
        }
    }
}
