/*
 * Forwards clicks, mouse exits and mouse moves on an OTimeScale to the matching proc methods of
 * that component's UI, which is fetched again on every event, so all mouse handling lives in the
 * UI delegate.
 */
package com.dordenia.app.timeflow.client.comp.timescale;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class TimeScaleController  extends MouseAdapter
{
    private OTimeScale comp;
    
    public TimeScaleController(OTimeScale comp)
    {
        this.comp = comp;
    }
    
    @Override
    public void mouseClicked(MouseEvent e)
    {
        comp.getUI().procMouseClicked(e);
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
        comp.getUI().procMouseExited(e);
    }

    @Override
    public void mouseMoved(MouseEvent e)
    {
        comp.getUI().procMouseMoved(e);
    }
}
