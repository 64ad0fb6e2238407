/*
 * Paints an internal-frame title button using only images supplied by the button, choosing one
 * image from the frame's selection state and the button model, and repaints the button whenever a
 * change event reaches it. Each button gets its own UI instance, which keeps that button and
 * paints from it instead of the component passed in.
 */
package com.dordenia.framework.internalframe.plaf;

import com.dordenia.framework.internalframe.OBaseFrameButton;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;

public class OBaseFrameButtonUI extends BasicButtonUI implements ChangeListener
{
    private OBaseFrameButton comp;
    public static ComponentUI createUI(JComponent c)
    {
        return new OBaseFrameButtonUI(c);
    }

    public OBaseFrameButtonUI(JComponent c)
    {
        // Any component that is not an OBaseFrameButton fails here with a ClassCastException.
        this.comp = (OBaseFrameButton) c;
    }

    @Override
    public void paint(Graphics g, JComponent c)
    {
        if (comp != null)
        {
            Graphics2D g2d = (Graphics2D) g;
            if (comp.isEnabled())
            {
                // Pressed takes priority over rollover. An enabled button on an unselected frame
                // shows the same unselect image as a disabled button.
                if (comp.getFrame().isSelected())
                {
                    if (comp.getModel().isPressed())
                    {
                        g2d.drawImage(comp.getPress(), 0, 0, comp);
                    }
                    else if (comp.getModel().isRollover())
                    {
                        g2d.drawImage(comp.getHover(), 0, 0, comp);
                    }
                    else
                    {
                        g2d.drawImage(comp.getNormal(), 0, 0, comp);
                    }
                }
                else
                {
                    g2d.drawImage(comp.getUnselect(), 0, 0, comp);
                }
            }
            else
            {
                g2d.drawImage(comp.getUnselect(), 0, 0, comp);
            }
        }
    }

    @Override
    public void stateChanged(ChangeEvent e)
    {
        comp.repaint();
    }
}
