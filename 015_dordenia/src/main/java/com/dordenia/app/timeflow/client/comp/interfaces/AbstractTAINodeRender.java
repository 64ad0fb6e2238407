/*
 * Contract for drawing one time-area node onto a Graphics2D, with a selection flag and a settable
 * animation scale.
 */
package com.dordenia.app.timeflow.client.comp.interfaces;

import java.awt.Graphics2D;

public abstract class AbstractTAINodeRender {

	public abstract void setAnimationScale(float scale);

	public abstract void draw(OTimeAreaINode dataNode, Graphics2D g, boolean selected);
}
