/*
 * Subclasses JCheckBoxMenuItem without changes and keeps all standard menu item behaviour.
 */
package com.dordenia.framework.base.view;

import javax.swing.JCheckBoxMenuItem;

public class DordeniaBaseCheckBoxMenuItem extends JCheckBoxMenuItem {

	private static final long serialVersionUID = 7094070609520599074L;
    
}
