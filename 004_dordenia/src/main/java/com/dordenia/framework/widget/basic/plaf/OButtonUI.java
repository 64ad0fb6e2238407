/*
 * Paints a single-colour button with a rounded outline, drawing everything itself from an
 * OButtonModel rather than using the look and feel's default painting. Each paint builds a rounded
 * shape from the current size and fills it with one of the model's background paints, chosen by
 * enabled, rollover, pressed and button-level state. It then centres the text in the shape and, if
 * the model asks for it, strokes the outline. stateChanged only repaints, so every state change is
 * turned into a fresh paint that reads the model again.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.widget.basic.OButton;
import com.dordenia.framework.widget.basic.model.OButtonModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Paint;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * @ClassName: OButtonUI
 * @Description: 单色按钮
 */
public class OButtonUI extends BasicButtonUI implements ChangeListener  {

	//Fields
    private OButton button;
    /**
     * Taken from the button when the UI is built; paint reads it again if it was still null at
     * that point.
     */
    private OButtonModel model;

    /**
     * fillArea and borderArea refer to the same rounded shape, so the fill, the centred text and
     * the outline all line up.
     */
    private Area fillArea;
    private Area borderArea;

	//Methods
    public static ComponentUI createUI(JComponent c) {
        return new OButtonUI(c);
    }


    public OButtonUI(JComponent component) {
        button = (OButton)component;
        model = button.getModel();

    }

    /**
     * paint button
     * @param g
     * @param c
     */
	public void paint(Graphics g, JComponent c) {
        if(model == null){
            model = button.getModel();
        }

        String text =  button.getText();
        int width = button.getWidth();
        int height = button.getHeight();
        int borderWidth = model.isBtnHasBorder() ? model.getBorderWidth() : 0;

        if(borderArea == null){
            int roundCornerSize = model.getRoundCornerSize();
            // The shape is one pixel smaller than the component, so a 1-pixel outline along its
            // right and bottom edges still lands inside it: a button 80 wide has its last pixel
            // column at 79.
            RoundRectangle2D r2d = new RoundRectangle2D.Double(
            		0, 0, width - 1, height - 1, roundCornerSize, roundCornerSize);

            borderArea = new Area(r2d);
            fillArea = borderArea;
            r2d = null;
        }

        if(model.isEnabled()){
            // Gradient hover needs entries 1 and 2 of the background array, and a pressed
            // FUNCTION-level button needs entry 3, so the array must be at least four long when
            // those cases can occur.
            if(model.needFillGrandient() && model.isRollover() && !model.isPressed()){
                Paint[] paint = model.getBackground();
                OriPainter.gradientFillArea(g, fillArea, (Color)paint[1], (Color)paint[2], true);
            }else if(model.getBtnLevel().equals(OButtonModel.ButtonLevel.FUNCTION) && model.isPressed()){
                Paint[] paint = model.getBackground();
                OriPainter.fillAreaWithSingleColor(g, fillArea, (Color)paint[3]);
            }else{
                Paint[] paint = model.getBackground();
                OriPainter.fillAreaWithSingleColor(g, fillArea, (Color)paint[0]);
            }
        }else{
            Paint[] paint = model.getBackground();
            OriPainter.fillAreaWithSingleColor(g, fillArea, (Color)paint[0]);
        }

        if(text != null){
            OriPainter.drawStringInAreaCenter(g, fillArea, text, model.getBtnFont(), model.getBtnFontColor());
        }

        if(model.isBtnHasBorder()){
            OriPainter.drawAreaBorderWithSingleColor(g, borderArea, model.getBorderColor(), 1.0f);
        }
        borderArea = null;
	}

	/**
	 * @param e
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	public void stateChanged(ChangeEvent e) {
		button.repaint();
	}
}
