package com.dordenia.sysplat.common.paint;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;

/**
 * Geometry helpers for painting.
 */
public class GeomOperator {

    /**
     * A copy of the area shrunk by size on every side, its centre kept in place (e.g. the inside of a border of that
     * width). An area too small to shrink gives an empty area.
     */
    public static Area centerFixShrinkCopy(Area area, double size) {
        Rectangle r = area.getBounds();
        double w = r.getWidth() - 2 * size;
        double h = r.getHeight() - 2 * size;
        if (w <= 0 || h <= 0) {
            return new Area();
        }
        double cx = r.getCenterX();
        double cy = r.getCenterY();
        AffineTransform t = new AffineTransform();
        t.translate(cx, cy);
        t.scale(w / r.getWidth(), h / r.getHeight());
        t.translate(-cx, -cy);
        return area.createTransformedArea(t);
    }
}
