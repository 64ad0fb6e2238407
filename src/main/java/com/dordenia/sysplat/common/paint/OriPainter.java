package com.dordenia.sysplat.common.paint;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 基本绘制工具: fills, borders, lines, texts and images drawn with Graphics2D and anti-aliasing.
 * Each method leaves the color, font, paint, stroke, composite and clip of the Graphics as it found them.
 */
public class OriPainter {

    private static Graphics2D begin(Graphics g) {
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        return g2d;
    }

    /** Fills the shape with one color. */
    public static void fillAreaWithSingleColor(Graphics g, Shape area, Color color) {
        Graphics2D g2d = begin(g);
        g2d.setColor(color);
        g2d.fill(area);
        g2d.dispose();
    }

    /** Fills the shape with one color, made transparency percent (0 opaque .. 100 invisible) see-through. */
    public static void fillAreaWithSingleColor(Graphics g, Shape area, Color color, int transparency) {
        Graphics2D g2d = begin(g);
        float alpha = 1f - Math.max(0, Math.min(100, transparency)) / 100f;
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        g2d.setColor(color);
        g2d.fill(area);
        g2d.dispose();
    }

    /** Draws the outline of the shape with a line of the given width. */
    public static void drawAreaBorderWithSingleColor(Graphics g, Shape area, Color color, float width) {
        Graphics2D g2d = begin(g);
        g2d.setColor(color);
        g2d.setStroke(new BasicStroke(width));
        g2d.draw(area);
        g2d.dispose();
    }

    public static void fillCircleWithSingleColor(Graphics g, Point center, int radius, Color color) {
        Graphics2D g2d = begin(g);
        g2d.setColor(color);
        g2d.fillOval(center.x - radius, center.y - radius, radius * 2, radius * 2);
        g2d.dispose();
    }

    public static void drawLine(Graphics g, Point from, Point to, Color color, float width) {
        Graphics2D g2d = begin(g);
        g2d.setColor(color);
        g2d.setStroke(new BasicStroke(width));
        g2d.drawLine(from.x, from.y, to.x, to.y);
        g2d.dispose();
    }

    /** Fills the shape with a gradient from color1 to color2, top to bottom when vertical, else left to right. */
    public static void gradientFillArea(Graphics g, Shape area, Color color1, Color color2, boolean vertical) {
        Rectangle r = area.getBounds();
        Graphics2D g2d = begin(g);
        g2d.setPaint(vertical ? new GradientPaint(r.x, r.y, color1, r.x, r.y + r.height, color2)
                : new GradientPaint(r.x, r.y, color1, r.x + r.width, r.y, color2));
        g2d.fill(area);
        g2d.dispose();
    }

    /**
     * Fills the part percent (0..1) of the shape with a gradient color1-color2-color3, measured from the top (vertical)
     * or left; from the bottom or right end when fromEnd.
     */
    public static void gradientPartlyFillArea(Graphics2D g, Area area, Color color1, Color color2, Color color3,
            boolean vertical, float percent, boolean fromEnd) {
        Rectangle r = area.getBounds();
        float p = Math.max(0f, Math.min(1f, percent));
        Rectangle2D part;
        if (vertical) {
            double h = r.height * p;
            part = new Rectangle2D.Double(r.x, fromEnd ? r.y + r.height - h : r.y, r.width, h);
        } else {
            double w = r.width * p;
            part = new Rectangle2D.Double(fromEnd ? r.x + r.width - w : r.x, r.y, w, r.height);
        }
        if (part.isEmpty()) {
            return;
        }
        Area fill = new Area(area);
        fill.intersect(new Area(part));
        Point2D start = new Point2D.Double(part.getX(), part.getY());
        Point2D end = vertical ? new Point2D.Double(part.getX(), part.getMaxY()) : new Point2D.Double(part.getMaxX(), part.getY());
        if (start.equals(end)) {
            return;
        }
        Graphics2D g2d = begin(g);
        g2d.setPaint(new LinearGradientPaint(start, end, new float[] { 0f, 0.5f, 1f }, new Color[] { color1, color2, color3 }));
        g2d.fill(fill);
        g2d.dispose();
    }

    public static void fillGradientRoundRectangle(Graphics g, int x, int y, int width, int height, int arcWidth,
            int arcHeight, Color color1, Color color2, boolean vertical) {
        gradientFillArea(g, new RoundRectangle2D.Double(x, y, width, height, arcWidth, arcHeight), color1, color2, vertical);
    }

    /** Draws the border of a rounded square of the given size at ltCorner, painted from color1 (top) to color2. */
    public static void drawGradidentRoundRect(Graphics g, Point ltCorner, int size, int arc, Color color1, Color color2,
            float width) {
        Graphics2D g2d = begin(g);
        g2d.setPaint(new GradientPaint(ltCorner.x, ltCorner.y, color1, ltCorner.x, ltCorner.y + size, color2));
        g2d.setStroke(new BasicStroke(width));
        g2d.draw(new RoundRectangle2D.Double(ltCorner.x, ltCorner.y, size, size, arc, arc));
        g2d.dispose();
    }

    /** Draws a check mark inside the rectangle. */
    public static void drawCheckMark(Graphics g, Rectangle r, Color color, float width) {
        GeneralPath path = new GeneralPath();
        path.moveTo(r.x + r.width * 0.2f, r.y + r.height * 0.5f);
        path.lineTo(r.x + r.width * 0.42f, r.y + r.height * 0.72f);
        path.lineTo(r.x + r.width * 0.8f, r.y + r.height * 0.28f);
        Graphics2D g2d = begin(g);
        g2d.setColor(color);
        g2d.setStroke(new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g2d.draw(path);
        g2d.dispose();
    }

    /**
     * Draws a small down arrow (a "v") centred in a component of the bounds' size, with lines of the given width. The
     * callers pass their own getBounds() and paint in their own graphics, so the bounds' x and y are not an offset.
     */
    public static void drawDownArrow(Graphics g, Rectangle bounds, Color color, int width) {
        int size = Math.max(4, Math.min(bounds.width, bounds.height) / 3);
        int cx = bounds.width / 2;
        int cy = bounds.height / 2;
        GeneralPath path = new GeneralPath();
        path.moveTo(cx - size / 2f, cy - size / 4f);
        path.lineTo(cx, cy + size / 4f);
        path.lineTo(cx + size / 2f, cy - size / 4f);
        Graphics2D g2d = begin(g);
        g2d.setColor(color);
        g2d.setStroke(new BasicStroke(Math.max(1, width), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g2d.draw(path);
        g2d.dispose();
    }

    /**
     * Draws a soft shadow of the shape: size rings fading out, shifted by distance in the direction angle (radians,
     * PI/2 is down), the innermost ring with the given opacity.
     */
    public static void drawBackDropShadow(Graphics g, Area area, Color color, int size, int distance, double angle,
            float opacity) {
        Graphics2D g2d = begin(g);
        double dx = Math.cos(angle) * distance;
        double dy = Math.sin(angle) * distance;
        Shape shadow = AffineTransform.getTranslateInstance(dx, dy).createTransformedShape(area);
        Rectangle free = shadow.getBounds().union(area.getBounds());
        free.grow(size + 1, size + 1);
        Area outside = new Area(new Rectangle(g2d.getClipBounds() != null ? g2d.getClipBounds() : free));
        outside.subtract(area);
        g2d.clip(outside);
        g2d.setColor(color);
        for (int i = size; i >= 1; i--) {
            float a = Math.max(0f, Math.min(1f, opacity * (size - i + 1) / (size + 1)));
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, a));
            g2d.setStroke(new BasicStroke(i * 2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g2d.draw(shadow);
        }
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, Math.min(1f, opacity))));
        g2d.fill(shadow);
        g2d.dispose();
    }

    public static void drawImage(Graphics g, BufferedImage image, int x, int y) {
        if (image == null) {
            return;
        }
        Graphics2D g2d = begin(g);
        g2d.drawImage(image, x, y, null);
        g2d.dispose();
    }

    /** Draws the image as large as fits in the area, keeping its proportions, centred. */
    public static void drawFitImage(Graphics g, BufferedImage image, Area area) {
        if (image == null) {
            return;
        }
        Rectangle r = area.getBounds();
        double scale = Math.min((double) r.width / image.getWidth(), (double) r.height / image.getHeight());
        int w = (int) Math.round(image.getWidth() * scale);
        int h = (int) Math.round(image.getHeight() * scale);
        Graphics2D g2d = begin(g);
        g2d.drawImage(image, r.x + (r.width - w) / 2, r.y + (r.height - h) / 2, w, h, null);
        g2d.dispose();
    }

    /** Draws the image stretched over the bounds of the area, clipped to the area's shape. */
    public static void drawFitImageEx(Graphics g, BufferedImage image, Area area) {
        if (image == null) {
            return;
        }
        Rectangle r = area.getBounds();
        Graphics2D g2d = begin(g);
        g2d.clip(area);
        g2d.drawImage(image, r.x, r.y, r.width, r.height, null);
        g2d.dispose();
    }

    /** Covers the whole area with the image, keeping its proportions (the overflow is cut off). */
    public static void drawFillImage(Graphics g, BufferedImage image, Area area) {
        if (image == null) {
            return;
        }
        Rectangle r = area.getBounds();
        double scale = Math.max((double) r.width / image.getWidth(), (double) r.height / image.getHeight());
        int w = (int) Math.round(image.getWidth() * scale);
        int h = (int) Math.round(image.getHeight() * scale);
        Graphics2D g2d = begin(g);
        g2d.clip(area);
        g2d.drawImage(image, r.x + (r.width - w) / 2, r.y + (r.height - h) / 2, w, h, null);
        g2d.dispose();
    }

    /** The text, or as much of it as fits in width pixels followed by "...". */
    private static String cut(String text, int width, FontMetrics fm) {
        if (fm.stringWidth(text) <= width) {
            return text;
        }
        int room = width - fm.stringWidth("...");
        int n = text.length();
        while (n > 0 && fm.stringWidth(text.substring(0, n)) > room) {
            n--;
        }
        return text.substring(0, n) + "...";
    }

    /** Draws the text with its baseline at (x, y) in the current font and color. */
    public static void drawString(Graphics2D g, String text, float x, float y) {
        if (text == null) {
            return;
        }
        Graphics2D g2d = begin(g);
        g2d.drawString(text, x, y);
        g2d.dispose();
    }

    /** Draws the text with its baseline at (x, y) in the given font and color. */
    public static void drawString(Graphics2D g, String text, Font font, Color color, int x, int y) {
        if (text == null) {
            return;
        }
        Graphics2D g2d = begin(g);
        g2d.setFont(font);
        g2d.setColor(color);
        g2d.drawString(text, x, y);
        g2d.dispose();
    }

    /** Draws the text centred in the bounds of the area. */
    public static void drawString(Graphics g, Font font, Area area, String text, Color color) {
        drawStringInAreaAlign(g, area, text, font, color, 0.5f, 0, false);
    }

    /** Draws the text at the left of the area, centred vertically, cut with "..." to the area's width. */
    public static void drawStringInArea(Graphics g, Font font, Area area, String text, Color color) {
        drawStringInAreaAlign(g, area, text, font, color, 0f, 0, true);
    }

    /** Draws the text centred in the area, cut with "..." to the area's width. */
    public static void drawStringInAreaCenter(Graphics g, Area area, String text, Font font, Color color) {
        drawStringInAreaAlign(g, area, text, font, color, 0.5f, 0, true);
    }

    /**
     * Draws the text in the area, centred vertically; alignment 0 puts it at the left (after inset pixels),
     * 0.5 in the middle, 1 at the right (before inset pixels). The text is cut with "..." to the room left.
     */
    public static void drawStringInAreaAlign(Graphics g, Area area, String text, Font font, Color color,
            float alignment, int inset) {
        drawStringInAreaAlign(g, area, text, font, color, alignment, inset, true);
    }

    private static void drawStringInAreaAlign(Graphics g, Area area, String text, Font font, Color color,
            float alignment, int inset, boolean cut) {
        if (text == null || area == null) {
            return;
        }
        Rectangle r = area.getBounds();
        Graphics2D g2d = begin(g);
        if (font != null) {
            g2d.setFont(font);
        }
        if (color != null) {
            g2d.setColor(color);
        }
        FontMetrics fm = g2d.getFontMetrics();
        int room = r.width - 2 * inset;
        String s = cut ? cut(text, room, fm) : text;
        int w = fm.stringWidth(s);
        int x = r.x + inset + Math.round((room - w) * Math.max(0f, Math.min(1f, alignment)));
        int y = r.y + (r.height - fm.getHeight()) / 2 + fm.getAscent();
        g2d.drawString(s, x, y);
        g2d.dispose();
    }

    /** Draws the text in the given font with its baseline starting at the point. */
    public static void drawStringAtPoint(Graphics2D g, Font font, Point2D point, String text) {
        if (text == null) {
            return;
        }
        Graphics2D g2d = begin(g);
        g2d.setFont(font);
        g2d.drawString(text, (float) point.getX(), (float) point.getY());
        g2d.dispose();
    }

    public static int paintHighlightText(Graphics2D g, String prefix, String text, String suffix, int x, int y,
            int maxWidth, List<String> keys, Font keyFont, Color color, Color highlightBg, boolean ignoreCase) {
        return paintHighlightText(g, prefix, text, suffix, null, x, y, maxWidth, keys, keyFont, color, highlightBg,
                ignoreCase, null);
    }

    public static int paintHighlightText(Graphics2D g, String prefix, String text, String suffix, int x, int y,
            int maxWidth, List<String> keys, Font keyFont, Color color, Color highlightBg, boolean ignoreCase,
            String skipChars) {
        return paintHighlightText(g, prefix, text, suffix, null, x, y, maxWidth, keys, keyFont, color, highlightBg,
                ignoreCase, skipChars);
    }

    public static int paintHighlightText(Graphics2D g, String prefix, String text, String suffix, String tail, int x,
            int y, int maxWidth, List<String> keys, Font keyFont, Color color, Color highlightBg, boolean ignoreCase) {
        return paintHighlightText(g, prefix, text, suffix, tail, x, y, maxWidth, keys, keyFont, color, highlightBg,
                ignoreCase, null);
    }

    /**
     * Draws prefix + text + suffix with its baseline at (x, y) in the Graphics' font, within maxWidth pixels
     * (cut with "..."; the tail after it always stays whole). The parts that match one of the keys are drawn in
     * keyFont on the highlight background. Characters of skipChars in the text are passed over when matching
     * (e.g. "-" in a phone number). Returns the width drawn.
     */
    public static int paintHighlightText(Graphics2D g, String prefix, String text, String suffix, String tail, int x,
            int y, int maxWidth, List<String> keys, Font keyFont, Color color, Color highlightBg, boolean ignoreCase,
            String skipChars) {
        String whole = (prefix == null ? "" : prefix) + (text == null ? "" : text) + (suffix == null ? "" : suffix);
        String end = tail == null ? "" : tail;
        Graphics2D g2d = begin(g);
        Font normal = g2d.getFont();
        if (keyFont == null) {
            keyFont = normal;
        }
        FontMetrics fm = g2d.getFontMetrics(normal);
        String shown = whole;
        if (maxWidth > 0 && fm.stringWidth(whole + end) > maxWidth) {
            shown = cut(whole, Math.max(0, maxWidth - fm.stringWidth(end)), fm);
        }
        boolean[] hit = new boolean[shown.length()];
        int from = prefix == null ? 0 : prefix.length();
        int to = Math.min(shown.length(), from + (text == null ? 0 : text.length()));
        if (keys != null) {
            for (String key : keys) {
                markKey(shown, from, to, key, ignoreCase, skipChars, hit);
            }
        }
        int cx = x;
        int i = 0;
        while (i < shown.length()) {
            int j = i;
            while (j < shown.length() && hit[j] == hit[i]) {
                j++;
            }
            String piece = shown.substring(i, j);
            Font f = hit[i] ? keyFont : normal;
            FontMetrics pfm = g2d.getFontMetrics(f);
            int w = pfm.stringWidth(piece);
            if (hit[i] && highlightBg != null) {
                g2d.setColor(highlightBg);
                g2d.fillRect(cx, y - pfm.getAscent(), w, pfm.getAscent() + pfm.getDescent());
            }
            g2d.setFont(f);
            g2d.setColor(color);
            g2d.drawString(piece, cx, y);
            cx += w;
            i = j;
        }
        if (end.length() > 0) {
            g2d.setFont(normal);
            g2d.setColor(color);
            g2d.drawString(end, cx, y);
            cx += fm.stringWidth(end);
        }
        g2d.dispose();
        return cx - x;
    }

    private static void markKey(String s, int from, int to, String key, boolean ignoreCase, String skipChars,
            boolean[] hit) {
        if (key == null || key.isEmpty()) {
            return;
        }
        for (int start = from; start < to; start++) {
            if (skipChars != null && skipChars.indexOf(s.charAt(start)) >= 0) {
                continue;
            }
            int k = 0;
            int i = start;
            while (i < to && k < key.length()) {
                char c = s.charAt(i);
                if (skipChars != null && skipChars.indexOf(c) >= 0) {
                    i++;
                    continue;
                }
                char d = key.charAt(k);
                if (skipChars != null && skipChars.indexOf(d) >= 0) {
                    k++;
                    continue;
                }
                if (c != d && !(ignoreCase && Character.toLowerCase(c) == Character.toLowerCase(d))) {
                    break;
                }
                i++;
                k++;
            }
            if (k == key.length()) {
                for (int m = start; m < i; m++) {
                    hit[m] = true;
                }
            }
        }
    }

    /**
     * Draws the date text with its baseline at (x, y); the keys that match it are highlighted, both as written and
     * as digits of the date (a key "0305" finds "03-05" in a text of the format).
     */
    public static int paintHighlightDate(Graphics2D g, String dateText, SimpleDateFormat format, int x, int y,
            List<String> keys, Font keyFont, Color color, Color highlightBg) {
        String pattern = format == null ? "" : format.toPattern();
        StringBuilder skip = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            if (!Character.isLetter(c) && skip.indexOf(String.valueOf(c)) < 0) {
                skip.append(c);
            }
        }
        return paintHighlightText(g, null, dateText, null, null, x, y, 0, keys, keyFont, color, highlightBg, true,
                skip.length() == 0 ? null : skip.toString());
    }
}
