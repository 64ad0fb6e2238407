/*
 * Table UI that keeps BasicTableUI's behaviour but removes its mouse listener after install, so
 * mouse clicks no longer drive the default selection.
 */
package com.dordenia.app.timeflow.client.comp.search.list;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTableUI;

public class TimeFlowIconTableUI extends BasicTableUI{


    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        table.removeMouseListener(mouseInputListener);
    }
    
    public static ComponentUI createUI()
    {
	return new TimeFlowIconTableUI();
    }
    
}
