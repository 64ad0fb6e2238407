/*
 * Subclasses MetalInternalFrameTitlePane, handing the given internal frame to the superclass
 * constructor and adding nothing else.
 */
package com.dordenia.framework.base.view;

import javax.swing.JInternalFrame;
import javax.swing.plaf.metal.MetalInternalFrameTitlePane;

public class DordeniaBaseMetalInternalFrameTitlePane extends MetalInternalFrameTitlePane {

	public DordeniaBaseMetalInternalFrameTitlePane(JInternalFrame f) {
		super(f);
	}

}
