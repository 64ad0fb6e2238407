/*
 * Subclasses JDialog; its only constructor builds a dialog with no title or owner through
 * JDialog's default constructor.
 */
package com.dordenia.framework.base.view;

import javax.swing.JDialog;

public class DordeniaBaseDialog extends JDialog{
	private static final long serialVersionUID = 7094070609520599074L;
	
	public DordeniaBaseDialog() {
        super();
    }
}
