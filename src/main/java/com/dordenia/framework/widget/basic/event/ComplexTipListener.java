/*
 * Supplies the tip panel and popup menu used to show a complex tip.
 */
package com.dordenia.framework.widget.basic.event;

import com.dordenia.framework.widget.basic.OTipPanel;

import javax.swing.JPopupMenu;

public interface ComplexTipListener {
    OTipPanel getTipPanel();
    JPopupMenu getPopupMenu();
}
