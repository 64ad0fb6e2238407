/*
 * Subclasses JCheckBox without changes and keeps all standard check box behaviour.
 */
package com.dordenia.framework.base.view;

import javax.swing.JCheckBox;

public class DordeniaBaseCheckBox extends JCheckBox {
	private static final long serialVersionUID = 7094070609520599074L;
    
}
