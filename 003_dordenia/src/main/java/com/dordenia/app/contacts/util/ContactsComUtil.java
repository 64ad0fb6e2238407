/*
 * Swing helpers for the contacts UI. One rewraps a label's text as HTML lines that fit a pixel
 * width, with at most maxRow rows and an ellipsis when text is cut, and returns the height used.
 * Others scale an image bilinearly and cut an image into a round picture of a given diameter; the
 * round results are cached in a static map by image and size. A layout manager that does nothing
 * simply reports the container's current size.
 */
package com.dordenia.app.contacts.util;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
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

public class ContactsComUtil {

    public static int cutLabelString(JLabel label, int maxWidth, int maxRow) {
        return cutLabelStr(label, maxWidth, maxRow, false);
    }

    public static int cutLabelString(JLabel label, int maxWidth, int maxRow, boolean enter) {
        return cutLabelStr(label, maxWidth, maxRow, enter);
    }

    /**
     * Each row grows len one character at a time until the slice is wider than maxWidth or the
     * text ends, then keeps len-1 characters, the last ones that fit. Example: "abcdef" in a width
     * that fits three characters with maxRow 3 stops at "abcd" and keeps "abc", then keeps "def"
     * when the text ends, giving "<html>abc<br/>def<br/></html>" and twice the font height.
     */
    private static int cutLabelStr(JLabel label, int maxWidth, int maxRow, boolean enter) {

        String str = label.getText().replaceAll("<html>", "").replaceAll("</html>", "");
        StringBuilder b = new StringBuilder("<html>");
        int pos = 0;
        int len = 0;
        int row = 0;
        boolean isDot = false;
        boolean isNew = false;

        while (pos + len < str.length() && row < maxRow) {
            row++;
            while (true) {
                isDot = false;
                len++;
                if (pos + len > str.length()) {
                    break;
                }
                // On the last row only, the slice plus "..." is measured, and if it is too wide
                // the row ends with an ellipsis. isNew then stops the rest of the text from being
                // appended after the loop.
                if (row == maxRow && getStringWidth(label, (str.substring(pos, pos + len) + "...")) > maxWidth) {
                    isDot = true;
                    isNew = true;
                    break;
                }
                if (enter && str.substring(pos + len - 1, pos + len).equals("\n")) {
                    // With enter set, a newline ends the row. The first remaining "\n" in the text
                    // is deleted so that the next row starts right after it; on the last row the
                    // rest of the text is dropped.
                    str = str.replaceFirst("\n", "");
                    if (row == maxRow) {
                        isNew = true;
                    }
                    break;
                }
                if (getStringWidth(label, str.substring(pos, pos + len)) > maxWidth) {
                    break;
                }
            }
            b.append(str.substring(pos, pos + len - 1));

            if (isDot) {
                b.append("...");
            }
            b.append("<br/>");

            pos = pos + len - 1;
            len = 0;
        }
        // If the text ran out before maxRow was reached, pos is already at the end and this
        // appends an empty string.
        if (!isNew) {
            b.append(str.substring(pos, str.length()));
        }
        b.append("</html>");
        label.setText(b.toString());
        // The result is the font line height times the rows used. Text that fits on one row
        // returns one line height.
        return label.getFontMetrics(label.getFont()).getHeight() * row;
    }

    private static int getStringWidth(JLabel label, String str) {
        return SwingUtilities2.stringWidth(label, label.getFontMetrics(label.getFont()), str);
    }

    /**
     * Scales each axis on its own, so the aspect ratio is not kept: 200x100 to 50x50 uses factors
     * 0.25 and 0.5. A null destination makes filter return a new image.
     */
    public static BufferedImage resizeBuff(BufferedImage img, int targetw, int targeth) {
        AffineTransform tx = AffineTransform.getScaleInstance((double) targetw / img.getWidth(),
                (double) targeth / img.getHeight());
        AffineTransformOp op = new AffineTransformOp(tx, AffineTransformOp.TYPE_BILINEAR);

        return op.filter(img, null);
    }

    /**
     * Cache key for cutCycleImage. BufferedImage does not override equals or hashCode, so two keys
     * match only for the same image instance and the same cutSize.
     */
    private static class CutKey {

        private BufferedImage image;
        private int cutSize;

        public CutKey(BufferedImage image, int cutSize) {
            this.image = image;
            this.cutSize = cutSize;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof CutKey) {
                CutKey o = (CutKey) obj;
                return o.image.equals(this.image) && o.cutSize == this.cutSize;
            }
            return false;
        }

        @Override
        public int hashCode() {
            int hash = 5;
            hash = 67 * hash + (this.image != null ? this.image.hashCode() : 0);
            hash = 67 * hash + this.cutSize;
            return hash;
        }
    }
    private static Map<CutKey, BufferedImage> cutCache = new HashMap<CutKey, BufferedImage>();

    /**
     * Scales the image so that its shorter side equals r, centres it on an r-by-r ARGB canvas, and
     * clears everything outside the inscribed circle. Example: a 200x100 image with r 50 becomes
     * 100x50 and is drawn at x -25, so equal strips are cut off left and right.
     */
    public static BufferedImage cutCycleImage(BufferedImage img, int r) {
        CutKey cutKey = new CutKey(img, r);
        if (cutCache.containsKey(cutKey)) {
            return cutCache.get(cutKey);
        }

        int srcW = img.getWidth();
        int srcH = img.getHeight();
        int srcR = Math.min(srcW, srcH);

        if (srcR != r) {
            try {
                img = Thumbnails.of(img).size(srcW * r / srcR, srcH * r / srcR).asBufferedImage();
            } catch (IOException ex) {
            }
        }

        srcW = img.getWidth();
        srcH = img.getHeight();

        // A rounded rectangle whose arc equals its size is a circle. Subtracting it from the
        // square leaves only the four corners, which are then painted with the Clear composite to
        // make them transparent.
        RoundRectangle2D rectangle2D = new RoundRectangle2D.Double(0, 0, r, r, r, r);
        Area clear = new Area(new Rectangle(0, 0, r, r));
        clear.subtract(new Area(rectangle2D));

        BufferedImage srcCycle = new BufferedImage(r, r, BufferedImage.TYPE_INT_ARGB);

        Graphics2D g = srcCycle.createGraphics();
        g.drawImage(img, r / 2 - srcW / 2, r / 2 - srcH / 2, null);

        g.setComposite(AlphaComposite.Clear);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.fill(clear);
        g.dispose();

        cutCache.put(cutKey, srcCycle);

        return srcCycle;
    }

    /**
     * Adds, removes and lays out nothing, so children keep the bounds their code sets. Preferred
     * and minimum sizes both return the parent's current size.
     */
    public static class LayoutAdapter implements LayoutManager {

        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        public Dimension preferredLayoutSize(Container parent) {
            return parent.getSize();
        }

        public Dimension minimumLayoutSize(Container parent) {
            return parent.getSize();
        }

        public void layoutContainer(Container parent) {
        }
    }
}
