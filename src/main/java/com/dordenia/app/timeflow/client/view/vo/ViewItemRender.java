/*
 * Paints one time-area node onto a Graphics2D, given its selection, hover and overlay state.
 */
package com.dordenia.app.timeflow.client.view.vo;

import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;

import java.awt.Graphics2D;

public interface ViewItemRender {

    void draw(Graphics2D g2d, OTimeAreaINode node, boolean isSelected, boolean isSelectedItemHover, boolean drawOverlay);
}
