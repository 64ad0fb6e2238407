/*
 * Scales a BufferedImage by drawing it into a new ARGB image of the requested size with bicubic
 * interpolation.
 */
package com.dordenia.sysplat.common.paint;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Image processing helpers.
 */
public class OriImgProcer {

    /** A copy of the image drawn at width x height, smoothly. */
    public static BufferedImage scaleImage(BufferedImage image, int width, int height) {
        // A null image, or a width or height of zero or less, returns the argument itself rather
        // than a copy.
        if (image == null || width <= 0 || height <= 0) {
            return image;
        }
        BufferedImage ret = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = ret.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.drawImage(image, 0, 0, width, height, null);
        // Disposing frees the graphics context; the drawn pixels stay in ret.
        g.dispose();
        return ret;
    }
}
