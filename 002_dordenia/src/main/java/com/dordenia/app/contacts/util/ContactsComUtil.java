/*
 * Formats label text and images for the contacts views. The cutting methods rewrite a JLabel's
 * text as HTML, wrapping it into lines no wider than a pixel width, capping the line count and
 * ending a cut-off last line with "...". Widths are measured with the label's current font, so the
 * font must be set before cutting. resizeBuff scales an image to an exact size, and LayoutAdapter
 * is a layout manager that positions nothing.
 */
package com.dordenia.app.contacts.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;

import sun.swing.SwingUtilities2;

public class ContactsComUtil {
    /**
     * Newlines in the text are not treated as line breaks here.
     */
    public static void cutLabelString(JLabel label, int width, int linenum) {
        cutLabelStr(label, width, linenum, false);
    }

    public static void cutLabelString(JLabel label, int width, int linenum, boolean sep) {
        cutLabelStr(label, width, linenum, sep);
    }

    /**
     * Each outer pass builds one line. count grows until the first count characters from index no
     * longer fit, then the first count-1 characters are written and index moves past them. For
     * example, if 10 characters fit and 11 do not, count stops at 11 and 10 are written. The label
     * text must not be null, since replaceAll is called on it.
     */
    private static void cutLabelStr(JLabel label, int width, int linenum, boolean sep) {
        String text = label.getText();
        text = text.replaceAll("<html>", "").replaceAll("</html>", "");
        StringBuilder sb = new StringBuilder("<html>");
        int index = 0;
        int count = 0;
        int line = 0;
        boolean isOver = false;
        boolean isSubstring = false;
        while (true) {
            if (index + count >= text.length() || line >= linenum) {
                break;
            } else {
                line++;
                do {
                    count++;
                    if (index + count > text.length()) {
                        break;
                    } else {
                        // On the last allowed line the test includes the "...", so the line is cut
                        // early enough for it to fit and the rest of the text is dropped.
                        if (line == linenum && getStringWidth(label, text.substring(index, index + count) + "...") > width) {
                            isSubstring = true;
                            isOver = true;
                            break;
                        }
                        // Removing the newline shifts the following text left, so the count-1
                        // characters written are exactly those before it.
                        if (sep && text.substring(index + count - 1, index + count).equals("\n")) {
                            text = text.replaceFirst("\n", "");
                            if (line == linenum) {
                                isOver = true;
                            }
                            break;
                        }
                    }
                } while (getStringWidth(label, text.substring(index, index + count)) <= width);
                sb.append(text.substring(index, index + count - 1));
                if (isSubstring) sb.append("...");
                sb.append("<br/>");
                index += count - 1;
                count = 0;
            }
        }
        if (!isOver) {
            sb.append(text.substring(index, text.length()));
        }
        sb.append("</html>");
        label.setText(sb.toString());
    }

    private static int getStringWidth(JLabel label, String str) {
        return SwingUtilities2.stringWidth(label, label.getFontMetrics(label.getFont()), str);
    }

    /**
     * Each axis is scaled on its own, so the aspect ratio is not kept: resizing 200x100 to 100x100
     * uses sx 0.5 and sy 1.0.
     */
    public static BufferedImage resizeBuff(BufferedImage buff, int width, int height) {
        double sx = (double) width / buff.getWidth();
        double sy = (double) height / buff.getHeight();
        AffineTransform transform = AffineTransform.getScaleInstance(sx, sy);
        AffineTransformOp op = new AffineTransformOp(transform, AffineTransformOp.TYPE_BILINEAR);
        return op.filter(buff, null);
    }

    /**
     * <pre>LayoutManager的适配器，供想使用LayoutManager而又觉得麻烦的地方使用。</pre>
     */
    public static class LayoutAdapter implements LayoutManager {
        @Override
        public void addLayoutComponent(String name, Component comp) {
        }

        @Override
        public void removeLayoutComponent(Component comp) {
        }

        /**
         * The layout keeps whatever size the parent already has, and layoutContainer moves
         * nothing, so children must be placed by hand.
         */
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
