/*
 * Clamps drags of the screenshot cut area; setModel must run before validateMove, which moves
 * clipArea in place.
 */
package com.dordenia.app.webbrowser.controller;

import com.dordenia.app.webbrowser.model.DigestModel;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * Moves the cut area by the pointer's step, kept inside the model's operation area.
 */
public class DigestValidator {

    private DigestModel model;

    public void setModel(DigestModel model) {
        this.model = model;
    }

    public void validateMove(Point start, Point end, Rectangle clipArea) {
        Rectangle area = model.getOperationArea();
        int x = clipArea.x + end.x - start.x;
        int y = clipArea.y + end.y - start.y;
        // The clamp keeps the whole clip inside the area: with area x 0 and width 100, clip width
        // 30 and target x 80, min(80, 70) gives 70.
        x = Math.max(area.x, Math.min(x, area.x + area.width - clipArea.width));
        y = Math.max(area.y, Math.min(y, area.y + area.height - clipArea.height));
        clipArea.setLocation(x, y);
    }
}
