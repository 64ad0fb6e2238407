/*
 * Subclasses JComboBox without changes and keeps all standard combo box behaviour.
 */
package com.dordenia.framework.base.view;

import javax.swing.JComboBox;

public class DordeniaBaseComboBox extends JComboBox {
	private static final long serialVersionUID = 7094070609520599074L;
}
